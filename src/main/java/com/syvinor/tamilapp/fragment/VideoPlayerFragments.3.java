package com.syvinor.tamilapp.fragment;

import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import androidx.mediarouter.app.MediaRouteButton;

import com.syvinor.tamilapp.R;
import com.syvinor.tamilapp.activity.VideoPlayerActivity;
import com.syvinor.tamilapp.connectionClass.ConnectionClassManager;
import com.syvinor.tamilapp.connectionClass.ConnectionQuality;
import com.syvinor.tamilapp.customview.ProgressWheel;
import com.syvinor.tamilapp.customview.SubOutlineTextView;
import com.syvinor.tamilapp.customview.TimerDialogView;
import com.syvinor.tamilapp.customview.VideoControllerView;
import com.syvinor.tamilapp.dialog.ParentalControlDialog2;
import com.syvinor.tamilapp.games.Utility.SoundPlayer;
import com.syvinor.tamilapp.manager.FileManager;
import com.syvinor.tamilapp.manager.LayoutParamsHelper;
import com.syvinor.tamilapp.model.PlaybackState;
import com.syvinor.tamilapp.model.VideoLibrary;
import com.syvinor.tamilapp.utility.DeviceConfig;
import com.syvinor.tamilapp.utility.GeneralUtils;
import com.syvinor.tamilapp.utility.NetworkUtils;
import com.syvinor.tamilapp.volley.BaseUrlUpdater;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.j_2;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.framework.a_2;
import com.google.android.gms.cast.framework.media.d_2;

import d5.l_2;
import e5.j0_2;
import java.util.ArrayList;
import java.util.Arrays;

import k5.b_2;
import n4.i0_2;
import n4.u_2;
import callbacks.BaseListener;
import callbacks.OnTrackSelectedListener;
import logging.Logger;
import q5.k_2;

public class VideoPlayerFragments extends BaseFragment implements View.OnClickListener,
        View.OnTouchListener, VideoControllerView.MediaPlayerControl, OnTrackSelectedListener,
        BaseListener, TimerDialogView.TimerDialogCallback,ParentalControlDialog2.DialogListener,
        VideoControllerView.PlayerAnchorListener , Player.d_2, BaseUrlUpdater.BaseUrlListener,
        AudioManager.OnAudioFocusChangeListener , View.OnLongClickListener, d_2.e_2,
        k_2<d_2.c_2>{

    private static final String TAG = "SingleVideoPlayer";
    public j_2 exoPlayer;
    private l_2.a_2 dataSourceFactory;
    public TextView mVideoTittleTxt;
    private boolean isClicked, isRecommendedVideoList;
    private int mMenuHeaderHeight, mVPlayerWidth, mFlScnHeaderHeight, mVPlayerTopMargin,
            mMenuBtnWidth, mMenuBtnHeight;
    private RelativeLayout mFSHeaderLyt;
    private String mLastPlayingPath;
    private ArrayList<String> myPlayList;
    private VideoControllerView controller;
    private ImageView mMenuToggleBtn, mLockToggleBtn, mUnlockToggleBtn;
    private SubOutlineTextView mLockMsgTxtView;
    private ProgressWheel mEncryptDecryptLoader;
    private l_2.a_2 DSFStreaming;
    private MediaRouteButton mMediaRouteButton;
    private d_2 remoteMediaClient;
    private LinearLayout mQualityPanelTextLyt;
    private RelativeLayout mQualityPanelLyt, mMediaRouteLyt;
    private boolean mIsAutoStreamQuality, isQualityClicked;
    private MediaQueueItem[] mediaQueueItems;
    private VideoPlayerActivity videoPlayerActivity;
    private ArrayList<String> mPreviousPlayList;
    public b_2 mCastSession;
    private a_2 mCastContext;

    private boolean mHlsMode;

    /**
     * Keeps the latest reported quality in mConnectionClass for later reads.
     */
    private class BandwidthStateListener implements ConnectionClassManager.BandwidthStateChangeListener {
        @Override
        public void onBandwidthStateChange(ConnectionQuality bandwidthState) {
            mConnectionClass = bandwidthState;
        }
    }

    /**
     * Detects simple gesture and perform appropriate action
     * */
    class GestureListener extends GestureDetector.SimpleOnGestureListener {

        /**
         * A single tap plays a sound and toggles full screen, and returning true consumes the tap.
         */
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
     * Records duration and position in PlaybackState on every update, even while the controls are
     * hidden. The progress bar is redrawn only when the anchor is visible or absent. With no
     * controller, nothing is recorded at all.
     */
    private void RemoteMediaPlayerUpdateStreamPosition(long mStreamPosition, long duration) {
        if(controller == null) {
            return;
        }

        Logger.debug("RemoteMediaTimer1 ", "RemoteMediaPlayerUpdateStreamPosition "+mStreamPosition +", "+duration);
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
     * Showing is skipped while the cast session reports d() or c(). Only GONE and VISIBLE are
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
                if(mCastSession != null && ( mCastSession.d() || mCastSession.c())) {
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

    private void SetToggleMenuButton() {
        LayoutParamsHelper.INSTANCE.setRelativeLayoutParams(mFSHeaderLyt,0, mFlScnHeaderHeight);

        mLockToggleBtn.setOnClickListener(this);
        // Right margin is 20% of the button height, for example 100 gives 20.
        LayoutParamsHelper.INSTANCE.setRelativeLayoutParams(mLockToggleBtn, mMenuBtnWidth, mMenuBtnHeight, 0, 0, (int) (mMenuBtnHeight * 0.2), 0);

        LayoutParamsHelper.INSTANCE.setRelativeLayoutParams(mUnlockToggleBtn, mMenuBtnWidth, mMenuBtnHeight, 0, (int) (mMenuBtnHeight * 0.18), (int) (mMenuBtnHeight * 0.18));

        // Adds 5% to the measured hint width so the text is not clipped, for example 400 gives
        // 420.
        int unlockWidth = (int)(1.05f*GeneralUtils.getWidthOfText(mLockMsgTxtView,videoPlayerActivity.getResources().getString(R.string.vp_hint_unlock)));
        LayoutParamsHelper.INSTANCE.setRelativeLayoutParams(mLockMsgTxtView,unlockWidth,mMenuBtnHeight , 0, (int) (mMenuBtnHeight * 0.2), (int) (mMenuBtnHeight * 0.2));

        mMediaRouteButton.setVisibility(View.INVISIBLE);
        LayoutParamsHelper.INSTANCE.setRelativeLayoutParams(mMediaRouteButton, mMenuBtnWidth, mMenuBtnHeight);

        // Centres the player. For example, a width of 1920 with a 1600 player gives a 160 margin
        // on each side.
        int mVPlayerSideMargin = (DeviceConfig.Width - mVPlayerWidth) / 2;

        // Large screens align with the player's top margin. Others use 15% of the header height,
        // for example 200 gives 30.
        int mMediaRouteMargin = DeviceConfig.DeviceScreenSize.equals("large") ? mVPlayerTopMargin : (int) (mMenuHeaderHeight * 0.15);
        Logger.info("mMediaRouteLyt" + mMediaRouteMargin, ">>>  " + mVPlayerSideMargin);
        LayoutParamsHelper.INSTANCE.setRelativeLayoutParams(mMediaRouteLyt, mMenuBtnWidth, mMenuBtnHeight, 0, mMediaRouteMargin, mVPlayerSideMargin, 0);
    }

    private void SetVideoTittle(){
        mVideoTittleTxt.setVisibility(View.VISIBLE);

        // The title takes 62% of the screen width and 91% of the header height.
        LayoutParamsHelper.INSTANCE.setRelativeLayoutParams(mVideoTittleTxt,(int)(0.62f * DeviceConfig.Width),(int)(0.91f * mFlScnHeaderHeight),(int)(0.25 * mMenuBtnHeight));

        mMenuToggleBtn.setOnClickListener(this);
        LayoutParamsHelper.INSTANCE.backBtnParams(mMenuToggleBtn);
    }

    /**
     * Returns 0..length-1, for example 3 gives {0, 1, 2}. A length of 0 gives an empty array, and
     * a negative one throws NegativeArraySizeException.
     */
    private static int[] addTracksToMaximum(int length) {
        int[] iArr = new int[length];
        for (int i = 0; i < length; i++) {
            iArr[i] = i;
        }
        return iArr;
    }

    /**
     * List form of the same sequence. A negative or zero length gives an empty list.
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
     * Pushes the current video to the front, so the newest entry is at index 0. An out-of-range
     * position adds nothing, and repeats are not filtered.
     */
    private void addVideoToPreviousList() {
        if (myPlayList.size() > getAdapterSelectedPos())
            mPreviousPlayList.add(0, myPlayList.get(getAdapterSelectedPos()));
    }

    /**
     * Resets the quality controls, then picks a source. A valid downloaded copy plays locally,
     * otherwise the video streams. Either way it goes to the cast session when mCastSession.c()
     * holds. getAdapterSelectedPos() must index myPlayList, or the get below throws.
     */
    private void assignVideoToMedia() {
        Logger.debug("SingleVideoPlayer","CheckPathAndPlayVideo isRemoteMediaAvailable "+VideoPlayerActivity.Companion.isRemoteMediaAvailable());
        if(controller != null) {
            controller.setSecondaryProgress(0);
            controller.mQualitySettingsButton.setVisibility(View.GONE);
        }
        mQualityPanelLyt.setVisibility(View.GONE);
        isQualityClicked = false;

        // The black layer is cleared only when not casting.
        if (mCastSession != null && mCastSession.c() ) {
            Logger.debug("SingleVideoPlayer", "CheckPathAndPlayVideo Chrome cast connected here ");
        } else {
            setBlackLayer(false);
        }

        if(controller != null) {
            controller.setAlpha(true);
        }

        String mVideoName = myPlayList.get(getAdapterSelectedPos());
        if (isRecommendedVideoList) {
            // The contains check keeps each name in the list at most once.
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
                if(mCastSession != null && mCastSession.c()) {
                    controller.mQualitySettingsButton.setVisibility(View.GONE);
                    mQualityPanelLyt.setVisibility(View.GONE);
                    isQualityClicked = false;
                    if(exoPlayer != null && exoPlayer.u()) {
                        exoPlayer.i(false);
                    }
                    castVideo(mVideoTittleTxt.getText().toString(), mLastPlayingPath);
                } else {
                    // Local copies use dataSourceFactory, while streams built in buildMediaSource
                    // use DSFStreaming.
                    playVideoWithMedia(new i0_2.b_2(dataSourceFactory).b(MediaItem.fromUri(mLastPlayingPath)));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {

            if (controller != null) {
                controller.setSecondaryProgress(0);
                controller.mQualitySettingsButton.setVisibility(View.VISIBLE);
            }
            setStreamingUrl(true);
            if(NetworkUtils.getInstance().checkInternetConnection(getActivity())) {
                currentlyPlayVideo();
                if (mCastSession != null && mCastSession.c()) {

                    if(exoPlayer != null && exoPlayer.u()) {
                        exoPlayer.i(false);
                    }
                    Logger.debug("SingleVideoPlayer", "setLiveStreamPlayer play on chrome cast");

                    // The cast URL is the base quality URL with the stored video URL appended. No
                    // separator is added, so any slash must already be in one of the two parts.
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
                    Logger.debug(TAG, "CheckPathAndPlayVideo getPlayingVideoName() 1 streaming and chrome cast watch count  " + VideoPlayerActivity.Companion.getPlayingVideoName());
                    Logger.debug(TAG, "CheckPathAndPlayVideo mIsAutoStreamQuality " + mIsAutoStreamQuality);
                    // Source order: HLS mode first, then the speed check for automatic quality,
                    // then the fixed live stream.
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
                // With no connection, the position is saved and the play icon is shown over a
                // black layer. The stream is not started until it is retried.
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
     * Builds an HLS source over DSFStreaming.
     */
    private u_2 buildMediaSource(Uri mUri) {
        Logger.debug("SingleVideoPlayer", "buildMediaSource: uri " + mUri);
        j0_2.n0(mUri);
        return new HlsMediaSource.Factory(DSFStreaming).a(MediaItem.fromUri(mUri));
    }

    /**
     * Loads the whole playlist into an empty remote queue, starting at the selected position. For
     * a non-empty queue, it jumps to the clicked video only when isClicked is set. Any exception
     * falls back to the local player.
     */
    private synchronized void castVideo(String videoTitle, final String videoPath) {

        Logger.debug("SingleVideoPlayer Cast", "castVideo and path " + videoTitle +", "+videoPath);

        if (videoPath != null) {
            try {
                Logger.debug("SingleVideoPlayer Cast", "Trying to cast...");
                if (mCastSession == null) {
                    return;
                }
                remoteMediaClient = mCastSession.q();
                if (remoteMediaClient == null) {
                    return;
                }

                Logger.debug("SingleVideoPlayer Cast", "castVideo remoteMediaClient getItemCount " + remoteMediaClient.h().c());

                int setup = 0;
                // setup defers the queue load until after the logging below, so a full queue is
                // loaded only when the remote queue was empty.
                if (remoteMediaClient.h().c() == 0) {
                    getMediaQueueItems();
                    setup = 1;
                } else {
                    Logger.debug("SingleVideoPlayer Cast", "castVideo remoteMediaClient getAdapterSelectedPos " + (getAdapterSelectedPos()) +", "+remoteMediaClient.h().c());
                    if (isClicked) {

                        // Cleared before jumping so that one click causes at most one jump.
                        isClicked = false;

                        remoteMediaClient.F(this);

                        Logger.debug("SingleVideoPlayer Cast", "castVideo remoteMediaClient getItemIds " + Arrays.toString(remoteMediaClient.h().d()));


                        final int size = mediaQueueItems.length;
                        String playingVideoTitle = myPlayList.get(getAdapterSelectedPos());
                        int itemId = 0;
                        // itemId is the 1-based position of the first queue item whose w().u()
                        // string contains the playing name. It stays 0 when nothing matches.
                        for (int itr = 0; itr < size; itr++) {
                            if (mediaQueueItems[itr].w().u().contains(playingVideoTitle)) {
                                itemId = itr + 1;
                                break;
                            }
                        }

                        Logger.debug("SingleVideoPlayer Cast", "castVideo remoteMediaClient selected indexId " + itemId);
                        MediaQueueItem item = remoteMediaClient.h().a(itemId);
                        if (item == null) {
                            Logger.debug("SingleVideoPlayer Cast", "castVideo remoteMediaClient KEY_TITLE is null " + mediaQueueItems[getAdapterSelectedPos()].w().B().v("com.google.android.gms.cast.metadata.TITLE"));
                        } else {
                            Logger.debug("SingleVideoPlayer Cast", "castVideo remoteMediaClient KEY_TITLE " + item.w().B().v("com.google.android.gms.cast.metadata.TITLE"));
                        }
                        remoteMediaClient.z(itemId, null);


                    }
                    remoteMediaClient.G().b(this);

                    Logger.debug("SingleVideoPlayer Cast", "castVideo remoteMediaClient after getItemCount " + remoteMediaClient.h().c());

                    remoteMediaClient.b(this, 1000);
                }

                Logger.debug("SingleVideoPlayer Cast", "Trying to cast... "+remoteMediaClient.d() +", "+Arrays.toString(remoteMediaClient.h().d()));

                if (setup == 1) {
                    remoteMediaClient.B(mediaQueueItems, (getAdapterSelectedPos()), 1, null).b(this);
                    remoteMediaClient.b(this, 1000);
                }

            } catch (Exception e) {
                Logger.error("CAST_VIDEO", "Problem opening media during loading", e);
                playLocalMediaPlayer();
            }
        }
    }

    /**
     * Turns the child with the matching id red and resets all others to the default colour. Every
     * child must be a TextView, or the cast throws.
     */
    private void changeQualityTextColor(int id) {
        for (int itr = 0; itr < mQualityPanelTextLyt.getChildCount(); itr++) {
            TextView mTextView = (TextView) mQualityPanelTextLyt.getChildAt(itr);
            if (id == mTextView.getId()) {
                mTextView.setTextColor(Color.RED);
            } else {
                mTextView.setTextColor(ContextCompat.b(getContext(), R.color.Black_view_color));
            }
        }
    }

}
