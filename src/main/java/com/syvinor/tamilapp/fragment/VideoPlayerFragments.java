/*
 * Plays a playlist of videos on a local ExoPlayer or on a connected Cast receiver.
 * NextPreviousArrowClicked records the outgoing watch time, moves the selection in myPlayList and
 * calls CheckPathAndPlayVideo. That method posts assignVideoToMedia, which picks a decrypted
 * downloaded file, an HLS or bandwidth-chosen stream, or the cast queue. Local playback starts
 * only through onPlayerStateUsingPlayModeFlag, which checks shared flags: user intent, lock, home
 * presses, the timer panel and the no-internet layer. onCreate parses arguments and works out
 * sizes, onCreateView lays out the views, and onViewCreated builds the timer panel, player,
 * controller and cast context, in that order.
 */
package com.syvinor.tamilapp.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.mediarouter.app.MediaRouteButton;
import androidx.recyclerview.widget.RecyclerView;

import com.syvinor.tamilapp.R;
import com.syvinor.tamilapp.activity.VideoPlayerActivity;
import com.syvinor.tamilapp.adapter.PlayerThumbAdapter;
import com.syvinor.tamilapp.animation.DampedCosineInterpolator;
import com.syvinor.tamilapp.application.AppController;
import com.syvinor.tamilapp.chromecast.LocalHTTPServer;
import com.syvinor.tamilapp.constant.EncryptKey;
import com.facebook.network.connectionclass.ConnectionClassManager;
import com.facebook.network.connectionclass.ConnectionQuality;
import com.facebook.network.connectionclass.DeviceBandwidthSampler;
import com.syvinor.tamilapp.customview.CustomTextView;
import com.syvinor.tamilapp.customview.ProgressWheel;
import com.syvinor.tamilapp.customview.SubOutlineTextView;
import com.syvinor.tamilapp.customview.TimerDialogView;
import com.syvinor.tamilapp.customview.VideoControllerView;
import com.syvinor.tamilapp.dialog.ParentalControlDialog2;
import com.syvinor.tamilapp.games.Utility.SoundPlayer;
import com.syvinor.tamilapp.games.Utility.ThreadUtils;
import com.syvinor.tamilapp.manager.AnalyticsManager;
import com.syvinor.tamilapp.manager.DisplayHelper;
import com.syvinor.tamilapp.manager.FileManager;
import com.syvinor.tamilapp.manager.LayoutParamsHelper;
import com.syvinor.tamilapp.manager.SharedComponentsManager;
import com.syvinor.tamilapp.model.CustomAdManager;
import com.syvinor.tamilapp.model.PlaybackState;
import com.syvinor.tamilapp.model.VideoLibrary;
import com.syvinor.tamilapp.model.VideoPropertyVO;
import com.syvinor.tamilapp.model.VideoQualitySettings;
import com.syvinor.tamilapp.utility.DeviceConfig;
import com.syvinor.tamilapp.utility.GeneralUtils;
import com.syvinor.tamilapp.utility.LinearSmoothScrollManager;
import com.syvinor.tamilapp.utility.NetworkUtils;
import com.syvinor.tamilapp.utility.PreferenceData;
import com.syvinor.tamilapp.utility.PushDataRecorder;
import com.syvinor.tamilapp.utility.RecommendedVideo;
import com.syvinor.tamilapp.utility.ValueCalculator;
import com.syvinor.tamilapp.volley.BaseUrlUpdater;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.DeviceInfo;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.MediaMetadata;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.Tracks;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.text.CueGroup;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionOverride;
import com.google.android.exoplayer2.trackselection.TrackSelectionParameters;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.BaseDataSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.video.VideoSize;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.CastState;
import com.google.android.gms.cast.framework.CastStateListener;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.images.WebImage;
import com.google.gson.Gson;

import org.jetbrains.annotations.NotNull;

import callbacks.BaseListener;
import callbacks.OnTrackSelectedListener;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.URL;
import java.net.URLConnection;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import appstate.AppState;
import localization.LanguageUtils;
import logging.Logger;

public class VideoPlayerFragments extends BaseFragment implements
        View.OnClickListener,
        View.OnTouchListener,
        VideoControllerView.MediaPlayerControl,
        OnTrackSelectedListener,
        BaseListener,
        TimerDialogView.TimerDialogCallback,
        ParentalControlDialog2.DialogListener,
        VideoControllerView.PlayerAnchorListener,
        Player.Listener,
        BaseUrlUpdater.BaseUrlListener, AudioManager.OnAudioFocusChangeListener, View.OnLongClickListener,
        RemoteMediaClient.ProgressListener,
        ResultCallback<RemoteMediaClient.MediaChannelResult> {

    /**
     * Log tag for the cast paths; TAG below tags the rest of the class.
     */
    public static final String LOG = "SingleVideoPlayer Cast";
    private static final String TAG = "SingleVideoPlayer";
    private static final String AES_ALGORITHM = "AES";
    /**
     * Counter mode with no padding keeps the ciphertext the same length as the plain video and
     * lets decryption start at any 16-byte block, which openDecryptedStream relies on when the
     * player seeks.
     */
    private static final String AES_TRANSFORMATION = "AES/CTR/NoPadding";
    private static final long UNKNOWN_TIME = -1L;

    /**
     * Bundle key for the saved track selection parameters; onCreate and onSaveInstanceState write
     * the same string out literally.
     */
    private static final String KEY_TRACK_SELECTION_PARAMETERS = "track_selection_parameters";
    /**
     * Registered with the session manager in onResume and removed again in onPause and clearView,
     * so it is never added twice.
     */
    private final SessionManagerListener<CastSession> mSessionManagerListener = new CastSessionListener();
    private final int ONE_SECOND = 1000;
    /**
     * Sentinel codes for setAdapterPosition: keep the entry, move to the next, return to the
     * previous. Any other value is taken as a plain index, so an index can only be mistaken for a
     * sentinel in a playlist of more than 20180 entries.
     */
    private final int VIDEO_POS_NO_CHANGE = 20180;
    private final int VIDEO_POS_INC = 20181;
    private final int VIDEO_POS_DCR = 20182;
    // Cast
    public CastSession mCastSession;
    private CastContext mCastContext;
    /**
     * While true, toggleFullScreen returns at once and the scroll listener does not mark the
     * controller as scrolling; controlLockAndUnlock flips it.
     */
    public boolean isLockEnabled = false;
    private GestureDetector detector = null;
    private PlayerView mPlayerView = null;
    private VideoControllerView controller = null;
    public ExoPlayer exoPlayer;
    /**
     * Created on first use in createMediaSourceFactory and attached as the transfer listener of
     * the streaming data sources.
     */
    private DefaultBandwidthMeter BANDWIDTH_METER = null;
    /**
     * HTTP-backed data source factory used for every HLS source built in buildMediaSource; it
     * exists only after createMediaSourceFactory has run.
     */
    private DataSource.Factory DSFStreaming;
    /**
     * Result of the last audio focus request; it stays Integer.MIN_VALUE until requestAudiFocus
     * first runs.
     */
    private int focusId = Integer.MIN_VALUE;
    /**
     * History of played entries with the newest at index 0; addVideoToPreviousList pushes onto it
     * and VIDEO_POS_DCR pops from it.
     */
    private ArrayList<String> mPreviousPlayList = new ArrayList<>();
    private boolean isBackHomePressed = false;
    /**
     * Time of the last accepted arrow tap, shared by both arrows for the 500 ms debounce.
     */
    private long mLastClickTime;
    /**
     * Tells the controller that the thumbnail list is being dragged, so it can tell list scrolls
     * from taps; idle clears the flag and settling leaves it unchanged.
     */
    private RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            if (controller == null) return;
            switch (newState) {
                case RecyclerView.SCROLL_STATE_IDLE:
                    controller.isListViewScrolling = false;
                    break;
                // Dragging while the child lock is on is not flagged.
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

    /**
     * Container the VideoControllerView is anchored to; its layout params switch between the
     * thumbnail and full-screen positions.
     */
    private FrameLayout mAnchorLyt = null;

    /**
     * Data source factory for downloaded files, set in initializeEncrypt; each source it makes
     * decrypts the stored file while reading.
     */
    private DataSource.Factory dataSourceFactory;
    /**
     * castSeeked is set after a remote seek so the next progress update hides the loader.
     * mobileDataAutoClicked records that auto was chosen on mobile data. mHlsMode is set when an
     * HLS base URL is configured. isFullHD is set when the configured maximum size is "1080p".
     * isAudioTransient remembers that playback was paused by a short focus loss.
     */
    private boolean castSeeked = false, mobileDataAutoClicked = false, mHlsMode = false, isFullHD = false,
            isAudioTransient = false;
    private RemoteMediaClient remoteMediaClient;
    /**
     * Built by getMediaQueueItems, one item per playlist entry in the same order, and sent to the
     * receiver by queueLoad.
     */
    private MediaQueueItem[] mediaQueueItems = null;
    /**
     * Pixel sizes worked out in Initialize and InitializeDrawable. In this multi-declaration only
     * mMenuHeaderHeight has an initializer; all the others start at 0.
     */
    private int mHeaderHeight, mThumbPanelHeight, mThumbPanelTopMargin, mFlScnHeaderHeight,
            mVPlayerWidth, mVPlayerHeight, mVPlayerTopMargin, mTopMargin, mVpWidth, mVpHeight, mAnchorWidth, mAnchorHeight, mAnchorTopMargin, mArrowWidth, mArrowHeight,
            mMenuBtnWidth, mMenuBtnHeight, mMenuHeaderHeight = LayoutParamsHelper.INSTANCE.headerHeight();
    /**
     * previousQuality holds the view id of the quality last chosen, so choosing it again only
     * shows the controls.
     */
    private int mVideoFrameWidth, mVideoFrameHeight, mAdapterSelectedPos, previousQuality, qualityLeftMarginFull;
    private ImageView mMenuToggleBtn, mLockToggleBtn, mUnlockToggleBtn, mUnlockToggleBtnTemp, mVideoPanelLyt, mPlayPreviousBtn;
    private ImageButton mHomeImgBtn, mPlayNextBtn;
    private AudioFocusRequest mAudioFocusRequest;
    public TextView mVideoTittleTxt;
    private TextView mVideoTittleThumbTxt, mChromeCastTxtView;
    private ProgressWheel mEncryptDecryptLoader = null;
    private RelativeLayout.LayoutParams mVideoPlayerLytParam, mAnchorLytParam, mVideoBackBlackLyrParam, mQualityPanelLytParams, mTotalPlayerLytParams, mQualityPanelTextParams;
    private AudioManager mAudioManager;
    private MediaSource mCurrentVideoSource;
    private CustomTextView mTimerStatusTxt, mTimerCountTxt;
    private SubOutlineTextView mLockMsgTxtView;
    private RecyclerView mHorizontalThumbView;
    private View view, mVPHeaderBKView;
    private LinearLayout mQualityPanelTextLyt;
    private Drawable mQualityPanelImg;
    private RelativeLayout mQualityPanelLyt, mMediaRouteLyt, mClockLyt, mVideoPlayerBlackLyr, mTotalPlayerLyt, mVideoPlayerContainer = null, mFSHeaderLyt = null;
    private MediaRouteButton mMediaRouteButton;
    /**
     * IsPlayingFullScreen starts false and is flipped by every fullScreenView call; the first
     * call, from onCreateView, makes it true.
     */
    private boolean IsPlayingFullScreen = false, IsFullScreenThumbToggle = false;
    private boolean IsFullScreenHeaderTouched = false;
    private Drawable mDrawableArrow = null;
    private String mLastPlayingPath, mPlayingFromCatName;
    private boolean mIsAutoStreamQuality = true;
    private CastStateListener mCastStateListener;
    /**
     * isBounceAnim stays false until the first toggleFullScreen, and the full and thumbnail layout
     * methods do nothing until then.
     */
    private boolean isHomeButtonPressed = false, isQualityClicked = false, isBounceAnim = false;
    /**
     * Count of extra bandwidth samples taken while the connection quality is still unknown; the
     * retries stop at 3.
     */
    private int mTries = 0;
    private ArrayList<String> myPlayList = new ArrayList<>();
    private boolean isRecommendedVideoList = false;
    /**
     * Latest connection quality reported by the bandwidth library; BandwidthSamplingTask maps it
     * to a stream quality.
     */
    private ConnectionQuality mConnectionClass = ConnectionQuality.UNKNOWN;
    private DeviceBandwidthSampler mDeviceBandwidthSampler;
    private ConnectionClassManager mConnectionClassManager;
    private ValueCalculator CalculateRatio = ValueCalculator.getInstance();
    private BandwidthStateListener mListener;
    /**
     * False while the timer panel, the parental screen or a paused fragment hides the player;
     * onPlayerStateUsingPlayModeFlag will not start playback then.
     */
    private boolean isPlayerScreenAlive = true;
    /**
     * resumePosition is in ms and is restored when a kept source is prepared again; durationInSecs
     * is filled only while videoTimeUpdate records a watch.
     */
    private long mLastEndedTime, resumePosition, durationInSecs;
    private VideoFragmentViewCreatedListener onViewCreatedListener;
    private boolean isPreparedCallInOffline = false;
    private boolean mVideoStarted = false, isCastDevice = false, isBlackViewVisible;
    /**
     * Holds at most one entry, the playing video's name mapped to its start time, because
     * videoStartTime clears the map before adding.
     */
    private HashMap<String, Long> mVideoStartTime = new HashMap<>(1);
    private Handler handler = new Handler();
    /**
     * Highest buffered percentage drawn so far; it is reset to 0 when another entry starts.
     */
    private int lastBufferedPercentage = 0;
    /**
     * isUserInPlayerState is the user's intent: start() sets it true and pause() false. isClicked
     * makes the next castVideo jump the remote queue to the selected entry rather than only
     * request status.
     */
    private boolean isUserInPlayerState = true, viewCreated = false, isClicked = false;
    /**
     * Serves decrypted downloaded files to the receiver; created on first use in serveLocalFile
     * and stopped in stopLocalServer.
     */
    private LocalHTTPServer localFileStreamingServer;
    /**
     * Pauses local playback on the system's ACTION_AUDIO_BECOMING_NOISY broadcast, such as when
     * headphones are unplugged; it is registered in onResume and unregistered in onPause.
     */
    private BroadcastReceiver mNoisyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(action)) {
                if (exoPlayer == null) {
                    return;
                }

                // Only a player that is asked to play is paused, and the icon is switched to
                // match.
                if (exoPlayer.getPlayWhenReady()) {
                    exoPlayer.setPlayWhenReady(false);
                    if (controller != null) {
                        controller.setPlayIcon();
                    }
                }
            }
        }
    };
    /**
     * Timer panel created once in setClockLytParams; onPlayerStateUsingPlayModeFlag and start()
     * read its mFullLayout, so it must exist before either runs.
     */
    private TimerDialogView setTimerDialogView;
    /**
     * Polls once a second and only moves secondary progress forward. With lastBufferedPercentage 40
     * and bufferedPercentage 35, nothing is drawn and it retries. With 55 the bar moves to 55. Polling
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
                int bufferedPercentage = exoPlayer.getBufferedPercentage();
                // The two tests together are the same as bufferedPercentage >
                // lastBufferedPercentage.
                if (lastBufferedPercentage != bufferedPercentage && lastBufferedPercentage <= bufferedPercentage) {
                    lastBufferedPercentage = bufferedPercentage;
                    if (PlaybackState.getInstance().isStreamingUrl()) {
                        if (lastBufferedPercentage != 100) {
                            controller.setSecondaryProgress(lastBufferedPercentage);
                            handler.postDelayed(this, 1000);
                            Logger.log(TAG, "bufferingRunnable " + lastBufferedPercentage);
                        } else {
                            controller.setSecondaryProgress(lastBufferedPercentage);
                        }
                    }
                } else {
                    handler.postDelayed(this, 1000);
                }
            }
        }
    };
    /**
     * Posted a second after a cast video ends in the background; the earlier post is removed
     * first, so only one is ever pending.
     */
    private Runnable castBgVideoFinish = this::finishCastBgVideo;
    private boolean videoQualityTargetApplied = true;
    /**
     * Track count last passed to onTrackView; 5 is the starting value, before any choice is made.
     */
    private int mHlsPlayingQuality = 5;
    private long prevSec = 0;
    /**
     * Seconds of playback counted by updateWatchDuration since the current video started; it is
     * reset in videoTimeUpdate.
     */
    private int videoTimerCount = 0;
    /**
     * Length of the playing video in ms, taken from PlaybackState in videoStartTime; it divides
     * the watched seconds into plays.
     */
    private long videoTotalDuration = 0;
    private TrackGroupArray trackGroups;
    private Tracks tracks;
    private int rendererIndex = 0;
    private boolean mHlsSrcError = false;

    public VideoPlayerFragments() {
    }

    /**
     * Restored from the saved bundle or built fresh in onCreate, handed to the player when it is
     * built, read back from the player before each HLS override, and saved in onSaveInstanceState.
     */
    private TrackSelectionParameters trackSelectionParameters;

    /**
     * Implemented by the host activity, which onCreate stores as the listener; it is called at the
     * end of onViewCreated.
     */
    public interface VideoFragmentViewCreatedListener {
        void onVideoFragmentViewCreated();
    }

    /**
     * The route button is only shown outside full screen; hiding works in any mode. Any exception
     * is printed and ignored.
     */
    private void CastDeviceAvailable(boolean IsCastAvailable) {
        Logger.log(TAG + this.isFullScreen(), " CastDeviceAvailable called  IsCastAvailable " + IsCastAvailable);
        try {
            if (IsCastAvailable) {

                isCastDevice = true;

                // In full screen the flag is still set, so setVideoPlayerThumbView can show the
                // button later.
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

    private void CheckPathAndPlayVideo() {

        // A selection equal to the playlist size points past the last entry, so nothing is loaded.
        if (this.getAdapterSelectedPos() == this.getPlaylistSize())
            return;

        PlaybackState.getInstance().setVideoCurrentPos(0, 5);
        PlaybackState.getInstance().setPlayingVideoDuration(0L);
        // Removing before posting collapses rapid calls: three taps within 600 ms load only the
        // selection that is current when the last post fires.
        handler.removeCallbacks(videoMethodRunnable);
        handler.postDelayed(videoMethodRunnable, 600);
    }

    /**
     * Derives all player and panel sizes from the screen size. It needs mVpWidth, mVpHeight and
     * mArrowHeight from InitializeDrawable, which onCreate runs first.
     */
    private void Initialize() {
        try {
            // Only large screens keep a header strip above the player; on other sizes
            // mHeaderHeight is 0.
            mHeaderHeight = DeviceConfig.DeviceScreenSize.equals("large") ? mMenuHeaderHeight : 0;
            mFlScnHeaderHeight = mMenuHeaderHeight;
            int menuHeight = DeviceConfig.Height - mHeaderHeight;
            Logger.log(TAG, "Initialize called  large ");
            // For example, a large screen 1600 high with a 100 px header leaves 1500 for the menu,
            // and 1500 / 1.3 gives calcHeight 1153.8.
            float calcHeight = (menuHeight / (DeviceConfig.DeviceScreenSize.equals("large") ? 1.3f : 1.25f));
            // The right side reads the old mVpWidth, so the panel drawable is scaled to calcHeight
            // and keeps its aspect ratio: an 800x600 panel becomes 1538 wide and 1153 high.
            mVPlayerWidth = mVpWidth = (int) (calcHeight / mVpHeight * mVpWidth);
            mVPlayerHeight = mVpHeight = (int) calcHeight;
            // The video fills the panel's inner window, 1/1.23 of its width and 1/1.26 of its
            // height, so 1538x1153 gives 1250x915.
            mVPlayerWidth = (int) (mVPlayerWidth / 1.23f);
            mVPlayerHeight = (int) (mVPlayerHeight / 1.26f);
            // Large screens place the player one and a half header heights down; the others use
            // 18% of the header height.
            mVPlayerTopMargin = DeviceConfig.DeviceScreenSize.equals("large") ? (int) (mHeaderHeight + mHeaderHeight * 0.5) : (int) (mMenuHeaderHeight * 0.18);
            // The full-screen frame is 16:9. Below mDefaultRatio the width is fitted (1920 gives
            // 1080 high); otherwise the height is fitted (1080 gives 1920 wide).
            if (DeviceConfig.DeviceRatio < DeviceConfig.mDefaultRatio) {
                mVideoFrameWidth = DeviceConfig.Width;
                mVideoFrameHeight = (int) (mVideoFrameWidth / 16f * 9f);
            } else {
                mVideoFrameHeight = DeviceConfig.Height;
                mVideoFrameWidth = (int) (mVideoFrameHeight / 9f * 16f);

            }
            mAnchorWidth = mVPlayerWidth;
            mAnchorHeight = (int) (mVPlayerHeight / 4.97f);
            // The anchor top is the player's bottom edge minus the anchor height, so the
            // controller bar sits inside the bottom of the player.
            mAnchorTopMargin = mVPlayerHeight + mVPlayerTopMargin - mAnchorHeight;

            if (DeviceConfig.DeviceScreenSize.equals("large")) {
                // On large screens the thumbnail strip starts near the bottom of the panel and is
                // sized from the space left below it.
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
     * Besides reading the drawable sizes, it fetches the bandwidth singletons that onResume,
     * onPause and BandwidthSamplingTask use.
     */
    private void InitializeDrawable() {

        mConnectionClassManager = ConnectionClassManager.getInstance();
        mDeviceBandwidthSampler = DeviceBandwidthSampler.getInstance();
        mListener = new BandwidthStateListener();

        Drawable mDrawableVideoPanel = ContextCompat.getDrawable(videoPlayerActivity, R.drawable.ic_vp_video_panel);
        mDrawableArrow = ContextCompat.getDrawable(videoPlayerActivity, R.drawable.ic_vp_left_arrow_normal);

        // A missing panel drawable leaves both panel sizes at 0.
        mVpWidth = mDrawableVideoPanel != null ? mDrawableVideoPanel.getIntrinsicWidth() : 0;
        mVpHeight = mDrawableVideoPanel != null ? mDrawableVideoPanel.getIntrinsicHeight() : 0;

        mQualityPanelImg = ContextCompat.getDrawable(videoPlayerActivity, R.drawable.ic_video_quality_panel);
        mArrowWidth = CalculateRatio.getRatio(mDrawableArrow.getIntrinsicWidth());
        mArrowHeight = CalculateRatio.getRatio(mDrawableArrow.getIntrinsicHeight());

    }

    /**
     * Stores each quality change; it is registered in onResume and removed in onPause.
     */
    private class BandwidthStateListener implements ConnectionClassManager.ConnectionClassStateChangeListener {

        @Override
        public void onBandwidthStateChange(ConnectionQuality bandwidthState) {
            mConnectionClass = bandwidthState;
        }
    }


    /**
     * A single tap on the video plays the expand sound and toggles full screen. Scrolls are
     * consumed and do nothing.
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
     * Posted by CheckPathAndPlayVideo 600 ms after the last request.
     */
    private Runnable videoMethodRunnable = this::assignVideoToMedia;
    /**
     * Number of watches recorded in this fragment's life.
     */
    private int mSessionWatchCount = 0;
    /**
     * Watches of this many seconds or less are not recorded, and remainders at or below it do not
     * count as an extra play.
     */
    private long minimumSecs = 2;

    /**
     * Builds the player only once; later calls only resume it. The media source factory is made
     * before the player, and it creates DSFStreaming, which buildMediaSource needs.
     */
    private void InitializeExoPlayer() {
        logging.Logger.log("SingleVideoPlayer", "InitializeExoPlayer " + resumePosition + " -------- isUserInPlayerState " + isUserInPlayerState);
        try {
            if (exoPlayer == null) {
                logging.Logger.log("SingleVideoPlayer", "InitializeExoPlayer2 " + resumePosition + " -------- isUserInPlayerState " + isUserInPlayerState);
                DefaultTrackSelector trackSelector =
                        new DefaultTrackSelector(videoPlayerActivity, new AdaptiveTrackSelection.Factory());
                ExoPlayer.Builder builder = new ExoPlayer.Builder(videoPlayerActivity).
                        setTrackSelector(trackSelector).setMediaSourceFactory(createMediaSourceFactory());
                // Mode 2 is DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER: extension
                // decoders, when present, are tried before the platform ones.
                builder.setRenderersFactory(new DefaultRenderersFactory(videoPlayerActivity).setExtensionRendererMode(2));
                exoPlayer = builder.build();
                exoPlayer.setTrackSelectionParameters(trackSelectionParameters);
                exoPlayer.addListener(this);
                mPlayerView.setPlayer(exoPlayer);
                // While a cast session is connected the fresh player is left idle.
                if ((mCastSession == null) || !mCastSession.isConnected()) {
                    // A kept source for a local file whose video is no longer downloaded is
                    // dropped and its position cleared, so the selection loads afresh.
                    if (mCurrentVideoSource != null && !com.syvinor.tamilapp.model.PlaybackState.getInstance().isStreamingUrl() &&
                            !com.syvinor.tamilapp.model.VideoLibrary.getInstance().getDownloadedVideoList().contains(myPlayList.get(getAdapterSelectedPos()))) {
                        mCurrentVideoSource = null;
                        resumePosition = 0L;
                    }
                    if (mCurrentVideoSource != null) {
                        logging.Logger.log("SingleVideoPlayer", "InitializeExoPlayer4 " + resumePosition + " -------- isUserInPlayerState " + isUserInPlayerState);
                        exoPlayer.prepare(mCurrentVideoSource);
                        // clearResumePosition leaves C.TIME_UNSET, a large negative value, and the
                        // max turns it into 0 before the seek.
                        resumePosition = Math.max(0, resumePosition);
                        exoPlayer.seekTo(resumePosition);
                        if (com.syvinor.tamilapp.utility.NetworkUtils.getInstance().checkInternetConnection(getActivity()) && isBlackViewVisible) {
                            setBlackLayer(false);
                        }
                        onPlayerStateUsingPlayModeFlag();
                    } else if (viewCreated) {
                        logging.Logger.log("SingleVideoPlayer", "InitializeExoPlayer5 " + resumePosition + " -------- isUserInPlayerState " + isUserInPlayerState);
                        logging.Logger.log("SingleVideoPlayer", "else  part condition " + resumePosition + " -------- " + com.syvinor.tamilapp.model.PlaybackState.getInstance().getVideoCurrentPos());
                        currentlyPlayVideo();
                        CheckPathAndPlayVideo();
                    }
                }
            } else {
                // An existing player resumes through playMedia half a second later, unless a cast
                // session owns playback.
                logging.Logger.log("SingleVideoPlayer", "InitializeExoPlayer exoPlayer not null");
                if (mCastSession != null && mCastSession.isConnected()) {
                    return;
                }
                if (controller != null) {
                    controller.setPlayIcon();
                }
                playMedia(true);
            }
        } catch (Exception e) {
            logging.Logger.log("SingleVideoPlayer", "InitializeExoPlayer error " + e.getLocalizedMessage());
            e.printStackTrace();
        }
    }

    /**
     * Binds and wires the views. It reads mQualityPanelImg and mVideoFrameWidth, so onCreate's
     * InitializeDrawable and Initialize must have run.
     */
    private void InitializeViewIds() {
        mVPHeaderBKView = view.findViewById(com.syvinor.tamilapp.R.id.id_vp_header_lyt);
        mVideoPanelLyt = (ImageView) view.findViewById(com.syvinor.tamilapp.R.id.id_vp_video_panel_Lyt);
        mVideoTittleTxt = (TextView) view.findViewById(com.syvinor.tamilapp.R.id.id_video_title);
        mVideoTittleThumbTxt = (TextView) view.findViewById(com.syvinor.tamilapp.R.id.id_video_title_thumb);
        mHomeImgBtn = (ImageButton) view.findViewById(com.syvinor.tamilapp.R.id.id_home_img_btn);
        mLockToggleBtn = (ImageView) view.findViewById(com.syvinor.tamilapp.R.id.id_fullscreen_lock_btn);
        mLockToggleBtn.setVisibility(View.GONE);
        mUnlockToggleBtn = (ImageView) view.findViewById(com.syvinor.tamilapp.R.id.id_fullscreen_lock_btn_temp);
        mUnlockToggleBtn.setOnClickListener(this);
        mUnlockToggleBtn.setOnLongClickListener(this);
        mUnlockToggleBtnTemp = (ImageView) view.findViewById(com.syvinor.tamilapp.R.id.id_fullscreen_lock_btn1);
        mUnlockToggleBtnTemp.setOnClickListener(this);
        mLockMsgTxtView = (SubOutlineTextView) view.findViewById(com.syvinor.tamilapp.R.id.id_message_key_text);
        mLockMsgTxtView.setOutLineColor(ContextCompat.getColor(videoPlayerActivity, com.syvinor.tamilapp.R.color.black_main));
        mMenuToggleBtn = (ImageView) view.findViewById(com.syvinor.tamilapp.R.id.id_fullscreen_menu_btn);
        mMediaRouteButton = (MediaRouteButton) view.findViewById(com.syvinor.tamilapp.R.id.id_media_route_button);
        mTotalPlayerLyt = (RelativeLayout) view.findViewById(com.syvinor.tamilapp.R.id.id_total_player_lyt);
        mTotalPlayerLyt.setVisibility(View.GONE);
        mVideoPlayerContainer = (RelativeLayout) view.findViewById(com.syvinor.tamilapp.R.id.videoSurfaceContainer);
        mVideoPlayerBlackLyr = (RelativeLayout) view.findViewById(com.syvinor.tamilapp.R.id.id_black_layer);
        mFSHeaderLyt = (RelativeLayout) view.findViewById(com.syvinor.tamilapp.R.id.id_unlock_header_lyt);
        mMediaRouteLyt = (RelativeLayout) view.findViewById(com.syvinor.tamilapp.R.id.id_media_route_Layout);

        com.syvinor.tamilapp.model.VideoLibrary.getInstance().addHelpView(mMediaRouteLyt);
        com.syvinor.tamilapp.model.VideoLibrary.getInstance().addHelpView(mMenuToggleBtn);
        mHomeImgBtn.setOnClickListener(this);
        mAnchorLyt = (FrameLayout) view.findViewById(com.syvinor.tamilapp.R.id.id_anchor_controller);
        mAnchorLytParam = (RelativeLayout.LayoutParams) mAnchorLyt.getLayoutParams();
        mQualityPanelLyt = (RelativeLayout) view.findViewById(com.syvinor.tamilapp.R.id.id_quality_panel);
        mQualityPanelTextLyt = (LinearLayout) view.findViewById(com.syvinor.tamilapp.R.id.id_quality_panel_text);
        TypedArray qualityTxtIds = getResources().obtainTypedArray(com.syvinor.tamilapp.R.array.quality_txt_ids);
        String[] qualityTxt = getResources().getStringArray(com.syvinor.tamilapp.R.array.quality_txt_array);
        // One quality label per id in quality_txt_ids, titled from quality_txt_array at the same
        // index, so the text array needs at least as many entries as the id array.
        for (int i = 0; i < qualityTxtIds.length(); i++) {
            CustomTextView textView = new CustomTextView(getActivity());
            textView.setId(qualityTxtIds.getResourceId(i, 0));
            textView.setOnClickListener(this);
            textView.setMaxLines(1);
            textView.setTextColor(ContextCompat.getColor(videoPlayerActivity, com.syvinor.tamilapp.R.color.Black_view_color));
            textView.setText(qualityTxt[i]);
            textView.setGravity(Gravity.CENTER_HORIZONTAL);
            // Label text is 7.5% of the quality panel image height, about 16 px for a 213 px
            // image.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mQualityPanelImg.getIntrinsicHeight() * 0.075F);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.weight = 1.0f;
            params.gravity = Gravity.CENTER_HORIZONTAL;
            mQualityPanelTextLyt.addView(textView, params);
        }
        // Auto starts marked red as the chosen quality, matching checkForQuality.
        TextView id_quality_auto = (TextView) view.findViewById(com.syvinor.tamilapp.R.id.id_quality_auto);
        id_quality_auto.setTextColor(Color.RED);
        mPlayerView = (PlayerView) view.findViewById(com.syvinor.tamilapp.R.id.videoSurface);
        mChromeCastTxtView = (TextView) view.findViewById(com.syvinor.tamilapp.R.id.id_chrome_cast_msg_txt);
        mChromeCastTxtView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mVideoFrameWidth * 0.03F);
        mPlayPreviousBtn = (ImageView) view.findViewById(com.syvinor.tamilapp.R.id.id_vp_left_arrow);
        view.findViewById(com.syvinor.tamilapp.R.id.id_vp_left_arrow).setOnClickListener(this);
        mPlayNextBtn = (ImageButton) view.findViewById(com.syvinor.tamilapp.R.id.id_vp_right_arrow);
        view.findViewById(com.syvinor.tamilapp.R.id.id_vp_right_arrow).setOnClickListener(this);
        mEncryptDecryptLoader = (ProgressWheel) view.findViewById(com.syvinor.tamilapp.R.id.id_animated_indicator);
        mEncryptDecryptLoader.setProgressColor(Color.WHITE);
        if (com.syvinor.tamilapp.utility.DeviceConfig.DeviceScreenSize.equals("large")) {
            mVideoTittleThumbTxt.setShadowLayer(3, 3, 3, com.syvinor.tamilapp.R.color.shadow_black);
            mVideoTittleTxt.setShadowLayer(3, 3, 3, com.syvinor.tamilapp.R.color.shadow_black);
        } else {
            mVideoTittleThumbTxt.setShadowLayer(2, 2, 2, com.syvinor.tamilapp.R.color.shadow_black);
            mVideoTittleTxt.setShadowLayer(2, 2, 2, com.syvinor.tamilapp.R.color.shadow_black);
        }
        try {
            // Set-up needs the Cast framework; a failure is printed and the button stays as
            // inflated.
            CastButtonFactory.setUpMediaRouteButton(getActivity(), mMediaRouteButton);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The menu button is 85% of the header height and keeps the back drawable's ratio: a 100 px
     * header and a 60x80 drawable give 85 high and 63 wide.
     */
    private void MeasureMenuButton() {
        Drawable menuBackBtn = resourceutil.DrawableHelper.ColorResolver.getDrawable(videoPlayerActivity, com.syvinor.tamilapp.R.drawable.ic_tracing_back);
        mMenuBtnHeight = (int) (mFlScnHeaderHeight * 0.85F);
        mMenuBtnWidth = (int) ((float) mMenuBtnHeight / (float) menuBackBtn.getIntrinsicHeight() * (float) menuBackBtn.getIntrinsicWidth());
    }

    private void MenButtonActualState() {
        if (getActivity() != null && !IsFullScreenThumbToggle) {
            mMenuToggleBtn.setImageResource(com.syvinor.tamilapp.R.drawable.selector_vp_fullscreen_menu_btn);
        }
    }

    /**
     * The order matters. videoTimeUpdate records the outgoing video before setAdapterPosition
     * moves the selection, and the old source is dropped and the player stopped before
     * CheckPathAndPlayVideo posts the new load.
     */
    private void NextPreviousArrowClicked(int key, int position) {
        // Turns HLS mode back on if mHlsSrcError was set.
        resetHlsMode();
        SetEncryptDecryptLoaderVisibility(true, 6);
        videoTimeUpdate();
        setAdapterPosition(position);
        setVideoPanelPos();
        PreviousNextArrowController();
        logging.Logger.log("SingleVideoPlayer", "onPlayerStateUsingPlayModeFlag NextPreviousArrowClicked called ------------------->>>>>>>>>> isUserInPlayerState " + isUserInPlayerState);
        // Clearing the kept source stops InitializeExoPlayer from preparing the old video again if
        // the fragment resumes before the new one loads.
        mCurrentVideoSource = null;
        if (exoPlayer != null) {
            exoPlayer.seekTo(0L);
        }
        playerStopFunction();
        if (mCastSession == null) {
            controller.setAlpha(true);
        }
        if (controller != null) {
            controller.resetMediaPlayerTimer();
        }
        // Progress and lastBufferedPercentage start again at 0 for the new item.
        if (controller != null && controller.mProgress != null) {
            controller.mProgress.setProgress(0);
            controller.setSecondaryProgress(0);
            lastBufferedPercentage = 0;
        }
        if (isHomeButtonPressed()) {
            setHomeButtonPressed(false);
        }
        // Moving to another entry counts as wanting to play, even after a pause.
        setUserInPlayerState(true);
        CheckPathAndPlayVideo();
    }

    /**
     * The end of playback clears the position and moves on to the next entry, as a right-arrow tap
     * would but without the 500 ms debounce.
     */
    private void OnExoPlayerEndState() {
        com.syvinor.tamilapp.model.PlaybackState.getInstance().setVideoCurrentPos(0);
        com.syvinor.tamilapp.model.PlaybackState.getInstance().setPlayingVideoDuration(0L);
        currentlyPlayVideo();
        isClicked = true;
        NextPreviousArrowClicked(1, VIDEO_POS_INC);
    }

    /**
     * Runs on every ready state. It clears the loader when playback is requested and copies the
     * duration and position into PlaybackState.
     */
    private void OnExoPlayerReadyState(boolean playWhenReady) {

        logging.Logger.log("SingleVideoPlayer", "OnExoPlayerReadyState... playWhenReady " + playWhenReady + ", " + resumePosition);
        logging.Logger.log("SingleVideoPlayer", "OnExoPlayerReadyState... playWhenReady " + playWhenReady + ", " + isUserInPlayerState);
        if (!viewCreated) {
            viewCreated = true;
        }
        if (playWhenReady) {
            SetEncryptDecryptLoaderVisibility(false, 4);
        }
        controller.setAlpha(false);
        // Duration and position are read on each ready state, so PlaybackState follows seeks and
        // quality changes.
        com.syvinor.tamilapp.model.PlaybackState.getInstance().setPlayingVideoDuration(getDuration());
        com.syvinor.tamilapp.model.PlaybackState.getInstance().setVideoCurrentPos(getCurrentPosition());
        videoStartTime();
    }

    /**
     * Only acts while a cast session is connected; a failure is printed and ignored.
     */
    private void OnPauseButtonPressed() {
        try {
            if (mCastSession != null && mCastSession.isConnected()) {
                mCastSession.getRemoteMediaClient().pause();

                logging.Logger.log("OnPauseButtonPressed", "getApproximateStreamPosition " + mCastSession.getRemoteMediaClient().getApproximateStreamPosition());

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only acts while a cast session is connected; a failure is printed and ignored.
     */
    private void OnPlayButtonPressed() {
        try {
            if (mCastSession != null && mCastSession.isConnected()) {
                mCastSession.getRemoteMediaClient().play();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies a seek bar release to the receiver; nothing happens outside a connected cast
     * session.
     */
    private void OnSeekBarTrackStop(SeekBar seekBar) {
        logging.Logger.log("SingleVideoPlayer", " seekBarStopTracking getProgress " + seekBar.getProgress());

        if (mCastSession != null && mCastSession.isConnected()) {
            logging.Logger.log("SingleVideoPlayer", " seekBarStopTracking getProgress " + seekBar.getProgress());
            logging.Logger.log("SingleVideoPlayer", " seekBarStopTracking getStreamDuration " + mCastSession.getRemoteMediaClient().getStreamDuration());
            logging.Logger.log("SingleVideoPlayer", " seekBarStopTracking " + seekBar.getProgress() * mCastSession.getRemoteMediaClient().getStreamDuration() / 1000L);
            // Progress is taken as thousandths of the stream duration: 500 on a 120000 ms stream
            // gives 60000 ms.
            long curPos = seekBar.getProgress() * mCastSession.getRemoteMediaClient().getStreamDuration() / 1000L;
            logging.Logger.log("SingleVideoPlayer", " seekBarStopTracking curPos " + curPos);
            // Seeking into the last second moves on to the next video
            if ((mCastSession.getRemoteMediaClient().getStreamDuration() - curPos) <= 1000) {
                if (appstate.AppState.IsAppInForeground && isPlayerScreenAlive()) {
                    isClicked = true;
                    NextPreviousArrowClicked(2, VIDEO_POS_INC);
                }

            } else {

                // The bar is moved first, and castSeeked makes the next onProgressUpdated hide the
                // loader that is shown here.
                RemoteMediaPlayerUpdateStreamPosition(curPos, mCastSession.getRemoteMediaClient().getStreamDuration());
                castSeeked = true;
                SetEncryptDecryptLoaderVisibility(true, 8);
                mCastSession.getRemoteMediaClient().seek(curPos);
            }
        }
    }

    /**
     * Previous is hidden when there is one entry, or at the first entry with no history to go back
     * to; otherwise it is shown outside full screen. Next is shown outside full screen and never
     * hidden here.
     */
    private void PreviousNextArrowController() {
        logging.Logger.log("SingleVideoPlayer", "PreviousNextArrowController called " + mPreviousPlayList.size() + ", " + getPlaylistSize() + ", " + getAdapterSelectedPos());
        if (getPlaylistSize() == 1) {
            mPlayPreviousBtn.setVisibility(View.GONE);
        } else if (getPlaylistSize() > 1 && getAdapterSelectedPos() == 0 && mPreviousPlayList.size() == 0) {
            mPlayPreviousBtn.setVisibility(View.GONE);
        } else if (!isFullScreen())
            mPlayPreviousBtn.setVisibility(View.VISIBLE);

        if (!isFullScreen())
            com.syvinor.tamilapp.games.Utility.ViewVisibilityUtils.showHideView(mPlayNextBtn, true);

    }

    /**
     * The duration and remote position are always stored; the progress bar is redrawn only while
     * the controller's anchor is visible.
     */
    private void RemoteMediaPlayerUpdateStreamPosition(long mStreamPosition, long duration) {
        if(controller == null) {
            return;
        }

        Logger.debug("RemoteMediaTimer1 ", "RemoteMediaPlayerUpdateStreamPosition "+mStreamPosition +", "+duration);
        // Stored before the visibility test, so a hidden bar still has the latest values when it
        // is shown again.
        PlaybackState.getInstance().setPlayingVideoDuration(duration);

        PlaybackState.getInstance().setRemoteVideoCurrentPos(mStreamPosition);

        if (controller.mAnchor != null) {
            if(controller.mAnchor.getVisibility() != View.VISIBLE)
                return;
        }
        Logger.debug("RemoteMediaTimer2 ", "RemoteMediaPlayerUpdateStreamPosition "+mStreamPosition +", "+duration);
        controller.UpdateProgressbarVal(mStreamPosition,duration);
    }

    /**
     * Shows or hides the loader, and does nothing while checkActiveInternetAvailable() is false.
     * Showing is skipped while the cast session reports isConnecting() or isConnected(). Only GONE and VISIBLE are
     * switched, so an INVISIBLE loader is left as it is. place is used only in the log.
     */
    private void SetEncryptDecryptLoaderVisibility(boolean val , int place) {
        if (mEncryptDecryptLoader == null) {
            return;
        }
        Logger.debug(TAG,"SetEncryptDecryptLoaderVisibility isVisible "+val + ", place:: "+place);
        if(!checkActiveInternetAvailable()) {
            return;
        }
        if(val){
            if (mCastContext != null ) {
                if(mCastSession != null && ( mCastSession.isConnecting() || mCastSession.isConnected())) {
                    return;
                }
            }
            if (mEncryptDecryptLoader.getVisibility() == View.GONE) {
                mEncryptDecryptLoader.setVisibility(View.VISIBLE);
            }
        }else {
            if (mEncryptDecryptLoader.getVisibility() == View.VISIBLE) {
                mEncryptDecryptLoader.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Sizes the full-screen header and its buttons from mMenuBtnWidth and mMenuBtnHeight, so
     * MeasureMenuButton must have run in Initialize.
     */
    private void SetToggleMenuButton() {
        LayoutParamsHelper.INSTANCE.setRelativeLayoutParams(mFSHeaderLyt,0, mFlScnHeaderHeight);

        mLockToggleBtn.setOnClickListener(this);
        LayoutParamsHelper.INSTANCE.setRelativeLayoutParams(mLockToggleBtn, mMenuBtnWidth, mMenuBtnHeight, 0, 0, (int) (mMenuBtnHeight * 0.2), 0);

        LayoutParamsHelper.INSTANCE.setRelativeLayoutParams(mUnlockToggleBtn, mMenuBtnWidth, mMenuBtnHeight, 0, (int) (mMenuBtnHeight * 0.18), (int) (mMenuBtnHeight * 0.18));

        // The unlock hint is 5% wider than its measured text.
        int unlockWidth = (int)(1.05f*GeneralUtils.getWidthOfText(mLockMsgTxtView,videoPlayerActivity.getResources().getString(R.string.vp_hint_unlock)));
        LayoutParamsHelper.INSTANCE.setRelativeLayoutParams(mLockMsgTxtView,unlockWidth,mMenuBtnHeight , 0, (int) (mMenuBtnHeight * 0.2), (int) (mMenuBtnHeight * 0.2));

        // INVISIBLE keeps the button's space in the layout; CastDeviceAvailable makes it visible
        // once a device is found.
        mMediaRouteButton.setVisibility(View.INVISIBLE);
        LayoutParamsHelper.INSTANCE.setRelativeLayoutParams(mMediaRouteButton, mMenuBtnWidth, mMenuBtnHeight);

        // Same side margin as the centred player: (1920 - 1250) / 2 = 335.
        int mVPlayerSideMargin = (DeviceConfig.Width - mVPlayerWidth) / 2;

        int mMediaRouteMargin = DeviceConfig.DeviceScreenSize.equals("large") ? mVPlayerTopMargin : (int) (mMenuHeaderHeight * 0.15);
        Logger.info("mMediaRouteLyt" + mMediaRouteMargin, ">>>  " + mVPlayerSideMargin);
        LayoutParamsHelper.INSTANCE.setRelativeLayoutParams(mMediaRouteLyt, mMenuBtnWidth, mMenuBtnHeight, 0, mMediaRouteMargin, mVPlayerSideMargin, 0);
    }

    /**
     * The full-screen title is 62% of the screen width and 91% of the header height.
     */
    private void SetVideoTittle(){
        mVideoTittleTxt.setVisibility(View.VISIBLE);

        LayoutParamsHelper.INSTANCE.setRelativeLayoutParams(mVideoTittleTxt,(int)(0.62f * DeviceConfig.Width),(int)(0.91f * mFlScnHeaderHeight),(int)(0.25 * mMenuBtnHeight));

        mMenuToggleBtn.setOnClickListener(this);
        LayoutParamsHelper.INSTANCE.backBtnParams(mMenuToggleBtn);
    }

    /**
     * Returns the first length track indices: 3 gives {0, 1, 2}.
     */
    private static int[] addTracksToMaximum(int length) {
        int[] iArr = new int[length];
        for (int i = 0; i < length; i++) {
            iArr[i] = i;
        }
        return iArr;
    }

    /**
     * onTrackView passes the list as the override's track indices, so 4 gives [0, 1, 2, 3] and the
     * adaptive selector chooses only among those tracks of the video group.
     */
    private ArrayList<Integer> addTracksToMaximum2(int length) {
        ArrayList<Integer> mIntegers = new ArrayList<>();
        for (int i = 0; i < length; i++) {
            mIntegers.add(i);
        }
        Logger.info("onTrackViewClicked", " >>>> " + mIntegers);
        return mIntegers;

    }

    /**
     * Pushes the current entry onto the front of the history; nothing is pushed when the selection
     * is past the end.
     */
    private void addVideoToPreviousList() {
        if (myPlayList.size() > getAdapterSelectedPos())
            mPreviousPlayList.add(0, myPlayList.get(getAdapterSelectedPos()));
    }

    /**
     * Resets the quality controls, then picks a source. A valid downloaded copy plays locally,
     * otherwise the video streams. Either way it goes to the cast session when mCastSession.isConnected()
     * holds. getAdapterSelectedPos() must index myPlayList, or the get below throws.
     */
    private void assignVideoToMedia() {
        Logger.debug("SingleVideoPlayer","CheckPathAndPlayVideo isRemoteMediaAvailable "+VideoPlayerActivity.PlaybackState.isRemoteMediaAvailable());
        // The quality controls start hidden; only the streaming branch shows the button again.
        if(controller != null) {
            controller.setSecondaryProgress(0);
            controller.mQualitySettingsButton.setVisibility(View.GONE);
        }
        mQualityPanelLyt.setVisibility(View.GONE);
        isQualityClicked = false;

        // Outside a cast session any no-internet layer is cleared before loading.
        if (mCastSession != null && mCastSession.isConnected() ) {
            Logger.debug("SingleVideoPlayer", "CheckPathAndPlayVideo Chrome cast connected here ");
        } else {
            setBlackLayer(false);
        }

        if(controller != null) {
            controller.setAlpha(true);
        }

        String mVideoName = myPlayList.get(getAdapterSelectedPos());
        // For recommended lists, each name is added once to mSecondPosShowedList.
        if (isRecommendedVideoList) {
            if (!(VideoLibrary.getInstance().mSecondPosShowedList.contains(mVideoName))) {
                Logger.debug("SingleVideoPlayer", "dsjfldfdsfjdsfj NextPreviousArrowClicked" + mVideoName);
                VideoLibrary.getInstance().mSecondPosShowedList.add(mVideoName);
            }
        }

        // Play the downloaded copy only when it is registered, valid and still on disk; otherwise stream
        if (VideoLibrary.getInstance().getDownloadedVideoList().contains(myPlayList.get(getAdapterSelectedPos()))
                && VideoLibrary.getInstance().getVideoPropertyKeyValid(myPlayList.get(getAdapterSelectedPos()))
                && FileManager.getInstance().IsFileExist(getActivity(),
                        VideoLibrary.getInstance().getVideoPropertyList(myPlayList.get(getAdapterSelectedPos())).getmVideoUrl())) {
            try {
                setStreamingUrl(false);
                VideoPlayerActivity.isStreamingVideoWithPlayIcon = false;
                mLastPlayingPath = VideoLibrary.getInstance().getVideoPath(getActivity(), myPlayList.get(getAdapterSelectedPos()));
                currentlyPlayVideo();
                String playType = "play local video ";
                Logger.debug(TAG, "CheckPathAndPlayVideo isForceStreaming " + playType + mLastPlayingPath);
                // Casting a downloaded video pauses local playback; the queue built by castVideo
                // serves downloaded entries through the local HTTP server.
                if(mCastSession != null && mCastSession.isConnected()) {
                    controller.mQualitySettingsButton.setVisibility(View.GONE);
                    mQualityPanelLyt.setVisibility(View.GONE);
                    isQualityClicked = false;
                    if(exoPlayer != null && exoPlayer.getPlayWhenReady()) {
                        exoPlayer.setPlayWhenReady(false);
                    }
                    castVideo(mVideoTittleTxt.getText().toString(), mLastPlayingPath);
                } else {
                    // dataSourceFactory decrypts the stored file as it is read, so a plain
                    // progressive source can play it.
                    playVideoWithMedia(new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(MediaItem.fromUri(mLastPlayingPath)));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {

            // Anything that is not a valid local copy is streamed: the quality button shows and
            // the streaming flag turns on buffering polls and the network-change handling.
            if (controller != null) {
                controller.setSecondaryProgress(0);
                controller.mQualitySettingsButton.setVisibility(View.VISIBLE);
            }
            // Set before the internet test, so even the offline branch below counts as streaming.
            setStreamingUrl(true);
            if(NetworkUtils.getInstance().checkInternetConnection(getActivity())) {
                currentlyPlayVideo();
                if (mCastSession != null && mCastSession.isConnected()) {

                    if(exoPlayer != null && exoPlayer.getPlayWhenReady()) {
                        exoPlayer.setPlayWhenReady(false);
                    }
                    Logger.debug("SingleVideoPlayer", "setLiveStreamPlayer play on chrome cast");

                    mLastPlayingPath = VideoLibrary.getInstance().getmBaseQualityProUrl()
                            + VideoLibrary.getInstance().getVideoPropertyList(myPlayList.get(getAdapterSelectedPos())).getmVideoUrl();

                    Logger.debug("SingleVideoPlayer", "setLiveStreamPlayer StreamingVideoTask " + mLastPlayingPath);
                    controller.mQualitySettingsButton.setVisibility(View.GONE);
                    mQualityPanelLyt.setVisibility(View.GONE);
                    isQualityClicked = false;
                    castVideo(mVideoTittleTxt.getText().toString(), mLastPlayingPath);

                } else {
                    Logger.debug("SingleVideoPlayer", "CheckPathAndPlayVideo mIsAutoStreamQuality " + mIsAutoStreamQuality);
                    Logger.debug(TAG, "CheckPathAndPlayVideo internet on");
                    Logger.debug(TAG, "CheckPathAndPlayVideo getPlayingVideoName() 1 streaming and chrome cast watch count  " + VideoPlayerActivity.PlaybackState.getPlayingVideoName());
                    Logger.debug(TAG, "CheckPathAndPlayVideo mIsAutoStreamQuality " + mIsAutoStreamQuality);
                    // Outside a cast session the HLS playlist is used when an HLS base URL exists;
                    // otherwise auto quality picks from measured speed, or the quality the user
                    // fixed is used.
                    if (mHlsMode) {
                        setHlsUrl();
                    } else if (mIsAutoStreamQuality) {
                        checkForDownloadSpeed();
                    } else {
                        Logger.debug(TAG, "CheckPathAndPlayVideo internet call liveStreamPlayer");
                        setLiveStreamPlayer();
                    }
                }
            }else {
                Logger.debug(TAG, "CheckPathAndPlayVideo stream video no internet off");
                Logger.debug(TAG, "onPlayerStateUsingPlayModeFlag CheckPathAndPlayVideo called ------------------->>>>>>>>>> ");
                // Without internet the position is kept, seeking is disabled, the play icon shows
                // and the black no-internet layer is raised.
                PlaybackState.getInstance().setVideoCurrentPos(getCurrentPosition());
                controller.controlSeekBar(false);
                controller.setPlayIcon();
                VideoPlayerActivity.isStreamingVideoWithPlayIcon = true;
                setBlackLayer(true);
                SetEncryptDecryptLoaderVisibility(false, 2);
            }
        }
    }

    /**
     * Every URL built here, including the per-quality URLs from setLiveStreamPlayer, becomes an
     * HLS source over DSFStreaming.
     */
    private MediaSource buildMediaSource(Uri mUri) {
        Logger.debug("SingleVideoPlayer", "buildMediaSource: uri " + mUri);
        Util.inferContentType(mUri);
        return new HlsMediaSource.Factory(DSFStreaming).createMediaSource(MediaItem.fromUri(mUri));
    }

    /**
     * Hands playback to the cast session. An empty remote queue is filled with the whole playlist,
     * starting at the selection. A filled queue is kept, and after a user action (isClicked) it
     * jumps to the selected entry.
     */
    private synchronized void castVideo(String videoTitle, final String videoPath) {

        Logger.debug("SingleVideoPlayer Cast", "castVideo and path " + videoTitle +", "+videoPath);

        if (videoPath != null) {
            try {
                Logger.debug("SingleVideoPlayer Cast", "Trying to cast...");
                if (mCastSession == null) {
                    return;
                }
                remoteMediaClient = mCastSession.getRemoteMediaClient();
                if (remoteMediaClient == null) {
                    return;
                }

                Logger.debug("SingleVideoPlayer Cast", "castVideo remoteMediaClient getItemCount " + remoteMediaClient.getMediaQueue().getItemCount());

                int setup = 0;
                if (remoteMediaClient.getMediaQueue().getItemCount() == 0) {
                    getMediaQueueItems();
                    setup = 1;
                } else {
                    Logger.debug("SingleVideoPlayer Cast", "castVideo remoteMediaClient getAdapterSelectedPos " + (getAdapterSelectedPos()) +", "+remoteMediaClient.getMediaQueue().getItemCount());
                    if (isClicked) {

                        isClicked = false;

                        // Progress updates stop during the jump and are added again below at a
                        // 1000 ms interval.
                        remoteMediaClient.removeProgressListener(this);

                        Logger.debug("SingleVideoPlayer Cast", "castVideo remoteMediaClient getItemIds " + Arrays.toString(remoteMediaClient.getMediaQueue().getItemIds()));


                        final int size = mediaQueueItems.length;
                        String playingVideoTitle = myPlayList.get(getAdapterSelectedPos());
                        int itemId = 0;
                        // itemId is the 1-based position of the first queue item whose getMedia().getContentId()
                        // string contains the playing name. It stays 0 when nothing matches.
                        for (int itr = 0; itr < size; itr++) {
                            if (mediaQueueItems[itr].getMedia().getContentId().contains(playingVideoTitle)) {
                                itemId = itr + 1;
                                break;
                            }
                        }

                        Logger.debug("SingleVideoPlayer Cast", "castVideo remoteMediaClient selected indexId " + itemId);
                        // getItemAtIndex reads by position and is used only for the log; the jump
                        // below passes itemId as a queue item id.
                        MediaQueueItem item = remoteMediaClient.getMediaQueue().getItemAtIndex(itemId);
                        if (item == null) {
                            Logger.debug("SingleVideoPlayer Cast", "castVideo remoteMediaClient KEY_TITLE is null " + mediaQueueItems[getAdapterSelectedPos()].getMedia().getMetadata().getString("com.google.android.gms.cast.metadata.TITLE"));
                        } else {
                            Logger.debug("SingleVideoPlayer Cast", "castVideo remoteMediaClient KEY_TITLE " + item.getMedia().getMetadata().getString("com.google.android.gms.cast.metadata.TITLE"));
                        }
                        remoteMediaClient.queueJumpToItem(itemId, null);


                    }
                    // The status reply goes to onResult, which marks playback as remote and plays
                    // or pauses the receiver to match the user's state.
                    remoteMediaClient.requestStatus().setResultCallback(this);

                    Logger.debug("SingleVideoPlayer Cast", "castVideo remoteMediaClient after getItemCount " + remoteMediaClient.getMediaQueue().getItemCount());

                    remoteMediaClient.addProgressListener(this, 1000);
                }

                Logger.debug("SingleVideoPlayer Cast", "Trying to cast... "+remoteMediaClient.getCurrentItem() +", "+Arrays.toString(remoteMediaClient.getMediaQueue().getItemIds()));

                if (setup == 1) {
                    // The queue starts at the playlist index of the selection. Repeat mode 1 is
                    // MediaStatus.REPEAT_MODE_REPEAT_ALL, so the receiver loops the playlist.
                    remoteMediaClient.queueLoad(mediaQueueItems, (getAdapterSelectedPos()), 1, null).setResultCallback(this);
                    remoteMediaClient.addProgressListener(this, 1000);
                }

            } catch (Exception e) {
                // Any failure while talking to the receiver falls back to the local player from
                // the start of the selection.
                Logger.error("CAST_VIDEO", "Problem opening media during loading", e);
                playLocalMediaPlayer();
            }
        }
    }

    /**
     * The chosen label turns red and every other label gets the normal colour.
     */
    private void changeQualityTextColor(int id) {
        for (int itr = 0; itr < mQualityPanelTextLyt.getChildCount(); itr++) {
            TextView mTextView = (TextView) mQualityPanelTextLyt.getChildAt(itr);
            if (id == mTextView.getId()) {
                mTextView.setTextColor(Color.RED);
            } else {
                mTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.Black_view_color));
            }
        }
    }

    /**
     * Slides a header view into its current place over 300 ms from an offset start. A left view at
     * x = 100 starts at -115; on large screens y is offset as well.
     */
    private static void animateHeaderView(View view, boolean isLeft) {
        float curX = view.getX();
        float curY = view.getY();
        view.animate().cancel();
        view.clearAnimation();
        view.setVisibility(View.VISIBLE);
        Logger.info("setThumbScreenParams<<:: " + curX, "<<:: " + curY);
        if (DeviceConfig.DeviceScreenSize.equals("large") && isLeft) {
            float compareToX = -(view.getX() * 1.15f);
            float compareToY = -(view.getY() * 1.35f);
            view.setX(compareToX);
            view.setY(compareToY);
            view.animate().x(curX).setDuration(300).start();
            view.animate().y(curY).setDuration(300).start();
        } else if (DeviceConfig.DeviceScreenSize.equals("large")) {
            float compareToX = view.getX() * 1.05f;
            float compareToY = -(view.getY() * 1.05f);
            view.setX(compareToX);
            view.setY(compareToY);
            view.animate().x(curX).setDuration(300).start();
            view.animate().y(curY).setDuration(300).start();
        } else if (isLeft) {
            view.setX(-(view.getX() * 1.15f));
            view.animate().x(curX).setDuration(300).start();
        } else {
            view.setX(view.getX() * 1.15f);
            view.animate().x(curX).setDuration(300).start();
        }
    }

    private void hideControllerAndAnchor() {
        if (controller != null && mAnchorLyt != null) {
            controller.hide();
            controller.setVisibility(View.GONE);
            mAnchorLyt.setVisibility(View.GONE);
        }
    }

    private void hideHeaderBackground() {
        mVPHeaderBKView.animate().alpha(0.0f);
        mVPHeaderBKView.setVisibility(View.GONE);
    }

    private void hidePlayNextButton() {
        mPlayNextBtn.animate().alpha(0.0f);
        mPlayNextBtn.setVisibility(View.GONE);
    }

    private void hidePlayPreviousButton() {
        mPlayPreviousBtn.animate().alpha(0.0f);
        mPlayPreviousBtn.setVisibility(View.GONE);
    }

    /**
     * Records a finished watch for analytics and the watch-count store. For example, a 60 s video
     * watched for 130 s counts 3 plays, 121 s counts 2 and 61 s counts 1.
     */
    private void recordVideoWatch(String videoId) {
        boolean isDownloaded = VideoLibrary.getInstance().getDownloadedVideoList().contains(videoId);
        // Watches of minimumSecs (2) seconds or less are not recorded.
        if (durationInSecs > minimumSecs) {
            int watchCount = 1;
            mSessionWatchCount++;
            Logger.debug("SingleVideoPlayer Cast", "sendDataToMostViewedCountServer videoTimeUpdate (duration / 1000) " + durationInSecs);
            AnalyticsManager.Companion.getInstance().setEventName("Videos_Watched_History").setId(videoId)
                    .setCategory(LanguageUtils.getLanguage()).setSource(isDownloaded ? "Downloaded" : "Streaming")
                    .setMedium(VideoPlayerActivity.PlaybackState.isRemoteMediaAvailable() ? "ChromeCast" : "VideoPlayer")
                    .setValue(Long.valueOf(durationInSecs)).startTracking();
            VideoPropertyVO videoProperty = VideoLibrary.getInstance().getVideoPropertyList(videoId);
            AppController.getInstance().logVideosWatchCountEvent(videoId, videoProperty.getmDisplayName(), durationInSecs, 1);
            // videoTotalDuration is in ms, so it is turned into seconds before the comparison.
            long videoLength = videoTotalDuration / 1000L;
            Logger.debug("SingleVideoPlayer Cast", "videoTimeUpdate sendDataToMostViewedCountServer videoLength " + videoLength);
            // Count how many plays of the video the watched time covers
            if (videoLength > 0L && minimumSecs + videoLength < durationInSecs) {
                long modValue = durationInSecs % videoLength;
                Logger.debug("SingleVideoPlayer Cast", "videoTimerCount videoTimerCount " + durationInSecs);
                Logger.debug("SingleVideoPlayer Cast", "videoTimerCount videoLength " + videoLength);
                Logger.debug("SingleVideoPlayer Cast", "videoTimerCount modValue " + modValue);
                // 130 / 60 = 2.17, and the remainder of 10 s is above minimumSecs, so it rounds up
                // to 3; with 121 s the remainder of 1 s rounds down to 2.
                float watchRatio = (float) durationInSecs / videoLength;
                watchCount = (int) (modValue > minimumSecs ? Math.ceil(watchRatio) : Math.floor(watchRatio));
            }
            Logger.debug("SingleVideoPlayer Cast", "videoTimerCount optimizedVideoWatchCount " + watchCount);
            PushDataRecorder.insertData(videoId, durationInSecs, watchCount);
        }
    }

    /**
     * Applies a quality choice from the panel; item is the tapped label's view id.
     */
    @SuppressLint("NonConstantResourceId")
    private void onQualityClicked(int item) {
        Logger.debug("SingleVideoPlayer", "onQualityClicked isStreamingVideoQualityChange previousQuality " + previousQuality + ", item---> " + item);
        // Choosing the quality already in use only brings the controls back, and not while locked.
        if (previousQuality == item) {
            if (!isLockEnabled)
                controller.show();
            return;
        }
        previousQuality = item;
        // The position is saved in resumePosition and PlaybackState before the source changes.
        resumePosition = getCurrentPosition();
        PlaybackState.getInstance().setVideoCurrentPos((int) resumePosition);
        Logger.debug("SingleVideoPlayer", "onQualityClicked resumePosition " + resumePosition);
        Logger.debug("SingleVideoPlayer", "onQualityClicked mIsAutoStreamQuality " + mIsAutoStreamQuality);
        changeQualityTextColor(item);
         /* Track the ui value display event here */
        switch (item) {
            case com.syvinor.tamilapp.R.id.id_quality_auto:
                AnalyticsManager.Companion.getInstance().setEventName("UI_Action").setId("AUTO Quality").setVariant("VideoPlayer").startTracking();
                // In HLS mode tracks switch inside the running stream: auto and best allow up to 5
                // tracks, good 4 and normal 2.
                if (mHlsMode) {
                    onTrackView(5);
                    break;
                }
                mIsAutoStreamQuality = true;
                Logger.debug("mIsAutoStreamQuality ", mIsAutoStreamQuality + ", " + PlaybackState.getInstance().getVideoCurrentPos());
                // Choosing auto on mobile data lifts the low-quality start that
                // checkForDownloadSpeed applies until then.
                if (VideoQualitySettings.MOBILE_NET_TYPE) {
                    mobileDataAutoClicked = true;
                }
                // A stored auto quality is reused; otherwise speed is sampled and
                // BandwidthSamplingTask starts the stream.
                if (PreferenceData.getInstance().IsKeyContains(VideoQualitySettings.VIDEO_QUALITYAutoKey)) {
                    VideoQualitySettings.setVideoQualityCurrent(VideoQualitySettings.VIDEO_QUALITY_CURRENT = VideoQualitySettings.getVideoQualityAuto());
                    setLiveStreamPlayer();
                } else {
                    detectNetworkStrength();
                }
                break;
            case com.syvinor.tamilapp.R.id.id_quality_high:
                AnalyticsManager.Companion.getInstance().setEventName("UI_Action").setId("BEST Quality").setVariant("VideoPlayer").startTracking();
                if (mHlsMode) {
                    onTrackView(5);
                    break;
                }
                mIsAutoStreamQuality = false;
                VideoQualitySettings.VIDEO_QUALITY_CURRENT = 3;
                VideoQualitySettings.setVideoQualityCurrent(3);
                setLiveStreamPlayer();
                break;
            case com.syvinor.tamilapp.R.id.id_quality_low:
                AnalyticsManager.Companion.getInstance().setEventName("UI_Action").setId("NORMAL Quality").setVariant("VideoPlayer").startTracking();
                if (mHlsMode) {
                    onTrackView(2);
                    break;
                }
                mIsAutoStreamQuality = false;
                VideoQualitySettings.VIDEO_QUALITY_CURRENT = 1;
                VideoQualitySettings.setVideoQualityCurrent(1);
                setLiveStreamPlayer();
                break;
            case com.syvinor.tamilapp.R.id.id_quality_medium:
                AnalyticsManager.Companion.getInstance().setEventName("UI_Action").setId("GOOD Quality").setVariant("VideoPlayer").startTracking();
                if (mHlsMode) {
                    onTrackView(4);
                    break;
                }
                mIsAutoStreamQuality = false;
                VideoQualitySettings.VIDEO_QUALITY_CURRENT = 2;
                VideoQualitySettings.setVideoQualityCurrent(2);
                setLiveStreamPlayer();
                break;
            default:
                break;
        }
        Logger.debug("SingleVideoPlayer", "mVideoCurrentPos VIDEO_QUALITY_CURRENT " + VideoQualitySettings.VIDEO_QUALITY_CURRENT);
    }

    /**
     * Limits HLS video tracks to the first trackType of them. It needs a built player, and the
     * count becomes mHlsPlayingQuality.
     */
    private void onTrackView(int trackType) {
        if (trackSelectionParameters == null)
            return;

        // The track list is fetched on every call, so it always belongs to the video now playing.
        tracks = exoPlayer.getCurrentTracks();
        Logger.debug("SingleVideoPlayer", "  onTrackViewClicked.updated isFullHD>>>>>" + isFullHD);
        Logger.debug("SingleVideoPlayer", "  onTrackViewClicked.updated new one>>>>>" + trackType);
        Logger.debug("SingleVideoPlayer", "  onTrackViewClicked.onTrackView >>>>>>trackIndex>>>>>" + trackType);
        // Reads the player's current parameters, so settings made elsewhere survive the rebuild.
        updateTrackSelectorParameters();
        TrackSelectionParameters.Builder builder = trackSelectionParameters.buildUpon();
        int trackIndexaft = trackType;
        Logger.debug("SingleVideoPlayer", "  onTrackViewClicked..trcak changed trackType >>>>>>>trackIndexaft>>>>" + trackIndexaft);
        Logger.debug("SingleVideoPlayer", "  onTrackViewClicked..overrides trackGroups >>>tracks.getGroups()>>>>>>>>" + tracks.getGroups().size());
        // Earlier overrides are cleared, so only the new limit applies.
        builder.clearOverrides();

        // Full-HD devices asking for 5 get no override, leaving every video track to the adaptive
        // selector; on other devices 5 still limits it to tracks 0 to 4.
        boolean addTrack = !(trackIndexaft == 5 && isFullHD);
        Logger.debug("SingleVideoPlayer", "  onTrackViewClicked..trcak changed trackType >>>>>>>addTrack>>>>" + trackType + " --- " + addTrack);
        if (addTrack) {
            for (Tracks.Group trackGroupInfo : tracks.getGroups()) {
                // 2 is the video track type
                if (trackGroupInfo.getType() == 2) {
                    TrackGroup trackGroup = trackGroupInfo.getMediaTrackGroup();
                    // Only the first video group is limited, to indices 0 to trackType - 1 in the
                    // group's own order.
                    builder.addOverride(new TrackSelectionOverride(trackGroup, addTracksToMaximum2(trackIndexaft)));
                    break;
                }
            }
        }

        exoPlayer.setTrackSelectionParameters(builder.build());
        mHlsPlayingQuality = trackType;

    }

    /**
     * true opens the timer panel: the player is paused on the UI thread, the screen counts as left
     * and taps on the video stop reaching the gesture detector. false closes it through unLock.
     */
    private void openTimer(boolean playerState) {
        Logger.debug("SingleVideoPlayer", " openTimer called  isTrue " + playerState);
        if (playerState) {
            new Handler(Looper.getMainLooper()).post(() -> openTimerOnUiThread());
            setPlayerScreenAlive(false);
            setTimerDialogView.mFullLayout.setVisibility(View.VISIBLE);
            mVideoPlayerContainer.setOnTouchListener(null);
        } else
            unLock();
    }

    /**
     * Reads videoId, playingFromKey, isRecommendedList and myPlaylist from the arguments, then
     * resets the stored position and duration.
     */
    private void parseData() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            String videoId = arguments.getString("videoId");
            mPlayingFromCatName = arguments.getString("playingFromKey");
            isRecommendedVideoList = arguments.getBoolean("isRecommendedList");
            Logger.info("SingleVideoPlayer", "videoId " + videoId);
            Logger.info("SingleVideoPlayer", "mPlayingFromCatName " + mPlayingFromCatName);
            Logger.info("SingleVideoPlayer", "isRecommendedVideoList " + isRecommendedVideoList);
            // A starting video that is not downloaded marks playback as streaming.
            if (!VideoLibrary.getInstance().getDownloadedVideoList().contains(videoId)) {
                setStreamingUrl(true);
            }
            // A recommended list ignores any passed playlist; a lone videoId is used when no list
            // was given.
            if (!isRecommendedVideoList && arguments.containsKey("myPlaylist")
                    && arguments.getStringArrayList("myPlaylist") != null) {
                myPlayList.addAll(arguments.getStringArrayList("myPlaylist"));
            } else if (getPlaylistSize() == 0 && !GeneralUtils.isNullOrEmpty(videoId)) {
                myPlayList.add(videoId);
            }
            // Move the selected video to the top of the playlist
            if (myPlayList != null && getPlaylistSize() > 0 && !isRecommendedVideoList && myPlayList.size() > 1) {
                // remove(Object) drops the first copy, so [A, B, C] with videoId C becomes [C, A,
                // B].
                myPlayList.remove(videoId);
                myPlayList.add(0, videoId);
            }
        }
        PlaybackState.getInstance().setVideoCurrentPos(0, 2);
        PlaybackState.getInstance().setPlayingVideoDuration(0L);
    }

    /**
     * Fallback after a cast session ends, fails or is suspended. The remote flag is cleared, the
     * position reset and the selection reloaded locally from the start. It is skipped while the
     * screen is not alive.
     */
    private void playLocalMediaPlayer() {
        if (!isPlayerScreenAlive())
            return;
        mChromeCastTxtView.setVisibility(View.GONE);
        VideoPlayerActivity.PlaybackState.setIsRemoteMediaAvailable(false);
        PlaybackState.getInstance().setVideoCurrentPos(0);
        PlaybackState.getInstance().setPlayingVideoDuration(0L);
        seekTo(0);
        CheckPathAndPlayVideo();
    }

    /**
     * Runs playMediaOnUiThread 500 ms later on the UI thread; fromResume is passed on as the play
     * state.
     */
    private void playMedia(boolean fromResume) {
        Logger.debug("SingleVideoPlayer", " playMedia called fromResume " + fromResume);
        ThreadUtils.invokeOnUiThread(() -> playMediaOnUiThread(fromResume), 500L);
    }

    /**
     * The source is kept so InitializeExoPlayer and setNetworkChangedListener can prepare it
     * again; whether it plays is left to onPlayerStateUsingPlayModeFlag. Without a player nothing
     * happens.
     */
    private void playVideoWithMedia(MediaSource videoSource) {
        if (exoPlayer != null) {
            mCurrentVideoSource = videoSource;
            exoPlayer.prepare(videoSource);
            onPlayerStateUsingPlayModeFlag();
            mTotalPlayerLyt.setVisibility(View.GONE);
            Logger.debug("SingleVideoPlayer Cast", "isDataUsageDialogShownAfterAdShow is true means call ad here ");
        }
    }

    /**
     * An idle player is not stopped again.
     */
    private void playerStopFunction() {
        if (exoPlayer != null && exoPlayer.getPlaybackState() != Player.STATE_IDLE) {
            exoPlayer.stop();
        }
    }

    private void reSetTrackGroup() {
        if (mHlsMode && trackGroups != null) {
            videoQualityTargetApplied = false;
            trackGroups = null;
        }
    }

    /**
     * Pauses and saves the position every time, but frees the player only when the activity is
     * gone or finishing; otherwise the same player is used again on return.
     */
    private void releasePlayer() {
        if (exoPlayer != null) {
            Logger.debug("SingleVideoPlayer", "onPlayerStateUsingPlayModeFlag releasePlayer setPlayWhenReady ---------------->>>>>>>>>>" + isUserInPlayerState);
            // The play icon is set only when the user was playing.
            if (isUserInPlayerState && controller != null) {
                controller.setPlayIcon();
            }
            exoPlayer.setPlayWhenReady(false);
            updateResumePosition();
            if (exoPlayer != null && (getActivity() == null || getActivity().isFinishing())) {
                exoPlayer.release();
                exoPlayer = null;
            }
        }
    }

    /**
     * focusId keeps the request's result; onAudioFocusChange handles later changes.
     */
    private void requestAudiFocus() {

        if (mAudioManager == null)
            mAudioManager = (AudioManager) requireActivity().getSystemService(Context.AUDIO_SERVICE);

        // From API 26 a focus request object is used; earlier versions use the stream-type call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            AudioAttributes mPlaybackAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MOVIE)
                    .build();

            // Delayed gain is refused, so the request either grants focus now or fails.
            mAudioFocusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                    .setAudioAttributes(mPlaybackAttributes)
                    .setAcceptsDelayedFocusGain(false)
                    .setOnAudioFocusChangeListener(this)
                    .build();
            if (mAudioManager != null)
                focusId = mAudioManager.requestAudioFocus(mAudioFocusRequest);
        } else {
            if (mAudioManager != null)
                focusId = mAudioManager.requestAudioFocus(this,
                        AudioManager.STREAM_MUSIC,
                        AudioManager.AUDIOFOCUS_GAIN);
        }

        Logger.debug("SingleVideoPlayer", "requestFocus:: " + focusId);
    }

    /**
     * Turns HLS mode back on once when mHlsSrcError is set, and clears the flag.
     */
    private void resetHlsMode() {
        if (mHlsSrcError) {
            mHlsSrcError = false;
            mHlsMode = true;
        }
    }

    /**
     * Moves the selection by a sentinel or an index, then wraps it into the playlist.
     */
    private void setAdapterPosition(final int pos) {
        // An empty playlist finishes the activity, but the rest of the method still runs.
        if (getPlaylistSize() == 0) {
            videoPlayerActivity.finish();
        }
        Logger.debug("SingleVideoPlayer Cast", "setAdapterPosition 1 " + pos);
        switch (pos) {
            case VIDEO_POS_NO_CHANGE:
                // keep the current position
                break;
            case VIDEO_POS_INC:
                // move to the next video
                addVideoToPreviousList();
                // Recommended lists without a cast session step forward: index 1 becomes 2.
                if (isRecommendedVideoList && (mCastSession == null || !mCastSession.isConnected())) {
                    setAdapterSelectedPos(getAdapterSelectedPos() + 1);
                } else {
                    // Otherwise the played entry moves to the end and the next one slides into its
                    // index: [A, B, C] at 0 becomes [B, C, A], still at 0, now on B.
                    swapListValue(getAdapterSelectedPos());
                    setAdapterSelectedPos(getAdapterSelectedPos());
                }
                break;
            case VIDEO_POS_DCR:
                // return to the previously played video
                if (mPreviousPlayList.size() > 0) {
                    String videoName = mPreviousPlayList.get(0);
                    mPreviousPlayList.remove(videoName);
                    myPlayList.remove(videoName);
                    myPlayList.add(0, videoName);
                    setAdapterSelectedPos(0);
                } else {
                    setAdapterSelectedPos(getAdapterSelectedPos() - 1);
                }
                break;
            default:
                setAdapterSelectedPos(pos);
        }
        Logger.debug("SingleVideoPlayer Cast", "setAdapterPosition 2 " + getAdapterSelectedPos());
        // Out-of-range results wrap to the first entry: index 3 of a three-entry list becomes 0.
        if (getAdapterSelectedPos() < 0) {
            setAdapterSelectedPos(0);
        } else if (getAdapterSelectedPos() >= getPlaylistSize()) {
            setAdapterSelectedPos(0);
        } else {
            Logger.debug("SingleVideoPlayer Cast", "setAdapterPosition 3 " + getAdapterSelectedPos());
        }
        Logger.debug("SingleVideoPlayer Cast", "setAdapterPosition 4 " + getAdapterSelectedPos());
    }

    /**
     * Stretches the controller anchor along the bottom edge; applyAnchorFullView applies the
     * params 100 ms later on the UI thread.
     */
    private void setAnchorFullView() {
        try {
            mAnchorLytParam.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            mAnchorLytParam.height = mAnchorHeight;
            mAnchorLytParam.leftMargin = 0;
            mAnchorLytParam.topMargin = 0;
            mAnchorLytParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            ThreadUtils.invokeOnUiThread(() -> applyAnchorFullView(), 100L);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Places the anchor over the bottom strip of the centred thumbnail player. addRule with 0
     * removes the bottom alignment that full view set.
     */
    private void setAnchorThumbView() {
        try {
            mAnchorLytParam.width = mVPlayerWidth;
            mAnchorLytParam.height = mAnchorHeight;
            mAnchorLytParam.topMargin = mAnchorTopMargin;
            mAnchorLytParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
            mAnchorLytParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
            setArrowPosition();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setArrowPosition() {

        Logger.debug("SingleVideoPlayer", "setArrowPosition000");
        // The arrows sit a fraction of the space beside the panel in from each edge: (1920 - 1538)
        // / 3.5 = 109 px; both screen sizes use the same value.
        int rightSpace = (int) ((DeviceConfig.Width - mVpWidth) / 3.5);

        try {
            RelativeLayout.LayoutParams layoutParamsLeftArrow = (RelativeLayout.LayoutParams) mPlayPreviousBtn.getLayoutParams();
            layoutParamsLeftArrow.topMargin = mTopMargin;

            RelativeLayout.LayoutParams layoutParamsRightArrow = (RelativeLayout.LayoutParams) mPlayNextBtn.getLayoutParams();
            layoutParamsRightArrow.topMargin = mTopMargin;

            layoutParamsLeftArrow.width = (int) (mArrowWidth * .85);
            layoutParamsLeftArrow.height = (int) (mArrowHeight * .85);

            layoutParamsRightArrow.width = (int) (mArrowWidth * .85);
            layoutParamsRightArrow.height = (int) (mArrowHeight * .85);

            if (DeviceConfig.DeviceScreenSize.equals("large")) {
                layoutParamsLeftArrow.leftMargin = rightSpace;
                layoutParamsRightArrow.rightMargin = rightSpace;
            } else {
                layoutParamsLeftArrow.leftMargin = rightSpace;
                layoutParamsRightArrow.rightMargin = rightSpace;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Places the loader. When visible on a small screen outside full screen, it is centred
     * vertically and moved right by half the panel width. When not visible, it is centred in full
     * screen, or placed under mTopMargin in the thumbnail view.
     */
    private void setBlackViewParams(boolean visible) {
        if (mEncryptDecryptLoader == null) return;
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mEncryptDecryptLoader.getLayoutParams();
        if (visible) {
            if (!DeviceConfig.DeviceScreenSize.equals("large") && !isFullScreen()) {
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, 0);
                layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                layoutParams.leftMargin = mVpWidth / 2;
            }
        } else {
            if (isFullScreen()) {
                layoutParams.setMargins(0, 0, 0, 0);
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            } else {
                if (!DeviceConfig.DeviceScreenSize.equals("large")) {
                    layoutParams.removeRule(RelativeLayout.CENTER_IN_PARENT);
                    layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    layoutParams.topMargin = mTopMargin;
                } else {
                    layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, 0);
                    layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    layoutParams.topMargin = mTopMargin + (mHeaderHeight / 2);
                }
            }
        }
    }

    /**
     * Builds the timer panel and clock box only once. onViewCreated calls it before setEXOPlayer
     * because onPlayerStateUsingPlayModeFlag and start() read setTimerDialogView.mFullLayout.
     */
    private void setClockLytParams() {
        Logger.debug("SingleVideoPlayer", " setClockLytParams called ");
        if (setTimerDialogView == null) {
            setTimerDialogView = new TimerDialogView(getActivity());
            setTimerDialogView.addDisplayTimerWindow(view, this);
            Drawable clockBg = ResourcesCompat.getDrawable(AppController.getInstance().getResources(), R.drawable.ic_clock_box_background, null);
            mClockLyt = (RelativeLayout) view.findViewById(R.id.id_clock_lyt);
            int clockAreaWidth = clockBg != null ? clockBg.getIntrinsicWidth() : 0;
            int clockAreaHeight = clockBg != null ? clockBg.getIntrinsicHeight() : 0;

            // The clock sits at 1/1.54 of the screen height (1080 gives 701) and is centred
            // horizontally.
            int mTopMargin = (int) (DeviceConfig.Height / 1.54f);
            int clockLeftSpacing = (int) ((DeviceConfig.Width - clockBg.getIntrinsicWidth()) / 2f);
            LayoutParamsHelper.INSTANCE.setRelativeLayoutParams(mClockLyt, clockAreaWidth, clockAreaHeight, clockLeftSpacing, mTopMargin);

            LinearLayout mClockTxtLyt = (LinearLayout) view.findViewById(R.id.id_clock_txt_lyt);
            int mClockTxtLytWidth = (int) (clockAreaWidth / 1.8f);
            int mClockTxtLytHeight = (int) (clockAreaHeight / 1.64f);

            LayoutParamsHelper.INSTANCE.setRelativeLayoutParams(mClockTxtLyt, mClockTxtLytWidth, mClockTxtLytHeight, (int) (clockAreaWidth / 2.74f), (int) (clockAreaHeight / 10.75f));

            mTimerCountTxt = (CustomTextView) view.findViewById(R.id.id_timer_txt_count);
            mTimerStatusTxt = (CustomTextView) view.findViewById(R.id.id_timer_txt_status);
            LayoutParamsHelper.INSTANCE.setLinearLayoutParams(mTimerCountTxt, 0, mClockTxtLytHeight / 2);
            LayoutParamsHelper.INSTANCE.setLinearLayoutParams(mTimerStatusTxt, 0, mClockTxtLytHeight / 2);
            mTimerCountTxt.setAutoTextSize(TypedValue.COMPLEX_UNIT_PX, .16f * clockAreaHeight);
            mTimerStatusTxt.setAutoTextSize(TypedValue.COMPLEX_UNIT_PX, .16f * clockAreaHeight);
            mTimerStatusTxt.setPadding(0, (int) (clockAreaHeight * .08), 0, 0);
            // This call replaces the padding set on the line before: the status text gets top and
            // right padding of 8% of the clock height.
            mTimerStatusTxt.setPadding(0, (int) (clockAreaHeight * .08), (int) (clockAreaHeight * .08), 0);
        }
    }

    /**
     * The player is built before the controller, and the controller before the load that
     * CheckPathAndPlayVideo posts, which uses it 600 ms later. clearResumePosition first marks
     * that no position is saved.
     */
    private void setEXOPlayer() {
        try {
            clearResumePosition();
            InitializeExoPlayer();
            controller = new VideoControllerView(videoPlayerActivity, this);
            controller.setMediaPlayer(this);
            controller.setAnchorView(this, mAnchorLyt, mAnchorWidth, mAnchorHeight);
            controller.setVisibility(View.VISIBLE);
            SetEncryptDecryptLoaderVisibility(true, 1);
            CheckPathAndPlayVideo();
            // The container forwards touches to onTouch only from here, once the controller
            // exists.
            mVideoPlayerContainer.setOnTouchListener(this);
            setVideoTitleTxt();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Showing happens only while locked; hiding always happens. mFrom is only logged.
     */
    private void setFSUnlockToggleVisibility(boolean visible, int mFrom) {
        Logger.debug("SingleVideoPlayer", "setFSUnlockToggleVisibility " + visible + ", " + mFrom);
        if (visible) {
            if (!isLockEnabled()) {
                return;
            }
            mUnlockToggleBtn.setVisibility(View.VISIBLE);
        } else {
            mUnlockToggleBtn.setVisibility(View.GONE);
        }
    }

    private void setHeaderAnimation(final View view, final boolean isEnter) {
        if (view == null) return;
        view.setVisibility(View.INVISIBLE);
        // The view is hidden and the slide is posted, so it runs after the current layout pass
        // when getX and getY hold the laid-out position.
        view.post(() -> applyHeaderAnimation(view, isEnter));
    }

    private void setHeaderView() {
        Logger.debug("SingleVideoPlayer", "setHeaderView called mTopMarginPanel " + DeviceConfig.Height + " mHeaderHeight " + DeviceConfig.Width);
        Logger.debug("SingleVideoPlayer", "setHeaderView called  mHeaderHeight " + mHeaderHeight);

        LayoutParamsHelper.INSTANCE.setRelativeParams(mVPHeaderBKView, 0, mHeaderHeight);
        LayoutParamsHelper.INSTANCE.setRelativeParams((RelativeLayout) view.findViewById(R.id.header_top_lyt), 0, mHeaderHeight);
        // Button padding is 18% of the menu button height.
        int padding = (int) (mMenuBtnHeight * .18f);
        LayoutParamsHelper.INSTANCE.setRelativeLayoutParams(mHomeImgBtn, mMenuBtnWidth, mMenuBtnHeight, padding, padding);
        LayoutParamsHelper.INSTANCE.setRelativeLayoutParams(mUnlockToggleBtnTemp, mMenuBtnWidth, mMenuBtnHeight, 0, padding, padding, 0);
        setTabChuChuLogoParams();
        mVideoTittleThumbTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, mMenuHeaderHeight * .26f);
        mVideoTittleTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, mMenuHeaderHeight * .26f);
    }

    @Keep
    private void setHlsUrl() {
        reSetTrackGroup();
        String mPlayUrl = myPlayList.get(getAdapterSelectedPos());
        // For an id such as abc the URL is the HLS base followed by abc/abc.m3u8.
        mLastPlayingPath = "" + VideoLibrary.getInstance().getmBaseHlsUrl() + mPlayUrl + "/" + mPlayUrl + ".m3u8";
        Logger.info("Hlsurl", "mLastPlayingPath>>> " + mLastPlayingPath);
        resetHlsMode();
        Uri uri = Uri.parse(mLastPlayingPath);
        playVideoWithMedia(buildMediaSource(uri));
    }

    private void setLiveStreamPlayer() {
        try {
            Logger.debug("SingleVideoPlayer", "setLiveStreamPlayer1");
            currentlyPlayVideo();
            String playUrl = null;
            // Quality 1 uses the low URL, 2 the mobile URL and 3 the tablet URL. Other values
            // leave playUrl null, so VIDEO_QUALITY_CURRENT must be 1 to 3 before this runs.
            switch (VideoQualitySettings.VIDEO_QUALITY_CURRENT) {
                case 1:
                    playUrl = VideoLibrary.getInstance().getmBaseLowQualityUrl();
                    break;
                case 2:
                    playUrl = VideoLibrary.getInstance().getmBaseMobileVideoUrl();
                    break;
                case 3:
                    playUrl = VideoLibrary.getInstance().getmBaseTabVideoUrl();
                    break;
            }
            Logger.debug("SingleVideoPlayer", "StreamingVideoQuality.VIDEO_QUALITY_CURRENT " + VideoQualitySettings.VIDEO_QUALITY_CURRENT);
            // The quality base URL is joined to the video's own path.
            mLastPlayingPath = playUrl + VideoLibrary.getInstance().getVideoPropertyList(myPlayList.get(getAdapterSelectedPos())).getmVideoUrl();
            controller.mQualitySettingsButton.setVisibility(View.VISIBLE);
            playVideoWithMedia(buildMediaSource(Uri.parse(mLastPlayingPath)));
            Logger.debug("SingleVideoPlayer", "setNetworkChangedListener setLiveStreamPlayer2");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setTabChuChuLogoParams() {
        ImageView imgLogoHead = (ImageView) view.findViewById(R.id.imgLogoHead);
        if (!DeviceConfig.DeviceScreenSize.equals("large")) {
            imgLogoHead.setVisibility(View.GONE);
            mVPHeaderBKView.setBackground(null);
            mVPHeaderBKView.setBackgroundColor(Color.TRANSPARENT);
        } else {
            Logger.info("setTabChuChuLogoParams", ":: " + mHeaderHeight);
            Drawable logoDrawable = ContextCompat.getDrawable(videoPlayerActivity, R.drawable.img_logo);
            // With a 100 px header and a 300x120 logo, the logo is 95 high and 237 wide.
            int mMenuDrawableHeight = (int) (mHeaderHeight * 0.95f);
            // scale the logo width to keep its aspect ratio at the header height
            int bitmapRelativeSize = (int) ((float) mMenuDrawableHeight / logoDrawable.getIntrinsicHeight() * logoDrawable.getIntrinsicWidth());
            imgLogoHead.setBackground(logoDrawable);
            LayoutParamsHelper.INSTANCE.setRelativeLayoutParams(imgLogoHead, bitmapRelativeSize, mMenuDrawableHeight, 0, 0);
            view.findViewById(R.id.header_top_lyt).setPadding(0, 0, 0, 0);
            LayoutParamsHelper.INSTANCE.addRule(mHomeImgBtn, RelativeLayout.CENTER_VERTICAL);
            LayoutParamsHelper.INSTANCE.addRule(mUnlockToggleBtnTemp, RelativeLayout.CENTER_VERTICAL);
        }
    }

    private void setThumb() {
        mHorizontalThumbView = (RecyclerView) view.findViewById(R.id.horizontal_2);
        mHorizontalThumbView.setVisibility(View.GONE);
        mVPHeaderBKView.setVisibility(View.GONE);
        mVideoPanelLyt.setVisibility(View.GONE);
        // The adapter gets the playlist, the selection and this fragment, which receives thumbnail
        // taps through OnThumbItemClickListener.
        PlayerThumbAdapter thumbAdapter = new PlayerThumbAdapter(myPlayList, 3, getAdapterSelectedPos(), mThumbPanelHeight, videoPlayerActivity, this);
        mHorizontalThumbView.setAdapter(thumbAdapter);
        mHorizontalThumbView.addOnScrollListener(onScrollListener);
        LayoutParamsHelper.INSTANCE.setRelativeLayoutParams(mHorizontalThumbView, 0, mThumbPanelHeight, 0, mThumbPanelTopMargin);
        mHorizontalThumbView.setLayoutManager(new LinearSmoothScrollManager(videoPlayerActivity, RecyclerView.HORIZONTAL, false));
        mHorizontalThumbView.setHasFixedSize(true);
    }

    /**
     * Refreshes the title, the highlighted thumbnail and, except for recommended lists, the
     * thumbnail list after the playlist order changed, then scrolls to the selection.
     */
    private void setVideoPanelPos() {
        try {
            setVideoTitleTxt();
            updateAdapterPosition();
            if (!isRecommendedVideoList && isThumbnailViewNotNull(mHorizontalThumbView)) {
                if (mHorizontalThumbView.getAdapter() != null)
                    ((PlayerThumbAdapter) mHorizontalThumbView.getAdapter()).refreshList(myPlayList);
            }
            SetSmoothScrollTo();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The layout params objects are kept here and changed in place by the full and thumbnail view
     * methods.
     */
    private void setVideoPanelView() {

        mVideoPlayerLytParam = (RelativeLayout.LayoutParams) mVideoPlayerContainer.getLayoutParams();
        mVideoBackBlackLyrParam = (RelativeLayout.LayoutParams) mVideoPlayerBlackLyr.getLayoutParams();
        mQualityPanelLytParams = (RelativeLayout.LayoutParams) mQualityPanelLyt.getLayoutParams();
        mQualityPanelTextParams = (RelativeLayout.LayoutParams) mQualityPanelTextLyt.getLayoutParams();
        mTotalPlayerLytParams = (RelativeLayout.LayoutParams) mTotalPlayerLyt.getLayoutParams();

        mVideoPanelLyt.setBackgroundResource(R.drawable.ic_vp_video_panel);
        LayoutParamsHelper panel = LayoutParamsHelper.INSTANCE;
        // The panel frame starts 1/5.8 of its height above the video, so the video sits inside its
        // window.
        panel.setRelativeLayoutParams(mVideoPanelLyt,mVpWidth,mVpHeight,
                0,
                (int) (mVPlayerTopMargin - (mVpHeight / 5.8f)));
    }

    /**
     * Switches the layout to full screen only after the first toggle (isBounceAnim). The
     * fullViewStep methods run as the animations start and end.
     */
    private void setVideoPlayerFullView() {

        Logger.log("setVideoPlayerThumbView","fusetVideoPlayerThumbViewll"+isBounceAnim);

        if (isBounceAnim) {
            Animation bounceAnim = AnimationUtils.loadAnimation
                    (videoPlayerActivity, R.anim.bounce);
            bounceAnim.setInterpolator(new DampedCosineInterpolator(0.03, 0));
            mVideoPlayerContainer.startAnimation(bounceAnim);
            // The frame takes the 16:9 full-screen size from Initialize and is centred.
            mVideoPlayerLytParam.setMargins(0, 0, 0, 0);
            mVideoPlayerLytParam.width = mVideoFrameWidth;
            mVideoPlayerLytParam.height = mVideoFrameHeight;

            mVideoPlayerLytParam.addRule(RelativeLayout.CENTER_IN_PARENT);

            mVideoBackBlackLyrParam.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            mVideoBackBlackLyrParam.height = RelativeLayout.LayoutParams.MATCH_PARENT;
            mVideoBackBlackLyrParam.addRule(RelativeLayout.CENTER_IN_PARENT, 0);
            mVideoBackBlackLyrParam.topMargin = 0;
            if (mHorizontalThumbView!= null) {
                mHorizontalThumbView.animate().y(mThumbPanelTopMargin*1.5f).setDuration(100)
                        .withEndAction(() -> fullViewStep3()).start();
                mVideoPanelLyt.animate().alpha(0).setDuration(10)
                        .start();
                mVideoPanelLyt.setVisibility(View.GONE);

                mAnchorLyt.setAlpha(1);
                mAnchorLyt.animate().alpha(1f).setDuration(100)
                        .withStartAction(() -> fullViewStep4())
                        .withEndAction(() -> fullViewStep5())
                        .start();

                mMediaRouteButton.setVisibility(View.GONE);
                mMediaRouteLyt.setVisibility(View.GONE);
                mQualityPanelLyt.setVisibility(View.GONE);
                // The black layer comes up unless the cast message is showing.
                if(mChromeCastTxtView.getVisibility() != View.VISIBLE)
                mVideoPlayerBlackLyr.setVisibility(View.VISIBLE);
                mVideoPlayerBlackLyr.animate().alpha(0f).setDuration(100)
                        .withStartAction(()-> fullViewStep6()).start();
                mLockMsgTxtView.setVisibility(View.GONE);
            }
            mVideoTittleThumbTxt.setVisibility(View.GONE);

            mVPHeaderBKView.animate().alpha(1f).setDuration(100)
                    .withStartAction(()-> fullViewStep7()).start();
            mPlayNextBtn.animate().alpha(1f).setDuration(100)
                    .withStartAction(()->fullViewStep8()).start();
            mPlayPreviousBtn.animate().alpha(1f).setDuration(100)
                    .withStartAction(() -> fullViewStep9()).start();

            mChromeCastTxtView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mVideoFrameWidth * 0.03f);

            // Entering full screen counts as wanting to play, and the play gate decides.
            setUserInPlayerState(true);
            onPlayerStateUsingPlayModeFlag();
        }
    }

    /**
     * Switches the layout back to the framed player with thumbnails, only after the first toggle.
     */
    private void setVideoPlayerThumbView() {
        Logger.debug("SingleVideoPlayer", "setVideoPlayerThumbView called  isBounceAnim " + isBounceAnim);

            Logger.log("setPlayerThumbParams1111",">>"+mVPlayerWidth);
        if (isBounceAnim) {
            mVideoPlayerLytParam.width = mVPlayerWidth;
            mVideoPlayerLytParam.height = mVPlayerHeight;
            mVideoPlayerLytParam.addRule(RelativeLayout.CENTER_IN_PARENT, 0);
            mVideoPlayerLytParam.topMargin = mVPlayerTopMargin;

            mVideoBackBlackLyrParam.width = mVPlayerWidth;
            mVideoBackBlackLyrParam.height = mVPlayerHeight;
            mVideoBackBlackLyrParam.addRule(RelativeLayout.CENTER_IN_PARENT, 0);
            mVideoBackBlackLyrParam.topMargin = mVPlayerTopMargin;

            // The quality panel is 80% of its image height with the ratio kept: a 300x200 image
            // gives 240x160.
            mQualityPanelLytParams.height = (int) (mQualityPanelImg.getIntrinsicHeight() * 0.8f);
            mQualityPanelLytParams.width = (int) ((mQualityPanelLytParams.height / (float) mQualityPanelImg.getIntrinsicHeight()) * mQualityPanelImg.getIntrinsicWidth());
            // The panel's bottom edge meets the top of the controller strip inside the player.
            mQualityPanelLytParams.topMargin = mVPlayerTopMargin + (mVPlayerHeight - mAnchorHeight) - mQualityPanelLytParams.height;

            mQualityPanelTextParams.width = (int) (mQualityPanelLytParams.width / 1.6f);
            mQualityPanelTextParams.height = (int) (mQualityPanelLytParams.height / 1.2f);
            mQualityPanelTextParams.topMargin = (int) (mQualityPanelLytParams.height / 5.3f);

            mTotalPlayerLytParams.height = mVPlayerHeight;
            mTotalPlayerLytParams.width = mVPlayerWidth;
            mTotalPlayerLytParams.addRule(RelativeLayout.CENTER_IN_PARENT, 0);
            mTotalPlayerLytParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            mTotalPlayerLytParams.topMargin = mVPlayerTopMargin;

            mChromeCastTxtView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mVPlayerWidth * 0.03f);
            LayoutParamsHelper vps = LayoutParamsHelper.INSTANCE;
            vps.setRelativeLayoutParams(mVideoTittleThumbTxt, (int) (mVPlayerWidth * 0.94f),
                    (int) (mFlScnHeaderHeight * 0.8f), 0, mVPlayerTopMargin);
            LayoutParamsHelper vspm = LayoutParamsHelper.INSTANCE;
            vspm.setRelativeLayoutParams(mVideoTittleThumbTxt,
                    0,
                    0,
                    (!DeviceConfig.DeviceScreenSize.equals("large")) ? (int) ((DeviceConfig.Width - mVPlayerWidth) / 1.9) : (int) (((DeviceConfig.Width - mVPlayerWidth) / 2) + (mVPlayerWidth * 0.03f)));

            controller.hide();

            mVPHeaderBKView.setVisibility(View.VISIBLE);
            mVideoPanelLyt.setVisibility(View.VISIBLE);
            mPlayNextBtn.setVisibility(View.VISIBLE);
            PreviousNextArrowController();
            mVPHeaderBKView.animate().alpha(1f).setDuration(300).start();
            mPlayNextBtn.animate().alpha(1f).setDuration(300).start();
            mPlayPreviousBtn.animate().alpha(1f).setDuration(300).start();
            mVideoPanelLyt.animate().alpha(1f).setDuration(300).start();

            mAnchorLyt.setAlpha(0);
            mVideoTittleThumbTxt.animate().alpha(1f).setDuration(100).start();
            mAnchorLyt.animate().alpha(1f).setDuration(300)
                    .withStartAction(()->thumbViewStep2())
                    .start();

            view.findViewById(R.id.header_top_lyt).setAlpha(1f);

            mQualityPanelLyt.setVisibility(View.GONE);

            // Header buttons slide in, unlock from the right and home from the left.
            setHeaderAnimation(mUnlockToggleBtnTemp, false);

            setHeaderAnimation(mHomeImgBtn, true);

            mHorizontalThumbView.setVisibility(View.VISIBLE);
            mHorizontalThumbView.setAlpha(1f);
            // Thumbnails slide up to their top margin from 1.5 times it.
            mHorizontalThumbView.setY(mThumbPanelTopMargin*1.5f);
            mHorizontalThumbView.animate().y(mThumbPanelTopMargin).setDuration(300).start();

            Logger.log("setVideoPlayerAnimation", "isNotFullScreen");
            if (controller != null)
                controller.setVisibility(View.VISIBLE);
            // The route button comes back only if a cast device was reported.
            if(isCastDevice) {
                mMediaRouteButton.setVisibility(View.VISIBLE);
                mMediaRouteLyt.setVisibility(View.VISIBLE);
            }

        }

    }

    private void setVideoTitleTxt() {
        try {
            // Nothing changes when the selection is past the end; an empty display name keeps the
            // old title.
            if (getAdapterSelectedPos() == myPlayList.size())
                return;
            String name = VideoLibrary.getInstance().getVideoPropertyList
                    (myPlayList.get(getAdapterSelectedPos())).getmDisplayName();
            if (!GeneralUtils.isNullOrEmpty(name)) {
                mVideoTittleTxt.setText(name);
                mVideoTittleThumbTxt.setText(name);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Shows a snackbar naming the category, only while the app is in the foreground and the
     * fragment attached.
     */
    private void showPlayingVideoNotify(){
        Logger.debug("SingleVideoPlayer", "showPlayingVideoNotify called ");
        String notifyMsg = String.format(AppController.getInstance().
                        getString(R.string.vp_play_category_notify_msg),mPlayingFromCatName);
        Logger.debug("SingleVideoPlayer", "showPlayingVideoNotify called1 ");
        if (AppState.IsAppInForeground) {
            if(getActivity()!=null)
                showSnackBar(notifyMsg, ContextCompat.getColor(getActivity(),
                        R.color.clr_flag_english_header));
    }
}

    /**
     * A renderer counts when it has track groups and handles audio, video or text.
     */
    private static boolean showTabForRenderer(MappingTrackSelector.MappedTrackInfo mappedTrackInfo, int rendererIndex) {
        if (mappedTrackInfo.getTrackGroups(rendererIndex).length == 0) {
            return false;
        }
        int trackType = mappedTrackInfo.getRendererType(rendererIndex);
        return isSupportedTrackType(trackType);
    }

    /**
     * Clears the remote flag even when no server was started.
     */
    private void stopLocalServer() {
        VideoPlayerActivity.PlaybackState.setIsRemoteMediaAvailable(false);
        if (localFileStreamingServer != null) {
            localFileStreamingServer.stop();
            localFileStreamingServer = null;
        }
    }

    // Returns minutes and seconds of the given milliseconds as a count of seconds; hours are left out
    private long stringForTime(int timeMs) {
        // For example, 3725000 ms is 3725 s, which is 1 h 2 min 5 s and gives 125; anything of 24
        // hours or more gives 0.
        int totalSeconds = timeMs / 1000;
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;
        if (hours > 23 || hours < 0) {
            seconds = 0;
            minutes = 0;
        }
        long totalTime = 0;
        if (minutes > 0)
        totalTime = minutes * 60;
        return seconds > 0 ? totalTime + seconds : totalTime;
    }

    /**
     * Moves the entry at changedPos to the end; with duplicate names, remove drops the first copy.
     */
    private void swapListValue(int changedPos) {
        String pos = myPlayList.get(changedPos);
        myPlayList.remove(pos);
        myPlayList.add(pos);
    }

    /**
     * Saves the pending watch as JSON under BG_FROM_VP_AND_CLR_THE_APP when the screen pauses.
     * onResume deletes it, so it outlasts the pause only if the player is not shown again.
     */
    private void tempVideoWatchTime(){

        if(videoTimerCount<minimumSecs) {
            return;
         }

        String videoId = VideoPlayerActivity.PlaybackState.getPlayingVideoName();
         long durationInSecs= videoTimerCount;
         long videoLength = videoTotalDuration/1000;
        Logger.debug("SingleVideoPlayer Cast",
                "videoTimeUpdate sendDataToMostViewedCountServer durationInSecs "+durationInSecs);
        Logger.debug("SingleVideoPlayer Cast",
                "videoTimeUpdate sendDataToMostViewedCountServer videoLength "+videoLength);

         int eligibleCount = 1;
         // Same play-count rule as recordVideoWatch: 130 s of a 60 s video gives 3.
         if(videoLength>0 &&(videoLength+minimumSecs<durationInSecs)){
             long watchTime = durationInSecs %videoLength;
             float effValue =  (float)((float)durationInSecs / (float)videoLength);
             eligibleCount = watchTime > minimumSecs ? (int)Math.ceil(effValue) : (int) Math.floor(effValue);
         }

        String videoType;
        if(VideoLibrary.getInstance().getDownloadedVideoList().contains(videoId)){
            videoType = "Downloaded";
        } else  {
            videoType = "Streaming";
        }
        String playerType;
        if(VideoPlayerActivity.PlaybackState.isRemoteMediaAvailable()){
            playerType = "ChromeCast";
        }else{
            playerType = "VideoPlayer";
        }

            RecommendedVideo.WatchDataFromQuitApp watchDataFromQuitApp =
                    new RecommendedVideo.WatchDataFromQuitApp(videoId, videoTimerCount,eligibleCount, LanguageUtils.getLanguage(),
                            videoType,playerType);
            com.google.gson.Gson gson = new com.google.gson.Gson();
            String watchDetailsInJson = gson.toJson(watchDataFromQuitApp);
            PreferenceData.getInstance().setStringData("BG_FROM_VP_AND_CLR_THE_APP", watchDetailsInJson);
    }

    /**
     * For a recommended list without casting, the tapped index simply becomes the selection.
     * Otherwise the current entry goes to the end and the tapped one to the front: [A, B, C] at 0
     * with C tapped becomes [C, B, A], played at 0.
     */
    private void thumbItemClicked(int currentPosition) {
        isClicked = true;
        addVideoToPreviousList();
         if (isRecommendedVideoList && (mCastSession==null || !mCastSession.isConnected())) {
             NextPreviousArrowClicked(3, currentPosition);
         } else {
            String pos = myPlayList.get(currentPosition);
            swapListValue(getAdapterSelectedPos());
            myPlayList.remove(pos);
            myPlayList.add(0, pos);
          NextPreviousArrowClicked(3, 0);
        }
    }

    private void toggleMenuBtnControl() {
        Logger.debug("SingleVideoPlayer", "toggleMenuBtnControl called ");
        LayoutParamsHelper btn = LayoutParamsHelper.INSTANCE;
        btn.backBtnParams(mMenuToggleBtn);
    }

    /**
     * Plays the home sound for home buttons and the click sound for the rest, then dispatches by
     * view id.
     */
    @Override
    @SuppressLint("NonConstantResourceId")
    public void onClick(View v) {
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
                    // The lock button opens the parental screen unless a cast session is
                    // connecting or connected, in which case an info view shows instead. The
                    // screen counts as left, so nothing plays meanwhile.
                    case R.id.id_fullscreen_lock_btn:
                        Logger.log("SingleVideoPlayer", "onClick lock button " + PlaybackState.getInstance().getVideoCurrentPos());
                        SharedComponentsManager.getInstance().getSubscriptionValidation().closeActiveInternetView(getActivity());
                        CastSession castSession = this.mCastSession;
                        if (castSession != null && (castSession.isConnected() || this.mCastSession.isConnecting())) {
                            SharedComponentsManager.getInstance().getSubscriptionValidation().setActiveInternetView(getActivity(), getString(R.string.al_info_title), "", getString(R.string.vp_chromecast_msg), getString(R.string.al_ok_btn), "", null, 1029);
                            return;
                        }
                        Logger.log("SingleVideoPlayer", "onPlayerStateUsingPlayModeFlag id_fullscreen_lock_btn system " + this.isPlayerScreenAlive);
                        setPlayerScreenAlive(false);


                        com.syvinor.tamilapp.manager.ActivityNavigator.getInstance().setParentalActivity(getActivity(), true, 2);
                        return;
                    // Toggles full screen first and then flips the lock; toggleFullScreen does
                    // nothing when the lock is already on.
                    case R.id.id_fullscreen_lock_btn1:
                        toggleFullScreen();
                        controlLockAndUnlock();
                        if (isLockEnabled()) {
                            this.mUnlockToggleBtn.setVisibility(View.VISIBLE);
                            return;
                        }
                        return;
                    // In full screen a tap on the unlock button shows the hint and fades it out
                    // over 5 seconds; a long press unlocks.
                    case R.id.id_fullscreen_lock_btn_temp:
                        if (isFullScreen()) {
                            final VideoPlayerFragments videoPlayerFragment = this;
                            this.mLockMsgTxtView.setVisibility(View.VISIBLE);
                            this.mLockMsgTxtView.setAlpha(1.0f);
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
                            // A quality choice closes the panel before it is applied.
                            case R.id.id_quality_auto:
                            case R.id.id_quality_high:
                            case R.id.id_quality_low:
                            case R.id.id_quality_medium:

                                Logger.log("SingleVideoPlayer", "onClick called isStreamingVideoQualityChange getVideoCurrentPos " + PlaybackState.getInstance().getVideoCurrentPos());
                                Logger.log("SingleVideoPlayer", "onClick called isStreamingVideoQualityChange getVideoCurrentPos " + getCurrentPosition());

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
                NextPreviousArrowClicked(2, VIDEO_POS_INC);

                return;

            }
        } else {

            // Same 500 ms debounce as the right arrow; both share mLastClickTime.
            if (SystemClock.elapsedRealtime() - this.mLastClickTime < 500L) {
                return;
            }

            this.mLastClickTime = SystemClock.elapsedRealtime();
            isClicked = true;
            NextPreviousArrowClicked(2, VIDEO_POS_DCR);

        }
    }

    /**
     * Set-up order: the playlist is parsed before sizes are worked out, InitializeDrawable runs
     * before Initialize, and the decrypting factory is ready before any load.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without playlist data the activity finishes, but set-up still runs through.
        if (VideoLibrary.getInstance().getPlistData() == null) {
            requireActivity().finish();
        }

        this.videoPlayerActivity = (VideoPlayerActivity) getActivity();
        this.onViewCreatedListener = this.videoPlayerActivity;
        this.isPreparedCallInOffline = false;
        this.mAudioManager = (AudioManager) requireActivity().getSystemService(Context.AUDIO_SERVICE);
        this.detector = new GestureDetector(getActivity(), new GestureListener());
        String maxHdSize;
        if (DisplayHelper.INSTANCE.isTablet()) {
            maxHdSize = CustomAdManager.INSTANCE.tabMaxHDSize();
        } else {
            maxHdSize = CustomAdManager.INSTANCE.phoneMaxHDSize();
        }
        // Full HD only when the configured maximum is exactly "1080p"; onTrackView then leaves all
        // tracks free for the top choice.
        this.isFullHD = !GeneralUtils.isNullOrEmpty(maxHdSize) && maxHdSize.equals("1080p");
        AppState.mCurrentSessionPlayerCalled = true;

        // Restored parameters keep the track choice across recreation; otherwise default
        // parameters are built in both branches.
        if (savedInstanceState != null) {
            this.trackSelectionParameters = TrackSelectionParameters.fromBundle(savedInstanceState.getBundle("track_selection_parameters"));
        } else {

            Logger.log("SingleVideoPlayer", "  onTrackViewClicked..trcak changed  mHlsMode " + this.mHlsMode);
            Logger.log("SingleVideoPlayer", "  onTrackViewClicked..trcak changed  isFullHD " + this.isFullHD);
            if (isFullHD) {
                this.trackSelectionParameters = new TrackSelectionParameters.Builder(getContext()).build();
            } else {
                videoQualityTargetApplied = false;
                this.trackSelectionParameters = new TrackSelectionParameters.Builder(getContext()).build();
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
        // Starts in full-screen mode; with isBounceAnim still false, only the header is set up.
        fullScreenView();
        // Quality resets to 0 with auto on. checkForQuality then sets MOBILE_NET_TYPE, which moves
        // the start quality to 1 on mobile data.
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
        this.view = null;
    }

    @Override
    @SuppressLint("NonConstantResourceId")
    public boolean onLongClick(View v) {
        if (v.getId() == R.id.id_fullscreen_lock_btn_temp) {
            controlLockAndUnlock();
        }
        // Returning false leaves the long press unconsumed, so the button's click also runs when
        // the finger lifts.
        return false;
    }

    @Override
    public void onPause() {
        Logger.log("SingleVideoPlayer", "onPause called----------------------->");


        super.onPause();
        // Paired with registerNoisyReceiver in onResume.
        unregisterNoisyReceiver();

        try {
            // Marks the screen as left, so onPlayerStateUsingPlayModeFlag will not start playback.
            setPlayerScreenAlive(false);

            this.mConnectionClassManager.remove(this.mListener);
            // The cast listeners added in onResume are removed here, so they are not added twice.
            if (this.mCastContext != null) {
                this.mCastContext.removeCastStateListener(this.mCastStateListener);
                this.mCastContext.getSessionManager().removeSessionManagerListener(this.mSessionManagerListener, CastSession.class);
            }
            // Pairs with onResume: when Util.SDK_INT is 23 or lower the player is released here and
            // rebuilt there. Otherwise it is kept and only told i(false) while the user is
            // playing.
            if (Util.SDK_INT <= 23) {
                releasePlayer();
            } else if (this.isUserInPlayerState && isPlaying()) {
                this.exoPlayer.setPlayWhenReady(false);


            }


            if (!this.viewCreated) {
                this.viewCreated = true;
            }

            // Stores the pending watch in preferences, where it stays unless onResume removes it.
            tempVideoWatchTime();


        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * playbackState uses Player.STATE_* values: 2 buffering, 3 ready, 4 ended.
     */
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        StringBuilder sb = new StringBuilder();
        sb.append("onPlayerStateChanged playbackState ");
        sb.append(playbackState);
        Logger.log("SingleVideoPlayer", sb.toString());
        if (playbackState != 2) {
            if (playbackState != 3) {
                if (playbackState == 4) {
                    // End events within 500 ms of the last one are ignored, so one ending advances
                    // only one entry.
                    if (SystemClock.elapsedRealtime() - this.mLastEndedTime >= 500L) {
                        this.mLastEndedTime = SystemClock.elapsedRealtime();
                        OnExoPlayerEndState();
                    }
                }
            } else {
                // Audio focus is requested only when playback is to start.
                if (playWhenReady) {
                    requestAudiFocus();
                }

                reSetUserSelectedHlsMode();


                OnExoPlayerReadyState(playWhenReady);
            }
        } else {

            // Buffering a stream starts the secondary-progress poll.
            if (PlaybackState.getInstance().isStreamingUrl()) {
                onBufferLooping();
            }

            reSetUserSelectedHlsMode();


            // The loader shows while buffering with play requested and hides while buffering
            // paused.
            SetEncryptDecryptLoaderVisibility(playWhenReady, 3);
        }
    }

    /**
     * The only place local playback is started. Nothing happens without a player and controller.
     * It plays only when the user wants to play and none of these hold: home pressed without the
     * lock, back-home pressed, no-internet layer, screen left, an alert dialog in the layout,
     * timer panel visible.
     */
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
            sb.append(SharedComponentsManager.getInstance().getSubscriptionValidation().checkAlertDialogFragmentInLayout(getActivity()));
            sb.append("\n,,");
            sb.append("resumePosition,, ");
            sb.append(this.resumePosition);
            sb.append("\n,,");
            sb.append("isLockEnabled,, ");
            sb.append(this.isLockEnabled);
            Logger.log("SingleVideoPlayer", sb.toString());
            // Visibility 0 is View.VISIBLE.
            if (!isUserInPlayerState() || ((!this.isLockEnabled && isHomeButtonPressed()) || isBackHomePressed() || this.isBlackViewVisible || !this.isPlayerScreenAlive || SharedComponentsManager.getInstance().getSubscriptionValidation().checkAlertDialogFragmentInLayout(getActivity()) || this.setTimerDialogView.mFullLayout.getVisibility() == 0)) {
                StringBuilder sb2 = new StringBuilder();
                sb2.append("OnExoPlayerReadyState... playWhenReady---stop ");
                sb2.append(VideoPlayerActivity.PlaybackState.getPlayingVideoName());
                Logger.log("SingleVideoPlayer", sb2.toString());
                this.exoPlayer.setPlayWhenReady(false);
                this.controller.setPlayIcon();
            } else {
                StringBuilder sb3 = new StringBuilder();
                sb3.append("OnExoPlayerReadyState... playWhenReady---play ");
                sb3.append(VideoPlayerActivity.PlaybackState.getPlayingVideoName());
                Logger.log("SingleVideoPlayer", sb3.toString());
                this.exoPlayer.setPlayWhenReady(true);
                this.controller.setPauseIcon();
            }
        }
    }

    @Override
    public void onProgressUpdated(long progressMs, long durationMs) {
        long remainingMs = durationMs - progressMs;
        StringBuilder sb = new StringBuilder();
        sb.append("onProgressUpdated l ");
        sb.append(progressMs);
        sb.append("-l1--");
        sb.append(durationMs);
        sb.append(">>> ");
        sb.append(remainingMs);
        sb.append(" <<<< ");
        sb.append(isPlaying());
        Logger.log("CAST_VIDEO", sb.toString());
        // The first update after a remote seek hides the loader.
        if (this.castSeeked) {
            this.castSeeked = false;
            SetEncryptDecryptLoaderVisibility(false, 7);
        }
        // If the local player is still asked to play while casting, it is stopped so only the
        // receiver plays.
        if (isPlaying() && this.mCastSession.isConnected()) {
            playerStopFunction();
        }
        // Cast reports progress and duration in ms, so remainingMs is the time left. A left time of
        // 1200 ms or less counts as the video ending; for example progress 59000 of 60000 gives 1000. A
        // left time of 0 or below, as when the duration is still 0, is handled as mid-playback
        // rather than as an end.
        if (remainingMs > 1200 || remainingMs <= 0) {
            StringBuilder sb2 = new StringBuilder();
            sb2.append("onProgressUpdated to seek ");
            sb2.append(this.remoteMediaClient.isPlaying());
            sb2.append(", ");
            sb2.append(this.remoteMediaClient.isBuffering());
            Logger.log("CAST_VIDEO", sb2.toString());
            // Mid-playback updates redraw the bar only while the remote flag is set and the
            // receiver plays.
            if (VideoPlayerActivity.PlaybackState.isRemoteMediaAvailable() && this.remoteMediaClient.isPlaying()) {
                this.controller.setPauseIcon();
                RemoteMediaPlayerUpdateStreamPosition(progressMs, durationMs);
            }
        } else if (AppState.IsAppInForeground) {
            // In the foreground, the end of a cast video moves the selection to the next entry and
            // casts it.
            StringBuilder sb3 = new StringBuilder();
            sb3.append("onProgressUpdated ggggg ");
            sb3.append(remainingMs);
            Logger.log("SingleVideoPlayer Cast", sb3.toString());
            Logger.log("CAST_VIDEO", "onProgressUpdated app in foreground ");
            this.remoteMediaClient.removeProgressListener(this);
            this.isClicked = true;
            NextPreviousArrowClicked(2, VIDEO_POS_INC);
            Logger.log("CAST_VIDEO", "onProgressUpdated app in background ");
        } else {
            // In the background, only the watch time and the index follow, a second later.
            Logger.log("CAST_VIDEOsss", "onProgressUpdated to seek called bg");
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
        // Back on the player, the pending watch saved in onPause is removed.
        if (PreferenceData.getInstance().IsKeyContains("BG_FROM_VP_AND_CLR_THE_APP")) {
            PreferenceData.getInstance().removeKey("BG_FROM_VP_AND_CLR_THE_APP");
        }

        // The screen counts as shown again before any resume path runs.
        setPlayerScreenAlive(true);

        PlaybackState.getInstance().setIsScreenPause(false);

        try {
            this.mConnectionClassManager.register(this.mListener);
            // When AppState.Times_up is set, the flag is cleared and the timer panel opens through
            // parentalResult(true).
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
            // Below API 24 the player was released in onPause and is built again here; on newer
            // versions onStart has done it, unless no player exists.
            if (Util.SDK_INT <= 23 || this.exoPlayer == null) {
                Logger.log("SingleVideoPlayer", "onResume streaming video start state Util.SDK_INT <= 23 ");

                InitializeExoPlayer();

            }
            if (this.mCastContext != null) {
                this.mCastContext.addCastStateListener(this.mCastStateListener);
                this.mCastContext.getSessionManager().addSessionManagerListener(this.mSessionManagerListener, CastSession.class);
            }

            if (this.mCastSession == null) {
                this.mCastSession = CastContext.getSharedInstance(this.videoPlayerActivity).getSessionManager().getCurrentCastSession();
            }

            CastSession castSession = this.mCastSession;
            // A connected session with no remote client here means nothing has been cast from this
            // fragment; reloading the same entry sends it to the receiver.
            if (castSession != null && castSession.isConnected() && this.remoteMediaClient == null) {
                NextPreviousArrowClicked(2, VIDEO_POS_NO_CHANGE);
            }
            // Catches up with items the receiver moved on to while the player was away.
            if (this.remoteMediaClient != null) {
                updateCastIndex(this.remoteMediaClient.getCurrentItem());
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

    @Override
    public void onSetTimerStartBtnPressed(int minutes,String duration) {
        // The singular unit is used for one minute or less.
        if (minutes > 1)
            mTimerCountTxt.setText(String.format(Locale.ENGLISH,"%s %s","" + (minutes), getString(R.string.timer_minutes)));
        else
            mTimerCountTxt.setText(String.format(Locale.ENGLISH,"%s %s","" + (minutes), getString(R.string.timer_minute)));
        openTimer(false);
        mTimerCountTxt.setVisibility(View.VISIBLE);
        mTimerStatusTxt.setText(duration);
        mClockLyt.setVisibility(View.VISIBLE);
        // The clock notice hides after 2 seconds.
        com.syvinor.tamilapp.games.Utility.ThreadUtils.invokeOnUiThread(this::onTimerStartNoticeTimeout, 2 * 1000L);
    }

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
        // From API 24 the player lives from onStart to onStop; below that, from onResume to
        // onPause.
        if (Util.SDK_INT > 23) {
            InitializeExoPlayer();
        }

    }

    @Override public void onStop() {
        super.onStop();
        if (Util.SDK_INT > 23) {
            releasePlayer();
        }
        // Listeners, pending posts and the local server are cleared only when the activity itself
        // is finishing.
        if (videoPlayerActivity.isFinishing()) {
            clearView();
        }
    }

    @SuppressLint({"ClickableViewAccessibility", "NonConstantResourceId"})
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        switch (v.getId()) {

            case R.id.videoSurfaceContainer:

                switch (event.getAction()) {

                }
                // Taps on the video go to the gesture detector, where a single tap toggles full
                // screen; when the header-touched flag is set, one event is skipped and the flag
                // cleared.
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
        setClockLytParams();

        setEXOPlayer();

        // The cast context is looked up last; its listeners are added in onResume.
        initializeChromeCast();

        if (onViewCreatedListener != null) {
            onViewCreatedListener.onVideoFragmentViewCreated();
        }
    }

    /**
     * true opens the timer panel. false unlocks unless a timer is running; with a timer running it
     * only resumes as the user left it.
     */
    public void parentalResult(boolean isLock) {

        Logger.log(TAG, "is prepared call In offline parentalResult() video start state " + isLock);
        Logger.log(TAG, " parentalResult called ");

        // The active internet view with screen code 1027 is closed when internet is back for a
        // free user.
        if (AppState.isNetworkDialogOpened && checkActiveInternetAvailable() && LanguageUtils.isFreeUser() && SharedComponentsManager.getInstance().getSubscriptionValidation().checkActiveInternetViewShown(getActivity())) {
            if (SharedComponentsManager.getInstance().getSubscriptionValidation().getScreenCode() == 1027) {
                SharedComponentsManager.getInstance().getSubscriptionValidation().closeActiveInternetView(getActivity());
            }
        }

        if (isLock) {
            if (setTimerDialogView != null) {
                // After a back-home press the flag is cleared and any open dialog and parental
                // dialog are closed.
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

    @Override
    public void pause() {
        // The intent is recorded first, so later resume paths keep the player paused.
        isUserInPlayerState = false;

        Logger.log(TAG, " stop called isRemoteMediaAvailable " + VideoPlayerActivity.PlaybackState.isRemoteMediaAvailable());

        // While casting the receiver pauses; otherwise the local player pauses and its position is
        // saved.
        if (mCastSession != null && mCastSession.isConnected()) {
            controller.setPlayIcon();
            OnPauseButtonPressed();
        } else if (IsPlayerAvailable()) {
            Logger.log(TAG, "onPlayerStateUsingPlayModeFlag stop setPlayWhenReady false ---->>>>");
            exoPlayer.setPlayWhenReady(false);
            SetEncryptDecryptLoaderVisibility(false, 5);
            PlaybackState.getInstance().setVideoCurrentPos(getCurrentPosition());
            Logger.log(TAG, "onPlayerStateUsingPlayModeFlag stop called --->>>> ");
        }
    }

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
            // Right-aligns the panel near the player's right edge: (1920 - 1250) / 2 + 1250 - 240
            // x 0.795 = 1394.
            int leftMargin = (int) ((float) ((DeviceConfig.Width - mVPlayerWidth) / 2.0) + mVPlayerWidth - mQualityPanelLytParams.width
                    * deviceOffset);
            Logger.log(TAG, "qualitySettings mAnchorLytParam: " + DeviceConfig.Width + ", " + mVPlayerWidth + ", " + mQualityPanelLytParams.width + ", " + leftMargin + ", " + DeviceConfig.DeviceRatio);
            mQualityPanelLytParams.leftMargin = leftMargin;
            mQualityPanelLyt.setLayoutParams(mQualityPanelLytParams);
        }
    }

    public void refreshVideoList() {
        // An empty playlist finishes the activity; the rest still runs and loads index 0.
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

    public void registerNoisyReceiver() {
        IntentFilter intentFilter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        if (getActivity() != null)
            getActivity().registerReceiver(mNoisyReceiver, intentFilter);
    }

    @Override
    public void seekBarStartTracking(SeekBar seekBar) {
        Logger.log(TAG, "seekBarStartTracking called ");
        if (VideoPlayerActivity.PlaybackState.isRemoteMediaAvailable()) {
            OnSeekBarTrackStart(seekBar);
        } else if (isStreamingUrl()) {
            Logger.log(TAG, "onInfo what seekBarStartTracking  MEDIA_INFO_BUFFERING_START ");
        }
    }

    @Override
    public void seekBarStopTracking(SeekBar seekBar) {
        Logger.log(TAG, "seekBarStopTracking called ");
        if (VideoPlayerActivity.PlaybackState.isRemoteMediaAvailable()) {
            OnSeekBarTrackStop(seekBar);
        }
    }

    @Override
    public void seekTo(int pos) {
        if (IsPlayerAvailable()) {
            Logger.log("valuess ", "seekto " + pos + "---- " + exoPlayer.getPlaybackState());
            exoPlayer.seekTo(pos);
        }

    }

    public void setBlackLayer(boolean IsNoInternet) {
        // Skipped while the fragment is detached, since getString needs an attached fragment.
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
     * true plays the selection again; false pauses and saves the position. While a cast session is
     * connecting or connected nothing changes.
     */
    public void setNetworkChangedListener(boolean isNeedToPlay) {
        try {
            if (mCastContext != null && mCastSession != null) {
                if (mCastSession.isConnecting() || mCastSession.isConnected()) {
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
                        if (isStreamingUrl()) {
                            Logger.log(TAG, "setNetworkChangedListener mCurrentVideoSource is not null");
                            // prepare(source, false, false) keeps position and state, then the
                            // saved position is sought.
                            exoPlayer.prepare(mCurrentVideoSource, false, false);
                            seekTo(PlaybackState.getInstance().getVideoCurrentPos());
                            onPlayerStateUsingPlayModeFlag();
                        } else
                            onPlayerStateUsingPlayModeFlag();
                    } else {
                        Logger.log(TAG, "setNetworkChangedListener mCurrentVideoSource is null, initialize video, play same video");
                        // With no kept source, the same entry is loaded again.
                        NextPreviousArrowClicked(2, VIDEO_POS_NO_CHANGE);
                    }
                } else {
                    Logger.log(TAG, "setNetworkChangedListener streaming/download offline video stop state ");
                    PlaybackState.getInstance().setVideoCurrentPos(getCurrentPosition());
                    Logger.log(TAG, "onPlayerStateUsingPlayModeFlag setNetworkChangedListener setPlayWhenReady false ---------------->>>>>>>>>>");
                    exoPlayer.setPlayWhenReady(false);
                    controller.setPlayIcon();
                }
            } else {
                // Without a player one is built, and it resumes or loads as InitializeExoPlayer
                // decides.
                InitializeExoPlayer();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void start() {
        try {
            isUserInPlayerState = true;
            Logger.log(TAG, "start called isRemoteMediaAvailable " + VideoPlayerActivity.PlaybackState.isRemoteMediaAvailable());
            if (VideoPlayerActivity.PlaybackState.isRemoteMediaAvailable()) {
                controller.setPauseIcon();
                OnPlayButtonPressed();
            } else {
                // Local play is refused while the timer panel, the no-internet view or a back-home
                // press is active.
                if (setTimerDialogView.mFullLayout.getVisibility() == View.VISIBLE)
                    return;
                if (SharedComponentsManager.getInstance().getSubscriptionValidation().checkActiveInternetViewShown(getActivity()))
                    return;
                if (isBackHomePressed()) {
                    return;
                }
                Logger.log(TAG, "start called IsVideoPaused 3 " + isHomeButtonPressed());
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
        if (isLockEnabled()) {
            return;
        }
        // From the first toggle on, the layout switches are applied.
        isBounceAnim = true;

        fullScreenView();

        if (isFullScreen()) {
            if (controller != null) {
                controller.hide();
            }
        }
    }

    /**
     * Counts one second each time the controller reports a new progress value while the user wants
     * to play: 10, 10, 11 counts 1, then 0, then 1.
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
    public void onResult(@NonNull RemoteMediaClient.MediaChannelResult result) {
        // When result.getStatus().isSuccess() holds, playback moves to the cast device: the remote flag is set,
        // the local player is called with false, and the remote client plays or pauses to match
        // isUserInPlayerState.
        if (result.getStatus().isSuccess()) {
            VideoPlayerActivity.PlaybackState.setIsRemoteMediaAvailable(true);
            if (mChromeCastTxtView != null) {
                mChromeCastTxtView.setText(String.format(Locale.ENGLISH,videoPlayerActivity.getString(R.string.vp_chromecast_without_id_msg), mCastSession.getCastDevice().getFriendlyName()));
                mChromeCastTxtView.setVisibility(View.VISIBLE);
            }
            if (controller != null) {
                controller.setAlpha(false);
            }
            if (exoPlayer != null) {
                exoPlayer.setPlayWhenReady(false);
            }
            PlaybackState.getInstance().setPlayingVideoDuration(remoteMediaClient.getStreamDuration());
            videoStartTime();
            if (isUserInPlayerState()) {
                Logger.log("CAST_VIDEO", "ChromeCast video play state");
                remoteMediaClient.play();
                if (controller != null) {
                    controller.setPauseIcon();
                }
            } else {
                remoteMediaClient.pause();
                if (controller != null) {
                    controller.setPlayIcon();
                }
                Logger.log("CAST_VIDEO", "ChromeCast video stop state");
            }
        } else {
            // For the listed failure codes playback returns to the local player; other failures
            // change nothing.
            switch (result.getStatus().getStatusCode()) {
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
     * True when any renderer has at least one supported group.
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
        com.syvinor.tamilapp.games.Utility.ThreadUtils.invokeOnUiThread(this::runSmoothScroll, 10L);
    }

    private void ShowController() {
        Logger.log(TAG, "onPlayerStateUsingPlayModeFlag isLockEnabled4 : " + isLockEnabled);

    }

    private void UnknownHostExceptionUpdateBaseUrl() {
        new BaseUrlUpdater(getActivity(), this);
    }

    private boolean checkActiveInternetAvailable() {
        return NetworkUtils.getInstance().checkInternetConnection(getActivity());
    }

    // Marks the resume position as unset.
    private void clearResumePosition() {
        resumePosition = -9223372036854775807L;
    }

	/**
	 * 1, 2 and 3 are C.TRACK_TYPE_AUDIO, C.TRACK_TYPE_VIDEO and C.TRACK_TYPE_TEXT.
	 */
	private static boolean isSupportedTrackType(int trackType) {
		switch (trackType) {
			case 1:
			case 2:
			case 3:
				return true;
			default:
				return false;
		}
	}

    private boolean isStreamingUrl() {
        return com.syvinor.tamilapp.model.PlaybackState.getInstance().isStreamingUrl();
    }

    private void setStreamingUrl(boolean streamingUrl) {
        com.syvinor.tamilapp.model.PlaybackState.getInstance().setIsStreamingUrl(streamingUrl);
    }

	/**
	 * Same move as a next-entry step.
	 */
	private void resetAdapterPosition() {
		this.setAdapterPosition(VIDEO_POS_INC);
	}

	/**
	 * The first poll runs one second later.
	 */
	private void onBufferLooping() {
		this.handler.postDelayed(this.bufferingRunnable, 1000L);
	}

	private void reSetUserSelectedHlsMode() {
		if (this.mHlsMode) {
			this.isStreamingUrl();
		}

	}

	/**
	 * Negative values become 0. There is no upper bound here; setAdapterPosition wraps large
	 * values.
	 */
	private void setAdapterSelectedPos(int position) {
		if (position < 0) {
			position = 0;
		}

		this.mAdapterSelectedPos = position;
	}

	private void setArrowPositionFullScreen() {
	}

	private void setBackHomePressed(boolean backHomePressed) {
		this.isBackHomePressed = backHomePressed;
	}

	private void setHomeButtonPressed(boolean homeButtonPressed) {
		this.isHomeButtonPressed = homeButtonPressed;
	}

	private void hideClockAfterTimerStart() {
		this.mClockLyt.setVisibility(View.GONE);
	}

	private void hideClockAfterTimerStop() {
		this.mClockLyt.setVisibility(View.GONE);
	}

	private void setLockEnabled(boolean lockEnabled) {
		this.isLockEnabled = lockEnabled;
	}

	private void setPlayerScreenAlive(boolean playerScreenAlive) {
		this.isPlayerScreenAlive = playerScreenAlive;
	}

	private void hideThumbViewForFullView() {
		if (this.mHorizontalThumbView != null) {
			this.mHorizontalThumbView.setAlpha(0.0F);
		}

	}

	private void showControllerForFullView() {
        controller.show();
	}

	private void showBlackLayerForFullView() {
		this.mVideoPlayerBlackLyr.animate().alpha(1.0F);
	}

	private void showControllerForThumbView() {
        controller.show();
	}

	@Override
	public void FooterHeadHide() {
	}

	/**
	 * After BaseUrlUpdater refreshes the base URLs, the selection is loaded again.
	 */
	@Override
	public void OnBaseAPIUpdated() {
		this.CheckPathAndPlayVideo();
	}

	@Override
	public boolean canPause() {
		return true;
	}

	/**
	 * Needs a built player.
	 */
	@Override
	public int getBufferPercentage() {
		return this.exoPlayer.getBufferedPercentage();
	}

	private int getAdapterSelectedPos() {
		return mAdapterSelectedPos;
	}

    private int getPlaylistSize() {
		return myPlayList.size();
	}

	private boolean isBackHomePressed() {
		return isBackHomePressed;
	}

	private boolean isHomeButtonPressed() {
		return isHomeButtonPressed;
	}

	private boolean isLockEnabled() {
		return isLockEnabled;
	}

	private boolean isPlayerScreenAlive() {
		return isPlayerScreenAlive;
	}

	@Override
	public boolean isFullScreen() {
		return IsPlayingFullScreen;
	}

	private boolean isThumbnailViewNotNull(View view) {
		return view != null;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Most Player.Listener callbacks from here on hand over to the interface defaults; state
	 * handling is in onPlayerStateChanged.
	 */
	@Override
	public void onAudioAttributesChanged(com.google.android.exoplayer2.audio.AudioAttributes audioAttributes) {
		Player.Listener.super.onAudioAttributesChanged(audioAttributes);
	}

	@Override
	public void onAudioSessionIdChanged(int audioSessionId) {
		Player.Listener.super.onAudioSessionIdChanged(audioSessionId);
	}

	@Override
	public void onAvailableCommandsChanged(Player.Commands availableCommands) {
		Player.Listener.super.onAvailableCommandsChanged(availableCommands);
	}

	@Override
	@Deprecated
	public void onCues(List cues) {
		Player.Listener.super.onCues(cues);
	}

	@Override
	public void onCues(CueGroup cueGroup) {
		Player.Listener.super.onCues(cueGroup);
	}

	public void onDestroyFunction() {
		Logger.log("SingleVideoPlayer", "onDestroyFunction ");

	}

	@Override
	public void onDeviceInfoChanged(DeviceInfo deviceInfo) {
		Player.Listener.super.onDeviceInfoChanged(deviceInfo);
	}

	@Override
	public void onDeviceVolumeChanged(int volume, boolean muted) {
		Player.Listener.super.onDeviceVolumeChanged(volume, muted);
	}

	@Override
	public void onEvents(Player player, Player.Events events) {
		Player.Listener.super.onEvents(player, events);
	}

	@Override
	public void onIsLoadingChanged(boolean isLoading) {
		Player.Listener.super.onIsLoadingChanged(isLoading);
	}

	@Override
	public void onIsPlayingChanged(boolean isPlaying) {
		Player.Listener.super.onIsPlayingChanged(isPlaying);
	}

	@Override
	public void onLoadingChanged(boolean isLoading) {
		Logger.log("SingleVideoPlayer", "Listener-onLoadingChanged..." + "isLoading:" + isLoading);

	}

	@Override
	public void onMaxSeekToPreviousPositionChanged(long maxSeekToPreviousPositionMs) {
		Player.Listener.super.onMaxSeekToPreviousPositionChanged(maxSeekToPreviousPositionMs);
	}

	@Override
	public void onMediaItemTransition(@Nullable MediaItem mediaItem, int reason) {
		Player.Listener.super.onMediaItemTransition(mediaItem, reason);
	}

	@Override
	public void onMediaMetadataChanged(MediaMetadata mediaMetadata) {
		Player.Listener.super.onMediaMetadataChanged(mediaMetadata);
	}

	@Override
	public void onMetadata(Metadata metadata) {
		Player.Listener.super.onMetadata(metadata);
	}

	@Override
	public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
		Player.Listener.super.onPlayWhenReadyChanged(playWhenReady, reason);
	}

	/**
	 * Speed changes are ignored.
	 */
	@Override
	public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {


	}

	@Override
	public void onPlaybackStateChanged(int state) {
		Player.Listener.super.onPlaybackStateChanged(state);
	}

	@Override
	public void onPlaybackSuppressionReasonChanged(int playbackSuppressionReason) {
		Player.Listener.super.onPlaybackSuppressionReasonChanged(playbackSuppressionReason);
	}

	@Override
	public void onPlayerError(PlaybackException error) {
		Player.Listener.super.onPlayerError(error);
	}

	@Override
	public void onPlayerErrorChanged(@Nullable PlaybackException error) {
		Player.Listener.super.onPlayerErrorChanged(error);
	}

	@Override
	public void onPlaylistMetadataChanged(MediaMetadata mediaMetadata) {
		Player.Listener.super.onPlaylistMetadataChanged(mediaMetadata);
	}

	@Override
	public void onPositionDiscontinuity(int reason) {
	}

	@Override
	public void onPositionDiscontinuity(Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int reason) {
		Player.Listener.super.onPositionDiscontinuity(oldPosition, newPosition, reason);
	}

	@Override
	public void onRenderedFirstFrame() {
		Player.Listener.super.onRenderedFirstFrame();
	}

	@Override
	public void onRepeatModeChanged(int repeatMode) {
	}

	/**
	 * Saved under the key that onCreate reads back.
	 */
	@Override
	public void onSaveInstanceState(Bundle bundle) {
		bundle.putBundle("track_selection_parameters", trackSelectionParameters.toBundle());
	}

	@Override
	public void onSeekBackIncrementChanged(long seekBackIncrementMs) {
		Player.Listener.super.onSeekBackIncrementChanged(seekBackIncrementMs);
	}

	@Override
	public void onSeekForwardIncrementChanged(long seekForwardIncrementMs) {
		Player.Listener.super.onSeekForwardIncrementChanged(seekForwardIncrementMs);
	}

	public void onSeekProcessed() {
	}

	@Override
	public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
	}

	@Override
	public void onSkipSilenceEnabledChanged(boolean skipSilenceEnabled) {
		Player.Listener.super.onSkipSilenceEnabledChanged(skipSilenceEnabled);
	}

	@Override
	public void onSurfaceSizeChanged(int width, int height) {
		Player.Listener.super.onSurfaceSizeChanged(width, height);
	}

	@Override

	public void onTimelineChanged(Timeline timeline, int reason) {
		Player.Listener.super.onTimelineChanged(timeline, reason);
	}

	@Override
	public void onTrackSelectionParametersChanged(TrackSelectionParameters parameters) {
		Player.Listener.super.onTrackSelectionParametersChanged(parameters);
	}

	@Override
	public void onTracksChanged(Tracks tracks) {
		Player.Listener.super.onTracksChanged(tracks);
	}

	@Override
	public void onVideoSizeChanged(VideoSize videoSize) {
		Player.Listener.super.onVideoSizeChanged(videoSize);
	}

	@Override
	public void onVolumeChanged(float volume) {
		Player.Listener.super.onVolumeChanged(volume);
	}

	public void setUserInPlayerState(boolean userInPlayerState) {
		isUserInPlayerState = userInPlayerState;
	}

	private boolean isUserInPlayerState() {
		return isUserInPlayerState;
	}

	/**
	 * Unregistering a receiver that is not registered throws IllegalArgumentException; onResume
	 * and onPause keep the two calls paired.
	 */
	public void unregisterNoisyReceiver() {
		if (getActivity() != null) {
			getActivity().unregisterReceiver(mNoisyReceiver);
		}
	}

    /**
     * Each end, failed start, failed resume or suspend of a session falls back to local playback;
     * a started session casts the selection.
     */
    private class CastSessionListener implements SessionManagerListener<CastSession> {
        @Override
        public void onSessionEnded(CastSession cast_Session, int i) {
            // Only the session this fragment holds is forgotten.
            if (cast_Session == mCastSession) {
                mCastSession = null;
            }
            com.syvinor.tamilapp.model.PlaybackState.getInstance().setRemoteVideoCurrentPos(0L);
            Logger.log("SingleVideoPlayer Cast", "onCastStateChanged onSessionEnded ");
            // The server that streamed downloaded files to the receiver is stopped first.
            stopLocalServer();
            playLocalMediaPlayer();
        }

        @Override
        public void onSessionEnding(CastSession cast_Session) {
            Logger.log("SingleVideoPlayer Cast", "onCastStateChanged onSessionEnding ");
            if (controller != null) {
                controller.resetMediaPlayerTimer();
            }
        }

        @Override
        public void onSessionResumeFailed(CastSession cast_Session, int i) {
            Logger.log("SingleVideoPlayer Cast", "onCastStateChanged onSessionResumeFailed " + i);

            playLocalMediaPlayer();
        }

        @Override
        public void onSessionResumed(CastSession castSession, boolean z) {
            mCastSession = castSession;
            // A resumed session is ended at once with the receiver stopped, and its end then leads
            // back to local play through onSessionEnded.
            mCastContext.getSessionManager().endCurrentSession(true);
            Logger.log("SingleVideoPlayer Cast", "onCastStateChanged onSessionResumed ");
        }

        @Override
        public void onSessionResuming(CastSession cast_Session, String str) {
            Logger.log("SingleVideoPlayer Cast", "onCastStateChanged onSessionResuming ");
        }

        @Override
        public void onSessionStartFailed(CastSession cast_Session, int i) {
            Logger.log("SingleVideoPlayer Cast", "onCastStateChanged onSessionStartFailed " + i);
            playLocalMediaPlayer();
        }

        @Override
        public void onSessionStarted(CastSession castSession, String str) {
            // Ignored while the fragment is being removed or is detached.
            if (!isRemoving() && !isDetached()) {
                if (videoPlayerActivity == null) {
                    return;
                }
                mCastSession = castSession;
                if (mEncryptDecryptLoader != null && mEncryptDecryptLoader.getVisibility() == View.VISIBLE) {
                    mEncryptDecryptLoader.setVisibility(View.GONE);
                }
                Logger.log("SingleVideoPlayer Cast", "onCastStateChanged getFriendlyName " + mCastSession.getCastDevice().getFriendlyName());
                Logger.log("SingleVideoPlayer Cast", "onCastStateChanged getFriendlyName " + mCastSession.getCastDevice());
                if (mChromeCastTxtView != null) {
                    mChromeCastTxtView.setText(String.format(Locale.ENGLISH, videoPlayerActivity.getString(R.string.vp_chromecast_without_id_msg), new Object[]{mCastSession.getCastDevice().getFriendlyName()}));
                    mChromeCastTxtView.setVisibility(View.VISIBLE);
                }
                AnalyticsManager.Companion.getInstance()
                        .setEventName("External_Player_Connect")
                        .setMedium("ChromeCast").startTracking();
                // Reloading the same entry now takes the cast path in assignVideoToMedia.
                NextPreviousArrowClicked(2, VIDEO_POS_NO_CHANGE);


            }
        }

        @Override
        public void onSessionStarting(CastSession cast_Session) {
            Logger.log("SingleVideoPlayer Cast", "onCastStateChanged onSessionStarting ");
        }


        @Override
        public void onSessionSuspended(CastSession castSession, int i) {
            Logger.log("SingleVideoPlayer Cast", "onCastStateChanged onSessionSuspended " + i);
            if (mCastSession != null) {
                // The receiver is stopped and the local player takes over.
                mCastSession.getRemoteMediaClient().stop();
            }
            playLocalMediaPlayer();
        }
    }

	/**
	 * Downloads VideoQualitySettings.mURL while DeviceBandwidthSampler measures, then maps the
	 * measured connection quality to a stream quality, stores it as the auto quality and starts
	 * the stream.
	 */
	@SuppressLint("StaticFieldLeak")
	private class BandwidthSamplingTask extends AsyncTask<String, Void, Void> {

		@Override
		protected Void doInBackground(String... params) {
			String urlString = params[0];
			try {
				URL url = new URL(urlString);
				URLConnection connection = url.openConnection();
				connection.setUseCaches(false);
				connection.connect();
				InputStream input = connection.getInputStream();
				try {
					byte[] buffer = new byte[1024];
					while (input.read(buffer) != -1) { // Read the stream to the end while the sampler measures.
					}
				} finally {
					input.close();
				}
			} catch (IOException e) {
				Logger.log("error", "Error while downloading image.");
			}
			return null;
		}

		@Override
		protected void onPreExecute() {
			mDeviceBandwidthSampler.startSampling();
		}

		@Override
		protected void onPostExecute(Void v) {
			if (mDeviceBandwidthSampler != null) {
				mDeviceBandwidthSampler.stopSampling();
			}
			// Sample again while the connection quality is still unknown.
			boolean executeAgain = false;
			// While the quality is still UNKNOWN, up to three more downloads run. execute calls
			// the new task's onPreExecute at once, so the sampler is sampling again and the checks
			// below do nothing for this task.
			if (mConnectionClass != null && mConnectionClass == ConnectionQuality.UNKNOWN && mTries < 3) {
				mTries++;
				executeAgain = true;
				new BandwidthSamplingTask().execute(com.syvinor.tamilapp.model.VideoQualitySettings.mURL);
			}

			if (mDeviceBandwidthSampler != null && !mDeviceBandwidthSampler.isSampling()) {

				// EXCELLENT gives quality 3, GOOD gives 2, and anything else gives 1, including
				// UNKNOWN after the third retry.
				if (mConnectionClass == ConnectionQuality.EXCELLENT) {
					com.syvinor.tamilapp.model.VideoQualitySettings.VIDEO_QUALITY_CURRENT = 3;

				} else if (mConnectionClass == ConnectionQuality.GOOD) {
					com.syvinor.tamilapp.model.VideoQualitySettings.VIDEO_QUALITY_CURRENT = 2;
				} else {
					com.syvinor.tamilapp.model.VideoQualitySettings.VIDEO_QUALITY_CURRENT = 1;

				}

				Logger.log("ConnectionAsync final ", "" + mIsAutoStreamQuality);
				com.syvinor.tamilapp.model.VideoQualitySettings.setVideoQualityCurrent(com.syvinor.tamilapp.model.VideoQualitySettings.VIDEO_QUALITY_CURRENT);
				com.syvinor.tamilapp.model.VideoQualitySettings.setVideoQualityAuto(com.syvinor.tamilapp.model.VideoQualitySettings.VIDEO_QUALITY_CURRENT);
				mTries = 0;
				setLiveStreamPlayer();
			} else if (!executeAgain && mTries == 3) {
				com.syvinor.tamilapp.model.VideoQualitySettings.VIDEO_QUALITY_CURRENT = 1;
				Logger.log("ConnectionAsync final ", "" + mIsAutoStreamQuality);
				com.syvinor.tamilapp.model.VideoQualitySettings.setVideoQualityCurrent(com.syvinor.tamilapp.model.VideoQualitySettings.VIDEO_QUALITY_CURRENT);
				com.syvinor.tamilapp.model.VideoQualitySettings.setVideoQualityAuto(com.syvinor.tamilapp.model.VideoQualitySettings.VIDEO_QUALITY_CURRENT);
				mTries = 0;
				setLiveStreamPlayer();
			}
		}
	}

    // ---- members the slices call but none of them declares ----

    @Override
    public int getDuration() {
        // Before the player is ready the duration is unknown (a negative constant), reported as 0.
        if (!IsPlayerAvailable()) {
            return 0;
        }
        return (int) Math.max(0L, exoPlayer.getDuration());
    }

    @Override
    public int getCurrentPosition() {
        if (!IsPlayerAvailable()) {
            return 0;
        }
        // Clamped at 0 like getDuration.
        return (int) Math.max(0L, exoPlayer.getCurrentPosition());
    }

    /**
     * True while the local player is asked to play, including while it buffers, so the controller
     * pauses rather than starts on the next tap.
     */
    @Override
    public boolean isPlaying() {
        return IsPlayerAvailable() && exoPlayer.getPlayWhenReady();
    }

    @Override
    public void FooterHeadShow() {
        ShowController();
    }

    @Override
    public void OnThumbItemClickListener(int position) {
        thumbItemClicked(position);
    }

    @Override
    public void OnUnlockThumbItemClickListener(int position) {
        thumbItemClicked(position);
    }

    @Override
    public void OnDialogDownloadBtnClickListener(int screenCode) {
        Logger.log(TAG, "OnDialogDownloadBtnClickListener " + screenCode);
    }

    @Override
    public void OnCancelBtnClickListener(int screenCode) {
        Logger.log(TAG, "OnCancelBtnClickListener " + screenCode);
    }

    /**
     * The parental dialog reports its screen code on a right answer and 0 when it is closed; this
     * is handled like the parental screen's result.
     */
    @Override
    public void OnSubmitBtnClickListener(int Screencode) {
        parentalResult(Screencode != 0);
    }

    /**
     * A transient loss pauses and resumes on regain. A permanent loss only pauses.
     */
    @Override
    public void onAudioFocusChange(int focusChange) {
        Logger.log(TAG, "onAudioFocusChange " + focusChange);
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_LOSS:
                isAudioTransient = false;
                pauseForAudioFocus();
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                // Remembers whether it was playing, so regaining focus resumes only in that case.
                isAudioTransient = isPlaying();
                pauseForAudioFocus();
                break;
            case AudioManager.AUDIOFOCUS_GAIN:
                if (isAudioTransient) {
                    isAudioTransient = false;
                    onPlayerStateUsingPlayModeFlag();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Only a player that is asked to play is paused; the resume flag is left to
     * onAudioFocusChange.
     */
    private void pauseForAudioFocus() {
        if (isPlaying()) {
            exoPlayer.setPlayWhenReady(false);
            if (controller != null) {
                controller.setPlayIcon();
            }
        }
    }

    /**
     * Leaves the player: the watched time of the current video is recorded, playback stops and the
     * activity finishes with the player's result code, so the list can send the watch counts.
     */
    public void homeIconPressed() {
        Logger.log(TAG, "homeIconPressed called");
        setBackHomePressed(true);
        videoTimeUpdate();
        if (IsPlayerAvailable()) {
            exoPlayer.setPlayWhenReady(false);
        }
        // Pending loads and buffering polls are dropped, so nothing restarts the player while it
        // leaves.
        handler.removeCallbacks(videoMethodRunnable);
        handler.removeCallbacks(bufferingRunnable);
        // The host finishes with the home action's result; its back press pops this fragment after.
        if (videoPlayerActivity != null) {
            // The result code is passed as given.
            com.syvinor.tamilapp.manager.ActivityNavigator.getInstance().setActivityResult(videoPlayerActivity, 20193, null);
        }
    }

    /**
     * The power key pauses local playback and marks the screen as left, so returning to it does
     * not start the video by itself.
     */
    public void SetPowerButtonPressed() {
        Logger.log(TAG, "SetPowerButtonPressed called");
        // The home flag is set even while casting, which keeps local playback from restarting on
        // return.
        setHomeButtonPressed(true);
        if (mCastSession != null && mCastSession.isConnected()) {
            return;
        }
        if (IsPlayerAvailable()) {
            PlaybackState.getInstance().setVideoCurrentPos(getCurrentPosition());
            exoPlayer.setPlayWhenReady(false);
            if (controller != null) {
                controller.setPlayIcon();
            }
        }
    }

    /**
     * The playlist entry at the selected position becomes the playing video name.
     */
    private void currentlyPlayVideo() {
        // Out-of-range selections leave the playing name unchanged.
        if (getAdapterSelectedPos() >= 0 && getAdapterSelectedPos() < getPlaylistSize()) {
            VideoPlayerActivity.PlaybackState.setPlayingVideoName(myPlayList.get(getAdapterSelectedPos()));
        }
    }

    /**
     * Marks the start of the playing video once, and keeps its length for the watch count.
     */
    private void videoStartTime() {
        String videoId = VideoPlayerActivity.PlaybackState.getPlayingVideoName();
        videoTotalDuration = PlaybackState.getInstance().getPlayingVideoDuration();
        // A name already timed keeps its first start, so repeated ready states do not restart it.
        if (videoId != null && !mVideoStartTime.containsKey(videoId)) {
            mVideoStartTime.clear();
            mVideoStartTime.put(videoId, SystemClock.elapsedRealtime());
            mVideoStarted = true;
        }
    }

    /**
     * Records the seconds watched of the started video and starts the count again for the next.
     */
    private void videoTimeUpdate() {
        String videoId = VideoPlayerActivity.PlaybackState.getPlayingVideoName();
        // Nothing is recorded when no start was marked for the playing name.
        if (videoId == null || !mVideoStartTime.containsKey(videoId)) {
            return;
        }
        durationInSecs = videoTimerCount;
        recordVideoWatch(videoId);
        mVideoStartTime.remove(videoId);
        mVideoStarted = false;
        // The count restarts for the next video.
        videoTimerCount = 0;
        durationInSecs = 0;
    }

    /**
     * A cast video that ends while the app is in the background: its watch time is recorded and
     * the position follows the cast queue, which plays on by itself.
     */
    private void finishCastBgVideo() {
        Logger.log(LOG, "finishCastBgVideo");
        videoTimeUpdate();
        if (remoteMediaClient != null) {
            updateCastIndex(remoteMediaClient.getCurrentItem());
        }
    }

    /**
     * Moves the selection to the playlist entry that the cast device is playing.
     */
    private void updateCastIndex(MediaQueueItem currentItem) {
        if (currentItem == null || currentItem.getMedia() == null || currentItem.getMedia().getContentId() == null) {
            return;
        }
        String contentId = currentItem.getMedia().getContentId();
        for (int itr = 0; itr < getPlaylistSize(); itr++) {
            // The first playlist id found in the content URL wins; the panel is updated only when
            // the selection changes.
            if (contentId.contains(myPlayList.get(itr))) {
                if (itr != getAdapterSelectedPos()) {
                    setAdapterSelectedPos(itr);
                    currentlyPlayVideo();
                    setVideoPanelPos();
                }
                break;
            }
        }
    }

    /**
     * The streaming data source (with the bandwidth meter) is made here, before the player that
     * uses it.
     */
    private MediaSource.Factory createMediaSourceFactory() {
        if (BANDWIDTH_METER == null) {
            BANDWIDTH_METER = new DefaultBandwidthMeter.Builder(videoPlayerActivity).build();
        }
        if (DSFStreaming == null) {
            DefaultHttpDataSource.Factory httpFactory = new DefaultHttpDataSource.Factory()
                    .setUserAgent(Util.getUserAgent(videoPlayerActivity, TAG))
                    .setAllowCrossProtocolRedirects(true)
                    .setTransferListener(BANDWIDTH_METER);
            DSFStreaming = new DefaultDataSource.Factory(videoPlayerActivity, httpFactory)
                    .setTransferListener(BANDWIDTH_METER);
        }
        return new DefaultMediaSourceFactory(DSFStreaming);
    }

    /**
     * Downloaded videos are stored AES/CTR encrypted; the local data source decrypts them as they
     * are read, from any position.
     */
    private void initializeEncrypt() {
        final SecretKeySpec keySpec = new SecretKeySpec(EncryptKey.AES_PASSWORD.getBytes(), AES_ALGORITHM);
        final byte[] iv = EncryptKey.AES_PASSWORD.getBytes();
        // Each open request gets its own data source instance.
        dataSourceFactory = () -> new EncryptedFileDataSource(keySpec, iv);
    }

    /**
     * Opens an encrypted file decrypted from the given plain position. CTR keeps one counter per
     * 16-byte block, so the counter of the block holding the position is computed and the bytes
     * before the position in that block are skipped.
     */
    private static InputStream openDecryptedStream(File file, long position, SecretKeySpec keySpec, byte[] iv) throws IOException {
        try {
            // For position 37: block 2 and skip 5, so the counter is IV + 2, 32 file bytes are
            // skipped and 5 decrypted bytes are read and dropped.
            long block = position / 16;
            int skip = (int) (position % 16);
            // The IV is read as an unsigned big-endian number.
            BigInteger counter = new BigInteger(1, iv).add(BigInteger.valueOf(block));
            byte[] counterBytes = counter.toByteArray();
            byte[] blockIv = new byte[16];
            // Keeps the low 16 bytes, so the counter wraps like the cipher's own.
            int copy = Math.min(16, counterBytes.length);
            System.arraycopy(counterBytes, counterBytes.length - copy, blockIv, 16 - copy, copy);
            Cipher cipher = Cipher.getInstance(AES_TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, keySpec, new IvParameterSpec(blockIv));
            FileInputStream fileInput = new FileInputStream(file);
            long toSkip = block * 16;
            // skip may skip fewer bytes than asked, so it loops; a return of 0 or less stops it.
            while (toSkip > 0) {
                long skipped = fileInput.skip(toSkip);
                if (skipped <= 0) {
                    break;
                }
                toSkip -= skipped;
            }
            InputStream input = new CipherInputStream(fileInput, cipher);
            while (skip > 0) {
                if (input.read() == -1) {
                    break;
                }
                skip--;
            }
            return input;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    /**
     * Reads a downloaded (encrypted) video file for the player.
     */
    private static final class EncryptedFileDataSource extends BaseDataSource {
        private final SecretKeySpec keySpec;
        private final byte[] iv;
        private Uri uri;
        private InputStream input;
        private long bytesRemaining;
        private boolean opened;

        EncryptedFileDataSource(SecretKeySpec keySpec, byte[] iv) {
            // false marks a local file source rather than a network one.
            super(false);
            this.keySpec = keySpec;
            this.iv = iv;
        }

        @Override
        public long open(DataSpec dataSpec) throws IOException {
            uri = dataSpec.uri;
            transferInitializing(dataSpec);
            File file = new File(uri.getPath());
            input = openDecryptedStream(file, dataSpec.position, keySpec, iv);
            // Counter mode without padding keeps the file as long as the plain video, so the file
            // length minus the start gives the bytes left; a start past the end throws
            // EOFException.
            bytesRemaining = dataSpec.length != C.LENGTH_UNSET ? dataSpec.length : file.length() - dataSpec.position;
            if (bytesRemaining < 0) {
                throw new EOFException();
            }
            opened = true;
            transferStarted(dataSpec);
            return bytesRemaining;
        }

        @Override
        public int read(byte[] buffer, int offset, int length) throws IOException {
            if (length == 0) {
                return 0;
            }
            if (bytesRemaining == 0) {
                return C.RESULT_END_OF_INPUT;
            }
            // Reads at most what is left of the requested range.
            int read = input.read(buffer, offset, (int) Math.min(length, bytesRemaining));
            if (read == -1) {
                return C.RESULT_END_OF_INPUT;
            }
            bytesRemaining -= read;
            bytesTransferred(read);
            return read;
        }

        @Nullable
        @Override
        public Uri getUri() {
            return uri;
        }

        @Override
        public void close() throws IOException {
            uri = null;
            try {
                if (input != null) {
                    input.close();
                }
            } finally {
                input = null;
                // transferEnded is reported once per successful open.
                if (opened) {
                    opened = false;
                    transferEnded();
                }
            }
        }
    }

    /**
     * Sets whether the network is metered (mobile data), whether HLS streams are configured, and
     * marks auto as the chosen quality.
     */
    private void checkForQuality() {
        ConnectivityManager connectivityManager = (ConnectivityManager) videoPlayerActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities capabilities = connectivityManager != null
                ? connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork()) : null;
        VideoQualitySettings.MOBILE_NET_TYPE = capabilities != null
                && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR);
        // HLS mode is on whenever an HLS base URL is configured.
        mHlsMode = !GeneralUtils.isNullOrEmpty(VideoLibrary.getInstance().getmBaseHlsUrl());
        // previousQuality starts at auto, so picking auto again only shows the controls.
        previousQuality = R.id.id_quality_auto;
        changeQualityTextColor(R.id.id_quality_auto);
    }

    /**
     * Auto quality on mobile data starts low until auto is chosen on purpose. Otherwise a quality
     * measured before is reused, or the network is measured now.
     */
    private void checkForDownloadSpeed() {
        // On mobile data, auto starts at the low quality until auto is chosen again from the panel
        // (mobileDataAutoClicked).
        if (VideoQualitySettings.MOBILE_NET_TYPE && !mobileDataAutoClicked) {
            VideoQualitySettings.VIDEO_QUALITY_CURRENT = VideoQualitySettings.VIDEO_QUALITY_LOW;
            setLiveStreamPlayer();
        } else if (PreferenceData.getInstance().IsKeyContains(VideoQualitySettings.VIDEO_QUALITYAutoKey)
                && VideoQualitySettings.getVideoQualityAuto() > VideoQualitySettings.VIDEO_QUALITY_AUTO) {
            VideoQualitySettings.VIDEO_QUALITY_CURRENT = VideoQualitySettings.getVideoQualityAuto();
            setLiveStreamPlayer();
        } else {
            detectNetworkStrength();
        }
    }

    /**
     * Samples the download speed on VideoQualitySettings.mURL; the task picks the quality and
     * starts the stream.
     */
    private void detectNetworkStrength() {
        // The retries and the last quality reading start over.
        mTries = 0;
        mConnectionClass = ConnectionQuality.UNKNOWN;
        new BandwidthSamplingTask().execute(VideoQualitySettings.mURL);
    }

    /**
     * Keeps the player's current parameters, including any overrides, as the base for the next
     * change.
     */
    private void updateTrackSelectorParameters() {
        if (exoPlayer != null) {
            trackSelectionParameters = exoPlayer.getTrackSelectionParameters();
        }
    }

    /**
     * Negative positions are saved as 0.
     */
    private void updateResumePosition() {
        if (exoPlayer != null) {
            resumePosition = Math.max(0, exoPlayer.getCurrentPosition());
        }
    }

    /**
     * The timer panel covers the player: playback pauses and the controls hide.
     */
    private void openTimerOnUiThread() {
        if (IsPlayerAvailable()) {
            exoPlayer.setPlayWhenReady(false);
        }
        if (controller != null) {
            controller.setPlayIcon();
            controller.hide();
        }
        if (mClockLyt != null) {
            mClockLyt.setVisibility(View.GONE);
        }
        if (setTimerDialogView != null) {
            setTimerDialogView.setStartTimerButtonVisibility();
        }
    }

    /**
     * Closes the timer panel, gives the player its touches back and resumes as the user left it.
     */
    private void unLock() {
        if (setTimerDialogView != null && setTimerDialogView.mFullLayout != null) {
            setTimerDialogView.mFullLayout.setVisibility(View.GONE);
        }
        setPlayerScreenAlive(true);
        if (mVideoPlayerContainer != null) {
            mVideoPlayerContainer.setOnTouchListener(this);
        }
        playMedia(isUserInPlayerState);
    }

    /**
     * playState true resumes through the play-mode checks; false leaves the player paused.
     */
    private void playMediaOnUiThread(boolean playState) {
        // Skipped when detached, without a player, or while casting.
        if (!isAdded() || !IsPlayerAvailable()) {
            return;
        }
        if (mCastSession != null && mCastSession.isConnected()) {
            return;
        }
        if (playState) {
            onPlayerStateUsingPlayModeFlag();
        } else {
            exoPlayer.setPlayWhenReady(false);
            if (controller != null) {
                controller.setPlayIcon();
            }
        }
    }

    private void onTimerStartNoticeTimeout() {
        hideClockAfterTimerStart();
    }

    private void onTimerStopNoticeTimeout() {
        hideClockAfterTimerStop();
    }

    private void applyAnchorFullView() {
        if (mAnchorLyt != null) {
            mAnchorLyt.setLayoutParams(mAnchorLytParam);
        }
    }

    private void applyHeaderAnimation(View view, boolean isEnter) {
        animateHeaderView(view, isEnter);
    }

    private void updateAdapterPosition() {
        if (isThumbnailViewNotNull(mHorizontalThumbView) && mHorizontalThumbView.getAdapter() != null) {
            ((PlayerThumbAdapter) mHorizontalThumbView.getAdapter()).updatePosition(getAdapterSelectedPos());
        }
    }

    private void runSmoothScroll() {
        if (isThumbnailViewNotNull(mHorizontalThumbView)) {
            mHorizontalThumbView.smoothScrollToPosition(getAdapterSelectedPos());
        }
    }

    /**
     * Switches between full screen and the thumbnail view. The first call, from onCreateView,
     * runs before isBounceAnim is set, so it only sets the state and the headers.
     */
    private void fullScreenView() {
        // Each call flips the mode.
        IsPlayingFullScreen = !IsPlayingFullScreen;
        Logger.log(TAG, "fullScreenView IsPlayingFullScreen " + IsPlayingFullScreen);
        if (IsPlayingFullScreen) {
            mFSHeaderLyt.setVisibility(View.VISIBLE);
            SetVideoTittle();
            setVideoPlayerFullView();
        } else {
            mFSHeaderLyt.setVisibility(View.GONE);
            mVideoTittleTxt.setVisibility(View.GONE);
            setVideoPlayerThumbView();
        }
        // The loader's placement follows the new mode.
        setBlackViewParams(mEncryptDecryptLoader != null && mEncryptDecryptLoader.getVisibility() == View.VISIBLE);
        // The route button follows the mode too: it is shown only outside full screen and when a
        // device exists.
        CastDeviceAvailable(isCastDevice);
    }

    /**
     * fullViewStep3 to fullViewStep9 and thumbViewStep2 are the start and end actions of the
     * animations in the two layout switches.
     */
    private void fullViewStep3() {
        hideThumbViewForFullView();
    }

    private void fullViewStep4() {
        setAnchorFullView();
    }

    private void fullViewStep5() {
        showControllerForFullView();
    }

    private void fullViewStep6() {
        showBlackLayerForFullView();
    }

    private void fullViewStep7() {
        hideHeaderBackground();
    }

    private void fullViewStep8() {
        hidePlayNextButton();
    }

    private void fullViewStep9() {
        hidePlayPreviousButton();
    }

    private void thumbViewStep2() {
        setAnchorThumbView();
        showControllerForThumbView();
    }

    /**
     * The child lock: locked hides the controls and shows the unlock button; unlocking (a long
     * press on that button) gives them back.
     */
    private void controlLockAndUnlock() {
        setLockEnabled(!isLockEnabled());
        Logger.log(TAG, "controlLockAndUnlock isLockEnabled " + isLockEnabled());
        if (isLockEnabled()) {
            // Locking hides the controller and its anchor.
            hideControllerAndAnchor();
            setFSUnlockToggleVisibility(true, 1);
        } else {
            setFSUnlockToggleVisibility(false, 2);
            hideLockMessage();
            if (controller != null) {
                controller.setVisibility(View.VISIBLE);
            }
        }
    }

    private void hideLockMessage() {
        if (mLockMsgTxtView != null) {
            mLockMsgTxtView.animate().cancel();
            mLockMsgTxtView.setVisibility(View.GONE);
        }
    }

    /**
     * Cast listeners are attached in onResume once a cast context exists. Without Google Play
     * services there is none, and the route button stays hidden.
     */
    private void initializeChromeCast() {
        try {
            mCastContext = CastContext.getSharedInstance(videoPlayerActivity);
            // The route button follows each cast state change while the listener is registered,
            // from onResume to onPause.
            mCastStateListener = newState -> CastDeviceAvailable(newState != CastState.NO_DEVICES_AVAILABLE);
            CastDeviceAvailable(mCastContext.getCastState() != CastState.NO_DEVICES_AVAILABLE);
            if (mCastSession == null) {
                mCastSession = mCastContext.getSessionManager().getCurrentCastSession();
            }
        } catch (Exception e) {
            // Without a cast context the route button is hidden and onResume skips the cast
            // listeners.
            Logger.log(LOG, "initializeChromeCast cast is not available " + e.getLocalizedMessage());
            mCastContext = null;
            CastDeviceAvailable(false);
        }
    }

    /**
     * The cast queue: one item per playlist entry. A downloaded video is served from this device
     * through the local server, any other streams from the quality URL.
     */
    private void getMediaQueueItems() {
        // Index i of the queue is playlist entry i, which castVideo relies on when it loads from
        // the selection index.
        mediaQueueItems = new MediaQueueItem[getPlaylistSize()];
        for (int itr = 0; itr < getPlaylistSize(); itr++) {
            String videoId = myPlayList.get(itr);
            VideoPropertyVO property = VideoLibrary.getInstance().getVideoPropertyList(videoId);
            String contentUrl = VideoLibrary.getInstance().getmBaseQualityProUrl() + property.getmVideoUrl();
            if (VideoLibrary.getInstance().getDownloadedVideoList().contains(videoId)) {
                // A downloaded entry is served locally only if its file still exists and the
                // server returns an address; otherwise the stream URL is kept.
                File localFile = new File(VideoLibrary.getInstance().getVideoPath(videoPlayerActivity, videoId));
                if (localFile.exists()) {
                    String localUrl = serveLocalFile(videoId, localFile);
                    if (localUrl != null) {
                        contentUrl = localUrl;
                    }
                }
            }
            com.google.android.gms.cast.MediaMetadata metadata =
                    new com.google.android.gms.cast.MediaMetadata(com.google.android.gms.cast.MediaMetadata.MEDIA_TYPE_MOVIE);
            metadata.putString(com.google.android.gms.cast.MediaMetadata.KEY_TITLE, property.getmDisplayName());
            String thumbUrl = VideoLibrary.getInstance().getVideoThumbUrl(videoId);
            if (!GeneralUtils.isNullOrEmpty(thumbUrl)) {
                metadata.addImage(new WebImage(Uri.parse(thumbUrl)));
            }
            // Every item is sent as buffered MP4 with the display name and any thumbnail; autoplay
            // lets the receiver start each item when it becomes current.
            MediaInfo mediaInfo = new MediaInfo.Builder(contentUrl)
                    .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                    .setContentType("video/mp4")
                    .setMetadata(metadata)
                    .build();
            mediaQueueItems[itr] = new MediaQueueItem.Builder(mediaInfo).setAutoplay(true).build();
        }
    }

    /**
     * Starts the local server on first use and returns the address of the decrypted file.
     */
    private String serveLocalFile(String videoId, File localFile) {
        try {
            // One server serves all entries and is started on first use; it decrypts with the same
            // key and IV as local playback, from any byte position.
            if (localFileStreamingServer == null) {
                final SecretKeySpec keySpec = new SecretKeySpec(EncryptKey.AES_PASSWORD.getBytes(), AES_ALGORITHM);
                final byte[] iv = EncryptKey.AES_PASSWORD.getBytes();
                localFileStreamingServer = new LocalHTTPServer((file, position) -> openDecryptedStream(file, position, keySpec, iv));
                localFileStreamingServer.start();
            }
            // The file is registered under the id plus .mp4; the returned address goes into the
            // queue item.
            return localFileStreamingServer.addFile(videoId + ".mp4", localFile);
        } catch (IOException e) {
            Logger.error(LOG, "serveLocalFile failed", e);
            return null;
        }
    }

    /**
     * Runs when the activity finishes: pending work, cast listeners and the local server go.
     */
    private void clearView() {
        // Drops every pending runnable, including loads, buffering polls and the background cast
        // finish.
        handler.removeCallbacksAndMessages(null);
        if (remoteMediaClient != null) {
            remoteMediaClient.removeProgressListener(this);
        }
        if (mCastContext != null) {
            if (mCastStateListener != null) {
                mCastContext.removeCastStateListener(mCastStateListener);
            }
            mCastContext.getSessionManager().removeSessionManagerListener(mSessionManagerListener, CastSession.class);
        }
        stopLocalServer();
        if (controller != null) {
            controller.destroy();
        }
        if (mHorizontalThumbView != null) {
            mHorizontalThumbView.removeOnScrollListener(onScrollListener);
        }
    }

}
