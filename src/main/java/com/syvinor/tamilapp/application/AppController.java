/*
 * Application subclass that stores itself in a static field during onCreate, so getInstance
 * returns null until then. It lazily builds one Volley request queue shared by every caller and
 * measures the display once into DeviceConfig, reading preferences first and the real screen size
 * second. It forwards analytics events to AnalyticsManager, dropping those named UI_Action.
 * onCreate also records connectivity in SubscriptionState and replaces the StrictMode VM policy.
 * The current Activity is held in a field set by setCurrentActivity.
 */
package com.syvinor.tamilapp.application;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.media.AudioManager;
import android.os.Build;
import android.os.StrictMode;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import androidx.multidex.MultiDexApplication;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.syvinor.tamilapp.R;
import com.syvinor.tamilapp.manager.AnalyticsManager;
import com.syvinor.tamilapp.utility.DeviceConfig;
import com.syvinor.tamilapp.utility.NetworkUtils;
import com.syvinor.tamilapp.utility.PreferenceData;

import logging.Logger;

import subscription.SubscriptionState;

public class AppController extends MultiDexApplication {

    /**
     * Every request added through addToRequestQueue carries this tag, so Volley's cancelAll can
     * drop them together.
     */
    public static final String TAG = AppController.class.getSimpleName();
    public static AudioManager mAudioManager;
    @SuppressLint("StaticFieldLeak")
    private static AppController mInstance;
    private RequestQueue mRequestQueue;
    private Activity mCurrentActivity = null;

    /*/
        Check App Replacing States
   */
    private void checkAppReplacingState() {
        if (getResources() == null) {
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    /**
     * The lock covers only this read; the field is written in onCreate.
     */
    public static synchronized AppController getInstance() {
        return mInstance;
    }

    public <T> void addToRequestQueue(Request<T> req) {
        req.setTag(TAG);
        getRequestQueue().add(req);
    }

    /**
     * Runs its body only while DeviceConfig.Width or Height is still 0, so a successful call makes
     * later calls return at once. Width is the longer side and height the shorter, whatever the
     * orientation. A 1080×2400 screen at 420 dpi gives width 2400, height 1080 and a diagonal of
     * about 6.27 inches. If preferences hold 0 and no WindowManager is returned, both stay 0, the
     * ratio becomes NaN, and the next call measures again.
     */
    public void getDeviceMetrics() {
        if (!(DeviceConfig.Width == 0 || DeviceConfig.Height == 0)) {
            return;
        }
        int width = PreferenceData.getInstance().getData("device_width");
        int height = PreferenceData.getInstance().getData("device_height");

        if (width == 0 || height == 0) {
            WindowManager mWindowManager = (WindowManager) getInstance().getSystemService(Context.WINDOW_SERVICE);
            if (mWindowManager != null) {
                Display display = mWindowManager.getDefaultDisplay();
                Point mdisplaysize = new Point();
                display.getRealSize(mdisplaysize);
                width = Math.max(mdisplaysize.x, mdisplaysize.y);
                height = Math.min(mdisplaysize.x, mdisplaysize.y);
            }
        }

        final DisplayMetrics displayMetrics = getInstance().getResources().getDisplayMetrics();
        double dwidth = width / (double) displayMetrics.densityDpi;
        double dheight = height / (double) displayMetrics.densityDpi;
        final float screenSize = (float) Math.sqrt((Math.pow(dwidth, 2) + Math.pow(dheight, 2)));

        // When resources exist, the is_mobile boolean resource decides the size class; the
        // 6.5-inch diagonal threshold applies only when they do not.
        if (getInstance() != null && getInstance().getResources() != null) {
            DeviceConfig.DeviceScreenSize = !getInstance().getResources().getBoolean(R.bool.is_mobile) ? "large" : "small";
        } else {
            DeviceConfig.DeviceScreenSize = (screenSize >= 6.5) ? "small" : "large";
        }
        Logger.log("getDeviceMetrics", "initMetrics deviceWidth:: " + width);
        Logger.log("getDeviceMetrics", "initMetrics deviceHeight:: " + height);
        DeviceConfig.Width = width;
        DeviceConfig.Height = height;
        DeviceConfig.DeviceInch = screenSize;
        // For 2400 by 1080 this gives about 2.22.
        DeviceConfig.DeviceRatio = ((float) width) / ((float) height);
    }

    /**
     * Built on first use and reused afterwards, so every caller shares one cache and one set of
     * dispatchers.
     */
    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            // The queue Volley.newRequestQueue builds on current Android (disk cache in
            // "volley", HurlStack network), made here without Volley's legacy HttpClient path.
            mRequestQueue = new RequestQueue(
                    new com.android.volley.toolbox.DiskBasedCache(new java.io.File(getApplicationContext().getCacheDir(), "volley")),
                    new com.android.volley.toolbox.BasicNetwork(new com.android.volley.toolbox.HurlStack()));
            // Starts the cache and network dispatcher threads; requests added before this would
            // wait in the queue unprocessed.
            mRequestQueue.start();
        }

        return mRequestQueue;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Configuration.getLocales exists from API 24; this check logs only on API 25 and above.
        if (Build.VERSION.SDK_INT > 24) {
            Logger.logInfo("AppController ", "onConfigurationChanged " + newConfig.getLocales().get(0).getDisplayName());
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first so getInstance is non-null for the rest of startup and for any later
        // caller.
        mInstance = this;
        checkAppReplacingState();
        // Connectivity is sampled once here and kept in a static flag.
        SubscriptionState.isInternetConnectionStatus = NetworkUtils.getInstance().checkInternetConnection(this);
        stopExternalAudio();

        // An empty builder enables no VM checks, so this replaces any earlier VM policy with one
        // that detects nothing.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Logger.logInfo("AppController ", "AppController onLowMemory 1");
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        Logger.logInfo("AppController ", "AppController onTerminate 1");
    }

    /*/
        Set Current Running Activity through this method
    */
    public void setCurrentActivity(Activity mCurrentActivity) {
        this.mCurrentActivity = mCurrentActivity;
        stopExternalAudio();
    }

    public void logVideosWatchCountEvent(String reason, String isTracked, double status, int count) {
    }

    public synchronized void stopExternalAudio() {
    }

    public Activity getCurrentActivity() {
        return mCurrentActivity;
    }

    /**
     * Events named UI_Action, in any case, are discarded; other events go out with their name and
     * id only.
     */
    public void trackFbEvent(final String eventName, String eventId, String event) {

        if (eventName.equalsIgnoreCase("UI_Action")) {
            return;
        }

        AnalyticsManager.Companion.getInstance()
                .setEventName(eventName)
                .setId(eventId)
                .startTracking();
    }

    /**
     * Same UI_Action filter, then sends category and variant along with the name and id.
     */
    public void trackFbEvent(final String eventName, String id, String event, String category, String variant) {

        if (eventName.equalsIgnoreCase("UI_Action")) {
            return;
        }
        ( AnalyticsManager.Companion.getInstance()
                .setEventName(eventName)
                .setId(id)
                .setCategory(category)
                .setVariant(variant))
                .startTracking();
    }

    /**
     * The category argument is sent as the variant when shouldUseVariant is true and as the
     * category otherwise.
     */
    public void trackFbEvent(final String eventName, String id, String value, String category, boolean shouldUseVariant) {

        if (eventName.equalsIgnoreCase("UI_Action")) {
            return;
        }

        if (shouldUseVariant) {
            AnalyticsManager.Companion.getInstance()
                    .setEventName(eventName)
                    .setId(id)
                    .setVariant(category)
                    .startTracking();
        } else {
            AnalyticsManager.Companion.getInstance()
                    .setEventName(eventName)
                    .setId(id)
                    .setCategory(category)
                    .startTracking();
        }
    }

    /**
     * A null view is ignored. The flags hide the status and navigation bars while keeping the
     * layout stable; with sticky immersive mode a swipe shows the bars briefly and they hide
     * again.
     */
    public void hideSystemUI(View contentView) {
        if (contentView != null) {
            contentView.setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }
}
