/*
 * Holds two strings used across screens: a logo and a back button.
 */
package com.syvinor.tamilapp.coloringbook.model

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class Common(
    val CuhChuTVLogo: String,
    val BackButton: String
): Serializable
