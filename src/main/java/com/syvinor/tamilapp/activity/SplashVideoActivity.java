/*
 * Plays the bundled intro video in landscape, then hands the splash result code to
 * ActivityNavigator when playback ends. onCreate builds a PlayerHolder through playVideo and
 * registers this activity as its state listener, so OnPlayerStateEnd leads to navigateNextScreen.
 * onPause checks whether the screen is still interactive to tell a power-off apart from leaving
 * the app. onResume reads those flags to restart the video or skip ahead. The player reference,
 * the screen flag and the two button flags are shared across these lifecycle calls.
 */
package com.syvinor.tamilapp.activity;

import static logging.Logger.LOGD;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.syvinor.tamilapp.R;
import com.syvinor.tamilapp.application.AppController;
import com.syvinor.tamilapp.constant.ConstantKey;
import com.syvinor.tamilapp.manager.ActivityNavigator;
import com.syvinor.tamilapp.manager.LayoutParamsHelper;
import com.syvinor.tamilapp.player.PlayerManager;
import com.syvinor.tamilapp.utility.DeviceConfig;
import com.syvinor.tamilapp.utility.PreferenceData;
import com.google.android.exoplayer2.ui.StyledPlayerView;

import appstate.AppState;

public class SplashVideoActivity extends AppBaseActivity implements PlayerManager.PlayerStateListener {

    private static final String LOG = "SplashVideoActivity";

    /**
     * Set in playVideo and nulled when released, so every later use checks for null first.
     */
    private com.syvinor.tamilapp.player.PlayerHolder player = null;

    private PowerManager pm = null;
    /**
     * Refreshed in onPause and onResume; navigateNextScreen only sets the result when this is
     * true.
     */
    private boolean IsScreenON = false;


    /***
     * Start the video from its Path
     */
    private void playVideo() {
        try {
            // The container is sized to the stored device width and height before the player is
            // attached to its view.
            int width =  DeviceConfig.Width;
            int height = DeviceConfig.Height;

            LOGD(LOG,"playVideo "+width+", "+height);
            FrameLayout videoSurfaceContainer = findViewById(R.id.videoSurfaceContainer);
            LayoutParamsHelper.INSTANCE.setRelativeLayoutParams(videoSurfaceContainer,width, height);
            StyledPlayerView playerView = findViewById(R.id.player_view);
            player = new com.syvinor.tamilapp.player.PlayerHolder(this, playerView);

            String path = "asset:///introvideo.mp4";
            LOGD(LOG, "playVideo path playVideo " + path);
            player.setCallBackListener(this);
            player.setVideoSourcePath(this, path, false);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }



    /**
     * Both stay false until the first onPause, so the first onResume after onCreate takes neither
     * branch and leaves the video that playVideo started alone.
     */
    private boolean IsHomeButtonPressed,IsPowerButtonPressed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        unregisterInternetEvents();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        setContentView(R.layout.activity_splash_video);
        // Runs before playVideo, which reads DeviceConfig sizes.
        AppController.getInstance().getDeviceMetrics();
        PreferenceData.getInstance().removeKey("dataFetched");
        playVideo();
    }

    /***
     *Destroying Resources
     */
    @Override
    protected void onDestroy() {
        if (player != null) {
            player.releasePlayer();
            player = null;
        }
        pm = null;
        LOGD(LOG, "onDestroy");
        super.onDestroy();
    }

    /***
     *Keeps the screen in landscape whenever the configuration changes
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Orientation is requested again on every configuration change so the sensor landscape
        // lock is not lost.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppState.IsAppInForeground = false;
        if (player != null) player.getExoPlayer().setPlayWhenReady(false);
        // If the service is unavailable, IsScreenON keeps its previous value.
        pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
        if(pm!=null){
            IsScreenON = pm.isInteractive();
        }

        // A pause with the screen off is treated as a power press; a pause with the screen on is
        // treated as leaving through home.
        if(!IsScreenON){
            IsPowerButtonPressed = true;
            IsHomeButtonPressed = false;
            LOGD(LOG, "onPause IsScreenOff");
        }else {
            IsPowerButtonPressed = false;
            IsHomeButtonPressed = true;
            LOGD(LOG, "onPause IsScreenOn");
        }

        LOGD(LOG,"onPause "+IsScreenON+", "+
                IsPowerButtonPressed+", "+IsHomeButtonPressed);
    }

    @Override
    protected void onResume() {
        AppState.IsStartBgMusic = false;
        super.onResume();
        try {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            LOGD(LOG,"onResume "+DeviceConfig.Width+", "+DeviceConfig.Height);

            AppState.IsAppInForeground = true;
            pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
            // No null check here; a failure is caught by the catch below.
            IsScreenON = pm.isInteractive();

            LOGD(LOG,"onResume "+IsScreenON+", "+
                    IsPowerButtonPressed+", "+IsHomeButtonPressed);

            // After home the video restarts from its asset path. After a power press it skips
            // straight to the next screen, using the screen state just read, so the result is set
            // only if the screen is now on.
            if(!IsPowerButtonPressed && IsHomeButtonPressed) {
                if (player != null) {
                    String path = "asset:///introvideo.mp4";
                    LOGD(LOG, "playVideo path onResume " + path);
                    player.setCallBackListener(this);
                    player.setVideoSourcePath(this, path, false);
                }
            }else if(IsPowerButtonPressed){
                navigateNextScreen();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // Back navigation is disabled while the intro video plays
    }

    @Override
    public void OnPlayerStateIdle() {

    }

    @Override
    public void OnPlayerStateBuffering() {

    }

    @Override
    public void OnPlayerStateReady() {

    }

    @Override
    public void OnPlayerStateEnd() {
        navigateNextScreen();
    }

    private void navigateNextScreen(){
        if (player != null) {
            player.releasePlayer();
            player = null;
        }
        // With the screen off no result is set, but the player has still been released.
        if(IsScreenON)
        ActivityNavigator.getInstance().setActivityResult(this, ConstantKey.SPLASH_VIDEO_SCREEN_RESULT_CODE, null);
    }
}
