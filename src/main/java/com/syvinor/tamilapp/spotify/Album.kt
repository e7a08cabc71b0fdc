package com.syvinor.tamilapp.spotify

import androidx.annotation.Keep
import java.io.Serializable

/**
 * The album of a playlist track (only what the track rows show).
 */
@Keep
data class Album(
	val id: String,
	val name: String,
	val images: List<Images>,
	val uri: String
) : Serializable
