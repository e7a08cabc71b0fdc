/*
 * Immutable, Serializable memory-game settings: row and column counts, a difficulty string and a
 * demo image count.
 */
package com.syvinor.tamilapp.learning.model

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class LMemoryGameObj(val row: Int,
                          val column: Int,
                          val difficulty: String,
                          val totalDemoImages: Int) : Serializable
