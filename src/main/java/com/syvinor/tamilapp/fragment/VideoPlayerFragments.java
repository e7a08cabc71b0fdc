package com.syvinor.tamilapp.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import androidx.mediarouter.app.MediaRouteButton;
import androidx.recyclerview.widget.RecyclerView;

import com.syvinor.tamilapp.R;
import com.syvinor.tamilapp.activity.VideoPlayerActivity;
import com.syvinor.tamilapp.chromecast.LocalHTTPServer;
import com.syvinor.tamilapp.connectionClass.ConnectionClassManager;
import com.syvinor.tamilapp.connectionClass.ConnectionQuality;
import com.syvinor.tamilapp.connectionClass.DeviceBandwidthSampler;
import com.syvinor.tamilapp.customview.CustomTextView;
import com.syvinor.tamilapp.customview.ProgressWheel;
import com.syvinor.tamilapp.customview.SubOutlineTextView;
import com.syvinor.tamilapp.customview.TimerDialogView;
import com.syvinor.tamilapp.customview.VideoControllerView;
import com.syvinor.tamilapp.dialog.ParentalControlDialog2;
import com.syvinor.tamilapp.games.Utility.SoundPlayer;
import com.syvinor.tamilapp.manager.LayoutParamsHelper;
import com.syvinor.tamilapp.model.PlaybackState;
import com.syvinor.tamilapp.utility.DeviceConfig;
import com.syvinor.tamilapp.utility.ValueCalculator;
import com.syvinor.tamilapp.volley.BaseUrlUpdater;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.c2_2;
import com.google.android.exoplayer2.trackselection.i_2;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.gms.cast.MediaQueueItem;
import callbacks.BaseListener;
import callbacks.OnTrackSelectedListener;
import java.util.ArrayList;
import java.util.HashMap;
import k5.p_2;
import logging.Logger;
import n4.u0_2;
import n4.u_2;

public class VideoPlayerFragments extends BaseFragment implements
        View.OnClickListener,
        View.OnTouchListener,
        VideoControllerView.MediaPlayerControl,
        OnTrackSelectedListener,
        BaseListener,
        TimerDialogView.TimerDialogCallback,
        ParentalControlDialog2.DialogListener,
        VideoControllerView.PlayerAnchorListener,
        Player.d_2,
        BaseUrlUpdater.BaseUrlListener, AudioManager.OnAudioFocusChangeListener, View.OnLongClickListener,
        com.google.android.gms.cast.framework.media.d_2.e_2,
        q5.k_2<com.google.android.gms.cast.framework.media.d_2.c_2> {

    /**
     * Tag for cast-related log lines. TAG is used for the player's own logs.
     */
    public static final String LOG = "SingleVideoPlayer Cast";
    private static final String TAG = "SingleVideoPlayer";
    private static final String AES_ALGORITHM = "AES";
    private static final String AES_TRANSFORMATION = "AES/CTR/NoPadding";
    private static final long UNKNOWN_TIME = -1L;

    private static final String KEY_TRACK_SELECTION_PARAMETERS = "track_selection_parameters";
    private final p_2<k5.b_2> mSessionManagerListener = new CastSessionListener();
    /**
     * Holds 1000, so any delay built from it is one second.
     */
    private final int FIVE_SECONDS = 1000;
    private final int VIDEO_POS_NO_CHANGE = 20180;
    private final int VIDEO_POS_INC = 20181;
    private final int VIDEO_POS_DCR = 20182;
    // Cast
    public k5.b_2 mCastSession;
    private com.google.android.gms.cast.framework.a_2 mCastContext;
    public boolean isLockEnabled = false;
    private GestureDetector detector = null;
    private PlayerView mPlayerView = null;
    private VideoControllerView controller = null;
    public com.google.android.exoplayer2.j_2 exoPlayer;
    private d5.r_2 BANDWIDTH_METER = null;
    private d5.l_2.a_2 DSFStreaming;
    private int focusId = Integer.MIN_VALUE;
    private ArrayList<String> mPreviousPlayList = new ArrayList<>();
    private boolean isBackHomePressed = false;
    private long mLastClickTime;
    /**
     * While the thumbnail list is being dragged, the controller is told the list is scrolling,
     * unless the lock is on. Settling leaves the flag as it is, and only idle clears it.
     */
    private RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            if (controller == null) return;
            switch (newState) {
                case RecyclerView.SCROLL_STATE_IDLE:
                    controller.isListViewScrolling = false;
                    break;
                case RecyclerView.SCROLL_STATE_DRAGGING:
                    controller.isListViewScrolling = !isLockEnabled();
                    break;
                case RecyclerView.SCROLL_STATE_SETTLING:
                    break;
            }
        }
    };
    // Single Video Activity
    private VideoPlayerActivity videoPlayerActivity;

    private FrameLayout mAnchorLyt = null;

    private d5.l_2.a_2 dataSourceFactory;
    private boolean castSeeked = false, mobileDataAutoClicked = false, mHlsMode = false, isFullHD = false,
            isAudioTransient = false;
    private com.google.android.gms.cast.framework.media.d_2 remoteMediaClient;
    private MediaQueueItem[] mediaQueueItems = null;
    /**
     * In this multi-declaration only mMenuHeaderHeight gets an initializer. Every other size
     * starts at 0 until Initialize runs.
     */
    private int mHeaderHeight, mThumbPanelHeight, mThumbPanelTopMargin, mFlScnHeaderHeight,
            mVPlayerWidth, mVPlayerHeight, mVPlayerTopMargin, mTopMargin, mVpWidth, mVpHeight, mAnchorWidth, mAnchorHeight, mAnchorTopMargin, mArrowWidth, mArrowHeight,
            mMenuBtnWidth, mMenuBtnHeight, mMenuHeaderHeight = LayoutParamsHelper.INSTANCE.headerHeight();
    private int mVideoFrameWidth, mVideoFrameHeight, mAdapterSelectedPos, previousQuality, qualityLeftMarginFull;
    private ImageView mMenuToggleBtn, mLockToggleBtn, mUnlockToggleBtn, mUnlockToggleBtnTemp, mVideoPanelLyt, mPlayPreviousBtn;
    private ImageButton mHomeImgBtn, mPlayNextBtn;
    private AudioFocusRequest mAudioFocusRequest;
    public TextView mVideoTittleTxt;
    private TextView mVideoTittleThumbTxt, mChromeCastTxtView;
    private ProgressWheel mEncryptDecryptLoader = null;
    private RelativeLayout.LayoutParams mVideoPlayerLytParam, mAnchorLytParam, mVideoBackBlackLyrParam, mQualityPanelLytParams, mTotalPlayerLytParams, mQualityPanelTextParams;
    private AudioManager mAudioManager;
    private u_2 mCurrentVideoSource;
    private CustomTextView mTimerStatusTxt, mTimerCountTxt;
    private SubOutlineTextView mLockMsgTxtView;
    private RecyclerView mHorizontalThumbView;
    private View view, mVPHeaderBKView;
    private LinearLayout mQualityPanelTextLyt;
    private Drawable mQualityPanelImg;
    private RelativeLayout mQualityPanelLyt, mMediaRouteLyt, mClockLyt, mVideoPlayerBlackLyr, mTotalPlayerLyt, mVideoPlayerContainer = null, mFSHeaderLyt = null;
    private MediaRouteButton mMediaRouteButton;
    private boolean IsPlayingFullScreen = false, IsFullScreenThumbToggle = false;
    private boolean IsFullScreenHeaderTouched = false;
    private Drawable mDrawableArrow = null;
    private String mLastPlayingPath, mPlayingFromCatName;
    private boolean mIsAutoStreamQuality = true;
    private k5.c_2 mCastStateListener;
    private boolean isHomeButtonPressed = false, isQualityClicked = false, isBounceAnim = false;
    private int mTries = 0;
    private ArrayList<String> myPlayList = new ArrayList<>();
    private boolean isRecommendedVideoList = false;
    private ConnectionQuality mConnectionClass = ConnectionQuality.UNKNOWN;
    private DeviceBandwidthSampler mDeviceBandwidthSampler;
    private ConnectionClassManager mConnectionClassManager;
    private ValueCalculator CalculateRatio = ValueCalculator.getInstance();
    private BandwidthStateListener mListener;
    private boolean isPlayerScreenAlive = true;
    private long mLastEndedTime, resumePosition, durationInSecs;
    private VideoFragmentViewCreatedListener onViewCreatedListener;
    private boolean isPreparedCallInOffline = false;
    private boolean mVideoStarted = false, isCastDevice = false, isBlackViewVisible;
    private HashMap<String, Long> mVideoStartTime = new HashMap<>(1);
    private Handler handler = new Handler();
    private int currentInt = 0;
    private boolean isUserInPlayerState = true, viewCreated = false, isClicked = false;
    private LocalHTTPServer localFileStreamingServer;
    /**
     * Pauses playback when audio is about to leave headphones for the speaker. It only acts while
     * playing, and updates the controller icon so it matches.
     */
    private BroadcastReceiver mNoisyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(action)) {
                if (exoPlayer == null) {
                    return;
                }

                if (exoPlayer.u()) {
                    exoPlayer.i(false);
                    if (controller != null) {
                        controller.setPlayIcon();
                    }
                }
            }
        }
    };
    private TimerDialogView setTimerDialogView;
    /**
     * Polls once a second and only moves secondary progress forward. With currentInt 40 and
     * bufferedPercentage 35, nothing is drawn and it retries. With 55 the bar moves to 55. Polling
     * ends at 100, when no player or controller is available, or after the first rise on a source
     * that is not a streaming URL.
     */
    private Runnable bufferingRunnable = new Runnable() {
        @Override
        public void run() {
            if (IsPlayerAvailable()) {
                if (controller == null) {
                    return;
                }
                int bufferedPercentage = exoPlayer.B();
                if (currentInt != bufferedPercentage && currentInt <= bufferedPercentage) {
                    currentInt = bufferedPercentage;
                    if (PlaybackState.getInstance().isStreamingUrl()) {
                        if (currentInt != 100) {
                            controller.setSecondaryProgress(currentInt);
                            handler.postDelayed(this, 1000);
                            Logger.log(TAG, "bufferingRunnable " + currentInt);
                        } else {
                            controller.setSecondaryProgress(currentInt);
                        }
                    }
                } else {
                    handler.postDelayed(this, 1000);
                }
            }
        }
    };
    private Runnable castBgVideoFinish = this::finishCastBgVideo;
    private boolean videoQualityTargetApplied = true;
    private int mHlsPlayingQuality = 5;
    private long prevSec = 0;
    private int videoTimerCount = 0;
    private long videoTotalDuration = 0;
    private u0_2 trackGroups;
    private c2_2 tracks;
    private int rendererIndex = 0;
    private boolean mHlsSrcError = false;

    public VideoPlayerFragments() {
    }

    private i_2 trackSelectionParameters;

    public interface VideoFragmentViewCreatedListener {
        void onVideoFragmentViewCreated();
    }

    /**
     * The route button is shown only outside full screen but is always hidden when casting is
     * unavailable. Exceptions are printed and dropped. In the hide branch the flag is cleared
     * last, so a throw while hiding leaves isCastDevice true.
     */
    private void CastDeviceAvailable(boolean IsCastAvailable) {
        Logger.log(TAG + this.isFullScreen(), " CastDeviceAvailable called  IsCastAvailable " + IsCastAvailable);
        try {
            if (IsCastAvailable) {

                isCastDevice = true;

                if (!this.isFullScreen()) {
                    mMediaRouteButton.setVisibility(View.VISIBLE);
                    mMediaRouteLyt.setVisibility(View.VISIBLE);
                }
            } else {
                mMediaRouteButton.setVisibility(View.GONE);
                mMediaRouteLyt.setVisibility(View.GONE);
                isCastDevice = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A selected position equal to the playlist size means there is nothing left to play.
     */
    private void CheckPathAndPlayVideo() {

        if (this.getAdapterSelectedPos() == this.getPlaylistSize())
            return;

        PlaybackState.getInstance().setVideoCurrentPos(0, 5);
        PlaybackState.getInstance().setPlayingVideoDuration(0L);
        // Removing the pending runnable first means rapid calls start only one video, 600 ms after
        // the last call.
        handler.removeCallbacks(videoMethodRunnable);
        handler.postDelayed(videoMethodRunnable, 600);
    }

    /**
     * Must run after InitializeDrawable, which sets mVpWidth, mVpHeight and mArrowHeight. Example
     * for a screen that is not large: height 1080 and a 600x400 panel give calcHeight 864, panel
     * 1296x864 and player 1053x685.
     */
    private void Initialize() {
        try {
            // The header takes vertical space only on "large" screens.
            mHeaderHeight = DeviceConfig.DeviceScreenSize.equals("large") ? mMenuHeaderHeight : 0;
            mFlScnHeaderHeight = mMenuHeaderHeight;
            int menuHeight = DeviceConfig.Height - mHeaderHeight;
            Logger.log(TAG, "Initialize called  large ");
            float calcHeight = (menuHeight / (DeviceConfig.DeviceScreenSize.equals("large") ? 1.3f : 1.25f));
            // Scales the panel width by the same factor as its height, so its aspect ratio is
            // kept. The intrinsic size is overwritten here, so a repeat call starts from the
            // scaled values.
            mVPlayerWidth = mVpWidth = (int) (calcHeight / mVpHeight * mVpWidth);
            mVPlayerHeight = mVpHeight = (int) calcHeight;
            mVPlayerWidth = (int) (mVPlayerWidth / 1.23f);
            mVPlayerHeight = (int) (mVPlayerHeight / 1.26f);
            mVPlayerTopMargin = DeviceConfig.DeviceScreenSize.equals("large") ? (int) (mHeaderHeight + mHeaderHeight * 0.5) : (int) (mMenuHeaderHeight * 0.18);
            // Fits a 16:9 frame. Narrower screens use full width, for example width 1920 gives
            // height 1080. Other screens use full height, for example height 1080 gives width
            // 1920.
            if (DeviceConfig.DeviceRatio < DeviceConfig.mDefaultRatio) {
                mVideoFrameWidth = DeviceConfig.Width;
                mVideoFrameHeight = (int) (mVideoFrameWidth / 16f * 9f);
            } else {
                mVideoFrameHeight = DeviceConfig.Height;
                mVideoFrameWidth = (int) (mVideoFrameHeight / 9f * 16f);

            }
            mAnchorWidth = mVPlayerWidth;
            mAnchorHeight = (int) (mVPlayerHeight / 4.97f);
            // Puts the anchor's bottom edge on the player's bottom edge.
            mAnchorTopMargin = mVPlayerHeight + mVPlayerTopMargin - mAnchorHeight;

            if (DeviceConfig.DeviceScreenSize.equals("large")) {
                mThumbPanelHeight = (int) ((DeviceConfig.Height - (mHeaderHeight + mVpHeight)) * 1.3);
                mThumbPanelTopMargin = (int) ((mHeaderHeight + mVpHeight) * 0.95);
                mTopMargin = (int) (mVPlayerTopMargin + (mVPlayerHeight / 2f) - (mArrowHeight / 2f));
                Logger.log(TAG, "Initialize called " + mVPlayerHeight + ", " + mVpHeight + ", " + DeviceConfig.Height + ", " + mHeaderHeight + ", " + mVPlayerTopMargin);
            } else {
                mThumbPanelHeight = (int) (DeviceConfig.Height - (mVpHeight * 0.87f));
                mThumbPanelTopMargin = (int) (mVpHeight - (mVpHeight * 0.14f));
                mTopMargin = (int) ((mVpHeight * 0.5f) - (mVpHeight * 0.14f));
            }
            MeasureMenuButton();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Also creates the bandwidth helpers and the listener that feeds mConnectionClass.
     */
    private void InitializeDrawable() {

        mConnectionClassManager = ConnectionClassManager.getInstance();
        mDeviceBandwidthSampler = DeviceBandwidthSampler.getInstance();
        mListener = new BandwidthStateListener();

        Drawable mDrawableVideoPanel = ContextCompat.getDrawable(videoPlayerActivity, R.drawable.ic_vp_video_panel);
        mDrawableArrow = ContextCompat.getDrawable(videoPlayerActivity, R.drawable.ic_vp_left_arrow_normal);

        // Falls back to 0 when the panel drawable is missing. Initialize then divides by this
        // height.
        mVpWidth = mDrawableVideoPanel != null ? mDrawableVideoPanel.getIntrinsicWidth() : 0;
        mVpHeight = mDrawableVideoPanel != null ? mDrawableVideoPanel.getIntrinsicHeight() : 0;

        mQualityPanelImg = ContextCompat.getDrawable(videoPlayerActivity, R.drawable.ic_video_quality_panel);
        // The arrow drawable has no null fallback, so it must resolve.
        mArrowWidth = CalculateRatio.getRatio(mDrawableArrow.getIntrinsicWidth());
        mArrowHeight = CalculateRatio.getRatio(mDrawableArrow.getIntrinsicHeight());

    }

    /**
     * Keeps only the latest reported connection quality and does not react to changes here.
     */
    private class BandwidthStateListener implements ConnectionClassManager.BandwidthStateChangeListener {

        @Override
        public void onBandwidthStateChange(ConnectionQuality bandwidthState) {
            mConnectionClass = bandwidthState;
        }
    }


    /**
     * Any single tap plays a sound and toggles full screen. Scrolls are reported as consumed, so
     * they do nothing else.
     */
    class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            SoundPlayer.playSound(R.raw.expand_sound);
            toggleFullScreen();
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

            return true;
        }
    }

    /**
     * Stored once so that removeCallbacks, which matches by identity, can cancel a pending start.
     */
    private Runnable videoMethodRunnable = this::assignVideoToMedia;
    private int mSessionWatchCount = 0;
    private long minimumSecs = 2;

}
