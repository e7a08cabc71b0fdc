/*
 * Wraps the top-level object whose "Learning" key holds the LearningObj content.
 */
package com.syvinor.tamilapp.learning.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import java.io.Serializable

@Keep
data class PlistObj(
    @SerializedName(value = "Learning") val learning: LearningObj
) : Serializable
