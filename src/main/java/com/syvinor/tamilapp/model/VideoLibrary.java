/*
 * Holds the in-memory catalogue state shared across the app: a map from video key to its property
 * object, ordered lists of keys (downloaded, in progress, pending, favourite, locked, free), base
 * URLs and a few other values. getInstance creates the single shared object under a lock, and
 * clearInstance discards it. Most bulk setters copy the given list into the object's own list, but
 * getters hand back the live lists, so changes made by callers alter shared state.
 * getVideoThumbUrl, getVideoPath and getCurrentInProgressVideos join these keys with the property
 * map, and the last two also call FileManager or CategoryNames.
 */
package com.syvinor.tamilapp.model;

import android.app.Activity;
import android.view.View;

import com.syvinor.tamilapp.manager.FileManager;
import com.syvinor.tamilapp.utility.CategoryNames;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import localization.LanguageUtils;
import logging.Logger;

public class VideoLibrary {

    private final String tag = "CategoryVO";
    private static VideoLibrary mInstance = null;
    public ArrayList<String> mSecondPosShowedList = new ArrayList<String>();
    // Store Help View in this list
    private ArrayList<View> mHelpView = new ArrayList<>();
    private String mLastLoadedLanguage;

    public LinkedHashMap<String, String> getCommonSearchTags() {
        return CommonSearchTags;
    }

    private LinkedHashMap<String, String> CommonSearchTags;
    /*BASE URL MAP */
    private String mBaseThumbnailUrl = null;
    private String mBaseLowQualityUrl = null;
    private String mBaseEdgeQualityUrl = null;
    private String mBaseMobileVideoUrl = null;
    private String mBaseTabVideoUrl = null;
    private String mBaseQualityProUrl = null;
    private String mBaseGameUrl = null;
    private String mBaseActivityCBUrl = null;
    private String mBaseYT_thumb_url = null;
    private String mBaseHlsUrl = null;
    private String mRefreshToken;

    private ArrayList<String> mInProgressVideoList;
    private ArrayList<String> mLockedIDList;

    public ArrayList<String> getFreeDownloadVideoList() {
        return mFreeDownloadVideoList;
    }

    public void setFreeDownloadVideoList(ArrayList<String> freedownloadlist) {
        // Clears, then copies, so the stored list stays the same object getFreeDownloadVideoList
        // returned earlier. A null argument throws from addAll after the list has already been
        // cleared.
        mFreeDownloadVideoList.clear();
        mFreeDownloadVideoList.addAll(freedownloadlist);
    }

    private ArrayList<String> mFreeDownloadVideoList;
    private ArrayList<String> mTotalFreeVideoList;
    /**
     * Keyed by video key. Putting an existing key replaces its value.
     */
    private LinkedHashMap<String, VideoPropertyVO> mVideoPropertyMap;
    /**
     * Zip Based
     */
    private String mBaseLearningUrl;
    private String mLearningZipInfoUrl;
    /**
     * ONLY FAV VIDEOS CHANGE FOR USER HOLD
     */
    private ArrayList<String> mFavVideoList;
    private ArrayList<String> mDownloadedVideoList;
    private ArrayList<String> mPendingDownloadlist;
    /**
     * PLAYLIST DATA
     */
    private LinkedHashMap<String, Object> mPlistData;

    public void setCommonSearchTags(LinkedHashMap<String, String> CommonSearchTags) {
        this.CommonSearchTags = CommonSearchTags;
    }

    /**
     * Creates every list and both maps, so the clear-then-copy setters and the add and remove
     * methods work without null checks. URLs, playlist data and the last loaded language start as
     * null.
     */
    public VideoLibrary() {
        // INITIALIZATION
        this.mHelpView = new ArrayList<>();
        this.mLastLoadedLanguage = null;
        /** LINK LIST INIT **/
        this.mBaseThumbnailUrl = null;
        this.mBaseLowQualityUrl = null;
        this.mBaseEdgeQualityUrl = null;
        this.mBaseMobileVideoUrl = null;
        this.mBaseTabVideoUrl = null;
        this.mBaseQualityProUrl = null;

        /**
         * GAME
         */
        this.mBaseGameUrl = null;

        /**
         * ACTIVITY CENTER
         */
        this.mBaseActivityCBUrl = null;

        /**
         * YOUTUBE
         */
        this.mBaseYT_thumb_url = null;
        this.mBaseHlsUrl = null;
        /**
         * PLAYLIST DATA
         */
        this.mPlistData = null;
        /**
         * VIDEO PROPERTY VO
         */
        this.mVideoPropertyMap = new LinkedHashMap<>();
        /**
         * Common Search Tag
         */
        this.CommonSearchTags = new LinkedHashMap<>();

        /**
         * MY VIDEO ARRAY
         */
        this.mDownloadedVideoList = new ArrayList<>();
        /**
         * IN PROGRESS ARRAY LIST
         */
        this.mInProgressVideoList = new ArrayList<>();
        /**
         * Locked Id Video
         */
        this.mLockedIDList = new ArrayList<>();
        /**
         * MY PANDING LIST
         */
        this.mPendingDownloadlist = new ArrayList<>();

        /* TOTAL FREE VIDEO LIST
         */
        this.mTotalFreeVideoList = new ArrayList<>();

        /**
         * MY FAV VIDEOS
         */
        this.mFavVideoList = new ArrayList<>();
        /**
         * ZIP BASED LEARNING
         */
        this.mBaseLearningUrl = null;
        this.mLearningZipInfoUrl = null;

        /*
        * First Free Videos Download in This List
        *
        * */
        this.mFreeDownloadVideoList = new ArrayList<>();

    }
    /**
     * SINGLE INSTANCE OF VIDEO LIBRARY
     */
    public static synchronized VideoLibrary getInstance() {
        // The method is synchronized, so two threads making the first call together still end up
        // with one shared object.
        if (mInstance == null) {
            Logger.log("", "getVideoThumbUrl key ");
            mInstance = new VideoLibrary();
        }
        return mInstance;
    }

    /**
     * TO CLEAR MEMORY
     */
    public void clearInstance() {
        if (mInstance == null) {
            return;
        }
        // Only the static reference is dropped. Code still holding the old object keeps its lists,
        // and the next getInstance builds an empty one.
        mInstance = null;
    }

    // TO GET DOWNLOADED VIDEO LIST
    public ArrayList<String> getDownloadedVideoList() {
        return mDownloadedVideoList;
    }

    public void setDownloadedVideoList(ArrayList<String> downloadedlist) {
        mDownloadedVideoList.clear();
        // Passing the very list getDownloadedVideoList returned leaves it empty, because it is
        // cleared before addAll copies from it; the same holds for the other clear-then-copy
        // setters.
        mDownloadedVideoList.addAll(downloadedlist);
    }

    public ArrayList<String> getInProgressVideoList() {
        return mInProgressVideoList;
    }

    public void setInProgressVideoList(ArrayList<String> progressVideoList) {
        mInProgressVideoList.clear();
        mInProgressVideoList.addAll(progressVideoList);
    }

    public void setPandingDownloadlist(ArrayList<String> pandingDownloadlist) {
        // Unlike the other list setters, this one creates a new list when the field is null before
        // copying.
        if (mPendingDownloadlist != null) {
            mPendingDownloadlist.clear();
        }
        if (mPendingDownloadlist == null) {
            mPendingDownloadlist = new ArrayList<>();
        }
        mPendingDownloadlist.addAll(pandingDownloadlist);
    }

    public ArrayList<String> getFavVideoList() {
        return mFavVideoList;
    }

    public void setFavVideoList(ArrayList<String> favvideolist) {
        mFavVideoList.clear();
        mFavVideoList.addAll(favvideolist);
    }

    /**
     * TO GET VIDEO FILE PATH
     */
    public String getVideoPath(Activity mActivity, String vidKey) {
        // vidKey must be in the property map (see getVideoPropertyKeyValid). Otherwise
        // getVideoPropertyList returns null and the getmVideoUrl call fails. The stored video URL
        // is passed to FileManager to build the local path.
        return FileManager.getInstance().getOrgVideoFilePath(mActivity, getVideoPropertyList(vidKey).getmVideoUrl());
    }
    /**
     * TO GET INREMENTAL BASE THUMBNAIL NAME
     */
    public String getVideoThumbUrl(String vidKey) {
        String mVideoFilePath = "";
        // Unknown keys give the empty string. For a known key the result is the base thumbnail URL
        // followed by the thumbnail name: base "thumbs/" and name "a.jpg" give "thumbs/a.jpg". If
        // no base was set, string concatenation puts the text "null" first.
        if (getVideoPropertyKeyValid(vidKey)) {
            Logger.log(tag, "getVideoThumbUrl key available " + vidKey);
            mVideoFilePath = getmBaseThumbnailUrl() + getVideoPropertyList(vidKey).getmThumbnailName();
        }
        return mVideoFilePath;

    }

    /**
     * VIDEOS PROPERTY LIST
     **/
    /*CHECK WHEATHER VIDEO INFO IS ALLOCATED */
    public boolean getVideoPropertyAllocated() {
        // True only when the map exists and holds at least one entry.
        if (mVideoPropertyMap != null && mVideoPropertyMap.size() > 0)
            return true;
        return false;
    }

    /*CHECK WHETHER VIDEO INFO EXTISTING */
    public boolean getVideoPropertyKeyValid(String vidKey) {
        if (mVideoPropertyMap != null && mVideoPropertyMap.containsKey(vidKey))
            return true;
        return false;
    }

    /* TO GET VIDEO INFO*/
    public VideoPropertyVO getVideoPropertyList(String vidKey) {
        // Returns null for a key that was never set.
        return mVideoPropertyMap.get(vidKey);
    }

    /* TO SET VIDEO INFO*/
    public void setVideoPropertyList(String vidKey, VideoPropertyVO value) {
        mVideoPropertyMap.put(vidKey, value);
    }

    public ArrayList<String> getTotalFreeVideoList() {
        return mTotalFreeVideoList;
    }

    void setTotalFreeVideoList(ArrayList<String> mTotalFreeVideoList) {
        // Stores the caller's list itself instead of copying it, so later changes to that list
        // show here. It is package-private, so only code in this package can call it.
        this.mTotalFreeVideoList = mTotalFreeVideoList;
    }

    public ArrayList<String> getmLockedIDList() {
        return mLockedIDList;
    }

    public void setmLockedIDVideoList(ArrayList<String> mLockedIDVideoList) {
        mLockedIDList.clear();
        mLockedIDList.addAll(mLockedIDVideoList);
    }

    /*
    * Add Help View in List*/
    public void addHelpView(View mHelpView) {
        // Skips a view already in the list, compared with equals.
        if (!this.mHelpView.contains(mHelpView)) {
            this.mHelpView.add(mHelpView);
        }
    }

    public void addHelpView(int pos, View mHelpView) {
        if (!this.mHelpView.contains(mHelpView)) {
            // pos must lie between 0 and the current size, or ArrayList.add throws
            // IndexOutOfBoundsException.
            this.mHelpView.add(pos, mHelpView);
        }
    }

    public void addInProgressVideoList(String vidKey) {
        // Removing first moves an existing key to the end instead of adding it twice: [a, b, c]
        // plus a gives [b, c, a].
        mInProgressVideoList.remove(vidKey);
        mInProgressVideoList.add(vidKey);
    }

    public void addInProgressVideoList(int pos, String vidKey) {
        mInProgressVideoList.remove(vidKey);
        // pos is checked against the size after the removal. [a, b, c] with (0, c) becomes [a, b]
        // and then [c, a, b], while a pos of 5 appends.
        if (mInProgressVideoList.size() > pos) {
            mInProgressVideoList.add(pos, vidKey);
        } else {
            mInProgressVideoList.add(vidKey);
        }
    }

    public void addPandingDownloadlistInIndex(int index, String id) {
        // Keys already present are ignored. Otherwise index must be within 0..size, or add throws.
        if (!mPendingDownloadlist.contains(id)) {
            mPendingDownloadlist.add(index, id);
        }
    }

    public void removePendingDownloadlist(String vidKey) {
        mPendingDownloadlist.remove(vidKey);
    }

    public void addDownloadedVideo(String vidKey) {
        // Appends without a duplicate check, as do addFreeDownloadVideoList and addmLockedIDVideo.
        mDownloadedVideoList.add(vidKey);
    }

    public void addFavVideo(String vidKey) {
        // The newest favourite goes to the front. There is no duplicate check, and removeFavVideo
        // removes only the first match.
        mFavVideoList.add(0, vidKey);
    }

    public void removeFavVideo(String vidKey) {
        // A String argument selects List.remove(Object), so this removes by value, not by index.
        mFavVideoList.remove(vidKey);
    }

    public void addFreeDownloadVideoList(String vidKey) {
        mFreeDownloadVideoList.add(vidKey);
    }

    public ArrayList<String> getPendingDownloadlist() {
        return mPendingDownloadlist;
    }

    public String getPlaylistItem(int vidPos) {
        // vidPos indexes the downloaded list; an index out of range throws
        // IndexOutOfBoundsException.
        return mDownloadedVideoList.get(vidPos);
    }

    public void addmLockedIDVideo(String vidKey) {
        mLockedIDList.add(vidKey);

    }

    public void removeLockedIdVideo(String vidKey) {
        mLockedIDList.remove(vidKey);

    }

    public void clearCategoryValue() {

        // Empties only the pending-download list; the other lists and the property map are left as
        // they are.
        if (mPendingDownloadlist != null && mPendingDownloadlist.size() > 0) {
            mPendingDownloadlist.clear();
        }

        if (mPendingDownloadlist != null && mPendingDownloadlist.size() > 0) {
            mPendingDownloadlist.clear();
        }

    }

    public String getmBaseThumbnailUrl() {
        return mBaseThumbnailUrl;
    }

    public void setmBaseThumbnailUrl(String mBaseThumbnailUrl) {
        this.mBaseThumbnailUrl = mBaseThumbnailUrl;
    }

    public String getmBaseLowQualityUrl() {
        return mBaseLowQualityUrl;
    }

    public void setmBaseLowQualityUrl(String mBaseLowQualityUrl) {
        this.mBaseLowQualityUrl = mBaseLowQualityUrl;
    }

    public String getmBaseEdgeQualityUrl() {
        return mBaseEdgeQualityUrl;
    }

    public void setmBaseEdgeQualityUrl(String mBaseEdgeQualityUrl) {
        this.mBaseEdgeQualityUrl = mBaseEdgeQualityUrl;
    }

    public String getmBaseMobileVideoUrl() {
        return mBaseMobileVideoUrl;
    }

    public void setmBaseMobileVideoUrl(String mBaseMobileVideoUrl) {
        this.mBaseMobileVideoUrl = mBaseMobileVideoUrl;
    }

    public String getmBaseTabVideoUrl() {
        return mBaseTabVideoUrl;
    }

    public void setmBaseTabVideoUrl(String mBaseTabVideoUrl) {
        this.mBaseTabVideoUrl = mBaseTabVideoUrl;
    }

    public String getmBaseQualityProUrl() {
        return mBaseQualityProUrl;
    }

    public void setmBaseQualityProUrl(String mBaseQualityProUrl) {
        this.mBaseQualityProUrl = mBaseQualityProUrl;
    }

    public String getmBaseGameUrl() {
        return mBaseGameUrl;
    }

    public void setmBaseGameUrl(String mBaseGameUrl) {
        this.mBaseGameUrl = mBaseGameUrl;
    }

    public String getmBaseActivityCBUrl() {
        return mBaseActivityCBUrl;
    }

    public void setmBaseActivityCBUrl(String mBaseActivityCBUrl) {
        this.mBaseActivityCBUrl = mBaseActivityCBUrl;
    }

    public String getmBaseYT_thumb_url() {
        return mBaseYT_thumb_url;
    }

    public void setmBaseYT_thumb_url(String mBaseYT_thumb_url) {
        this.mBaseYT_thumb_url = mBaseYT_thumb_url;
    }

    public String getmBaseHlsUrl() {
        return mBaseHlsUrl;
    }

    public void setmBaseHlsUrl(String mBaseHlsUrl) {
        this.mBaseHlsUrl = mBaseHlsUrl;
    }

    public LinkedHashMap<String, Object> getPlistData() {
        return mPlistData;
    }

    public void setPlistData(LinkedHashMap<String, Object> plistData) {
        mPlistData = plistData;
    }

    public String getmBaseLearningUrl() {
        Logger.log("mBaseLearningUrl Get", "::" + mBaseLearningUrl);

        return mBaseLearningUrl;
    }

    public void setmBaseLearningUrl(String mBaseLearningUrl) {
        // The parameter shadows the field, so this logs the incoming value.
        Logger.log("mBaseLearningUrl Set", "::" + mBaseLearningUrl);
        this.mBaseLearningUrl = mBaseLearningUrl;
    }

    public String getmLearningZipInfoUrl() {
        return mLearningZipInfoUrl;
    }

    public void setmLearningZipInfoUrl(String mLearningZipInfoUrl) {
        this.mLearningZipInfoUrl = mLearningZipInfoUrl;
    }

    public ArrayList<String> getCurrentInProgressVideos(String mCurrentLanguage) {
        // A new list on each call, so changing it does not touch the in-progress list.
        ArrayList<String> mCurrInProgressList = new ArrayList<String>();
        // Keeps in-progress order and keeps a key only if it is in the current language's id list
        // from CategoryNames and has a property entry. Example: in-progress [v1, v2, v3], language
        // list [v1, v3] and no property for v3 give [v1]. Keys are trimmed as they are added.
        if (mInProgressVideoList.size() > 0) {
            ArrayList<String> mCurrentLangVideoList = CategoryNames.INSTANCE.getVideosId(mCurrentLanguage);
            for (String vidKey : mInProgressVideoList) {
                if (mCurrentLangVideoList.contains(vidKey) && getVideoPropertyList(vidKey) != null) {
                    if (!mCurrInProgressList.contains(vidKey)) {
                        mCurrInProgressList.add(vidKey.trim());
                    }
                }
            }
        }
        return mCurrInProgressList;
    }

    public ArrayList<String> getmOnlyForFreeUserVideoList() {
        // Computed on each call from CategoryNames for the language LanguageUtils reports now. It
        // is not stored here and is separate from mTotalFreeVideoList.
        ArrayList<String> only_free_video_list_each_lang = CategoryNames.INSTANCE.getFilterFreeVideos(LanguageUtils.getLanguage());
        return only_free_video_list_each_lang;
    }

    public String getRefreshToken() {
        return mRefreshToken;
    }

    public void setRefreshToken(String mRefreshToken) {
        this.mRefreshToken = mRefreshToken;
    }

    public ArrayList<View> getmHelpView() {


        return mHelpView;
    }

    public String getLastLoadedLanguage() {
        return mLastLoadedLanguage;
    }

    public void setLastLoadedLanguage(String mLastLoadedLanguage) {
        this.mLastLoadedLanguage = mLastLoadedLanguage;
    }
}
