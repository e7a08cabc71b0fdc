/*
 * One coloring-book pack entry; every field, including the free flag, is a string.
 */
package com.syvinor.tamilapp.learning.model

import androidx.annotation.Keep

@Keep
data class CBPack(
    val PackThumbnail: String,
    val PackTitle: String,
    val PackUrl: String,
    val CBPackFree: String
)
