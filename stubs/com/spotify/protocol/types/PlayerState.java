/*
 * STAND-IN for the Spotify App Remote SDK's PlayerState (see SpotifyAppRemote).
 */
package com.spotify.protocol.types;

/** Stand-in: the playing track (null when nothing plays), paused or not, speed and position. */
public class PlayerState {
    public final Track track;
    public final boolean isPaused;
    public final float playbackSpeed;
    public final long playbackPosition;

    public PlayerState(Track track, boolean isPaused, float playbackSpeed, long playbackPosition) {
        this.track = track;
        this.isPaused = isPaused;
        this.playbackSpeed = playbackSpeed;
        this.playbackPosition = playbackPosition;
    }
}
