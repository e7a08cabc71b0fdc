/*
 * Predicate that is false only for the left image when the tracing object is one of the five
 * listed values, and true otherwise.
 */
package com.syvinor.tamilapp.learning.customview

import android.widget.ImageView

import com.syvinor.tamilapp.R
import com.syvinor.tamilapp.learning.model.LActTracingObj

object IsLeftImageTracingObject : (ImageView, LActTracingObj) -> Boolean {
    override fun invoke(view: ImageView, actObj: LActTracingObj): Boolean {
        return actObj.tracingObject !in listOf("a", "S", "l", "\u0b93\u0bb3", "rectangle") || view.id != R.id.left_img
    }
}
