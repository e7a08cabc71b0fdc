/*
 * Holds one tracing entry read from JSON: point lists, optional anchors, sprite names and texts, a
 * label, circle-path values and action settings.
 */
package com.syvinor.tamilapp.learning.model

import android.graphics.PointF
import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin generates a no-argument constructor; Gson can use it,
 * so keys missing from the JSON keep these defaults.
 */
@Keep
data class PathTraceObj(
    @SerializedName(value = "isContinuousDraw")
    val isContinuous: Boolean = true,
    val coordinate: ArrayList<ArrayList<PointF>> = ArrayList(),
    val anchorPoint: ArrayList<PointF>? = null,
    @SerializedName(value = "sprites")
    val sprites: Array<String>? = null,
    @SerializedName(value = "spritesText")
    val spritesText: Array<String>? = null,
    @SerializedName(value = "objectLabel")
    val objectLabel: String? = null,
    @SerializedName(value = "circlePath")
    val circlePathList: Array<Int>? = null,
    @SerializedName(value = "spriteActionsType")
    val spriteActionsType: Int = 0,
    @SerializedName(value = "actionAnimationCount")
    val actionAnimationCount: Array<String>? = null
)
