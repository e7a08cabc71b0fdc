/*
 * A LinearLayoutManager whose smooth scroll decides where the target item settles. The first item
 * snaps to the start and the last to the end. Any other item is centred only if its centre lies
 * more than half the device width from the nearer list end; otherwise the target steps toward that
 * end until one qualifies. setRecyclerWidth should run first: until then itemWidth and deviceWidth
 * are 0, so no middle item qualifies and every middle target walks to an end. The final scroll is
 * built by SmoothScrollerFactory with the chosen position and snap type.
 */
package com.syvinor.tamilapp.learning.util

import android.content.Context
import android.util.AttributeSet
import android.view.animation.DecelerateInterpolator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.syvinor.tamilapp.adapter.lm.smoothscroller.LayoutScrollVectorDetector
import com.syvinor.tamilapp.adapter.lm.smoothscroller.SmoothScrollerFactory
import com.syvinor.tamilapp.adapter.lm.smoothscroller.SnapType
import com.syvinor.tamilapp.utility.DeviceConfig
import logging.Logger

class LinearSmoothScrollManager : LinearLayoutManager {

    /**
     * Starts at the device width, so before setRecyclerWidth runs the width guard compares it
     * against a deviceWidth of 0 and never blocks.
     */
    private var recyclerWidth: Int = DeviceConfig.Width
    private var itemWidth: Int = 0
    private var deviceCentre: Int = 0
    private var deviceWidth: Int = 0

    companion object {
        const val TAG = "LinearSmoothScrollManager"
    }

    constructor(context: Context) : super(context)

    constructor(context: Context, @RecyclerView.Orientation orientation: Int,
                reverseLayout: Boolean) : super(context, orientation, reverseLayout)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int,
                defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes)

    /**
     * itemWidth must be in the same units as DeviceConfig.Width. deviceWidth is re-read on each
     * call, so call this again if the device width changes.
     */
    fun setRecyclerWidth(itemWidth : Int, recyclerWidth: Int) {
        this.itemWidth = itemWidth
        this.recyclerWidth = recyclerWidth
        deviceWidth = DeviceConfig.Width
        deviceCentre = deviceWidth/2

    }

    /**
     * May scroll to a different position than requested, because a middle item too near an end is
     * replaced by its neighbour one step at a time.
     */
    override fun smoothScrollToPosition(view: RecyclerView?, state: RecyclerView.State?, position: Int) {
        Logger.log(TAG, "smoothScrollToPosition:: $position")
        Logger.log(TAG, "smoothScrollToPosition:: recyclerWidth:: $recyclerWidth")
        Logger.log(TAG, "smoothScrollToPosition:: deviceWidth:: $deviceWidth")
        Logger.log(TAG, "smoothScrollToPosition:: itemCount:: $itemCount")

        // Two or fewer items leave nothing to scroll to. A list narrower than the device is not
        // scrolled.
        if(recyclerWidth < deviceWidth || itemCount <= 2){
            Logger.log(TAG, "smoothScrollToPosition not called")
            return
        }

        // Example: itemCount 10 gives middleCell 5.
        val originalPosition = position
        val originalItemCount = itemCount
        val middleCell = originalItemCount/2

        Logger.log(TAG, "smoothScrollToPosition:: itemWidth:: $itemWidth")
        Logger.log(TAG, "smoothScrollToPosition:: originalPosition:: $originalPosition")
        Logger.log(TAG, "smoothScrollToPosition:: originalItemCount:: $originalItemCount")
        Logger.log(TAG, "smoothScrollToPosition:: middleCell:: $middleCell")

        var offCentre = false
        var snapType = SnapType.CENTER

        when {
            // The first and last items snap to the list's start and end rather than the centre.
            position == 0 -> {
                snapType = SnapType.START
            }
            // Because itemCount is above 2 here, positions 0 and itemCount - 1 differ, so these
            // two branches never overlap.
            position == itemCount - 1 -> {
                snapType = SnapType.END
            }
            else -> {
                // The left half measures from the list start and the right half from the end. With
                // itemCount 10, position 4 is left (4 < 5) and position 5 is right.
                val isLeftOfMiddle = (originalPosition) < middleCell
                Logger.log(TAG, "smoothScrollToPosition:: isLeftOfMiddle:: $isLeftOfMiddle")
                if(isLeftOfMiddle){
                    // Distance from the list start to this item's centre. Example: itemWidth 200
                    // and position 2 give 2*200+100 = 500; with deviceWidth 1080, 500 is not above
                    // 540, so the scroll retries at position 1.
                    val itemCentreWidth = originalPosition * itemWidth + itemWidth/2
                    Logger.log(TAG, "smoothScrollToPosition:: itemCentreWidth:: $itemCentreWidth")
                    if (itemCentreWidth > deviceWidth/2 ) offCentre = true
                }
                else {
                    // Mirror of the left case, measured from the end. Example: itemCount 10,
                    // position 7 and itemWidth 200 give (10-7-1)*200+100 = 500.
                    val itemCentreWidth = (originalItemCount - originalPosition - 1) * itemWidth + itemWidth/2
                    Logger.log(TAG, "smoothScrollToPosition:: itemCentreWidth:: $itemCentreWidth")
                    if (itemCentreWidth > deviceWidth/2 ) offCentre = true
                }
                // too close to the nearer edge to be centred: step towards that edge and retry
                if (!offCentre) {
                    Logger.log(TAG, "smoothScrollToPosition:: retry to:: ${if (isLeftOfMiddle) position - 1 else position + 1}")
                    // Each retry moves one step toward position 0 or itemCount - 1, where the
                    // START or END branch ends the recursion.
                    smoothScrollToPosition(view, state, if (isLeftOfMiddle) position - 1 else position + 1)
                    // Returning here stops the original position from also being scrolled after
                    // the recursive call.
                    return
                }
            }
        }

        Logger.log(TAG, "smoothScrollToPosition:: snapType:: $snapType")

        // Builds the scroller for the final position and snap type. A null view passes a null
        // context to build.
        startSmoothScroll(SmoothScrollerFactory.Builder().setPosition(position).setSnapType(snapType).setSnapDuration(300).setSeekDuration(1).setSnapInterpolator(DecelerateInterpolator()).setScrollVectorDetector(LayoutScrollVectorDetector(this)).build(view?.context))

    }

}
