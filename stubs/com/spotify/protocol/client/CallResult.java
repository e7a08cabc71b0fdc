/*
 * STAND-IN for the Spotify App Remote SDK's CallResult (see SpotifyAppRemote).
 */
package com.spotify.protocol.client;

/** Stand-in: the answer to one call. */
public class CallResult<T> {

    private final T mResult;

    public CallResult(T result) {
        mResult = result;
    }
}
