/*
 * Builds the Spotify SDK authorization request from a fixed custom-scheme redirect URI, a list of
 * requested scopes and a campaign value, without forcing the consent dialog.
 */
package com.syvinor.tamilapp.spotify

import android.content.Context
import android.net.Uri
import com.spotify.sdk.android.auth.AuthorizationRequest
import com.spotify.sdk.android.auth.AuthorizationResponse

object SpotifyAuth {

    fun getRedirectUri(context: Context?): Uri? {
        val builder = Uri.Builder().scheme("com.syvinor.tamilapp").authority("callback")
        return builder.build()
    }

    fun getAuthenticationRequest(
        type: AuthorizationResponse.Type,
        context: Context?
    ): AuthorizationRequest {
        val builder = AuthorizationRequest.Builder(
            "YOUR_SPOTIFY_CLIENT_ID",
            type, getRedirectUri(context).toString()
        )
        // With false, a user who has already approved is not shown the consent dialog again.
        builder.setShowDialog(false)
        builder.setScopes(
            arrayOf(
                "user-read-email",
                "user-read-private",
                "user-top-read",
                "user-read-currently-playing",
                "user-read-recently-played",
                "user-follow-read",
                "user-follow-modify",
                "playlist-read-private",
                "playlist-modify-public",
                "playlist-modify-private",
                "app-remote-control",
                "user-read-playback-state",
                "user-modify-playback-state",
            )
        )
        builder.setCampaign("your-campaign-token")
        return builder.build()
    }
}
