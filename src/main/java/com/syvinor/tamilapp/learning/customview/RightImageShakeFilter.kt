/*
 * Predicate over an ImageView and a tracing object that, for "z", also starts an animation on the
 * right image of the given AlphabetAnimLayout. For "a" it is false only for the left image. For
 * "z" it is false for the right image, after resetting that image's loop animation to its first
 * frame, tilting it by -4 degrees over 500 ms and then shaking it. Any other case returns true.
 */
package com.syvinor.tamilapp.learning.customview

import android.widget.ImageView

import com.syvinor.tamilapp.R
import com.syvinor.tamilapp.learning.model.LActTracingObj
import com.syvinor.tamilapp.learning.util.AnimationHelper

import ui.resources.ViewIds

class RightImageShakeFilter(
    private val alphabetLayout: AlphabetAnimLayout,
) : (ImageView, LActTracingObj) -> Boolean {
    override fun invoke(view: ImageView, actObj: LActTracingObj): Boolean {
        return when (actObj.tracingObject) {
            "a" -> view.id != R.id.left_img
            "z" -> {
                if (view.id == R.id.right_img) {
                    // The animated view is looked up in alphabetLayout rather than taken from the
                    // view argument, and each matching call runs this sequence again.
                    alphabetLayout.findViewById<LFAImageView>(ViewIds.right_img).loopAnimController.drawInitialFrame()
                    alphabetLayout.findViewById<LFAImageView>(ViewIds.right_img).animate().rotation(-4f)
                        .setDuration(500)
                        .withEndAction {
                            val rightImg = alphabetLayout.findViewById<LFAImageView>(ViewIds.right_img)
                            AnimationHelper.shakeAnimation(rightImg, 800, 3f, -1, 2)
                        }
                        .start()
                    false
                } else {
                    true
                }
            }
            else -> true

        }
    }
}
