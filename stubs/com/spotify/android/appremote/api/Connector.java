/*
 * STAND-IN for the Spotify App Remote SDK's Connector (see SpotifyAppRemote).
 */
package com.spotify.android.appremote.api;

/** Stand-in: the connection callbacks. */
public interface Connector {

    interface ConnectionListener {
        void onConnected(SpotifyAppRemote spotifyAppRemote);

        void onFailure(Throwable error);
    }
}
