/*
 * STAND-IN for the Spotify App Remote SDK's Track, Artist and Album (see SpotifyAppRemote).
 */
package com.spotify.protocol.types;

/** Stand-in: a track as the player reports it. */
public class Track {
    public final Artist artist;
    public final Album album;
    public final long duration;
    public final String name;
    public final String uri;

    public Track(Artist artist, Album album, long duration, String name, String uri) {
        this.artist = artist;
        this.album = album;
        this.duration = duration;
        this.name = name;
        this.uri = uri;
    }

    public static class Artist {
        public final String name;
        public final String uri;

        public Artist(String name, String uri) {
            this.name = name;
            this.uri = uri;
        }
    }

    public static class Album {
        public final String name;
        public final String uri;

        public Album(String name, String uri) {
            this.name = name;
            this.uri = uri;
        }
    }
}
