/*
 * Opens the user's email apps with a prepared message, either a general one or a support report
 * filled with device details. sendSupportMail builds that report as HTML and derives a plain-text
 * copy from it. It passes both to sendMail. sendMail first checks that some app handles mailto:
 * links. It then makes one send intent per such app and wraps them all in a single chooser.
 * getRamSize supplies the RAM figure for the report.
 */
package com.syvinor.tamilapp.utility

import android.app.Activity
import android.app.ActivityManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Parcelable
import android.text.Html
import android.text.Spanned
import android.util.Log
import android.widget.Toast
import com.syvinor.tamilapp.R
import com.syvinor.tamilapp.manager.SharedComponentsManager
import com.syvinor.tamilapp.model.LanguageManager
import localization.LanguageUtils

class MailHelper
{
    companion object
    {

        @Suppress("DEPRECATION")
        private fun getRamSize(activity: Activity?): Long
        {
            activity ?: return 0L

            val activityManager = activity.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager?
            val memInfo = ActivityManager.MemoryInfo()
            activityManager?.getMemoryInfo(memInfo)
            return memInfo.totalMem
        }

        fun sendMail(activity: Activity?,
                     subject: String?,
                     normalText: String?,
                     htmlText: String?,
                     to: Array<String>?)
        {
            // Needs an activity, a subject and at least one body form, either plain or HTML. If
            // any of these is missing, the method returns silently and shows nothing.
            if(activity == null || subject == null || (normalText == null && htmlText == null))
                return

            // The mailto: query only finds which apps handle email. This keeps the chooser from
            // listing every app that accepts ACTION_SEND.
            val emailSelectorIntent = Intent(Intent.ACTION_SENDTO)
            emailSelectorIntent.data = Uri.parse("mailto:")
            val resInfo = activity.packageManager?.queryIntentActivities(emailSelectorIntent, 0) ?: listOf()

            // When no app handles email, a dialog with the not-installed message is shown through
            // subscriptionValidation instead of the chooser.
            if(resInfo.isEmpty())
            {
                SharedComponentsManager.getInstance().subscriptionValidation.setActiveInternetView(activity,
                                                                                                   activity.getString(R.string.al_configuration_title),
                                                                                                   "",
                                                                                                   activity.getString(R.string.mail_client_not_installed_msg),
                                                                                                   activity.getString(R.string.al_ok_btn),
                                                                                                   "",
                                                                                                   null,
                                                                                                   1029)
                return
            }

            val intentsList = ArrayList<Intent>()
            for(resolveInfo in resInfo)
            {
                Log.d("ShareTest", "package:: " + resolveInfo.activityInfo?.packageName)

                val packageName = resolveInfo.activityInfo.packageName
                // Each intent is pinned to one app's component, so that app appears as its own
                // chooser entry carrying the same extras.
                val emailIntent = Intent(Intent.ACTION_SEND)
                emailIntent.type = "text/email"
                emailIntent.setComponent(ComponentName(packageName, resolveInfo.activityInfo.name))
                emailIntent.setPackage(packageName)

                emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject)

                // Extras are added only when present, so a message can carry the HTML body, the
                // plain body, or both.
                if(to != null)
                    emailIntent.putExtra(Intent.EXTRA_EMAIL, to)
                if(htmlText != null)
                    emailIntent.putExtra(Intent.EXTRA_HTML_TEXT, htmlText)
                if(normalText != null)
                    emailIntent.putExtra(Intent.EXTRA_TEXT, normalText)
                intentsList.add(emailIntent)
            }

            if(intentsList.isNotEmpty())
            {
                // A chooser needs one base intent. The first is removed and becomes the base, and
                // the rest go in as EXTRA_INITIAL_INTENTS. For example, three email apps give one
                // base plus two initial intents, and all three appear.
                val finalIntent = Intent.createChooser(intentsList.removeAt(0), "Select")
                if(intentsList.isNotEmpty())
                    finalIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentsList.toTypedArray<Parcelable>())
                activity.startActivity(finalIntent)
            }
            else
                Toast.makeText(activity, "No apps to share.", Toast.LENGTH_LONG).show()
        }

        @Suppress("DEPRECATION")
        fun sendSupportMail(activity: Activity?)
        {
            if (activity != null)
            {
                try
                {
                    // Version name comes from this app's own package info and is used in both the
                    // subject and the body.
                    val packageInfo = activity.packageManager.getPackageInfo(activity.packageName, 0)
                    val versionName = packageInfo.versionName
                    val subject = "${"Support"} - ${activity.getString(R.string.support_mail_subject)}: Android - V$versionName"

                    // The stored installation timestamp falls back to 0 when missing, and is
                    // formatted with format option 1.
                    val installDateInMS = (PreferenceData.getInstance().getTimeStamp("InstallationDate")) ?: 0L
                    val sb = StringBuilder()
                    val installationDate = NetworkTimeManager.getInstance().convertTimeStampToDate(installDateInMS, 1)

                    sb.append("<!DOCTYPE html><html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\"/></head><body>")
                    sb.append( "<br><br><br><h3><b><span style='font-weight:bold;'>Additional device information for troubleshooting:</span></b></h3><br>")

                    sb.append("App Version : Android - V$versionName<br>")
                    sb.append("Installation Date : ${installationDate}<br>")
                    sb.append("Brand & Model : ${Build.MANUFACTURER} & ${Build.MODEL}<br>")
                    sb.append("OS Type & Version : Android & ${Build.VERSION.RELEASE}<br>")
                    sb.append("Network Type : ${NetworkUtils.getInstance().getNetworkType(activity)}<br>")
                    // Operator or mode details are added only off Wifi, and only when the returned
                    // text is non-empty.
                    if(NetworkUtils.getInstance().getNetworkType(activity) != "Wifi")
                    {
                        val mode = NetworkUtils.getInstance().getNetworkOperator(activity)
                        if(mode.length > 0)
                            sb.append("Network Mode : $mode<br>")
                    }
                    sb.append("Available Device Space : ${StorageUtils.formatSize(StorageUtils.getInstance().availableMemory)}<br>")
                    sb.append("RAM : ${StorageUtils.formatSize(getRamSize(activity))}<br>")
                    if(LanguageUtils.IS_MULTIPLE_LANGUAGE)
                    {
                        // Both language lines take their name from languageSupportMailNames by
                        // index. The app language is found through LocalizationCode and the video
                        // language through languageIdsList, so all three lists must share the same
                        // order.
                        val names = LanguageManager.languageSupportMailNames.toList()

                        // If the current code is not in the list, indexOf gives -1. getOrNull then
                        // returns null and the line is left out.
                        val appLanguage = names.getOrNull(LanguageManager.getInstance().LocalizationCode.indexOf(LanguageUtils.getLocaleLanguage()))
                        if(appLanguage != null)
                            sb.append("App Language : $appLanguage<br>")

                        val videoLanguage = names.getOrNull(LanguageManager.getInstance().languageIdsList.indexOf(LanguageUtils.getLanguage()))
                        if(videoLanguage != null)
                            sb.append("Video Language : $videoLanguage<br>")
                    }
                    sb.append("</body></html>")
                    // The HTML is rendered to a Spanned, so its toString gives the plain-text
                    // body. API 24+ uses FROM_HTML_MODE_LEGACY, and older versions use the
                    // single-argument form.
                    val spanned: Spanned?
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                        spanned = Html.fromHtml(sb.toString(), Html.FROM_HTML_MODE_LEGACY)
                    else
                        spanned = Html.fromHtml(sb.toString())

                    // The plain text and the raw HTML are both sent to the fixed support
                    // recipient, so the email app can use whichever body it supports.
                    sendMail(activity, subject, spanned?.toString(), sb.toString(), arrayOf("support@helpdesk.example"))

                    sb.clear()
                }
                catch (e: Exception)
                {
                    e.printStackTrace()
                }
            }
        }
    }
}
