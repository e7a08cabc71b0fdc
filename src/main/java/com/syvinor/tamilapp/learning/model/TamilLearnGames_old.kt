/*
 * The same game description, but items is a read-only List<Any> and objs is absent.
 */
package com.syvinor.tamilapp.learning.model

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class TamilLearnGames_old(
    val type: String,
    val items: List<Any>,
    val gametype: String,
    val multiselect: Boolean,
    val title: String,
    val description: String
) : Serializable
