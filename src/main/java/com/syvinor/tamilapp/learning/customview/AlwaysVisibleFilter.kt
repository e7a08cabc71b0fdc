/*
 * Predicate over an ImageView and a tracing object that returns true for every input and ignores
 * both.
 */
package com.syvinor.tamilapp.learning.customview

import android.widget.ImageView

import com.syvinor.tamilapp.learning.model.LActTracingObj

object AlwaysVisibleFilter: (ImageView, LActTracingObj) -> Boolean {
    override fun invoke(view: ImageView, actObj: LActTracingObj): Boolean {
        return true
    }
}
