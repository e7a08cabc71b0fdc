/*
 * Base class for views' helper animators that rotate, shake or zoom a view and receive the
 * animator callbacks themselves. Each animation registers this object as its listener, and the
 * four callbacks are empty until a subclass overrides them. Only the rotate and shake animators
 * are kept in anim, so releaseAnimation affects just the latest of those; zoom sets are not kept.
 */
package com.syvinor.tamilapp.animation

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.graphics.RectF
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.ImageView

abstract class BaseViewAnimator : Animator.AnimatorListener{
    private var anim: ObjectAnimator? = null

    /**
     * Rotates 0° to 180°, then repeats once from 0°. No duration is set, so the ObjectAnimator
     * default applies.
     */
    private fun playRotateAnimation(view: View) {
        anim = ObjectAnimator.ofFloat(view, "rotation",0f, 180f)
        anim!!.interpolator = LinearInterpolator()
        anim!!.repeatCount = 1
        anim!!.addListener(this)
        anim!!.start()
    }

    protected fun playAnimation(mView: View) {
        // Shake: the six keyframes are spread evenly over 400 ms, so each of the five swings takes
        // 80 ms.
        anim = ObjectAnimator.ofFloat(mView, "rotation",0f,-15f, 15f, -15f,15f, 0f)
        anim!!.interpolator = LinearInterpolator()
        anim!!.setDuration(400)
        anim!!.addListener(this)
        anim!!.start()
    }

    /**
     * Moves the view's top-left corner from startBounds to finalBounds and scales it at the same
     * time. Only the left and top edges of the bounds are used; the scale comes from the caller.
     */
    protected fun playZoomAnimation(expandedImageView: ImageView, startBounds: RectF, finalBounds: RectF, startScale: Float, endScale: Float) {
        // Construct and run the parallel animation of the four translation and
        // scale properties (X, Y, SCALE_X, and SCALE_Y).
        val set = AnimatorSet()
        set
            .play(ObjectAnimator.ofFloat(expandedImageView, View.X,
                startBounds.left, finalBounds.left))
            .with(ObjectAnimator.ofFloat(expandedImageView, View.Y,
                startBounds.top, finalBounds.top))
            .with(ObjectAnimator.ofFloat(expandedImageView, View.SCALE_X, startScale, endScale))
            .with(ObjectAnimator.ofFloat(expandedImageView,
                View.SCALE_Y, startScale, endScale))
        set.setDuration(300)
        set.setInterpolator(LinearInterpolator())
        set.addListener(this)
        set.start()
    }

    override fun onAnimationStart(animation: Animator) {

    }

    override fun onAnimationEnd(animation: Animator) {

    }

    override fun onAnimationCancel(animation: Animator) {

    }

    override fun onAnimationRepeat(animation: Animator) {

    }

    fun setStartAnim(mView: View) {
        playRotateAnimation(mView)
    }

    /**
     * Detaches callbacks from the last rotate or shake animator without cancelling it, so a
     * running animation finishes silently.
     */
    protected fun releaseAnimation() {
        if(anim != null) {
            anim!!.removeAllListeners()
            anim = null
        }
    }

    /**
     * Each animator here has a single target value, so it animates from the view's current
     * translation and scale to the given ones.
     */
    protected fun playZoomAnimation(expandedImageView: View, translationY: Int, scaleX: Float, scaleY: Float) {

        // Construct and run the parallel animation of the translationY
        // and scale properties (ScaleX, ScaleY).
        val set = AnimatorSet()
        set
            .play(ObjectAnimator.ofFloat(expandedImageView, "translationY", translationY.toFloat()))
            .with(ObjectAnimator.ofFloat(expandedImageView, "ScaleX", scaleX))
            .with(ObjectAnimator.ofFloat(expandedImageView,"ScaleY", scaleY))
        set.setDuration(300)
        set.setInterpolator(LinearInterpolator())
        set.addListener(this)
        set.start()
    }
}
