/*
 * One Serializable page of playlist tracks; items is a var so that it can be reassigned.
 */
package com.syvinor.tamilapp.spotify

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class SpotifyPlaylistTracks(
	val href: String,
	var items: ArrayList<PlaylistTracks>,
	val limit: Int,
	val next: String,
	val offset: Int,
	val previous: String,
	val total: Long
) : Serializable
