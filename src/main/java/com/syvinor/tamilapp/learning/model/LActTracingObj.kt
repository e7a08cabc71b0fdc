/*
 * Describes one tracing activity, read from JSON by Gson, with Id, Type, Title and ThumbName
 * mapped from their capitalised keys, plus an optional list of LActTracingCharObj entries;
 * equality and hashing differ from the data class defaults.
 */
package com.syvinor.tamilapp.learning.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import java.io.Serializable

@Keep
data class LActTracingObj(
    @SerializedName("Id")
    val id: String,
    var uniqueId: String,
    var parentId: String = "",
    @SerializedName("Type")
    val type: String,
    var tracingType: String = "",
    var tracingObject: String = "",
    var voiceText: String = "",
    @SerializedName("Title")
    val title: String,
    @SerializedName("ThumbName")
    var thumb: String,
    val bgColor: String,
    val tracingColor: String?,
    var new: Boolean,
    val charObjs: ArrayList<LActTracingCharObj>? = null
) : Serializable {
    // Identity equality instead of the generated data class comparison
    override fun equals(other: Any?): Boolean {
        // Two instances with equal fields still compare unequal unless they are the same object,
        // so list and set lookups need the original reference.
        return super.equals(other)
    }

    /**
     * Hashing by id alone agrees with identity equality, because one object always has one id;
     * copies with the same id share a bucket but never match.
     */
    override fun hashCode(): Int {
        return id.hashCode()
    }

    /**
     * Lists every constructor property in the same form the generated version would use.
     */
    override fun toString(): String {
        return "LActTracingObj(id=$id, uniqueId=$uniqueId, parentId=$parentId, type=$type, tracingType=$tracingType, tracingObject=$tracingObject, voiceText=$voiceText, title=$title, thumb=$thumb, bgColor=$bgColor, tracingColor=$tracingColor, new=$new, charObjs=$charObjs)"
    }


}
