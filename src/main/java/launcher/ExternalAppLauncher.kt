package launcher

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri

/**
 * Opens what lies outside the app: the Play Store page of this or another app, another installed
 * app, or a web page in the browser.
 */
object ExternalAppLauncher {

    private const val PLAY_STORE_DETAILS_URL = "https://play.google.com/store/apps/details?id="
    private const val PLAY_STORE_SUBSCRIPTIONS_URL = "https://play.google.com/store/account/subscriptions"

    /**
     * Opens this app's Play Store page (to rate or update it); with subscriptionPage true, the
     * store's subscriptions page for this app instead. The Play Store app is tried first, then
     * the web page.
     */
    fun rateIntentForUrl(activity: Activity, subscriptionPage: Boolean) {
        val packageName = activity.packageName
        if (subscriptionPage) {
            activity.startActivity(storeIntent(String.format("%s?id=%s", PLAY_STORE_SUBSCRIPTIONS_URL, packageName)))
            return
        }
        try {
            activity.startActivity(storeIntent("market://details?id=$packageName"))
        } catch (e: ActivityNotFoundException) {
            activity.startActivity(storeIntent(PLAY_STORE_DETAILS_URL + packageName))
        }
    }

    /** The web address of this app's Play Store page (e.g. for sharing). */
    fun getPlayStoreUrl(context: Context): String {
        return PLAY_STORE_DETAILS_URL + context.packageName
    }

    /** Shows the url in the browser; a null or empty url does nothing. */
    fun openBrowser(activity: Activity, url: String?) {
        if (url.isNullOrEmpty()) return
        try {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } catch (e: ActivityNotFoundException) {
        }
    }

    /** True when the app with this package name is installed. */
    fun appInstalledOrNot(packageName: String?, context: Context?): Boolean {
        if (packageName.isNullOrEmpty() || context == null) return false
        return try {
            context.packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }

    /** Starts the installed app with this package name, or opens its Play Store page. */
    fun openOrDownloadOtherAppNavigation(activity: Activity, packageName: String) {
        val launchIntent = if (appInstalledOrNot(packageName, activity))
            activity.packageManager.getLaunchIntentForPackage(packageName) else null
        if (launchIntent != null) {
            activity.startActivity(launchIntent)
            return
        }
        try {
            activity.startActivity(storeIntent("market://details?id=$packageName"))
        } catch (e: ActivityNotFoundException) {
            activity.startActivity(storeIntent(PLAY_STORE_DETAILS_URL + packageName))
        }
    }

    private fun storeIntent(url: String): Intent {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        // The store page opens as its own document and task and stays out of the back stack.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT or Intent.FLAG_ACTIVITY_MULTIPLE_TASK or Intent.FLAG_ACTIVITY_NO_HISTORY)
        return intent
    }
}
