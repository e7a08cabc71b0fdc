package com.syvinor.tamilapp.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import c5.n_2;

import callbacks.BaseListener;
import callbacks.OnTrackSelectedListener;

import com.syvinor.tamilapp.activity.VideoPlayerActivity;
import com.syvinor.tamilapp.application.AppController;
import com.syvinor.tamilapp.connectionClass.ConnectionClassManager;
import com.syvinor.tamilapp.connectionClass.ConnectionQuality;
import com.syvinor.tamilapp.customview.TimerDialogView;
import com.syvinor.tamilapp.customview.VideoControllerView;
import com.syvinor.tamilapp.dialog.ParentalControlDialog2;
import com.syvinor.tamilapp.games.Utility.SoundPlayer;
import com.syvinor.tamilapp.games.Utility.ThreadUtils;
import com.syvinor.tamilapp.manager.AnalyticsManager;
import com.syvinor.tamilapp.model.PlaybackState;
import com.syvinor.tamilapp.model.VideoLibrary;
import com.syvinor.tamilapp.model.VideoPropertyVO;
import com.syvinor.tamilapp.model.VideoQualitySettings;
import com.syvinor.tamilapp.utility.DeviceConfig;
import com.syvinor.tamilapp.utility.GeneralUtils;
import com.syvinor.tamilapp.utility.PreferenceData;
import com.syvinor.tamilapp.utility.WatchHistoryHelper;
import com.syvinor.tamilapp.volley.BaseUrlUpdater;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.c2_2;
import com.google.android.exoplayer2.j_2;
import com.google.android.exoplayer2.trackselection.i_2;
import com.google.android.gms.cast.framework.media.d_2;

import java.util.ArrayList;

import localization.LanguageUtils;
import logging.Logger;

import n4.s0_2;
import n4.u0_2;
import n4.u_2;

import q5.k_2;

public class VideoPlayerFragments extends BaseFragment implements View.OnClickListener,
        View.OnTouchListener, VideoControllerView.MediaPlayerControl, OnTrackSelectedListener,
        BaseListener, TimerDialogView.TimerDialogCallback,
        ParentalControlDialog2.DialogListener, VideoControllerView.PlayerAnchorListener,
        Player.d_2, BaseUrlUpdater.BaseUrlListener, AudioManager.OnAudioFocusChangeListener, View.OnLongClickListener,
        d_2.e_2, k_2<d_2.c_2> {
    private AudioManager mAudioManager;
    private AudioFocusRequest mAudioFocusRequest;
    private int focusId;
    public j_2 exoPlayer;
    private View mVPHeaderBKView;
    private int previousQuality;
    private boolean mIsAutoStreamQuality;
    private boolean isUserInPlayerState;
    private VideoControllerView controller;
    private RelativeLayout mVideoPlayerContainer;
    private i_2 trackSelectionParameters;
    private c2_2 tracks;
    private ImageButton mPlayNextBtn;
    private ImageView mPlayPreviousBtn;
    private TextView mChromeCastTxtView;
    private String mPlayingFromCatName;

    public boolean isLockEnabled;
    private boolean videoQualityTargetApplied;
    private boolean isFullHD;
    private u0_2 trackGroups;
    private TimerDialogView setTimerDialogView;
    private ArrayList<String> myPlayList;
    private long videoTotalDuration;
    private long durationInSecs;
    private u_2 mCurrentVideoSource;
    private boolean isPlayerScreenAlive;
    private boolean isRecommendedVideoList;
    private RelativeLayout mTotalPlayerLyt;
    private boolean mobileDataAutoClicked;
    private boolean mHlsSrcError;
    private boolean mHlsMode;
    private long resumePosition;
    private int mSessionWatchCount;
    private long minimumSecs;
    private int mHlsPlayingQuality;
    private FrameLayout mAnchorLyt;

    private class BandwidthStateListener implements
            ConnectionClassManager.BandwidthStateChangeListener {
        @Override
        public void onBandwidthStateChange(ConnectionQuality bandwidthState) {
            mConnectionClass = bandwidthState;
        }
    }

    class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            SoundPlayer.playSound(com.syvinor.tamilapp.R.raw.expand_sound);
            toggleFullScreen();
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return true;
        }

    }

    private static void animateHeaderView(View view, boolean isLeft) {
        // The resting position is read before the view is moved off, so the animation slides back
        // to it. For example, with x = 100 on the left, the view starts at -115 and moves to 100
        // over 300 ms.
        float curX = view.getX();
        float curY = view.getY();
        view.animate().cancel();
        view.clearAnimation();
        view.setVisibility(View.VISIBLE);
        Logger.info("setThumbScreenParams<<:: " + curX, "<<:: " + curY);
        // Only large screens also move on Y. A view already at 0 on an axis starts where it ends,
        // so it shows no slide on that axis.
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
        // Both views must exist, or nothing is hidden.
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

    private void recordVideoWatch(String videoId) {
        boolean isDownloaded = VideoLibrary.getInstance().getDownloadedVideoList().contains(videoId);
        // Nothing is recorded unless the watched time is strictly longer than minimumSecs.
        // Otherwise the count defaults to one play.
        if (durationInSecs > minimumSecs) {
            int watchCount = 1;
            mSessionWatchCount++;
            Logger.debug("SingleVideoPlayer Cast", "sendDataToMostViewedCountServer videoTimeUpdate (duration / 1000) " + durationInSecs);
            AnalyticsManager.Companion.getInstance().setEventName("Videos_Watched_History").setId(videoId)
                    .setCategory(LanguageUtils.getLanguage()).setSource(isDownloaded ? "Downloaded" : "Streaming")
                    .setMedium(VideoPlayerActivity.Companion.isRemoteMediaAvailable() ? "ChromeCast" : "VideoPlayer")
                    .setValue(Long.valueOf(durationInSecs)).startTracking();
            VideoPropertyVO videoProperty = VideoLibrary.getInstance().getVideoPropertyList(videoId);
            AppController.getInstance().logVideosWatchCountEvent(videoId, videoProperty.getmDisplayName(), durationInSecs, 1);
            long videoLength = videoTotalDuration / 1000L;
            Logger.debug("SingleVideoPlayer Cast", "videoTimeUpdate sendDataToMostViewedCountServer videoLength " + videoLength);
            // Count how many plays of the video the watched time covers
            if (videoLength > 0L && minimumSecs + videoLength < durationInSecs) {
                long modValue = durationInSecs % videoLength;
                Logger.debug("SingleVideoPlayer Cast", "videoTimerCount videoTimerCount " + durationInSecs);
                Logger.debug("SingleVideoPlayer Cast", "videoTimerCount videoLength " + videoLength);
                Logger.debug("SingleVideoPlayer Cast", "videoTimerCount modValue " + modValue);
                float watchRatio = (float) durationInSecs / videoLength;
                // Example with minimumSecs 10 and a 60 s video: 135 s watched leaves 15 s over,
                // which is more than 10, so the count is ceil(2.25) = 3. For 125 s watched, 5 s is
                // left over, so it is floor(2.08) = 2.
                watchCount = (int) (modValue > minimumSecs ? Math.ceil(watchRatio) : Math.floor(watchRatio));
            }
            Logger.debug("SingleVideoPlayer Cast", "videoTimerCount optimizedVideoWatchCount " + watchCount);
            WatchHistoryHelper.insertData(videoId, durationInSecs, watchCount);
        }
    }

    @SuppressLint("NonConstantResourceId")
    private void onQualityClicked(int item) {
        Logger.debug("SingleVideoPlayer", "onQualityClicked isStreamingVideoQualityChange previousQuality " + previousQuality + ", item---> " + item);
        // Tapping the quality already in use does not restart playback. It only shows the controls
        // again, unless they are locked.
        if (previousQuality == item) {
            if (!isLockEnabled)
                controller.show();
            return;
        }
        // previousQuality changes before the switch, so an id with no matching case still counts
        // as the current choice.
        previousQuality = item;
        // The position is saved before the source is rebuilt, so the new quality can resume where
        // the old one stopped.
        resumePosition = getCurrentPosition();
        PlaybackState.getInstance().setVideoCurrentPos((int) resumePosition);
        Logger.debug("SingleVideoPlayer", "onQualityClicked resumePosition " + resumePosition);
        Logger.debug("SingleVideoPlayer", "onQualityClicked mIsAutoStreamQuality " + mIsAutoStreamQuality);
        changeQualityTextColor(item);
         /* Track the ui value display event here */
        switch (item) {
            case com.syvinor.tamilapp.R.id.id_quality_auto:
                AnalyticsManager.Companion.getInstance().setEventName("UI_Action").setId("AUTO Quality").setVariant("VideoPlayer").startTracking();
                // In HLS mode, auto and best both ask for track type 5, good asks for 4 and normal
                // for 2. The progressive settings below are left untouched.
                if (mHlsMode) {
                    onTrackView(5);
                    break;
                }
                mIsAutoStreamQuality = true;
                Logger.debug("mIsAutoStreamQuality ", mIsAutoStreamQuality + ", " + PlaybackState.getInstance().getVideoCurrentPos());
                if (VideoQualitySettings.MOBILE_NET_TYPE) {
                    mobileDataAutoClicked = true;
                }
                // A stored auto quality is reused directly. Without one, the network is measured
                // first.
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

    private void onTrackView(int trackType) {
        // Without parameters nothing is applied, and mHlsPlayingQuality keeps its old value.
        if (trackSelectionParameters == null)
            return;

        if (tracks == null) {
            // The track list is fetched only while it is null, so later calls reuse the first list
            // fetched.
            tracks = exoPlayer.A();
        }
        Logger.debug("SingleVideoPlayer", "  onTrackViewClicked.updated isFullHD>>>>>" + isFullHD);
        Logger.debug("SingleVideoPlayer", "  onTrackViewClicked.updated new one>>>>>" + trackType);
        Logger.debug("SingleVideoPlayer", "  onTrackViewClicked.onTrackView >>>>>>trackIndex>>>>>" + trackType);
        updateTrackSelectorParameters();
        i_2.a_2 builder = trackSelectionParameters.B();
        int trackIndexaft = trackType;
        Logger.debug("SingleVideoPlayer", "  onTrackViewClicked..trcak changed trackType >>>>>>>trackIndexaft>>>>" + trackIndexaft);
        Logger.debug("SingleVideoPlayer", "  onTrackViewClicked..overrides trackGroups >>>tracks.getGroups()>>>>>>>>" + tracks.c().size());
        builder.C();

        // On a full-HD stream, trackType 5 adds no override, so only the cleared builder is
        // applied. For any other case the override goes on the first group of video type only,
        // because of the break.
        boolean addTrack = !(trackIndexaft == 5 && isFullHD);
        Logger.debug("SingleVideoPlayer", "  onTrackViewClicked..trcak changed trackType >>>>>>>addTrack>>>>" + trackType + " --- " + addTrack);
        if (addTrack) {
            for (c2_2.a_2 trackGroupInfo : tracks.c()) {
                // 2 is the video track type
                if (trackGroupInfo.e() == 2) {
                    s0_2 trackGroup = trackGroupInfo.c();
                    builder.A(new n_2(trackGroup, addTracksToMaximum2(trackIndexaft)));
                    break;
                }
            }
        }

        exoPlayer.y(builder.B());
        // This records the requested type even when no video group was found and no override was
        // added.
        mHlsPlayingQuality = trackType;

    }

    private void openTimer(boolean playerState) {
        Logger.debug("SingleVideoPlayer", " openTimer called  isTrue " + playerState);
        if (playerState) {
            // The timer dialog is opened through a post to the main looper. The touch listener is
            // removed so taps cannot reach the player while the timer covers it.
            new Handler(Looper.getMainLooper()).post(() -> openTimerOnUiThread());
            setPlayerScreenAlive(false);
            setTimerDialogView.mFullLayout.setVisibility(View.VISIBLE);
            mVideoPlayerContainer.setOnTouchListener(null);
        } else
            unLock();
    }

    private void parseData() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            String videoId = arguments.getString("videoId");
            mPlayingFromCatName = arguments.getString("playingFromKey");
            isRecommendedVideoList = arguments.getBoolean("isRecommendedList");
            Logger.info("SingleVideoPlayer", "videoId " + videoId);
            Logger.info("SingleVideoPlayer", "mPlayingFromCatName " + mPlayingFromCatName);
            Logger.info("SingleVideoPlayer", "isRecommendedVideoList " + isRecommendedVideoList);
            if (!VideoLibrary.getInstance().getDownloadedVideoList().contains(videoId)) {
                setStreamingUrl(true);
            }
            // A passed playlist is used only for non-recommended lists. Otherwise the single video
            // is added, and only when the list is still empty.
            if (!isRecommendedVideoList && arguments.containsKey("myPlaylist")
                    && arguments.getStringArrayList("myPlaylist") != null) {
                myPlayList.addAll(arguments.getStringArrayList("myPlaylist"));
            } else if (getPlaylistSize() == 0 && !GeneralUtils.isNullOrEmpty(videoId)) {
                myPlayList.add(videoId);
            }
            // Move the selected video to the top of the playlist
            if (myPlayList != null && getPlaylistSize() > 0 && !isRecommendedVideoList && myPlayList.size() > 1) {
                myPlayList.remove(videoId);
                myPlayList.add(0, videoId);
            }
        }
        // The position and duration are reset even when there are no arguments, so a new screen
        // never resumes the previous video.
        PlaybackState.getInstance().setVideoCurrentPos(0, 2);
        PlaybackState.getInstance().setPlayingVideoDuration(0L);
    }

    private void playLocalMediaPlayer() {
        // This does nothing once the player screen is no longer alive. Otherwise it clears the
        // cast flag and plays locally from position 0.
        if (!isPlayerScreenAlive())
            return;
        mChromeCastTxtView.setVisibility(View.GONE);
        VideoPlayerActivity.Companion.setIsRemoteMediaAvailable(false);
        PlaybackState.getInstance().setVideoCurrentPos(0);
        PlaybackState.getInstance().setPlayingVideoDuration(0L);
        seekTo(0);
        CheckPathAndPlayVideo();
    }

    private void playMedia(boolean fromResume) {
        Logger.debug("SingleVideoPlayer", " playMedia called fromResume " + fromResume);
        // Playback starts on the UI thread after a 500 ms delay, not at once.
        ThreadUtils.invokeOnUiThread(() -> playMediaOnUiThread(fromResume), 500L);
    }

    private void playVideoWithMedia(u_2 videoSource) {
        if (exoPlayer != null) {
            mCurrentVideoSource = videoSource;
            exoPlayer.a(videoSource);
            onPlayerStateUsingPlayModeFlag();
            mTotalPlayerLyt.setVisibility(View.GONE);
            Logger.debug("SingleVideoPlayer Cast", "isDataUsageDialogShownAfterAdShow is true means call ad here ");
        }
    }

    private void playerStopFunction() {
        // stop is skipped when the player is already idle.
        if (exoPlayer != null && exoPlayer.h() != Player.STATE_IDLE) {
            exoPlayer.stop();
        }
    }

    private void reSetTrackGroup() {
        // This acts only in HLS mode and only when groups are held. The applied flag is cleared
        // together with the groups.
        if (mHlsMode && trackGroups != null) {
            videoQualityTargetApplied = false;
            trackGroups = null;
        }
    }

    private void releasePlayer() {
        if (exoPlayer != null) {
            Logger.debug("SingleVideoPlayer", "onPlayerStateUsingPlayModeFlag releasePlayer setPlayWhenReady ---------------->>>>>>>>>>" + isUserInPlayerState);
            if (isUserInPlayerState && controller != null) {
                controller.setPlayIcon();
            }
            exoPlayer.i(false);
            // The resume position is taken before any release, while the player still exists.
            updateResumePosition();
            // The player is released only when the activity is gone or finishing. In other cases
            // it is kept, so it can be used again on return.
            if (exoPlayer != null && (getActivity() == null || getActivity().isFinishing())) {
                exoPlayer.release();
                exoPlayer = null;
            }
        }
    }

    private void requestAudiFocus() {

        if (mAudioManager == null)
            mAudioManager = (AudioManager) requireActivity().getSystemService(Context.AUDIO_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            AudioAttributes mPlaybackAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MOVIE)
                    .build();

            // Delayed focus gain is refused, so the request is either granted or refused at once.
            // The result is kept in focusId.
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

    private void resetHlsMode() {
        // After an HLS source error has been flagged, the next play goes back to HLS mode and
        // clears the flag.
        if (mHlsSrcError) {
            mHlsSrcError = false;
            mHlsMode = true;
        }
    }
}
