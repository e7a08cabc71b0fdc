package com.syvinor.tamilapp.spotify

import androidx.annotation.Keep
import java.io.Serializable

/**
 * A track of a playlist; uri is what the player plays and what the list matches the playing
 * track by.
 */
@Keep
data class PlaylistTrack(
	val album: Album,
	val duration_ms: Long,
	val external_urls: ExternalUrls,
	val href: String,
	val id: String,
	val name: String,
	val type: String,
	val uri: String
) : Serializable
