package com.syvinor.tamilapp.utility

import androidx.annotation.Keep
import com.syvinor.tamilapp.model.VideoLibrary
import com.syvinor.tamilapp.roomdb.WatchCountDb
import logging.Logger
import org.json.JSONArray
import org.json.JSONObject

/**
 * Video search by terms and the locally most-watched videos.
 */
object RecommendedVideo {

    private const val TAG = "RecommendedVideo"

    /** The current language's watched videos, most watched first (see assignLocalAvgList). */
    var localAvgList: ArrayList<String> = ArrayList()
        private set

    /**
     * A watch that was going on when the app was left: video id, watched seconds, the number of
     * plays they cover, the video language, and how it was played ("Downloaded"/"Streaming",
     * "ChromeCast"/"VideoPlayer"). Stored as JSON until the next video screen records it.
     */
    @Keep
    data class WatchDataFromQuitApp(
        val videoId: String?,
        val watchTime: Int,
        val itemTime: Int,
        val language: String?,
        val videoType: String?,
        val playerType: String?
    )

    /** The search words of a query: its space-separated words, each once, in order. */
    fun getAndConditionTerms(query: String?): ArrayList<String> {
        val terms = ArrayList<String>()
        if (query == null) {
            return terms
        }
        for (word in query.lowercase().split(Regex("\\s+"))) {
            if (word.isNotEmpty() && !terms.contains(word)) {
                terms.add(word)
            }
        }
        return terms
    }

    /**
     * The videos of the list whose name or search tags contain at least one of the terms, those
     * matching the most terms first (list order among equals).
     */
    fun getMatchingMaximum(videoIds: ArrayList<String>?, terms: ArrayList<String>?): ArrayList<String> {
        val result = ArrayList<String>()
        if (videoIds == null || terms.isNullOrEmpty()) {
            return result
        }
        val matches = ArrayList<Pair<String, Int>>()
        for (videoId in videoIds) {
            val property = VideoLibrary.getInstance().getVideoPropertyList(videoId) ?: continue
            val searchText = ((property.getmDisplayName() ?: "") + " " + (property.searchTag ?: "")).lowercase()
            val count = terms.count { searchText.contains(it) }
            if (count > 0) {
                matches.add(Pair(videoId, count))
            }
        }
        matches.sortedByDescending { it.second }.forEach { result.add(it.first) }
        return result
    }

    /**
     * The videos the config's search keywords ("search_key_words": keyword -> video ids, as a
     * list or comma-separated text) give for the terms.
     */
    fun getCommonSearchList(terms: ArrayList<String>?): ArrayList<String> {
        val result = ArrayList<String>()
        if (terms.isNullOrEmpty() || !PreferenceData.getInstance().IsKeyContains("search_key_words")) {
            return result
        }
        try {
            val keyWords = JSONObject(PreferenceData.getInstance().getStringData("search_key_words"))
            val keys = keyWords.keys()
            while (keys.hasNext()) {
                val key = keys.next()
                if (!terms.contains(key.lowercase().trim())) {
                    continue
                }
                val value = keyWords.opt(key)
                val ids = if (value is JSONArray) {
                    (0 until value.length()).map { value.optString(it) }
                } else {
                    value?.toString()?.split(",") ?: emptyList()
                }
                ids.map { it.trim() }
                    .filter { it.isNotEmpty() && VideoLibrary.getInstance().getVideoPropertyKeyValid(it) }
                    .forEach { result.add(it) }
            }
        } catch (e: Exception) {
            Logger.log(TAG, "getCommonSearchList " + e.localizedMessage)
        }
        return result
    }

    /** Removes repeated ids from the list in place, keeping each first occurrence. */
    fun removeDuplicate(videoIds: ArrayList<String>?) {
        if (videoIds == null) {
            return
        }
        val unique = LinkedHashSet(videoIds)
        videoIds.clear()
        videoIds.addAll(unique)
    }

    /**
     * Rebuilds localAvgList from the watch counts: the language's videos that were watched,
     * ordered by average watched seconds per view (most first).
     */
    fun assignLocalAvgList(lang: String?) {
        val languageVideos = CategoryNames.getVideosId(lang)
        val watched = WatchCountDb.WatchCountDatabase.getINSTANCE().daoWatchCount().fetchAllVideos()
            .filter { it.viewCount > 0 && languageVideos.contains(it.videoId) }
            .sortedByDescending { it.songWatchedDuration / it.viewCount }
        localAvgList = ArrayList(watched.map { it.videoId })
    }
}
