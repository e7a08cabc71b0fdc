package com.syvinor.tamilapp.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.annotation.NonNull;

import com.syvinor.tamilapp.R;
import com.syvinor.tamilapp.activity.VideoPlayerActivity;
import com.syvinor.tamilapp.connectionClass.ConnectionClassManager;
import com.syvinor.tamilapp.connectionClass.ConnectionQuality;
import com.syvinor.tamilapp.customview.CustomTextView;
import com.syvinor.tamilapp.customview.TimerDialogView;
import com.syvinor.tamilapp.customview.VideoControllerView;
import com.syvinor.tamilapp.dialog.ParentalControlDialog2;
import com.syvinor.tamilapp.manager.AnalyticsManager;
import com.syvinor.tamilapp.manager.SharedComponentsManager;
import com.syvinor.tamilapp.model.PlaybackState;
import com.syvinor.tamilapp.utility.ConnectivityHelper;
import com.syvinor.tamilapp.utility.DeviceConfig;
import com.syvinor.tamilapp.utility.PreferenceData;
import com.syvinor.tamilapp.volley.BaseUrlUpdater;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;

import util.ExoUtils;
import java.util.ArrayList;
import java.util.Locale;

import cast.CastSession;
import media.MediaSource;
import appstate.AppState;
import logging.Logger;
import localization.LanguageUtils;
import callbacks.BaseListener;
import callbacks.OnTrackSelectedListener;
import castlistener.CastListener;

import org.jetbrains.annotations.NotNull;

/**
 * Player screen fragment: it drives local playback and Chromecast, and handles the sleep-timer
 * panel, the parental-control result and the quality panel, all from one set of shared flags.
 */
public class VideoPlayerFragments extends BaseFragment implements
        View.OnClickListener, View.OnTouchListener, VideoControllerView.MediaPlayerControl, OnTrackSelectedListener,
        BaseListener, TimerDialogView.TimerDialogCallback, ParentalControlDialog2.DialogListener,
        VideoControllerView.PlayerAnchorListener, Player.d_2, BaseUrlUpdater.BaseUrlListener,
        AudioManager.OnAudioFocusChangeListener, View.OnLongClickListener,
        com.google.android.gms.cast.framework.media.d_2.e_2,
        CastListener<com.google.android.gms.cast.framework.media.d_2.c_2>{


    private static final String TAG = "SingleVideoPlayer";

    public boolean isLockEnabled;
    private GestureDetector detector;
    private VideoControllerView controller;
    private boolean IsFullScreenHeaderTouched;
    private RelativeLayout mTotalPlayerLyt;

    private boolean isHomeButtonPressed;
    private boolean isUserInPlayerState;

    private RelativeLayout.LayoutParams mQualityPanelLytParams;
    private RelativeLayout mQualityPanelLyt;
    private boolean isBackHomePressed;

    private TimerDialogView setTimerDialogView;
    private RelativeLayout mClockLyt;

    private boolean isQualityClicked;

    private VideoPlayerActivity videoPlayerActivity;

    /**
     * prevSec and videoTimerCount feed updateWatchDuration: prevSec is the last progress value
     * seen, and videoTimerCount counts progress changes while the user is playing.
     */
    private long prevSec;
    private int videoTimerCount;

    private TextView mChromeCastTxtView;

    private boolean isBlackViewVisible;

    private com.google.android.gms.cast.framework.a_2 mCastContext;

    public CastSession mCastSession;
    private com.google.android.gms.cast.framework.media.d_2 remoteMediaClient;

    private long resumePosition;

    private MediaSource mCurrentVideoSource;

    private BroadcastReceiver mNoisyReceiver;

    private boolean isBounceAnim;

    private CustomTextView mTimerCountTxt;
    private CustomTextView mTimerStatusTxt;

    private int mVPlayerWidth;

    private VideoFragmentViewCreatedListener onViewCreatedListener;

    private ArrayList<String> myPlayList;

    public com.google.android.exoplayer2.j_2 exoPlayer;


    /**
     * A count above 1 takes the plural string, while 0 and 1 take the singular, so 5 shows "5 "
     * plus timer_minutes. The notice is cleared by onTimerStartNoticeTimeout 2000 ms later.
     */
    @Override
    public void onSetTimerStartBtnPressed(int minutes,String duration) {
        if (minutes > 1)
            mTimerCountTxt.setText(String.format(Locale.ENGLISH,"%s %s","" + (minutes), getString(R.string.timer_minutes)));
        else
            mTimerCountTxt.setText(String.format(Locale.ENGLISH,"%s %s","" + (minutes), getString(R.string.timer_minute)));
        openTimer(false);
        mTimerCountTxt.setVisibility(View.VISIBLE);
        mTimerStatusTxt.setText(duration);
        mClockLyt.setVisibility(View.VISIBLE);
        com.syvinor.tamilapp.games.Utility.ThreadUtils.invokeOnUiThread(this::onTimerStartNoticeTimeout, 2 * 1000L);
    }

    /**
     * Mirrors the start case: the count text is hidden and the stopped notice is cleared after
     * 2000 ms.
     */
    @Override
    public void onSetTimerStopBtnPressed() {
        Logger.log(TAG, " onSetTimerStopBtnPressed called ");
        openTimer(false);
        mTimerCountTxt.setVisibility(View.GONE);
        mTimerStatusTxt.setText(getString(R.string.timer_stopped));
        mClockLyt.setVisibility(View.VISIBLE);
        com.syvinor.tamilapp.games.Utility.ThreadUtils.invokeOnUiThread(this::onTimerStopNoticeTimeout, 2 * 1000L);
    }

    @Override
    public void onStart() {
        super.onStart();
        // On API 24 and above the player lifecycle follows onStart/onStop. At 23 and below this
        // callback does not create the player.
        if (ExoUtils.SDK_INT > 23) {
            InitializeExoPlayer();
        }

    }

    @Override public void onStop() {
        super.onStop();
        if (ExoUtils.SDK_INT > 23) {
            releasePlayer();
        }
        // The view is cleared only when the activity is finishing, so a stop caused by
        // backgrounding keeps it.
        if (videoPlayerActivity.isFinishing()) {
            clearView();
        }
    }

    /**
     * Only touches on the video surface reach the gesture detector. A header touch makes one event
     * skip the detector, and the flag is then reset so the next event goes through.
     */
    @SuppressLint({"ClickableViewAccessibility", "NonConstantResourceId"})
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        switch (v.getId()) {

            case R.id.videoSurfaceContainer:

                switch (event.getAction()) {

                }
                if (!IsFullScreenHeaderTouched) {
                    if (detector != null) {
                        detector.onTouchEvent(event);
                        return true;
                    }
                }
                IsFullScreenHeaderTouched = false;
                break;
        }
        return false;
    }

    @Override
    public void onViewCreated(@NotNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Order matters: the clock layout and player are set up before Chromecast, and the
        // listener is told last so it sees a fully prepared fragment.
        setClockLytParams();

        setEXOPlayer();

        initializeChromeCast();

        if (onViewCreatedListener != null) {
            onViewCreatedListener.onVideoFragmentViewCreated();
        }
    }

    public interface VideoFragmentViewCreatedListener {
        void onVideoFragmentViewCreated();
    }


    /**
     * With isLock true the timer panel opens. Otherwise the player unlocks if no timer is running,
     * or playback resumes according to whether the user last chose to play.
     */
    public void parentalResult(boolean isLock) {

        Logger.log(TAG, "is prepared call In offline parentalResult() video start state " + isLock);
        Logger.log(TAG, " parentalResult called ");

        if (AppState.isNetworkDialogOpened && checkActiveInternetAvailable() && LanguageUtils.isFreeUser() && SharedComponentsManager.getInstance().getSubscriptionValidation().checkActiveInternetViewShown(getActivity())) {
            // The active-internet view is closed only when its screen code is 1027.
            if (SharedComponentsManager.getInstance().getSubscriptionValidation().getScreenCode() == 1027) {
                SharedComponentsManager.getInstance().getSubscriptionValidation().closeActiveInternetView(getActivity());
            }
        }

        if (isLock) {
            if (setTimerDialogView != null) {
                // The back-home flag is consumed here, once. The parental dialog is dismissed only
                // when the parental_control preference is 1.
                if (isBackHomePressed()) {
                    setBackHomePressed(false);
                    SharedComponentsManager.getInstance().getSubscriptionValidation().closeActiveDialogView(getActivity());
                    if (PreferenceData.getInstance().getData("parental_control") == 1) {
                        ParentalControlDialog2 parentalControlDialog = SharedComponentsManager.getInstance().getParentalControlDialog();
                        if (parentalControlDialog != null) {
                            if (parentalControlDialog.isVisible())
                                parentalControlDialog.dismiss();
                        }
                    }
                }
                setTimerDialogView.setStartTimerButtonVisibility();
            }
            openTimer(true);
        } else {
            if (!AppState.Timer_started) {
                unLock();
            } else {
                playMedia(isUserInPlayerState);
            }
        }

    }

    /**
     * isUserInPlayerState is cleared first, so watch-time counting and the cast result treat the
     * user as not playing. The saved position is what setNetworkChangedListener later seeks back
     * to.
     */
    @Override
    public void pause() {
        isUserInPlayerState = false;

        Logger.log(TAG, " stop called isRemoteMediaAvailable " + VideoPlayerActivity.RemoteMediaState.isRemoteMediaAvailable());

        if (mCastSession != null && mCastSession.c()) {
            controller.setPlayIcon();
            OnPauseButtonPressed();
        } else if (IsPlayerAvailable()) {
            Logger.log(TAG, "onPlayerStateUsingPlayModeFlag stop setPlayWhenReady false ---->>>>");
            exoPlayer.i(false);
            SetEncryptDecryptLoaderVisibility(false, 5);
            PlaybackState.getInstance().setVideoCurrentPos(getCurrentPosition());
            Logger.log(TAG, "onPlayerStateUsingPlayModeFlag stop called --->>>> ");
        }
    }

    /**
     * The panel toggles on each call. Its left margin is set only outside full screen. Example:
     * Width 1080, player 800, panel 300, offset 0.795 gives 140 + 800 - 238.5 = 701.5, truncated
     * to 701. A device ratio above 2.06 uses the 0.89 offset instead.
     */
    @Override
    public void qualitySettings(int anchor) {
        AnalyticsManager.Companion.getInstance().setEventName("UI_Action").setId("Video Player Quality Settings").setVariant("VideoPlayer").startTracking();
        if (mQualityPanelLyt.getVisibility() == View.VISIBLE) {
            mQualityPanelLyt.setVisibility(View.GONE);
        } else {
            mQualityPanelLyt.setVisibility(View.VISIBLE);
        }
        if (!isFullScreen()) {
            float deviceOffset = 0.795f;
            if (DeviceConfig.DeviceRatio > 2.06f)
                deviceOffset = 0.89f;
            int leftMargin = (int) ((float) ((DeviceConfig.Width - mVPlayerWidth) / 2.0) + mVPlayerWidth - mQualityPanelLytParams.width
                    * deviceOffset);
            Logger.log(TAG, "qualitySettings mAnchorLytParam: " + DeviceConfig.Width + ", " + mVPlayerWidth + ", " + mQualityPanelLytParams.width + ", " + leftMargin + ", " + DeviceConfig.DeviceRatio);
            mQualityPanelLytParams.leftMargin = leftMargin;
            mQualityPanelLyt.setLayoutParams(mQualityPanelLytParams);
        }
    }

    public void refreshVideoList() {
        // An empty playlist finishes the host activity.
        if (myPlayList.size() == 0) {
            if (getActivity() != null)
                getActivity().finish();
        }
        setAdapterSelectedPos(0);
        updateAdapterPosition();
        currentlyPlayVideo();
        CheckPathAndPlayVideo();
        setVideoTitleTxt();
    }

    /**
     * AUDIO_BECOMING_NOISY is the system broadcast sent when audio output is about to switch to
     * the speaker. Nothing is registered while the fragment is detached.
     */
    public void registerNoisyReceiver() {
        IntentFilter intentFilter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        if (getActivity() != null)
            getActivity().registerReceiver(mNoisyReceiver, intentFilter);
    }

    @Override
    public void seekBarStartTracking(SeekBar seekBar) {
        Logger.log(TAG, "seekBarStartTracking called ");
        // Only the remote path acts here. The streaming branch just logs.
        if (VideoPlayerActivity.RemoteMediaState.isRemoteMediaAvailable()) {
            OnSeekBarTrackStart(seekBar);
        } else if (isStreamingUrl()) {
            Logger.log(TAG, "onInfo what seekBarStartTracking  MEDIA_INFO_BUFFERING_START ");
        }
    }

    @Override
    public void seekBarStopTracking(SeekBar seekBar) {
        Logger.log(TAG, "seekBarStopTracking called ");
        if (VideoPlayerActivity.RemoteMediaState.isRemoteMediaAvailable()) {
            OnSeekBarTrackStop(seekBar);
        }
    }


    @Override
    public void seekTo(int pos) {
        // Seeking is a no-op while the player is null.
        if (IsPlayerAvailable()) {
            Logger.log("valuess ", "seekto " + pos + "---- " + exoPlayer.h());
            exoPlayer.n(pos);
        }

    }

    public void setBlackLayer(boolean IsNoInternet) {
        // getString needs an attached fragment, so calls made after detach return early.
        if (!isAdded()) {
            return;
        }
        if (IsNoInternet) {
            isBlackViewVisible = true;
            SetEncryptDecryptLoaderVisibility(false, 9);
            if (mChromeCastTxtView != null) {
                mChromeCastTxtView.setVisibility(View.VISIBLE);
                mChromeCastTxtView.setText(getString(R.string.vp_no_internet_msg));
            }
            if (controller != null) {
                controller.controlSeekBar(false);
                controller.setPlayIcon();
                controller.setAlpha(true);
            }
        } else {
            isBlackViewVisible = false;
            if (controller != null) {
                controller.setAlpha(false);

            }
            if (mChromeCastTxtView != null) {
                mChromeCastTxtView.setVisibility(View.GONE);
            }
        }
    }


    /**
     * When a cast session is active the local player is left alone. Any exception is swallowed so
     * a network callback cannot crash the screen.
     */
    public void setNetworkChangedListener(boolean isNeedToPlay) {
        try {
            if (mCastContext != null && mCastSession != null) {
                if (mCastSession.d() || mCastSession.c()) {
                    Logger.log(TAG, "setNetworkChangedListener chrome cast connected, isUserInPlayerState " + isUserInPlayerState);
                    return;
                }
            }
            Logger.log(TAG, "setNetworkChangedListener isNeedToPlay:: " +
                    isNeedToPlay + ", isUserInPlayerState:: " + isUserInPlayerState + ", isStreamingUrl:: "
                    + PlaybackState.getInstance().isStreamingUrl());
            Logger.log(TAG, "setNetworkChangedListener mPlayMode:: " + isNeedToPlay + ", isUserInPlayerState:: " + isUserInPlayerState);
            Logger.log(TAG, "setNetworkChangedListener called " + isNeedToPlay + ", " + isQualityClicked + ", " + PlaybackState.getInstance().isStreamingUrl());
            Logger.log(TAG, "setNetworkChangedListener called mMediaPlayer " + getCurrentPosition());
            if (exoPlayer != null) {
                if (isNeedToPlay) {
                    if (mCurrentVideoSource != null) {
                        // A streaming source is handed to the player again and seeks back to the
                        // position saved on pause. A local source only resumes.
                        if (isStreamingUrl()) {
                            Logger.log(TAG, "setNetworkChangedListener mCurrentVideoSource is not null");
                            exoPlayer.b(mCurrentVideoSource, false, false);
                            seekTo(PlaybackState.getInstance().getVideoCurrentPos());
                            onPlayerStateUsingPlayModeFlag();
                        } else
                            onPlayerStateUsingPlayModeFlag();
                    } else {
                        // With no source yet, playback is rebuilt through
                        // NextPreviousArrowClicked.
                        Logger.log(TAG, "setNetworkChangedListener mCurrentVideoSource is null, initialize video, play same video");
                        NextPreviousArrowClicked(2, 20180);
                    }
                } else {
                    Logger.log(TAG, "setNetworkChangedListener streaming/download offline video stop state ");
                    // The position is saved before the player is changed, so the resume point
                    // reflects where playback actually was.
                    PlaybackState.getInstance().setVideoCurrentPos(getCurrentPosition());
                    Logger.log(TAG, "onPlayerStateUsingPlayModeFlag setNetworkChangedListener setPlayWhenReady false ---------------->>>>>>>>>>");
                    exoPlayer.i(false);
                    controller.setPlayIcon();
                }
            } else {
                InitializeExoPlayer();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * isUserInPlayerState is set before the guards below. If the timer panel, internet view or
     * back-home state blocks playback, the intent to play is kept, and parentalResult later
     * resumes it through playMedia.
     */
    @Override
    public void start() {
        try {
            isUserInPlayerState = true;
            Logger.log(TAG, "start called isRemoteMediaAvailable " + VideoPlayerActivity.RemoteMediaState.isRemoteMediaAvailable());
            if (VideoPlayerActivity.RemoteMediaState.isRemoteMediaAvailable()) {
                controller.setPauseIcon();
                OnPlayButtonPressed();
            } else {
                if (setTimerDialogView.mFullLayout.getVisibility() == View.VISIBLE)
                    return;
                if (SharedComponentsManager.getInstance().getSubscriptionValidation().checkActiveInternetViewShown(getActivity()))
                    return;
                if (isBackHomePressed()) {
                    return;
                }
                Logger.log(TAG, "start called IsVideoPaused 3 " + isHomeButtonPressed());
                // The home-button flag is cleared once, when playback restarts.
                if (isHomeButtonPressed()) {
                    setHomeButtonPressed(false);
                }
                mTotalPlayerLyt.setVisibility(View.GONE);
                Logger.log(TAG, "onPlayerStateUsingPlayModeFlag start2 setPlayWhenReady true ---------------->>>>>>>>>>isUserInPlayerState " + isUserInPlayerState);
                onPlayerStateUsingPlayModeFlag();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void toggleFullScreen() {
        // Full screen cannot be toggled while the lock is on.
        if (isLockEnabled()) {
            return;
        }
        isBounceAnim = true;

        fullScreenView();

        // After entering full screen the controller is hidden.
        if (isFullScreen()) {
            if (controller != null) {
                controller.hide();
            }
        }
    }

    /**
     * Counts one tick per new progress value while the user is playing. Repeated values such as
     * 10, 10 add nothing, and 10 then 11 adds one. prevSec updates even when paused, so paused
     * time is never banked.
     */
    @Override
    public void updateWatchDuration(long progress) {
        if (prevSec != progress) {
            if (isUserInPlayerState()) {
                videoTimerCount++;
            }
        }
        prevSec = progress;
    }

    @Override
    public void onResult(@NonNull com.google.android.gms.cast.framework.media.d_2.c_2 result) {
        // When result.c().w() holds, playback moves to the cast device: the remote flag is set,
        // the local player is called with false, and the remote client plays or pauses to match
        // isUserInPlayerState.
        if (result.c().w()) {
            VideoPlayerActivity.RemoteMediaState.setIsRemoteMediaAvailable(true);
            if (mChromeCastTxtView != null) {
                mChromeCastTxtView.setText(String.format(Locale.ENGLISH,videoPlayerActivity.getString(R.string.vp_chromecast_without_id_msg), mCastSession.p().u()));
                mChromeCastTxtView.setVisibility(View.VISIBLE);
            }
            if (controller != null) {
                controller.setAlpha(false);
            }
            if (exoPlayer != null) {
                exoPlayer.i(false);
            }
            // The duration comes from the remote client before videoStartTime runs.
            PlaybackState.getInstance().setPlayingVideoDuration(remoteMediaClient.l());
            videoStartTime();
            if (isUserInPlayerState()) {
                Logger.log("CAST_VIDEO", "ChromeCast video play state");
                remoteMediaClient.w();
                if (controller != null) {
                    controller.setPauseIcon();
                }
            } else {
                remoteMediaClient.u();
                if (controller != null) {
                    controller.setPlayIcon();
                }
                Logger.log("CAST_VIDEO", "ChromeCast video stop state");
            }
        } else {
            // Only these result codes fall back to local playback. Any other code leaves the
            // current state unchanged.
            switch (result.c().t()) {
                case 13:
                case 14:
                case 15:
                case 7:
                case 2003:
                    playLocalMediaPlayer();
                    break;
            }
        }
    }

    /**
     * True if at least one renderer gets a tab. A result with zero renderers yields false.
     */
    private static boolean willHaveContent(MappingTrackSelector.MappedTrackInfo mappedTrackInfo) {
        for (int i = 0; i < mappedTrackInfo.getRendererCount(); i++) {
            if (showTabForRenderer(mappedTrackInfo, i)) {
                return true;
            }
        }
        return false;
    }

    private boolean IsPlayerAvailable() {
        return exoPlayer != null;
    }

    private void OnSeekBarTrackStart(SeekBar seekBar) {

    }

    private void SetSmoothScrollTo() {
        // The scroll is posted to the UI thread with a 10 ms delay instead of running inline.
        com.syvinor.tamilapp.games.Utility.ThreadUtils.invokeOnUiThread(this::runSmoothScroll, 10L);
    }

    private void ShowController() {
        Logger.log(TAG, "onPlayerStateUsingPlayModeFlag isLockEnabled4 : " + isLockEnabled);

    }

    private void UnknownHostExceptionUpdateBaseUrl() {
        // The outcome comes back through this fragment's BaseUrlListener callbacks.
        new BaseUrlUpdater(getActivity(), this);
    }

    private boolean checkActiveInternetAvailable() {
        return ConnectivityHelper.getInstance().checkInternetConnection(getActivity());
    }

    // Marks the resume position as unset.
    private void clearResumePosition() {
        // -9223372036854775807 is Long.MIN_VALUE + 1, so it can never equal a real, non-negative
        // position.
        resumePosition = -9223372036854775807L;
    }

    /**
     * Keeps only the latest reported quality in mConnectionClass. Earlier values are overwritten.
     */
    private class BandwidthStateListener implements ConnectionClassManager.BandwidthStateChangeListener {
        @Override
        public void onBandwidthStateChange(ConnectionQuality bandwidthState) {
            mConnectionClass = bandwidthState;
        }
    }

    /**
     * A single tap plays a sound and toggles full screen. Scrolls are consumed so they do nothing.
     */
    class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            com.syvinor.tamilapp.games.Utility.SoundPlayer.playSound(R.raw.expand_sound);
            toggleFullScreen();
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return true;
        }
    }
}
