/*
 * Counts app launches, copies launch-notification extras into AppState, and hands off to
 * ActivityNavigator.setHomeScreenActivity once screen metrics are known. onCreate runs
 * SetNavigation, which ends in initMetrics, and handleIntent reaches initMetrics too. When no
 * width and height are stored, initMetrics waits for a layout pass, measures the content view,
 * saves the values and fills DeviceConfig before handing off. Otherwise it hands off at once.
 */
package com.syvinor.tamilapp.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;

import com.syvinor.tamilapp.R;
import com.syvinor.tamilapp.application.AppController;
import com.syvinor.tamilapp.manager.ActivityNavigator;
import com.syvinor.tamilapp.manager.AnalyticsManager;
import com.syvinor.tamilapp.utility.DeviceConfig;
import com.syvinor.tamilapp.utility.GeneralUtils;
import com.syvinor.tamilapp.utility.PreferenceData;
import appstate.AppState;
import logging.Logger;
import localization.LanguageUtils;

@SuppressLint("CustomSplashScreen")
public class SplashActivity extends AppBaseActivity {

    private static final String LOG = SplashActivity.class.getSimpleName();
    private void SetNavigation() {

        String mLocalNotifyVideoId = null, mLocalNotifyLanguageKey = null,mLocalNotifyVideoType = null;
        boolean isNotificationFromLocal = false;
        Logger.debug(LOG, "ConstantData.mShowExpiredDialogMsg isSessionStarted " + AppState.isSessionStarted);
        if (getIntent().getExtras() != null) {
            // The expired-dialog flag is forced to false for user-owned apps, when the extra is
            // absent, or when no session has started. Only in the remaining case is it read from
            // the extra.
            if (LanguageUtils.isUserOwnedApp()||!getIntent().getExtras().containsKey("showExpiredDialogMsg") || !AppState.isSessionStarted) {
                AppState.mShowExpiredDialogMsg = false;
            } else
                AppState.mShowExpiredDialogMsg = getIntent().getExtras().getBoolean("showExpiredDialogMsg");
            Logger.debug(LOG, "ConstantData.mShowExpiredDialogMsg " + AppState.mShowExpiredDialogMsg);

            // Each notification extra is removed after it is read, so later reads of this intent
            // no longer see it.
            if (getIntent().getExtras().containsKey("local_notify_video_id")) {
                mLocalNotifyVideoId = getIntent().getExtras().getString("local_notify_video_id");
                getIntent().removeExtra("local_notify_video_id");
            }

            if (getIntent().getExtras().containsKey("local_notify_video_type")) {
                mLocalNotifyVideoType = getIntent().getExtras().getString("local_notify_video_type");
                getIntent().removeExtra("local_notify_video_type");
            }

            if (getIntent().getExtras().containsKey("Local_notify_lang_key")) {
                mLocalNotifyLanguageKey = getIntent().getExtras().getString("Local_notify_lang_key");
                getIntent().removeExtra("Local_notify_lang_key");
            }

            if (getIntent().getExtras().containsKey("notify_from_local")) {
                isNotificationFromLocal = getIntent().getExtras().getBoolean("notify_from_local");
                getIntent().removeExtra("notify_from_local");
            }
        }
        Logger.debug(LOG, "mLocalNotifyVideoId " + mLocalNotifyVideoId);
        // These are set only when a video id is present. The language and type may still be null.
        if (!GeneralUtils.isNullOrEmpty(mLocalNotifyVideoId)) {
            AppState.LocalNotificationVideoId = mLocalNotifyVideoId;
            AppState.LocalNotificationVideoLanguage = mLocalNotifyLanguageKey;
            AppState.LocalNotificationVideoType = mLocalNotifyVideoType;
            Logger.debug(LOG, "isNotificationFromLocal " + isNotificationFromLocal);
            if (isNotificationFromLocal) {
                // No session gives Inactive. A session in the foreground gives Active. Any other
                // session gives Background.
                String mSource = (AppState.isSessionStarted) ? (AppState.IsAppInForeground ? "ApplicationStateActive" : "ApplicationStateBackground") : "ApplicationStateInactive";
                AppController.getInstance().trackFbEvent("LocalNotification", "LaunchVideoPlayer", "LaunchVideoPlayer", mSource, true);
            }
        }
        initMetrics();
    }

    /**
     * A non-empty id is stored with type "1" and logged. Any other id logs a DynamicLinks "Home"
     * event instead. Both paths then go on to initMetrics.
     */
    private void handleIntent(String videoId) {
        Logger.debug(LOG, "videoId " + videoId);
        if (!GeneralUtils.isNullOrEmpty(videoId)) {
            AppState.LocalNotificationVideoId = videoId;
            AppState.LocalNotificationVideoType = "1";
            AppController.getInstance().trackFbEvent("DynamicLinks", videoId, videoId, "VideoPlayer", true);
        }else {
            AnalyticsManager.Companion.getInstance().setEventName("DynamicLinks").setVariant("Home").startTracking();
        }
        initMetrics();
    }

    private void initMetrics() {
        int mWidth = PreferenceData.getInstance().getData("device_width", 0);
        int mHeight = PreferenceData.getInstance().getData("device_height", 0);
        // Both values default to 0, so this branch runs only when no metrics have been saved. If
        // just one is 0, the else branch hands off directly.
        if (mWidth == 0 && mHeight == 0) {
            final View rootView = findViewById(android.R.id.content);
            Logger.info("getDeviceMetrics", "initMetrics");
            rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Skips measuring and the hand-off if the activity is finishing or destroyed.
                    // The listener then stays registered.
                    if (!isDestroyed() && !isFinishing()) {
                        int width = rootView.getWidth();
                        int height = rootView.getHeight();
                        Logger.info("getDeviceMetrics", "initMetrics width:: " + width);
                        Logger.info("getDeviceMetrics", "initMetrics height:: " + height);
                        // The longer side is stored as width and the shorter as height. For
                        // example, 1080x2340 saves 2340 and 1080, while DeviceConfig below keeps
                        // the raw measured values.
                        PreferenceData.getInstance().setData("device_width", Math.max(width, height));
                        PreferenceData.getInstance().setData("device_height", Math.min(width, height));
                        double dpi = (double) AppController.getInstance().getResources().getDisplayMetrics().densityDpi;
                        // This is the diagonal in inches. At 480 dpi, 2340x1080 gives sqrt(4.875²
                        // + 2.25²) ≈ 5.37.
                        float inches = (float) Math.sqrt(Math.pow(width / dpi, 2.0D) + Math.pow(height / dpi, 2.0D));
                        DeviceConfig.DeviceScreenSize = AppController.getInstance().getResources().getBoolean(R.bool.is_mobile) ? "small" : "large";
                        DeviceConfig.Width = width;
                        DeviceConfig.Height = height;
                        DeviceConfig.DeviceInch = inches;
                        // Width over height in floating point. ForceUpdateActivity compares this
                        // against mDefaultRatio.
                        DeviceConfig.DeviceRatio = (float) width / (float) height;
                        ActivityNavigator.getInstance().setHomeScreenActivity(SplashActivity.this);
                        // The listener is removed after the first successful measurement, so the
                        // hand-off happens only once.
                        rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }
            });
        } else
            ActivityNavigator.getInstance().setHomeScreenActivity(SplashActivity.this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts at 1 and adds any stored count. The first launch saves 1, the next saves 2, and
        // so on.
        int count = 1;
        if (PreferenceData.getInstance().IsKeyContains("app_session_count"))
            count = count + PreferenceData.getInstance().getData("app_session_count");
        PreferenceData.getInstance().setData("app_session_count", count);
        Logger.debug(LOG, "getDynamicLink:countcount " + count);

        unregisterInternetEvents();
        SetNavigation();
    }

    @Override
    protected void onResume() {
        // ForceUpdateActivity sets this flag to true.
        AppState.IsStartBgMusic = false;
        super.onResume();
    }
}
