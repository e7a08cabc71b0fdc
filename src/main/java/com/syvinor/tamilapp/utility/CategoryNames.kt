package com.syvinor.tamilapp.utility

import com.syvinor.tamilapp.model.VideoLibrary

/**
 * Language-specific views of the catalogue held in LanguageVideoCache.
 */
object CategoryNames {

    /** Every video id of the language, in plist order (a copy; empty when none). */
    fun getVideosId(lang: String?): ArrayList<String> {
        val ids = LanguageVideoCache.mSelectedLanguageVideoId[lang ?: ""]
        return if (ids != null) ArrayList(ids) else ArrayList()
    }

    /** The free videos (plist "FreeVideos") that belong to the language. */
    fun getFilterFreeVideos(lang: String?): ArrayList<String> {
        val langVideos = LanguageVideoCache.mSelectedLanguageVideoId[lang ?: ""] ?: return ArrayList()
        val freeVideos = ArrayList<String>()
        for (videoId in VideoLibrary.getInstance().totalFreeVideoList) {
            if (langVideos.contains(videoId) && !freeVideos.contains(videoId)) {
                freeVideos.add(videoId)
            }
        }
        return freeVideos
    }

    /** The category's name in the language; the id itself when the plist gives none. */
    fun getCategoryDisplayName(lang: String?, categoryId: String?): String {
        if (categoryId == null) {
            return ""
        }
        val name = LanguageVideoCache.languagePlistData[lang ?: ""]?.get(categoryId)?.categoryDisplayName
        return if (name.isNullOrEmpty()) categoryId else name
    }
}
