/*
 * Ends a shake animation and passes the end to the layout's callback only for the first animator
 * to finish among those sharing the counter.
 */
package com.syvinor.tamilapp.learning.customview

import android.animation.Animator
import kotlin.jvm.internal.Ref

class OnceAnimationEndListener(
    private var count: Ref.IntRef,
    private val layout: NumbersLayout
) : Animator.AnimatorListener {
    override fun onAnimationStart(animation: Animator) {
    }

    override fun onAnimationEnd(animation: Animator) {
        if (count.element == 0) {
            count.element = 1
            layout.callback?.onAnimationEnd()
        }
        // Detaches itself so that this animator reports nothing more.
        animation.cancel()
        animation.removeAllListeners()
    }

    override fun onAnimationCancel(animation: Animator) {
    }

    override fun onAnimationRepeat(animation: Animator) {
    }
}
