/*
 * Singleton over one private SharedPreferences file named "MyPref". Every getter and setter works
 * on it. Each setter opens its own editor and commits with apply(), which writes asynchronously.
 * Reads that find no value return the given fallback, or false, 0, 0L, 0f or null in the
 * one-argument forms.
 */
package com.syvinor.tamilapp.utility;

import android.app.backup.BackupAgentHelper;
import android.content.Context;
import android.content.SharedPreferences;

import com.syvinor.tamilapp.application.AppController;

import java.util.Set;

public class PreferenceData extends BackupAgentHelper {


    private static PreferenceData mInstance = null;
    /**
     * Static and assigned only on the first getInstance call, so the first call must come after
     * AppController is available.
     */
    private static SharedPreferences mPreference;

    /**
     * Synchronized, so concurrent first calls create only one instance and one preferences handle.
     */
    public static synchronized PreferenceData getInstance() {

        if (mInstance == null) {
            mInstance = new PreferenceData();
            mPreference = AppController.getInstance().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        }
        return mInstance;
    }

    public Boolean getBooleanData(String name) {
        return mPreference.getBoolean(name, false);
    }

    public int getData(String name) {
        return getData(name, 0);
    }

    public String getStringData(String key) {
        return getStringData(key, null);

    }

    public void removeKey(String key) {
        SharedPreferences.Editor edit = mPreference.edit();
        edit.remove(key);
        edit.apply();
    }

    public void setBooleanData(String key, boolean value) {
        SharedPreferences.Editor edit = mPreference.edit();
        edit.putBoolean(key, value);
        edit.apply();
    }

    public void setData(String name, int value) {
        SharedPreferences.Editor edit = mPreference.edit();
        edit.putInt(name, value);
        edit.apply();
    }

    public void setStringData(String name, String value) {
        SharedPreferences.Editor edit = mPreference.edit();
        edit.putString(name, value);
        edit.apply();
    }

    /**
     * A null set is ignored rather than written, which leaves any existing value under that name
     * untouched.
     */
    public void setStringSet(String name, Set<String> value) {
        if (value == null) {
            return;
        }
        SharedPreferences.Editor edit = mPreference.edit();
        edit.putStringSet(name, value).apply();
    }

    public void setTimeStamp(String timeStamp, long value) {
        SharedPreferences.Editor edit = mPreference.edit();
        edit.putLong(timeStamp, value);
        edit.apply();
    }

    public void setVersionData(String name, float value) {
        SharedPreferences.Editor edit = mPreference.edit();
        edit.putFloat(name, value);
        edit.apply();
    }

    public Boolean getBooleanData(String name, Boolean value) {
        return mPreference.getBoolean(name, value);
    }

    /**
     * SharedPreferences.getInt throws ClassCastException when the key holds a non-int value. Any
     * exception returns resVal instead.
     */
    public int getData(String name, int resVal) {
        try {
            return mPreference.getInt(name, resVal);
        } catch (Exception e) {
            e.printStackTrace();
            return resVal;
        }
    }

    public String getStringData(String key, String value) {
        return mPreference.getString(key, value);
    }

    public boolean IsKeyContains(String key) {
        return mPreference.contains(key);
    }

    /**
     * True only when the stored int is exactly 1; a missing key reads as 0.
     */
    public boolean IsVideoExits(String videoID) {
        return getData(videoID) == 1;
    }

    public Set<String> getStringSet(String name, Set<String> resVal) {
        return mPreference.getStringSet(name, resVal);
    }

    public Long getTimeStamp(String timeStamp) {
        return mPreference.getLong(timeStamp, 0);
    }

    public float getVersionData(String version) {
        return mPreference.getFloat(version, 0);
    }
}
