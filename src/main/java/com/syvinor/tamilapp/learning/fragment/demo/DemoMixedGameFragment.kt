/*
 * Shows the demo screen of a mixed game. It loads the activity's thumbnail into the image view,
 * sizes the image and the play button from the screen size, and places an animated hand near the
 * centre of the image frame. getInstance builds the arguments bundle holding the activity object
 * and the pack type. onCreate reads them before onViewCreated runs init. The hand view calls back
 * through DemoCallback: doHandAnim builds a fresh hand, and onClickedFromOutside hides it and
 * stores a preference so that later instances compute both tap-me flags as false.
 */
package com.syvinor.tamilapp.learning.fragment.demo

import android.graphics.Bitmap
import android.graphics.PointF
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.graphics.drawable.RoundedBitmapDrawable
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory
import com.syvinor.tamilapp.R
import com.syvinor.tamilapp.application.AppController
import com.syvinor.tamilapp.coloringbook.model.CppMethodCall
import com.syvinor.tamilapp.customview.CustomHandAnimation
import com.syvinor.tamilapp.learning.customview.GlideImageView
import com.syvinor.tamilapp.learning.model.LActMixedGameObj
import com.syvinor.tamilapp.manager.LayoutParamsHelper
import com.syvinor.tamilapp.utility.DeviceConfig
import com.syvinor.tamilapp.utility.PreferenceData
import com.syvinor.tamilapp.learning.util.PackUtil
import ui.resources.ViewIds
import logging.Logger

class DemoMixedGameFragment : DemoLoadingFragment(), CustomHandAnimation.DemoCallback {
    /**
     * Set once in onCreate from the bundle; because it is lateinit, reading it before onCreate
     * throws.
     */
    private lateinit var obj: LActMixedGameObj
    private var mInitialHandXPos = 0f
    private var mInitialHandYPos = 0f
    private val mClickPoints = ArrayList<PointF>()
    private val mHandPoints = ArrayList<PointF>()
    private var mCurrBitmap: Bitmap? = null
    private var mCorners = 0f
    private var mPanelSize = 0
    private var frameHeight = 0
    private var frameWidth = 0
    private var mCurrClickPointPos = 0
    var isPaused: Boolean = false
    private var mPackType: String? = null
    private var mMoveHandWidth = 0
    private var mMoveHandHeight = 0
    private var doShowHandAnimation = false
    private var mDemoCount = 0

    private var handAnimation: CustomHandAnimation? = null
    /**
     * Stays true until onClickedFromOutside stores false under DemoFirstTime; a missing preference
     * counts as true.
     */
    private var mTapMeNotClickedEver = false
    private var mTapMeHelpEnabled = false
    private var mTapMeHandView: CustomHandAnimation? = null
    private var count = 1

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_mixed_game_demo, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing key throws here, and so does a null arguments bundle, through the !! on the
        // null result.
        if (!arguments?.containsKey("learn_activity_obj")!!) throw NullPointerException("Should pass LearningItemObj")
        obj = arguments?.getSerializable("learn_activity_obj") as LActMixedGameObj
        Logger.logMessage("MixedGameFrag", "::$obj")
        // getInstance stores the pack type with putSerializable, and a String value is read back
        // here with getString; it is null when absent.
        mPackType = arguments?.getString("learn_pack_type")
        mTapMeNotClickedEver =
            PreferenceData.getInstance().getBooleanData("DemoFirstTime", true)
        // Tap-me help applies only on the first demo of a pack for which PackUtil.isMixedPack is
        // true; both conditions must hold.
        mTapMeHelpEnabled = mTapMeNotClickedEver && PackUtil.isMixedPack(mPackType)
        CppMethodCall.`constructor`()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears pending messages and the running animation only on the most recent hand view,
        // because handAnimation keeps just the last one that setHandAnimation created.
        handAnimation?.handler?.removeCallbacksAndMessages(null)
        handAnimation?.handanim?.clearAnimation()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        init()

    }

    private fun init() {
        // 70% of the screen height minus two 2.5% margins, so 65% in all: a screen 1000 px tall
        // gives 700 - 50 = 650.
        mPanelSize =
            (DeviceConfig.Height * 0.70f - 2 * DeviceConfig.Height * 0.025f).toInt()
        // Only packs for which PackUtil.isCBPack is true get rounded corners, at 6% of the panel:
        // 650 * 0.06 = 39 px.
        mCorners = if (PackUtil.isCBPack(mPackType)) mPanelSize * .06f else 0f
        frameHeight =
            (DeviceConfig.Height * 0.70f - 2 * DeviceConfig.Height * 0.025f).toInt()
        // Both frame sizes must be set before setHandAnimation, which positions the hand from
        // them.
        frameWidth = (DeviceConfig.Width * 0.7f).toInt()
        initBitmap()


        setHandAnimation()


        LayoutParamsHelper.initParams(
            requireView().findViewById<GlideImageView>(ViewIds.img), frameWidth, frameHeight
        )
        LayoutParamsHelper.initParams(
            requireView().findViewById<ImageView>(ViewIds.demo_play_btn),
            (DeviceConfig.Height * 0.125).toInt(), (DeviceConfig.Height * 0.125).toInt()
        )
    }

    private fun initBitmap() {
        requireView().findViewById<GlideImageView>(ViewIds.img).load(obj.thumb)

    }

    private fun roundedDrawable(b: Bitmap, corners: Float): RoundedBitmapDrawable {
        val d = RoundedBitmapDrawableFactory.create(resources, b)
        d.cornerRadius = corners
        return d
    }


    /**
     * Builds a new hand view and adds it to the root ConstraintLayout. It places the hand at the
     * frame centre, moved left by a quarter of the hand width and up by 5% of that width. With a
     * 1400 x 650 frame and a hand 200 px wide (height 325), x = 700 - 50 = 650 and y = 325 - 10 =
     * 315. setHandAnimation takes y before x. Each call adds another view, and the field keeps
     * only the newest one.
     */
    private fun setHandAnimation() {

        handAnimation =
            CustomHandAnimation(AppController.getInstance().applicationContext)
        val home = requireView().findViewById<ConstraintLayout>(ViewIds.id_learn_mixed_game)
        home?.addView(handAnimation)
        val handHeight = (this.frameHeight * 0.5f).toInt()
        val handWidth = LayoutParamsHelper.widthProportional(
            context,
            R.drawable.ic_baby_hand_final,
            handHeight
        )
        val xStartPos = (((this.frameWidth / 2) - (handWidth * 0.25f))).toInt()
        val yStartPos = ((this.frameHeight / 2) - (handWidth * 0.05f)).toInt()
        handAnimation?.setHandAnimation(
            yStartPos,
            xStartPos,
            R.drawable.ic_baby_hand_final,
            handHeight
        )
        handAnimation?.setScaleAnimation(
            doShowHandAnimation
        )

        // Registers this fragment so that the hand view can reach doHandAnim and
        // onClickedFromOutside.
        handAnimation?.setDemoCalllBack(this)
        handAnimation?.setFrameCalllBack(object : CustomHandAnimation.ContinuousAnimCallback {
            override fun docontinousAnimWithDelay() {
            }
        })


    }


    override fun onPause() {
        super.onPause()
        isPaused = true
    }

    /**
     * Re-runs setHandAnimation, so the hand starts again from the centre as a newly added view.
     */
    override fun doHandAnim() {
        setHandAnimation()

    }

    override fun onClickedFromOutside() {
        // Stores false for DemoFirstTime so that any later onCreate treats the demo as already
        // tapped; the hand is hidden but stays in the layout.
        count = 0
        PreferenceData.getInstance().setBooleanData("DemoFirstTime", false)
        handAnimation?.handanim?.clearAnimation()
        handAnimation?.visibility = View.INVISIBLE
    }

    companion object DemoMixedGameFragmentFactory {
        const val AUTOMATE_INITIAL_DELAY = 100L
        const val AUTOMATE_START_DELAY = 100L
        const val MAX_MOVE = 3
        const val TAG: String = "DemoMixedGameFragment"


        /**
         * actType defaults to an empty string, which is stored under learn_pack_type.
         */
        fun getInstance(obj: LActMixedGameObj, actType: String = ""): DemoMixedGameFragment {
            val frag = DemoMixedGameFragment()
            val args = Bundle(1)
            args.putSerializable("learn_activity_obj", obj)
            args.putSerializable("learn_pack_type", actType)
            frag.arguments = args
            return frag
        }
    }
}
