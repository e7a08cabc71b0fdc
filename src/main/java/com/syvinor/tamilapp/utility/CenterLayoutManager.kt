/*
 * Gives a LinearLayoutManager whose smooth scroll centers the target item in the RecyclerView
 * instead of stopping at an edge. Each request builds a new private scroller for the given
 * position and hands it to startSmoothScroll, so no scroll state carries over between calls. The
 * scroller ignores snapPref.
 */
package com.syvinor.tamilapp.utility

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView

/**
 * Layout manager whose smoothScrollToPosition scrolls the target item to the center of the list.
 */
class CenterLayoutManager : LinearLayoutManager {
    constructor(context: Context) : super(context)
    constructor(context: Context, orientation: Int, reverseLayout: Boolean) : super(
        context,
        orientation,
        reverseLayout
    )

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int, defStyleRes: Int) : super(
        context,
        attrs,
        defStyleAttr,
        defStyleRes
    )

    override fun smoothScrollToPosition(
        recyclerView: RecyclerView,
        state: RecyclerView.State?,
        position: Int
    ) {
        val centerSmoothScroller = CenterSmoothScroller(recyclerView.context)
        centerSmoothScroller.targetPosition = position
        startSmoothScroll(centerSmoothScroller)
    }

    private class CenterSmoothScroller(context: Context) : LinearSmoothScroller(context) {
        // Distance that moves the view's center onto the box's center
        override fun calculateDtToFit(
            viewStart: Int,
            viewEnd: Int,
            boxStart: Int,
            boxEnd: Int,
            snapPref: Int
        ): Int {
            // With box 0..1000 and view 100..300 this returns 500 - 200 = 300, shifting the view
            // by 300 so its center lands on 500. Integer division truncates, so odd sizes can end
            // a pixel off center.
            return boxStart + (boxEnd - boxStart) / 2 - (viewStart + (viewEnd - viewStart) / 2)
        }
    }
}
