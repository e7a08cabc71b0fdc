/*
 * Serializable record of one activity entry, with the timestamp kept as a string and the rating as
 * an integer.
 */
package com.syvinor.tamilapp.learning.model

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class MyActivitiesItems(
    var activityId: String,
    var packId: String,
    var name: String,
    var timestamp: String,
    var imgPath: String,
    var rating: Int
) : Serializable
