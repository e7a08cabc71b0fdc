/*
 * Holds one required, non-null string per home screen entry, five in all.
 */
package com.syvinor.tamilapp.coloringbook.model

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class HomeScreen(
    val Home: String,
    val Settings: String,
    val DesignPacks: String,
    val FreeDraw: String,
    val MyDesigns: String
): Serializable
