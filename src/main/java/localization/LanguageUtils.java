package localization;

import com.syvinor.tamilapp.utility.PreferenceData;

/**
 * The user's languages and user type, read from and written to the app preferences (PreferenceData)
 * under the keys the other writers use: the app (localization) language, the video language, and
 * the subscription/ownership flags. Parent mode lasts only for the running process.
 */
public class LanguageUtils {

    /** False: the app shows only its own language (LANGUAGE_APP_INDEX) besides the first one. */
    public static final boolean IS_MULTIPLE_LANGUAGE = false;
    /** Index of this app's language in LanguageManager's parallel language arrays ("tamil", "ta"). */
    public static final int LANGUAGE_APP_INDEX = 5;
    /** Preference key of the video language (a LanguageManager.languageIdsList value). */
    public static final String LANGUAGE_kEY = "com.syvinor.tamilapp.app_video_lang";

    private static final String LOCALE_LANGUAGE_KEY = "com.syvinor.tamilapp.app_localization_lang";
    private static final String SUBSCRIBED_USER_KEY = "subscribeUserKey";
    private static final String OWNED_APP_KEY = "user_buy_this_product";
    private static final String FREE_USER_KEY = "freeUserKey";
    private static final String PARENT_PIN_KEY = "parent_mode_pin_number";
    /** The stored video language before any is chosen; ConfigDataActivity replaces it. */
    private static final String DEFAULT_LANGUAGE = "english";

    /** True until the learning intro video has been watched to its end in this process. */
    public static boolean isFunLearningAnimNeedToShow = true;

    private static boolean sParentMode = false;

    private LanguageUtils() {
    }

    public static String getLanguage() {
        return PreferenceData.getInstance().getStringData(LANGUAGE_kEY, DEFAULT_LANGUAGE);
    }

    public static void setLanguage(String language) {
        PreferenceData.getInstance().setStringData(LANGUAGE_kEY, language);
    }

    /** The app's localization code ("ta", "en-US", ...), "" while none is chosen. */
    public static String getLocaleLanguage() {
        return PreferenceData.getInstance().getStringData(LOCALE_LANGUAGE_KEY, "");
    }

    public static void setLocaleLanguage(String localeLanguage) {
        PreferenceData.getInstance().setStringData(LOCALE_LANGUAGE_KEY, localeLanguage);
    }

    /** The user is on an active (trial or promo) subscription. */
    public static boolean isSubscribedUser() {
        return PreferenceData.getInstance().getBooleanData(SUBSCRIBED_USER_KEY);
    }

    /** The user bought the app. */
    public static boolean isUserOwnedApp() {
        return PreferenceData.getInstance().getBooleanData(OWNED_APP_KEY);
    }

    /** The user's subscription ended and the app is not bought. */
    public static boolean isFreeUser() {
        return !isUserOwnedApp() && PreferenceData.getInstance().getBooleanData(FREE_USER_KEY);
    }

    /** A parent PIN has been set. */
    public static boolean isParentModePinExist() {
        String pin = PreferenceData.getInstance().getStringData(PARENT_PIN_KEY);
        return pin != null && !pin.isEmpty();
    }

    public static boolean isParentMode() {
        return sParentMode;
    }

    public static void setParentMode(boolean parentMode) {
        sParentMode = parentMode;
    }
}
