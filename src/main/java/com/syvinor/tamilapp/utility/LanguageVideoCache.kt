package com.syvinor.tamilapp.utility

import com.syvinor.tamilapp.model.CategoryVO

/**
 * The video catalogue of the loaded plist, split by language. Filled by
 * LanguageData.ResetCategories and kept up to date by NewVideoPlistUpdater.
 */
object LanguageVideoCache {
    /** language id -> every video id of that language, in plist order */
    val mSelectedLanguageVideoId: HashMap<String, ArrayList<String>> = HashMap()

    /** language id + category id -> the category's video ids, in plist order */
    val mLanguageWithCategoryList: HashMap<String, ArrayList<String>> = HashMap()

    /** language id -> category id -> category (display name, thumbnail, raw video maps) */
    val languagePlistData: HashMap<String, LinkedHashMap<String, CategoryVO>> = HashMap()

    fun clear() {
        mSelectedLanguageVideoId.clear()
        mLanguageWithCategoryList.clear()
        languagePlistData.clear()
    }
}
