package com.syvinor.tamilapp.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.annotation.Nullable;
import androidx.lifecycle.viewmodel.CreationExtras;
import androidx.recyclerview.widget.RecyclerView;

import com.syvinor.tamilapp.R;
import com.syvinor.tamilapp.activity.VideoPlayerActivity;
import com.syvinor.tamilapp.customview.ProgressWheel;
import com.syvinor.tamilapp.customview.TimerDialogView;
import com.syvinor.tamilapp.customview.VideoControllerView;
import com.syvinor.tamilapp.dialog.ParentalControlDialog2;
import com.syvinor.tamilapp.manager.AnalyticsManager;
import com.google.android.exoplayer2.DeviceInfo;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.MediaMetadata;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.Tracks;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.text.CueGroup;
import com.google.android.exoplayer2.trackselection.TrackSelectionParameters;
import com.google.android.exoplayer2.video.VideoSize;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import logging.Logger;

import org.jetbrains.annotations.NotNull;

/**
 * Player screen fragment. It drives local playback and its controller, falls back to the local
 * player whenever a Cast session ends or fails, and samples bandwidth to pick a stream quality.
 * Most Player.Listener callbacks only forward to the interface defaults.
 */
public class VideoPlayerFragments extends BaseFragment implements View.OnClickListener, View.OnTouchListener, VideoControllerView.MediaPlayerControl, callbacks.OnTrackSelectedListener, callbacks.BaseListener, TimerDialogView.TimerDialogCallback, ParentalControlDialog2.DialogListener, VideoControllerView.PlayerAnchorListener, Player.Listener, com.syvinor.tamilapp.volley.BaseUrlUpdater.BaseUrlListener, AudioManager.OnAudioFocusChangeListener, View.OnLongClickListener, com.google.android.gms.cast.framework.media.d_2.e_2, q5.k_2<com.google.android.gms.cast.framework.media.d_2.c_2> {
	public com.google.android.exoplayer2.j_2 exoPlayer;
	private RelativeLayout mVideoPlayerBlackLyr;
	public boolean isLockEnabled;
	private boolean isBackHomePressed;
	private VideoControllerView controller;
	private ProgressWheel mEncryptDecryptLoader;
	private boolean IsPlayingFullScreen;
	private boolean mIsAutoStreamQuality;
	private boolean isHomeButtonPressed;
	private int mTries;
	private ArrayList<String> myPlayList;
	private RecyclerView mHorizontalThumbView;
	private int mAdapterSelectedPos;
	private com.syvinor.tamilapp.connectionClass.DeviceBandwidthSampler mDeviceBandwidthSampler;
	private com.syvinor.tamilapp.connectionClass.ConnectionQuality mConnectionClass;
	private TextView mChromeCastTxtView;
	private RelativeLayout mClockLyt;
	public k5.b_2 mCastSession;
	private boolean isPlayerScreenAlive;
	private com.google.android.gms.cast.framework.a_2 mCastContext;
	private VideoPlayerActivity videoPlayerActivity;
	/**
	 * 1, 2 and 3 are ExoPlayer's audio, video and text track types. Every other type is treated as
	 * unsupported.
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
    /**
     * The streaming flag lives in PlaybackState, not in this fragment, so every reader sees the
     * same value.
     */
    private boolean isStreamingUrl() {
        return com.syvinor.tamilapp.model.PlaybackState.getInstance().isStreamingUrl();
    }

    private void setStreamingUrl(boolean streamingUrl) {
        com.syvinor.tamilapp.model.PlaybackState.getInstance().setIsStreamingUrl(streamingUrl);
    }
	private TrackSelectionParameters trackSelectionParameters;
	private Handler handler;
	private boolean isUserInPlayerState;
	private boolean mHlsMode;
	private BroadcastReceiver mNoisyReceiver;
	private Runnable bufferingRunnable;

	private void resetAdapterPosition() {
		this.setAdapterPosition(20181);
	}

	private void onBufferLooping() {
		// Posts the runnable once, after 1000 ms. Any further looping has to come from the
		// runnable reposting itself.
		this.handler.postDelayed(this.bufferingRunnable, 1000L);
	}

	private void reSetUserSelectedHlsMode() {
		if (this.mHlsMode) {
			this.isStreamingUrl();
		}

	}

	private void setAdapterSelectedPos(int position) {
		// Negative positions clamp to 0. There is no upper bound against the playlist size here.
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
			// Alpha 0 hides the strip but keeps its place in the layout, unlike GONE.
			this.mHorizontalThumbView.setAlpha(0.0F);
		}

	}

	private void showControllerForFullView() {
        controller.show();
	}

	private void showBlackLayerForFullView() {
		// Animates the layer to fully opaque from whatever alpha it currently has.
		this.mVideoPlayerBlackLyr.animate().alpha(1.0F);
	}

	private void showControllerForThumbView() {
        controller.show();
	}

	@Override
	public void FooterHeadHide() {
	}

	@Override
	public void OnBaseAPIUpdated() {
		// Re-checks the path and starts playback once the base URL has been updated.
		this.CheckPathAndPlayVideo();
	}

	@Override
	public boolean canPause() {
		return true;
	}

	@Override
	public int getBufferPercentage() {
		return this.exoPlayer.B();
	}

	@NotNull
	@Override
	public CreationExtras getDefaultViewModelCreationExtras() {
		return androidx.lifecycle.i_2.a(this);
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

	@Override
	public void onAudioAttributesChanged(AudioAttributes audioAttributes) {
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
		// Loading changes are only logged here. Nothing in the player state changes.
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

	@Override
	public void onSaveInstanceState(Bundle bundle) {
		// trackSelectionParameters must already be set when state is saved, or toBundle throws.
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

	@Override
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

	public void unregisterNoisyReceiver() {
		// Does nothing when detached. unregisterReceiver throws if the receiver is not registered,
		// so call this only after registering it.
		if (getActivity() != null) {
			getActivity().unregisterReceiver(mNoisyReceiver);
		}
	}

	public interface VideoFragmentViewCreatedListener {
		void onVideoFragmentViewCreated();
	}

	private class BandwidthStateListener implements com.syvinor.tamilapp.connectionClass.ConnectionClassManager.BandwidthStateChangeListener {

        @Override
        public  void onBandwidthStateChange(com.syvinor.tamilapp.connectionClass.ConnectionQuality bandwidthState) {
			// Keeps the latest reported quality. onPostExecute reads it after each sampling round.
			mConnectionClass = bandwidthState;
		}
	}

    private class CastSessionListener implements k5.p_2<k5.b_2> {
        @Override
        public void onSessionEnded(k5.b_2 cast_Session, int i) {
            // Clears the field only if it still holds the session that ended, so a newer session
            // stored there is kept.
            if (cast_Session == mCastSession) {
                mCastSession = null;
            }
            // The remote position is reset before local playback resumes.
            com.syvinor.tamilapp.model.PlaybackState.getInstance().setRemoteVideoCurrentPos(0L);
            Logger.log("SingleVideoPlayer Cast", "onCastStateChanged onSessionEnded ");
            // The local server is stopped before the local player restarts.
            stopLocalServer();
            playLocalMediaPlayer();
        }

        @Override
        public void onSessionEnding(k5.b_2 cast_Session) {
            Logger.log("SingleVideoPlayer Cast", "onCastStateChanged onSessionEnding ");
            if (controller != null) {
                controller.resetMediaPlayerTimer();
            }
        }

        @Override
        public void onSessionResumeFailed(k5.b_2 cast_Session, int i) {
            Logger.log("SingleVideoPlayer Cast", "onCastStateChanged onSessionResumeFailed " + i);

            // A failed resume hands playback back to the local player.
            playLocalMediaPlayer();
        }

        @Override
        public void onSessionResumed(k5.b_2 castSession, boolean z) {
            mCastSession = castSession;
            mCastContext.e().b(true);
            Logger.log("SingleVideoPlayer Cast", "onCastStateChanged onSessionResumed ");
        }

        @Override
        public void onSessionResuming(k5.b_2 cast_Session, String str) {
            Logger.log("SingleVideoPlayer Cast", "onCastStateChanged onSessionResuming ");
        }

        @Override
        public void onSessionStartFailed(k5.b_2 cast_Session, int i) {
            Logger.log("SingleVideoPlayer Cast", "onCastStateChanged onSessionStartFailed " + i);
            // A failed start also falls back to local playback.
            playLocalMediaPlayer();
        }

        @Override
        public void onSessionStarted(k5.b_2 castSession, String str) {
            // Skips all work once the fragment is leaving its activity. The activity reference is
            // also needed for the message string below.
            if (!isRemoving() && !isDetached()) {
                if (videoPlayerActivity == null) {
                    return;
                }
                mCastSession = castSession;
                if (mEncryptDecryptLoader != null && mEncryptDecryptLoader.getVisibility() == View.VISIBLE) {
                    mEncryptDecryptLoader.setVisibility(View.GONE);
                }
                Logger.log("SingleVideoPlayer Cast", "onCastStateChanged getFriendlyName " + mCastSession.p().u());
                Logger.log("SingleVideoPlayer Cast", "onCastStateChanged getFriendlyName " + mCastSession.p());
                if (mChromeCastTxtView != null) {
                    // Locale.ENGLISH keeps the formatting independent of the device locale.
                    mChromeCastTxtView.setText(String.format(Locale.ENGLISH, videoPlayerActivity.getString(R.string.vp_chromecast_without_id_msg), new Object[]{mCastSession.p().u()}));
                    mChromeCastTxtView.setVisibility(View.VISIBLE);
                }
                AnalyticsManager.Companion.getInstance()
                        .setEventName("External_Player_Connect")
                        .setMedium("ChromeCast").startTracking();
                NextPreviousArrowClicked(2, 20180);


            }
        }

        @Override
        public void onSessionStarting(k5.b_2 cast_Session) {
            Logger.log("SingleVideoPlayer Cast", "onCastStateChanged onSessionStarting ");
        }


        @Override
        public void onSessionSuspended(k5.b_2 castSession, int i) {
            Logger.log("SingleVideoPlayer Cast", "onCastStateChanged onSessionSuspended " + i);
            if (mCastSession != null) {
                mCastSession.q().K();
            }
            // After a suspension, playback always continues locally, whether or not a session was
            // stored.
            playLocalMediaPlayer();
        }
    }


	@SuppressLint("StaticFieldLeak")
	private class BandwidthSamplingTask extends AsyncTask<String, Void, Void> {

		@Override
		protected Void doInBackground(String... params) {
			// Expects the URL as the first argument. An empty params array throws here, before the
			// try.
			String urlString = params[0];
			try {
				URL url = new URL(urlString);
				URLConnection connection = url.openConnection();
				// Caches are bypassed so the bytes really cross the network and the sampler
				// measures live throughput.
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
			// Runs on the calling thread before doInBackground, so sampling spans the whole
			// download.
			mDeviceBandwidthSampler.startSampling();
		}

		@Override
		protected void onPostExecute(Void v) {
			if (mDeviceBandwidthSampler != null) {
				mDeviceBandwidthSampler.stopSampling();
			}
			// Sample again while the connection quality is still unknown.
			boolean executeAgain = false;
			// Retries at most three times while the quality is still UNKNOWN. A null quality never
			// retries. execute() runs onPreExecute at once on this thread, so startSampling has
			// already been called again before the isSampling check below.
			if (mConnectionClass != null && mConnectionClass == com.syvinor.tamilapp.connectionClass.ConnectionQuality.UNKNOWN && mTries < 3) {
				mTries++;
				executeAgain = true;
				new BandwidthSamplingTask().execute(com.syvinor.tamilapp.model.VideoQualitySettings.mURL);
			}

			// Settles the quality only when no new round is sampling. EXCELLENT maps to 3 and GOOD
			// to 2. Anything else, including UNKNOWN or null, maps to 1.
			if (mDeviceBandwidthSampler != null && !mDeviceBandwidthSampler.isSampling()) {

				if (mConnectionClass == com.syvinor.tamilapp.connectionClass.ConnectionQuality.EXCELLENT) {
					com.syvinor.tamilapp.model.VideoQualitySettings.VIDEO_QUALITY_CURRENT = 3;

				} else if (mConnectionClass == com.syvinor.tamilapp.connectionClass.ConnectionQuality.GOOD) {
					com.syvinor.tamilapp.model.VideoQualitySettings.VIDEO_QUALITY_CURRENT = 2;
				} else {
					com.syvinor.tamilapp.model.VideoQualitySettings.VIDEO_QUALITY_CURRENT = 1;

				}

				Logger.log("ConnectionAsync final ", "" + mIsAutoStreamQuality);
				com.syvinor.tamilapp.model.VideoQualitySettings.setVideoQualityCurrent(com.syvinor.tamilapp.model.VideoQualitySettings.VIDEO_QUALITY_CURRENT);
				com.syvinor.tamilapp.model.VideoQualitySettings.setVideoQualityAuto(com.syvinor.tamilapp.model.VideoQualitySettings.VIDEO_QUALITY_CURRENT);
				// The counter is reset so the next sampling round gets its full three retries.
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

	class GestureListener extends GestureDetector.SimpleOnGestureListener {

		@Override

		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			// Consumes every scroll so it does not reach other handlers.
			return true;
		}
		@Override
		public boolean onSingleTapUp(MotionEvent event) {
			// The sound plays before the switch, so feedback comes even if the toggle is slow.
			com.syvinor.tamilapp.games.Utility.SoundPlayer.playSound(R.raw.expand_sound);
			toggleFullScreen();
			return true;
		}
	}
}
