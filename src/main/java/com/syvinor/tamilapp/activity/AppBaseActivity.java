/*
 * Base activity that gives every subclass shared lifecycle behaviour: it picks and applies the app
 * locale before the context is attached, keeps a date/time receiver for the whole activity
 * lifetime, and keeps a connectivity receiver only while resumed. Connectivity broadcasts are
 * checked against static app-wide state (last network id and last internet state) and a
 * per-activity copy of that state, which decides whether to start a background InternetCheckTask
 * whose result comes back through OnNetworkChanged. It also owns at most one popup snack bar,
 * auto-dismissed by a Handler runnable, and keeps background music and the landscape, immersive
 * window in step with foreground state.
 */
package com.syvinor.tamilapp.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.widget.PopupWindow;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.syvinor.tamilapp.AsyncTask.InternetCheckTask;
import com.syvinor.tamilapp.application.AppController;
import com.syvinor.tamilapp.manager.ActivityNavigator;
import com.syvinor.tamilapp.manager.LocaleContextWrapper;
import com.syvinor.tamilapp.manager.LayoutParamsHelper;
import com.syvinor.tamilapp.model.AppConfig;
import com.syvinor.tamilapp.model.LanguageData;
import com.syvinor.tamilapp.model.LanguageManager;
import com.syvinor.tamilapp.roomdb.progressreportdb.TrackActivityUploadTask;
import com.syvinor.tamilapp.spotify.SpotifyAudioController;
import com.syvinor.tamilapp.utility.BackgroundMusicPlayer;
import com.syvinor.tamilapp.utility.PreferenceData;
import com.syvinor.tamilapp.utility.SnackBarHelper;
import com.syvinor.tamilapp.utility.ThreadHelper;
import com.syvinor.tamilapp.volley.VolleyRequestHelper;
import appstate.AppState;
import logging.Logger;
import subscription.SubscriptionState;
import localization.LanguageUtils;
import resourceutil.DrawableHelper;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Passed as the listener to InternetCheckTask; subclasses that override OnNetworkChanged must call
 * super, otherwise the per-activity internet snapshot is never refreshed and the online-transition
 * uploads run again on every report.
 */
public abstract class AppBaseActivity extends LocaleBaseActivity implements
        InternetCheckTask.NetworkStateListener {
    private static final String TAG = "AppBaseActivity";
    public static final int SNACK_BAR_DURATION = 5000;
    /**
     * Static and shared by all activities: extra info of the last connected network, reset to ""
     * when offline or when the network reports none.
     */
    public static String appLastConnectedNetwork = "";
    /**
     * Static and shared: one of the INTERNET_STATE_* values, starting at UNKNOWN; this class
     * itself only ever writes INACTIVE into it.
     */
    public static int appLastInternetState = -1;
    private InternetCheckTask activeInternetTask;
    /**
     * This activity's copy of the shared state, taken at construction and refreshed in
     * OnNetworkChanged; a difference from appLastInternetState means the state changed while this
     * activity was not listening.
     */
    private int activityLastInternetState = appLastInternetState;
    public static final int INTERNET_STATE_UNKNOWN = -1;
    public static final int INTERNET_STATE_INACTIVE = 0;
    public static final int INTERNET_STATE_ACTIVE = 1;
    /**
     * Gates both register and unregister of the connectivity receiver so the two calls stay
     * paired.
     */
    private boolean canRegisterInternetEvents = true;
    /**
     * Never cleared in this class, so the date/time receiver is always registered in onCreate and
     * unregistered in onDestroy.
     */
    private boolean canRegisterDateTimeEvents = true;
    private boolean isActivityInForeground = true;
    /**
     * Runs the snack-bar auto-dismiss and the delayed system-UI hide; set to null in onDestroy,
     * which is why later users check it for null.
     */
    private Handler mHandler = new Handler();
    /**
     * Only one popup is kept; showing a new one dismisses this one first.
     */
    private PopupWindow mSnackBarWindow = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //register datetime monitor
        registerDateTimeReceiver();

        // Registered again in onResume, because returning from another activity would otherwise
        // leave that one as current.
        AppController.getInstance().setCurrentActivity(this);
        AppController.getInstance().getDeviceMetrics();
        // Header height is stored in shared AppState after device metrics are fetched.
        AppState.mMenuHeaderHeight = LayoutParamsHelper.INSTANCE.headerHeight();
    }

    /**
     * A single runnable instance, so removeCallbacks in dismissSnackBar can cancel a pending
     * auto-dismiss; the guard keeps it from touching the popup of a finishing or destroyed
     * activity.
     */
    private Runnable dismissSnackBarRunnable = () -> {
        if ((!isFinishing()) && (!isDestroyed()))
            dismissSnackBar();
    };


    /**
     * Runs before onCreate, so the locale has to be settled here; the language choice is made only
     * when no localization language is stored yet.
     */
    @Override
    protected void attachBaseContext(Context newBase) {

        //localization
        if (!PreferenceData.getInstance().IsKeyContains("com.syvinor.tamilapp.app_localization_lang")) {
            List<String> list = Arrays.asList(LanguageManager.getInstance().LoadedLocalizationCode);
            String locale = Locale.getDefault().getLanguage();

            // Choice order: single-language builds use the fixed LANGUAGE_APP_INDEX code;
            // otherwise the device language if it is among the loaded codes; otherwise the first
            // code. Example: device "fr" not loaded gives LocalizationCode[0].
            if (!LanguageUtils.IS_MULTIPLE_LANGUAGE) {
                //set localization language
                LanguageUtils.setLocaleLanguage(LanguageManager.getInstance().LocalizationCode[LanguageUtils.LANGUAGE_APP_INDEX]);
            } else if (list.contains(locale)) {
                //set based on device locale
                LanguageUtils.setLocaleLanguage(locale);
            } else {
                LanguageUtils.setLocaleLanguage(LanguageManager.getInstance().LocalizationCode[0]);
            }
            //set app language
            Logger.debug("AppBaseActivity", "Internet:: not Connected -> getLocaleLanguage(false)" + LanguageUtils.getLocaleLanguage());
            // The content language follows the chosen locale only when none has been stored
            // before.
            if (!PreferenceData.getInstance().IsKeyContains(LanguageUtils.LANGUAGE_kEY)) {
                LanguageUtils.setLanguage(LanguageData.getInstance()
                        .getLanguageIFromLocalizationCode(LanguageUtils.getLocaleLanguage()));
            }

            // LocalizationCode and languageIdsList are parallel arrays, so the locale's index
            // picks its language id for the analytics event; their orders must stay aligned.
            int pos = Arrays.asList(LanguageManager.getInstance().LocalizationCode).indexOf(LanguageUtils.getLocaleLanguage());
            String lang = LanguageManager.getInstance().languageIdsList[pos];
            AppController.getInstance().trackFbEvent("AppLanguage", lang, lang, "App Launch", true);
            AppController.getInstance().trackFbEvent("VideoLanguage", LanguageUtils.getLanguage(),
                    LanguageUtils.getLanguage(), "App Launch", true);
        }
        // Always wraps the base context with the current locale language, including when a stored
        // preference skipped the block above.
        super.attachBaseContext(LocaleContextWrapper.refreshLocale(newBase, LanguageUtils.getLocaleLanguage()));
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Drops the pending snack-bar dismiss and system-UI hide so they cannot run after destroy.
        mHandler.removeCallbacksAndMessages(null);
        mHandler = null;

        //unregister datetime monitor
        unregisterDateTimeReceiver();

        // Cancels any in-flight connectivity check started by startBgInternetTask.
        if (activeInternetTask != null && !activeInternetTask.isCancelled()) {
            activeInternetTask.cancel(true);
        }
    }


    @Override
    protected void onPause() {
        isActivityInForeground = false;
        super.onPause();
        AppState.IsAppInForeground = false;
        // The 100 ms delay gives the next activity's onResume time to set IsAppInForeground back
        // to true, so music keeps playing when moving between activities and pauses only when the
        // app leaves the foreground or music is off.
        ThreadHelper.invokeOnUiThread(() -> {
            Logger.info(TAG, "onPause ConstantData.IsStartBgMusic:: " + AppState.IsStartBgMusic + ", " + AppState.IsAppInForeground);
            if (!AppState.IsAppInForeground || !AppState.IsStartBgMusic) {
                BackgroundMusicPlayer.getInstance().pauseMusic();
            }
        }, 100);
        // The connectivity receiver lives only while resumed; changes missed while paused are
        // detected later through activityLastInternetState.
        unregisterInternetReceiver();
    }

    @Override
    protected void onResume() {
        isActivityInForeground = true;
        super.onResume();

        Logger.info(TAG, "onResume " + AppState.IsStartBgMusic);
        Logger.info(TAG, "orientaion:: bfr " + getResources().getConfiguration().orientation);
        // Forces sensor landscape whenever the current configuration is not already landscape.
        if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
            Logger.info(TAG, "orientaion:: afr " + getResources().getConfiguration().orientation);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }

        AppController.getInstance().hideSystemUI(getWindow().getDecorView());
        AppState.IsAppInForeground = true;

        AppController.getInstance().setCurrentActivity(this);

        if (AppState.IsStartBgMusic) {
            BackgroundMusicPlayer.getInstance().resumeMusic(this);
        }
        //register internet monitor
        registerInternetReceiver();
        // The one-shot flag is cleared before navigating so the subscription screen opens once;
        // 30101 and false are passed through as given.
        if (AppState.mShowExpiredDialogMsg) {
            Logger.info(TAG, "ConstantData.mShowExpiredDialogMsg onResume " + AppState.mShowExpiredDialogMsg);
            AppState.mShowExpiredDialogMsg = false;
            ActivityNavigator.getInstance().setSubscriptionActivity(AppController.getInstance().
                    getCurrentActivity(), 30101, false);
        }

    }

    /**
     * Looks up the audio controller fragment by its tag and does nothing when it is not attached.
     */
    private void pauseResumeSpotifyMusic(boolean isPause) {
        SpotifyAudioController spotifyAudioController = ((SpotifyAudioController) getSupportFragmentManager().findFragmentByTag(SpotifyAudioController.Companion.getTAG()));
        if (spotifyAudioController != null) {
            if (isPause) {
                spotifyAudioController.pauseSpotify();
            } else {
                spotifyAudioController.resumeSpotify();
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        Logger.debug(TAG, "onWindowFocusChanged:: " + hasFocus);

        // Re-hides the system bars 200 ms after focus returns, skipped if the activity is
        // finishing or destroyed by then.
        if (hasFocus && getWindow() != null && getWindow().getDecorView() != null) {
            mHandler.postDelayed(() -> {
                if ((!isFinishing()) && (!isDestroyed()))
                    AppController.getInstance().hideSystemUI(getWindow().getDecorView());
            }, 200);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Closes the popup when the activity stops so it does not stay over the next screen.
        dismissSnackBar();
    }

    /**
     * Cancels the pending auto-dismiss first, then dismisses only a popup that is still showing.
     */
    public synchronized void dismissSnackBar() {
        if (mHandler != null)
            mHandler.removeCallbacks(dismissSnackBarRunnable);

        if (mSnackBarWindow != null && mSnackBarWindow.isShowing()) {
            mSnackBarWindow.dismiss();
            mSnackBarWindow = null;
        }
    }

    /**
     * Defaults to the current language's primary colour and SNACK_BAR_DURATION (5000 ms).
     */
    public synchronized void showSnackBar(@Nullable String message) {
        showSnackBar(message, DrawableHelper.ColorResolver.getColor(this,
                LanguageManager.getInstance().mLangPrimaryColor),
                SNACK_BAR_DURATION);

    }

    public synchronized void showSnackBar(@Nullable String message, @ColorInt int color) {
        showSnackBar(message, color, SNACK_BAR_DURATION);
    }

    public synchronized void showSnackBar(@Nullable String message, @ColorInt int color, int duration) {
        try {
            // Removing the previous popup and its timer first keeps a stale timer from closing the
            // new popup early.
            dismissSnackBar();

            // Any exception from creating the popup is swallowed by the catch below, leaving no
            // popup and no timer.
            mSnackBarWindow = SnackBarHelper.Companion.createAndShowSnackBar(AppBaseActivity.this, message, color);

            // Automatically dismiss the popup window after a duration
            if (mHandler != null)
                mHandler.postDelayed(dismissSnackBarRunnable, duration);
        } catch (Exception ex) {

        }
    }


    /*************************************************************************************
     * NETWORK AVAILABILITY
     **************************************************************************************/
    public void startBgInternetTask() {
        // Cancels an earlier check so only the newest task reports its result.
        if (activeInternetTask != null && !activeInternetTask.isCancelled()) {
            activeInternetTask.cancel(true);
        }
        activeInternetTask = new InternetCheckTask(this);
        activeInternetTask.execute();
    }

    private BroadcastReceiver mInternetReceiver =
            new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent != null && intent.getAction() != null) {
                        Logger.info(TAG, "onReceive():: " + intent.getAction());
                        //Connection Change
                        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                            NetworkInfo activeNetwork = null;
                            ConnectivityManager cm =
                                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

                            if (cm != null)
                                activeNetwork = cm.getActiveNetworkInfo();

                            // Connected branch outcomes: state not ACTIVE starts a check; ACTIVE
                            // on a different network reports offline at once, then rechecks;
                            // ACTIVE on the same network but a stale activity snapshot reports
                            // online; otherwise nothing happens.
                            if (activeNetwork != null && activeNetwork.isConnectedOrConnecting()) {
                                Logger.debug(TAG, "Internet:: extrainfo:: " + activeNetwork.getExtraInfo());
                                Logger.debug(TAG, "Internet:: isConnectedOrConnecting");
                                //connected but not known to be active: check the network.
                                if (appLastInternetState != INTERNET_STATE_ACTIVE) {
                                    Logger.debug(TAG, "Internet:: isConnectedOrConnecting -> checking network");
                                    startBgInternetTask();
                                }
                                //network has changed: notify and check again.
                                else if (activeNetwork.getExtraInfo() != null &&
                                        !appLastConnectedNetwork.equals(activeNetwork.getExtraInfo())) {
                                    OnNetworkChanged(false); //Notify immediately, don't wait for the updated check.
                                    startBgInternetTask();
                                } else if (appLastInternetState != activityLastInternetState) {
                                    Logger.debug(TAG, "Internet:: Connected -> send OnNetworkChanged(true)");
                                    OnNetworkChanged(true);
                                } else {
                                    Logger.debug(TAG, "Internet:: Connected -> do nothing");
                                }

                                // Stored after the decision above; a network without extra info is
                                // stored as "", and such a network never triggers the
                                // changed-network branch, which needs non-null extra info.
                                appLastConnectedNetwork = activeNetwork.getExtraInfo() != null ?
                                        activeNetwork.getExtraInfo() : "";
                            } else {
                                Logger.debug(TAG, "Internet:: not Connected -> OnNetworkChanged(false)");
                                // Set before notifying, so OnNetworkChanged copies INACTIVE into
                                // the activity snapshot.
                                appLastInternetState = INTERNET_STATE_INACTIVE;
                                OnNetworkChanged(false);
                            }
                        }
                    }
                }
            };


    /**
     * Called by the receiver and by the InternetCheckTask listener; the upload check runs before
     * the snapshot update because it relies on the old snapshot to detect the switch to online.
     */
    @Override
    public void OnNetworkChanged(boolean isActive) {
        Logger.info(TAG, "Internet:: base -> " + isActive);

        updateWatchCountWhileCameOnline(isActive);

        if (!isActive) {
            appLastConnectedNetwork = "";
        }
        activityLastInternetState = appLastInternetState;
    }

    private void updateWatchCountWhileCameOnline(boolean isInternetOn) {
        // Acts only on a transition: the activity's last known state was not ACTIVE and the new
        // report is online.
        if (this.activityLastInternetState != AppBaseActivity.INTERNET_STATE_ACTIVE) {
            if (isInternetOn) {
                // Session mode does one upload per transition: the watch count first if not yet
                // sent this session and the LocalStockUpload key exists, otherwise the learning
                // analytics once per session.
                if (AppConfig.getInstance().isVideoAnanlyticsBySession()) {
                    if (!AppState.mEverySessionWatchCountUpdated
                            && PreferenceData.getInstance().IsKeyContains("LocalStockUpload")) {
                        AppState.mEverySessionWatchCountUpdated = true;
                        VolleyRequestHelper.getInstance().sendWatchCountToServer();
                    } else if (!AppState.mEverySessionLearningAnalyticsUpdated) {
                        new TrackActivityUploadTask().execute();
                        AppState.mEverySessionLearningAnalyticsUpdated = true;
                    }
                } else {
                    if (PreferenceData.getInstance().IsKeyContains("***viewedcounttimestamkey*&&&*")) {
                        // Whole days since the stored timestamp, by integer division by 86,400,000
                        // ms: 30 hours gives 1 and sends the count, 20 hours gives 0 and skips it.
                        long days = (System.currentTimeMillis() - (PreferenceData.getInstance().getTimeStamp("***viewedcounttimestamkey*&&&*"))) /
                                (24 * 60 * 60 * 1000);
                        if (days > 0)
                            VolleyRequestHelper.getInstance().sendWatchCountToServer();
                    }
                }
            }
        }
    }

    private void registerInternetReceiver() {
        IntentFilter filter = new IntentFilter();
        // This action string is the value of ConnectivityManager.CONNECTIVITY_ACTION checked in
        // the receiver.
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        if (canRegisterInternetEvents)
            registerReceiver(mInternetReceiver, filter);
    }

    private void unregisterInternetReceiver() {
        if (canRegisterInternetEvents) {
            try {
                // unregisterReceiver throws IllegalArgumentException for a receiver that is not
                // registered; it is caught and logged.
                unregisterReceiver(mInternetReceiver);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Turns off connectivity monitoring for this activity from its next registration on.
     */
    public void unregisterInternetEvents() {
        canRegisterInternetEvents = false;
    }

    /*************************************************************************************
     * DATETIME MONITOR
     **************************************************************************************/
    private BroadcastReceiver mDateTimeReceiver =
            new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent != null && intent.getAction() != null) {
                        // Both a manual time change and a date rollover set the shared
                        // device-time-changed flag before calling the hook.
                        switch (intent.getAction()) {
                            case Intent.ACTION_TIME_CHANGED:
                            case Intent.ACTION_DATE_CHANGED:
                                SubscriptionState.isDeviceTimeChanged = true;
                                OnDateTimeChanged();
                                break;
                        }
                    }
                }
            };

    /**
     * Empty hook for subclasses, called after SubscriptionState.isDeviceTimeChanged is set.
     */
    public void OnDateTimeChanged() {

    }


    private void registerDateTimeReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_DATE_CHANGED);
        if (canRegisterDateTimeEvents) registerReceiver(mDateTimeReceiver, filter);
    }

    private void unregisterDateTimeReceiver() {
        if (canRegisterDateTimeEvents) unregisterReceiver(mDateTimeReceiver);
    }

    /**
     * An existing loader with this id is destroyed and restarted with the new args; initLoader
     * then returns the loader for the id, creating one if none exists, and forceLoad starts
     * loading.
     */
    public void loader(final int loaderId, Bundle args, final LoaderManager.LoaderCallbacks<Object> loaderCallbacks) {
        Loader<Object> loader = LoaderManager.getInstance(this).getLoader(loaderId);
        if (loader != null) {
            LoaderManager.getInstance(this).destroyLoader(loaderId);
            LoaderManager.getInstance(this).restartLoader(loaderId, args, loaderCallbacks).forceLoad();
        }
        LoaderManager.getInstance(this).initLoader(loaderId, args, loaderCallbacks).forceLoad();

    }

    public boolean isActivityInForeground() {
        return isActivityInForeground;
    }

    public synchronized boolean isSnackBarShowing() {
        return mSnackBarWindow != null && mSnackBarWindow.isShowing();
    }

}
