/*
 * Plays a sound by creating a new MediaPlayer on the application context for each call and
 * releasing it in its completion listener. The Uri overload also sets the static isPlaying flag to
 * true when it starts and back to false when playback completes. Exceptions are printed, not
 * thrown.
 */
package com.syvinor.tamilapp.games.Utility;

import android.media.MediaPlayer;
import android.net.Uri;

import com.syvinor.tamilapp.application.AppController;

import java.io.File;

public class SoundPlayer {
    public static Boolean isPlaying=false;

    public static void playSound(int resId) {
        try {
            MediaPlayer mp = MediaPlayer.create((AppController.getInstance().getApplicationContext()), resId);
            mp.setOnCompletionListener(MediaPlayer::release);
            if (!mp.isPlaying()) {
                mp.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void playSound(Uri resId) {
        try {
            // The Uri's string form is used as a file path. A missing file returns quietly and
            // leaves isPlaying unchanged.
            if (!new File(resId.toString()).exists()) {
                return;
            }

            MediaPlayer mp = MediaPlayer.create((AppController.getInstance().getApplicationContext()), Uri.fromFile(new File(resId.toString())));
            mp.setOnCompletionListener(mPlayer -> {
                mPlayer.release();
                isPlaying=false;
            });
            if (!mp.isPlaying()) {
                isPlaying=true;
                mp.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void onPause() {
    }
}
