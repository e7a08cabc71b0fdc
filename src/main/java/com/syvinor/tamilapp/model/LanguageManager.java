/*
 * Maps a language id to the theme colour and drawable resources named after it, and keeps arrays
 * of names and codes for the supported languages. Each lookup builds a resource name from a fixed
 * prefix, the language id and a suffix. It then turns hyphens into underscores and resolves the
 * name with Resources.getIdentifier against the app's package, so a missing resource yields 0
 * rather than an error. initTheme runs the colour lookup five times and stores the ids in the
 * public colour fields of the single shared instance, where other code reads them afterwards.
 */
package com.syvinor.tamilapp.model;

import android.content.Context;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;

import com.syvinor.tamilapp.R;
import com.syvinor.tamilapp.application.AppController;

import localization.LanguageUtils;
import logging.Logger;

/**
 * LANGUAGE VALUE OBJECT
 * HOLDS LANGUAGE DETAILS & THEME COLORS TO APPLY
 */
public class LanguageManager {
    public static final String LANG_ENGLISH = "";

    private static LanguageManager languageVO;

    public static final String CODE_TAMIL = "ta";
    public static final String CODE_HINDI = "hi";
    private static final String LANG_TAMIL = "ta";
    private static final String LANG_INDIA = "en-IN";

    /**
     * The arrays from here share one order (english-us, english-in, spanish, portuguese, french,
     * tamil, hindi). So the same index picks the same language in languageIdsList,
     * languageSettingNames, languageSupportMailNames, languageSpeechCode, languageGlobalizedCode
     * and LocalizationCode.
     */
    public final String[] languageIdsList = {"english-us", "english-in", "spanish", "portuguese", "french", "tamil", "hindi"};

    public static final String[] languageSettingNames = {"English","English (India)","Español","Português","Français", "தமிழ்","हिंदी"};
    public static final String[] languageSupportMailNames = { "English","English (India)", "Spanish", "Portuguese", "French", "Tamil", "Hindi" };
    /**
     * This array and languageSettingsFlags use a different order, with Hindi at index 3 and French
     * last. An index here must not be used with languageIdsList, and the two arrays must be kept
     * in step when a language is added.
     */
    public static final String[] languageSettings = { "English","English (India)","Español", "हिंदी", "Português", "தமிழ்", "Français"};
    public static final Integer[] languageSettingsFlags = {
            R.drawable.ic_flag_english_us_oval,
            R.drawable.ic_flag_english_in_oval,
            R.drawable.ic_flag_spanish_oval,
            R.drawable.ic_flag_hindi_oval,
            R.drawable.ic_flag_portuguese_oval,
            R.drawable.ic_flag_tamil_oval,
            R.drawable.ic_flag_french_oval,
    };
    /**
     * The Tamil and Hindi entries reuse en_IN as their speech code, while their globalized codes
     * below are ta-IN and hi-IN.
     */
    public final String[] languageSpeechCode = {"en_US","en-IN", "es_ES", "pt_PT", "fr_FR", "en_IN", "en_IN"};
    public final String[] languageGlobalizedCode = {"en-US","en-IN", "es-ES", "pt-PT", "fr-FR", "ta-IN", "hi-IN"};
    public final String[] LocalizationCode = {"en-US","en-IN","es", "pt", "fr", LANG_TAMIL, "hi"};
    public final String[] languageVideoIdsCode = { "_US_","_ES_", "_PT_", "_FR_", "_TA_", "_HI_"};
    /**
     * Starts with "all", so index i+1 here matches index i of languageIdsList.
     */
    public final String[] languageNamesWithAll = {"all","english-us","english-in", "spanish", "portuguese", "french", "tamil", "hindi"};
    /**
     * Refers to static constants declared further down. This works because they are compile-time
     * constants, inlined whatever their declaration order.
     */
    public final String[] LoadedLocalizationCode = {CODE_SPANISH, CODE_PORTUGUESE, LANG_FRANCE};
    private static final String LANG_ENGLISH_US = "en-US";
    public static final String CODE_SPANISH = "es";
    public static final String CODE_PORTUGUESE = "pt";
    private static final String LANG_FRANCE = "fr";
    private static final String LANG_SPANISH = "es";
    private static final String LANG_PORTUGUESE = "pt";
    private static final String LANG_HINDI = "hi";

    /* COLOR TYPE FOR FLAG */
    public static final int ALPHA_BG = 10;
    public static final int ALPHA_BG_CIRCLE = 15;
    public static final int ALPHA_BG_LIGHT = 30;
    public static final int ALPHA_BG_HALF = 90;
    public static final int ALPHA_PRIMARY_LIGHT = 70;
    /* LANG COLOR INDICATORS */
    public static final String FLAG_RECT = "rect";
    public static final String FLAG_OVAL = "oval";
    public static final String FLAG_CIRCLE = "circle";
    /* INDICATOR COLORS*/
    private static final String TYPE_TRANSPARENT = "trans";
    private static final String TYPE_HEADER = "header";
    private static final String TYPE_BUTTON = "btn";
    private static final String TYPE_TEXT = "text";
    private static final String TYPE_DD_BG = "dd";
    private static final String TYPE_GRADIENT = "gradient";

    private static final String TAG = "LanguageVO";

    /*
     THESE VARIABLES HOLDS LANGUAGE COLORS
     */
    @ColorRes
    public int mLangPrimaryColor;
    @ColorRes
    public int mLangAccentColor;
    @ColorRes
    public int mLangTxtColor;
    @ColorRes
    public int mLangGradientColor;
    @ColorRes
    public int mLangDDBgColor;

    /**
     * SINGLE INSTANCE TO RETURN OBJECT
     */
    public static LanguageManager getInstance() {
        if (languageVO == null) {
            languageVO = new LanguageManager();
        }
        return languageVO;
    }

    /**
     * Private, so getInstance is the only way to get an instance.
     */
    private LanguageManager() {
    }

    /**
     * TO GET LANGUAGE RESOURCE COLOR ID
     *
     * @param langId  slected language id
     * @param type    color pallet from language specifically designed
     * @return R.color id
     */
    @ColorRes
    private int getLangColor(Context context, String langId, String type) {
        // Example: langId "english-us" with type "header" gives clr_flag_english-us_header, which
        // becomes clr_flag_english_us_header after the replace. The whole name is rewritten, so
        // hyphens in either part become underscores.
        String resName = "clr_flag_" + langId + "_" + type;
        resName = resName.replace("-", "_");
        Logger.log(TAG, "getLangColor() resName\t" + resName);
        // Returns 0 when no colour of that name exists in the app's package.
        return context.getResources().getIdentifier(resName, "color", AppController.getInstance().getPackageName());
    }

    /**
     * Chuchu Logo in Header
     *
     * @param langId  slected language id
     * @return R.Drawable id
     */
    @DrawableRes
    public int getChuChuLogo(Context context, String langId) {
        String resName;
        // When the multiple-language flag is off, the name gets an extra "_es" suffix. For langId
        // "en-IN" the lookup then ends in en_IN_es instead of en_IN.
        if (LanguageUtils.IS_MULTIPLE_LANGUAGE) {
            resName = "ic_tab_syvinor_logo_" + langId;
        } else {
            resName = "ic_tab_syvinor_logo_" + langId + "_es";
        }
        resName = resName.replace("-", "_");
        Logger.log(TAG, "getChuChuLogo  resName\t" + resName + " mLangId \t " + langId);
        // Resolves against AppController's package name rather than the given context's, and
        // returns 0 if no drawable has that name.
        return context.getResources().getIdentifier(resName, "drawable", AppController.getInstance().getPackageName());
    }


    /**
     * TO GET LANGUAGE IMAGE RESOURCE ID
     *
     * @param langId    slected language id
     * @param flagShape language indicator shape
     * @return R.Drawable id
     */
    @DrawableRes
    public int getLangFlag(Context context, String langId, String flagShape) {
        // Example: getLangFlag(ctx, "english-us", FLAG_OVAL) looks up ic_flag_english_us_oval, the
        // same drawable listed first in languageSettingsFlags.
        String resName = "ic_flag_" + langId + "_" + flagShape;
        resName = resName.replace("-", "_");
        Logger.log(TAG, "onItemChanged getLangFlag() resName\t" + resName);
        return context.getResources().getIdentifier(resName, "drawable", AppController.getInstance().getPackageName());
    }

    /**
     * USED TO INITIALIZE THEME COLOR FROM ITS RESPECTIVE VALUE OBJECT
     *
     * @param langId  update language id
     */
    public void initTheme(Context context, String langId) {
        // Writes through getInstance() rather than this; with the private constructor these are
        // the fields of the one shared instance. The five fields keep their previous ids until
        // this runs, and each gets 0 for a colour type the language has no resource for.
        getInstance().mLangPrimaryColor = getLangColor(context, langId, LanguageManager.TYPE_HEADER);
        getInstance().mLangAccentColor = getLangColor(context, langId, LanguageManager.TYPE_BUTTON);
        getInstance().mLangTxtColor = getLangColor(context, langId, LanguageManager.TYPE_TEXT);
        getInstance().mLangGradientColor = getLangColor(context, langId, LanguageManager.TYPE_GRADIENT);
        getInstance().mLangDDBgColor = getLangColor(context, langId, LanguageManager.TYPE_DD_BG);
    }

}
