/*
 * Maps a Gson JSON pack record onto Kotlin properties, renaming keys like packId to shorter
 * property names.
 */
package com.syvinor.tamilapp.learning.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import java.io.Serializable

@Keep
data class LNewPackObj constructor(
    @field:SerializedName("packId") val id: String,
    @field:SerializedName("packParentId") val parentId: String,
    @field:SerializedName("packTitle") val title: String,
    @field:SerializedName("packThumb") var thumb: String,
    @field:SerializedName("packType") val packType: String,
    @field:SerializedName("tracingType") val tracingType: String,
    @field:SerializedName("gameType") val gameType: String,
    @field:SerializedName("gameMode") val gameMode: String
) : Serializable
