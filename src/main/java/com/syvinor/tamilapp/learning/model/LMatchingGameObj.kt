/*
 * Immutable, Serializable matching-game settings: image counts and a difficulty string.
 */
package com.syvinor.tamilapp.learning.model

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class LMatchingGameObj(
    val totalImages: Int,
    val difficulty: String,
    val totalDemoImages: Int
) : Serializable
