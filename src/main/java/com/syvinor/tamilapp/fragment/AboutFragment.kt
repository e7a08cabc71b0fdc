/*
 * Shows the app's About page inside a styled WebView and sends any link the user taps outside the
 * app instead of loading it in place. When the view is created, the fragment hides the host
 * activity's settings panel, sizes the content area and WebView from the screen size, picks a
 * localized page and loads it. Its URL handler sends the support mail link to the mail composer
 * and opens every other link with an ACTION_VIEW intent. The fragment also switches the host
 * activity to landscape before its layout is inflated.
 */
package com.syvinor.tamilapp.fragment

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.RelativeLayout

import androidx.fragment.app.Fragment

import com.syvinor.tamilapp.R
import com.syvinor.tamilapp.dialog.ParentalControlDialog2
import com.syvinor.tamilapp.manager.LayoutParamsHelper
import com.syvinor.tamilapp.model.LanguageManager
import com.syvinor.tamilapp.utility.DeviceConfig
import com.syvinor.tamilapp.utility.DrawableUtil
import com.syvinor.tamilapp.utility.MailHelper
import com.syvinor.tamilapp.utility.SoundUtils
import appstate.AppState
import localization.LanguageUtils
import logging.Logger
import resourceutil.DrawableHelper
import ui.resources.ViewIds

class AboutFragment : Fragment(), View.OnClickListener, ParentalControlDialog2.DialogListener {
    /**
     * Sizes the content box from the screen size minus the menu header, rounds the WebView's
     * corners, enables storage, file access and scripts, picks the page to load and installs the
     * link handler.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private fun getTextFile(view: View) {
        val webView: WebView = view.findViewById(R.id.webView)
        val relativeLayout = view.findViewById<RelativeLayout>(R.id.content_area)

        // Uses 95% of the height left under the menu header, e.g. height 800 with header 100 gives
        // (700 * 0.95).toInt() = 665.
        val contentHeight: Int = ((DeviceConfig.Height - AppState.mMenuHeaderHeight) * 0.95f).toInt()
        val contentWidth: Int = (DeviceConfig.Width * 0.95f).toInt()
        // The top margin is half of the width not taken by the content, e.g. width 1000 gives
        // content 950 and margin (1000 - 950) / 2 = 25.
        val contentTopMargin: Int = ((DeviceConfig.Width - contentWidth) / 2.0f).toInt()

        LayoutParamsHelper.setRelativeParams(
                relativeLayout,
                contentWidth,
                contentHeight,
                contentTopMargin,
                0
        )
        // The WebView fills 90% of the content box in each direction, leaving a border of the area
        // around it.
        LayoutParamsHelper.setRelativeParams(
                webView,
                (contentWidth * 0.90f).toInt(),
                (contentHeight * 0.9f).toInt()
        )

        val cornerOne = DeviceConfig.Width * 0.95
        // Every corner radius is 42% of 95% of the screen width, e.g. width 1000 gives 950 * 0.42
        // = 399; all eight entries of the array get this value.
        val cornerTwo = cornerOne * 0.42f
        val cornerRadius = floatArrayOf(
                cornerTwo.toFloat(),
                cornerTwo.toFloat(),
                cornerTwo.toFloat(),
                cornerTwo.toFloat(),
                cornerTwo.toFloat(),
                cornerTwo.toFloat(),
                cornerTwo.toFloat(),
                cornerTwo.toFloat(),
        )

        webView.setBackground(
                DrawableUtil.draw(
                        DrawableHelper.getColor(activity, R.color.whitemain),
                        0,
                        0,
                        cornerRadius
                )
        )

        webView.overScrollMode = View.OVER_SCROLL_NEVER
        webView.settings.domStorageEnabled = true
        webView.settings.allowFileAccess = true
        webView.settings.javaScriptEnabled = true
        webView.settings.cacheMode = WebSettings.LOAD_DEFAULT

        val lang = LanguageUtils.getLocaleLanguage()
        val aboutStringUri: String

        // The first localization code uses the default about page, other languages use their own
        if (lang.startsWith(LanguageManager.getInstance().LocalizationCode[0])) {
            // Resources are looked up by name, so a language with no matching path_about_htm_
            // string resource cannot be resolved here.
            aboutStringUri = DrawableHelper.getStringByName(view.context, "path_about_htm")
        } else {
            aboutStringUri = DrawableHelper.getStringByName(
                    view.context, "path_about_htm_" + LanguageManager.getInstance().languageIdsList[LanguageUtils.LANGUAGE_APP_INDEX]
            )
        }

        Logger.log("AboutFragment", "aboutStringUri:: " + aboutStringUri + ", getLocaleLanguage:: " + LanguageUtils.getLocaleLanguage())

        // When the multiple-language flag is set, the string resource path_about_htm is loaded
        // directly and aboutStringUri only appears in the log line above.
        if (LanguageUtils.IS_MULTIPLE_LANGUAGE) {
            webView.loadUrl(getString(R.string.path_about_htm));
        } else {
            webView.loadUrl(aboutStringUri)
        }

        // The support mail link opens the mail composer, other links open outside the app
        webView.webViewClient = object : WebViewClient() {
            // Called on older platforms; returning true stops the WebView from navigating itself,
            // and a null URL returns false so the WebView handles it as usual.
            override fun shouldOverrideUrlLoading(view: WebView, url: String?): Boolean {
                if (url != null) {
                    if (url == getString(R.string.txt_mail_syvinor)) {
                        MailHelper.sendSupportMail(activity)
                    } else {
                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                        // If no installed app can handle the link, the failure is only logged and
                        // the page stays as it is.
                        try { view.context.startActivity(intent) } catch (e: ActivityNotFoundException) { Logger.log("AboutFragment", "No app to open: " + url) }
                    }

                    return true
                }
                return false
            }

            // Called on API 24 and later; the tapped URL is matched by parsing the mail string
            // into a Uri and comparing Uri objects, not raw strings.
            @TargetApi(Build.VERSION_CODES.N)
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                val url: Uri? = request.getUrl()
                if (url != null) {
                    if (url == Uri.parse(getString(R.string.txt_mail_syvinor))) {
                        MailHelper.sendSupportMail(activity)
                    } else {
                        val intent = Intent(Intent.ACTION_VIEW, url)
                        try { view.context.startActivity(intent) } catch (e: ActivityNotFoundException) { Logger.log("AboutFragment", "No app to open: " + url) }
                    }

                    return true
                }
                return false
            }
        }
    }

    companion object {
        @Synchronized
        fun newInstance(): AboutFragment {
            return AboutFragment()
        }
    }

    /**
     * Called back by ParentalControlDialog2; it opens the URL from the url_chuchu_tv string
     * resource in whatever app handles ACTION_VIEW.
     */
    override fun OnSubmitBtnClickListener(mPage: Int) {
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.url_chuchu_tv))))
    }

    override fun onClick(v: View) {
        SoundUtils.playSound(R.raw.gamebuttonclicked)
        v.id
    }

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // The orientation is set before inflating, so the layout is built for landscape.
        activity?.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE)

        return inflater.inflate(R.layout.fragment_about, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The settings button panel lives in the activity, not in this fragment's layout; the safe
        // calls skip this step when the fragment is detached or the panel is absent.
        val mainLayout =
                activity?.findViewById<RelativeLayout>(ViewIds.id_settings_btn_panel)
        mainLayout?.visibility = View.GONE
        setTextParams(view)
    }

    private fun setTextParams(view: View) {
        getTextFile(view)
    }
}
