/*
 * Holds a list of GamePack entries under the field GamePacks.
 */
package com.syvinor.tamilapp.learning.model

import androidx.annotation.Keep

@Keep
data class Game(val GamePacks: List<GamePack>)
