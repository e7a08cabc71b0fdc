/*
 * Gson model for a local notification schedule. Only type is renamed, to the JSON key "Type";
 * Time, Days and Messages are read under their own names.
 */
package com.syvinor.tamilapp.kotlinFilterUtility

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

@Keep
data class LocalNotification(
    @SerializedName("Type")
    var type: String,
    var Time: List<String>,
    var Days: List<Int>,
    val Messages:  Array<Message>
)
