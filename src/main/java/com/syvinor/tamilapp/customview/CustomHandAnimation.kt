/*
 * A RelativeLayout overlay that copies a target view into a bitmap at that view's spot and
 * animates a hand image beside it. setParams must run first: it measures the target, draws the
 * snapshot, places the caption and the hand below the target, and sends clicks to the
 * ParentLoginCallback. The scale methods then pulse the hand, and setScaleAnimation and
 * setScaleAnimation3 finish by calling the ContinuousAnimCallback and can clear the
 * "DemoFirstTime" preference. setScaleAnimationAKKU moves the hand step by step between points by
 * position index, and touchUpAkkuAnim gives each step a press-like pulse and reports it through
 * AnimEndCallback.
 */
package com.syvinor.tamilapp.customview

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.PointF
import android.graphics.drawable.BitmapDrawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.view.ViewPropertyAnimator
import android.view.ViewTreeObserver
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.ScaleAnimation
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.syvinor.tamilapp.R
import com.syvinor.tamilapp.manager.LayoutParamsHelper
import com.syvinor.tamilapp.utility.DeviceConfig
import com.syvinor.tamilapp.utility.PreferenceData

import callback.AnimEndCallback
import logging.Logger
import ui.resources.ViewIds

/**
 * The onGlobalLayout override below is empty; window position is read through the separate
 * one-shot listener in getGlobalPos.
 */
class CustomHandAnimation : RelativeLayout, ViewTreeObserver.OnGlobalLayoutListener {
    /**
     * Set by init from the inflated layout; it is nullable, so uses go through safe calls.
     */
    var handanim: ImageView? = null
    private var mCallback: ParentLoginCallback? = null
    private var mDemo: DemoCallback? = null
    /**
     * Internal so the nested AnimEndListener and DemoCallbackImpl can read it through their owner.
     */
    internal var mCallContinously: ContinuousAnimCallback? = null
    /**
     * The geometry fields below are filled by the first loadBitmapFromView call and then reused by
     * setParams for every position and size.
     */
    private var viewRight: Int = 0
    private var viewParentRight: Int = 0
    private var viewHeight: Int = 0
    private var viewWidth: Int = 0
    private var viewTop: Int = 0
    private var viewX: Int = 0
    private var viewY: Int = 0
    /**
     * Displacement stored by step 1 of setScaleAnimationAKKU, so later steps start from where step
     * 1 left the hand.
     */
    private var offsetX: Float = 0.toFloat()
    private var offsetY: Float = 0.toFloat()

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init()
    }

    /**
     * Registers a one-shot layout listener that stores the window x of v in viewX and its y in
     * viewY, then removes itself. It runs after a later layout pass, not during this call.
     */
    private fun getGlobalPos(v: View) {
        val _Vto = v.viewTreeObserver
        if (_Vto.isAlive) {
            val _GlobalListener = object:ViewTreeObserver.OnGlobalLayoutListener{
               override  fun onGlobalLayout(){
                    // The starting values are overwritten, because getLocationInWindow fills both
                    // slots.
                    val location = intArrayOf(1, 2)


                    v.getLocationInWindow(location)
                    val x = location[0]
                    val y = location[1]

                    viewX = x
                    viewY = y
                    // Removing the listener keeps the read one-shot, so later layout passes do not
                    // overwrite viewX and viewY.
                    _Vto.removeOnGlobalLayoutListener(this)
                }
            }

            _Vto.addOnGlobalLayoutListener(_GlobalListener)
        }
    }
    private fun init(){
        // Attaches the layout's children to this view; the hand lookup and every findViewById
        // below depend on this, so both constructors call it.
        View.inflate(context, R.layout.parent_instruct_hand_animation, this)
        handanim = findViewById<View>(R.id.hand_anim) as ImageView
    }

    private fun loadBitmapFromView(v: View): Bitmap {
        // The target is measured only while the cached size is unset, so later calls reuse the
        // first size even when passed another view.
        if (viewWidth<=0||viewHeight<=0) {
            viewWidth = v.width
            viewHeight = v.height
            viewTop = v.top
            // The root's right minus the view's right is the gap from the target's right edge to
            // the screen edge, which setParams uses as a right margin.
            viewParentRight = v.getRootView().getRight()
            viewRight = v.getRight()

        }
        // A zero width means the target has not been laid out yet, so a fixed 100 by 120 size is
        // used to let createBitmap run.
        if (viewWidth==0){
            viewHeight = 120
            viewWidth = 100
        }
        val b = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888)
        val c = Canvas(b)
        v.draw(c)
        return b
    }

    /**
     * Clears end alignment and centering so the margins set by initParams decide where the hand
     * sits.
     */
    fun RemoveRule() {
        LayoutParamsHelper.removeRule(handanim,RelativeLayout.ALIGN_PARENT_END)
        LayoutParamsHelper.removeRule(handanim,RelativeLayout.CENTER_HORIZONTAL)
    }

    /**
     * Animating translation from 0 to 0 over 100 ms snaps the hand back to its untranslated spot
     * after the AKKU sequence.
     */
    fun nextcall() {
        val objectAnimatorX = ObjectAnimator.ofFloat(handanim, "translationX", 0f, 0f)
        val objectAnimatorY = ObjectAnimator.ofFloat(handanim, "translationY", 0f, 0f)
        val animatorSet = AnimatorSet()
        animatorSet.playTogether(objectAnimatorX, objectAnimatorY)
        animatorSet.interpolator = LinearInterpolator()
        animatorSet.duration = 100
        animatorSet.start()
    }

    /**
     * Scales about the centre from fromx up to 1, reversing on each repeat; for example (500, 4,
     * 0.8f) runs five 500 ms legs, 2.5 s in all, before the end hook runs.
     */
    fun setAnimation(duration: Long, repeatCount: Int, fromx: Float) {
        val anim = ScaleAnimation(
                fromx, 1f,
                fromx, 1f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f)
        // fillAfter keeps the last scale once the animation stops instead of jumping back.
        anim.fillAfter = true
        anim.duration = duration
        anim.repeatMode = Animation.REVERSE
        anim.repeatCount = repeatCount
        anim.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {

            }

            // Runs only after every repeat has finished, so with an infinite repeat count it is
            // not reached by the count running out.
            override fun onAnimationEnd(animation: Animation?) {
                if (mDemo != null)
                    mDemo!!.doHandAnim()

                animation?.cancel()
            }

            override fun onAnimationRepeat(animation: Animation?) {}
        })
        handanim?.setAnimation(anim)
    }

    fun setHandAnimation(hand_margin_left: Int, top_margin: Int, image: Int, btn_height: Int) {
        val drawable = ContextCompat.getDrawable(context, image)

        handanim?.background = drawable
        // The width keeps the drawable's aspect ratio, e.g. btn_height 200 with an intrinsic size
        // of 50 wide by 100 high gives a width of 100.
        val width_btn = btn_height.toFloat() / drawable!!.intrinsicHeight * drawable.intrinsicWidth
        LayoutParamsHelper.initParams(handanim,
                width_btn.toInt(),
                btn_height, top_margin, hand_margin_left)
        RemoveRule()
    }

    /**
     * Order matters: loadBitmapFromView fills the cached geometry that every layout call below
     * reads.
     */
    fun setParams(view: View) {
        background = ContextCompat.getDrawable(
                context,
                R.drawable.bg_transparent)


        getGlobalPos(view)

        val dummy_total_lyt = findViewById<RelativeLayout>(ViewIds.dummy_total_lyt)
        // Taps on the dimmed background and on the snapshot are both reported as a parent login
        // click.
        dummy_total_lyt.setOnClickListener { mCallback?.onParentLoginClicked() }

        val drawable1 = BitmapDrawable(context.resources, loadBitmapFromView(view))

        // The snapshot is aligned to the parent's end, with a right margin equal to the target's
        // gap from the root's right edge and a top margin of viewTop.
        val h_ = ImageView(context)
        this@CustomHandAnimation.addView(h_)
        h_.background = drawable1


        LayoutParamsHelper.setRelativeLayoutParams(h_,
                viewWidth, viewHeight,
                0, viewTop,
                viewParentRight - viewRight, 0,
                RelativeLayout.ALIGN_PARENT_END)

        val dexc: TextView? = findViewById<CustomTextView>(ViewIds.dummy_manage_txt)
        if (dexc != null) {

            dexc.setVisibility(View.VISIBLE)
        }

        // Caption text is 23% of the target height, e.g. 23 px for a 100 px target, and sits just
        // below the target at half the screen width.
        findViewById<CustomTextView>(ViewIds.dummy_manage_txt).setTextSize(TypedValue.COMPLEX_UNIT_PX, viewHeight * 0.23f)
        LayoutParamsHelper.setRelativeLayoutParams(findViewById<CustomTextView>(ViewIds.dummy_manage_txt),
                DeviceConfig.Width / 2, 0, 0, viewHeight + viewTop)
        handanim?.setVisibility(View.VISIBLE)

        Logger.log("inggg", "handParams")

        val imgbitmaph = ContextCompat.getDrawable(context, R.drawable.ic_baby_hand_final)
        // The hand is half the screen height tall and keeps its aspect ratio, e.g. Height 1000
        // with an intrinsic size of 150 wide by 200 high gives 500 by 375.
        val height_btn_hand = 0.5 * DeviceConfig.Height
        val width_btn_left = height_btn_hand / imgbitmaph!!.intrinsicHeight * imgbitmaph.intrinsicWidth

        handanim?.setBackground(imgbitmaph)

        // The cast expects the inflated hand to carry RelativeLayout params.
        val params3 = handanim?.layoutParams as RelativeLayout.LayoutParams
        params3.width = width_btn_left.toInt()
        params3.height = height_btn_hand.toInt()


        params3.topMargin = viewHeight + viewTop
        // On ratios below 1.5 the hand's right margin matches the target's; otherwise it adds 10%
        // of the target width, e.g. a gap of 40 and a width of 300 give 70.
        if (DeviceConfig.DeviceRatio < 1.5) {
            params3.rightMargin = viewParentRight - viewRight

        } else {
            params3.rightMargin = (viewParentRight - viewRight + 0.1 * viewWidth).toInt()

        }
        handanim?.setLayoutParams(params3)

        h_.setOnClickListener { mCallback?.onParentLoginClicked() }
    }


    /**
     * Pulses between 0.8 and full size every 500 ms forever, so its end hook runs only if the
     * animation is stopped some other way.
     */
    fun setScaleAnimation2(doShowHandAnimation:Boolean) {
        val anim = ScaleAnimation(
                0.8f, 1f,
                0.8f, 1f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f)
        anim.fillAfter = true
        anim.duration = 500
        anim.repeatMode = Animation.REVERSE
        anim.repeatCount = Animation.INFINITE
        anim.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {
                handanim?.setVisibility(View.VISIBLE)
            }

            override fun onAnimationEnd(animation: Animation?) {
                animation?.cancel()
            }

            override fun onAnimationRepeat(animation: Animation?) {}
        })
        handanim?.setAnimation(anim)
    }



    /**
     * pos 0 pulses in place; pos 1 slides by point minus oldPoint and stores that offset; any
     * other pos starts from the stored offset, moves X to point.x - oldPoint.x - 0.6 * billWidth
     * and holds Y. E.g. oldPoint (100,200) and point (300,500) at pos 1 give an offset of
     * (200,300); a later step with an X gap of 500 and billWidth 100 moves X from 200 to 440. Step
     * 1 must come before later steps or their start offsets are zero or stale.
     */
    fun setScaleAnimationAKKU(pos:Int, oldPoint: PointF, point: PointF, billWidth:Double, interval:Double,animEnd:AnimEndCallback) {
        Logger.log("AKKU",pos.toString())

        if (pos==0){
            handanim?.visibility = View.VISIBLE
            touchUpAkkuAnim(pos,animEnd,point)
        }
        else {
            if (pos == 1) {
                offsetX = point.x - oldPoint.x
                offsetY = point.y - oldPoint.y

            }
            val objectAnimatorX = if (pos == 1) ObjectAnimator.ofFloat(handanim, "translationX", 0f, offsetX) else ObjectAnimator.ofFloat(handanim, "translationX", offsetX, (point.x - oldPoint.x - 0.6f * billWidth).toFloat())
            val objectAnimatorY = if (pos == 1) ObjectAnimator.ofFloat(handanim, "translationY", 0f, (offsetY)) else ObjectAnimator.ofFloat(handanim, "translationY", offsetY, (offsetY))
            val animatorSet = AnimatorSet()
            animatorSet.playTogether(objectAnimatorX, objectAnimatorY)
            animatorSet.interpolator = LinearInterpolator()
            animatorSet.duration = 1000
            animatorSet.addListener(object : Animator.AnimatorListener {
                override fun onAnimationCancel(animation: Animator) {

                }

                // Each 1 s slide ends with the press pulse at the new point.
                override fun onAnimationEnd(animation: Animator) {

                    touchUpAkkuAnim(pos,animEnd,point)


                }


                override fun onAnimationRepeat(animation: Animator) {

                }

                override fun onAnimationStart(animation: Animator) {}
            })

            animatorSet.start()

        }


    }



    /**
     * The scale dips to 0.8 and back over 1.8 s; refresh runs when the pulse starts, and only at
     * pos 2 is the hand hidden and its translation reset afterwards.
     */
    fun touchUpAkkuAnim(pos:Int,animEnd:AnimEndCallback,point: PointF){
        val animator = AnimatorSet()
        animator.play(ObjectAnimator.ofFloat(handanim, View.SCALE_X, 1.0f, 0.8f, 1.0f))
                .with(ObjectAnimator.ofFloat(handanim, View.SCALE_Y, 1.0f, 0.8f, 1.0f))
        animator.interpolator = LinearInterpolator()
        animator.duration = 1800.toLong()
        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationCancel(animation: Animator) {

            }

            override fun onAnimationEnd(animation: Animator) {
                if (pos == 2) {
                    handanim?.setVisibility(View.GONE)
                    nextcall()
                }
            }


            override fun onAnimationRepeat(animation: Animator) {

            }

            override fun onAnimationStart(animation: Animator) {

                animEnd.refresh(pos, point)

            }
        })
        animator.start()

    }


    override fun onGlobalLayout() {
    }
    fun setCallBack(mCallback: ParentLoginCallback?) {
        this.mCallback = mCallback
    }

    fun setDemoCalllBack(mDemo: DemoCallback?) {
        this.mDemo = mDemo
    }

    fun setFrameCalllBack(mCallContinously: ContinuousAnimCallback?) {
        this.mCallContinously = mCallContinously
    }
    /**
     * Receives the click handlers set in setParams.
     */
    interface ParentLoginCallback{
        fun onParentLoginClicked()
    }

    /**
     * Called from setAnimation's end hook; setScaleAnimation3 installs DemoCallbackImpl here.
     */
    interface DemoCallback{
        fun doHandAnim()
    }

    /**
     * Notified when a demo sequence finishes, from AnimEndListener or DemoCallbackImpl.
     */
    interface ContinuousAnimCallback{
        fun docontinousAnimWithDelay()
    }
    /**
     * Three chained stages: shrink to 0 in 500 ms, grow to full size in 800 ms with the hand shown
     * at the start, then two pulses and a shrink to 0 over 1.8 s, after which AnimEndListener
     * runs.
     */
    fun setScaleAnimation(doShowHandAnimation:Boolean) {
        val abll: CustomHandAnimation = this
        val pco: ViewPropertyAnimator? = handanim?.animate()
        val cco: ViewPropertyAnimator? = pco?.scaleX(0f)
        cco?.scaleY(0f)?.setDuration(500)?.withEndAction {
            val ppo: ViewPropertyAnimator? = abll.handanim?.animate()
            val pco1: ViewPropertyAnimator? = ppo?.scaleX(1f)
            val pppco1: ViewPropertyAnimator? = pco1?.scaleY(1f)
            val ppop: ViewPropertyAnimator? = pppco1?.setDuration(800)
            ppop?.withStartAction {
                // Inside these lambdas this still means the enclosing CustomHandAnimation, the
                // same object as abll.
                val ibll: CustomHandAnimation = this
                val ibpo: ImageView? = ibll.handanim
                ibpo?.setVisibility(View.VISIBLE)
            }?.withEndAction {
                val ibasp: AnimatorSet = AnimatorSet()
                // Six keyframes give five even intervals of 360 ms over the 1.8 s duration, ending
                // at scale 0.
                val ibaspObjectAnimator: ObjectAnimator? = ObjectAnimator.ofFloat(handanim, View.SCALE_X,
                        1.0f, 0.8f, 1.0f, 0.8f, 1.0f, 0.0f)
                val ibaspAnimatorSet: AnimatorSet.Builder? = ibasp.play(ibaspObjectAnimator)
                val ibaspObjectAnimator3: ObjectAnimator? = ObjectAnimator.ofFloat(abll.handanim,
                        View.SCALE_Y, 1.0f, 0.8f, 1.0f, 0.8f, 1.0f, 0.0f)
                ibaspAnimatorSet?.with(ibaspObjectAnimator3)
                val ibasp5: AnimatorSet = ibasp
                ibasp5.interpolator = LinearInterpolator()
                val ibasp6: AnimatorSet = ibasp5
                ibasp6.duration = 1800.toLong()
                ibasp6.addListener(AnimEndListener(abll,doShowHandAnimation))
                ibasp6.start()
            }
        }
    }

    /**
     * After the final shrink it asks for the next animation and, when doShowHandAnimation is set,
     * stores false under "DemoFirstTime".
     */
    internal class AnimEndListener(private val owner: CustomHandAnimation,private val doShowHandAnimation:Boolean) : Animator.AnimatorListener {
        override fun onAnimationStart(animation: Animator) {
        }

        override fun onAnimationEnd(animation: Animator) {
            owner.mCallContinously?.docontinousAnimWithDelay()
            if (doShowHandAnimation)
            PreferenceData.getInstance().setBooleanData("DemoFirstTime", false)
        }

        override fun onAnimationCancel(animation: Animator) {
        }

        override fun onAnimationRepeat(animation: Animator) {
        }
    }



    /**
     * Same shrink-and-grow as setScaleAnimation with a 500 ms grow, but then hands off to the
     * setAnimation pulse and installs DemoCallbackImpl for its end hook.
     */
    fun setScaleAnimation3(doShowHandAnimation:Boolean) {
        val abll: CustomHandAnimation = this
        val pco: ViewPropertyAnimator? = handanim?.animate()
        val cco: ViewPropertyAnimator? = pco?.scaleX(0f)
        cco?.scaleY(0f)?.setDuration(500)?.withEndAction {
            val ppo: ViewPropertyAnimator? = abll.handanim?.animate()
            val pco1: ViewPropertyAnimator? = ppo?.scaleX(1f)
            val pppco1: ViewPropertyAnimator? = pco1?.scaleY(1f)
            val ppop: ViewPropertyAnimator? = pppco1?.setDuration(500)
            ppop?.withStartAction {
                val ibll: CustomHandAnimation = this
                val ibpo: ImageView? = ibll.handanim
                ibpo?.setVisibility(View.VISIBLE)
                abll.setAnimation(500, 4, 0.8f)
                // These overrides replace the repeat count of 4 passed to setAnimation with an
                // endless reversing pulse.
                abll.handanim?.getAnimation()?.setRepeatMode(Animation.REVERSE)
                abll.handanim?.getAnimation()?.setRepeatCount(Animation.INFINITE)
                abll.setDemoCalllBack(DemoCallbackImpl(abll,doShowHandAnimation))
            }
        }
    }

    /**
     * Shrinks the hand to 0 with the animator's default duration and then asks for the next
     * animation; the preference is written at once, before the shrink ends.
     */
    internal class DemoCallbackImpl(private val owner: CustomHandAnimation,private val doShowHandAnimation:Boolean) : DemoCallback {
        override fun doHandAnim() {
            val apco: ViewPropertyAnimator? = owner.handanim?.animate()
            val cco: ViewPropertyAnimator? = apco?.scaleX(0f)
            cco?.scaleY(0f)?.withStartAction {

            }?.withEndAction {
                owner.mCallContinously?.docontinousAnimWithDelay()
            }
            if (doShowHandAnimation)
                PreferenceData.getInstance().setBooleanData("DemoFirstTime", false)
        }
    }
}
