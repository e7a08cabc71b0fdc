package com.syvinor.tamilapp.timer;

import com.syvinor.tamilapp.utility.PreferenceData;

import localization.LanguageUtils;

/**
 * The parent PIN (kept in the app preferences) and the parent mode of this process. The PIN key
 * and the mode are the ones LanguageUtils reads, so both report the same state.
 */
public class ParentModeStore {

    private static final String PARENT_PIN_KEY = "parent_mode_pin_number";

    private ParentModeStore() {
    }

    public static boolean isParentModePinExist() {
        return LanguageUtils.isParentModePinExist();
    }

    /** The saved 4-digit PIN, or null while none is set. */
    public static String getParentSavedPinNumber() {
        return PreferenceData.getInstance().getStringData(PARENT_PIN_KEY);
    }

    public static void setParentSavedPinNumber(String pinNumber) {
        PreferenceData.getInstance().setStringData(PARENT_PIN_KEY, pinNumber);
    }

    public static boolean isParentMode() {
        return LanguageUtils.isParentMode();
    }

    public static void setParentMode(boolean parentMode) {
        LanguageUtils.setParentMode(parentMode);
    }

    public static boolean isSubscribedUser() {
        return LanguageUtils.isSubscribedUser();
    }
}
