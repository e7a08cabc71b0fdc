/*
 * Runs a settings screen: it lays out a three-by-three grid of icon buttons under a custom header,
 * and each tap either opens a fragment, a dialog or a browser, or starts an external action.
 * Fragments replace one another in a shared container and go on the back stack. The back key and
 * the header's home button both go through onBackPress, which pops that stack or ends the screen
 * with a result carrying the language and modified flags. Layout sizes come from DeviceConfig and
 * AppState, so onCreate refreshes device metrics before any sizing runs. A local broadcast
 * receiver is registered in onResume and unregistered in onPause, and a first-run help overlay is
 * shown until its callback clears the preference flag.
 */
package com.syvinor.tamilapp.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.transition.Fade;
import android.transition.Transition;
import android.transition.TransitionManager;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.syvinor.tamilapp.R;
import com.syvinor.tamilapp.application.AppController;
import com.syvinor.tamilapp.constant.ConstantKey;
import com.syvinor.tamilapp.customview.CircledBgLayout;
import com.syvinor.tamilapp.customview.CustomYTDropDownTextView;
import com.syvinor.tamilapp.customview.CustomHomeTabHeader;
import com.syvinor.tamilapp.customview.CustomTextDesign;
import com.syvinor.tamilapp.customview.HelpOverlayView;
import com.syvinor.tamilapp.customview.ActionButtonView;
import com.syvinor.tamilapp.dialog.ParentalControlDialog2;
import com.syvinor.tamilapp.dialog.PreferenceDialogFragment;
import com.syvinor.tamilapp.dialog.ShareDialogFragment;
import com.syvinor.tamilapp.dialog.LanguagePreferenceDialog;
import com.syvinor.tamilapp.fragment.AboutFragment;
import com.syvinor.tamilapp.fragment.GameSettingsFragment;
import com.syvinor.tamilapp.fragment.moreapps.MoreAppsFragment;
import com.syvinor.tamilapp.manager.ActivityNavigator;
import com.syvinor.tamilapp.manager.LayoutParamsHelper;
import com.syvinor.tamilapp.manager.LocaleContextWrapper;
import com.syvinor.tamilapp.manager.SharedComponentsManager;
import com.syvinor.tamilapp.model.AppConfig;
import com.syvinor.tamilapp.model.LanguageManager;
import com.syvinor.tamilapp.model.VideoLibrary;
import com.syvinor.tamilapp.utility.DeviceConfig;
import com.syvinor.tamilapp.utility.MailHelper;
import com.syvinor.tamilapp.utility.NetworkUtils;
import com.syvinor.tamilapp.utility.PreferenceData;
import com.syvinor.tamilapp.utility.SoundUtils;
import com.syvinor.tamilapp.utility.ThreadHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import appstate.AppState;
import callbacks.BaseListener;
import callbacks.ButtonClickListener;
import callbacks.HelpScreenListener;
import callbacks.SettingsCallbackListener;
import launcher.ExternalAppLauncher;
import localization.LanguageUtils;
import logging.Logger;
import receiver.RequestReceiver;

/**
 * Implements several callback interfaces so that grid buttons, header clicks, dialogs, the help
 * overlay and the broadcast receiver all report back to this one activity.
 */
public class SettingsActivity extends AppBaseActivity implements SettingsCallbackListener, BaseListener,
        RequestReceiver.RequestReceiverListener, View.OnClickListener, HelpScreenListener, ParentalControlDialog2.DialogListener, ButtonClickListener {
    /**
     * CLOSE and PRIVACY_HOME are matched in onButtonClicked, while the private codes below are the
     * ids given to grid buttons and matched in onButtonClick.
     */
    public static final int CLOSE = 1000;
    public static final int PRIVACY_HOME = 1009;
    /**
     * Static, so it is shared by every instance of this activity; onButtonClicked resets it on
     * PRIVACY_HOME.
     */
    public static boolean IsShownDialog = false;
    private static final String log = "SettingsActivity";
    private final int MANAGE_VIDEOS = 1001;
    private final int REMOVE_ADS = 1014;
    private final int PREFERENCE = 1002;
    private final int SOUND = 1003;
    private final int SUPPORT = 1004;
    private final int ABOUT = 1005;
    private final int HELP = 1006;
    private final int SHARE = 1007;
    private final int PRIVACY = 1008;
    private final int RATE_US = 1010;
    private final int LEARNING_PARENT = 1011;
    private final int LANGUAGE = 1012;
    private final int MOREAPPS = 1013;
    /**
     * Sent back as the "ManageReferCode" extra in finishScreen.
     */
    public boolean isModified = false;
    private int mSettingsBtnHeight;
    private int mSettingsBtnWidth;
    private int mSettingsHeight;
    private int mSettingsWidth;
    private RequestReceiver mRequestReceiver = new RequestReceiver();
    /**
     * Shared by onClick and onButtonClick, so a header click and a grid click less than 600 ms
     * apart also cancel each other.
     */
    private long mLastClickTime = 0;
    private ImageButton mSettingsHomeImgBtn;
    private CustomTextDesign mSettingsTextImg;
    private boolean isNetworkDialogNeedToClose = false;
    /**
     * Last fragment placed in the container; onBackPress checks it to decide whether the locale
     * must be refreshed.
     */
    private Fragment currentCatFragment;
    /**
     * Stays -1 until the end of onCreate reads the "refercode" extra, which defaults to 0 when
     * absent.
     */
    private int ReferCode = -1;
    /**
     * Set only through setLanguageChanged and reported as the "IsLanguageChanged" extra in
     * finishScreen.
     */
    private boolean IsLanguageChanged = false;

    /**
     * Returns true when connected; otherwise shows the shared internet-required view under id 1029
     * with no listener and returns false, so callers simply skip their action.
     */
    private boolean checkInternet() {
        if (!NetworkUtils.getInstance()
                .checkInternetConnection(this)) {
            SharedComponentsManager.getInstance().getSubscriptionValidation().setActiveInternetView(
                    this,
                    getString(R.string.al_act_internet_req_title),
                    "",
                    getString(R.string.al_internet_req_try_again_msg),
                    getString(R.string.al_ok_btn),
                    "", null, 1029);
            return false;
        }
        return true;
    }

    /**
     * Hides the header's menu row and language drop-down, which this screen does not use.
     */
    private void disableHeaderMenus() {
        LinearLayout headerMenuview = findViewById(R.id.menuTxtHead);
        headerMenuview.setVisibility(View.GONE);
        CustomYTDropDownTextView custominfoTextview = findViewById(R.id.id_lang_drop_down_txt);
        custominfoTextview.setVisibility(View.GONE);
    }

    /**
     * Builds the result intent with result code 203 and hands it to ActivityNavigator, after
     * marking AppState.mAppBgUnPause so the caller's background state can resume.
     */
    private void finishScreen() {
        Logger.debug(log, "finishScreen IsLanguageChanged " + IsLanguageChanged + " isModified " + isModified);
        AppState.mAppBgUnPause = true;
        Intent returnIntent = new Intent();
        returnIntent.putExtra("IsLanguageChanged", IsLanguageChanged);
        returnIntent.putExtra("ManageReferCode", isModified);
        ActivityNavigator.getInstance().setActivityResult(this, 203, returnIntent);
    }

    /**
     * The tints use alpha 10 and 15 out of 255 on the language's primary colour, so the circles
     * show only faintly over white.
     */
    private void initBackground() {
        int languageColor1 = ContextCompat.getColor(this, LanguageManager.getInstance().mLangPrimaryColor);
        int languageColor2 = androidx.core.graphics.ColorUtils.setAlphaComponent(languageColor1, 10);
        int languageColor3 = androidx.core.graphics.ColorUtils.setAlphaComponent(languageColor1, 15);
        CircledBgLayout circledBgLayout = findViewById(R.id.id_rootView);
        List<CircledBgLayout.CircleObj> circleObjList = new ArrayList<>();
        // Each circle takes three values between 0 and 1 plus a colour; five use the stronger tint
        // and four are plain white.
        circleObjList.add(new CircledBgLayout.CircleObj(0.282f, 0.880f, 0.24f, Color.WHITE));
        circleObjList.add(new CircledBgLayout.CircleObj(0.0f, 0.129f, 0.129f, Color.WHITE));
        circleObjList.add(new CircledBgLayout.CircleObj(0.9f, 0.35f, 0.175f, languageColor3));
        circleObjList.add(new CircledBgLayout.CircleObj(0.94f, 0.975f, 0.135f, Color.WHITE));
        circleObjList.add(new CircledBgLayout.CircleObj(0.595f, 0.7f, 0.067f, languageColor3));
        circleObjList.add(new CircledBgLayout.CircleObj(0.0f, 0.0f, 0.124f, languageColor3));
        circleObjList.add(new CircledBgLayout.CircleObj(0.978f, 0.35f, 0.067f, languageColor3));
        circleObjList.add(new CircledBgLayout.CircleObj(0.66f, 0.143f, 0.191f, languageColor3));
        circleObjList.add(new CircledBgLayout.CircleObj(0.225f, 0.463f, 0.18f, languageColor3));
        circledBgLayout
                .setBgColors(new int[]{Color.WHITE, languageColor2})
                .setCircleObjs(circleObjList)
                .refresh();
    }

    /**
     * Used for both the system back key and the header home button.
     */
    private void onBackPress() {
        // With fragments stacked, one is popped and the grid restored; with an empty stack, or
        // when the screen was opened with refercode 20190, the screen ends with its result
        // instead.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0 && ReferCode != 20190) {
            // The About fragment can leave a different locale applied, so it is reapplied from the
            // stored language when that language differs from R.string.lang_ref.
            if (currentCatFragment != null && currentCatFragment instanceof AboutFragment && !getString(R.string.lang_ref).equals(LanguageUtils.getLocaleLanguage())) {
                LocaleContextWrapper.refreshLocale(this, LanguageUtils.getLocaleLanguage());
            }
            // Restores the header button and the plain settings title that ABOUT and MOREAPPS
            // replaced with their own titles.
            mSettingsHomeImgBtn.setBackgroundResource(R.drawable.selector_clear_btn);
            mSettingsTextImg.setTextAttributes(mSettingsTextImg, getString(R.string.al_settings_btn).toUpperCase());
            getSupportFragmentManager().popBackStack();
            // A 50 ms fade, limited to the button panel, shows the grid again as the fragment
            // leaves.
            Transition rotate = new Fade();
            rotate.setDuration(50);
            rotate.addTarget(R.id.id_settings_btn_panel);
            TransitionManager.beginDelayedTransition(findViewById(R.id.id_settings_btn_panel), rotate);
            findViewById(R.id.id_settings_btn_panel).setVisibility(View.VISIBLE);
        } else {
            finishScreen();
        }
    }

    /**
     * Writes every entry of the in-memory download progress map to preferences under the map's own
     * keys, so progress outlives the pause.
     */
    private void saveConstantData2Preference() {
        for (Map.Entry<String, Integer> videoDownloadProgress : AppState.mVideoDownloadProgressMap.entrySet()) {
            PreferenceData.getInstance().setData(videoDownloadProgress.getKey(), videoDownloadProgress.getValue());
        }
    }

    /**
     * Sizes the grid panel to fill the screen below the header, then derives one button size that
     * is shared by every button.
     */
    private void setButtonParentParams() {
        mSettingsWidth = DeviceConfig.Width;
        // Example: a height of 1080 with a 120 px header gives a panel 960 px tall, placed 120 px
        // from the top.
        mSettingsHeight = (DeviceConfig.Height - AppState.mMenuHeaderHeight);
        RelativeLayout mainLayout = findViewById(R.id.id_settings_btn_panel);
        LayoutParamsHelper.INSTANCE.setRelativeParams(mainLayout, mSettingsWidth,
                mSettingsHeight, 0, AppState.mMenuHeaderHeight);
        Drawable image = ContextCompat.getDrawable(getBaseContext(), R.drawable.ic_settings_btn_blue);
        // Large screens fit smaller buttons: 960 / 7.5 = 128 there, versus 960 / 5.8 = 165 on
        // other screens.
        if (DeviceConfig.DeviceScreenSize.equals("large"))
            mSettingsBtnHeight = (int) ((float) mSettingsHeight / 7.5f);
        else mSettingsBtnHeight = (int) ((float) mSettingsHeight / 5.8f);
        // The height is shrunk by a further 10%, so 165 becomes 148.
        mSettingsBtnHeight = (int) ((float) mSettingsBtnHeight * 0.9f);
        // The width keeps the icon's aspect ratio: for a 240 x 200 drawable, 148 / 200 * 240 =
        // 177.6, which truncates to 177.
        mSettingsBtnWidth = (int) (((float) mSettingsBtnHeight / (image != null ? image.getIntrinsicHeight() : 0)) * image.getIntrinsicWidth());
        // Runs last because it builds the buttons from the sizes computed above.
        setButtonsLayoutParam();
    }

    /**
     * Sizes the header logo, the home button and the title from the header height kept in
     * AppState.mMenuHeaderHeight.
     */
    private void setHeaderParams() {
        CustomHomeTabHeader headerView = findViewById(R.id.headerLyt);
        headerView.setMenuHeadParams();
        headerView.setTabChuChuLogoParams();
        headerView.refreshLogo(0);
        final Drawable imgTabLogo = ContextCompat.getDrawable(this,
                R.drawable.ic_tab_syvinor_logo);
        int mLogoHeight = (int) ((float) AppState.mMenuHeaderHeight * 0.9f);
        // Narrow screens, with a ratio below 1.5, scale the logo to 75% of the header instead of
        // 90%; with a 120 px header that is 90 px against 108 px, and the width follows the
        // drawable's aspect ratio.
        final int mLogoWidth = (int) (((float) (DeviceConfig.DeviceRatio < 1.5 ? (int) ((float) AppState.mMenuHeaderHeight * 0.75f) : mLogoHeight) / imgTabLogo.getIntrinsicHeight()) * imgTabLogo.getIntrinsicWidth());
        final Drawable imgBackButton = ContextCompat.getDrawable(getApplicationContext(), R.drawable.selector_clear_btn);
        // The home button is 80% of the header height (96 px for 120) with its width kept to the
        // drawable's proportions, and one offset set to 18% of that height (17 px).
        int bHeight = (int) (AppState.mMenuHeaderHeight * 0.8f);
        final int bWidth = (int) ((bHeight / (float) imgBackButton.getIntrinsicHeight()) * imgBackButton.getIntrinsicWidth());
        mSettingsHomeImgBtn = findViewById(R.id.id_home_img_btn);
        mSettingsHomeImgBtn.setVisibility(View.VISIBLE);
        // Clicks on the home button reach onClick, which debounces them and passes its id to
        // onButtonClicked.
        mSettingsHomeImgBtn.setOnClickListener(this);
        LayoutParamsHelper.INSTANCE.setRelativeParams(mSettingsHomeImgBtn, bWidth, bHeight, 0, 0, (int) (bHeight * 0.18f), 0);
        // Title text is 45% of the header height, for example 54 for a 120 px header.
        int textSize = (int) (AppState.mMenuHeaderHeight * 0.45);

        mSettingsTextImg = findViewById(R.id.id_settings_text_img);
        mSettingsTextImg.setVisibility(View.VISIBLE);
        // The title is positioned using the logo width computed above.
        LayoutParamsHelper.INSTANCE.setRelativeLayoutParams(mSettingsTextImg, 0, AppState.mMenuHeaderHeight, mLogoWidth);
        mSettingsTextImg.SetAttributes(getApplicationContext(), textSize, getString(R.string.al_settings_btn).toUpperCase(), Color.parseColor("#ac0d80"));
        mSettingsTextImg.setTextAttributes(mSettingsTextImg, getString(R.string.al_settings_btn).toUpperCase());
    }

    /**
     * Shows the overlay only while the "SettingsFirstTime" flag is true; the overlay gets this
     * activity as its listener, so mDoAfterHelpScreen clears the flag afterwards.
     */
    private void showHelpScreen() {
        if (PreferenceData.getInstance().getBooleanData("SettingsFirstTime")) {
            RelativeLayout layout = findViewById(R.id.id_rootView);
            layout.addView(new HelpOverlayView(this, VideoLibrary.getInstance().getmHelpView(), this, getHelpContent()));
        }
    }

    /**
     * Dialog id 211 is what lets OnDialogDownloadBtnClickListener recognise the rate prompt's
     * button.
     */
    private void showRateThisDialog() {
        AppController.getInstance().trackFbEvent("App_Rating_Notification", "Impression", "Impression");
        SharedComponentsManager.getInstance().getSubscriptionValidation().setActiveInternetView(
                this,
                getString(R.string.settings_rate_us).toUpperCase(), "", getString(R.string.al_rate_us_msg),
                getString(R.string.al_rate_us_remind_later), getString(R.string.al_rate_us_rate_now), this, 211);
    }

    @Override
    public void OnDialogDownloadBtnClickListener(int _check) {
        // Other dialogs, such as the one with id 1029 from checkInternet, share this callback and
        // are ignored here.
        if (_check == 211) {
            AppController.getInstance().trackFbEvent("App_Rating_Notification", "Open Play Store", "Open Play Store");
            ExternalAppLauncher.INSTANCE.rateIntentForUrl(this, false);
        }
    }

    /**
     * Called by the broadcast receiver registered in onResume; while in the foreground, it clears
     * the download state and shows the received text in a snackbar tinted with the language's
     * gradient colour.
     */
    @Override
    public void OnRequestReceiver(String _String) {
        if (AppState.IsAppInForeground) {
            AppState.IsDownloading = false;
            AppState.mDownloadedVideoCount = 0;
            showSnackBar(_String, ContextCompat.getColor(this, LanguageManager.getInstance().mLangGradientColor));
        }
    }

    /**
     * Handles grid taps: taps within 600 ms of the previous click are dropped, then each case logs
     * an event and either does its action directly or picks a fragment to show.
     */
    @Override
    public void onButtonClick(int buttonId) {
        if (SystemClock.elapsedRealtime() - mLastClickTime < 600L)
            return;
        mLastClickTime = SystemClock.elapsedRealtime();
        SoundUtils.playSound(R.raw.gamebuttonclicked);
        Fragment catListFragment = null;
        switch (buttonId) {
            case PREFERENCE:
                AppController.getInstance().trackFbEvent("UI_Action", "Settings Preferences", "Settings Preferences", "Settings", true);
                // PREFERENCE and SHARE get this activity as their close listener, so their CLOSE
                // reaches onButtonClicked and pops them.
                catListFragment = PreferenceDialogFragment.newInstance();
                ((PreferenceDialogFragment) catListFragment).setCloseButtonClickedListener(this);
                break;
            case SOUND:
                AppController.getInstance().trackFbEvent("UI_Action", "Settings Sound", "Settings Sound", "Settings", true);
                catListFragment = new GameSettingsFragment();
                break;
            case SUPPORT:
                AppController.getInstance().trackFbEvent("UI_Action", "Settings Support", "Settings Support", "Settings", true);
                // Support mail is sent only when checkInternet succeeds; otherwise the
                // internet-required view is shown.
                if (checkInternet()) MailHelper.Companion.sendSupportMail(SettingsActivity.this);
                break;
            case SHARE:
                AppController.getInstance().trackFbEvent("UI_Action", "Settings Share", "Settings Share", "Settings", true);
                catListFragment = ShareDialogFragment.newInstance();
                ((ShareDialogFragment) catListFragment).setCloseButtonClickedListener(this);
                break;
            case PRIVACY:
                // If no app can open the privacy link, the error is printed and the screen stays
                // as it is.
                try {
                    AppController.getInstance().trackFbEvent("UI_Action", "Settings Privacy", "Settings Privacy", "Settings", true);
                    ExternalAppLauncher.INSTANCE.openBrowser(this, AppConfig.getInstance().getPrivacyUrl());
                } catch (android.content.ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                break;
            case ABOUT:
                AppController.getInstance().trackFbEvent("UI_Action", "Settings About", "Settings About", "Settings", true);
                // ABOUT and MOREAPPS replace the header title with their own name; onBackPress
                // restores it.
                mSettingsHomeImgBtn.setBackgroundResource(R.drawable.selector_clear_btn);
                mSettingsTextImg.setTextAttributes(mSettingsTextImg, getString(R.string.settings_about).toUpperCase());
                catListFragment = AboutFragment.Companion.newInstance();
                break;
            case RATE_US:
                AppController.getInstance().trackFbEvent("UI_Action", "Settings Rate Us", "Settings Rate Us", "Settings", true);
                showRateThisDialog();
                break;
            case LEARNING_PARENT:
                // Hands off to ActivityNavigator with no fragment, so the container is left as it
                // is.
                ActivityNavigator.getInstance().setLParentActivity(this);
                break;
            case LANGUAGE:
                AppController.getInstance().trackFbEvent("UI_Action", "Settings Language", "Settings Language", "Settings", true);
                // Shown as a dialog rather than through the container, so nothing is added to the
                // back stack.
                new LanguagePreferenceDialog().show(getSupportFragmentManager(), "LanguagePreferenceDialog");
                break;
            case MOREAPPS:
                AppController.getInstance().trackFbEvent("UI_Action", "Settings More Apps", "Settings More Apps", "Settings", true);
                mSettingsHomeImgBtn.setBackgroundResource(R.drawable.selector_clear_btn);
                mSettingsTextImg.setTextAttributes(mSettingsTextImg, getString(R.string.settings_moreapps).toUpperCase());
                catListFragment = new MoreAppsFragment();
                break;
        }
        // Only the fragment cases reach this; adding to the back stack is what lets onBackPress
        // pop back to the grid, and commitAllowingStateLoss avoids an exception if the state was
        // already saved.
        if (catListFragment != null) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.replace(R.id.idSettingsViewContainer, catListFragment);
            fragmentTransaction.commitAllowingStateLoss();
            currentCatFragment = catListFragment;
        }
    }

    /**
     * Handles header and fragment clicks by id; unlike onButtonClick, it has no debounce of its
     * own, since onClick applies one before calling it.
     */
    @SuppressLint("NonConstantResourceId")
    @Override
    public void onButtonClicked(int mviewId) {
        SoundUtils.playSound(R.raw.gamebuttonclicked);
        Logger.debug(" childGroup", " viewId=" + mviewId);
        switch (mviewId) {
            case CLOSE:
                // Pops the top fragment directly, without the header and panel restore that the
                // home button gets through onBackPress.
                getSupportFragmentManager().popBackStack();
                break;
            case R.id.id_home_img_btn:
                onBackPress();
                break;
            case PRIVACY_HOME:
                IsShownDialog = false;
                break;
        }
    }

    @Override
    public void onClick(View v) {
        if (SystemClock.elapsedRealtime() - mLastClickTime < 600L)
            return;
        mLastClickTime = SystemClock.elapsedRealtime();
        onButtonClicked(v.getId());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Logger.debug(log, "onConfigurationChanged orientation : " + ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    }

    /**
     * Without plist data the screen finishes at once and the rest of onCreate is skipped.
     * The help-view list is cleared before the grid can add to it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        if (VideoLibrary.getInstance().getPlistData() == null) {
            finish();
            return;
        }

        // Refreshes the device metrics that the sizing methods below read from DeviceConfig.
        AppController.getInstance().getDeviceMetrics();
        VideoLibrary.getInstance().getmHelpView().clear();
        // The flag is set to true only when the key is absent, so once mDoAfterHelpScreen stores
        // false the overlay stays hidden on later visits.
        if (!PreferenceData.getInstance().IsKeyContains("SettingsFirstTime"))
            PreferenceData.getInstance().setBooleanData("SettingsFirstTime", true);

        // Header setup runs before the grid, because setHeaderParams assigns the home button and
        // title views that onButtonClick and onBackPress use.
        disableHeaderMenus();
        setHeaderParams();
        setButtonParentParams();
        showHelpScreen();
        ReferCode = getIntent().getIntExtra("refercode", 0);
    }

    @Override
    protected void onDestroy() {
        Logger.debug(log, "onDestroy");
        super.onDestroy();
    }

    /**
     * Saves download progress, marks the app as backgrounded, and unregisters the receiver that
     * onResume registers, so the two calls stay paired.
     */
    @Override
    protected void onPause() {
        super.onPause();
        Logger.debug(log, "onPause ");
        saveConstantData2Preference();
        AppState.IsAppInForeground = false;
        AppState.IsHomeButtonPressed = true;
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRequestReceiver);
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        initBackground();
    }

    @Override
    protected void onResume() {
        // Set before super.onResume so that any background-music handling in that call already
        // sees it.
        AppState.IsStartBgMusic = true;
        super.onResume();
        Logger.debug(log, "onResume ");
        if (VideoLibrary.getInstance().getPlistData() == null) finish();
        AppState.IsAppInForeground = true;
        AppController.getInstance().setCurrentActivity(this);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        // The listener is set before registering, so broadcasts with the app's action reach
        // OnRequestReceiver.
        mRequestReceiver.SetReceiverListener(this);
        LocalBroadcastManager.getInstance(this).registerReceiver(mRequestReceiver, new IntentFilter(ConstantKey.BROAD_CAST_RECEIVER_ACTION_CODE));
        // After one second, if a download is still running, a broadcast dialog for it is shown on
        // whichever activity is current by then.
        ThreadHelper.invokeOnUiThread(() -> {
            if (AppState.IsDownloading) {
                ActivityNavigator.getInstance().setBroadcastDialog(AppController.getInstance().getCurrentActivity(), AppState.DownloadedVideoName);
            }
        }, 1000);
        // Only after the help screen has been dismissed does a delayed check close the internet
        // view when the close flag is set, clearing the flag first.
        if (!PreferenceData.getInstance().getBooleanData("SettingsFirstTime")) {
            ThreadHelper.invokeOnUiThread(() -> {
                if (isNetworkDialogNeedToClose) {
                    isNetworkDialogNeedToClose = false;
                    SharedComponentsManager.getInstance().getSubscriptionValidation().closeActiveInternetView(this);
                }
            }, 1000);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        Logger.debug(log, "onStart");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Logger.debug(log, "onStop ");
    }

    /**
     * Builds the grid from scratch each time; existing children are removed first, so calling it
     * again does not duplicate buttons.
     */
    public void setButtonsLayoutParam() {

        RelativeLayout mMainLayout = findViewById(R.id.id_settings_btn_panel);
        if (mMainLayout.getChildCount() > 0) mMainLayout.removeAllViews();
        // Each row holds a button id, its icon, and a help flag; every entry here has the flag at
        // 0, so none is added to the help-view list.
        int buttonEnum[][] =
                {{SOUND, R.drawable.ic_settings_audio, 0},
                        {SHARE, R.drawable.ic_settings_share, 0},
                        {SUPPORT, R.drawable.ic_settings_support, 0},
                        {PRIVACY, R.drawable.ic_settings_privacy, 0},
                        {ABOUT, R.drawable.ic_about_icon, 0},
                        {RATE_US, R.drawable.ic_setting_rate_us, 0},
                        {LANGUAGE, R.drawable.ic_setting_language, 0},
                        {MOREAPPS, R.drawable.ic_setting_moreapps, 0},
                        {LEARNING_PARENT, R.drawable.ic_setting_notification, 0},};
        // Names are matched to rows by index, so R.array.settings_button_names must list at least
        // nine names in the same order as buttonEnum.
        ArrayList<String> settingsBtnNames = getButtonNames();
        LinearLayout rowLayouts;

        LinearLayout mCenterLayout = new LinearLayout(this);
        mCenterLayout.setOrientation(LinearLayout.VERTICAL);
        mCenterLayout.setGravity(Gravity.CENTER);
        mMainLayout.addView(mCenterLayout);
        // The vertical column of rows is centred inside the panel.
        LayoutParamsHelper.INSTANCE.addRule(mCenterLayout, RelativeLayout.CENTER_IN_PARENT, -1);
        // Three rows of three columns give exactly nine slots, one for each entry in buttonEnum.
        int rows = (int) Math.ceil(3);

        int tags = 0;
        for (int rowId = 0; rowId < rows; rowId++) {
            rowLayouts = new LinearLayout(this);
            mCenterLayout.addView(rowLayouts);
            rowLayouts.setOrientation(LinearLayout.HORIZONTAL);
            rowLayouts.setGravity(Gravity.CENTER_HORIZONTAL);
            LayoutParamsHelper.INSTANCE.initParams(rowLayouts, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Rows after the first get a top gap of 1/25.5 of the panel height, for example 960 /
            // 25.5 = 37 px.
            LayoutParamsHelper.INSTANCE.initParams(rowLayouts, 0, 0, 0, rowId > 0 ? (int) ((float) mSettingsHeight / 25.5f) : 0);

            for (int columnId = 0; columnId < 3; columnId++) {
                // The guard keeps the index within the nine entries of buttonEnum even though tags
                // advances for every slot.
                if (tags < 9) {
                    ActionButtonView btn2 = new ActionButtonView(this);
                    rowLayouts.addView(btn2);
                    if (buttonEnum[tags][2] == 1) VideoLibrary.getInstance().addHelpView(btn2);
                    // Columns after the first get a left gap of 1/32.52 of the screen width, for
                    // example 1920 / 32.52 = 59 px.
                    int leftMargin = columnId > 0 ? (int) ((float) mSettingsWidth / 32.52f) : 0;
                    // Every button gets the same size from setButtonParentParams and this activity
                    // as its click listener, so taps arrive in onButtonClick with the id from
                    // buttonEnum.
                    btn2.setAttributes(this, mSettingsBtnWidth, mSettingsBtnHeight, this,
                            buttonEnum[tags][1], buttonEnum[tags][0], settingsBtnNames.get(tags).toUpperCase(), R.array.settings_blue_drawable
                            , leftMargin, 0, 0, 0);
                }
                tags++;
            }
        }

    }

    private ArrayList<String> getButtonNames() {
        String[] stringArray = getResources().getStringArray(R.array.settings_button_names);
        return new ArrayList<>(Arrays.asList(stringArray));
    }

    @Override
    public void OnCancelBtnClickListener(int btn) {
        // NA
    }

    @Override
    public void OnSubmitBtnClickListener(int btn) {
        // NA
    }

    /**
     * Picks the help texts for the multi-language or single-language variant of the app, based on
     * LanguageUtils.IS_MULTIPLE_LANGUAGE.
     */
    private ArrayList<String> getHelpContent() {
        String[] stringArray;
        if (LanguageUtils.IS_MULTIPLE_LANGUAGE)
            stringArray = getResources().getStringArray(R.array.settings_help_content);
        else
            stringArray = getResources().getStringArray(R.array.settings_help_content_single);
        return new ArrayList<>(Arrays.asList(stringArray));
    }

    @Override
    public void mDoAfterHelpScreen() {
        PreferenceData.getInstance().setBooleanData("SettingsFirstTime", false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Routes the system back key through the same logic as the header home button.
     */
    @Override
    public void onBackPressed() {
        onBackPress();
    }

    public void setLanguageChanged(boolean IsChanged) {
        IsLanguageChanged = IsChanged;
    }
}
