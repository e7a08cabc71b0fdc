/*
 * Shows a full-screen "time's up" video that the user can only leave through the parental gate.
 * onCreate sizes the lock button and starts the asset video through PlayerHolder. Tapping the lock
 * button opens the parental activity through ActivityNavigator. A successful result in
 * onActivityResult sets the shared AppState flags and finishes. onPause pauses playback and writes
 * the download-progress map to PreferenceData. onResume either reloads the same asset into the
 * existing player or rebuilds it. onDestroy releases the player and reports the close to the
 * navigator.
 */
package com.syvinor.tamilapp.timer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import appstate.AppState;
import com.syvinor.tamilapp.R;
import com.syvinor.tamilapp.activity.AppBaseActivity;
import com.syvinor.tamilapp.application.AppController;
import com.syvinor.tamilapp.manager.ActivityNavigator;
import com.syvinor.tamilapp.manager.LayoutParamsHelper;
import com.syvinor.tamilapp.manager.SharedComponentsManager;
import com.syvinor.tamilapp.player.PlayerHolder;
import com.syvinor.tamilapp.utility.DeviceConfig;
import com.syvinor.tamilapp.utility.GeneralUtils;
import com.syvinor.tamilapp.utility.PreferenceData;
import com.syvinor.tamilapp.utility.SoundUtils;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import logging.Logger;

import java.util.Map;

public class TimesUpActivity extends AppBaseActivity {

    private static final String log_tag = "TimesUpActivity";
    private Activity mContext;
    private PlayerHolder player;

    /**
     * Copies each key and int value of the shared AppState.mVideoDownloadProgressMap into
     * preferences, overwriting stored values under the same keys; an empty map writes nothing.
     * Runs from onPause.
     */
    private void saveConstantData2Preference() {
        Map<String, Integer> mVideoProgressMap = AppState.mVideoDownloadProgressMap;
        for (Map.Entry<String, Integer> entry : mVideoProgressMap.entrySet()) {
            PreferenceData.getInstance().setData(entry.getKey(), entry.getValue());
        }
    }

    /**
     * Stretches the video container to the full device size recorded in DeviceConfig, then creates
     * a new PlayerHolder on the styled view and loads the bundled asset. Any exception is only
     * printed, which leaves player null. The next onResume then takes its rebuild branch and tries
     * again.
     */
    private void playVideo() {
        try {
            FrameLayout surfaceContainer = findViewById(R.id.videoSurfaceContainer);
            int width = DeviceConfig.Width;
            int height = DeviceConfig.Height;

            Logger.log(log_tag, "playVideo " + width + ", " + height);

            LayoutParamsHelper.INSTANCE.setRelativeParams(surfaceContainer, width, height);

            StyledPlayerView styledPlayerView = findViewById(R.id.player_view);
            player = new PlayerHolder(TimesUpActivity.this, styledPlayerView);
            String videoUrl = "asset:///timesup.mp4";
            Logger.log(log_tag, "playVideo path " + videoUrl);
            player.setVideoSourcePath(TimesUpActivity.this, videoUrl, false);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Back is swallowed, so the parental gate is the only way off this screen.
     */
    @Override
    public void onBackPressed() {
        // do nothing.
    }

    /**
     * Only an OK result from the parental request ends the time-up state. AppState.Times_up is set
     * and isTimesUpScreenCalled is cleared before finishing. Any other request code or a cancelled
     * result leaves the activity showing.
     */
    @Override
    @SuppressLint("MissingSuperCall")
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == AppState.PARENTAL_RESULT && resultCode == RESULT_OK) {
            Logger.log(log_tag, "onActivityResult releasePlayer");
            AppState.Times_up = true;
            AppState.isTimesUpScreenCalled = false;
            finish();
        }
    }

    /**
     * Sizes the unlock button from screen height and keeps the drawable's aspect ratio.
     */
    private void setTimeLockParams() {
        Drawable unLockBtnImg = ContextCompat.getDrawable(this, R.drawable.selector_vp_fullscreen_unlock_btn);
        // For example, Height 1080 gives (int)(0.085 * 1080) = 91 px. Screens with a ratio above 2
        // use 12% instead, giving 129 px at that height.
        int unlock_height = (int) (0.085f * DeviceConfig.Height);

        if (DeviceConfig.DeviceRatio > 2) {
            unlock_height = (int) (0.12f * DeviceConfig.Height);
        }

        // Width is scaled by the same factor as height; a 100x120 drawable at height 91 gives (91
        // / 120) * 100 = 75.8, truncated to 75.
        int unlock_Width = (int) (((float) unlock_height / unLockBtnImg.getIntrinsicHeight()) * unLockBtnImg.getIntrinsicWidth());

        ImageButton imgBtnTimesUpLock = findViewById(R.id.id_times_up_lock_btn);

        // The four trailing values are 0 or 15% of AppState.mLogoHeight, so the button's offset
        // follows the logo size.
        LayoutParamsHelper.INSTANCE.setRelativeParams(imgBtnTimesUpLock,
                unlock_Width, unlock_height, 0, (int) (0.15f * AppState.mLogoHeight),
                (int) (0.15f * AppState.mLogoHeight), 0);
    }

    @Override
    public void OnNetworkChanged(boolean isConnected) {
        // nada
    }

    @Override
    public void OnDateTimeChanged() {
        // nada
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-requests sensor landscape on every configuration change so the video stays landscape.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        setContentView(R.layout.time_up_bg_lyt);

        // Device metrics are refreshed before any sizing, since setTimeLockParams and playVideo
        // read DeviceConfig.
        AppController.getInstance().getDeviceMetrics();

        setTimeLockParams();

        playVideo();

        // mContext is assigned after playVideo but before any click can fire, and the listener
        // below reads it.
        mContext = this;

        ImageButton btnTimesUpLock = findViewById(R.id.id_times_up_lock_btn);
        btnTimesUpLock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundUtils.playSound(R.raw.gamebuttonclicked);
                ActivityNavigator.getInstance().setParentalActivity(mContext,
                        false);
            }
        });

    }

    @Override
    protected void onDestroy() {
        Logger.log(log_tag, "onDestroy");

        if (player != null) {
            player.releasePlayer();
        }
        ActivityNavigator.getInstance().setCloseActivity(this);
        super.onDestroy();

    }

    @Override
    protected void onPause() {
        super.onPause();

        AppState.IsAppInForeground = false;

        if (player != null) {
            player.getExoPlayer().setPlayWhenReady(false);
        }

        saveConstantData2Preference();
    }

    @Override
    protected void onResume() {
        // The flag is cleared before super.onResume runs.
        AppState.IsStartBgMusic = false;
        super.onResume();

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        AppState.IsAppInForeground = true;

        AppController.getInstance().setCurrentActivity(this);

        Logger.log(log_tag, "onResume ");

        try {

            // After onCreate the player normally exists, so the first resume reloads the same
            // asset here. If the subscription check reports its internet view as shown, or the
            // player is null, the else branch releases any player and builds a new one.
            if (player != null && !SharedComponentsManager.getInstance().getSubscriptionValidation().checkActiveInternetViewShown(this)) {
                findViewById(R.id.player_view).setVisibility(View.VISIBLE);
                String videoUrl = "asset:///timesup.mp4";
                player.setVideoSourcePath(TimesUpActivity.this, videoUrl, false);
                Logger.log(log_tag, "onResume player is not null");
            } else {
                Logger.log(log_tag, "onResume player is null");
                if (player != null) {
                    player.releasePlayer();
                    player = null;
                }
                playVideo();
            }

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A pending local-notification video id is dropped rather than acted on while
                    // this screen is up.
                    if (!GeneralUtils.isNullOrEmpty(AppState.LocalNotificationVideoId)) {
                        AppState.LocalNotificationVideoId = null;
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        Logger.log(log_tag, "onStart");
    }


    @Override
    protected void onStop() {
        super.onStop();
        Logger.log(log_tag, "onStop");
    }

}
