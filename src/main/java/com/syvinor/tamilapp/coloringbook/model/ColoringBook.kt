/*
 * Pairs the pack list with its UI configuration in one value.
 */
package com.syvinor.tamilapp.coloringbook.model

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class ColoringBook(
    val CBPacks: List<CBPack>,
    val CBUI: CBUI
): Serializable
