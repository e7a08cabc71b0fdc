/*
 * Plays the app's looping background music through one lazily created MediaPlayer behind a
 * singleton. pauseMusic stores the playback position in a static field, and resumeMusic seeks back
 * to it on the UI thread. Playback only starts when the "Game_music_key" preference is true. The
 * volume methods switch between 0.2 and full volume only while music plays. stopMusic releases the
 * player, so the next resume creates a fresh one.
 */
package com.syvinor.tamilapp.utility;

import android.content.Context;
import android.media.MediaPlayer;

import appstate.AppState;
import com.syvinor.tamilapp.R;
import logging.Logger;

public class BackgroundMusicPlayer implements MediaPlayer.OnCompletionListener {

    /**
     * Last paused position in milliseconds; it is static and is not reset by stopMusic, so a later
     * resume seeks back to it.
     */
    private static int length = 0;
    public static BackgroundMusicPlayer mInstance = null;
    private MediaPlayer mAppBackgroundMediaPlayer;

    /**
     * Lazy singleton: the first call creates the instance and later calls return that same
     * instance.
     */
    public static BackgroundMusicPlayer getInstance() {
        if (mInstance == null) {
            mInstance = new BackgroundMusicPlayer();
        }
        return mInstance;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        try {
            mp.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Does nothing unless music is playing, so a second pause keeps the first saved position.
     */
    public void pauseMusic() {
        Logger.log("resumeMusic ", ">> pauseMusic " + length);
        try {
            if (mAppBackgroundMediaPlayer != null && mAppBackgroundMediaPlayer.isPlaying()) {
                mAppBackgroundMediaPlayer.pause();
                length = mAppBackgroundMediaPlayer.getCurrentPosition();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void reduceVolume() {

        try {
            if (mAppBackgroundMediaPlayer != null && mAppBackgroundMediaPlayer.isPlaying()) {
                mAppBackgroundMediaPlayer.setVolume(0.2f, 0.2f);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the UI thread through ThreadHelper.invokeOnUiThread with an argument of 10. An
     * absent "Game_music_key" reads as false, so no music plays. The player is created and set to
     * loop only when none exists.
     */
    public void resumeMusic(Context context) {

        Logger.log("resumeMusic ", ">> " + length);

        ThreadHelper.invokeOnUiThread(() -> {
            if (PreferenceData.getInstance().getBooleanData("Game_music_key")) {
                try {

                    if (mAppBackgroundMediaPlayer == null) {
                        mAppBackgroundMediaPlayer = MediaPlayer.create(context, R.raw.app_bg_music_3);
                        mAppBackgroundMediaPlayer.setLooping(true);
                    }

                    // MediaPlayer.create returns null when the resource can't be prepared, so this
                    // guard skips playback then. A player that is already playing is left alone.
                    if (mAppBackgroundMediaPlayer != null && !mAppBackgroundMediaPlayer.isPlaying()) {
                        mAppBackgroundMediaPlayer.seekTo(length);
                        mAppBackgroundMediaPlayer.start();
                        Logger.log("resumeMusic ", ">> if ");
                    } else {
                        Logger.log("resumeMusic ", ">> else");
                    }
                } catch (Exception e) {
                    Logger.log("resumeMusic ", ">> " + e.getLocalizedMessage());
                    e.printStackTrace();
                }
            }
        }, 10);
    }

    public void setOldVolume() {
        try {
            if (mAppBackgroundMediaPlayer != null && mAppBackgroundMediaPlayer.isPlaying()) {
                mAppBackgroundMediaPlayer.setVolume(1.0f, 1.0f);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * AppState.mAppBgUnPause is cleared even when no player exists. Nulling the field after
     * release makes resumeMusic build a new player.
     */
    public void stopMusic() {
        Logger.log("resumeMusic ", ">> stopMusic " + length);

        try {
            AppState.mAppBgUnPause = false;

            if (mAppBackgroundMediaPlayer != null) {
                mAppBackgroundMediaPlayer.stop();
                mAppBackgroundMediaPlayer.release();
                mAppBackgroundMediaPlayer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


}
