package com.syvinor.tamilapp.model

/**
 * Custom-ad and video-size settings from the plist's "Configuration" section:
 * "CustomAdsPopupEnable" ("YES" turns the custom-ad popup on), "CustomAdsPopupSessionCount"
 * (the popup is offered every N sessions), "TabMaxHDSize" and "PhoneMaxHDSize" (the largest video
 * size the device type may stream, e.g. "720p" or "1080p").
 */
object CustomAdManager {

    private const val DEFAULT_SESSION_COUNT = "1"

    private fun configValue(key: String): String? {
        val configuration = VideoLibrary.getInstance().plistData?.get("Configuration") as? Map<*, *>
        return configuration?.get(key)?.toString()
    }

    fun isCustomAdShown(): Boolean {
        return configValue("CustomAdsPopupEnable").equals("YES", ignoreCase = true)
    }

    /**
     * The session interval as text; a missing, non-numeric or non-positive value gives "1", so the
     * caller's modulo never divides by zero.
     */
    fun isCustomAdSessionCount(): String {
        val count = configValue("CustomAdsPopupSessionCount")?.trim()?.toIntOrNull()
        return if (count != null && count > 0) count.toString() else DEFAULT_SESSION_COUNT
    }

    fun tabMaxHDSize(): String? {
        return configValue("TabMaxHDSize")
    }

    fun phoneMaxHDSize(): String? {
        return configValue("PhoneMaxHDSize")
    }
}
