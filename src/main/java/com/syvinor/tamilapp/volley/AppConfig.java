/*
 * Holds app-wide configuration strings, two integers and two string lists in one shared instance
 * that is created on first use and reached through getInstance. Other code writes the fields
 * through the setters, for example after parsing a server reply, and reads them back through the
 * getters. No value is checked or derived here. Both lists are handed out by reference, so a
 * change one caller makes is seen by every other user of the instance.
 */
package com.syvinor.tamilapp.volley;

import java.util.ArrayList;

public class AppConfig {
    /**
     * Created on the first getInstance call and kept for the life of the process, since nothing
     * here resets it.
     */
    private static AppConfig mInstance;
    /**
     * Each string stays null until its setter runs, and each getter returns whatever value was set
     * last.
     */
    private String version,notification_version, data, thumbnail,video_tab,video_tab_pro,video_edge_quality,video_low_quality,video_phone,
            activity_cb_url,game_url, hls_url,learning_url,learning_Zip_info_url,yt_thumb_url,zip_info;
    /**
     * Both ints are 0 until they are set.
     */
    private int flag, status_code;
    private ArrayList<String> latest_video = new ArrayList<>();
    private ArrayList<String> mMostSearchList = new ArrayList<>();

    /**
     * The first call creates the object, and every later call returns that same object.
     */
    public static AppConfig getInstance() {
        if (mInstance == null)
            mInstance = new AppConfig();
        return mInstance;
    }


    /**
     * Appends only when no equal string is already present. contains scans the whole list, so each
     * add takes time linear in its size. Adding "a" twice leaves one entry.
     */
    public void addLatest_Video(String latest_video) {
        if (!this.latest_video.contains(latest_video))
            this.latest_video.add(latest_video);
    }

    /**
     * Empties the list in place, so any reference already returned by getLatest_Video also becomes
     * empty.
     */
    public void getLatest_VideoClear() {
        if (latest_video.size() > 0)
            latest_video.clear();
    }

    /**
     * Empties the list in place, so any reference already returned by getMostSearchList also
     * becomes empty.
     */
    public void getMostSearchListClear() {
        if (mMostSearchList.size() > 0)
            mMostSearchList.clear();
    }


    /**
     * Replaces the contents with the argument's entries in their order. Duplicates in the argument
     * are kept, unlike in the single-item overload. A null argument makes addAll throw after the
     * old entries have already been cleared.
     */
    public void addLatest_Video(ArrayList<String> latest_video) {
        if (this.latest_video.size() > 0)
            this.latest_video.clear();
        this.latest_video.addAll(latest_video);
    }


    public String getActivityCBUrl() {
        return activity_cb_url;
    }

    public String getData() {
        return data;
    }

    public int getFlag() {
        return flag;
    }

    public String getGame_url() {
        return game_url;
    }

    public String getHls_url() {
        return hls_url;
    }

    /**
     * Returns the live list, not a copy.
     */
    public ArrayList<String> getLatest_Video() {
        return latest_video;
    }

    public String getLearningUrl() {
        return learning_url;
    }
    public String getLearningZipInfoUrl() {
        return learning_Zip_info_url;
    }

    /**
     * Returns the live list, not a copy.
     */
    public ArrayList<String> getMostSearchList() {
        return mMostSearchList;
    }

    public String getNotification_version() {
        return notification_version;
    }

    public int getStatus_code() {
        return status_code;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getVersion() {
        return version;
    }

    public String getVideo_edge_quality() {
        return video_edge_quality;
    }

    public String getVideo_low_quality() {
        return video_low_quality;
    }

    public String getVideo_phone() {
        return video_phone;
    }

    public String getVideo_tab() {
        return video_tab;
    }

    public String getVideo_tab_pro() {
        return video_tab_pro;
    }
    public String getYt_thumb_url() {
        return yt_thumb_url;
    }
    public String getZipInfo() {
        return zip_info;
    }



    public void setActivityCBUrl(String activity_cb_url) {
        this.activity_cb_url = activity_cb_url;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public void setGame_url(String game_url) {
        this.game_url = game_url;
    }

    public void setHls_url(String hls_url) {
        this.hls_url = hls_url;
    }

    public void  setYt_thumb_url(String yt_thumb_url) {
        this.yt_thumb_url = yt_thumb_url;
    }
    public void  setLearning_url(String learning_url) {
        this.learning_url = learning_url;
    }
    public void  setLearning_Zip_info_url(String learning_Zip_info_url) {
        this.learning_Zip_info_url = learning_Zip_info_url;
    }

    /**
     * Appends one entry instead of replacing the list. Repeated calls with the same string add
     * duplicates, and only getMostSearchListClear removes them.
     */
    public void setMostSearchList(String most_search) {
        mMostSearchList.add(most_search);
    }

    /**
     * Set Notification Version Code
     * @param autoNotificationVersion
     */
    public void setNotification_version(String autoNotificationVersion) {
        notification_version = autoNotificationVersion;
    }

    public void setStatus_code(int status_code) {
        this.status_code = status_code;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setVideo_edge_quality(String video_edge_quality) {
        this.video_edge_quality = video_edge_quality;
    }

    public void setVideo_low_quality(String video_low_quality) {
        this.video_low_quality = video_low_quality;
    }

    public void setVideo_phone(String video_phone) {
        this.video_phone = video_phone;
    }

    public void setVideo_tab(String video_tab) {
        this.video_tab = video_tab;
    }

    public void setVideo_tab_pro(String video_tab_pro) {
        this.video_tab_pro = video_tab_pro;
    }
    public void  setZipInfo(String zip_info) {
        this.zip_info = zip_info;
    }
}
