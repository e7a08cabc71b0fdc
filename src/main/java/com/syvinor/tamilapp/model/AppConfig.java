/*
 * Keeps a few app-wide settings (a day count for expiry warnings, a download limit, a privacy URL
 * and two flags) in one shared object that getInstance creates on first use. Callers read and
 * write these values through plain getters and setters. The values live only in memory.
 */
package com.syvinor.tamilapp.model;

public class AppConfig {

    private static AppConfig mInstance = null;

    private int DaysForSubscriptionExpiryDateWarning;

    private int FreeRegDownloadLimit;

    private String PrivacyUrl;

    /**
     * Read by isConfigurationEnable. Both setConfigurationEnable and setIsConfigurationEnable
     * write this same field, so either name has the same effect.
     */
    private boolean isConfigurationEnable = false;

    public boolean isVideoAnanlyticsBySession() {
        return isVideoAnanlyticsBySession;
    }

    public void setVideoAnanlyticsBySession(boolean videoAnanlyticsBySession) {
        isVideoAnanlyticsBySession = videoAnanlyticsBySession;
    }

    private boolean isVideoAnanlyticsBySession =false;

    public boolean isConfigurationEnable() {
        return isConfigurationEnable;
    }

    public void setConfigurationEnable(boolean isConfigurationEnable) {
        this.isConfigurationEnable = isConfigurationEnable;
    }

    public void setIsConfigurationEnable(boolean isConfigurationEnable) {
        this.isConfigurationEnable = isConfigurationEnable;
    }

    /**
     * Creates the object lazily on the first call. The constructor is public, so an object made
     * with new holds its own values and is not the one other callers get here.
     */
    public static AppConfig getInstance() {
        if (mInstance == null) {
            mInstance = new AppConfig();
        }
        return mInstance;
    }

    public int getDaysForSubscriptionExpiryDateWarning() {
        return DaysForSubscriptionExpiryDateWarning;
    }

    public void setDaysForSubscriptionExpiryDateWarning(int daysForSubscriptionExpiryDateWarning) {
        DaysForSubscriptionExpiryDateWarning = daysForSubscriptionExpiryDateWarning;
    }

    public int getFreeRegDownloadLimit() {
        return FreeRegDownloadLimit;
    }

    public void setFreeRegDownloadLimit(int freeRegDownloadLimit) {
        FreeRegDownloadLimit = freeRegDownloadLimit;
    }

    public String getPrivacyUrl() {
        return PrivacyUrl;
    }

    public void setPrivacyUrl(String privacyUrl) {
        PrivacyUrl = privacyUrl;
    }

    public AppConfig() {
    }
}
