/*
 * Animates a colour on a target object, applying it as an ImageView tint, a Drawable colour
 * filter, a View background's filter, or a background colour, depending on the property type. A
 * ValueAnimator with ArgbEvaluator interpolates from the start colour to the end colour. Every
 * frame writes the current colour back into mStartColor, so a restart after stop() continues from
 * the colour that is on screen. getInstance applies the end colour at once without animating.
 */
package com.syvinor.tamilapp.animation

import android.animation.Animator
import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import androidx.annotation.ColorInt

/**
 * The start colour defaults to black, and a null property keeps the background-colour type.
 */
class ColorAnimator(v: Any?, @ColorInt toColor: Int, property: String? = null) : ValueAnimator.AnimatorUpdateListener{


    companion object{
        const val COLOR_FILTER = "colorFilter"
        const val DRAWABLE_COLOR_FILTER = "drawableColorFilter"
        const val BG_COLOR_FILTER = "bgColorFilter"
        const val BG_COLOR = "backgroundColor"

        const val DURATION = 300L

        /**
         * Snaps the target to endColor and makes start equal to end, so start() does nothing until
         * a new end colour is set.
         */
        fun getInstance(property: Any?, endColor: Int, animPropertyType: String) : ColorAnimator{
            val animator = ColorAnimator(property, endColor)
            animator.setAnimProperty(animPropertyType)
            animator.updateEndValue()
            return animator
        }
    }

    /**
     * Last colour applied to the target, and the origin for the next start().
     */
    @ColorInt
    private var mStartColor : Int? = Color.BLACK
    @ColorInt
    private var mEndColor : Int? = null
    private var mProperty : Any? = null
    private var mDuration : Long = DURATION
    private var mPropertyType: String = BG_COLOR
    private var mListener : Animator.AnimatorListener? = null
    private var mAnimator: ValueAnimator? = null

    init {
        this.mProperty = v
        setEndColor(toColor)
        setAnimProperty(property)
    }

    constructor(v: Any?,@ColorInt fromColor: Int, @ColorInt toColor: Int, property: String? = null) : this (v, toColor, property){
        setStartColor(fromColor)
    }

    /**
     * Clears the colours and the target, so later start() and updateEndValue() calls do nothing.
     */
    fun destroy() {
        stop()
        mAnimator = null
        mStartColor = null
        mEndColor = null
        mListener = null
        mProperty = null
    }

    /**
     * The value is an Int because the animator is built with ofInt and an ARGB evaluator.
     */
    override fun onAnimationUpdate(animator: ValueAnimator) {
        mStartColor = animator.animatedValue as Int
        updateColor(mStartColor)

    }

    @SuppressLint("ObjectAnimatorBinding")
    fun start() {
        // Cancels any running animation first, so only one animator drives the target.
        stop()
        // Missing colours, a missing target, or identical start and end colours skip the animation
        // entirely.
        if(mProperty == null || mStartColor == null || mEndColor == null || mStartColor == mEndColor){
            return
        }
        mAnimator = ValueAnimator.ofInt(mStartColor!!, mEndColor!!)
        mAnimator?.setEvaluator(ArgbEvaluator())

        mAnimator?.addUpdateListener(this)

        mListener?.let { mAnimator?.addListener(it) }

        mAnimator?.duration = mDuration

        mAnimator?.start()
    }

    /**
     * If an animation is running, cancel() still delivers its cancel and end callbacks to
     * mListener before the listeners are removed.
     */
    fun stop(){
        mAnimator?.cancel()
        mAnimator?.removeAllListeners()
    }

    /**
     * Applies the end colour immediately and records it as the new start colour.
     */
    fun updateEndValue(){
        mProperty?.let { _mProperty ->
            mEndColor?.let { _mEndColor ->
                mStartColor = _mEndColor
                updateColor(mEndColor)
            }
        }
    }

    fun setStartColor(@ColorInt color: Int): ColorAnimator{
        mStartColor = color
        return this
    }

    fun setEndColor(@ColorInt color: Int): ColorAnimator{
        mEndColor = color
        return this
    }

    /**
     * A target whose type does not match the property type, or an unknown property type, is
     * ignored without error.
     */
    private fun updateColor(color: Int?){
        if(color == null || mProperty == null)
            return

        when(this.mPropertyType){
            // MULTIPLY tints the image by the colour; the SRC modes below replace the drawn
            // colours with it.
            COLOR_FILTER -> {
                (mProperty as? ImageView)?.setColorFilter(color, PorterDuff.Mode.MULTIPLY)
            }
            DRAWABLE_COLOR_FILTER -> {
                (mProperty as? Drawable)?.setColorFilter(color, PorterDuff.Mode.SRC)
            }
            BG_COLOR_FILTER -> {
                (mProperty as? View)?.background?.setColorFilter(color, PorterDuff.Mode.SRC)
            }
            BG_COLOR -> {
                (mProperty as? View)?.setBackgroundColor(color)
            }
        }
    }

    /**
     * A null property leaves the current type unchanged.
     */
    private fun setAnimProperty(property: String?) : ColorAnimator{
        property?.let { this.mPropertyType = it }
        return this
    }

    /**
     * The listener and the duration below take effect only on the next start().
     */
    fun setAnimListener(l: Animator.AnimatorListener?): ColorAnimator{
        this.mListener = l
        return this
    }

    fun setDuration(duration: Long): ColorAnimator{
        mDuration = duration
        return this
    }
}
