package com.syvinor.tamilapp.learning.activity

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.core.content.ContextCompat

import com.syvinor.tamilapp.R
import com.syvinor.tamilapp.games.Utility.ViewVisibilityUtils
import com.syvinor.tamilapp.learning.model.LActTracingObj
import com.syvinor.tamilapp.learning.util.FrameAnimationController
import com.syvinor.tamilapp.learning.util.PackUtil
import com.syvinor.tamilapp.utility.RegexValidator

import ui.resources.ViewIds

import java.lang.ref.WeakReference
import java.util.Comparator

class TracingViewActivity {

    /**
     * The animator is held weakly so this listener does not keep it alive. With isFirst, the end
     * hides the alphabet layout, applies the random colour and starts a reveal with isFirst false.
     */
    class CircularRevealListener(
        private val isFirst: Boolean,
        private val activity: TracingViewActivity,
        private val circularRevealRef: WeakReference<Animator>
    ) : AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator) {
            // Listeners are removed at the end so this animator makes no further callbacks into
            // the activity.
            circularRevealRef.get()?.removeAllListeners()
            super.onAnimationEnd(animation)
            if (isFirst) {
                activity.alphabetLayout?.visibility = View.GONE
                activity.findViewById<ImageView>(ViewIds.bg)
                    ?.setBackgroundColor(activity.mRandomColors?.get(activity.mRndCol)!!)
                activity.circularRevealActivity(false)
                return
            }
            val list = activity.mTotalList!!
            // The screen is left when there is no next item or it is not a tracing item. Otherwise
            // the activity resets for that item.
            if (list.isEmpty() || list.size <= activity.nextSelPos || list[activity.nextSelPos] !is LActTracingObj)
                activity.onBackPressCall()
            else {
                activity.clearAnimation()
                activity.resetActivity()
            }
        }

        override fun onAnimationStart(animation: Animator) {
            super.onAnimationStart(animation)
            if (!isFirst) {
                val list = activity.mTotalList!!
                if (list.isEmpty() || list.size <= activity.nextSelPos || list[activity.nextSelPos] !is LActTracingObj) {
                    val nextItem = list[activity.nextSelPos]
                    activity.findViewById<ImageView>(ViewIds.bg)
                        ?.setBackgroundColor(PackUtil.getActivityBgColor(activity, nextItem))
                } else {
                    // bgColor falls back to R.color.learn_root_bg when RegexValidator rejects it.
                    val tmpModel = list[activity.nextSelPos] as LActTracingObj
                    activity.findViewById<ImageView>(ViewIds.bg)?.setBackgroundColor(
                        RegexValidator.returnValidColor(
                            tmpModel.bgColor,
                            ContextCompat.getColor(
                                activity,
                                R.color.learn_root_bg
                            )
                        )
                    )
                }
            }
        }
    }

    class ThumbScaleListener(
        private val fromScale: Float,
        private val activity: TracingViewActivity
    ) : Animator.AnimatorListener {
        override fun onAnimationStart(animation: Animator) {

        }

        override fun onAnimationEnd(animation: Animator) {
            // Exact float comparison, so only a listener built with 0.7f runs this thumb-hide
            // path.
            if (fromScale == .7f) {
                activity.mIsThumbVisible = false
                activity.releaseFragment()
                ViewVisibilityUtils.showInvisibleView(
                    activity.findViewById<FrameLayout>(ViewIds.thumb_container),
                    false
                )
                activity.alphabetLayout?.setHalfScreen(false)
                activity.callThumbView(activity.viewDelay)
            }
        }

        override fun onAnimationCancel(animation: Animator) {
        }

        override fun onAnimationRepeat(animation: Animator) {
        }
    }

    class FrameAnimListener(private val activity: TracingViewActivity) :
        FrameAnimationController.FrameAnimationListener {
        override fun onFrameAnimEnd() {
            // Every completed frame run triggers animateFrameAnimationView(500) again.
            activity.animateFrameAnimationView(500)
        }

        override fun onFrameAnimChanged(frameNo: Int) {

        }

        override fun onFrameAnimStopped() {

        }

    }

    /**
     * Both arguments are cast to String, so a null or non-String element throws at the cast.
     */
    class StringComparator<T : Any?> : Comparator<T> {
        override fun compare(a: T, b: T): Int = compareValues(a as String, b as String)
    }
}
