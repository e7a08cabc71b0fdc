package com.syvinor.tamilapp.games.fragment

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.view.View
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import android.view.animation.OvershootInterpolator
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

class MatchingGameHardFragment {

    internal class ZoomInAnimListener(
        private val fragment: MatchingGameHardFragment,
        private val leftM: Int,
        private val imageView: ImageView,
        private val imageName: String,
        private val leftM2: Int,
        private val topM2: Int
    ) : Animator.AnimatorListener {

        override fun onAnimationStart(animation: Animator) {

        }

        /**
         * The zoom has finished. This starts the second stage; SpeechAnimListener runs the third
         * and ImageRestoreAnimListener the fourth.
         */
        override fun onAnimationEnd(animation: Animator) {
            fragment.centerAnimImg?.visibility = View.VISIBLE
            val animatorSet = AnimatorSet()
            // The image starts (width - leftM) px down and rises to its resting place. For
            // example, width 1080 and leftM 200 gives a start 880 px below.
            val translateAnim = ObjectAnimator.ofFloat(
                fragment.centerAnimImg,
                "translationY",
                (fragment.width - this.leftM).toFloat(),
                0f
            )
            translateAnim.duration = 500
            val scaleXAnim: ObjectAnimator = ObjectAnimator.ofFloat(fragment.centerAnimImg, "scaleX", 1.4f)
            // The scale runs longer than the 500 ms translation, so the set ends, and the speech
            // step starts, after 800 ms.
            scaleXAnim.duration = 800
            val scaleYAnim: ObjectAnimator = ObjectAnimator.ofFloat(fragment.centerAnimImg, "scaleY", 1.4f)
            scaleYAnim.duration = 800

            SoundPlayer.playSound(R.raw.cb_download_complete)

            fragment.handler?.postDelayed(Runnable {
                // The fragment may have been detached during the delay; the views are not touched
                // then.
                fragment.activity ?: return@Runnable
                imageView.visibility = View.INVISIBLE
                fragment.centerAnimImg?.visibility = View.VISIBLE
                fragment.centerAnimImg?.bringToFront()
                fragment.centerAnimImg!!.requestLayout()
                val anim = AnimationUtils.loadAnimation(fragment.activity, R.anim.anim_shake_repeat)
                fragment.centerAnimImg!!.startAnimation(anim)
            }, 400)

            animatorSet.playTogether(translateAnim, scaleXAnim, scaleYAnim)
            val interpolator = OvershootInterpolator();
            animatorSet.interpolator = interpolator

            animatorSet.start()
            // Adding the listener after start still catches the end, because the set finishes on a
            // later frame.
            animatorSet.addListener(
                SpeechAnimListener(
                    imageView,
                    fragment,
                    imageName,
                    leftM2,
                    topM2
                )
            )
        }

        override fun onAnimationCancel(animation: Animator) {
            // If the zoom is cancelled, the header is shown again so it does not stay hidden.
            fragment.activity?.findViewById<RelativeLayout>(ViewIds.id_game_header)?.visibility = View.VISIBLE
        }

        override fun onAnimationRepeat(animation: Animator) {
        }

        private class SpeechAnimListener(
            private val imageView: ImageView,
            private val fragment: MatchingGameHardFragment,
            private val imageName: String,
            private val leftM: Int,
            private val topM: Int
        ) : Animator.AnimatorListener {

            override fun onAnimationStart(animation: Animator) {

            }

            override fun onAnimationEnd(animation: Animator) {
                // Background music is paused so the item audio is heard. ImageRestoreAnimListener
                // resumes it.
                BackgroundMusicPlayer.getInstance().pauseMusic()
                imageView.clearAnimation()
                fragment.centerAnimTxt?.text = imageView.tag.toString()
                fragment.centerAnimTxt?.visibility = View.VISIBLE
                // Set only when the English label is shown, so the delayed block knows to hide it
                // and remove it from mAnimRLayout.
                var sChar = false
                if (!TamilFontEncoding.isSingleCharacter(imageView.tag.toString())) {
                    val s_char = imageView.tag.toString()
                    fragment.mSpriteData?.let {
                        if (it.containsKey(s_char)) {
                            fragment.value = it[s_char]
                            Logger.log("matchingTextEnglish", "isSingleCharacter")
                            fragment.centerAnimEngTxt?.text = fragment.value.toString()
                            fragment.centerAnimEngTxt?.visibility = View.VISIBLE
                            sChar = true
                        }
                    }

                }
                // Throws if gameItems or its audio path is null.
                val audio1 = AssetFileManager.getAudioFile(
                    imageName,
                    fragment.gameItems!!.mAudioPath!!
                )
                SoundPlayer.playSound(audio1)
                // The 2 s delay keeps the word and its label on screen while the audio plays,
                // before the panels slide away.
                fragment.handler!!.postDelayed(Runnable {
                    fragment.activity ?: return@Runnable
                    if (sChar) {
                        fragment.value = ""
                        fragment.centerAnimEngTxt?.text = fragment.value.toString()
                        fragment.centerAnimEngTxt?.visibility = View.GONE
                        fragment.mAnimRLayout!!.removeView(fragment.centerAnimEngTxt!!)
                    }
                    fragment.centerAnimImg?.clearAnimation()
                    fragment.centerAnimTxt?.text = null
                    fragment.centerAnimTxt?.visibility = View.VISIBLE
                    val animatorSet = AnimatorSet()

                    // The top image moves up by half the width and the bottom image moves down by
                    // the full width. For a width of 1080, that is -540 px and +1080 px.
                    val anim1 = ObjectAnimator.ofFloat(
                        fragment.topImage,
                        "translationY",
                        0f,
                        -(fragment.width / 2).toFloat()
                    )
                    anim1.duration = 500
                    val anim2: ObjectAnimator = ObjectAnimator.ofFloat(
                        fragment.bottomImage,
                        "translationY",
                        0f,
                        fragment.width.toFloat()
                    )
                    anim2.duration = 500
                    fragment.centerAnimImg?.animate()
                        ?.scaleX(1.0f)
                        ?.scaleY(1.0f)
                        ?.setDuration(300)
                        ?.withEndAction {
                            val mHeader = fragment.activity?.findViewById<RelativeLayout>(ViewIds.id_game_header)
                            ObjectAnimator.ofFloat(
                                mHeader,
                                "alpha", 0.0f, 1.0f
                            ).apply { duration = 300 }.start()
                        }
                        ?.start()
                    // The image is reset to its normal size before it slides back to (leftM,
                    // topM).
                    LayoutParamsHelper.initParams(
                        fragment.centerAnimImg,
                        fragment.mImageWidth, fragment.mImageHeight
                    )

                    SoundPlayer.playSound(R.raw.cb_download_complete)
                    fragment.centerAnimImg?.animate()
                        ?.x(leftM.toFloat())
                        ?.y(topM.toFloat())
                        ?.setDuration(500)
                        ?.setInterpolator(LinearInterpolator())
                        ?.withEndAction {
                            fragment.activity?.findViewById<RelativeLayout>(ViewIds.id_game_header)?.visibility = View.VISIBLE
                            fragment.timerText?.visibility = View.VISIBLE
                        }
                        ?.start()
                    Logger.log(
                        "CENTERRRR",
                        "left:::::" + fragment.v!!.left
                    )
                    Logger.log(
                        "CENTERRRR",
                        "Top:::" + fragment.v!!.top
                    )
                    animatorSet.playTogether(anim1, anim2)
                    animatorSet.start()
                    // Once the panels are out, ImageRestoreAnimListener tidies up and moves on to
                    // the next item.
                    animatorSet.addListener(
                        ImageRestoreAnimListener(
                            fragment,
                            imageView,
                            imageName
                        )
                    )
                }, 2000)
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationRepeat(animation: Animator) {
            }

            private class ImageRestoreAnimListener(
                private val fragment: MatchingGameHardFragment,
                private val imageView: ImageView,
                private val imageName: String
            ) : Animator.AnimatorListener {

                override fun onAnimationStart(animation: Animator) {

                }

                override fun onAnimationEnd(animation: Animator) {
                    BackgroundMusicPlayer
                        .getInstance()
                        .resumeMusic(fragment.context)
                    fragment.centerAnimImg?.clearAnimation()
                    fragment.centerAnimImg?.visibility = View.VISIBLE
                    // Teardown waits 500 ms. It still runs before the 800 ms step below, since
                    // both use the same handler.
                    fragment.handler!!.postDelayed(Runnable {
                        imageView.visibility = View.VISIBLE
                        fragment.mAnimRLayout?.removeAllViews()
                        fragment.centerAnimImg?.setImageDrawable(null)
                        fragment.mFullRLayout?.removeView(fragment.mAnimRLayout)
                        fragment.onTimerRestart()
                    }, 500)
                    // Touch is enabled again at once, while the overlay is removed only after the
                    // delay.
                    fragment.setTouchable(true)
                    fragment.mCorrectCount++
                    if (fragment.mViewLayout!!.childCount == fragment.mTotalItems + fragment.mDup) {
                        // Reached once mViewLayout holds mTotalItems + mDup children, meaning
                        // duplicates are counted too.
                        fragment.mBackEnable = false
                        // every item is placed: stop the window from taking touches
                        fragment.activity?.window?.setFlags(16, 16)
                    }
                    fragment.handler?.postDelayed({
                        fragment.activity ?: return@postDelayed
                        try {
                            fragment.setTranslateAnimation(imageName, imageView)
                        } catch (e: Exception) {
                            e.printStackTrace()
                            // If the next animation throws, the count is still updated so the game
                            // does not stall.
                            fragment.updateAnimCount(imageView)
                        }
                    }, 800)

                }

                override fun onAnimationCancel(animation: Animator) {
                }

                override fun onAnimationRepeat(animation: Animator) {
                }
            }
        }
    }
}
