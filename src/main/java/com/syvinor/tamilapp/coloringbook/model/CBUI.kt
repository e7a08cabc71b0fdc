/*
 * Groups Common and four per-screen models into one value; each nested type must be Serializable
 * too.
 */
package com.syvinor.tamilapp.coloringbook.model

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class CBUI(
    val Common: Common,
    val HomeScreen: HomeScreen,
    val PackScreen: PackScreen,
    val WorkAreaScreen: WorkAreaScreen,
    val DesignCollectionScreen: DesignCollectionScreen
): Serializable
