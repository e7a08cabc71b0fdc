/*
 * STAND-IN for the Spotify App Remote SDK's Empty (see SpotifyAppRemote).
 */
package com.spotify.protocol.types;

/** Stand-in: the answer of calls that answer nothing. */
public final class Empty {
    public static final Empty INSTANCE = new Empty();

    private Empty() {
    }
}
