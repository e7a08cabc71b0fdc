package com.syvinor.tamilapp.spotify

import androidx.annotation.Keep
import java.io.Serializable

/**
 * One artwork image; height and width are null when the Web API does not know them.
 */
@Keep
data class Images(
	val height: Int?,
	val url: String,
	val width: Int?
) : Serializable
