/*
 * Turns the plist held by VideoLibrary into the lookup caches in LanguageVideoCache and
 * VideoLibrary, through one lazily created shared instance. ResetCategories clears the language
 * cache, passes each category map to addCategory, rebuilds the free-video list and then calls
 * setLatestVideos. addCategory turns each "VideoListing-" entry of a category into that language's
 * CategoryVO, its list of category video ids and its list of language video ids, and registers
 * every video's VideoPropertyVO. setLatestVideos filters by the language video ids built by
 * addCategory, so it is only correct after the categories have been read.
 */
package com.syvinor.tamilapp.model;

import android.content.Context;

import com.syvinor.tamilapp.utility.LanguageVideoCache;
import com.syvinor.tamilapp.utility.PreferenceData;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import logging.Logger;

/**
 * Builds the per-language catalogue from the loaded plist (VideoLibrary.getPlistData()).
 * <p>
 * Plist keys read here: "CategoriesVideos" is a list of categories, each with "CategoriesId",
 * "CategoriesName" (default display name), optional "CatDisplayNames" (language id -> name),
 * optional "ThumbnailName", and one "VideoListing-&lt;language id&gt;" list per language holding
 * the video maps (VideoId, DisplayName, ThumbnailName, VideoCategoryId, SearchTags, VideoSizes,
 * VideoLength, optional YoutubeId and CompilationYoutubeId). "FreeVideos" lists the ids free
 * users may watch.
 */
public class LanguageData {

    private static final String TAG = "LanguageData";
    private static final String LISTING_PREFIX = "VideoListing-";

    private static LanguageData mInstance = null;

    /**
     * Only creation is synchronized; the instance has no fields, so every call works on the shared
     * caches.
     */
    public static synchronized LanguageData getInstance() {
        if (mInstance == null) {
            mInstance = new LanguageData();
        }
        return mInstance;
    }

    private LanguageData() {
    }

    /**
     * Language id for a localization code, e.g. "ta" gives "tamil". An unknown code gives the
     * first language id.
     */
    public String getLanguageIFromLocalizationCode(String localizationCode) {
        LanguageManager languageManager = LanguageManager.getInstance();
        // indexOf gives -1 for an unknown or null code. The length check also covers a code whose
        // position has no matching language id, e.g. index 3 when only two ids exist, which falls
        // back to id 0.
        int pos = Arrays.asList(languageManager.LocalizationCode).indexOf(localizationCode);
        if (pos < 0 || pos >= languageManager.languageIdsList.length) {
            pos = 0;
        }
        return languageManager.languageIdsList[pos];
    }

    /**
     * Rebuilds the catalogue caches from the plist: categories and video ids of every language in
     * the plist, the video property map, the free-video list, and the latest videos of the given
     * language.
     */
    @SuppressWarnings("unchecked")
    public void ResetCategories(String lang, Context context) {
        LinkedHashMap<String, Object> plistData = VideoLibrary.getInstance().getPlistData();
        // The cache is cleared before the null check, so with no plist the language caches end up
        // empty instead of stale, while the free and latest lists keep their previous contents.
        LanguageVideoCache.INSTANCE.clear();
        if (plistData == null) {
            return;
        }

        Object categories = plistData.get("CategoriesVideos");
        if (categories instanceof List) {
            for (Object categoryObj : (List<Object>) categories) {
                if (categoryObj instanceof Map) {
                    addCategory((Map<String, Object>) categoryObj);
                }
            }
        }

        ArrayList<String> freeVideos = new ArrayList<>();
        Object freeList = plistData.get("FreeVideos");
        if (freeList instanceof List) {
            for (Object videoId : (List<Object>) freeList) {
                // Ids are compared in their string form, so a number 12 and a string "12" give a
                // single "12" entry.
                if (videoId != null && !freeVideos.contains(videoId.toString())) {
                    freeVideos.add(videoId.toString());
                }
            }
        }
        VideoLibrary.getInstance().setTotalFreeVideoList(freeVideos);

        // Must follow the category loop, because it keeps only ids found in the language video ids
        // that loop has just built.
        setLatestVideos(lang);
        VideoLibrary.getInstance().setLastLoadedLanguage(lang);
        Logger.log(TAG, "ResetCategories " + lang + " languages " + LanguageVideoCache.INSTANCE.getLanguagePlistData().keySet());
    }

    @SuppressWarnings("unchecked")
    private void addCategory(Map<String, Object> category) {
        String categoryId = stringValue(category.get("CategoriesId"));
        // A category without an id adds nothing for any language.
        if (categoryId == null) {
            return;
        }
        String defaultName = stringValue(category.get("CategoriesName"));
        Map<String, Object> displayNames = category.get("CatDisplayNames") instanceof Map
                ? (Map<String, Object>) category.get("CatDisplayNames") : null;
        String thumbnail = stringValue(category.get("ThumbnailName"));

        for (Map.Entry<String, Object> entry : category.entrySet()) {
            if (!entry.getKey().startsWith(LISTING_PREFIX) || !(entry.getValue() instanceof List)) {
                continue;
            }
            // For example, "VideoListing-tamil" gives the language "tamil".
            String language = entry.getKey().substring(LISTING_PREFIX.length());

            ArrayList<LinkedHashMap> videoMaps = new ArrayList<>();
            ArrayList<String> categoryVideoIds = new ArrayList<>();
            for (Object videoObj : (List<Object>) entry.getValue()) {
                if (!(videoObj instanceof Map)) {
                    continue;
                }
                Map<String, Object> video = (Map<String, Object>) videoObj;
                String videoId = stringValue(video.get("VideoId"));
                if (videoId == null) {
                    continue;
                }
                LinkedHashMap<String, String> videoMap = new LinkedHashMap<>();
                // Every field is copied as text; null and JSON null values become null entries.
                for (Map.Entry<String, Object> field : video.entrySet()) {
                    videoMap.put(field.getKey(), stringValue(field.getValue()));
                }
                // videoMaps keeps a video that is listed twice, while both id lists hold it only
                // once.
                videoMaps.add(videoMap);
                if (!categoryVideoIds.contains(videoId)) {
                    categoryVideoIds.add(videoId);
                }

                VideoPropertyVO property = new VideoPropertyVO(videoId, videoMap.get("DisplayName"),
                        categoryId, videoMap.get("ThumbnailName"), videoMap.get("SearchTags"),
                        videoMap.get("VideoSizes"));
                property.setYoutubeId(videoMap.get("YoutubeId"));
                property.setmCompilationYoutubeId(videoMap.get("CompilationYoutubeId"));
                // Properties are keyed by video id alone, so when the same id appears under
                // another language or category, the one read last replaces the earlier one, along
                // with its category id.
                VideoLibrary.getInstance().setVideoPropertyList(videoId, property);

                ArrayList<String> languageVideoIds = LanguageVideoCache.INSTANCE.getMSelectedLanguageVideoId().get(language);
                if (languageVideoIds == null) {
                    languageVideoIds = new ArrayList<>();
                    LanguageVideoCache.INSTANCE.getMSelectedLanguageVideoId().put(language, languageVideoIds);
                }
                if (!languageVideoIds.contains(videoId)) {
                    languageVideoIds.add(videoId);
                }
            }

            // The name falls back from the language's display name to CategoriesName and then to
            // the category id.
            String displayName = displayNames != null ? stringValue(displayNames.get(language)) : null;
            if (displayName == null) {
                displayName = defaultName != null ? defaultName : categoryId;
            }
            LinkedHashMap<String, CategoryVO> languageCategories = LanguageVideoCache.INSTANCE.getLanguagePlistData().get(language);
            if (languageCategories == null) {
                languageCategories = new LinkedHashMap<>();
                LanguageVideoCache.INSTANCE.getLanguagePlistData().put(language, languageCategories);
            }
            // A repeated category id in the same language replaces the earlier CategoryVO but
            // keeps its original position in the LinkedHashMap.
            languageCategories.put(categoryId, new CategoryVO(categoryId, displayName, thumbnail, videoMaps));
            // The key is the language and category id joined directly, e.g. "tamil" and "5" give
            // "tamil5".
            LanguageVideoCache.INSTANCE.getMLanguageWithCategoryList().put(language + categoryId, categoryVideoIds);
        }
    }

    /**
     * Fills the latest-video list (volley.AppConfig) with the stored "latest_video_id" ids that
     * belong to the language.
     */
    public void setLatestVideos(String lang) {
        // Cleared first, so a language with no stored ids ends up with an empty list.
        com.syvinor.tamilapp.volley.AppConfig.getInstance().getLatest_VideoClear();
        if (!PreferenceData.getInstance().IsKeyContains("latest_video_id")) {
            return;
        }
        try {
            JSONArray latestVideos = new JSONArray(PreferenceData.getInstance().getStringData("latest_video_id"));
            // This is null when the plist had no listing for the language, and then nothing is
            // added.
            ArrayList<String> languageVideoIds = LanguageVideoCache.INSTANCE.getMSelectedLanguageVideoId().get(lang);
            for (int i = 0; i < latestVideos.length(); i++) {
                // Entries are trimmed so that stored ids with spaces still match the plist ids.
                String videoId = latestVideos.optString(i).trim();
                if (languageVideoIds != null && languageVideoIds.contains(videoId)) {
                    com.syvinor.tamilapp.volley.AppConfig.getInstance().addLatest_Video(videoId);
                }
            }
        } catch (Exception e) {
            // Stored text that is not a JSON array throws in the constructor, so the list stays
            // empty.
            e.printStackTrace();
        }
    }

    private static String stringValue(Object value) {
        // JSON null counts as missing, so it never becomes the text "null".
        if (value == null || value == org.json.JSONObject.NULL) {
            return null;
        }
        return value.toString();
    }
}
