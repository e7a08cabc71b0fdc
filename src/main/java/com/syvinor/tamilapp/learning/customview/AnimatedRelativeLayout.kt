/*
 * Makes a RelativeLayout act as a pressable button that shrinks under the finger, plays a sound on
 * release, springs back and only then fires its click. The view installs itself as its own touch
 * listener and consumes every event, so click listeners are reached only through the performClick
 * call at the end of the release animation. The isAnimating flag lives in the companion object and
 * is shared by every instance. While any one instance is animating, a new press on another
 * instance is ignored until that animation ends or is cancelled.
 */
package com.syvinor.tamilapp.learning.customview

import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.AccelerateInterpolator
import android.view.animation.LinearInterpolator
import android.widget.RelativeLayout
import androidx.annotation.RawRes
import com.syvinor.tamilapp.R
import com.syvinor.tamilapp.service.SoundService
import logging.Logger

class AnimatedRelativeLayout : RelativeLayout, View.OnTouchListener {
    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init()
    }

    /**
     * Holds whichever animator is current; each phase replaces it, so the cancel in
     * startScaleAnimation reaches only the latest one.
     */
    private var scaleAnimator: ObjectAnimator? = null

    /**
     * True only for a gesture whose ACTION_DOWN started the press animation, so UP and CANCEL act
     * only for that gesture.
     */
    private var isTouchPressed = false

    /**
     * Played through SoundService when a press is released.
     */
    @RawRes
    private var mSoundResId: Int = R.raw.activityselect
    private var isAnimationEnabled: Boolean = true

    fun setClickSoundRes(@RawRes soundRes: Int) {
        this.mSoundResId = soundRes
    }

    fun init() {
        Logger.debug(TAG, "init()")
        // Writes the shared companion flag, so creating any instance clears a flag that another
        // instance may have set while it was animating.
        isAnimating = false
        setOnTouchListener(this)
    }

    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        // When disabled, returning false leaves the touch to normal view handling, with no
        // scaling, sound or delayed click.
        if (!isAnimationEnabled) return false
        when (event?.action) {
            MotionEvent.ACTION_DOWN -> {
                Logger.debug(TAG, "onTouch:: ACTION_DOWN:: isAnimating -> $isAnimating")
                // A down that arrives while any instance is animating is dropped; clearing
                // isTouchPressed keeps this gesture's up or cancel from running a release.
                if (!isAnimating) {
                    isAnimating = true
                    isTouchPressed = true
                    startScaleAnimation(this)
                } else {
                    isTouchPressed = false
                }
            }
            MotionEvent.ACTION_UP -> {
                Logger.debug(TAG, "onTouch:: ACTION_UP")
                if (isTouchPressed) cancelScaleAnimation(this, true)
            }
            MotionEvent.ACTION_CANCEL -> {
                Logger.debug(TAG, "onTouch:: ACTION_CANCEL")
                if (isTouchPressed) cancelScaleAnimation(this, false)
            }
        }
        // Returning true consumes the whole gesture, which is why the click has to be raised by
        // performClick.
        return true
    }

    private fun startScaleAnimation(view: View) {
        // Remove previous pending callback and cancel animation
        handler?.removeCallbacksAndMessages(this)
        scaleAnimator?.cancel()

        // Use PropertyValuesHolder to define scaleX and scaleY animations in one Animator
        scaleAnimator = ObjectAnimator.ofPropertyValuesHolder(
            view,
            PropertyValuesHolder.ofFloat("scaleX", 0.92f),
            PropertyValuesHolder.ofFloat("scaleY", 0.92f)
        )
        scaleAnimator?.duration = DURATION
        scaleAnimator?.interpolator = AccelerateInterpolator()

        scaleAnimator?.start()
    }

    /**
     * When isPress is true the tap has finished: the sound plays, the view shrinks to 0.9 in 200
     * ms, grows back to 1 in 300 ms, and only then calls performClick, about half a second after
     * release. When isPress is false the gesture was cancelled, and the view just grows back to 1
     * with no sound or click.
     */
    private fun cancelScaleAnimation(view: View, isPress: Boolean) {
        if (isPress) {
            SoundService.playSound(context, mSoundResId)
            scaleAnimator = ObjectAnimator.ofPropertyValuesHolder(
                view,
                PropertyValuesHolder.ofFloat("scaleX", 0.9f),
                PropertyValuesHolder.ofFloat("scaleY", 0.9f)
            ).apply {
                duration = 200
                interpolator = AccelerateDecelerateInterpolator()
            }
            scaleAnimator?.addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {
                    isAnimating = true
                }

                override fun onAnimationEnd(animation: Animator) {
                    // Animate scaling back to original size
                    scaleAnimator = ObjectAnimator.ofPropertyValuesHolder(
                        view,
                        PropertyValuesHolder.ofFloat("scaleX", 1f),
                        PropertyValuesHolder.ofFloat("scaleY", 1f)
                    ).apply {
                        duration = DURATION
                        interpolator = LinearInterpolator()
                    }
                    scaleAnimator?.addListener(object : Animator.AnimatorListener {
                        override fun onAnimationEnd(animation: Animator) {
                            // The click fires before the flag clears, so listener code runs while
                            // this instance and every other instance still reject new presses.
                            performClick()
                            isAnimating = false
                        }

                        override fun onAnimationStart(animation: Animator) {
                            isAnimating = true
                        }

                        override fun onAnimationCancel(animation: Animator) {
                            isAnimating = false
                        }

                        override fun onAnimationRepeat(animation: Animator) {}
                    })
                    scaleAnimator?.start()
                }

                // Cancelling either phase clears the shared flag, so later presses are accepted
                // again.
                override fun onAnimationCancel(animation: Animator) {
                    isAnimating = false
                }

                override fun onAnimationRepeat(animation: Animator) {}
            })
        } else {
            // Animate scaling back to original size
            scaleAnimator = ObjectAnimator.ofPropertyValuesHolder(
                view,
                PropertyValuesHolder.ofFloat("scaleX", 1f),
                PropertyValuesHolder.ofFloat("scaleY", 1f)
            ).apply {
                duration = DURATION
                interpolator = LinearInterpolator()
            }
            scaleAnimator?.addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {
                    isAnimating = true
                }

                override fun onAnimationEnd(animation: Animator) {
                    isAnimating = false
                }

                override fun onAnimationCancel(animation: Animator) {
                    isAnimating = false
                }

                override fun onAnimationRepeat(animation: Animator) {}
            })
        }
        // Start the animator
        scaleAnimator?.pause()
        scaleAnimator?.start()
    }

    fun setIsAnimationEnabled(isEnabled: Boolean) {
        this.isAnimationEnabled = isEnabled
    }

    companion object {
        /**
         * Shared by all instances; read in onTouch and written by init and by the animator
         * listeners.
         */
        var isAnimating = false
        /**
         * Milliseconds for the first shrink and for both grow-back animations.
         */
        private const val DURATION = 300L
        private const val TAG = "AnimatedRelativeLayout"
    }
}
