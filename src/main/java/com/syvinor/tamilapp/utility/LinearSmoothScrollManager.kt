/*
 * Gives a LinearLayoutManager whose smooth scroll uses a scroller from SmoothScrollerFactory
 * instead of the default LinearSmoothScroller. Each call configures a builder, builds a new
 * scroller and starts it at once. Nothing is stored between calls, and the constructors only pass
 * their arguments to LinearLayoutManager.
 */
package com.syvinor.tamilapp.utility

import android.content.Context
import android.util.AttributeSet
import android.view.animation.DecelerateInterpolator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.syvinor.tamilapp.adapter.lm.smoothscroller.LayoutScrollVectorDetector
import com.syvinor.tamilapp.adapter.lm.smoothscroller.SmoothScrollerFactory
import com.syvinor.tamilapp.adapter.lm.smoothscroller.SnapType

/**
 * Layout manager that allows a better control over the scroll speed when smoothScrollToPosition is
 * called.
 */
class LinearSmoothScrollManager : LinearLayoutManager {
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
        view: RecyclerView?,
        state: RecyclerView.State?,
        position: Int,
    ) {
        // The builder gets the target position, SnapType.START, a snap duration of 300, a seek
        // duration of 1, a decelerating interpolator and a LayoutScrollVectorDetector bound to
        // this manager. A null view passes a null context to build.
        val smoothScroller: RecyclerView.SmoothScroller =
            SmoothScrollerFactory.Builder().setPosition(position).setSnapType(SnapType.START)
                .setSnapDuration(300).setSeekDuration(1).setSnapInterpolator(DecelerateInterpolator())
                .setScrollVectorDetector(LayoutScrollVectorDetector(this))
                .build(view?.context)
        startSmoothScroll(smoothScroller)
    }

}
