/*
 * Returns true only when the tracing object is exactly "S", "Z" or "O"; the match is
 * case-sensitive.
 */
package com.syvinor.tamilapp.learning.customview

import com.syvinor.tamilapp.learning.model.LActTracingObj

object IsSpecialTracingObject : (LActTracingObj) -> Boolean {
    override fun invoke(actObj: LActTracingObj): Boolean {
        return when (actObj.tracingObject) {
            "S", "Z", "O" -> true
            else -> false
        }
    }
}
