/*
 * Holds one pack's thumbnail, title and URL; CBPackFree defaults to null when omitted.
 */
package com.syvinor.tamilapp.coloringbook.model

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class CBPack(
    val PackThumbnail: String,
    val PackTitle: String,
    val PackUrl: String,
    val CBPackFree: String? = null
): Serializable
