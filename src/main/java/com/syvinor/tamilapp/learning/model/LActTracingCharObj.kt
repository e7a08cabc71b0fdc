/*
 * Serializable holder for one traced character: its colour, optional point and drawable paths,
 * sprite arrays, label, action type, alignment and free-flow flag.
 */
package com.syvinor.tamilapp.learning.model

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class LActTracingCharObj(
    val tracingColor: String?,
    var tracingPointsPath: String? = null,
    var tracingDrawablePath: String? = null,
    var sprites: Array<String>?,
    var spritesText: Array<String>?,
    var objectLabel: String?,
    var spriteActionsType: Int,
    var actionAnimationCount: Array<String>?,
    var alignmentType: String,
    var isFreeFlow: Boolean
) : Serializable
