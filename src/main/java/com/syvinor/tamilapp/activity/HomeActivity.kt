/*
 * Runs the app's home screen. onCreate stores default sound and music settings and hands off to
 * the splash configuration screen, so the visible UI is built later, when onActivityResult
 * receives a splash-video, welcome or 20183 result and calls ActivityResultOpenHomeActivity. After
 * the background, header and animated icon row are set up, setMediaPlayer blocks window touches
 * and schedules checkForUpdate. checkForUpdate lifts the block and then opens either the update
 * screen or the what's-new video and custom ad chain. Icon taps pass through onIconAnimateEnd to
 * the purchase, parental-check or navigation paths chosen by a tag string, and mSelectedTag keeps
 * a second tap from starting another action. Spotify playback uses two tagged fragments and a
 * started service: openSpotify creates them, and closeSpotify or onDestroy removes them.
 */
package com.syvinor.tamilapp.activity

import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.os.Process
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.syvinor.commons.overscroll.RecyclerViewBouncy
import com.syvinor.tamilapp.R
import com.syvinor.tamilapp.adapter.CustomAnimatedViewAdapter
import com.syvinor.tamilapp.application.AppController
import com.syvinor.tamilapp.customview.CircledBgLayout
import com.syvinor.tamilapp.customview.CommonHeader
import com.syvinor.tamilapp.customview.CustomAnimatedView
import com.syvinor.tamilapp.dialog.CustomAdsDialog
import com.syvinor.tamilapp.dialog.ParentalControlDialog2
import com.syvinor.tamilapp.dialog.WhatsNewVideoDialog
import com.syvinor.tamilapp.manager.ActivityNavigator
import com.syvinor.tamilapp.manager.AnalyticsManager
import com.syvinor.tamilapp.manager.LayoutParamsHelper
import com.syvinor.tamilapp.manager.LocaleContextWrapper
import com.syvinor.tamilapp.manager.SharedComponentsManager
import com.syvinor.tamilapp.model.CustomAdManager
import com.syvinor.tamilapp.model.VideoLibrary
import com.syvinor.tamilapp.model.VideoQualitySettings
import com.syvinor.tamilapp.service.MyAppService
import com.syvinor.tamilapp.spotify.SpotifyAudioController
import com.syvinor.tamilapp.spotify.SpotifyFragment
import com.syvinor.tamilapp.utility.BackgroundMusicPlayer
import com.syvinor.tamilapp.utility.CustomAdHolder
import com.syvinor.tamilapp.utility.DeviceConfig
import com.syvinor.tamilapp.utility.GeneralUtils
import com.syvinor.tamilapp.utility.NetworkTimeManager
import com.syvinor.tamilapp.utility.NetworkUtils
import com.syvinor.tamilapp.utility.PreferenceData
import com.syvinor.tamilapp.utility.SoundUtils
import com.syvinor.tamilapp.utility.ThreadHelper
import com.syvinor.tamilapp.volley.AppConfig
import callbacks.ButtonClickListener
import callbacks.BaseListener
import appstate.AppState
import launcher.ExternalAppLauncher
import localization.LanguageUtils
import logging.Logger
import spotifyremote.SpotifyUtils
import subscription.SubscriptionState
import ui.resources.ViewIds

/**
 * Home screen with the menu options to select the categories.
 */
class HomeActivity : AppBaseActivity(), ButtonClickListener, BaseListener, WhatsNewVideoDialog.WhatsNewListener, ParentalControlDialog2.DialogListener, CommonHeader.HeaderCallback, CustomAnimatedView.AnimationCallback, View.OnClickListener, RecyclerView.OnItemTouchListener, RequestListener<Drawable>, CustomAdsDialog.CustomAdsListener {

    /**
     * Delay that setMediaPlayer passes to ThreadHelper.invokeOnUiThread before checkForUpdate
     * runs; it is converted to Long at the call.
     */
    private val BOTTOM_NOTIFY_TIME_DELAY = 600
    private var commonHeaderView: CommonHeader? = null
    private var iconParentLayot: RelativeLayout? = null
    private var mIconLayout: CustomAnimatedView? = null
    private var mBgLayout: CircledBgLayout? = null
    private var mIconAnimatorAdapter: CustomAnimatedViewAdapter? = null
    /**
     * Tag of the home icon whose action is in progress. onIconAnimateEnd ignores icon taps while
     * this is non-empty, so clickHomeIcons, OnCancelBtnClickListener, OnCustomAdsBtnClicked and
     * parentalResult reset it to an empty string when an action ends.
     */
    private var mSelectedTag = ""
    /**
     * Set to true once the custom ad dialog has been shown and never reset in this class, so
     * showCustomAdDialog opens the dialog at most once for each activity instance.
     */
    private var isCustomAdsDisplayed: Boolean = false
    /**
     * Written by the Glide listener callbacks onResourceReady and onLoadFailed; showCustomAdDialog
     * requires it to be true.
     */
    private var isCustomAdsImageLoaded: Boolean = false

    private var isButtonClicked: Boolean = false
    /**
     * Time of the last accepted header button tap, from SystemClock.elapsedRealtime, used by
     * onButtonClick to drop repeated taps.
     */
    private var mLastClickTime: Long = 0

    /**
     * Holds the Game_music_key preference as it was last read by onRightStartIconClicked.
     */
    var isMusicFlag = false

    /**
     * Kept so that parentalResult can dismiss the ad dialog after the 201818 parental check.
     */
    private var customAdsDisplayDialog: CustomAdsDialog? = null

    /**
     * Returned by onInterceptTouchEvent. It becomes true when a 20192 request comes back with
     * result 1801.
     */
    private var isThumbsDisabled = false

    /**
     * When non-null, setIconContainer adds it to the horizontalScroll container.
     */
    private var recycler: RecyclerViewBouncy? = null
    /**
     * Intent for the MyAppService started by openSpotify. A non-null value stops openSpotify from
     * starting the service again, and closeSpotify stops the service and sets this back to null.
     */
    private var spotifyService: Intent? = null

    /**
     * Builds no home UI itself. The icons, header and background appear only after a later result
     * reaches ActivityResultOpenHomeActivity.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)

        checkSoundMusicKeys()
        NavigateSplashConfigActivity()
    }

    /**
     * Writes true only when a key is absent, so a stored false from an earlier session is kept. On
     * first launch both sound and music start enabled, and later non-null reads of Game_music_key
     * depend on this.
     */
    private fun checkSoundMusicKeys() {
        if (!PreferenceData.getInstance().IsKeyContains("Game_sound_key")) {
            PreferenceData.getInstance().setBooleanData("Game_sound_key", true)
        }
        if (!PreferenceData.getInstance().IsKeyContains("Game_music_key")) {
            PreferenceData.getInstance().setBooleanData("Game_music_key", true)
        }
    }

    private fun NavigateSplashConfigActivity() {
        ActivityNavigator.getInstance().setSplashScreenActivity(this)
    }

    private fun NavigateSplashVideoActivity() {
        ActivityNavigator.getInstance().setSplashVideoActivity(this)
    }

    /**
     * Spotify is stopped before super.onDestroy, while the controller fragment can still be found
     * by its tag. If openSpotify never ran, spotifyService is null and stopService is skipped.
     */
    override fun onDestroy() {
        commonHeaderView?.removeAllViews()

        val spotifyAudioController = supportFragmentManager.findFragmentByTag(SpotifyAudioController.TAG) as SpotifyAudioController?
        spotifyAudioController?.let {
            it.pauseSpotify()
            it.disconnectSpotify()
        }
        spotifyService?.let {
            stopService(it)
        }

        super.onDestroy()
    }

    private fun NavigateLearningActivity() {
        ActivityNavigator.getInstance().setLearnChildActivity(this)
    }

    /**
     * Sends one analytics event that uses the label as its id, under a fixed event name and
     * category. It is called only from the FUN_LEARNING branch of clickHomeIcons.
     */
    private fun HomeEvent(label: String)
    {
        AnalyticsManager.getInstance()
                .setEventName("Home_UI_Action")
                .setId(label)
                .setCategory("BaseView")
                .startTracking()
    }

    /**
     * checkSpotifyIsOpen returns true when it has used the back press on the Spotify panel, and
     * the activity finishes only when it returns false.
     */
    override fun onBackPressed() {
        Logger.debug("HomeActivity", "Home Screen onBackPressed")

        enableIcons(true)
        if (!checkSpotifyIsOpen()) {
            finish()
        }
    }

    /**
     * Does anything only when the SpotifyFragment is visible and its container is shown.
     * isSpotifyClosed == 1 pauses playback and closes both fragments. Error code 100 closes them
     * and shows a connect-failed alert with request code 1029. In any other case only the browse
     * container is hidden and the player can keep playing.
     */
    private fun checkSpotifyIsOpen(): Boolean {
        val f = supportFragmentManager.findFragmentByTag("SpotifyFragment") as SpotifyFragment?
        if (f != null && f.isVisible) {
            if (findViewById<View>(ViewIds.id_spotify_container) != null && findViewById<View>(ViewIds.id_spotify_container).visibility == View.VISIBLE) {
                val fPlayer = supportFragmentManager.findFragmentByTag(SpotifyAudioController.TAG) as SpotifyAudioController?
                if (f.isSpotifyClosed == 1) {
                    f.isSpotifyClosed = 0
                    pauseResumeSpotifyMusic(true)
                    closeSpotify(f, fPlayer)
                    return true
                } else if (f.getErrorCode() == 100) {
                    // The error code is cleared before closeSpotify, which removes the fragment
                    // only after a delay, so a back press during that delay does not show the
                    // alert again.
                    f.setErrorCode(0)
                    closeSpotify(f, fPlayer)
                    SharedComponentsManager.getInstance().subscriptionValidation.setActiveInternetView(this, getString(R.string.al_spotify_app_connect_failed_title), "", getString(R.string.al_spotify_app_connect_failed_msg), getString(R.string.al_temp_ok_btn), "", null, 1029)
                    return true
                } else {
                    findViewById<View>(ViewIds.id_spotify_container).visibility = View.GONE
                    // Free space below the icon row. For example, with a screen height of 2000 and
                    // an icon layout whose top is 800 and height is 1000, 200 pixels are free. A
                    // player height of 350 (17.5% of 2000) is greater than that, so
                    // horizontalScroll is moved to y = -156 (7.8% of 2000).
                    val iconHeight = DeviceConfig.Height - (findViewById<CustomAnimatedView>(ViewIds.icon_layout).height + findViewById<CustomAnimatedView>(ViewIds.icon_layout).top)
                    val playerHeight = (DeviceConfig.Height * 0.175f).toInt()

                    //  Change the logo container y points based on player height
                    Logger.debug("HomeActivity", "SpotifyMedia PlayerHeight:$playerHeight mIconHeight:$iconHeight")
                    if (playerHeight > iconHeight) {
                        findViewById<View>(ViewIds.horizontalScroll).y = -(DeviceConfig.Height * 0.078f)
                    }
                    // When the controller is still showing and visible, it switches to its
                    // home-screen mode, so playback controls stay on the home screen after the
                    // browse panel is hidden.
                    if (fPlayer != null && fPlayer.isVisible && findViewById<View>(ViewIds.id_spotify_controller_container).visibility == View.VISIBLE) {
                        fPlayer.homeScreenController()
                    }
                    return true
                }
            }
        }
        return false
    }

    /**
     * Every dismissed dialog runs checkForUpdate again. A successful LanguageChooserDialog also
     * sets catSelectPos to 1, which NavigateCategoryActivity passes on the next time the category
     * screen opens.
     */
    fun onDialogDismissed(isSuccess: Boolean, tag: String?, data: Any?) {
        checkForUpdate()

        if (tag == "LanguageChooserDialog" && isSuccess) {
            AppState.catSelectPos = 1
        }
    }

    /**
     * canPlayBgMusic is copied into AppState.IsStartBgMusic before super.onResume, so code in the
     * base resume reads the current value. openSpotify sets the flag to false, while closeSpotify
     * and ActivityResultForSplashVideo set it to true.
     */
    override fun onResume() {
        AppState.IsStartBgMusic = canPlayBgMusic
        super.onResume()

        enableIcons(true)

        if (isButtonClicked) {
            isButtonClicked = false
        }
    }

    /**
     * setMediaPlayer runs last. It blocks window touches and schedules checkForUpdate, which
     * removes the block again.
     */
    private fun initialize() {
        setLogoImage() // to initialize common header

        setIconContainer()

        setMediaPlayer()
    }

    /**
     * mBgLayout also marks the home UI as built. If the lookup throws or finds nothing, mBgLayout
     * stays null, and a later ActivityResultOpenHomeActivity builds the UI again.
     */
    private fun initBg() {
        try {
            mBgLayout = findViewById(R.id.id_bg) as CircledBgLayout?
            mBgLayout?.drawDefaultBg(ContextCompat.getColor(this, R.color.bg_default), ContextCompat.getColor(this, R.color.drop_shadow_color), ContextCompat.getColor(this, R.color.bg_circles_default))
        } catch (ex: Exception) {
            // The default background is optional, so failures are ignored
        }

    }

    private fun getIconLayoutHeight(): Int {
        return if (resources.getBoolean(R.bool.is_mobile)) {
            (DeviceConfig.Height * 0.65f).toInt()
        } else {
            (DeviceConfig.Height * 0.5f).toInt()
        }
    }

    /**
     * Sets up the shared header. The right-start icon shows the speaker state from Game_music_key
     * and the right-end icon is the login_home button. Sizes scale from
     * LayoutParamsHelper.iconSize: an icon size of 100 gives 90, 97 and 185 for the three
     * initParams calls. The method runs again after a language change and for the 20183 and
     * welcome results.
     */
    private fun setLogoImage() {
        commonHeaderView = findViewById(R.id.header) as CommonHeader?
        commonHeaderView?.setLogoVisibility(true)
        // Comparing with true makes a null preference value show the speaker_off image.
        commonHeaderView?.setRightIconVisibility(R.drawable.login_home_btn, "", if (PreferenceData.getInstance().getBooleanData("Game_music_key") == true) R.drawable.speaker_on else R.drawable.speaker_off, "")

        val iconSize = LayoutParamsHelper.iconSize()

        LayoutParamsHelper.initParams(findViewById<ImageView>(ViewIds.id_ch_right_start_img), 0, (iconSize * 0.90f).toInt())
        LayoutParamsHelper.initParams(findViewById<ImageView>(ViewIds.id_ch_right_end), 0, (iconSize * 0.97f).toInt())
        LayoutParamsHelper.initParams(findViewById<LinearLayout>(ViewIds.id_ch_right), (iconSize * 1.85f).toInt())

        // Header taps on the right icons arrive at onRightStartIconClicked and
        // onRightEndIconClicked.
        commonHeaderView?.setCallbackListener(this)
    }

    /**
     * Positions the icon row. For example, on a phone with height 2000 and width 1000, finalHeight
     * is 1300 and logoImageSize is 670. If heightProportional returns 335, iconTopMargin is 301.
     * With DeviceRatio at 2 or less, playerHeight is 306, so the 399 pixels left fit the player
     * and the top becomes 301 + 93/2 = 347. A DeviceRatio above 2 makes playerHeight 906, and the
     * top stays 301.
     */
    private fun setIconContainer() {
        try {
            val finalHeight: Int

            // Phones give the icon row 65% of the screen height and other devices 50%.
            if (resources.getBoolean(R.bool.is_mobile)) {
                finalHeight = (DeviceConfig.Height * 0.65f).toInt()
            } else {
                finalHeight = (DeviceConfig.Height * 0.50f).toInt()
            }
            val logoImageSize = DeviceConfig.Width * 0.67f
            val logoImageHeight = LayoutParamsHelper.heightProportional(this, R.drawable.img_logo, logoImageSize)

            val iconTopMargin = (logoImageHeight * 0.90f).toInt()
            Logger.debug("HomeActivity", "SpotifyMedia iconTopMargin:$iconTopMargin")

            mIconLayout = findViewById(R.id.icon_layout)
            LayoutParamsHelper.initParams(mIconLayout, 0, finalHeight, 0, 0)
            // The callback sends tap animation events from the icon view to onIconAnimateStart and
            // onIconAnimateEnd.
            mIconLayout?.setCallback(this)
            mIconLayout?.setItems(CustomAnimatedView.getHomeIcons(this))
            mIconLayout?.setViewHeight(finalHeight)
            // Items must be set before refresh, which draws them in home-screen mode at the height
            // set just above.
            mIconLayout?.refresh(CustomAnimatedView.FROM_SCREEN_HOME)

            var playerHeight = (DeviceConfig.Height * 0.153f).toInt()
            if (DeviceConfig.DeviceRatio > 2.0f) {
                playerHeight = (DeviceConfig.Height * 0.453f).toInt()
            }

            val mIconHeightTot = iconTopMargin + finalHeight
            // Center the icon container in the space left above the player, if there is any
            val iconContainerTop = if (playerHeight <= DeviceConfig.Height - mIconHeightTot) {
                iconTopMargin + ((DeviceConfig.Height - (mIconHeightTot + playerHeight)) / 2.0f).toInt()
            } else {
                iconTopMargin
            }

            LayoutParamsHelper.initParams(findViewById<RelativeLayout>(ViewIds.horizontalScroll), 0, finalHeight, 0, iconContainerTop)

            // Add the recycler view to the container
            if(recycler != null) {
                findViewById<RelativeLayout>(ViewIds.horizontalScroll).addView(recycler)
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun NavigateSubsScreenActivity(isValidation: Boolean) {
        ActivityNavigator.getInstance().setSubscriptionActivity(this, 30100, false)
    }

    /**
     * A user who is neither subscribed nor owns the app goes to the purchase screen (30101)
     * whatever the type. For other users, type 1 opens the category screen and any other type does
     * nothing.
     */
    override fun callbackResult(type: Int, value: Int, tagVal: java.util.ArrayList<String>?) {
        var bPaidUser = LanguageUtils.isSubscribedUser()

        if (!bPaidUser && !LanguageUtils.isUserOwnedApp()) {
            callPurchaseScreen(30101)
        } else if (type == 1) {
            NavigateCategoryActivity(false)
        }
    }

    override fun OnDateTimeChanged() {
        Logger.debug("HomeActivity", "OnNetworkChanged OnDateTimeChanged 1" + AppState.IsAppInForeground)
    }

    /**
     * Handled only for subscribed users who do not own the app. In the foreground the subscription
     * validator reacts at once and the pending flag is cleared. In the background only
     * SubscriptionState.isNetworkDialogNeedToShown is set to true. The player fragment is told
     * about the change only in the foreground.
     */
    public override fun OnNetworkChanged(isInternetConnected: Boolean) {
        super.OnNetworkChanged(isInternetConnected)

        Logger.debug("HomeActivity", "OnNetworkChanged video 1 ${SubscriptionState.isNetworkDialogNeedToShown}")
        Logger.debug("HomeActivity", "OnNetworkChanged IsAppInForeground 1 ${AppState.IsAppInForeground}")

        if (!LanguageUtils.isUserOwnedApp() && LanguageUtils.isSubscribedUser()) {

            if (AppState.IsAppInForeground) {
                SubscriptionState.isNetworkDialogNeedToShown = false
                SharedComponentsManager.getInstance().subscriptionValidation.onNetworkChanged(isInternetConnected, this)
            } else {
                SubscriptionState.isNetworkDialogNeedToShown = true
            }
        }

        if (AppState.IsAppInForeground) {
            val fPlayer = supportFragmentManager.findFragmentByTag(SpotifyAudioController.TAG)
            if (fPlayer != null && fPlayer is SpotifyAudioController) {
                fPlayer.onNetworkChanged(isInternetConnected)
            }
        }
    }

    /**
     * Routes the user after the splash video. The app owner goes straight home. Otherwise the
     * checks run in this order: an available paid subscription goes home, a missing
     * subscribeUserKey goes to welcome, an invalid device time goes to welcome, a non-subscribed
     * user goes home, a stored PreviousSessionPaid opens the subscription screen, and anything
     * else goes to welcome.
     */
    private fun ActivityResultForSplashVideo() {
        // Resets the current video quality to 0. From here on canPlayBgMusic allows background
        // music, which onResume passes to AppState.
        VideoQualitySettings.setVideoQualityCurrent(0)
        canPlayBgMusic = true

        Logger.debug("ActivityResultForM", "ActiveUserType.isUserOwnedApp()->" + LanguageUtils.isUserOwnedApp())
        Logger.debug("ActivityResultForM", "SubscriptionConstantData.mDeviceTimeIsInvalid->" + SubscriptionState.mDeviceTimeIsInvalid)


        if (LanguageUtils.isUserOwnedApp()) {
            ActivityResultOpenHomeActivity()
        } else {
            // PreviousSessionPaid defaults to false only when missing and is forced to true when
            // previousSubsCategoryKey equals PAID. Nothing here sets it back to false, so a stored
            // true stays.
            if (!PreferenceData.getInstance().IsKeyContains("PreviousSessionPaid")) {
                PreferenceData.getInstance().setBooleanData("PreviousSessionPaid", false);
            }

            if (PreferenceData.getInstance().IsKeyContains("previousSubsCategoryKey")
                    && PreferenceData.getInstance().getStringData("previousSubsCategoryKey") == "PAID") {
                PreferenceData.getInstance().setBooleanData("PreviousSessionPaid", true);
            }

            Logger.debug("ActivityResultForM", "->" + SubscriptionState.PaidSubscriptionIsAvailable)
            Logger.debug("ActivityResultForM", "->key " + PreferenceData.getInstance().IsKeyContains("subscribeUserKey"))
            Logger.debug("ActivityResultForM", "->" + LanguageUtils.isSubscribedUser())

            if (SubscriptionState.PaidSubscriptionIsAvailable) {
                ActivityResultOpenHomeActivity()
            } else if (!PreferenceData.getInstance().IsKeyContains("subscribeUserKey")) {
                NavigateWelcomeScreenActivity(true)
            } else if (SubscriptionState.mDeviceTimeIsInvalid) {
                NavigateWelcomeScreenActivity(true)
            } else {

                if (!LanguageUtils.isSubscribedUser()) {
                    ActivityResultOpenHomeActivity()
                } else if (PreferenceData.getInstance().getBooleanData("PreviousSessionPaid")) {
                    NavigateSubsScreenActivity(false)
                } else if (SubscriptionState.mDeviceTimeIsInvalid && SubscriptionState.PaidSubscriptionIsAvailable) {
                    NavigateWelcomeScreenActivity(true)
                } else {
                    // Both branches open the welcome screen. The else branch, taken when
                    // AppFirstOpened is 0 or the user is free, also stores AppFirstOpened = 1.
                    if (PreferenceData.getInstance().getData("AppFirstOpened") != 0 && !LanguageUtils.isFreeUser()) {
                        NavigateWelcomeScreenActivity(true)
                    } else {
                        PreferenceData.getInstance().setData("AppFirstOpened", 1)
                        NavigateWelcomeScreenActivity(true)
                    }
                }
            }
        }
    }

    private fun NavigateWelcomeScreenActivity(isPrimeScreen: Boolean) {
        ActivityNavigator.getInstance().setWelcomeScreenActivity(this, isPrimeScreen)
    }

    /**
     * Builds the home UI once. After initBg has found the background view, mBgLayout is non-null,
     * so repeated splash, welcome or 20183 results skip all of this. The two first-time category
     * flags default to true only when absent.
     */
    private fun ActivityResultOpenHomeActivity() {
        Logger.debug("HomeActivity", "Home Screen ActivityResultOpenHomeActivity ConstantData.isAppLaunching3 ")

        if (mBgLayout == null) {
            initBg()
            Logger.debug("HomeActivity", "Home Screen ActivityResultOpenHomeActivity ConstantData.isAppLaunching4 ")
            if (!PreferenceData.getInstance().IsKeyContains("CategoryFirstTime")) {
                PreferenceData.getInstance().setBooleanData("CategoryFirstTime", true)
            }
            if (!PreferenceData.getInstance().IsKeyContains("CategoryVideoFirstTime")) {
                PreferenceData.getInstance().setBooleanData("CategoryVideoFirstTime", true)
            }
            initialize() // Initialise UI
        }
    }

    /**
     * Request codes and result codes are mixed here. 20201 is checked first as a request code, and
     * 20184 is then matched on resultCode, so a welcome result is recognised whatever request
     * started it. Every result re-enables icons first.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        Logger.debug("HomeActivity", "ActivityResultFor requestCode = $requestCode, resultCode = $resultCode")
        enableIcons(true)
        if (20201 == requestCode) {
            //  Spotify login result
            if (resultCode == RESULT_OK && data != null && data!!.getExtras() != null && data!!.getExtras()!!.containsKey("accessCode")) {
                openSpotify(data!!.getExtras()!!.getString("accessCode"))
            }
        } else if (resultCode == 20184) {
            ActivityResultForWelcome(data) //  Welcome screen result
        } else if (requestCode == 203) {
            //  Relaunch the main UI in the language chosen in settings
            LocaleContextWrapper.refreshLocale(baseContext, LanguageUtils.getLocaleLanguage())
            setLogoImage()
            setIconContainer()
        } else if (requestCode == 20192) {
            Logger.info("111AppTimerAppBaseActivity", "HomeActivity onActivityResult:: requestCode:: $requestCode\tresultCode:: $resultCode")
            // 1801 is also the value navigateParentalControlActivity passes to ActivityNavigator.
            // Only that result disables touches on the thumbnail list, pauses Spotify and opens
            // settings.
            if (resultCode == 1801) {
                isThumbsDisabled = true
                pauseResumeSpotifyMusic(true)
                NavigateSettingsActivity()
            }
        } else {
            when (requestCode) {
                20181 -> {
                    // A true app_permission_cancel finishes the activity and kills the process. A
                    // false value does nothing. Missing extras or a missing key continue to the
                    // splash video.
                    if (data != null && data!!.getExtras() != null && data!!.getExtras()!!.containsKey("app_permission_cancel")) {
                        //  Permission rejected, Kill the app
                        if (data!!.getExtras()!!.getBoolean("app_permission_cancel")) {
                            finish()
                            Process.killProcess(Process.myPid())
                        }
                    } else {
                        NavigateSplashVideoActivity()
                    }
                }
                20182 -> ActivityResultForSplashVideo() // SplashVideo result
                20183 -> {
                    // The header is set up before ActivityResultOpenHomeActivity, so it is ready
                    // even when the home UI was already built and that call does nothing.
                    setLogoImage() // to initialize common header
                    ActivityResultOpenHomeActivity()
                }
                else -> {
                }
            }
        }
    }

    /**
     * Only NextScreen equal to 20185 builds the home UI. Missing extras leave nextScreenCode at 0,
     * and any other code leaves the screen as it is.
     */
    private fun ActivityResultForWelcome(data: Intent?) {
        var nextScreenCode = 0
        if (data != null && data!!.getExtras() != null
                && data!!.getExtras()!!.containsKey("NextScreen")) {
            val isPaidSCreen = data!!.getExtras()!!.getBoolean("ScreenOpenFrom")
            nextScreenCode = data!!.getExtras()!!.getInt("NextScreen")
        }

        if (nextScreenCode == 20185) {
            setLogoImage() // to initialize common header
            ActivityResultOpenHomeActivity()
        }
    }

    /**
     * Drops header taps that come within 1000 ms of the last accepted one. For example, after a
     * tap accepted at 5000, a tap at 5800 is ignored, and a tap at 6000 plays the sound and
     * becomes the new reference.
     */
    override fun onButtonClick(icBackPos: Int) {
        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
            return
        }

        mLastClickTime = SystemClock.elapsedRealtime()
        SoundUtils.playSound(R.raw.gamebuttonclicked)
    }

    override fun onClick(view: View) {
        SoundUtils.playSound(R.raw.gamebuttonclicked)
    }

    /**
     * Runs when an icon's tap animation starts. The icon's action waits for onIconAnimateEnd.
     */
    override fun onIconAnimateStart(position: Int, tag: String) {
        enableIcons(false)
        SoundUtils.playSound(R.raw.game_click_memory)
    }

    /**
     * The tag is stored before the Spotify check, so the 20203 continue button can replay it later
     * through clickHomeIcons(mSelectedTag).
     */
    override fun onIconAnimateEnd(position: Int, tag: String) {
        if (!mSelectedTag.equals("")) {
            return
        }

        var bPaidUser = LanguageUtils.isSubscribedUser()

        if (!bPaidUser && !LanguageUtils.isUserOwnedApp()) {
            callPurchaseScreen(30101)
        } else {
            Logger.debug("onIconAnimateEnd home_activity", "::on icon clicked " + position + ", tagval ->" + tag)
            mSelectedTag = tag
            var fPlayer = supportFragmentManager.findFragmentByTag(SpotifyAudioController.TAG) as SpotifyAudioController?
            if ((mIconLayout?.getChildCount() ?: 0) > 2 && tag!="MUSIC" && findViewById<View>(ViewIds.id_spotify_controller_container)?.visibility == View.VISIBLE && fPlayer?.isPlayerStatePlaying() == true) {
                SharedComponentsManager.getInstance().subscriptionValidation.setActiveInternetView(this, getString(R.string.al_spotify_other_activity_title), "", getString(R.string.al_spotify_other_activity_msg), getString(R.string.al_temp_cancel_btn), getString(R.string.al_temp_continue_btn), this, 20203)
            } else {
                clickHomeIcons(tag)
            }
        }
    }

    /**
     * VIDEO and FUN_LEARNING pause Spotify before leaving. MUSIC goes through callParentalDialog
     * with 20200, which leads to LoginSpotify.
     */
    private fun clickHomeIcons(tag: String) {
         Logger.debug("onIconAnimateEnd home_activity", "::on icon clicked " + mSelectedTag + ", tagval ->" + tag);
        when (tag) {
            "VIDEO" -> {
                mSelectedTag = ""

                pauseResumeSpotifyMusic(true)
                NavigateCategoryActivity(false)
            }
            "MUSIC" -> {
                mSelectedTag = ""
                callParentalDialog(20200)
            }
            "FUN_LEARNING" -> {
                pauseResumeSpotifyMusic(true)
                mSelectedTag = ""
                HomeEvent("Fun Learning")
                NavigateLearningActivity()
            }
        }
    }

    override fun onPointerCaptureChanged(hasCapture: Boolean) {}

    private fun enableIcons(b: Boolean) {
        Logger.debug("enableIcons", "->isThumbsDisabled:: " + this.isThumbsDisabled + ", b:: " + b)
    }

    private fun setHandAnimation() {

    }

    /**
     * Opens the category screen at AppState.catSelectPos, which a successful language chooser sets
     * to 1.
     */
    private fun NavigateCategoryActivity(isAnalytics: Boolean) {
        ActivityNavigator.getInstance().setCategoryActivity(this, AppState.catSelectPos, false);
    }

    /**
     * Toggles background music. Music is turned on only when it is off and canPlayBgMusic is true.
     * While Spotify has cleared canPlayBgMusic, every tap goes to the off branch, even when music
     * was already off. The !! reads rely on checkSoundMusicKeys having stored the key in onCreate.
     */
    override fun onRightStartIconClicked() {
        SoundUtils.playSound(R.raw.gamebuttonclicked)
        Logger.debug("Sound", "Sound")
        var booleanData: Boolean? = PreferenceData.getInstance().getBooleanData("Game_music_key")
        isMusicFlag = booleanData!!
        //  Update Music settings
        if (!isMusicFlag && canPlayBgMusic) {
            PreferenceData.getInstance().setBooleanData("Game_music_key", true)
            findViewById<ImageView>(ViewIds.id_ch_right_start_img).setImageResource(R.drawable.speaker_on)
            booleanData = PreferenceData.getInstance().getBooleanData("Game_music_key")
            isMusicFlag = booleanData!!
            BackgroundMusicPlayer.getInstance().resumeMusic(this)
        } else {
            PreferenceData.getInstance().setBooleanData("Game_music_key", false)
            findViewById<ImageView>(ViewIds.id_ch_right_start_img).setImageResource(R.drawable.speaker_off)
            booleanData = PreferenceData.getInstance().getBooleanData("Game_music_key")
            isMusicFlag = booleanData!!
            BackgroundMusicPlayer.getInstance().stopMusic()
        }
    }

    override fun onLeftStartIconClicked() {}

    /**
     * A user who is neither subscribed nor owns the app gets the purchase screen (30101).
     * Otherwise the parental control screen opens with 1801, the result code that onActivityResult
     * checks under 20192.
     */
    override fun onRightEndIconClicked() {
        enableIcons(false)
        SoundUtils.playSound(R.raw.gamebuttonclicked)

        var bPaidUser = LanguageUtils.isSubscribedUser()

        if (!bPaidUser && !LanguageUtils.isUserOwnedApp()) {
            callPurchaseScreen(30101)
        } else {
            navigateParentalControlActivity()
        }
    }

    private fun navigateParentalControlActivity() {
        ActivityNavigator.getInstance().setParentalActivity(this, false, 1801)
    }

    /**
     * Returning true makes the RecyclerView send the rest of the gesture to onTouchEvent, which is
     * empty, so the list ignores touches while isThumbsDisabled is set.
     */
    override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
        return isThumbsDisabled
    }

    override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {}
    override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {}

    /**
     * Blocks all touches on the window, then schedules checkForUpdate after
     * BOTTOM_NOTIFY_TIME_DELAY. checkForUpdate clears the block on each of its return paths. The
     * isFinishing and isDestroyed check skips the work when the activity has closed in the
     * meantime.
     */
    private fun setMediaPlayer() {
        window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
        ThreadHelper.invokeOnUiThread(Runnable {
            if (!isFinishing && !isDestroyed) {
                Logger.debug("CHOOSE_VIDEO_LANG_HOME_KEY", "->" + PreferenceData.getInstance().getBooleanData("choose_video_lag_home"))
                checkForUpdate()
            }
        }, BOTTOM_NOTIFY_TIME_DELAY.toLong())
    }

    /**
     * The dialog was given the request code in callParentalDialog, and the flag it reports is
     * passed unchanged to parentalResult.
     */
    override fun OnSubmitBtnClickListener(flag: Int) {
        parentalResult(flag)
    }

    override fun OnCancelBtnClickListener(flag: Int) {
        mSelectedTag = ""
        enableIcons(true)
    }

    /**
     * No ad dialog is shown, so touches are unblocked again. Returning false leaves Glide's
     * default failure handling in place.
     */
    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
        isCustomAdsImageLoaded = false
        runOnUiThread {
            allowUserTouch()
        }
        return false
    }

    /**
     * Fires when preload has fetched the ad image. Returning false lets Glide still deliver the
     * resource to its target.
     */
    override fun onResourceReady(resource: Drawable, model: Any, target: Target<Drawable>?, dataSource: DataSource, isFirstResource: Boolean): Boolean {
        isCustomAdsImageLoaded = true
        showCustomAdDialog()
        return false
    }

    /**
     * Shows the ad only when every check passes: the image is loaded, the ad has not been shown
     * yet, the current activity is a HomeActivity, the app is in the foreground, CustomAdManager
     * allows ads and ad details exist. The dialog is told isSpotifyAdFlag = 0 through its
     * arguments.
     */
    private fun showCustomAdDialog() {
        Logger.debug("HomeActivity", "showCustomAdDialog: isCustomAdsImageLoaded " + isCustomAdsImageLoaded)
        if (isCustomAdsImageLoaded && !isCustomAdsDisplayed) {
            if(AppController.getInstance().getCurrentActivity() is HomeActivity) {
                if (AppState.IsAppInForeground) {
                    if (CustomAdManager.isCustomAdShown()) {
                        if(CustomAdHolder.customadDetails != null) {
                            customAdsDisplayDialog = CustomAdsDialog()
                            val bundle = Bundle()
                            bundle.putInt("isSpotifyAdFlag", 0)
                            customAdsDisplayDialog?.arguments = bundle
                            val fManager = supportFragmentManager
                            val ftTransaction = fManager.beginTransaction()
                            ftTransaction.commit()
                            customAdsDisplayDialog?.show(fManager, "HomeActivity")
                            isCustomAdsDisplayed = true
                        }
                    }
                }
            }
        }
    }

    /**
     * Cancel clears the tag and drops the dialog reference. The other button goes through
     * callParentalDialog with 201818, and parentalResult then opens the ad link and dismisses the
     * dialog.
     */
    override fun OnCustomAdsBtnClicked(isCancelClicked: Boolean, customAdsDisplayDialog: CustomAdsDialog) {
        allowUserTouch()
        this.customAdsDisplayDialog = customAdsDisplayDialog
        if (isCancelClicked) {
            mSelectedTag = ""
            this.customAdsDisplayDialog = null
        } else {
            callParentalDialog(201818)
        }
    }

    /**
     * Handles the positive button of alerts given this listener. 20203 replays the stored icon
     * tag. 22052017 opens the store subscriptions page and only logs when no app can handle it.
     * 20202 opens or downloads the app named by spotify_app_package_name. 107 sends the user to
     * the launcher's home screen.
     */
    override fun OnDialogDownloadBtnClickListener(requestCode: Int) {
        when (requestCode) {
            20203 -> {
                clickHomeIcons(mSelectedTag)
            }
            22052017 -> try {
                startActivity(rateIntentForUrl())
            } catch (e: ActivityNotFoundException) {
                Logger.debug("HomeActivity", "No activity to open store page: " + e.message)
            }

            20202 -> {
                val stringPackageName = resources.getString(R.string.spotify_app_package_name)
                ExternalAppLauncher.openOrDownloadOtherAppNavigation(this, stringPackageName)
            }

            107 -> {
                val startMain = Intent(Intent.ACTION_MAIN)
                startMain.addCategory(Intent.CATEGORY_HOME)
                startMain.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(startMain)
            }
        }
    }

    /**
     * Adds this app's package name as the id query parameter of the store subscriptions page.
     * NEW_DOCUMENT with MULTIPLE_TASK opens the page as a separate task, and NO_HISTORY keeps it
     * off the back stack.
     */
    private fun rateIntentForUrl(): Intent {
        val stringID = String.format("%s?id=%s",
                "https://play.google.com/store/account/subscriptions",
                getApplicationContext().getPackageName())

        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(stringID))
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT or Intent.FLAG_ACTIVITY_MULTIPLE_TASK or Intent.FLAG_ACTIVITY_NO_HISTORY)

        return intent
    }

    /**
     * Returns true when the session counter hits the ad interval. For example, with an interval of
     * 3, a count of 3 gives 3 % 3 == 0, so the result is true and the counter resets to 0, while a
     * count of 4 gives false. The image is preloaded only when the advertised app is not
     * installed. Otherwise touches are unblocked at once.
     */
    private fun showKinderAppDialog(): Boolean {
        var isAppAvailable: Boolean = false
        var mPfield = false
        if (AppState.IsAppInForeground) {
            if (CustomAdManager.isCustomAdShown()) {
                val isInternetConnected = NetworkUtils.getInstance().checkInternetConnection(this)
                if (isInternetConnected) {
                    // Installation is checked only for schema names with the package prefix tested
                    // below. Other names leave isAppAvailable false, so their ad can still be
                    // shown.
                    if (!GeneralUtils.isNullOrEmpty(CustomAdHolder.customadDetails?.SchemaName)) {
                        if (CustomAdHolder.customadDetails?.SchemaName!!.startsWith("com.syvinor.")) {
                            isAppAvailable = ExternalAppLauncher.appInstalledOrNot(CustomAdHolder.customadDetails?.SchemaName, this)
                        }
                    }
                    var sessionCountVal = PreferenceData.getInstance().getData("session_count")
                    Logger.debug("HomeActivity", "showDialog 1: $sessionCountVal");
                    Logger.debug("HomeActivity", "showDialog 2: $sessionCountVal");
                    if (sessionCountVal % CustomAdManager.isCustomAdSessionCount().toInt() == 0) {
                        Logger.debug("HomeActivity", "showDialog 3: $sessionCountVal");
                        mPfield = true
                        PreferenceData.getInstance().setData("session_count", 0)
                    }

                    if (!isAppAvailable && mPfield && CustomAdHolder.customadDetails != null) {
                        // Preloading fetches the image without a view and skips the memory cache.
                        // The outcome arrives at this activity's onResourceReady or onLoadFailed.
                        Glide.with(this).load(CustomAdHolder.customadDetails?.ImageName).skipMemoryCache(true).listener(this).preload()
                    } else {
                        allowUserTouch()
                    }
                    return mPfield
                }
            }
        }
        allowUserTouch()
        return false
    }

    /**
     * Runs after a delay of 600 and only while the activity is in the foreground. The first call
     * ever just records WhatsNewVideoShown and shows nothing. Later calls count a session, then
     * show the what's-new dialog when at least one configured latest video is valid and
     * compareTwoTimeStamps(stored, 7) passes. Otherwise they fall through to the custom ad check.
     */
    private fun showWhatNewVideoAlertDialog() {
        ThreadHelper.invokeOnUiThread(Runnable {
            if(!isActivityInForeground) {
                return@Runnable
            }

            Logger.debug("HomeActivity", "showWhatNewVideoAlertDialog")
            if (!PreferenceData.getInstance().getBooleanData("WhatsNewVideoShown")) {
                PreferenceData.getInstance().setBooleanData("WhatsNewVideoShown", true)
            } else {
                val sessionCountVal = PreferenceData.getInstance().getData("session_count")
                // This is the counter that showKinderAppDialog tests against the ad interval; for
                // example, 2 becomes 3 here.
                PreferenceData.getInstance().setData("session_count", sessionCountVal + 1)

                val preferenceTimeStampVal: Long = PreferenceData.getInstance().getTimeStamp("whats_new_video_dialog_shown_key")
                val newvideos = ArrayList<String>()

                for (video in AppConfig.getInstance().getLatest_Video()) {
                    if (VideoLibrary.getInstance().getVideoPropertyKeyValid(video)) {
                        newvideos.add(video)
                    }
                }
                if (newvideos.size > 0 && NetworkTimeManager.getInstance().compareTwoTimeStamps(preferenceTimeStampVal, 7)) {
                    // The time is stored before the dialog is shown, so the next comparison
                    // measures from this showing.
                    PreferenceData.getInstance().setTimeStamp("whats_new_video_dialog_shown_key", System.currentTimeMillis())
                    WhatsNewVideoDialog.getVideoInstance(newvideos).show(supportFragmentManager, "WhatsNewVideoDialogFragment")
                    Logger.debug("HomeActivity", "showWhatsNewVideo")
                } else {
                    showKinderAppDialog()
                }
            }
        }, 600)
    }

    /**
     * Compares the installed version with the configured one and opens the update screen when a newer one exists.
     */
    private fun checkForUpdate() {
        // Every early return unblocks touches first, because setMediaPlayer blocked them before
        // scheduling this method.
        val mPlistTreeMap = VideoLibrary.getInstance().getPlistData()
        if(mPlistTreeMap == null) {
            allowUserTouch()
            return
        }

        if (!mPlistTreeMap.containsKey("Update-Android")) {
            allowUserTouch()
            return
        }

        val iParentTree = mPlistTreeMap.get("Update-Android") as LinkedHashMap<*, *>?
        val forceUpdate = iParentTree?.get("CurrentAppForceUpdate")
        val imageUpdate = forceUpdate?.toString()

        // Any value other than no, compared without case and including a missing entry, selects
        // style 2.
        val appUpdateStyle = if (imageUpdate?.equals("no", ignoreCase = true) == true) 1 else 2

        // toString on a missing entry produces the text null, which toIntOrNull rejects, so a
        // missing version returns early.
        val validateVersionCode = iParentTree?.get("CurrentAppVersion").toString()

        val appVersionCode = validateVersionCode.toIntOrNull()
        if (appVersionCode == null) {
            allowUserTouch()
            return
        }
        var finalTVersionNumber: String? = validateVersionCode

        // The display version replaces the numeric text only when it is a String. A value of any
        // other type leaves null.
        if (iParentTree!!.containsKey("CurrentAppStoreDisplayVersion")) {
            val stringData = iParentTree!!.get("CurrentAppStoreDisplayVersion")
            finalTVersionNumber = if (stringData is String) stringData else null
        }


        val packageInfo = packageManager.getPackageInfo(packageName, 0)
        val appVersionCodeNumber = packageInfo.versionCode
        val version = packageInfo.versionName
        Logger.debug("HomeActivity", "App versionCode " + finalTVersionNumber + ", " + appVersionCodeNumber + ", " + appVersionCode + ", " + version + ", " + version.length)
        val message = iParentTree?.get("CurrentAppUpdateMessage").toString()
        val title = iParentTree?.get("CurrentAppUpdateTitle").toString()

        allowUserTouch()
        // For example, a configured 45 against an installed versionCode of 44 opens the update
        // screen with the style, version, message and title. An installed 45 or higher continues
        // to the what's-new and ad chain.
        if (appVersionCode > appVersionCodeNumber) {
            ActivityNavigator.getInstance().setForceUpdateActivity(this, appUpdateStyle, finalTVersionNumber, message, title);
        } else {
            showWhatNewVideoAlertDialog()
        }
    }

    private fun callPurchaseScreen(requestCode: Int) {
        ActivityNavigator.getInstance().setSubscriptionActivity(this, requestCode, true)
    }

    private fun LoginSpotify() {
        enableIcons(false)

        // Without a stored refresh token the login screen opens, and onActivityResult's 20201
        // branch reads accessCode from its result. With a token, Spotify opens with an empty
        // access code.
        if(PreferenceData.getInstance().getStringData(getString(R.string.saved_refresh_token_key)) == null) {
            ActivityNavigator.getInstance().setSpotifyLoginActivity(this);
        } else {
            openSpotify("")
        }
    }

    /**
     * The browse fragment is replaced only when it is absent or hidden, and an existing one
     * re-checks its playlist. The method returns early when the controller container is already
     * visible, so the controller fragment and service are created only on the first open.
     */
    private fun openSpotify(accessCode: String?) {
        Logger.debug("openSpotify", "SpotifyPlayerController openSpotify1 accessCode $accessCode")

        //  Spotify music is started, so pause background music to avoid mixed of both
        AppState.IsStartBgMusic = false
        // With the flag false, onResume passes false to AppState and the header music toggle can
        // only switch music off.
        canPlayBgMusic = false
        BackgroundMusicPlayer.getInstance().pauseMusic()

        val fExisting = supportFragmentManager.findFragmentByTag("SpotifyFragment") as SpotifyFragment?
        if (fExisting == null || !fExisting.isVisible) {
            supportFragmentManager.beginTransaction().replace(R.id.id_spotify_container, SpotifyFragment.newInstance(accessCode), "SpotifyFragment").commit()
        }

        if (fExisting != null) {
            fExisting!!.validateFollowPlaylist()
        }
        findViewById<View>(ViewIds.id_spotify_container).visibility = View.VISIBLE
        if (findViewById<View>(ViewIds.id_spotify_controller_container) != null && findViewById<View>(ViewIds.id_spotify_controller_container).visibility == View.VISIBLE) {
            return
        }

        var spotifyAudioController = supportFragmentManager.findFragmentByTag(SpotifyAudioController.TAG) as SpotifyAudioController?
        if (findViewById<View>(ViewIds.id_spotify_controller_container) != null) {
            findViewById<View>(ViewIds.id_spotify_controller_container).visibility = View.VISIBLE
        }

        Logger.debug("openSpotify", "SpotifyPlayerController openSpotify2")
        if (spotifyAudioController == null || !spotifyAudioController!!.isVisible || !spotifyAudioController!!.isAdded) {
            supportFragmentManager.beginTransaction().replace(R.id.id_spotify_controller_container, SpotifyAudioController(), SpotifyAudioController.TAG).commit()
        }
        Logger.debug("openSpotify", "SpotifyPlayerController openSpotify3")
        if (spotifyService == null) {
            spotifyService = Intent(baseContext, MyAppService::class.java)
            startService(spotifyService)
        }
    }

    /**
     * Has no effect while the controller fragment is not attached under its tag.
     */
    fun pauseResumeSpotifyMusic(pause: Boolean) {
        val spotifyAudioController = supportFragmentManager.findFragmentByTag(SpotifyAudioController.TAG) as SpotifyAudioController?
        spotifyAudioController?.let {
            if (pause) {
                it.pauseSpotify()
            } else {
                it.resumeSpotify()
            }
        }
    }

    /**
     * Hides both containers at once but delays the fragment teardown via ThreadHelper. The service
     * is stopped and spotifyService cleared immediately, so the next openSpotify starts it again.
     * Background music is allowed again but not resumed here.
     */
    private fun closeSpotify(f: SpotifyFragment?, fPlayer: SpotifyAudioController?) {
        canPlayBgMusic = true

        findViewById<View>(ViewIds.id_spotify_container)?.visibility = View.GONE
        findViewById<View>(ViewIds.id_spotify_controller_container)?.visibility = View.GONE

        ThreadHelper.invokeOnUiThread(Runnable {
            // Cleaning the Player Connection
            fPlayer?.let {
                it.pauseSpotify()
                it.onDisconnected()
                SpotifyUtils.disconnect(it.getSpotifyAppRemote())
                supportFragmentManager.beginTransaction().remove(it).commit()
            }

            // Remove the Spotify fragment
            f?.let {
                supportFragmentManager.beginTransaction().remove(it).commit()
            }
        }, 300)

        // Stop the Spotify service
        spotifyService?.let {
            stopService(it)
        }
        spotifyService = null
    }

    /**
     * The dialog receives the request code together with this listener, and
     * OnSubmitBtnClickListener later passes its flag on to parentalResult.
     */
    private fun callParentalDialog(requestCode: Int) {
        if (PreferenceData.getInstance().getData("parental_control") == 0) {
            //  "Need parental password" not set, so directly open the specific module
            parentalResult(requestCode)
        } else {
            //  "Need parental password" enabled from settings, simple password dialog opened to verify
            val parentalControlDialog = SharedComponentsManager.getInstance().parentalControlDialog
            // When the shared dialog is null, nothing happens and mSelectedTag stays as it is.
            if(parentalControlDialog != null) {
                parentalControlDialog.show(supportFragmentManager, "ParentalControlFragment")
                parentalControlDialog.setDialogListener(this, requestCode)
            }
        }
    }

    /**
     * 20186 opens settings after pausing Spotify, 20200 starts the Spotify login, and 201818
     * handles the ad link. Any other code only clears mSelectedTag. For 201818 the browser opens
     * only when the ad details hold ImageLink, ImageName and Type, and a visible ad dialog is
     * dismissed in each of the three sub-cases.
     */
    private fun parentalResult(resultCode: Int) {
        when (resultCode) {
            20186 -> {
                pauseResumeSpotifyMusic(true)
                NavigateSettingsActivity()
            }
            20200 -> {
                LoginSpotify()
            }
            201818 -> {
                mSelectedTag = ""
                if (CustomAdHolder.customadDetails == null) {
                    //  Close the KinderDialog
                    if (customAdsDisplayDialog != null && customAdsDisplayDialog?.isVisible() == true) {
                        customAdsDisplayDialog?.dismiss()
                    }
                } else if (CustomAdHolder.customadDetails?.ImageLink == null || CustomAdHolder.customadDetails?.ImageName == null || CustomAdHolder.customadDetails?.Type == null) {
                    //  Close the KinderDialog
                    if (customAdsDisplayDialog != null && customAdsDisplayDialog?.isVisible() == true) {
                        customAdsDisplayDialog?.dismiss()
                    }

                } else {
                    //  Open default browser with provided kinder info
                    ExternalAppLauncher.openBrowser(this, CustomAdHolder.customadDetails?.ImageLink)

                    //  Close the KinderDialog
                    if (customAdsDisplayDialog != null && customAdsDisplayDialog?.isVisible() == true) {
                        customAdsDisplayDialog?.dismiss()
                    }
                }
            }
            else -> mSelectedTag = ""
        }
    }

    /**
     * Clearing a flag that is not set changes nothing, so the many callers can call this more than
     * once.
     */
    private fun allowUserTouch() {
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
    }

    private fun NavigateSettingsActivity() {
        ActivityNavigator.getInstance().setSettingsActivity(this);
    }

    companion object {
        private val TAG = "HomeActivity"

        /**
         * Because it lives in the companion object, it is shared by all HomeActivity instances and
         * outlives any single instance in the same process.
         */
        var canPlayBgMusic = false // Whether the background music may play
    }
}
