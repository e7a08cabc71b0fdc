/*
 * Describes one entry of a mixed game list. Only id, gameType, type, title and thumb carry JSON
 * key names; the other properties use their own names. uniqueId, parentId, thumb, new and
 * gameItemObjs stay mutable.
 */
package com.syvinor.tamilapp.learning.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import java.io.Serializable

@Keep
data class LActMixedGameObj(
    @SerializedName("Id")
    val id : String,
    var uniqueId: String,
    var parentId: String = "",
    @SerializedName("GameType")
    val gameType : String?,
    @SerializedName("Type")
    val type : String,
    @SerializedName("Title")
    val title: String,
    @SerializedName("ThumbName")
    var thumb: String,
    val bgColor: String,
    val tracingColor:String?,
    var new: Boolean,
    val assetPath: String,
    var gameItemObjs:TamilLearnGames
):Serializable {
    /**
     * This is identity equality: a copy with equal fields does not match, so collection lookups
     * find only the same instance.
     */
    override fun equals(other: Any?): Boolean {
        return super.equals(other)
    }

    /**
     * The hash uses only the immutable id, so changing new or thumb leaves a stored entry's hash
     * unchanged.
     */
    override fun hashCode(): Int {
        return id.hashCode()
    }

    override fun toString(): String {
        return "LActMixedGameObj(id=$id, uniqueId=$uniqueId, parentId=$parentId, gameType=$gameType, type=$type, title=$title, thumb=$thumb, bgColor=$bgColor, tracingColor=$tracingColor, new=$new, assetPath=$assetPath, gameItemObjs=$gameItemObjs)"
    }

}
