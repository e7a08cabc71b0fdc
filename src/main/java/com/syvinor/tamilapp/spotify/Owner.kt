package com.syvinor.tamilapp.spotify

import androidx.annotation.Keep
import java.io.Serializable

/**
 * The user who owns a playlist.
 */
@Keep
data class Owner(
	val display_name: String?,
	val external_urls: ExternalUrls,
	val href: String,
	val id: String,
	val type: String,
	val uri: String
) : Serializable
