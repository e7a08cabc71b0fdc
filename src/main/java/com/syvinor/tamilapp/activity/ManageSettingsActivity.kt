/*
 * Shows parent-mode settings as a two-column grid of sections, expands a tapped section into a
 * scrollable list of items, and opens category fragments (language, download quality, more apps,
 * about) over it. Setup runs from onCreate through setLayoutParams, which styles the header and
 * builds the grid; grid taps reach onGridClick and generateViews, and item taps from the section
 * view reach onItemClick, which either acts at once or puts a fragment on the back stack and
 * records it in currentCatFragment. Back button, home button and system back all go through
 * onBackPressCall. It uses currentCatFragment, the back stack count and the scroll view's
 * visibility to choose between popping a fragment, returning from the section list to the grid, or
 * leaving parent mode. Snapshot fields taken when a fragment opens are compared on the way back,
 * so analytics events are sent only when a language or download setting has actually changed.
 */
package com.syvinor.tamilapp.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.SystemClock
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import appstate.AppState
import callbacks.BaseListener
import callbacks.ConnectivityListener
import callbacks.SettingsCallbackListener
import com.syvinor.tamilapp.R
import com.syvinor.tamilapp.customview.CircledBgLayout
import com.syvinor.tamilapp.customview.CustomTextView
import com.syvinor.tamilapp.fragment.AboutFragment
import com.syvinor.tamilapp.fragment.DownloadQualityFragment
import com.syvinor.tamilapp.fragment.LanguageFragment
import com.syvinor.tamilapp.fragment.moreapps.MoreAppsFragment
import com.syvinor.tamilapp.manager.ActivityNavigator
import com.syvinor.tamilapp.manager.AnalyticsManager
import com.syvinor.tamilapp.manager.CornerBackgroundManager
import com.syvinor.tamilapp.manager.LayoutParamsHelper
import com.syvinor.tamilapp.manager.LocaleContextWrapper
import com.syvinor.tamilapp.manager.SharedComponentsManager
import com.syvinor.tamilapp.model.AppConfig
import com.syvinor.tamilapp.model.LanguageManager
import com.syvinor.tamilapp.model.VideoLibrary
import com.syvinor.tamilapp.service.SoundService
import com.syvinor.tamilapp.settings.adapter.SectionGridAdapter
import com.syvinor.tamilapp.settings.obj.SectionObj
import com.syvinor.tamilapp.settings.obj.SwitchPrefObj
import com.syvinor.tamilapp.settings.view.SettingsSectionView
import com.syvinor.tamilapp.utility.BackgroundMusicPlayer
import com.syvinor.tamilapp.utility.DeviceConfig
import com.syvinor.tamilapp.utility.MailHelper
import com.syvinor.tamilapp.utility.NetworkUtils
import com.syvinor.tamilapp.utility.PreferenceData
import com.syvinor.tamilapp.utility.SoundUtils
import decoration.SpaceItemDecoration
import launcher.ExternalAppLauncher
import listeners.ItemClickListener
import localization.LanguageUtils
import logging.Logger
import resourceutil.DrawableHelper
import sectioncallbacks.SectionItemListener
import ui.resources.ViewIds

class ManageSettingsActivity : AppBaseActivity(), ItemClickListener<Any>, SettingsCallbackListener, BaseListener,
    SectionItemListener<Any>, ConnectivityListener, View.OnClickListener {

    /** Last SectionObj position selected; used to rebuild the section view when returning. */
    private var secObjPos: Int = 0

    /** Currently active settings category fragment, or null when on the general list. */
    private var currentCatFragment: Fragment? = null

    /**
     * Section list loaded in setLayoutParams and given to the grid adapter; it stays null when the
     * refer code is 20190 because the grid is not built then. generateViews reads it only when
     * isOnBackPress is false, which happens after a grid tap.
     */
    private var secObjs: ArrayList<SectionObj>? = null
    /**
     * Replaced with a new adapter on every generateGridViews call, so it always wraps the most
     * recently loaded section list.
     */
    var mAdapter: SectionGridAdapter? = null

    /**
     * Timestamp for the 600 ms debounce in onClick. It comes from SystemClock.elapsedRealtime, so
     * changes to the wall clock do not affect the interval.
     */
    private var mLastClickTime: Long = 0

    /**
     * Read from the "refercode" intent extra in setLayoutParams, defaulting to 0 when absent. The
     * value 20190 skips building the grid and makes a back press finish the activity with
     * RESULT_OK.
     */
    private var ReferCode = -1

    /** Snapshot of the download quality setting when the fragment opens — used to track changes on exit. */
    private var mSelectedQuality: String? = null

    /** Snapshot of the show-download-dialog toggle when the fragment opens. */
    private var mShowDownloadQuality: Boolean = false

    /** Tracks the last applied language code so analytics only fires on a real language change. */
    private var currentAppLangCode: String = LanguageUtils.getLocaleLanguage()

    /**
     * Separate 500 ms debounce for onItemClick, kept apart from mLastClickTime so a header click
     * does not block a section item tap.
     */
    var mLastClickMillis: Long = 0

    /**
     * CLOSE is handled in onButtonClicked alongside real view ids; that branch pops every fragment
     * on the back stack.
     */
    companion object {
        const val CLOSE: Int = 1000
        const val TAG: String = "ManageSettingsActivity"
    }

    /**
     * When the plist data is missing, the user is sent to the splash screen and the method returns
     * before setContentView runs, so none of the views looked up later are created.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (VideoLibrary.getInstance().getPlistData() == null) {
            ActivityNavigator.getInstance().reDirectSplashActivity(this, null)
            return
        }
        this.setContentView(R.layout.manage_settings_activity)
        // The theme is applied for the first entry of languageIdsList, whatever the current locale
        // is.
        LanguageManager.getInstance()
            .initTheme(this, LanguageManager.getInstance().languageIdsList[0])
        val bgView: CircledBgLayout = this.findViewById<CircledBgLayout>(ViewIds.id_bg_view1)
        bgView.settingDefaultBg(this)
        // Builds the header and the section grid; it must run after setContentView because it
        // looks up views in that layout.
        this.setLayoutParams()
    }

    /**
     * IsStartBgMusic is set before super.onResume(), so anything the base class does during resume
     * already sees it as true.
     */
    override fun onResume() {
        AppState.IsStartBgMusic = true
        super.onResume()
        // The same check runs on every resume, not only on creation. Nothing follows it here, so
        // it needs no early return.
        if (VideoLibrary.getInstance().getPlistData() == null) {
            ActivityNavigator.getInstance().reDirectSplashActivity(this, null)
        }
    }


    /**
     * Maps the stored quality code to an analytics id: "HD" sends BEST, "SD" sends GOOD and "LD"
     * sends NORMAL, each under the same event name, category and location. A null or any other
     * value sends nothing.
     */
    private fun setDownloadQualityAnalytics(selectedQuality: String?) {
        if (selectedQuality == null) {
            return
        }
        when (selectedQuality) {
            "HD" -> {
                AnalyticsManager.getInstance().setEventName("DefaultDownloadQuality")
                    .setId("BEST")
                    .setCategory("Video")
                    .setLocation("ParentMode")
                    .startTracking()
            }

            "SD" -> {
                AnalyticsManager.getInstance().setEventName("DefaultDownloadQuality")
                    .setId("GOOD")
                    .setCategory("Video")
                    .setLocation("ParentMode")
                    .startTracking()
            }

            "LD" -> {
                AnalyticsManager.getInstance().setEventName("DefaultDownloadQuality")
                    .setId("NORMAL")
                    .setCategory("Video")
                    .setLocation("ParentMode")
                    .startTracking()
            }
        }
    }

    /**
     * Handles back navigation in a fixed order. The refer-code case comes first, then closing the
     * language fragment, then closing any other fragment on the back stack, then going from the
     * section list back to the grid, and finally logging out of parent mode when already on the
     * grid.
     */
    private fun onBackPressCall() {
        Logger.debug("BackPress", "popstack count: ${supportFragmentManager.backStackEntryCount}, currFrag -> ${currentCatFragment?.tag}")
        // When the screen was opened with refer code 20190 there is no grid to return to. The
        // fragment is popped and the activity finishes with RESULT_OK.
        if (ReferCode == 20190) {
            supportFragmentManager.popBackStack()
            setResult(Activity.RESULT_OK)
            finishScreen()
            return
        }

        // Closing the language fragment rebuilds the section list from freshly loaded settings at
        // secObjPos. setLayoutParams then restyles the header and rebuilds the grid, and the
        // locale is refreshed before the logout label is reloaded.
        if (currentCatFragment != null && currentCatFragment is LanguageFragment) {
            supportFragmentManager.popBackStack()
            val view1 = this.findViewById<ScrollView>(ViewIds.scrollView)
            view1?.visibility = View.VISIBLE
            generateViews(secObjPos, true)
            setLayoutParams()
            this.findViewById<CustomTextView>(ViewIds.header_title).text =
                this.getString(R.string.settings_general_title)
            LocaleContextWrapper.refreshLocale(this, LanguageUtils.getLocaleLanguage())
            this.findViewById<CustomTextView>(ViewIds.id_logout_txt).text =
                this.getString(R.string.logout_btn)
            currentCatFragment = null
            // currentAppLangCode is updated before the event is sent, so a later back press with
            // the same language sends nothing. The index of the locale code in LocalizationCode
            // selects the entry at the same position in languageIdsList; for example, a code at
            // index 2 sends languageIdsList[2].
            if (currentAppLangCode != LanguageUtils.getLocaleLanguage()) {
                currentAppLangCode = LanguageUtils.getLocaleLanguage()
                val localizationCodes =
                    LanguageManager.getInstance().LocalizationCode
                val languageCodeIndex: Int = localizationCodes.indexOf(currentAppLangCode)
                val languageCode =
                    LanguageManager.getInstance().languageIdsList[languageCodeIndex]
                AnalyticsManager.getInstance().setEventName("AppLanguage")
                    .setId(languageCode)
                    .setVariant("Settings")
                    .startTracking()
            }
        } else {
            // Header and section state are restored only when exactly one fragment is on the
            // stack. The inclusive pop below then clears the whole stack, whatever its depth.
            if (supportFragmentManager.backStackEntryCount > 0) {
                if (supportFragmentManager.backStackEntryCount == 1) {
                    // The section view is rebuilt first, and the new preferences are then compared
                    // with the snapshots taken in onItemClick when this fragment was opened.
                    if (currentCatFragment != null && currentCatFragment is DownloadQualityFragment) {
                        LocaleContextWrapper.refreshLocale(this, LanguageUtils.getLocaleLanguage())
                        generateViews(secObjPos, true)
                        this.findViewById<CustomTextView>(ViewIds.header_title).text =
                            this.getString(R.string.settings_general_title)
                        this.findViewById<CustomTextView>(ViewIds.id_logout_txt).text =
                            this.getString(R.string.logout_btn)
                        val currVideoQuality =
                            PreferenceData.getInstance().getStringData("@selected_video_quality")
                        val mShowDownloadQualitySelected =
                            PreferenceData.getInstance()
                                .getBooleanData("show_download_dialog_preference_key")
                        // An event is sent only if the show-dialog toggle is off at exit and
                        // either the toggle or the quality changed. For example, if the snapshot
                        // was toggle on with SD and the user turned the toggle off, this branch
                        // sends GOOD. If the snapshot was toggle off with SD and the user picked
                        // HD, the else branch sends BEST. If the toggle is on at exit, nothing is
                        // sent.
                        if ((mShowDownloadQualitySelected != mShowDownloadQuality) && !mShowDownloadQualitySelected) {
                            setDownloadQualityAnalytics(currVideoQuality)
                        } else {
                            if ((currVideoQuality != mSelectedQuality) && !mShowDownloadQualitySelected) {
                                setDownloadQualityAnalytics(currVideoQuality)
                            }
                        }

                        Logger.debug("BackPress", "SettingsDownloadQualityFragment currVideoQuality: $currVideoQuality, mShowDownloadQualitySelected -> $mShowDownloadQualitySelected")
                    }
                    val isMoreApps =
                        currentCatFragment != null && (currentCatFragment is MoreAppsFragment)
                    val isAbout =
                        currentCatFragment != null && (currentCatFragment is AboutFragment)

                    if (isMoreApps || isAbout) {
                        // lang_ref is read from the current resources. The locale is refreshed
                        // only when those resources no longer match the chosen language.
                        if (this.getString(R.string.lang_ref) != LanguageUtils.getLocaleLanguage()) {
                            LocaleContextWrapper.refreshLocale(
                                this,
                                LanguageUtils.getLocaleLanguage()
                            )
                        }
                        val str = this.getString(R.string.settings_general_title)
                        // While a fragment is open the scroll view is GONE, so updateHeader(false)
                        // takes its else branch: it shows the section list again, hides the logout
                        // button and sets the general title.
                        this.updateHeader(false, str)
                    }
                    currentCatFragment = null
                }
                // A null name with POP_BACK_STACK_INCLUSIVE pops every entry, so a back press from
                // any fragment depth returns straight to the section list.
                supportFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
                // On API 24 and above the locale is refreshed once more after the pop.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    LocaleContextWrapper.refreshLocale(this, LanguageUtils.getLocaleLanguage())
                }
            } else {
                val scrollView = this.findViewById<ScrollView>(ViewIds.scrollView)
                // A visible scroll view means a section list is showing, so back returns to the
                // grid. Otherwise the grid is already showing and back leaves parent mode.
                if (scrollView.visibility == View.VISIBLE) {
                    Logger.debug("Scrollview", "::" + this.findViewById<ScrollView>(ViewIds.scrollView).visibility)
                    this.findViewById<RelativeLayout>(ViewIds.gridHolder)
                        .visibility = View.VISIBLE
                    val name = getString(R.string.settings_title)
                    // Because the scroll view is visible here, updateHeader(false) hides it and
                    // shows the logout button. It also makes the back button visible, which is why
                    // hiding the back button has to come after this call.
                    updateHeader(false, name)
                    this.findViewById<ImageView>(ViewIds.back_btn).visibility = View.GONE
                } else {
                    Logger.debug("Scrollviewelse", "::" + this.findViewById<ScrollView>(ViewIds.scrollView).visibility)
                    logoutParent()
                }
            }
        }
    }

    private fun finishScreen() {
        // The flag is set before finish() so it is already in place when the activity closes.
        AppState.mAppBgUnPause = true
        finish()
    }

    /**
     * Leaves parent mode. The theme is reapplied for the current language and parent mode is
     * turned off, then ActivityNavigator receives result code 20194 with a "NextScreen" extra of
     * the same value. Dialog id 201816 in OnDialogDownloadBtnClickListener repeats this sequence.
     */
    private fun logoutParent() {
        LanguageManager.getInstance().initTheme(
            this,
            LanguageUtils.getLanguage()
        )
        LanguageUtils.setParentMode(false)
        val intent = Intent()
        intent.putExtra("NextScreen", 20194)
        ActivityNavigator.getInstance().setActivityResult(
            this,
            20194,
            intent
        )
    }

    private fun generateViews(position: Int, isOnBackPress: Boolean = false) {
        // On back navigation the settings are reloaded with SectionObj.loadSettings instead of
        // reusing secObjs; otherwise the list cached in setLayoutParams is indexed. In both cases
        // the position must be within the list.
        val sectionObj =
            if (isOnBackPress) SectionObj.loadSettings(this@ManageSettingsActivity)[position] else secObjs!![position]
        Logger.debug("sectionObj", "::count->" + sectionObj)
        Logger.debug("`", sectionObj.toString())
        // Sections with settId 1100 get no detail list, so the grid and header stay as they are.
        if (sectionObj.settId != 1100) {
            // updateHeader(true) hides the scroll view and the logout button. The scroll view is
            // then made visible again on the next lines, so this order must be kept.
            updateHeader(true)

            this.findViewById<RelativeLayout>(ViewIds.gridHolder).visibility = View.GONE
            this.findViewById<ScrollView>(ViewIds.scrollView).visibility = View.VISIBLE
            val scoll_menu = this.findViewById<LinearLayout>(ViewIds.sectionLayout)
            scoll_menu?.setClipToPadding(true)
            // Padding values scale with the screen; for example, width 1000 px and height 600 px
            // give 80, 0, 80 and 24 px.
            LayoutParamsHelper.padding(
                scoll_menu,
                (DeviceConfig.Width * 0.08).toInt(), 0, (DeviceConfig.Width * 0.08).toInt(),
                (DeviceConfig.Height * 0.04).toInt()
            )

            // Earlier section views are removed first; without this, each grid tap would add
            // another section view below the previous one.
            this.findViewById<LinearLayout>(ViewIds.sectionLayout).removeAllViews()
            this.findViewById<CustomTextView>(ViewIds.header_title).text = sectionObj.title
            val secView = SettingsSectionView(this)
            // The activity is registered as the section view's callback before refreshObj fills
            // it, so item taps can reach onItemClick.
            secView.setCallback(this)
            secView.refreshObj(sectionObj)
            scoll_menu?.addView(secView)
        }
    }

    /**
     * Sizes and styles the header from LayoutParamsHelper.headerHeight and iconSize and sets its
     * default texts. With a header height of 100 px, the logout label gets padding values of 20,
     * 10, 20 and 10 px and a compound drawable padding of 25 px.
     */
    private fun setHeaders() {
        LayoutParamsHelper.initParams(
            this.findViewById<RelativeLayout>(ViewIds.header),
            0, LayoutParamsHelper.headerHeight()
        )
        LayoutParamsHelper.backBtnParams(this.findViewById<ImageView>(ViewIds.back_btn))
        LayoutParamsHelper.padding(
            this.findViewById<CustomTextView>(ViewIds.id_logout_txt),
            (LayoutParamsHelper.headerHeight() * 0.2f).toInt(),
            (LayoutParamsHelper.headerHeight() * 0.1f).toInt(),
            (LayoutParamsHelper.headerHeight() * 0.2f).toInt(),
            (LayoutParamsHelper.headerHeight() * 0.1f).toInt()
        )
        LayoutParamsHelper.initParams(
            this.findViewById<RelativeLayout>(ViewIds.id_logout_lyt),
            ViewGroup.LayoutParams.WRAP_CONTENT,
            (LayoutParamsHelper.headerHeight() * 0.7f).toInt(), 0,
            0, (LayoutParamsHelper.headerHeight() * 0.25f).toInt()
        )
        LayoutParamsHelper.initParams(
            this.findViewById<CustomTextView>(ViewIds.id_logout_txt),
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.MATCH_PARENT, 0,
            0, (LayoutParamsHelper.headerHeight() * 0.25f).toInt()
        )
        LayoutParamsHelper.initParams(
            this.findViewById<ImageView>(ViewIds.id_logout_btn),
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT, 0,
            0, (LayoutParamsHelper.iconSize() * 0.25f).toInt()
        )

        // The logout icon is scaled to 70% of the icon size and placed in the first drawable slot
        // of the logout label; the other slots are passed as null.
        val drawable: Drawable? = DrawableHelper.loadDrawable(
            this,
            R.drawable.settings_logout,
            (LayoutParamsHelper.iconSize() * 0.7).toInt(),
            (LayoutParamsHelper.iconSize() * 0.7).toInt()
        )
        DrawableHelper.setDrawables(
            this.findViewById<CustomTextView>(
                ViewIds.id_logout_txt
            ), drawable, null, null, null
        )

        // The logout label gets a rounded background in header_menu_bg_color, with
        // secondaryTxtSize passed as the second argument to CornerBackgroundManager.cornered.
        this.findViewById<CustomTextView>(ViewIds.id_logout_txt).background = CornerBackgroundManager.cornered(
            ContextCompat.getColor(this,
                R.color.header_menu_bg_color
            ),
            LayoutParamsHelper.secondaryTxtSize()
        )
        this.findViewById<CustomTextView>(ViewIds.id_logout_txt)
            .compoundDrawablePadding = (LayoutParamsHelper.headerHeight() * 0.25f).toInt()

        this.findViewById<CustomTextView>(ViewIds.id_logout_txt).setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            LayoutParamsHelper.secondaryTxtSize()
        )
        this.findViewById<CustomTextView>(ViewIds.header_title).setTextSize(
            TypedValue.COMPLEX_UNIT_PX, LayoutParamsHelper.headerTxtSize()
        )
        this.findViewById<CustomTextView>(ViewIds.header_title).text =
            this.getString(R.string.settings_title)
        this.findViewById<CustomTextView>(ViewIds.id_logout_txt).text =
            this.getString(R.string.logout_btn)
        // All three clickable header views send their clicks to onClick, which debounces them and
        // then dispatches by view id in onButtonClicked.
        this.findViewById<ImageView>(ViewIds.back_btn).setOnClickListener(this)
        this.findViewById<CustomTextView>(ViewIds.id_logout_txt).setOnClickListener(this)
        this.findViewById<ImageView>(ViewIds.id_logout_btn).setOnClickListener(this)
    }

    override fun OnCancelBtnClickListener(why: Int) {
    }

    override fun OnDialogDownloadBtnClickListener(id: Int) {
        // Dialog id 211 opens the rate flow, and 201816 runs the same parent-mode exit sequence as
        // logoutParent.
        when (id) {
            211 -> {
                showRateThisDialog()
            }

            201816 -> {
                LanguageManager.getInstance().initTheme(
                    this,
                    LanguageUtils.getLanguage()
                )
                LanguageUtils.setParentMode(false)
                val intent = Intent()
                intent.putExtra("NextScreen", 20194)
                ActivityNavigator.getInstance().setActivityResult(
                    this,
                    20194,
                    intent
                )
            }
        }
    }

    private fun showRateThisDialog() {
        ExternalAppLauncher.rateIntentForUrl(this, false)
    }

    @SuppressLint("CommitTransaction")
    override fun onItemClick(id: Int, position: Int, obj: Any) {
        Logger.debug("onItemClick", "id->" + id + ", pos ->" + position + ", t ->" + obj)
        // Taps that come less than 500 ms after the previous accepted tap are dropped before
        // anything else happens.
        if ((SystemClock.elapsedRealtime() - mLastClickMillis) < 500L) return
        mLastClickMillis = SystemClock.elapsedRealtime()
        // For id 1013, sound effects are toggled before playSound runs, so the click sound follows
        // the new setting. A payload that is not a SwitchPrefObj ends the call without a sound.
        if (id == 1013) {
            if (obj is SwitchPrefObj) {
                SoundService.toggleEffects(this, obj.defValue)
            } else return
        }
        SoundService.playSound(this, R.raw.gamebuttonclicked)
        when (id) {
            // Opens the language fragment with a copy of LanguageManager.languageSettingNames,
            // because putStringArrayList needs an ArrayList. Storing the fragment in
            // currentCatFragment lets onBackPressCall pick its dedicated branch.
            1010 -> {
                this.findViewById<CustomTextView>(ViewIds.header_title)
                    .text = this.getString(R.string.settings_choose_language)
                this.updateHeader(true)
                val languageSettingNames: ArrayList<String> = ArrayList<String>()
                languageSettingNames.addAll(LanguageManager.languageSettingNames)
                val arg = Bundle()
                arg.putBoolean("Is_video_language", false)
                arg.putStringArrayList("languageScreen", languageSettingNames)
                val fragObj: Fragment = LanguageFragment()
                fragObj.setArguments(arg)
                val ft: FragmentTransaction = supportFragmentManager.beginTransaction()
                ft.addToBackStack(null)
                ft.replace(R.id.id_fragment_container, fragObj)
                ft.commit()
                currentCatFragment = fragObj
            }

            // Stores the new toggle value in AppState.IsStartBgMusic and resumes or pauses the
            // music. Unlike id 1013, the click sound has already played before the type check
            // here.
            1012 -> {
                if (obj is SwitchPrefObj) {
                    AppState.IsStartBgMusic = obj.defValue
                    if (obj.defValue) {
                        BackgroundMusicPlayer.getInstance().resumeMusic(this)
                    } else {
                        BackgroundMusicPlayer.getInstance().pauseMusic()
                    }
                } else return
            }

            1005 -> {
                ActivityNavigator.getInstance().setLParentActivity(this)
            }

            1006 -> {
                ActivityNavigator.getInstance().setProgressActivity(this)
            }

            // The quality and show-dialog preferences are saved before the fragment opens;
            // onBackPressCall compares them with the values at exit to decide whether to send an
            // analytics event.
            1004 -> {
                this.updateHeader(true)
                this.findViewById<CustomTextView>(ViewIds.header_title)
                    .setText(R.string.settings_download_quality_title)
                mSelectedQuality =
                    PreferenceData.getInstance().getStringData("@selected_video_quality")
                mShowDownloadQuality =
                    PreferenceData.getInstance()
                        .getBooleanData("show_download_dialog_preference_key")
                val settingFragObj = DownloadQualityFragment()
                val ft: FragmentTransaction = supportFragmentManager.beginTransaction()
                ft.addToBackStack(null)
                ft.replace(R.id.id_fragment_container, settingFragObj)
                ft.commit()
                currentCatFragment = settingFragObj
            }

            1017 -> {
                this.showRateThisDialog()
            }

            // Sends feedback mail only when online. The subject joins support_mail_subject with
            // "Android - V" and the installed versionName.
            1106 -> {
                if (checkInternet()) {
                    val packageManager = packageManager
                    val version = packageManager.getPackageInfo(packageName, 0).versionName
                    val subject =
                        "Feedback - " + getString(R.string.support_mail_subject) + ": Android - V" + version
                    val content: String = this.getString(R.string.settings_feedback_desc)
                    MailHelper.sendMail(
                        this,
                        subject,
                        content,
                        null,
                        arrayOf<String>("support@app.example")
                    )
                }
            }

            1016 -> {
                if (checkInternet()) {
                    MailHelper.sendSupportMail(this)
                }
            }

            // Shares a plain-text store listing link for this package through a chooser titled
            // with txt_share_link.
            1015 -> {
                val shareIntent = Intent()
                shareIntent.action = Intent.ACTION_SEND
                shareIntent.type = "text/plain"
                val shareBody =
                    "https://play.google.com/store/apps/details?id=" + this.getPackageName()
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody)
                startActivity(
                    Intent.createChooser(
                        shareIntent,
                        this.getString(R.string.txt_share_link)
                    )
                )
            }

            1018 -> {
                val i = Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse(AppConfig.getInstance().privacyUrl)
                )
                // If no activity can handle the view intent, the exception is caught and nothing
                // else happens.
                try { startActivity(i) } catch (e: ActivityNotFoundException) { }
            }

            // Opens the more apps fragment only when online; otherwise checkInternet shows its
            // notice and the screen stays as it is.
            1020 -> {
                if (checkInternet()) {
                    this.findViewById<CustomTextView>(ViewIds.header_title)
                        .setText(this.getString(R.string.settings_moreapps))
                    this.updateHeader(true)
                    val moreAppsFragment = MoreAppsFragment()
                    val ft: FragmentTransaction = supportFragmentManager.beginTransaction()
                    ft.addToBackStack(null)
                    ft.replace(R.id.id_fragment_container, moreAppsFragment)
                    ft.commit()
                    currentCatFragment = moreAppsFragment
                }
            }

            // Opens the about fragment. The header is updated before the title is set, and back
            // navigation goes through the MoreApps/About branch of onBackPressCall.
            1019 -> {
                this.updateHeader(true)
                this.findViewById<CustomTextView>(ViewIds.header_title)
                    .setText(this.getString(R.string.settings_about))
                val aboutFragment = AboutFragment()
                val ft: FragmentTransaction = supportFragmentManager.beginTransaction()
                ft.addToBackStack(null)
                ft.replace(R.id.id_fragment_container, aboutFragment)
                ft.commit()
                currentCatFragment = aboutFragment
            }
        }
    }

    /**
     * secObjPos is saved before generateViews runs, so back navigation from a fragment rebuilds
     * the same section.
     */
    override fun onGridClick(obj: SectionObj, position: Int, id: Int) {
        Logger.debug("onGridClick2", "::" + obj + ", pos ->" + position)
        SoundService.playSound(this, R.raw.game_click_memory)

        secObjPos = position
        Logger.debug("LocaleBaseActivity", "onGridClick:: " + this.getString(R.string.lang_ref) + " --Lan-- " + LanguageUtils.getLocaleLanguage())

        this@ManageSettingsActivity.generateViews(position)

        Logger.debug("LocaleBaseActivity", "onGridClick after:: " + this.getString(R.string.lang_ref) + " --Lan-- " + LanguageUtils.getLocaleLanguage())
    }

    /**
     * Item height is 46% of the screen height when DeviceRatio is below 1.5 and 52% otherwise, and
     * the margin is (height − 1.6 × itemHeight) / 6 in integer steps. For a height of 720 px and a
     * low ratio, the item is 331 px, the margin is 190 / 6 = 31 px, and the grid holder gets 662 +
     * 186 = 848 px.
     */
    private fun generateGridViews(secObjs: ArrayList<SectionObj>) {
        this.findViewById<RecyclerView>(ViewIds.grid_recycler).removeAllViews()
        val itemHeight: Int
        val itemMargin: Int
        if (DeviceConfig.DeviceRatio < 1.5) {
            itemHeight = (DeviceConfig.Height * 0.460f).toInt()
            itemMargin =
                ((DeviceConfig.Height - (itemHeight * 1.6f)).toInt()) / 6
        } else {
            itemHeight = (DeviceConfig.Height * 0.520f).toInt()
            itemMargin =
                ((DeviceConfig.Height - (itemHeight * 1.6f)).toInt()) / 6
        }
        LayoutParamsHelper.initParams(
            this.findViewById<RelativeLayout>(ViewIds.gridHolder),
            ((itemHeight * 2) + (itemMargin * 6))
        )
        this.findViewById<RecyclerView>(ViewIds.grid_recycler)
            ?.setLayoutManager(GridLayoutManager(this, 2))
        // Each call adds exactly one decoration, so removing the one at index 0 first stops
        // spacing from building up when the grid is rebuilt, as happens after the language
        // fragment closes.
        if ((this.findViewById<RecyclerView>(ViewIds.grid_recycler)?.getItemDecorationCount()
                ?: 0) > 0
        ) {
            this.findViewById<RecyclerView>(ViewIds.grid_recycler)?.getItemDecorationAt(0)
                ?.let {
                    this.findViewById<RecyclerView>(ViewIds.grid_recycler)
                        ?.removeItemDecoration(it)
                }
        }
        this.findViewById<RecyclerView>(ViewIds.grid_recycler)?.addItemDecoration(
            SpaceItemDecoration(
                itemMargin,
                0,
                itemMargin,
                0
            )
        )
        // This activity is passed as the adapter's listener, and the item height is set before the
        // adapter is attached to the RecyclerView.
        mAdapter = SectionGridAdapter(this, secObjs, this)
        mAdapter!!.setItemHeight(itemHeight)
        this.findViewById<RecyclerView>(ViewIds.grid_recycler)?.setAdapter(mAdapter)
    }

    /**
     * The home click sound plays for every id, including ids that no branch handles. The back and
     * home buttons share onBackPressCall, and both logout views call logoutParent.
     */
    override fun onButtonClicked(viewId: Int) {
        Logger.debug(" onButtonClicked", " viewId=" + viewId)
        SoundUtils.playSound(com.syvinor.tamilapp.R.raw.game_click_game_home)
        when (viewId) {
            R.id.back_btn -> {
                Logger.info("BackPress", "BackPress -> back_btn")
                this.onBackPressCall()
            }

            R.id.id_logout_txt,
            R.id.id_logout_btn
                -> {
                logoutParent()
            }

            R.id.id_home_img_btn -> {
                Logger.info("BackPress", "BackPress -> id_home_img_btn")
                this.onBackPressCall()
            }

            CLOSE -> {
                supportFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
            }
        }
    }

    override fun onClick(view1: View?) {
        // Clicks that come less than 600 ms after the last accepted click are ignored; accepted
        // clicks are passed on by view id.
        if ((SystemClock.elapsedRealtime() - mLastClickTime) < 600L) {
            return
        }
        mLastClickTime = SystemClock.elapsedRealtime()
        this.onButtonClicked(view1!!.id)
    }

    /**
     * Show or hide overview vs detail panels and update header icon/title.
     */
    private fun updateHeader(isBackIcon: Boolean, title: String = this.getString(R.string.settings_title)) {
        // The back button is always made visible. With isBackIcon false the scroll view toggles:
        // if it was visible it is hidden and the logout button is shown, and if it was hidden it
        // is shown and the logout button is hidden. With true, both are hidden.
        this.findViewById<ImageView>(ViewIds.back_btn).visibility = View.VISIBLE
        if (!isBackIcon) {
            if (this.findViewById<ScrollView>(ViewIds.scrollView).visibility == View.VISIBLE) {
                this.findViewById<CustomTextView>(ViewIds.header_title).text = title
                this.findViewById<RelativeLayout>(ViewIds.id_logout_lyt).visibility = View.VISIBLE
                val view1: ScrollView? = this.findViewById<ScrollView>(ViewIds.scrollView)
                view1?.visibility = View.GONE
            } else {
                this.findViewById<RelativeLayout>(ViewIds.id_logout_lyt).visibility = View.GONE
                this.findViewById<CustomTextView>(ViewIds.header_title).text = title
                val view1: ScrollView? = this.findViewById<ScrollView>(ViewIds.scrollView)
                view1?.visibility = View.VISIBLE
            }
        } else {
            this.findViewById<RelativeLayout>(ViewIds.id_logout_lyt).visibility = View.GONE
            val view1: ScrollView? = this.findViewById<ScrollView>(ViewIds.scrollView)
            view1?.visibility = View.GONE
        }
    }

    /**
     * Called from onCreate and again when the language fragment closes. Each call restyles the
     * header and rereads the refer code, and the grid is rebuilt only when the code is not 20190.
     */
    fun setLayoutParams() {
        this.setHeaders()
        ReferCode = intent.getIntExtra("refercode", 0)
        if (ReferCode != 20190) {
            secObjs = SectionObj.loadSettings(this)
            this.generateGridViews(secObjs!!)
        }
    }

    private fun checkInternet(): Boolean {
        // When there is no connection, a notice is shown through SharedComponentsManager with id
        // 1029 and false is returned, so the caller skips its action.
        if (!NetworkUtils.getInstance().checkInternetConnection(this)) {
            SharedComponentsManager.getInstance()
                .subscriptionValidation.setActiveInternetView(
                    this,
                    getString(R.string.al_act_internet_req_title),
                    "",
                    getString(R.string.al_internet_req_try_again_msg),
                    getString(R.string.al_ok_btn),
                    "",
                    null,
                    1029
                )
            return false
        } else {
            return true
        }
    }

    override fun PublishDialog(title: String?, id: Int) {
        // Only the title is passed on to ActivityNavigator.setBroadcastDialog.
        ActivityNavigator.getInstance().setBroadcastDialog(this, title)
    }

    /**
     * super.onBackPressed() is not called, so system back never finishes the activity directly;
     * every back press goes through onBackPressCall.
     */
    public override fun onBackPressed() {
        Logger.info("BackPress", "BackPress -> onBackPressed")
        SoundUtils.playSound(com.syvinor.tamilapp.R.raw.game_click_game_home)
        this.onBackPressCall()
    }
}
