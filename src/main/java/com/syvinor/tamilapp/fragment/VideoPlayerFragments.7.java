package com.syvinor.tamilapp.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.syvinor.tamilapp.R;
import com.syvinor.tamilapp.activity.VideoPlayerActivity;
import com.syvinor.tamilapp.connectionClass.ConnectionClassManager;
import com.syvinor.tamilapp.connectionClass.ConnectionQuality;
import com.syvinor.tamilapp.customview.SubOutlineTextView;
import com.syvinor.tamilapp.customview.TimerDialogView;
import com.syvinor.tamilapp.customview.VideoControllerView;
import com.syvinor.tamilapp.dialog.ParentalControlDialog2;
import com.syvinor.tamilapp.games.Utility.SoundPlayer;
import com.syvinor.tamilapp.manager.DisplayHelper;
import com.syvinor.tamilapp.manager.SubscriptionManager;
import com.syvinor.tamilapp.model.CustomAdManager;
import com.syvinor.tamilapp.model.PlaybackState;
import com.syvinor.tamilapp.model.VideoLibrary;
import com.syvinor.tamilapp.model.VideoQualitySettings;
import com.syvinor.tamilapp.utility.PreferenceData;
import com.syvinor.tamilapp.utility.StringUtils;
import com.syvinor.tamilapp.volley.BaseUrlUpdater;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.j_2;
import com.google.android.exoplayer2.trackselection.i_2;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

import constants.AppState;

import e5.j0_2;

import k5.b_2;
import k5.c_2;
import k5.o_2;
import k5.p_2;

import logging.Logger;

import org.jetbrains.annotations.NotNull;

public class VideoPlayerFragments extends BaseFragment implements View.OnClickListener, View.OnTouchListener,
        VideoControllerView.MediaPlayerControl, callbacks.OnTrackSelectedListener,
        callbacks.BaseListener,
        TimerDialogView.TimerDialogCallback, ParentalControlDialog2.DialogListener, VideoControllerView.PlayerAnchorListener,
        Player.d_2,
        BaseUrlUpdater.BaseUrlListener,
        AudioManager.OnAudioFocusChangeListener, View.OnLongClickListener,
        RemoteMediaClient.ProgressListener,
        q5.k_2<RemoteMediaClient.MediaChannelResult>

{


    private ConnectionClassManager mConnectionClassManager;
    public b_2 mCastSession;

    private ImageView mMenuToggleBtn;
    private ImageView mUnlockToggleBtn;
    private GestureDetector detector;
    public j_2 exoPlayer;


    private TimerDialogView setTimerDialogView;
    private VideoControllerView controller;
    private Handler handler;
    private boolean viewCreated;
    private boolean isFullHD;
    private boolean castSeeked;
    private AudioManager mAudioManager;
    private boolean isPlayerScreenAlive;

    private boolean isBlackViewVisible;

    private boolean isQualityClicked;
    private Runnable castBgVideoFinish;

    private long resumePosition;
    private boolean isUserInPlayerState;

    private i_2 trackSelectionParameters;


    private RelativeLayout mQualityPanelLyt;

    private CastContext mCastContext;
    private c_2 mCastStateListener;
    private final p_2<b_2> mSessionManagerListener = new CastSessionListener();
    private RemoteMediaClient remoteMediaClient;


    private SubOutlineTextView mLockMsgTxtView;


    private boolean videoQualityTargetApplied;
    private boolean mHlsMode;


    private VideoPlayerActivity videoPlayerActivity;
    private long mLastClickTime;
    private long mLastEndedTime;
    private BandwidthStateListener mListener;
    public boolean isLockEnabled;
    private boolean isHomeButtonPressed;
    private boolean isBackHomePressed;
    private boolean IsFullScreenThumbToggle;
    private boolean mIsAutoStreamQuality;
    private boolean isClicked;
    private boolean isPreparedCallInOffline;

    private View view;


    @Override
    @SuppressLint("NonConstantResourceId")
    public void onClick(View v) {
        // The home buttons get their own sound, and every other view gets the generic one. The
        // sound plays before dispatch, even for ids that then do nothing.
        if (v.getId() == R.id.id_home_img_btn || v.getId() == R.id.id_fullscreen_home_btn) {
            SoundPlayer.playSound(R.raw.game_click_game_home);

        } else {
            SoundPlayer.playSound(R.raw.gamebuttonclicked);

        }
        Logger.log("SingleVideoPlayer", "onClick called ");
        int id = v.getId();
        if (id == R.id.id_home_img_btn) {
            homeIconPressed();
        } else if (id != R.id.id_vp_left_arrow) {
            if (id != R.id.id_vp_right_arrow) {
                switch (id) {
                    case R.id.id_fullscreen_home_btn:
                        homeIconPressed();
                        return;
                    case R.id.id_fullscreen_lock_btn:
                        Logger.log("SingleVideoPlayer", "onClick lock button " + PlaybackState.getInstance().getVideoCurrentPos());
                        SubscriptionManager.getInstance().getSubscriptionValidation().closeActiveInternetView(getActivity());
                        o_2 castSession = this.mCastSession;
                        // While a cast session reports either state, the parental flow is not
                        // opened and only the Chromecast message is shown.
                        if (castSession != null && (castSession.c() || this.mCastSession.d())) {
                            SubscriptionManager.getInstance().getSubscriptionValidation().setActiveInternetView(getActivity(), getString(R.string.al_info_title), "", getString(R.string.vp_chromecast_msg), getString(R.string.al_ok_btn), "", null, 1029);
                            return;
                        }
                        Logger.log("SingleVideoPlayer", "onPlayerStateUsingPlayModeFlag id_fullscreen_lock_btn system " + this.isPlayerScreenAlive);
                        // Cleared before navigating away, so onPlayerStateUsingPlayModeFlag will
                        // not restart playback behind the parental screen.
                        setPlayerScreenAlive(false);


                        com.syvinor.tamilapp.manager.ActivityNavigator.getInstance().setParentalActivity(getActivity(), true, 2);
                        return;
                    case R.id.id_fullscreen_lock_btn1:
                        toggleFullScreen();
                        controlLockAndUnlock();
                        if (isLockEnabled()) {
                            this.mUnlockToggleBtn.setVisibility(View.VISIBLE);
                            return;
                        }
                        return;
                    case R.id.id_fullscreen_lock_btn_temp:
                        if (isFullScreen()) {
                            final VideoPlayerFragments videoPlayerFragment = this;
                            this.mLockMsgTxtView.setVisibility(View.VISIBLE);
                            this.mLockMsgTxtView.setAlpha(1.0f);
                            // The lock message fades out over 5000 ms, then hideLockMessage hides
                            // it. Outside full screen the tap does nothing.
                            this.mLockMsgTxtView.animate().alpha(0.0f).setDuration(5000).withEndAction(new Runnable() {
                                public void run() {
                                    videoPlayerFragment.hideLockMessage();
                                }
                            });
                            return;
                        }
                        return;
                    case R.id.id_fullscreen_menu_btn:
                        Logger.log("SingleVideoPlayer", "id_fullscreen_menu_btn IsFullScreenThumbToggle" + IsFullScreenThumbToggle);
                        // Each tap flips the menu flag and switches the icon to match before
                        // toggling the menu.
                        if (!this.IsFullScreenThumbToggle) {
                            this.IsFullScreenThumbToggle = true;
                            this.mMenuToggleBtn.setImageResource(R.drawable.selector_vp_fullscreen_menu_active_btn);
                            toggleMenuBtnControl();
                            return;
                        }
                        this.IsFullScreenThumbToggle = false;
                        this.mMenuToggleBtn.setImageResource(R.drawable.selector_vp_fullscreen_menu_btn);
                        toggleMenuBtnControl();
                        return;
                    default:
                        switch (id) {
                            case R.id.id_quality_auto:
                            case R.id.id_quality_high:
                            case R.id.id_quality_low:
                            case R.id.id_quality_medium:

                                Logger.log("SingleVideoPlayer", "onClick called isStreamingVideoQualityChange getVideoCurrentPos " + PlaybackState.getInstance().getVideoCurrentPos());
                                Logger.log("SingleVideoPlayer", "onClick called isStreamingVideoQualityChange getVideoCurrentPos " + getCurrentPosition());

                                // The panel is hidden and its flag cleared before the new quality
                                // is applied.
                                mQualityPanelLyt.setVisibility(View.GONE);
                                isQualityClicked = false;

                                onQualityClicked(v.getId());
                                return;
                            default:
                                return;
                        }
                }
            } else {
                Logger.log("SingleVideoPlayer", "id_vp_right_arrow  isStreamingUrl " + PlaybackState.getInstance().isStreamingUrl());

                // ignore repeated taps within 500 ms
                if (SystemClock.elapsedRealtime() - this.mLastClickTime < 500L) {
                    return;
                }

                this.mLastClickTime = SystemClock.elapsedRealtime();
                isClicked = true;
                NextPreviousArrowClicked(2, 20181);

                return;

            }
        } else {

            // Shares mLastClickTime with the right arrow, so a tap on either arrow blocks both for
            // 500 ms.
            if (SystemClock.elapsedRealtime() - this.mLastClickTime < 500L) {
                return;
            }

            this.mLastClickTime = SystemClock.elapsedRealtime();
            isClicked = true;
            NextPreviousArrowClicked(2, 20182);

        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (VideoLibrary.getInstance().getPlistData() == null) {
            requireActivity().finish();
        }

        this.videoPlayerActivity = (VideoPlayerActivity) getActivity();
        this.isPreparedCallInOffline = false;
        this.mAudioManager = (AudioManager) requireActivity().getSystemService(Context.AUDIO_SERVICE);
        this.detector = new GestureDetector(getActivity(), new GestureListener());
        String maxHdSize;
        if (DisplayHelper.INSTANCE.isTablet()) {
            maxHdSize = CustomAdManager.INSTANCE.tabMaxHDSize();
        } else {
            maxHdSize = CustomAdManager.INSTANCE.phoneMaxHDSize();
        }
        // Full HD is only enabled when the device's max size is exactly "1080p". A null or empty
        // value leaves it off.
        this.isFullHD = !StringUtils.isNullOrEmpty(maxHdSize) && maxHdSize.equals("1080p");
        AppState.mCurrentSessionPlayerCalled = true;

        // After recreation, track selection comes from the saved bundle under
        // "track_selection_parameters". That key must match the one it was stored under.
        if (savedInstanceState != null) {
            this.trackSelectionParameters = i_2.C(savedInstanceState.getBundle("track_selection_parameters"));
        } else {

            Logger.log("SingleVideoPlayer", "  onTrackViewClicked..trcak changed  mHlsMode " + this.mHlsMode);
            Logger.log("SingleVideoPlayer", "  onTrackViewClicked..trcak changed  isFullHD " + this.isFullHD);
            if (isFullHD) {
                this.trackSelectionParameters = new i_2.a_2(getContext()).B();
            } else {
                videoQualityTargetApplied = false;
                this.trackSelectionParameters = new i_2.a_2(getContext()).B();
            }

        }
        parseData();
        InitializeDrawable();
        Initialize();
        initializeEncrypt();
    }


    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        this.view = inflater.inflate(R.layout.fragment_player, container, false);
        InitializeViewIds();

        setVideoPanelView();
        setThumb();
        setHeaderView();
        SetToggleMenuButton();
        fullScreenView();
        // Quality starts at 0 with auto streaming on. The mobile-network override comes after
        // checkForQuality, so it wins over whatever that call set.
        VideoQualitySettings.setVideoQualityCurrent(0);
        this.mIsAutoStreamQuality = true;

        checkForQuality();

        if (VideoQualitySettings.MOBILE_NET_TYPE) {
            VideoQualitySettings.setVideoQualityCurrent(1);
        }
        return this.view;
    }


    @Override
    public void onDestroy() {
        Logger.log("SingleVideoPlayer", " onDestroy called ");

        super.onDestroy();
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Logger.log("SingleVideoPlayer", " onDestroyView called ");

    }


    @Override
    public void onDetach() {
        super.onDetach();
        // The inflated root is dropped on detach so the fragment no longer holds it.
        this.view = null;
    }


    @Override
    @SuppressLint("NonConstantResourceId")
    public boolean onLongClick(View v) {
        if (v.getId() == R.id.id_fullscreen_lock_btn_temp) {
            controlLockAndUnlock();
        }
        // Returning false leaves the event unconsumed, so after a long press toggles the lock, the
        // click handler still runs for the same button.
        return false;
    }


    @Override
    public void onPause() {
        Logger.log("SingleVideoPlayer", "onPause called----------------------->");


        super.onPause();
        unregisterNoisyReceiver();

        // Failures in pause handling are only printed, so super.onPause and the receiver
        // unregistration above always run first.
        try {
            setPlayerScreenAlive(false);

            this.mConnectionClassManager.remove(this.mListener);
            // Pairs with onResume: when j0_2.a is 23 or lower the player is released here and
            // rebuilt there. Otherwise it is kept and only told i(false) while the user is
            // playing.
            if (j0_2.a <= 23) {
                releasePlayer();
            } else if (this.isUserInPlayerState && isPlaying()) {
                this.exoPlayer.i(false);


            }


            if (!this.viewCreated) {
                this.viewCreated = true;
            }

            tempVideoWatchTime();


        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        StringBuilder sb = new StringBuilder();
        sb.append("onPlayerStateChanged playbackState ");
        sb.append(playbackState);
        Logger.log("SingleVideoPlayer", sb.toString());
        // The values follow the ExoPlayer state constants. 2 is buffering and 3 is ready, which
        // requests audio focus only when playback is wanted. 4 is ended.
        if (playbackState != 2) {
            if (playbackState != 3) {
                if (playbackState == 4) {
                    // Ended events that arrive within 500 ms of the previous one are dropped, so
                    // OnExoPlayerEndState runs once per ending.
                    if (SystemClock.elapsedRealtime() - this.mLastEndedTime >= 500L) {
                        this.mLastEndedTime = SystemClock.elapsedRealtime();
                        OnExoPlayerEndState();
                    }
                }
            } else {
                if (playWhenReady) {
                    requestAudiFocus();
                }

                reSetUserSelectedHlsMode();


                OnExoPlayerReadyState(playWhenReady);
            }
        } else {

            if (PlaybackState.getInstance().isStreamingUrl()) {
                onBufferLooping();
            }

            reSetUserSelectedHlsMode();


            SetEncryptDecryptLoaderVisibility(playWhenReady, 3);
        }
    }

    public void onPlayerStateUsingPlayModeFlag() {
        if (this.exoPlayer != null && this.controller != null) {
            StringBuilder sb = new StringBuilder();
            sb.append("onPlayerStateUsingPlayModeFlag------>>>>>>>");
            sb.append("isUserInPlayerState ");
            sb.append(this.isUserInPlayerState);
            sb.append(", ");
            sb.append(isHomeButtonPressed());
            sb.append(", ");
            sb.append(this.setTimerDialogView.mFullLayout.getVisibility());
            sb.append("\n,,");
            sb.append("!isBackHomePressed(),,");
            sb.append(isBackHomePressed());
            sb.append("\n,,");
            sb.append("isPlayerScreenAlive,,");
            sb.append(this.isPlayerScreenAlive);
            sb.append("\n,,");
            sb.append("ConstantData.IsAppInForeground,,");
            sb.append(AppState.IsAppInForeground);
            sb.append("\n,,");
            sb.append("isPlayerScreenAlive,,");
            sb.append(this.isPlayerScreenAlive);
            sb.append("\n,,");
            sb.append("ConstantData.mInternetDialogIsShown,,");
            sb.append(AppState.mInternetDialogIsShown);
            sb.append("\n,,");
            sb.append("isBlackViewVisible,, ");
            sb.append(this.isBlackViewVisible);
            sb.append("\n,,");
            sb.append("checkAlertDialogFragmentInLayout,, ");
            sb.append(SubscriptionManager.getInstance().getSubscriptionValidation().checkAlertDialogFragmentInLayout(getActivity()));
            sb.append("\n,,");
            sb.append("resumePosition,, ");
            sb.append(this.resumePosition);
            sb.append("\n,,");
            sb.append("isLockEnabled,, ");
            sb.append(this.isLockEnabled);
            Logger.log("SingleVideoPlayer", sb.toString());
            // Playback resumes only when every condition allows it. With the lock enabled, a
            // home-button press no longer stops playback, but back-home, the black view, a dead
            // screen, an alert dialog or a visible timer layout still do. setTimerDialogView must
            // already be set here, since it is read without a check.
            if (!isUserInPlayerState() || ((!this.isLockEnabled && isHomeButtonPressed()) || isBackHomePressed() || this.isBlackViewVisible || !this.isPlayerScreenAlive || SubscriptionManager.getInstance().getSubscriptionValidation().checkAlertDialogFragmentInLayout(getActivity()) || this.setTimerDialogView.mFullLayout.getVisibility() == 0)) {
                StringBuilder sb2 = new StringBuilder();
                sb2.append("OnExoPlayerReadyState... playWhenReady---stop ");
                sb2.append(VideoPlayerActivity.Companion.getPlayingVideoName());
                Logger.log("SingleVideoPlayer", sb2.toString());
                this.exoPlayer.i(false);
                this.controller.setPlayIcon();
            } else {
                StringBuilder sb3 = new StringBuilder();
                sb3.append("OnExoPlayerReadyState... playWhenReady---play ");
                sb3.append(VideoPlayerActivity.Companion.getPlayingVideoName());
                Logger.log("SingleVideoPlayer", sb3.toString());
                this.exoPlayer.i(true);
                this.controller.setPauseIcon();
            }
        }
    }

    @Override
    public void onProgressUpdated(long l, long l1) {
        long l2 = l1 - l;
        StringBuilder sb = new StringBuilder();
        sb.append("onProgressUpdated l ");
        sb.append(l);
        sb.append("-l1--");
        sb.append(l1);
        sb.append(">>> ");
        sb.append(l2);
        sb.append(" <<<< ");
        sb.append(isPlaying());
        Logger.log("CAST_VIDEO", sb.toString());
        if (this.castSeeked) {
            this.castSeeked = false;
            SetEncryptDecryptLoaderVisibility(false, 7);
        }
        if (isPlaying() && this.mCastSession.c()) {
            playerStopFunction();
        }
        // Cast reports progress and duration in ms, so l2 is the time left. A left time of 1200 ms
        // or less counts as the video ending; for example progress 59000 of 60000 gives 1000. A
        // left time of 0 or below, as when the duration is still 0, is handled as mid-playback
        // rather than as an end.
        if (l2 > 1200 || l2 <= 0) {
            StringBuilder sb2 = new StringBuilder();
            sb2.append("onProgressUpdated to seek ");
            sb2.append(this.remoteMediaClient.r());
            sb2.append(", ");
            sb2.append(this.remoteMediaClient.i());
            Logger.log("CAST_VIDEO", sb2.toString());
            if (VideoPlayerActivity.Companion.isRemoteMediaAvailable() && this.remoteMediaClient.r()) {
                this.controller.setPauseIcon();
                RemoteMediaPlayerUpdateStreamPosition(l, l1);
            }
        } else if (AppState.IsAppInForeground) {
            StringBuilder sb3 = new StringBuilder();
            sb3.append("onProgressUpdated ggggg ");
            sb3.append(l2);
            Logger.log("SingleVideoPlayer Cast", sb3.toString());
            Logger.log("CAST_VIDEO", "onProgressUpdated app in foreground ");
            // The foreground branch advances with the same arguments as a right-arrow tap.
            this.remoteMediaClient.F(this);
            this.isClicked = true;
            NextPreviousArrowClicked(2, 20181);
            Logger.log("CAST_VIDEO", "onProgressUpdated app in background ");
        } else {
            Logger.log("CAST_VIDEOsss", "onProgressUpdated to seek called bg");
            // In the background the finish runnable is removed before it is posted, so repeated
            // progress calls near the end leave only one pending run, 1000 ms after the last call.
            this.handler.removeCallbacks(this.castBgVideoFinish);
            this.handler.postDelayed(this.castBgVideoFinish, 1000);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        registerNoisyReceiver();

        StringBuilder sb = new StringBuilder();
        sb.append("setNetworkChangedListener onResume system ");
        sb.append(getCurrentPosition());
        Logger.log("SingleVideoPlayer", sb.toString());
        StringBuilder sb2 = new StringBuilder();
        sb2.append("onPlayerStateUsingPlayModeFlag onResume system ");
        sb2.append(this.isPlayerScreenAlive);
        Logger.log("SingleVideoPlayer", sb2.toString());
        if (PreferenceData.getInstance().IsKeyContains("BG_FROM_VP_AND_CLR_THE_APP")) {
            PreferenceData.getInstance().removeKey("BG_FROM_VP_AND_CLR_THE_APP");
        }

        // Marked alive before the rest of resume runs, so later play checks see the screen as
        // active.
        setPlayerScreenAlive(true);

        PlaybackState.getInstance().setIsScreenPause(false);

        // Resume failures are only printed, so a failed cast lookup does not stop the fragment
        // from resuming.
        try {
            this.mConnectionClassManager.register(this.mListener);
            // Times_up is consumed once: it is reset and the home flag cleared before
            // parentalResult(true) resumes playback.
            if (AppState.Times_up) {
                StringBuilder sb4 = new StringBuilder();
                sb4.append("onResume streaming video start state ConstantData.Times_up ");
                sb4.append(AppState.Times_up);
                Logger.log("SingleVideoPlayer", sb4.toString());
                AppState.Times_up = false;
                setHomeButtonPressed(false);
                parentalResult(true);
            } else {
                StringBuilder sb5 = new StringBuilder();
                sb5.append("onResume streaming video start state ConstantData.Times_up else ");
                sb5.append(AppState.Times_up);
                Logger.log("SingleVideoPlayer", sb5.toString());
            }
            StringBuilder sb6 = new StringBuilder();
            sb6.append("onResume streaming video start state ");
            sb6.append(this.isPreparedCallInOffline);
            Logger.log("SingleVideoPlayer", sb6.toString());
            StringBuilder sb7 = new StringBuilder();
            sb7.append("onResume streaming video start state 3 IsHomeButtonPressed ");
            sb7.append(isHomeButtonPressed());
            Logger.log("SingleVideoPlayer", sb7.toString());
            // Rebuilds the player released in onPause, and also covers the case where it was never
            // created.
            if (j0_2.a <= 23 || this.exoPlayer == null) {
                Logger.log("SingleVideoPlayer", "onResume streaming video start state Util.SDK_INT <= 23 ");

                InitializeExoPlayer();

            }
            // The cast listeners are registered on every resume.
            if (this.mCastContext != null) {
                this.mCastContext.a(this.mCastStateListener);
                this.mCastContext.e().a(this.mSessionManagerListener, b_2.class);
            }

            if (this.mCastSession == null) {
                this.mCastSession = CastContext.g(this.videoPlayerActivity).e().c();
            }

            o_2 castSession = this.mCastSession;
            // A cast session with no remote client yet triggers navigation with its own code,
            // 20180.
            if (castSession != null && castSession.c() && this.remoteMediaClient == null) {
                NextPreviousArrowClicked(2, 20180);
            }
            if (this.remoteMediaClient != null) {
                updateCastIndex(this.remoteMediaClient.d());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onSetTimerCloseBtnPressed() {
        Logger.log("SingleVideoPlayer", "onSetTimerCloseBtnPressed ");

        openTimer(false);
    }


    /**
     * Scrolls are consumed without action, and a single tap toggles full screen with a sound.
     */
    class GestureListener extends GestureDetector.SimpleOnGestureListener {
        GestureListener() {
        }

        @Override
        public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent2, float f, float f2) {
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent motionEvent) {
            SoundPlayer.playSound(R.raw.expand_sound);
            toggleFullScreen();
            return true;
        }
    }


    public interface VideoFragmentViewCreatedListener {
        void onVideoFragmentViewCreated();
    }

    /**
     * Registered in onResume and removed in onPause through the same mListener instance; it keeps
     * only the latest reported quality.
     */
    private class BandwidthStateListener implements ConnectionClassManager.BandwidthStateChangeListener {
        private BandwidthStateListener() {
        }

        @Override
        public void onBandwidthStateChange(ConnectionQuality bandwidthState) {
            mConnectionClass = bandwidthState;

        }
    }





}
