/*
 * Runs when the card's first animation ends. It makes the centre image visible, raises it from
 * below into place and scales it to 1.4x with an overshoot, and plays a chime. After 400 ms it
 * hides the tapped card and starts a repeating shake on the centre image. When the rise-and-scale
 * set ends, CharacterSequenceAnimListener continues with the same card, name and target.
 * Cancelling only makes the game header visible again.
 */
package com.syvinor.tamilapp.games.fragment

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.view.View
import android.view.animation.AnimationUtils
import android.view.animation.OvershootInterpolator
import android.widget.ImageView
import android.widget.RelativeLayout
import com.syvinor.tamilapp.R
import com.syvinor.tamilapp.games.Utility.SoundPlayer
import ui.resources.ViewIds

class MatchShakeAnimListener(
    private val leftMargin: Int,
    private val imageView: ImageView,
    private val imageName: String,
    private val targetLeft: Int,
    private val targetTop: Int,
    private val fragment: MatchingEasyFragment
) : Animator.AnimatorListener {
    override fun onAnimationStart(animation: Animator) {
    }

    override fun onAnimationEnd(animation: Animator) {

        fragment.centerAnimImg?.visibility = View.VISIBLE
        val animatorSet = AnimatorSet()
        // Starts below its resting place by width minus leftMargin: with a width of 1080 and a
        // margin of 80, it rises 1000 px to 0 over 500 ms.
        val objectAnimator1 = ObjectAnimator.ofFloat(
            fragment.centerAnimImg,
            "translationY", (fragment.width - leftMargin).toFloat(), 0f
        )
        objectAnimator1.duration = 500
        val objectAnimator2 = ObjectAnimator.ofFloat(fragment.centerAnimImg, "scaleX", 1.4f)
        objectAnimator2.duration = 800
        val objectAnimator3 = ObjectAnimator.ofFloat(fragment.centerAnimImg, "scaleY", 1.4f)
        objectAnimator3.duration = 800
        SoundPlayer.playSound(
            R.raw.cb_download_complete
        )
        // The 400 ms delay lets the rise begin before the card is swapped for the centre image,
        // and the activity check skips the swap if the fragment has detached.
        fragment.handler?.postDelayed({
            if (fragment.activity == null) {
                return@postDelayed
            }
            imageView.visibility = View.INVISIBLE
            fragment.centerAnimImg?.visibility = View.VISIBLE
            fragment.centerAnimImg?.bringToFront()
            fragment.centerAnimImg!!.requestLayout()
            fragment.centerAnimImg!!.startAnimation(
                AnimationUtils.loadAnimation(
                    fragment.activity,
                    R.anim.anim_shake_repeat,
                )
            )
        }, 400L)
        // The set ends when its longest child ends, so CharacterSequenceAnimListener runs after
        // the 800 ms scale.
        animatorSet.playTogether(objectAnimator1, objectAnimator2, objectAnimator3)
        animatorSet.interpolator = OvershootInterpolator()
        animatorSet.start()
        animatorSet.addListener(
            CharacterSequenceAnimListener(
                imageView, fragment, imageName, targetLeft, targetTop

            )
        )
    }

    override fun onAnimationCancel(animation: Animator) {
        val layout: RelativeLayout? = fragment.activity?.findViewById(ViewIds.id_game_header)
        layout?.visibility = View.VISIBLE
    }

    override fun onAnimationRepeat(animation: Animator) {}
}
