package com.syvinor.tamilapp.spotify

import androidx.annotation.Keep
import java.io.Serializable

/**
 * One entry of a playlist's tracks page: when it was added, and the track.
 */
@Keep
data class PlaylistTracks(
	val added_at: String?,
	val track: PlaylistTrack
) : Serializable
