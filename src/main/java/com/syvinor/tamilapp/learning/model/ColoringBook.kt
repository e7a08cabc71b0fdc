/*
 * Holds the coloring-book pack list, with each entry a CBPack.
 */
package com.syvinor.tamilapp.learning.model

import androidx.annotation.Keep

@Keep
data class ColoringBook(val CBPacks: List<CBPack>)
