/*
 * Gson model that reads the JSON "Packs" array into a mutable ArrayList of LearnPackObj.
 */
package com.syvinor.tamilapp.learning.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import java.io.Serializable

@Keep
data class LearningObj(
    @SerializedName("Packs")
    val packs: ArrayList<LearnPackObj>
) : Serializable
