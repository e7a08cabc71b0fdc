/*
 * Carries three string values for the pack screen and can be written with Java serialization.
 */
package com.syvinor.tamilapp.coloringbook.model

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class PackScreen(
    val PackFrame: String,
    val Download: String,
    val StopDownload: String
) : Serializable
