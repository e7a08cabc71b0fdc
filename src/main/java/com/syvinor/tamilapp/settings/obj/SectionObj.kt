/*
 * Builds the settings screen model as a list of sections, each carrying its own icons and a list
 * of rows. Titles and descriptions come from string resources through the given Context. Value
 * labels and switch states are read from PreferenceData and the current language setting at call
 * time. The result is therefore a snapshot, so a caller must call loadSettings again to see
 * preference changes.
 */
package com.syvinor.tamilapp.settings.obj

import android.content.Context
import androidx.annotation.Keep
import com.syvinor.tamilapp.R
import com.syvinor.tamilapp.model.LanguageManager
import com.syvinor.tamilapp.utility.PreferenceData
import localization.LanguageUtils

/**
 * Each section has two grid drawables, a normal one and an active one, and a prefs list typed as
 * Any that mixes PrefObj and SwitchPrefObj rows. Code reading prefs must check each element's type
 * before using it.
 */
@Keep
data class SectionObj(val settId : Int, val title : String, val gridResId : Int,
                      val gridResActiveId : Int, val prefs: ArrayList<Any>,
                      val fbGridKeyVal : String)
{


    companion object {
        /**
         * Builds a new list on every call, with two sections in fixed order: fun learning with 2
         * rows, then general with 11 rows. Row ids within the list are all distinct.
         */
        fun loadSettings(context: Context): ArrayList<SectionObj> {
            // The display names are indexed by positions found in two other LanguageManager lists,
            // so all three lists are assumed to share the same order and length.
            val supportedLangs = LanguageManager.languageSettingNames.toMutableList()
            // indexOf returns -1 when the locale language is absent from LocalizationCode; that
            // case is handled on the next line.
            val supportedIndex = LanguageManager.getInstance().LocalizationCode.indexOf(
                LanguageUtils.getLocaleLanguage()
            )

            // Falls back to the first name when there is no match; for example, a match at index 2
            // picks the third name. The result becomes the value label of row 1010.
            val appLanguageName = supportedLangs.get(if (supportedIndex == -1) 0 else supportedIndex)

            // This uses the same -1 fallback as the app language, but it looks the language up in
            // languageIdsList instead of LocalizationCode.
            val supportedLangIndex = LanguageManager.getInstance().languageIdsList.indexOf(
                LanguageUtils.getLanguage()
            )

            val videoLanguageName =  supportedLangs.get(if (supportedLangIndex == -1) 0 else supportedLangIndex)

                // The switch rows copy their boolean from PreferenceData under the same key they
                // store as prefKey, so a toggle and its stored value stay linked by that key
                // string. The last argument of each section is a fixed uppercase string that does
                // not depend on locale, unlike title.
                val items : ArrayList<SectionObj> =
                arrayListOf(
                        SectionObj(
                            1102,
                            context.getString(R.string.manage_fun_learning),
                            R.drawable.grid_tamil_katral,
                            R.drawable.grid_tamil_katral_active,
                            arrayListOf<Any>(
                                    PrefObj(
                                        1005,
                                        context.getString(R.string.manage_learning_packs_title),
                                        context.getString(R.string.manage_learning_packs_desc),
                                        R.drawable.settings_manage_learning_packs
                                    ),
                                    PrefObj(
                                        1006,
                                        context.getString(R.string.settings_progress),
                                        context.getString(R.string.settings_progress_desc),
                                        R.drawable.settings_progress_report
                                    )
                            ),
                            "MANAGE FUN LEARNING"
                        ),
                        SectionObj(
                            1105,
                            context.getString(R.string.settings_general_title),
                            R.drawable.grid_general,
                            R.drawable.grid_general_active,
                            arrayListOf<Any>(
                                    PrefObj(
                                        1010,
                                        context.getString(R.string.settings_language),
                                        context.getString(R.string.settings_language_desc),
                                        R.drawable.settins_app_language,
                                        appLanguageName
                                    ),
                                    SwitchPrefObj(
                                        1012,
                                        context.getString(R.string.settings_music),
                                        context.getString(R.string.settings_music_desc),
                                        R.drawable.ic_music,
                                        "Game_music_key",
                                        PreferenceData.getInstance().getBooleanData("Game_music_key")
                                    ),
                                    SwitchPrefObj(
                                        1013,
                                        context.getString(R.string.settings_sound),
                                        context.getString(R.string.settings_sound_desc),
                                        R.drawable.speaker_on,
                                        "Game_sound_key",
                                        PreferenceData.getInstance().getBooleanData("Game_sound_key")
                                    ),
                                    PrefObj(
                                        1004,
                                        context.getString(R.string.settings_manage_quality),
                                        context.getString(R.string.settings_download_quality_desc),
                                        R.drawable.settings_download_quality,
                                        if(PreferenceData.getInstance().getBooleanData(
                                                "show_download_dialog_preference_key"
                                            ))
                                            context.getString(
                                                R.string.media_quality_manual
                                            )
                                        else
                                            when (PreferenceData.getInstance()
                                                .getStringData("@selected_video_quality")) {
                                                "LD" -> context.getString(
                                                    R.string.media_quality_low
                                                )

                                                "HD" -> context.getString(
                                                    R.string.media_quality_high
                                                )

                                                else -> {
                                                   // The quality label is chosen in order. If the
                                                   // manual-dialog flag is true, the label is manual
                                                   // regardless of the stored quality. Otherwise "LD"
                                                   // maps to low and "HD" maps to high. Any other
                                                   // stored value, such as "SD", falls through to
                                                   // medium.
                                                   context.getString(
                                                        R.string.media_quality_medium
                                                    )
                                                }
                                            }
                                            ), PrefObj(
                                        1106,
                                        context.getString(R.string.settings_feedback),
                                        context.getString(R.string.settings_feedback_desc),
                                        R.drawable.settings_feedback
                                    ),
                                    PrefObj(
                                        1016,
                                        context.getString(R.string.settings_support),
                                        context.getString(R.string.settings_support_desc),
                                        R.drawable.settings_support
                                    ), PrefObj(
                                        1017,
                                        context.getString(R.string.settings_rate_us),
                                        context.getString(R.string.settings_rate_us_desc),
                                        R.drawable.settings_rate_us
                                    ), PrefObj(
                                        1020,
                                        context.getString(R.string.settings_moreapps),
                                        context.getString(R.string.settings_moreapps_desc),
                                        R.drawable.settings_more_apps
                                    ), PrefObj(
                                        1018,
                                        context.getString(R.string.settings_privacy),
                                        context.getString(R.string.settings_privacy_desc),
                                        R.drawable.settings_privacy
                                    ),
                                    PrefObj(
                                        1019,
                                        context.getString(R.string.settings_about),
                                        null,
                                        R.drawable.settings_about
                                    ), PrefObj(
                                        1015,
                                        context.getString(R.string.settings_share),
                                        null,
                                        R.drawable.settings_share
                                    )
                            ),
                            "GENERAL"
                        )


                )
            // The list is mutable and unshared, so a caller may reorder or filter it without
            // affecting later calls.
            return items
        }
    }
}
