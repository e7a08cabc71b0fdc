/*
 * Holds one learning pack read from JSON by Gson, grouping its activities in a list alongside
 * display colours and flags. Equality and hashing are written out over every property. A change to
 * a var property such as activities, new or totalActSize therefore changes both results, which
 * matters while a pack sits in a hashed collection.
 */
package com.syvinor.tamilapp.learning.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class LearnPackObj(
    @SerializedName("Id")
    var id: String,
    @SerializedName("Title")
    var title: String?,
    @SerializedName("ThumbName")
    val thumb: String,
    @SerializedName("Type")
    val type: String,
    @SerializedName("TitleColor")
    val titleColor: String,
    @SerializedName("BgColor")
    val bgColor: String,
    @SerializedName("ProgressViewColors")
    val progressReportColors: String?,
    @SerializedName("Free")
    val free : Boolean = false,
    var new : Boolean,
    @SerializedName("Activities")
    var activities: ArrayList<LearnActivityObj>?,
    var totalActSize : Int = 0
    ) : java.io.Serializable{
    /**
     * Activities are compared by ArrayList equality, which calls LearnActivityObj.equals on each
     * element. Since that is identity, two packs match only when their lists hold the same
     * activity instances in the same order, or are both null.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // A null other or any other class returns false before the cast below.
        if (javaClass != other?.javaClass) return false

        other as LearnPackObj

        if (id != other.id) return false
        if (title != other.title) return false
        if (thumb != other.thumb) return false
        if (type != other.type) return false
        if (titleColor != other.titleColor) return false
        if (bgColor != other.bgColor) return false
        if (progressReportColors != other.progressReportColors) return false
        if (free != other.free) return false
        if (new != other.new) return false
        if (activities != other.activities) return false
        if (totalActSize != other.totalActSize) return false

        return true
    }

    /**
     * Folds the properties in declaration order with factor 31, where a null adds 0. For example,
     * with result r before free, free=true and new=false give 31*(31*r+1)+0.
     */
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + (title?.hashCode() ?: 0)
        result = 31 * result + thumb.hashCode()
        result = 31 * result + type.hashCode()
        result = 31 * result + titleColor.hashCode()
        result = 31 * result + bgColor.hashCode()
        result = 31 * result + (progressReportColors?.hashCode() ?: 0)
        result = 31 * result + (if (free) 1 else 0)
        result = 31 * result + (if (new) 1 else 0)
        result = 31 * result + (activities?.hashCode() ?: 0)
        result = 31 * result + totalActSize
        return result
    }

    override fun toString(): String {
        return "LearnPackObj(id=$id, title=$title, thumb=$thumb, type=$type, titleColor=$titleColor, bgColor=$bgColor, progressReportColors=$progressReportColors, free=$free, new=$new, activities=$activities, totalActSize=$totalActSize)"
    }
}
