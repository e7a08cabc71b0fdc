/*
 * Runs a self-playing tracing demo for one LActTracingObj that arrives through the fragment
 * arguments. getInstance stores the object, and onCreate reads it back along with the
 * "DemoFirstTime" preference. onViewCreated then calls init, which sizes the drawing frame, lays
 * out the character and, after layout, hands the tracing points to the PaintView. The PaintView
 * calls back into onTracingRestart, onTracingRestartForAKKU and setHandAnimationForAKKU, which
 * fade totalparent out and back in and restart the drawing. count, doShowHandAnimation,
 * handAnimation and isPaused are shared between the lifecycle methods and these callbacks, and
 * they decide when the hand hint appears.
 */
package com.syvinor.tamilapp.learning.fragment.demo

import android.content.Context
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.syvinor.tamilapp.R
import com.syvinor.tamilapp.application.AppController
import com.syvinor.tamilapp.customview.CustomHandAnimation
import com.syvinor.tamilapp.learning.customview.PaintView
import com.syvinor.tamilapp.learning.model.LActTracingObj
import com.syvinor.tamilapp.learning.util.TracingUtilClass
import com.syvinor.tamilapp.manager.LayoutParamsHelper
import com.syvinor.tamilapp.utility.DeviceConfig
import com.syvinor.tamilapp.utility.PreferenceData
import callback.AnimEndCallback

/**
 * Implements PaintView.Callback so the PaintView can report restarts and ask for hand animations.
 */
class DemoTracingFragment : DemoLoadingFragment(), PaintView.Callback {

    /**
     * Set in init and used later to place the hand and to size the PaintView.
     */
    private var frameHeight = 0
    private var frameWidth = 0
    private var obj: LActTracingObj? = null
    /**
     * Set in onPause and read in onResume, so the auto animation is re-armed only after a real
     * pause.
     */
    var isPaused = false
    /**
     * Comes from the "DemoFirstTime" preference, which defaults to true, so the hand hint shows on
     * a first run.
     */
    private var doShowHandAnimation: Boolean = false
    /**
     * Null when no hand is on screen; setHandAnimationForAKKU relies on that to build a new one.
     */
    private var handAnimation: CustomHandAnimation? = null
    private var tracingUtil: TracingUtilClass?=null

    /**
     * Starts at 1 and drops to 0 at the first restart fade-in or on an outside click, so
     * onTracingRestart can add the hand at most once.
     */
    private var count = 1

    private fun init() {
        // With no object nothing is configured, and the view stays blank.
        if (obj == null) return

        // Makes the play button a square whose side is 12.5% of the device height.
        LayoutParamsHelper.initParams(
            requireView().findViewById<ImageView>(R.id.demo_play_btn),
            (DeviceConfig.Height * 0.125).toInt(),
            (DeviceConfig.Height * 0.125).toInt())

        tracingUtil=TracingUtilClass.getInstance()
        // 70% of the height minus two 2.5% margins; for Height 1000 that is 700 - 50 = 650.
        frameHeight = (DeviceConfig.Height * 0.7f - DeviceConfig.Height * 0.025f * 2).toInt()
        frameWidth = (DeviceConfig.Width * 0.7f).toInt()
        tracingUtil?.setWordImageWidth(obj!!,requireView().findViewById(R.id.id_character_parent),context!!,frameHeight,frameWidth,true)

        // post defers the PaintView setup to the view's message queue, so it runs after the
        // current layout pass.
        requireView().findViewById<PaintView>(R.id.paintView)?.post {
            val paintView = requireView().findViewById<PaintView>(R.id.paintView)
            paintView?.setIsAutoAnimating(true)
            paintView?.setCallBack(this@DemoTracingFragment)

            if (obj?.parentId.equals("CCTVTLACT3")) {
                requireView().findViewById<PaintView>(R.id.paintView).holderImage?.visibility = View.INVISIBLE
                requireView().findViewById<PaintView>(R.id.paintView)?.setAkkuBool(true)

            }
            // Only SHAPE and NUMBER objects switch the PaintView into shape mode.
            if (obj?.type.equals("SHAPE") || obj?.type.equals("NUMBER")) {
                requireView().findViewById<PaintView>(R.id.paintView)?.setIsShapes(true)
            }
            // The frame size is set before the points are passed in; a null charObjs becomes an
            // empty list.
            requireView().findViewById<PaintView>(R.id.paintView)?.setWidthHeight(frameWidth,frameHeight)
            requireView().findViewById<PaintView>(R.id.paintView)?.getPointsFromActivity(
                obj?.charObjs ?: ArrayList(),
                false,
                tracingUtil!!)
        }

        if (doShowHandAnimation) {
            setHandAnimation()
        }
        // An empty listener makes the root clickable, so taps are consumed here and don't reach
        // views behind the fragment.
        view?.setOnClickListener { }
    }


    private fun setHandAnimation() {

        // For this parentId no hand is added; only the holder image is hidden.
        if (obj?.parentId.equals("CCTVTLACT3")) {
            requireView().findViewById<PaintView>(R.id.paintView).holderImage?.visibility = View.INVISIBLE
            return
        }

        handAnimation = CustomHandAnimation(AppController.getInstance().applicationContext)
        requireView().findViewById<ConstraintLayout>(R.id.id_learn_child_panel)
            ?.addView(handAnimation)

        // The hand is half the frame height wide; for frameHeight 650 that is 325.
        val widthHand: Int = (frameHeight * 0.5f).toInt()
        val handBitmapWidth =
            LayoutParamsHelper.widthProportional(
                context,
                R.drawable.ic_baby_hand_final,
                widthHand)

        // With frameWidth 1400 and handBitmapWidth 200, x = 700 - 50 = 650; with frameHeight 650,
        // y = 325 - 10 = 315.
        val x: Int = (frameWidth / 2 - handBitmapWidth * 0.25f).toInt()
        val y: Int = (frameHeight / 2 - handBitmapWidth * 0.05f).toInt()

        // The arguments are passed in the order y, then x.
        handAnimation?.setHandAnimation(y, x, R.drawable.ic_baby_hand_final, widthHand)
        handAnimation?.setScaleAnimation(doShowHandAnimation)
        // When the hand animation ends, the view is detached and the field is cleared, so a later
        // call builds a new one.
        handAnimation?.setFrameCalllBack(object : CustomHandAnimation.ContinuousAnimCallback {
            override fun docontinousAnimWithDelay() {
                if (handAnimation != null) {
                    requireView().findViewById<ConstraintLayout>(R.id.id_learn_child_panel)
                        ?.removeView(handAnimation)
                    handAnimation = null
                }
            }
        })
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            // The host activity must implement DemoLoadingFragment.Callback; otherwise attaching
            // fails with a clearer message.
            callback = context as DemoLoadingFragment.Callback
        } catch (e: ClassCastException) {
            throw ClassCastException("Should implement DemoLoadingFragment.Callback")
        }
    }

    override fun onClickedFromOutside() {
        // An outside click ends the first-time demo: count 0 stops later restarts from adding the
        // hand, and the saved false turns off the hint on later runs.
        count = 0
        PreferenceData.getInstance().setBooleanData("DemoFirstTime", false)

        if (handAnimation?.handanim != null) {
            handAnimation?.handanim?.clearAnimation()
        }
        handAnimation?.setVisibility(View.INVISIBLE)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Missing arguments also throw, because of the !!, so a fragment not built with
        // getInstance fails at creation.
        if (!arguments?.containsKey("learn_activity_obj")!!) {
            throw NullPointerException("Should pass LearnActivityObj")
        } else {
            obj = arguments?.getSerializable("learn_activity_obj") as LActTracingObj?
        }

        doShowHandAnimation =
            PreferenceData.getInstance().getBooleanData("DemoFirstTime", true)!!
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_learn_demo_tracing, container, false)


        return view
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes every pending callback and message on these handlers, so no queued work runs
        // after destruction.
        view?.findViewById<RelativeLayout>(R.id.id_character_parent)?.handler?.removeCallbacksAndMessages(null)
        handAnimation?.handler?.removeCallbacksAndMessages(null)
        handAnimation?.handanim?.clearAnimation()
    }

    override fun onPause() {
        super.onPause()
        isPaused = true
        // Detaching the callback first keeps paused PaintView events from reaching this fragment.
        requireView().findViewById<PaintView>(R.id.paintView)?.setCallBack(null)
        requireView().findViewById<PaintView>(R.id.paintView).clearHolderAnimation()
        requireView().findViewById<PaintView>(R.id.paintView).stopHandAnimTimer()
    }

    override fun onResume() {
        super.onResume()

        requireView().findViewById<PaintView>(R.id.paintView)?.setStartAnimating(true)
        requireView().findViewById<PaintView>(R.id.paintView)?.setIsStopTracing(false)
        // The first start is configured by init; only a resume after onPause needs the callback
        // and auto-animation values set up again.
        if (isPaused) {
            requireView().findViewById<PaintView>(R.id.paintView)?.setIsAutoAnimating(true)
            requireView().findViewById<PaintView>(R.id.paintView)?.setCallBack(this)
            requireView().findViewById<PaintView>(R.id.paintView)?.setIsOneShot(false)
            requireView().findViewById<PaintView>(R.id.paintView)?.setAutoAnimationValues()
        }
        isPaused = false
        requireView().findViewById<PaintView>(R.id.paintView)?.holderImage?.visibility = View.VISIBLE
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // init runs here because it depends on requireView().
        init()
    }

    // callback on auto animation restart
    override fun onTracingRestart() {
        // After a 200 ms delay the panel fades out over 1000 ms, the drawing stops and redraws,
        // and then it fades back in over 300 ms.
        requireView().findViewById<RelativeLayout>(R.id.totalparent)?.let {
            it.animate().alpha(0f).setStartDelay(200).setDuration(1000).withEndAction {

                // The fade takes 1.2 s, so this checks that the view still exists before touching
                // it.
                if (view?.findViewById<RelativeLayout?>(R.id.totalparent)!=null) {
                    requireView().findViewById<PaintView>(R.id.paintView)?.setIsStopTracing(true)
                    requireView().findViewById<PaintView>(R.id.paintView)?.invalidate()
                    requireView().findViewById<RelativeLayout>(R.id.totalparent)?.let {
                        it.animate()
                            .alpha(1f)
                            .setDuration(300)
                            .withStartAction {
                                if (count == 1) {
                                    // The hand is shown here only when init didn't already show
                                    // it, meaning the first-time flag was false.
                                    if (!doShowHandAnimation) {
                                        setHandAnimation()
                                    }
                                }
                                count = 0
                            }
                            .withEndAction {
                                // The auto animation restarts only once the panel is fully visible
                                // again.
                                requireView().findViewById<PaintView>(R.id.paintView)?.setAutoAnimationValues()
                                requireView().findViewById<PaintView>(R.id.paintView)?.holderImage?.visibility = View.VISIBLE
                            }
                    }
                }
            }
        }
    }


    /**
     * The demo has no response to the remaining progress callbacks.
     */
    override fun onSingleLetterFinished(pos: Int) {
    }

    override fun onOneShotStop() {
    }

    override fun onAutoTraceStart() {
    }

    override fun onFinishDrawing(pos: Int) {

    }

    override fun onManualTraceStart() {

    }

    /**
     * Same fade cycle as onTracingRestart but slower (2000 ms out); it clears the drawing and then
     * calls recursiveCall, and any exception is swallowed.
     */
    override fun onTracingRestartForAKKU() {
        try {
            if (requireView().findViewById<PaintView>(R.id.paintView)?.holderImage != null) {
                requireView().findViewById<PaintView>(R.id.paintView).holderImage?.visibility = View.INVISIBLE
            }
            requireView().findViewById<RelativeLayout?>(R.id.totalparent)?.let {
                it.animate()
                    .alpha(0f)
                    .setStartDelay(200)
                    .setDuration(2000)
                    .withEndAction {
                        if (view?.findViewById<RelativeLayout?>(R.id.totalparent )!=null) {
                            requireView().findViewById<PaintView>(R.id.paintView)?.setIsStopTracing(true)
                            requireView().findViewById<PaintView>(R.id.paintView)?.clear()
                            requireView().findViewById<PaintView>(R.id.paintView)?.invalidate()
                            requireView().findViewById<RelativeLayout>(R.id.totalparent)?.let {
                                it.animate()
                                    .alpha(1f)
                                    .setDuration(300)
                                    .withStartAction { count = 0 }
                                    .withEndAction {
                                        requireView().findViewById<PaintView>(R.id.paintView)?.recursiveCall()
                                        requireView().findViewById<PaintView>(R.id.paintView)?.holderImage?.visibility = View.VISIBLE
                                    }
                            }
                        }
                    }
            }
        } catch (ex: Exception) {
        }
    }

    override fun setHandAnimationForAKKU(
        stage: Int,
        oldPoint: PointF,
        point: PointF,
        animEnd: AnimEndCallback,
    ) {
        requireView().findViewById<PaintView>(R.id.paintView).holderImage?.visibility = View.INVISIBLE
        // Builds and attaches a hand only if none exists, so repeated calls share one view.
        if (handAnimation == null) {
            handAnimation = CustomHandAnimation(AppController.getInstance().applicationContext)
            requireView().findViewById<ConstraintLayout>(R.id.id_learn_child_panel)
                ?.addView(handAnimation)
        }
        // Posted so the hand view has been added before its image and layout are set.
        handAnimation?.post{
            val ihand: Drawable? = ContextCompat.getDrawable(activity!!.applicationContext, R.drawable.ic_baby_hand_final)

            handAnimation?.handanim?.background=ihand

            // The hand is scaled so its height is Height/3.8; for Height 1140 and a 100×80
            // drawable, z1 = 300 and z = 240.
            val z = ((DeviceConfig.Height / 3.8 ) / ihand?.intrinsicHeight!! * ihand.intrinsicWidth)
            val z1 = ((DeviceConfig.Height / 3.8 ) )

            // Only stage 0 positions the hand, offset from the point by 31.25% of z and 2.59% of
            // z1 (about 75 and 8 px in the example); other stages only pass the values to the
            // scale animation.
            if (stage == 0) {
                val x = (point.x - z *0.3125f).toInt()
                val y = (point.y - z1 * 0.0259f).toInt()

                LayoutParamsHelper.setRelativeLayoutParams(handAnimation?.handanim, (z * 0.9).toInt(), (z1 ).toInt(), x, y)

                handAnimation?.RemoveRule()

            }
            handAnimation?.setScaleAnimationAKKU(stage, oldPoint, point, z, z1.toDouble(), animEnd)

        }
    }

    companion object {
        const val TAG: String = "DemoTracingFragment"

        /**
         * Stores obj under the same key that onCreate requires.
         */
        fun getInstance(obj: LActTracingObj): DemoTracingFragment {
            val fragment = DemoTracingFragment()

            val bundle = Bundle()
            bundle.putSerializable("learn_activity_obj", obj)
            fragment.arguments = bundle
            return fragment
        }
    }
}
