/*
 * Returns a per-view true or false for a tracing object, telling the left and right image views
 * apart for some objects.
 */
package com.syvinor.tamilapp.learning.customview

import android.widget.ImageView

import com.syvinor.tamilapp.R
import com.syvinor.tamilapp.learning.model.LActTracingObj

object ShouldHideTracingImage : (ImageView, LActTracingObj) -> Boolean {
    override fun invoke(view: ImageView, actObj: LActTracingObj): Boolean {
        // For "S" the left image gives false and any other view true; for "h" only the right image
        // gives false. "a" is false for every view, and unlisted objects are true for every view.
        return when (actObj.tracingObject) {
            "a" -> false
            "S", "Z", "rectangle", "l" -> view.id != R.id.left_img
            "h" -> view.id != R.id.right_img
            else -> true
        }
    }
}
