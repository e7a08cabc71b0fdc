package com.syvinor.tamilapp.spotify

import androidx.annotation.Keep
import java.io.Serializable

/**
 * Web API "external_urls": the object's page on the Spotify web player.
 */
@Keep
data class ExternalUrls(
	val spotify: String
) : Serializable
