/*
 * Describes one game level read from JSON by Gson, with PascalCase keys such as "Id" and
 * "ThumbName" mapped onto camelCase properties; type is the only property that may be null.
 */
package com.syvinor.tamilapp.learning.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import java.io.Serializable

@Keep
data class LActGameLevelObj(
    @SerializedName("Id")
    val id: String,
    @SerializedName("UniqueId")
    val uniqueId: String,
    @SerializedName("ParentId")
    val parentId: String,
    @SerializedName("Title")
    val title: String,
    @SerializedName("BgColor")
    val bgColor: String,
    @SerializedName("ThumbName")
    val thumb: String,
    @SerializedName("Type")
    val type : String?,
    @SerializedName("GameType")
    val gameType: String,
    @SerializedName("GameMode")
    val gameMode: String,):Serializable {

}
