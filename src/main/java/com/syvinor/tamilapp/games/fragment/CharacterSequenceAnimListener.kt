/*
 * Handles the end of the enlarged-card animation in the matching game. It pauses background music
 * and shows the card's tag text in the centre; when the tag has more than one character and is a
 * key in the fragment's mSpriteData, it also shows the mapped English text. It plays the item's
 * audio, then after two seconds hides that text, slides the top and bottom images apart, shrinks
 * the centre image and moves it back to the target position. All state is read from and written to
 * the fragment's fields, and TranslateAnimListener takes over when the top and bottom slide ends.
 */
package com.syvinor.tamilapp.games.fragment

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.RelativeLayout
import com.syvinor.tamilapp.R
import com.syvinor.tamilapp.games.Utility.SoundPlayer
import com.syvinor.tamilapp.manager.AssetFileManager
import com.syvinor.tamilapp.manager.LayoutParamsHelper
import com.syvinor.tamilapp.utility.BackgroundMusicPlayer
import com.syvinor.tamilapp.utility.TamilFontEncoding
import logging.Logger
import ui.resources.ViewIds

class CharacterSequenceAnimListener(


    private val imageView: ImageView,
    private val fragment: MatchingEasyFragment,
    private val imageName: String,
    private val targetLeft: Int,
    private val targetTop: Int
) : Animator.AnimatorListener {
    override fun onAnimationStart(animation: Animator) {
    }

    override fun onAnimationEnd(animation: Animator) {
        // Pausing here keeps the item's audio audible; TranslateAnimListener resumes the music
        // once the sequence ends.
        BackgroundMusicPlayer.getInstance().pauseMusic()

        imageView.clearAnimation()
        fragment.centerAnimTxt?.text = imageView.tag.toString()
        fragment.centerAnimTxt?.visibility = View.VISIBLE
        var isMatched = false
        // The card's tag is both the text on display and the lookup key, so a single character
        // gets only the Tamil text and no English translation.
        val characters = imageView.tag.toString()
        if (!TamilFontEncoding.isSingleCharacter(characters)) {
            if (fragment.mSpriteData != null) {
                if (fragment.mSpriteData!!.containsKey(characters)) {
                    fragment.value = fragment.mSpriteData!!.get(characters)
                    Logger.log("matchingTextEnglish", "isSingleCharacter")
                    fragment.centerAnimEngTxt?.text = fragment.value.toString()
                    fragment.centerAnimEngTxt?.visibility = View.VISIBLE
                    isMatched = true
                }
            }
        }
        // gameItems and mAudioPath are force-unwrapped, so if either is null this throws before
        // the delayed stage is posted.
        SoundPlayer.playSound(
            AssetFileManager.getAudioFile(imageName, fragment.gameItems!!.mAudioPath!!)
        )
        // isMatched is captured by the runnable so the 2000 ms stage knows whether the English
        // text has to be removed.
        fragment.handler!!.postDelayed(
            Runnable {
                // The fragment can detach during the two-second wait, and the steps below need its
                // activity and views.
                if (fragment.activity == null) {
                    return@Runnable
                }
                if (isMatched) {
                    fragment.value = ""
                    fragment.centerAnimEngTxt?.text = fragment.value.toString()
                    fragment.centerAnimEngTxt?.visibility = View.GONE
                    // The English text view is taken out of mAnimRLayout only when it was filled,
                    // so an unmatched card leaves the layout's children unchanged.
                    fragment.mAnimRLayout!!.removeView(fragment.centerAnimEngTxt!!)
                }
                fragment.centerAnimImg?.clearAnimation()
                fragment.centerAnimTxt?.text = null
                fragment.centerAnimTxt?.visibility = View.VISIBLE
                val animatorSet = AnimatorSet()
                val objectAnimatorTop =
                    ObjectAnimator.ofFloat(
                        fragment.topImage,
                        "translationY",
                        0f,
                        -(fragment.width /2).toFloat()
                    )
                objectAnimatorTop.duration = 500
                val objectAnimatorBottom =
                    ObjectAnimator.ofFloat(fragment.bottomImage, "translationY", 0f, fragment.width.toFloat())
                objectAnimatorBottom.duration = 500

                // Scaling back to 1 undoes the 1.4x enlargement; once it finishes, the game header
                // fades in from alpha 0.
                fragment.centerAnimImg?.animate()?.scaleX(1f)?.scaleY(1f)?.apply {
                    duration = 300L
                    withEndAction {
                        // Fade the game header back in
                        val layout: RelativeLayout? = fragment.activity?.findViewById(ViewIds.id_game_header)
                        ObjectAnimator.ofFloat(layout, "alpha", 0f, 1f).apply {
                            duration = 300L
                            start()
                        }
                    }
                    start()
                }
                // Restores the centre image's size to mImageWidth by mImageHeight before it
                // travels back.
                LayoutParamsHelper.initParams(
                    fragment.centerAnimImg, fragment.mImageWidth,
                    fragment.mImageHeight
                )
                SoundPlayer.playSound(
                    R.raw.cb_download_complete
                )
                // This 500 ms linear move runs alongside the top/bottom slide, so the image
                // reaches targetLeft, targetTop at about the same time the set ends.
                fragment.centerAnimImg?.animate()?.x(targetLeft.toFloat())?.y(targetTop.toFloat())?.apply {
                    duration = 500L
                    interpolator = LinearInterpolator()
                    withEndAction {
                    }
                    start()
                }
                animatorSet.playTogether(objectAnimatorTop,objectAnimatorBottom)
                animatorSet.start()
                // The listener is attached to the top/bottom set, so the next step is timed by the
                // slide and not by the image move.
                animatorSet.addListener(TranslateAnimListener(imageView, imageName, fragment))
            }, 2000
        )
    }

    override fun onAnimationCancel(animation: Animator) {}
    override fun onAnimationRepeat(animation: Animator) {}
}
