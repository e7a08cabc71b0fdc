/*
 * Runs in the background to merge a payload of new video entries into the stored plist JSON file.
 * Each entry is placed in its category's per-language listing, at the front if it is new or in
 * place if it already exists. In "add latest" mode it also records new ids in the stored
 * latest-video list and mirrors them into LanguageVideoCache and VideoLibrary. The file is
 * rewritten once after all entries, then reparsed into VideoLibrary when that library is
 * allocated. onPostExecute then notifies the listener on the main thread.
 */
package com.syvinor.tamilapp.utility;

import android.os.AsyncTask;

import com.syvinor.tamilapp.application.AppController;
import com.syvinor.tamilapp.manager.FileManager;
import com.syvinor.tamilapp.model.CategoryVO;
import com.syvinor.tamilapp.model.LanguageData;
import com.syvinor.tamilapp.model.VideoLibrary;
import com.syvinor.tamilapp.model.VideoPropertyVO;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import localization.LanguageUtils;
import logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewVideoPlistUpdater extends AsyncTask<JSONObject, JSONObject, Boolean> {

    private static final String LOG = "UpdateNewVideosToPlist";
    private VideoUpdateListener mVideoUpdateListener;
    /**
     * When true, the latest-video list and the in-memory caches are updated as well as the file.
     */
    private boolean mAddLatest = false;

    public NewVideoPlistUpdater(boolean addLatest, VideoUpdateListener videoUpdateListener) {
        this.mAddLatest = addLatest;
        mVideoUpdateListener = videoUpdateListener;
    }

    /**
     * The new ids come first, followed by previously stored ids not already present: new [c] with
     * stored [a, c] gives [c, a]. The result is saved in ArrayList.toString form, and every
     * exception is swallowed.
     */
    private void addLatestVideo(ArrayList<String> latestVideoList) {
        try {
            if (PreferenceData.getInstance().IsKeyContains("latest_video_id")) {
                String latest_video_list = PreferenceData.getInstance().getStringData("latest_video_id");
                JSONArray jsonArray = new JSONArray(latest_video_list);
                for (int i = 0; i < jsonArray.length(); i++) {
                    String videoID = jsonArray.optString(i);
                    if (!latestVideoList.contains(videoID)) latestVideoList.add(videoID);
                }
            }
            Logger.log(LOG, "wholeObjectResetCategories addLatestVideo ");
            PreferenceData.getInstance().setStringData("latest_video_id", latestVideoList.toString() + "");
            LanguageData.getInstance().setLatestVideos(LanguageUtils.getLanguage());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Does nothing unless "newvideodetails" is a non-empty array and the plist file exists.
     */
    private void addNewVideosToPlist(JSONObject newVideoData) {

        try {
            Logger.log(LOG, ">>>addNewVideosToPlist>>>>came");
            if (newVideoData.has("newvideodetails") && newVideoData.optJSONArray("newvideodetails").length() > 0 &&
                    FileManager.getInstance().checkPlistIsAvailable(AppController.getInstance())) {
                JSONArray newVideoArray = newVideoData.optJSONArray("newvideodetails");

                String flatPlistData = FileManager.getInstance().readPlistDataFromFile(AppController.getInstance(), FileManager.getInstance().mPlistFileName);
                JSONObject flatPlistObject = new JSONObject(flatPlistData);

                // Stays null unless mAddLatest is set; every use is guarded by that flag.
                ArrayList<String> latestVideoList = null;
                if (mAddLatest) {
                    latestVideoList = new ArrayList<>();
                }

                JSONArray categoryVideoArray = flatPlistObject.optJSONArray("CategoriesVideos");
                for (int i = 0; i < newVideoArray.length(); i++) {
                    JSONObject newVideoVO = newVideoArray.optJSONObject(i);

                    // optString returns "" for missing keys, so an entry with no category id
                    // matches no category and is skipped.
                    String videoId = newVideoVO.optString("VideoId");
                    String categoryId = newVideoVO.optString("VideoCategoryId");
                    String language = newVideoVO.optString("VideoLanguage");
                    String displayName = newVideoVO.optString("DisplayName");
                    String thumbNailName = newVideoVO.optString("ThumbnailName");
                    String searchTags = newVideoVO.optString("SearchTags");
                    String videoSizes = newVideoVO.optString("VideoSizes");
                    String videoLength = newVideoVO.optString("VideoLength");


                    // Only the first category whose id matches receives the video, because of the
                    // break below. An unmatched video is neither written nor counted as latest.
                    for (int j = 0; j < categoryVideoArray.length(); j++) {
                        JSONObject categoryObject = categoryVideoArray.optJSONObject(j);
                        if (categoryObject.optString("CategoriesId").equals(categoryId)) {
                            // Listings are kept per language, so language "ta" uses the key
                            // "VideoListing-ta".
                            String listingKey = "VideoListing-" + language;
                            JSONArray listingArray;

                            if (categoryObject.has(listingKey)) {
                                listingArray = categoryObject.optJSONArray(listingKey);
                            } else {
                                listingArray = new JSONArray();
                            }

                            JSONArray newList = new JSONArray();
                            JSONObject newListJsonObject = new JSONObject();
                            newListJsonObject.put("VideoId", videoId);
                            newListJsonObject.put("DisplayName", displayName);
                            newListJsonObject.put("ThumbnailName", thumbNailName);
                            newListJsonObject.put("VideoCategoryId", categoryId);
                            // The category id is written under both keys.
                            newListJsonObject.put("CategoriesId", categoryId);
                            newListJsonObject.put("SearchTags", searchTags);
                            newListJsonObject.put("VideoSizes", videoSizes);
                            newListJsonObject.put("VideoLength", videoLength);

                            // The new entry starts at index 0, so an id not found below ends up
                            // first: [A, B] plus C becomes [C, A, B].
                            newList.put(0, newListJsonObject);

                            boolean insertFlag = true;
                            int listIndex = 0;
                            if (mAddLatest) {
                                // The id is added here and removed again if it is found in the
                                // listing, so only ids that are actually new count as latest.
                                latestVideoList.add(0, videoId);
                            }

                            for (int k = 0; k < listingArray.length(); k++) {
                                JSONObject listObject = listingArray.optJSONObject(k);
                                // Replacing B in [A, B] works like this: newList starts as [B'],
                                // becomes [B', A] after A, then [A] after removing index 0, and
                                // finally [A, B'], which keeps B's position.
                                if (listObject.optString("VideoId").equals(videoId)) {
                                    insertFlag = false;
                                    listIndex = k;
                                    newList.remove(0);
                                    newList.put(k, newListJsonObject);

                                    if (mAddLatest) {
                                        latestVideoList.remove(videoId);
                                    }
                                } else {
                                    newList.put(listingArray.optJSONObject(k));
                                }
                            }
                            // The rebuilt array replaces the listing, and the category and root
                            // are written back explicitly.
                            categoryObject.put(listingKey, newList);
                            categoryVideoArray.put(j, categoryObject);
                            flatPlistObject.putOpt("CategoriesVideos", categoryVideoArray);

                            // The in-memory caches are touched only once VideoLibrary reports its
                            // properties allocated, and only in add-latest mode.
                            if (VideoLibrary.getInstance().getVideoPropertyAllocated()) {
                                if (mAddLatest) {
                                    VideoPropertyVO videoPropertyVO = new VideoPropertyVO(videoId, displayName, categoryId, thumbNailName, searchTags, videoSizes);
                                    VideoLibrary.getInstance().setVideoPropertyList(videoId, videoPropertyVO);
                                    // The id is prepended only to an existing, non-empty list for
                                    // the language that lacks it.
                                    if (LanguageVideoCache.INSTANCE.getMSelectedLanguageVideoId().containsKey(language) &&
                                            LanguageVideoCache.INSTANCE.getMSelectedLanguageVideoId().get(language).size() > 0 && !LanguageVideoCache.INSTANCE.getMSelectedLanguageVideoId().get(language).contains(videoId)) {
                                        LanguageVideoCache.INSTANCE.getMSelectedLanguageVideoId().get(language).add(0, videoId);
                                    }

                                    // The key is the language and category id joined without a
                                    // separator.
                                    String languageCategoryKey = language + categoryId;
                                    if (LanguageVideoCache.INSTANCE.getMLanguageWithCategoryList().containsKey(languageCategoryKey) &&
                                            LanguageVideoCache.INSTANCE.getMLanguageWithCategoryList().get(languageCategoryKey).size() > 0 && !LanguageVideoCache.INSTANCE.getMLanguageWithCategoryList().get(languageCategoryKey).contains(videoId)) {
                                        LanguageVideoCache.INSTANCE.getMLanguageWithCategoryList().get(languageCategoryKey).add(0, videoId);
                                    }

                                    if (LanguageVideoCache.INSTANCE.getLanguagePlistData().containsKey(language)) {
                                        LinkedHashMap<String, CategoryVO> categoryLists = LanguageVideoCache.INSTANCE.getLanguagePlistData().get(language);
                                        CategoryVO categoryVO = categoryLists.get(categoryId);
                                        LinkedHashMap<String, String> newVideoGetMapSave = new LinkedHashMap<>();
                                        newVideoGetMapSave.put("VideoId", videoId);
                                        newVideoGetMapSave.put("DisplayName", displayName);
                                        newVideoGetMapSave.put("VideoCategoryId", categoryId);
                                        newVideoGetMapSave.put("ThumbnailName", thumbNailName);
                                        newVideoGetMapSave.put("SearchTags", searchTags);
                                        newVideoGetMapSave.put("VideoSizes", videoSizes);
                                        newVideoGetMapSave.put("VideoLength", videoLength);

                                        // Uses the JSON listing's index, so it assumes the cached
                                        // list has the same order. A replaced entry stays at its
                                        // position, and a new one goes to index 0, since listIndex
                                        // stays 0.
                                        if (!insertFlag) {
                                            categoryVO.getVideoList().remove(listIndex);
                                        }
                                        categoryVO.getVideoList().add(listIndex, newVideoGetMapSave);
                                        categoryLists.put(categoryId, categoryVO);
                                        LanguageVideoCache.INSTANCE.getLanguagePlistData().put(language, categoryLists);
                                    }
                                }
                            }
                            break;
                        }
                    }
                }

                // The latest list is saved only when at least one new id was found.
                if (mAddLatest && latestVideoList.size() > 0) {
                    addLatestVideo(latestVideoList);
                }
                // Written once, after every payload entry has been applied.
                FileManager.getInstance().writePlistFile(AppController.getInstance(), flatPlistObject.toString(), FileManager.getInstance().mPlistFileName);

                if (VideoLibrary.getInstance().getVideoPropertyAllocated()) {
                    VideoLibrary.getInstance().setPlistData(new PlistParser().getData(flatPlistObject.toString()));
                }
            }


        } catch (Exception e) {
            // Any exception only logs. The file is then not written, and any cache changes already
            // made remain.
            Logger.log(LOG, ">>>Exception>>>>" + e.getLocalizedMessage());
        }
    }

    @Override
    protected Boolean doInBackground(JSONObject... jsonObjects) {
        // Only the first argument is processed.
        addNewVideosToPlist(jsonObjects[0]);
        // Always true, whether or not anything was updated.
        return true;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        // Runs on the main thread and fires even when nothing was merged.
        if (mVideoUpdateListener != null) {
            mVideoUpdateListener.VideosUpdatedToPlistFile();
        }
    }

    public interface VideoUpdateListener {
        void VideosUpdatedToPlistFile();
    }
}
