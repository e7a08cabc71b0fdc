/*
 * Gson model for one activity's trace count and timestamp; @Keep and the serialized names keep its
 * JSON keys intact under code shrinking.
 */
package com.syvinor.tamilapp.roomdb.progressreportdb

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class TrackDetails (

    @SerializedName("activityId")
    val activityId: String,

    @SerializedName("traceCount")
    var traceCount: Int,

    @SerializedName("tracingTimeStamp")
    var tracingTimeStamp: Long
)
