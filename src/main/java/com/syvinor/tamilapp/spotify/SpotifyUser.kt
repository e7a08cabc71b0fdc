package com.syvinor.tamilapp.spotify

import androidx.annotation.Keep
import java.io.Serializable

/**
 * The signed-in user (Web API "me"); id is used in the follow-check request.
 */
@Keep
data class SpotifyUser(
	val display_name: String?,
	val external_urls: ExternalUrls,
	val followers: Followers,
	val href: String,
	val id: String,
	val images: List<Images>,
	val type: String,
	val uri: String
) : Serializable
