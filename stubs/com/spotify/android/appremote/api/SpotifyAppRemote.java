/*
 * STAND-IN for the Spotify App Remote SDK (com.spotify.android:app-remote), which no package
 * registry serves. It is not the Spotify SDK: it keeps only the members the app calls, with the
 * SDK's names and shapes, and plays the Spotify app's part inside this process (a connection that
 * succeeds when the Spotify app is installed, and a player that keeps its state). The README
 * names it as a stand-in.
 */
package com.spotify.android.appremote.api;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

/** Stand-in: the connection to the Spotify app. */
public class SpotifyAppRemote {

    static final String SPOTIFY_PACKAGE_NAME = "com.spotify.music";

    private final PlayerApi mPlayerApi = new PlayerApi();
    private volatile boolean mConnected = true;

    SpotifyAppRemote() {
    }

    /** Whether the Spotify app is installed on the device. */
    public static boolean isSpotifyInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(SPOTIFY_PACKAGE_NAME, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Connects on the main thread's next turn: onConnected when the Spotify app is installed,
     * onFailure otherwise.
     */
    public static void connect(Context context, ConnectionParams params, Connector.ConnectionListener listener) {
        final boolean installed = isSpotifyInstalled(context);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (installed && params != null && params.getClientId() != null) {
                listener.onConnected(new SpotifyAppRemote());
            } else {
                listener.onFailure(new IllegalStateException(installed
                        ? "Spotify connection refused" : "Spotify app is not installed"));
            }
        });
    }

    /** Ends the connection; its player stops sending state. */
    public static void disconnect(SpotifyAppRemote appRemote) {
        if (appRemote != null) {
            appRemote.mConnected = false;
            appRemote.mPlayerApi.close();
        }
    }

    public boolean isConnected() {
        return mConnected;
    }

    public PlayerApi getPlayerApi() {
        return mPlayerApi;
    }
}
