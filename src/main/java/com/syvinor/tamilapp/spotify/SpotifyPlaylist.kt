/*
 * Serializable model of a Spotify playlist, kept by @Keep so its field names survive shrinking;
 * its track page is SpotifyPlaylistTracks.
 */
package com.syvinor.tamilapp.spotify

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class SpotifyPlaylist(
	val collaborative: Boolean,
	val description: String,
	val external_urls: ExternalUrls,
	val followers: Followers,
	val href: String,
	val id: String,
	val images: List<Images>,
	val name: String,
	val owner: Owner,
	val primary_color: String,
	val public: Boolean,
	val snapshot_id: String,
	val tracks: SpotifyPlaylistTracks,
	val type: String,
	val uri: String
):Serializable
