/*
 * Wraps a single ColoringBook under a field named ColoringBook, adding one nesting level.
 */
package com.syvinor.tamilapp.learning.model

import androidx.annotation.Keep

@Keep
data class CBPackRef(val ColoringBook: ColoringBook)
