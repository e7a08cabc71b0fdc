/*
 * Builds a demo round of a memory or matching game from a serialized game object passed in the
 * fragment arguments. After the view is created it starts the shared GameDbWorker for the level;
 * when the worker reports image names through onBackGroundEnd, init runs on the UI thread. init
 * picks unused images at random, turns them into card pairs and hands them to LearningAnimView
 * once that view has been laid out. A "DemoFirstTime" preference decides whether a hand-pointer
 * animation covers the board right away in init or only once, later, in onDemoGameViewCreate. The
 * hand's end callback removes it and resumes the board animation, and tapping outside clears the
 * preference.
 */
package com.syvinor.tamilapp.learning.fragment.demo

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import com.syvinor.tamilapp.R
import com.syvinor.tamilapp.application.AppController
import com.syvinor.tamilapp.customview.CustomHandAnimation
import com.syvinor.tamilapp.games.Utility.GameCountDownTimer
import com.syvinor.tamilapp.games.Utility.GameDbWorker
import com.syvinor.tamilapp.learning.customview.LearningAnimView
import com.syvinor.tamilapp.learning.model.LActGameObj
import com.syvinor.tamilapp.learning.model.LMatchingGameObj
import com.syvinor.tamilapp.learning.model.LMemoryGameObj
import com.syvinor.tamilapp.learning.util.PackUtil
import com.syvinor.tamilapp.manager.LayoutParamsHelper
import com.syvinor.tamilapp.utility.DeviceConfig
import com.syvinor.tamilapp.utility.PreferenceData
import ui.resources.ViewIds as Id
import java.io.File
import java.util.Collections
import java.util.Random

class DemoGameFragment() : DemoLoadingFragment(), LearningAnimView.DemoGameListener,
    GameDbWorker.BackgroundEndListener, CustomHandAnimation.ContinuousAnimCallback {
    /**
     * Holds the inflated layout so onDestroy can still reach the animation view after the
     * fragment's own view has been destroyed.
     */
    private var mChildView: View? = null
    private var handAnimation: CustomHandAnimation? = null
    /**
     * Read from "DemoFirstTime" with a default of true, so a device without the preference counts
     * as a first run.
     */
    private var doShowHandAnimation = false
    /**
     * Starts at 1. It drops to 0 once the hand has been shown from onDemoGameViewCreate or the
     * user tapped outside, so that path shows the hand at most once.
     */
    private var count = 1
    private var obj: LActGameObj? = null
    private var mDifficulty: String? = null
    /**
     * Distinct image names picked by init. Each call to init appends to this list, and only
     * onDestroy clears it.
     */
    val randImages = ArrayList<String>()

    /**
     * Names reported by the background worker. They are taken out of the candidate pool before
     * picking.
     */
    val usedImages = ArrayList<String>()
    private var mCountDownTimer: GameCountDownTimer? = null

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        // A missing key throws at once. If there is no arguments bundle at all, the `!!` on the
        // null result throws first.
        if (!arguments?.containsKey("learn_activity_obj")!!) {
            throw NullPointerException("Should pass LearningItemObj")
        }
        obj = arguments?.getSerializable("learn_activity_obj") as LActGameObj?
        val preferenceData = PreferenceData.getInstance()
        doShowHandAnimation = preferenceData.getBooleanData(
            "DemoFirstTime",
            true
        )
    }


    /**
     * Appends the list in reverse after itself, so every name appears twice. For example, [a,b,c]
     * becomes [a,b,c,c,b,a].
     */
    private fun addDuplicateImages(randomList: ArrayList<String>): ArrayList<String> {
        val result = ArrayList<String>()
        result.addAll(randomList)
        for (i in randomList.indices.reversed()) {
            result.add(randomList[i])
        }
        return result
    }

    /**
     * Draws random indices and keeps a name only if it is not already taken, so the result has
     * totalItems distinct names in random order. An empty source list returns an empty result
     * without looping.
     */
    private fun getRandomImages(
        originalList: ArrayList<String>,
        totalItems: Int
    ): ArrayList<String> {
        val result = ArrayList<String>()
        val random = Random()
        if (!originalList.isEmpty()) {
            while (result.size < totalItems) {
                val idx = random.nextInt(originalList.size)
                if (!result.contains(originalList[idx])) {
                    result.add(originalList[idx])
                }
            }
        }
        return result
    }


    private fun init() {
        if(obj == null) return

        val demoType = obj?.demoType
        val images = ArrayList<String>()
        var randomList: ArrayList<String>

        obj?.let {
            // The back button image comes from the game-mode folder, with a file name chosen by
            // game type. If that file is absent, the bundled selector drawable is used instead.
            val path = PackUtil.getGameModePath(it, activity)
                .toString() + if (obj?.gameType is LMemoryGameObj) "MemoryBackButton.png" else "MatchingBackButton.png"
            if (File(path).exists()) {
                activity?.findViewById<ImageView>(Id.back_btn)
                    ?.setImageDrawable(Drawable.createFromPath(path))
            } else activity?.findViewById<ImageView>(Id.back_btn)
                ?.setImageResource(R.drawable.game_selector_backbutton)
        }

        if(obj != null) {
            if (obj!!.mItemsDetails != null) {
                if (obj!!.mItemsDetails?.mImageName != null) {
                    images.addAll(obj!!.mItemsDetails?.mImageName!!)
                }
            }
        }
        // Drops images already used, so the demo picks only from the rest.
        if (usedImages.isNotEmpty()) {
            images.removeAll(usedImages)
        }
        if (obj?.gameType is LMemoryGameObj) {
            val gObj = obj?.gameType as LMemoryGameObj
            mDifficulty = gObj.difficulty
            // Half the card count is picked because addDuplicateImages doubles it. For example, 8
            // demo images means 4 distinct names and 8 cards.
            randomList = getRandomImages(images, gObj.totalDemoImages / 2)
            randImages.addAll(randomList)
            var mAnimationView: LearningAnimView? = requireView().findViewById(Id.animView)
            mAnimationView?.let {
                // Posting defers the setup until the view has been measured, so the width and
                // height passed to AnimProperty are real values and not zero.
                it.post(Runnable {
                    var animationView =
                        requireView().findViewById<LearningAnimView>(Id.animView)
                    animationView?.setListener(this@DemoGameFragment)
                    animationView =
                        requireView().findViewById(Id.animView)
                    animationView?.setAttributes(
                        LearningAnimView.AnimProperty(
                            requireView().findViewById<LearningAnimView>(Id.animView).width,
                            requireView().findViewById<LearningAnimView>(Id.animView).height,
                            addDuplicateImages(randImages),
                            demoType,
                            gObj.totalDemoImages,
                            obj?.id,
                            obj?.mItemsDetails,
                            mDifficulty,
                            ""
                        )
                    )
                    animationView =
                        requireView().findViewById(Id.animView)
                    // The memory variant starts its timer here, right after its attributes are
                    // set.
                    animationView?.startMemoryTimer(
                        requireContext(),
                        mDifficulty!!,
                        121000L
                    )
                })
            }
        } else if (obj?.gameType is LMatchingGameObj) {
            val gObj = obj?.gameType as LMatchingGameObj
            mDifficulty = gObj.difficulty
            // HARD adds one unpaired card. With totalDemoImages 6: 4 names [a,b,c,d] double to
            // [a,b,c,d,d,c,b,a]. removeAt(3) gives [a,b,c,d,c,b,a], and swap(3,4) gives
            // [a,b,c,c,d,b,a]: three pairs plus a single d.
            if (gObj.difficulty == "HARD") {
                randomList = getRandomImages(images, gObj.totalDemoImages / 2 + 1)
                randImages.addAll(randomList)
                randomList = addDuplicateImages(randImages)
                randomList.removeAt(gObj.totalDemoImages / 2)
                Collections.swap(randomList, gObj.totalDemoImages / 2, gObj.totalDemoImages / 2 + 1)
                val mAnimationView = requireView().findViewById<LearningAnimView>(Id.animView)
                mAnimationView?.let {
                    it.post(Runnable {
                        var animationView =
                            requireView().findViewById<LearningAnimView>(Id.animView)
                        animationView?.setListener(this@DemoGameFragment)
                        animationView =
                            requireView().findViewById(Id.animView)
                        animationView?.setAttributes(
                            LearningAnimView.AnimProperty(
                                requireView().findViewById<LearningAnimView>(Id.animView).width,
                                requireView().findViewById<LearningAnimView>(Id.animView).height,
                                randomList,
                                demoType,
                                gObj.totalDemoImages, obj?.id,
                                obj?.mItemsDetails,
                                mDifficulty,
                                obj?.colorDetails
                            )
                        )
                        animationView =
                            requireView().findViewById(Id.animView)
                        // Only the HARD matching branch starts the timer inside the post. The
                        // other matching branch relies on onDemoGameViewCreate to start it.
                        animationView?.startTimer(
                            requireContext(),
                            mDifficulty!!,
                            121000L
                        )
                    })
                }
            } else {
                randomList = getRandomImages(images, gObj.totalDemoImages / 2)
                randImages.addAll(randomList)
                val mAnimationView =
                    requireView().findViewById<LearningAnimView>(Id.animView)
                mAnimationView?.let {
                    it.post(Runnable {
                        var animationView =
                            requireView().findViewById<LearningAnimView>(Id.animView)
                        animationView?.setListener(this@DemoGameFragment)
                        animationView =
                            requireView().findViewById(Id.animView)
                        animationView?.setAttributes(
                            LearningAnimView.AnimProperty(
                                requireView().findViewById<LearningAnimView>(Id.animView).width,
                                requireView().findViewById<LearningAnimView>(Id.animView).height,
                                addDuplicateImages(randImages),
                                demoType,
                                gObj.totalDemoImages, obj?.id, obj?.mItemsDetails,
                                mDifficulty,
                                obj?.colorDetails
                            )
                        )
                    })
                }
            }
        }
        setAlphaAnimation()

        // On a first run the hand is shown straight away, and the board is flagged so it knows the
        // hand is playing.
        if (doShowHandAnimation) {
            val animationView =
                requireView().findViewById<LearningAnimView>(Id.animView)
            animationView.isHandAnimPlaying = true
            setHandAnimation()
        }
    }



    private fun setAlphaAnimation() {
    }

    //for enable single hand
    private fun setHandAnimation() {
        // The hand view is built with the application context and added to the dedicated parent
        // layout, not to the board.
        val context = AppController.getInstance().applicationContext
        handAnimation = CustomHandAnimation(context)
        var mParentLay =
            requireView().findViewById<RelativeLayout>(Id.hand_anim_parent)
        mParentLay?.addView(handAnimation)
        // The hand area is 70% of the screen width and 65% of the screen height (70% minus two
        // 2.5% margins). For a height of 1000 px, height is 650 and targetImageWidth is 325.
        val width = DeviceConfig.Width * 0.7f
        val height =
            (DeviceConfig.Height * 0.7f - DeviceConfig.Height * 0.025f * 2.0f).toInt()
        val targetImageWidth = (height * 0.5f).toInt()
        val effectiveHandImgWidth = LayoutParamsHelper.widthProportional(
            this.context, R.drawable.ic_baby_hand_final, targetImageWidth
        )

        // Offsets the hand from the centre of that area by a quarter of its scaled width
        // horizontally and 5% of it vertically.
        val tx =
            (width / 2.0f - effectiveHandImgWidth * 0.25f).toInt()
        val ty = (height / 2 - effectiveHandImgWidth * 0.05f).toInt()
        handAnimation?.setHandAnimation(
            ty, tx, R.drawable.ic_baby_hand_final, targetImageWidth
        )
        // Registers this fragment so that docontinousAnimWithDelay is called when the hand
        // sequence finishes.
        handAnimation?.setFrameCalllBack(this)
        handAnimation?.setScaleAnimation(doShowHandAnimation)
    }

    /**
     * Removes the hand overlay if it is still present, then clears the board's hand flag and
     * restarts the board animation.
     */
    override fun docontinousAnimWithDelay() {
        if (handAnimation != null) {
            val handHolder =
                requireView().findViewById<RelativeLayout>(Id.hand_anim_parent)
            handHolder?.removeView(handAnimation)
            handAnimation = null
        }
        var animationView =
            requireView().findViewById<LearningAnimView>(Id.animView)
        animationView?.isHandAnimPlaying = false
        animationView =
            requireView().findViewById(Id.animView)
        animationView?.setAnimation()
    }

    /**
     * The host activity must implement DemoLoadingFragment.Callback. It is stored in the inherited
     * callback field, and any other host fails at attach time.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context !is Callback) {
            throw ClassCastException("Should implement DemoLoadingFragment.Callback")
        } else {
            callback = context
        }
    }


    /**
     * The worker result is ignored once the fragment is detached. Otherwise the list replaces
     * usedImages, and init is posted to the UI thread because it touches views.
     */
    override fun onBackGroundEnd(list: ArrayList<String>?) {
        if (activity == null || !isAdded) return
        usedImages.clear()
        list?.let {
            usedImages.addAll(it)
        }
        activity?.runOnUiThread(Runnable { init() })

    }

    override fun onNetworkChanged(z: Boolean) {
    }

    /**
     * Tapping outside ends the first-run state for good. Setting count to 0 also stops
     * onDemoGameViewCreate from showing the hand later.
     */
    override fun onClickedFromOutside() {
        super.onClickedFromOutside()
        count = 0
        val preferenceData = PreferenceData.getInstance()
        preferenceData.setBooleanData("DemoFirstTime", false)
        requireView().findViewById<LearningAnimView>(Id.animView)?.clearCounter()
    }

    override fun onDemoGameViewCreate() {
        // the board's entry animation can end after this demo was replaced and its view destroyed
        if (view == null) return
        // Starts the board timer each time the board reports that it has been created, so
        // mDifficulty must already have been set by init.
        var mAnimationView = requireView().findViewById<LearningAnimView>(Id.animView)
        mAnimationView?.startTimer(
            requireContext(),
            mDifficulty!!,
            121000L
        )
        // On later runs the hand is shown once here. On first runs init has already shown it.
        if (count == 1 && !doShowHandAnimation) {
            count = 0
            val animationView =
                requireView().findViewById<LearningAnimView>(Id.animView)
            animationView.isHandAnimPlaying = true
            setHandAnimation()
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        // the fragment's view is gone at this point; the layout it inflated still holds the demo's animation view.
        val mAnimationView = mChildView?.findViewById<LearningAnimView>(Id.animView)
        // Stops the board's handler and counter through the saved layout, then drops references.
        // GameDbWorker.destroy shuts down the worker started in onViewCreated.
        mAnimationView?.clearHandler()

        mChildView = null
        obj = null
        randImages.clear()
        mAnimationView?.clearCounter()
        mCountDownTimer = null
        mDifficulty = null
        GameDbWorker.destroy()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Starts loading for this level. The result comes back through onBackGroundEnd, which then
        // triggers init.
        GameDbWorker.init("Game", obj?.levelId, this)

        var demoBtnPlay = requireView().findViewById<ImageView>(Id.demo_play_btn)
        // Makes the play button square, each side 12.5% of the device height.
        LayoutParamsHelper.initParams(
                demoBtnPlay, (DeviceConfig.Height * 0.125).toInt(), (DeviceConfig.Height * 0.125).toInt())
    }

    override fun onCreateView(layoutInflater: LayoutInflater,
                                       viewGroup: ViewGroup?,
                                       bundle: Bundle?): View? {
        mChildView = layoutInflater.inflate(R.layout.fragment_learn_demo_game, viewGroup, false)
        return mChildView
    }

    companion object {
        /**
         * Stores the game object under the key that onCreate requires, so instances should be
         * created through this method.
         */
        fun getInstance(obj: LActGameObj): DemoGameFragment {
            val demoGameFragment: DemoGameFragment = DemoGameFragment()
            val bundle: Bundle = Bundle()
            bundle.putSerializable(
                "learn_activity_obj",
                obj
            )
            demoGameFragment.setArguments(bundle)
            return demoGameFragment
        }


    }
}
