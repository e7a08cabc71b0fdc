/*
 * Holds one learning activity read from JSON by Gson, with most properties bound to capitalised
 * keys. The class is Serializable so it can be passed as a whole object. Equality is by instance,
 * while the hash follows a single text field chosen by type.
 */
package com.syvinor.tamilapp.learning.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class  LearnActivityObj(
    @SerializedName("Id")
    var id: String,
    @SerializedName("UniqueId")
    var uniqueId: String,
    @SerializedName("ParentId")
    var parentId: String = "",
    @SerializedName("Title")
    var title: String,
    @SerializedName("ThumbName")
    var thumb: String,
    @SerializedName("TracingType")
    var tracingType: String?,
    @SerializedName("TracingObject")
    var tracingObject: String?,
    @SerializedName("VoiceText")
    var voiceText: String?,
    @SerializedName("GameType")
    var gameType: String?,
    @SerializedName("Type")
    var type: String,
    @SerializedName("BgColor")
    var bgColor: String,
    @SerializedName("TracingColor")
    var tracingColor: String?,
    @SerializedName("Free")
    var free : Boolean = false,
    var new : Boolean = false,
    @SerializedName("Levels")
    val gameLevels: ArrayList<LActGameLevelObj>?,
    @SerializedName("Assets")
    val assetObj: LearningAssetObj?,
    @SerializedName("SpritesText-en")
    val spritesTextMap: HashMap<String, String>?,
    var downloadObj: DownloadObj? = null
) : java.io.Serializable {
    /**
     * Here super is Any, so two activities are equal only when they are the same instance, and no
     * field values are compared.
     */
    override fun equals(other: Any?): Boolean {
        return super.equals(other)
    }

    override fun hashCode(): Int {
        // The match is case-sensitive because ignoreCase is false: type "GAME" hashes the title,
        // while "game" or any other value hashes the id.
        return if(type.equals("GAME",false))
            title.hashCode()
        else
            id.hashCode()
    }

    override fun toString(): String {
        return "LearnActivityObj(id=$id, uniqueId=$uniqueId, parentId=$parentId, title=$title, thumb=$thumb, tracingType=$tracingType, tracingObject=$tracingObject, voiceText=$voiceText, gameType=$gameType, type=$type, bgColor=$bgColor, tracingColor=$tracingColor, free=$free, new=$new, gameLevels=$gameLevels, assetObj=$assetObj, spritesTextMap=$spritesTextMap, downloadObj=$downloadObj)"
    }

}
