package swipe

import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView

/**
 * Watches the touches on a RecyclerView (without taking them from it) and reports a horizontal
 * fling as onSwipeLeft / onSwipeRight, unless the list itself can still scroll that way.
 * [release] drops the callback.
 */
class RecyclerSwipeListener(context: Context?, callback: SwipeListener.Callback?) : RecyclerView.OnItemTouchListener {

    private var mCallback: SwipeListener.Callback? = callback
    private var mRecyclerView: RecyclerView? = null
    private var mDetector: GestureDetector? = context?.let {
        GestureDetector(it, SwipeListener.SwipeGesture(
            { toLeft -> mRecyclerView?.canScrollHorizontally(if (toLeft) 1 else -1) != true },
            { mCallback }
        ))
    }

    override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
        mRecyclerView = rv
        mDetector?.onTouchEvent(e)
        return false
    }

    override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {}

    override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {}

    fun release() {
        mCallback = null
        mDetector = null
        mRecyclerView = null
    }
}
