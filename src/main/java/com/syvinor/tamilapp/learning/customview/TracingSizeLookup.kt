/*
 * Maps a tracing object, and for some objects the view id, to a pair of integers, defaulting to
 * (50, 50).
 */
package com.syvinor.tamilapp.learning.customview

import android.widget.ImageView

import com.syvinor.tamilapp.R
import com.syvinor.tamilapp.learning.model.LActTracingObj

object TracingSizeLookup : (ImageView, LActTracingObj) -> Pair<Int, Int> {
    override fun invoke(view: ImageView, actObj: LActTracingObj): Pair<Int, Int> {
        // Matching is case-sensitive, so "Z" gives (50, 30) while "z" gives (60, 80) on the left
        // image and (50, 50) elsewhere. "S" yields (100, 100) from both branches, and "X" gives
        // (100, 50) on the left image and (70, 80) on any other view.
        return when (actObj.tracingObject) {
            "Q" -> Pair(50, 60)
            "E" -> Pair(50, 60)
            "S" -> if (view.id == R.id.left_img) Pair(100, 100) else Pair(100, 100)
            "J", "j" -> Pair(50, 80)
            "W" -> Pair(50, 100)
            "Z" -> Pair(50, 30)
            "X" -> if (view.id == R.id.left_img) Pair(100, 50) else Pair(70, 80)
            "z" -> if (view.id == R.id.left_img) Pair(60, 80) else Pair(50, 50)
           else -> Pair(50, 50)
        }
    }
}
