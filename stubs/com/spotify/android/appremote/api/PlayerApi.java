/*
 * STAND-IN for the Spotify App Remote SDK's PlayerApi (see SpotifyAppRemote). It keeps the
 * player's state here: the playing context (a playlist URI), the track's index in it, paused or
 * not, and the position; every change is sent to the player-state subscribers. The tracks come
 * from its catalogue, stubs/data/spotify/spotify.json (what the Web API stand-in serves), read
 * from the project directory the tests and the launcher run in.
 */
package com.spotify.android.appremote.api;

import android.os.SystemClock;

import com.spotify.protocol.client.CallResult;
import com.spotify.protocol.client.Subscription;
import com.spotify.protocol.types.Empty;
import com.spotify.protocol.types.PlayerState;
import com.spotify.protocol.types.Track;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/** Stand-in: plays, pauses and skips within a context and reports the player state. */
public class PlayerApi {

    private static final String CATALOGUE = "stubs/data/spotify/spotify.json";

    private final List<Subscription<PlayerState>> mSubscriptions = new ArrayList<>();
    private String mContextUri;
    private int mIndex;
    private boolean mPaused = true;
    private long mPositionMs;
    private long mResumedAt;
    private boolean mClosed;

    PlayerApi() {
    }

    /** Plays the URI from its start: a context plays its first track. */
    public CallResult<Empty> play(String uri) {
        return playAt(uri, 0);
    }

    public CallResult<Empty> skipToIndex(String uri, int index) {
        return playAt(uri, Math.max(0, index));
    }

    public CallResult<Empty> pause() {
        if (mContextUri != null && !mPaused) {
            mPositionMs = currentPosition();
            mPaused = true;
            publish();
        }
        return new CallResult<>(Empty.INSTANCE);
    }

    public CallResult<Empty> resume() {
        if (mContextUri != null && mPaused) {
            mPaused = false;
            mResumedAt = SystemClock.elapsedRealtime();
            publish();
        }
        return new CallResult<>(Empty.INSTANCE);
    }

    public CallResult<Empty> skipNext() {
        return mContextUri == null ? new CallResult<>(Empty.INSTANCE) : playAt(mContextUri, mIndex + 1);
    }

    public CallResult<Empty> skipPrevious() {
        return mContextUri == null ? new CallResult<>(Empty.INSTANCE) : playAt(mContextUri, Math.max(0, mIndex - 1));
    }

    /** Moves the playing track to the position, in milliseconds. */
    public CallResult<Empty> seekTo(long positionMs) {
        if (mContextUri != null) {
            mPositionMs = Math.max(0, positionMs);
            mResumedAt = SystemClock.elapsedRealtime();
            publish();
        }
        return new CallResult<>(Empty.INSTANCE);
    }

    /** The current state is sent at once, then every change. */
    public Subscription<PlayerState> subscribeToPlayerState() {
        Subscription<PlayerState> subscription = new Subscription<>(state());
        mSubscriptions.add(subscription);
        return subscription;
    }

    void close() {
        mClosed = true;
        for (Subscription<PlayerState> subscription : mSubscriptions) {
            subscription.cancel();
        }
        mSubscriptions.clear();
    }

    private CallResult<Empty> playAt(String uri, int index) {
        mContextUri = uri;
        mIndex = index;
        mPositionMs = 0;
        mPaused = false;
        mResumedAt = SystemClock.elapsedRealtime();
        publish();
        return new CallResult<>(Empty.INSTANCE);
    }

    private long currentPosition() {
        return mPaused ? mPositionMs : mPositionMs + (SystemClock.elapsedRealtime() - mResumedAt);
    }

    private PlayerState state() {
        Track track = mContextUri == null ? null : catalogueTrack(mContextUri, mIndex);
        return new PlayerState(track, mPaused || track == null, 1.0f, currentPosition());
    }

    /** The track at the index of the playlist the URI names ("spotify:playlist:ID"), or null when it has none. */
    private static Track catalogueTrack(String contextUri, int index) {
        try {
            String json = new String(Files.readAllBytes(Paths.get(CATALOGUE)), StandardCharsets.UTF_8);
            JSONArray playlists = new JSONObject(json).getJSONArray("playlists");
            for (int i = 0; i < playlists.length(); i++) {
                JSONObject playlist = playlists.getJSONObject(i);
                JSONArray tracks = playlist.getJSONArray("tracks");
                if (!contextUri.equals("spotify:playlist:" + playlist.getString("id")) || index >= tracks.length()) {
                    continue;
                }
                JSONObject t = tracks.getJSONObject(index);
                JSONObject album = t.getJSONObject("album");
                String artist = t.getString("artist");
                return new Track(new Track.Artist(artist, "spotify:artist:" + artist.toLowerCase(java.util.Locale.ROOT).replaceAll("[^a-z0-9]", "")),
                        new Track.Album(album.getString("name"), "spotify:album:" + album.getString("id")),
                        t.getLong("duration_ms"), t.getString("name"), "spotify:track:" + t.getString("id"));
            }
        } catch (Exception e) {
            throw new IllegalStateException("App Remote stand-in: no catalogue at " + CATALOGUE, e);
        }
        return null;
    }

    private void publish() {
        if (mClosed) {
            return;
        }
        PlayerState state = state();
        for (Subscription<PlayerState> subscription : new ArrayList<>(mSubscriptions)) {
            subscription.deliver(state);
        }
    }
}
