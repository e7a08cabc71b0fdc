package com.syvinor.tamilapp.coloringbook.model

import androidx.annotation.Keep

@Keep
data class ColorData(
    val mDrawableName: String, // Name of the color drawable
    val mName: String        // Display name of the color
)
