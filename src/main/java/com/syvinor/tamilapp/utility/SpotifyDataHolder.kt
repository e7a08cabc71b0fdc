/*
 * Holds one process-wide, mutable SpotifyMusic reference, which is null until assigned.
 */
package com.syvinor.tamilapp.utility

object SpotifyDataHolder {
    var spotifyData: SpotifyMusic? = null
}
