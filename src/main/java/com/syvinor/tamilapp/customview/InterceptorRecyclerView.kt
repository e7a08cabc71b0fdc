/*
 * Blocks all touch input on the list for a while after a tap that ends while the list is at rest.
 * The view registers itself as its own item touch listener. An ACTION_UP at rest sets preventTouch
 * and posts a delayed release, and until that release onInterceptTouchEvent claims every event.
 * release can also be called directly, and it cancels any pending runnable.
 */
package com.syvinor.tamilapp.customview

import android.content.Context
import android.os.Handler
import android.os.SystemClock
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView
import logging.Logger

/**
 * @desc This class is to temporarily disable/block touch events on Recyclerview
 * after a tap while it is not scrolling
 */
class InterceptorRecyclerView : RecyclerView, RecyclerView.OnItemTouchListener {
    var preventTouch = false

    var mLastTappedMillis: Long = 0

    private val mHandler: Handler = Handler()
    private val mThumbEnableRunnable: Runnable = Runnable { release() }

    constructor(context: Context) : super(context) {
        addOnItemTouchListener(this)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        addOnItemTouchListener(this)
    }

    /**
     * Each call posts another runnable, but release removes all pending ones, so the earliest
     * deadline ends the block.
     */
    fun disableTemporarily(delay: Long = TOUCH_DISABLE_DURATION) {
        preventTouch = true
        mLastTappedMillis = SystemClock.elapsedRealtime()
        Logger.info(TAG, "disableTemporarily")
        mHandler.postDelayed(mThumbEnableRunnable, delay)
    }

    override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
        // Claiming the event routes it to the empty onTouchEvent, so children never receive it.
        if (preventTouch) {
            return true
        }
        if (e.action == MotionEvent.ACTION_UP) {
            // An ACTION_UP that ends a drag or fling does not start the block.
            if (rv.scrollState == RecyclerView.SCROLL_STATE_IDLE) {
                Logger.info(TAG, "onInterceptTouchEvent:: preventTouch")
                disableTemporarily()
            }
        }
        return false
    }

    override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {}
    override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {}
    fun release() {
        preventTouch = false
        mLastTappedMillis = 0
        mHandler.removeCallbacks(mThumbEnableRunnable)
    }

    companion object {
        const val TOUCH_DISABLE_DURATION = 1500L
        const val TAG = "InterceptorRecyclerView"
    }

    /**
     * Later taps no longer start a block, but a release that is already posted still runs.
     */
    fun removeCustomTouchListener() {
        this.removeOnItemTouchListener(this)
    }
}
