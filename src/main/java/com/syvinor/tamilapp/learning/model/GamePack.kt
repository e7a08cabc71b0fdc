/*
 * Immutable record of five strings describing one game pack, kept by @Keep.
 */
package com.syvinor.tamilapp.learning.model

import androidx.annotation.Keep

@Keep
data class GamePack(
    val PackId: String,
    val PackDisplayName: String,
    val PackThumbnailMatching: String,
    val PackThumbnailMemory: String,
    val PackUrl: String
)
