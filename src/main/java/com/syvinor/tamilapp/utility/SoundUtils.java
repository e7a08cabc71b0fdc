/*
 * Plays short UI sounds, but only while the Game_sound_key preference is true. getCategorySound
 * must run first: it creates the shared SoundPool and loads eight category sounds into a static
 * list. playCategorySound plays one of those, scaled to the current music volume. playSound hands
 * an id to SoundService with the current activity.
 */
package com.syvinor.tamilapp.utility;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.syvinor.tamilapp.R;
import com.syvinor.tamilapp.application.AppController;
import com.syvinor.tamilapp.service.SoundService;

import java.util.ArrayList;

import logging.Logger;

public class SoundUtils {

    /**
     * SoundPool sample ids in load order, so index 0 is popular, 1 recent, and so on up to 7 for
     * search; callers pass these indices.
     */
    private static ArrayList<Integer> mCategorySound = new ArrayList<Integer>();
    private static SoundPool mSoundPool;

    public static void getCategorySound(final Activity mContext) {
        try {
            // Makes the hardware volume keys adjust the music stream while this activity is shown.
            mContext.setVolumeControlStream(AudioManager.STREAM_MUSIC);
            if (mSoundPool == null) {
                mSoundPool = new SoundPool.Builder()
                        .setMaxStreams(10)
                        .build();
            }
            // Loads only while the list is empty, so repeated calls don't load the samples twice.
            if (mCategorySound.size() == 0) {
                // SoundPool loads asynchronously, so a play request made right after this may not
                // sound.
                mCategorySound.add(mSoundPool.load(mContext, R.raw.popular_button, 1));
                mCategorySound.add(mSoundPool.load(mContext, R.raw.recent_button, 1));
                mCategorySound.add(mSoundPool.load(mContext, R.raw.nursery_rhymes_button, 1));
                mCategorySound.add(mSoundPool.load(mContext, R.raw.surprise_eggs_button, 1));
                mCategorySound.add(mSoundPool.load(mContext, R.raw.police_button, 1));
                mCategorySound.add(mSoundPool.load(mContext, R.raw.cartoon_shows_button, 1));
                mCategorySound.add(mSoundPool.load(mContext, R.raw.funzone_button, 1));
                mCategorySound.add(mSoundPool.load(mContext, R.raw.search_button, 1));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onPause() {
    }

    public static void playCategorySound(int mSoundid, final Activity mContext) {
        try {
            boolean gameSoundOnPref = PreferenceData.getInstance().getBooleanData("Game_sound_key");
            if (gameSoundOnPref) {
                AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
                if (audioManager != null) {
                    float actualVolume = (float) audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                    float maxVolume = (float) audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                    // Maps the stream level onto SoundPool's 0 to 1 range: level 6 of 15 gives 0.4
                    // on both channels.
                    float volume = actualVolume / maxVolume;
                    // Ids past the loaded list are ignored, and an empty list means nothing plays.
                    // A negative id throws inside get, which the catch below logs.
                    if (mCategorySound.size() > mSoundid) {
                        // Priority 1, loop 0 plays once, and rate 1f is normal speed.
                        mSoundPool.play(mCategorySound.get(mSoundid), volume, volume, 1, 0, 1f);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void playSound(int mSoundid) {
        Logger.debug("jdoe", "audio "+mSoundid);
        boolean gameSoundOnPref = PreferenceData.getInstance().getBooleanData("Game_sound_key");
        if (gameSoundOnPref) {
            // Unlike playCategorySound, no volume scaling happens here; the raw id goes to
            // SoundService.
            SoundService.Companion.playSound(AppController.getInstance().getCurrentActivity(), mSoundid);
        }
    }
}
