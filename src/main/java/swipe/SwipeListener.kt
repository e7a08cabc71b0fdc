/*
 * Turns a horizontal fling into a swipe callback. onTouch passes each event to a GestureDetector
 * whose SwipeGesture judges the fling. SwipeGesture reads the callback through a lambda at each
 * fling, so release() stops later callbacks. An optional canSwipe check, used by the RecyclerView
 * listener, can block one direction. With a null context no detector is built and onTouch returns
 * false.
 */
package swipe

import android.annotation.SuppressLint
import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import kotlin.math.abs

/**
 * A touch listener that turns a horizontal fling on a view into onSwipeLeft / onSwipeRight.
 * [release] drops the callback (e.g. when the screen is destroyed).
 */
class SwipeListener(context: Context?, callback: Callback?) : View.OnTouchListener {

    interface Callback {
        fun onSwipeLeft()
        fun onSwipeRight()
    }

    private var mCallback: Callback? = callback
    /**
     * The lambda reads mCallback when a fling happens instead of keeping its value, so release()
     * setting it to null stops callbacks.
     */
    private var mDetector: GestureDetector? = context?.let { GestureDetector(it, SwipeGesture { mCallback }) }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(v: View?, event: MotionEvent): Boolean = mDetector?.onTouchEvent(event) ?: false

    fun release() {
        mCallback = null
        mDetector = null
    }

    /** Reports a fling that is mostly horizontal, long enough and fast enough. */
    internal class SwipeGesture(
        private val canSwipe: (toLeft: Boolean) -> Boolean = { true },
        private val callback: () -> Callback?
    ) : GestureDetector.SimpleOnGestureListener() {

        // Answering true on the down event lets the detector keep tracking the gesture, so it can
        // later report a fling.
        override fun onDown(e: MotionEvent): Boolean = true

        override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
            // With no down event there is no start point to measure from, so no swipe is reported.
            if (e1 == null) return false
            val dx = e2.x - e1.x
            val dy = e2.y - e1.y
            // All three tests must pass. For example, dx = -150 px, dy = 40 px and velocityX =
            // -800 px/s is a left swipe. A dx of 90 px is too short, whatever the speed.
            if (abs(dx) > abs(dy) && abs(dx) > SWIPE_DISTANCE && abs(velocityX) > SWIPE_VELOCITY) {
                val toLeft = dx < 0
                if (!canSwipe(toLeft)) return false
                // After release() the callback is null and the fling is not consumed.
                val cb = callback() ?: return false
                if (toLeft) cb.onSwipeLeft() else cb.onSwipeRight()
                return true
            }
            return false
        }

        companion object {
            const val SWIPE_DISTANCE = 100
            const val SWIPE_VELOCITY = 100
        }
    }
}
