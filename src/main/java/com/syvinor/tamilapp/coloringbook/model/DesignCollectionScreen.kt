/*
 * Holds three strings: a create entry plus normal and active delete states.
 */
package com.syvinor.tamilapp.coloringbook.model

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class DesignCollectionScreen(
    val DesignCreatePlus: String,
    val DeleteFreeDrawNormal: String,
    val DeleteFreeDrawActive: String
): Serializable
