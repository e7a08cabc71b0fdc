/*
 * One entry of LocalNotification.Messages. @Keep stops code shrinking from renaming these fields,
 * which Gson matches by name.
 */
package com.syvinor.tamilapp.kotlinFilterUtility

import androidx.annotation.Keep

@Keep
data class Message(
    var Id: String,
    var Videoid: String,
    var Type: String,
    var Title: String,
    var language: String,
    var Message: String
)
