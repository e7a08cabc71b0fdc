/*
 * Plays the reveal sequence that follows a correct match in the medium matching game, using three
 * nested animator listeners that each start the next stage. The first grows and settles the center
 * image. The second shows the matched word, adds an English gloss for multi-character words found
 * in the sprite data, and plays the word's audio. The third resumes music, checks whether the game
 * is finished and moves on to the next item. All three read and write fragment state inherited
 * from MatchingFragment, notably the shared index i into mTouchedShadowObjectList, which must keep
 * pointing at the current item until the last stage increments it.
 */
package com.syvinor.tamilapp.games.fragment

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.view.View
import android.view.WindowManager
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import android.view.animation.OvershootInterpolator
import android.widget.RelativeLayout
import com.syvinor.tamilapp.R
import com.syvinor.tamilapp.games.Utility.SoundPlayer
import com.syvinor.tamilapp.manager.AssetFileManager
import com.syvinor.tamilapp.manager.LayoutParamsHelper
import com.syvinor.tamilapp.utility.BackgroundMusicPlayer
import com.syvinor.tamilapp.utility.TamilFontEncoding
import logging.Logger
import ui.resources.ViewIds

class MatchingMediumFragment : MatchingFragment() {

    /** Moves the center image into place, then chains the word reveal animation. */
    inner class CenterAnimStartListener internal constructor(
        private val leftM: Int, private val imageName: String, private val leftM2: Int,
        private val topM2: Int
    ) : Animator.AnimatorListener {

        /**
         * Cancelling only restores the header: the word reveal chain never starts, so i is not
         * advanced.
         */
        override fun onAnimationCancel(animation: Animator) {
            val view =
                activity?.findViewById<RelativeLayout>(ViewIds.id_game_header)
            view?.visibility = View.VISIBLE
        }

        override fun onAnimationEnd(animation: Animator) {
            centerAnimImg?.visibility = View.VISIBLE
            val animatorSet = AnimatorSet()

            // The image starts width - leftM pixels below its resting place and slides up to 0;
            // for example, width 1080 and leftM 280 gives a start offset of 800.
            val toTranslateX1 = ObjectAnimator.ofFloat(
                centerAnimImg, "translationY", (width - leftM).toFloat(), 0f
            )
            toTranslateX1.duration = 500
            val toScaleX = ObjectAnimator.ofFloat(
                centerAnimImg, "scaleX", 1.4f
            )
            toScaleX.duration = 800

            val toScaleY = ObjectAnimator.ofFloat(
                centerAnimImg, "scaleY", 1.4f
            )
            toScaleY.duration = 800
            SoundPlayer.playSound(R.raw.cb_download_complete)
            // The shake starts 400 ms in, while the 800 ms scale is still running, and is skipped
            // if the fragment has lost its activity. The visibility and layout updates before that
            // check still run.
            handler?.postDelayed(Runnable {
                centerAnimImg?.visibility = View.VISIBLE
                centerAnimImg?.bringToFront()
                centerAnimImg!!.requestLayout()
                if (getActivity() == null) {
                    return@Runnable
                }
                var mScalingEffect =
                    AnimationUtils.loadAnimation(activity, R.anim.anim_shake_repeat)
                centerAnimImg!!.startAnimation(mScalingEffect)
            }, 400)

            animatorSet.playTogether(toTranslateX1, toScaleX, toScaleY)
            // OvershootInterpolator makes the image briefly scale past 1.4 before settling.
            animatorSet.interpolator = OvershootInterpolator()
            animatorSet.start()
            // The listener is added after start(), but it still gets the end callback because the
            // set runs for up to 800 ms.
            animatorSet.addListener(
                MoveWordListener(
                    imageName, leftM2, topM2
                )
            )
        }

        override fun onAnimationRepeat(animation: Animator) {
        }

        override fun onAnimationStart(animation: Animator) {
        }

        private inner class MoveWordListener(
            private val imageName: String, private val leftM2: Int,
            private val topM2: Int
        ) : Animator.AnimatorListener {

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationEnd(animation: Animator) {
                // Reads the matched item at index i; i must stay unchanged until
                // ResumeGameListener increments it.
                mTouchedShadowObjectList!!.get(i).clearAnimation()
                BackgroundMusicPlayer.getInstance().pauseMusic()
                // The item's tag holds the word text that is shown.
                centerAnimTxt?.text = mTouchedShadowObjectList!!.get(i).tag.toString()
                centerAnimTxt?.visibility = View.VISIBLE

                // set when the English text is shown, so it is cleared again later
                var matchState = false

                // The English gloss is shown only for multi-character tags that have an entry in
                // mSpriteData; single characters show just the Tamil text.
                if (!TamilFontEncoding.isSingleCharacter(mTouchedShadowObjectList!!.get(i).tag.toString())) {
                    val word = mTouchedShadowObjectList!!.get(i).tag.toString()
                    if (mSpriteData != null && mSpriteData!!.containsKey(word)) {
                        value = mSpriteData!!.get(word)
                        Logger.e(
                            "matchingTextEnglish",
                            "isSingleCharacter:::" + value
                        )
                        centerAnimEngTxt?.text = value.toString()
                        centerAnimEngTxt?.visibility = View.VISIBLE
                        matchState = true
                    }
                }

                // The audio file is looked up by imageName under gameItems' audio path, so
                // gameItems and mAudioPath must be non-null here.
                SoundPlayer.playSound(
                    AssetFileManager.getAudioFile(imageName, gameItems!!.mAudioPath!!)
                )
                // Keeps the word on screen for 2 seconds before the exit animations, and returns
                // early if the fragment lost its activity in the meantime.
                handler!!.postDelayed(Runnable {
                    if (getActivity() == null) {
                        return@Runnable
                    }

                    // The English view is cleared and removed from mAnimRLayout only when this
                    // item actually showed it.
                    if (matchState) {
                        value = ""
                        centerAnimEngTxt?.text = value.toString()
                        centerAnimEngTxt?.visibility = View.GONE
                        mAnimRLayout!!.removeView(centerAnimEngTxt!!)
                    }
                    centerAnimImg?.clearAnimation()
                    centerAnimTxt?.text = null
                    centerAnimTxt?.visibility = View.VISIBLE
                    // Clears the drawable of the matched slot.
                    mTouchedShadowObjectList!!.get(i).setImageDraw(null)

                    val animatorAnim = AnimatorSet()
                    // The top panel moves up by half the width and the bottom panel moves down by
                    // the full width; with width 1080 that is -540 and +1080, both over 500 ms.
                    val onTranslateX1 = ObjectAnimator.ofFloat(
                        topImage, "translationY", 0f, -(width / 2).toFloat()
                    )
                    onTranslateX1.duration = 500
                    val offTranslateX = ObjectAnimator.ofFloat(
                        bottomImage, "translationY",
                        0f,
                        width.toFloat()
                    )
                    offTranslateX.duration = 500


                    // Shrinks the image over 300 ms, then fades the header from transparent to
                    // opaque.
                    centerAnimImg?.animate()?.scaleX(0.75f)?.scaleY(0.75f)
                        ?.setDuration(300)?.withEndAction(Runnable {
                            val view =
                                activity?.findViewById<RelativeLayout>(ViewIds.id_game_header)
                            val backGroundFadeIn = ObjectAnimator.ofFloat(
                                view, "alpha", 0f, 1f
                            )
                            backGroundFadeIn.duration = 300
                            backGroundFadeIn.start()
                        })
                        ?.start()
                    // Resets the image to mImageWidth by mImageHeight so that it flies to (leftM2,
                    // topM2) at item size.
                    LayoutParamsHelper.initParams(
                        centerAnimImg, mImageWidth, mImageHeight
                    )
                    SoundPlayer.playSound(R.raw.cb_download_complete)
                    centerAnimImg?.animate()?.x(leftM2.toFloat())?.y(topM2.toFloat())
                        ?.setDuration(500)?.setInterpolator(LinearInterpolator())
                        ?.withEndAction(Runnable {

                        })?.start()

                    // Only this panel slide drives the next stage; the center image moves run on
                    // their own view animators.
                    animatorAnim.playTogether(onTranslateX1, offTranslateX)
                    animatorAnim.start()
                    animatorAnim.addListener(
                        ResumeGameListener(
                            imageName
                        )
                    )
                }, 2000)
            }

            override fun onAnimationRepeat(animation: Animator) {
            }

            override fun onAnimationStart(animation: Animator) {
            }

            private inner class ResumeGameListener internal constructor(private val imageName: String) :
                Animator.AnimatorListener {

                override fun onAnimationCancel(animation: Animator) {
                }

                override fun onAnimationEnd(animation: Animator) {
                    BackgroundMusicPlayer.getInstance().resumeMusic(context)
                    centerAnimImg?.clearAnimation()
                    centerAnimImg?.visibility = View.VISIBLE

                    // When every item has been placed, mViewsRLayout holds mTotalItems children.
                    // Back navigation is then disabled, the window stops taking touches, and the
                    // star count is worked out from mMatchFailedCount.
                    if (mViewsRLayout!!.childCount == mTotalItems) {
                        mBackEnable = false
                        requireActivity().window.setFlags(
                            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                        )
                        mNoOfStars = mStarLogic(mMatchFailedCount)
                    }

                    // After 1.5 s, new matches are accepted again and the back button is shown;
                    // this runs after the 800 ms step below.
                    handler!!.postDelayed(Runnable {
                        onVerify = false
                        val view = activity?.findViewById<View>(R.id.id_backbutton)
                        if (view != null) view.visibility = View.VISIBLE
                    }, 1500)

                    // Passes the current item to setTextTranslateAnimation and only then
                    // increments i, so the next match reads the next slot.
                    handler!!.postDelayed(Runnable {
                        if (getActivity() == null) {
                            return@Runnable
                        }

                        setTextTranslateAnimation(
                            imageName, mTouchedShadowObjectList!!.get(
                                i
                            )
                        )
                        i++
                    },800)
                }

                override fun onAnimationRepeat(animation: Animator) {
                }

                override fun onAnimationStart(animation: Animator) {
                }
            }
        }
    }
}
