/*
 * Defines the video quality levels 0 to 3. It reads and writes two saved integers, the chosen
 * quality and the auto quality, through PreferenceData under separate keys.
 */
package com.syvinor.tamilapp.model;

import com.syvinor.tamilapp.utility.PreferenceData;

public class VideoQualitySettings {

    /**VIDEO QUALITY SETTINGS */
    public static final int VIDEO_QUALITY_AUTO = 0;
    public static final int VIDEO_QUALITY_LOW = 1;
    public static final int VIDEO_QUALITY_MEDIUM = 2;
    public static final int VIDEO_QUALITY_HIGH = 3;
    public static String mURL = "https://www.google.com";
    public static int VIDEO_QUALITY_CURRENT;
    public static boolean MOBILE_NET_TYPE = false;

    /*SHARED PREF KEY*/
    public static String VIDEO_QUALITY_KEY = "videoQualityKey";
    public static String VIDEO_QUALITYAutoKey = "videoQualityAuto";

    public static int getVideoQuality(){
        // Reads the value saved under VIDEO_QUALITY_KEY, to be compared with the constants above,
        // where 0 is VIDEO_QUALITY_AUTO.
        return PreferenceData.getInstance().getData(VIDEO_QUALITY_KEY);
    }
    public static int getVideoQualityAuto(){
        return PreferenceData.getInstance().getData(VIDEO_QUALITYAutoKey);
    }

    public static void setVideoQualityCurrent(int index){
        // Only saves the index; the static VIDEO_QUALITY_CURRENT field is not changed here.
        PreferenceData.getInstance().setData(VIDEO_QUALITY_KEY, index);
    }
    public static void setVideoQualityAuto(int index){
        PreferenceData.getInstance().setData(VIDEO_QUALITYAutoKey, index);
    }
}
