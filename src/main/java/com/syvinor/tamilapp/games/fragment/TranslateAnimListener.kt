/*
 * Finishes one matched item. It resumes music, makes the fragment touchable again and counts the
 * correct match, then after 500 ms clears the animation overlay and shows the card again. When
 * mViewsRLayout holds mTotalItems children, it blocks back and all window touches and stores the
 * star result computed from the failed-match count. After 800 ms it calls setTranslateAnimation
 * for the same card; if that throws, updateAnimCount runs instead.
 */
package com.syvinor.tamilapp.games.fragment

import android.animation.Animator
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import com.syvinor.tamilapp.utility.BackgroundMusicPlayer

class TranslateAnimListener(

    private val imageView: ImageView, private val imageName: String, private val fragment: MatchingEasyFragment
) : Animator.AnimatorListener {
    override fun onAnimationStart(animation: Animator) {
    }


    override fun onAnimationEnd(animation: Animator) {
        BackgroundMusicPlayer.getInstance().resumeMusic(
            fragment.context
        )


        fragment.centerAnimImg?.clearAnimation()
        fragment.centerAnimImg?.visibility = View.VISIBLE


        // Empties mAnimRLayout and then detaches it from mFullRLayout, so the overlay is gone
        // before the 800 ms next step.
        fragment.handler!!.postDelayed({
            if (fragment.activity == null)
                return@postDelayed
            imageView.visibility = View.VISIBLE
            fragment.mAnimRLayout?.removeAllViews()
            fragment.centerAnimImg?.setImageDrawable(null)
            fragment.mFullRLayout?.removeView(fragment.mAnimRLayout)
        }, 500L)
        // Touch is enabled again at once, before the 500 ms cleanup has run.
        fragment.isTouchable = true
        fragment.mCorrectCount++

        /*
         * When every item has been placed, disable back and touches
         * and work out the stars
         */
        if (fragment.mViewsRLayout!!.childCount == fragment.mTotalItems) {
            fragment.mBackEnable = false
            // FLAG_NOT_TOUCHABLE blocks touches to the whole window, not only to this fragment's
            // views.
            fragment.requireActivity().window.setFlags(
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
            )
            fragment.mNoOfStars = fragment.mStarLogic(fragment.mMatchFailedCount)
        }
        fragment.handler!!.postDelayed({
            if (fragment.activity == null)
                return@postDelayed
            try {
                fragment.setTranslateAnimation(imageName, imageView)
            } catch (e: Exception) {
                e.printStackTrace()
                fragment.updateAnimCount()
            }
        }, 800L)
    }

    override fun onAnimationCancel(animation: Animator) {}
    override fun onAnimationRepeat(animation: Animator) {}
}
