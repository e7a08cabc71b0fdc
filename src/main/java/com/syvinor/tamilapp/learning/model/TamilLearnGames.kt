/*
 * Describes one learning game; items is an untyped var, so it can be replaced after construction.
 */
package com.syvinor.tamilapp.learning.model

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class TamilLearnGames(
    val type: String,
    var items: Any,
    val gametype: String,
    val multiselect: Boolean,
    val objs:List<String>?,
    val title: String,
    val description: String
) : Serializable
