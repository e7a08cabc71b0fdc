/*
 * Holds six nullable asset strings that Gson maps from JSON keys such as "1x" and "Low2x", which
 * cannot be Kotlin property names as they stand.
 */
package com.syvinor.tamilapp.learning.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import java.io.Serializable

@Keep
data class LearningAssetObj(
    @SerializedName("1x")
    var _1x: String?,
    @SerializedName("2x")
    var _2x: String?,
    @SerializedName("Low1x")
    var low_1x: String?,
    @SerializedName("Low2x")
    var low_2x: String?,
    @SerializedName("High1x")
    var high_1x: String?,
    @SerializedName("High2x")
    var high_2x: String?
) : Serializable
