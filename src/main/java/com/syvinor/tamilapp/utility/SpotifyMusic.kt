/*
 * Carries one Spotify entry as nullable strings, each of which defaults to null.
 */
package com.syvinor.tamilapp.utility

data class SpotifyMusic(
    var Type: String? = null,
    var ID: String? = null,
    var playlistURI: String? = null,
    var SchemaName: String? = null,
    var TokenSwapURL: String? = null,
    var TokenRefreshURL: String? = null


)
