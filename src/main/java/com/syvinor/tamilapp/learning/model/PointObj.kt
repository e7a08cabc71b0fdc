/*
 * A float x/y point whose invisible flag starts false.
 */
package com.syvinor.tamilapp.learning.model

import androidx.annotation.Keep

@Keep
data class PointObj(
    val x: Float,
    val y: Float,
    var invisible: Boolean = false
)
