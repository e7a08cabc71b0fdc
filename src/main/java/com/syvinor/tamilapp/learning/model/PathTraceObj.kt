package com.syvinor.tamilapp.learning.model

import android.graphics.PointF
import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class PathTraceObj(
    @SerializedName(value = "isContinuousDraw")
    val isContinuous: Boolean = true,
    val coordinate: ArrayList<ArrayList<PointF>>,
    val anchorPoint: ArrayList<PointF>?,
    @SerializedName(value = "sprites")
    val sprites: Array<String>?,
    @SerializedName(value = "spritesText")
    val spritesText: Array<String>?,
    @SerializedName(value = "objectLabel")
    val objectLabel: String?,
    @SerializedName(value = "circlePath")
    val circlePathList: Array<Int>?,
    @SerializedName(value = "spriteActionsType")
    val spriteActionsType: Int,
    @SerializedName(value = "actionAnimationCount")
    val actionAnimationCount: Array<String>?
)
