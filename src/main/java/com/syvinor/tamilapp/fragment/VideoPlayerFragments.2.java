package com.syvinor.tamilapp.fragment;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import androidx.mediarouter.app.MediaRouteButton;

import com.syvinor.tamilapp.activity.VideoPlayerActivity;
import com.syvinor.tamilapp.customview.CustomTextView;
import com.syvinor.tamilapp.customview.ProgressWheel;
import com.syvinor.tamilapp.customview.SubOutlineTextView;
import com.syvinor.tamilapp.customview.TimerDialogView;
import com.syvinor.tamilapp.customview.VideoControllerView;
import com.syvinor.tamilapp.dialog.ParentalControlDialog2;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.trackselection.i_2;
import com.google.android.exoplayer2.ui.PlayerView;
import java.util.ArrayList;

import cast.CastSession;
import source.MediaSource;

public class VideoPlayerFragments extends BaseFragment implements View.OnClickListener,
        View.OnTouchListener, VideoControllerView.MediaPlayerControl,
        listener.OnTrackSelectedListener, listener.BaseListener, TimerDialogView.TimerDialogCallback, ParentalControlDialog2.DialogListener, VideoControllerView.PlayerAnchorListener,
        Player.d_2, com.syvinor.tamilapp.volley.BaseUrlRequest.BaseUrlListener, AudioManager.OnAudioFocusChangeListener, View.OnLongClickListener,
        com.google.android.gms.cast.framework.media.d_2.e_2,
        callback.CastListener<com.google.android.gms.cast.framework.media.d_2.c_2> {

    public com.google.android.exoplayer2.j_2 exoPlayer;
    private boolean viewCreated;
    private boolean isClicked;
    private boolean isBlackViewVisible;
    private boolean castSeeked;
    private VideoControllerView controller;
    private FrameLayout mAnchorLyt;
    private LinearLayout mQualityPanelTextLyt;
    private RelativeLayout mQualityPanelLyt;
    private ImageView mUnlockToggleBtn, mUnlockToggleBtnTemp;
    private ImageView mLockToggleBtn;
    private SubOutlineTextView mLockMsgTxtView;
    private ProgressWheel mEncryptDecryptLoader;
    private RelativeLayout mVideoPlayerContainer;
    private Drawable mQualityPanelImg;
    private RelativeLayout.LayoutParams mAnchorLytParam;
    private RelativeLayout mTotalPlayerLyt;
    private long resumePosition;
    private View view;
    private ImageButton mHomeImgBtn, mPlayNextBtn;
    private ImageView mPlayPreviousBtn;
    private PlayerView mPlayerView;
    private MediaSource mCurrentVideoSource;
    private VideoPlayerActivity videoPlayerActivity;
    private ArrayList<String> mPreviousPlayList;
    private View mVPHeaderBKView;
    private ImageView mVideoPanelLyt;
    private i_2 trackSelectionParameters;
    private RelativeLayout mVideoPlayerBlackLyr;
    private int mVideoFrameWidth;
    private TextView mVideoTittleThumbTxt;
    private RelativeLayout mFSHeaderLyt;
    private MediaRouteButton mMediaRouteButton;
    private RelativeLayout mMediaRouteLyt;
    private ImageView mMenuToggleBtn;
    private int mMenuBtnHeight, mMenuBtnWidth, mFlScnHeaderHeight;
    private TextView mChromeCastTxtView;
    public CastSession mCastSession;

    private ArrayList<String> myPlayList;
    private boolean isPlayerScreenAlive;
    private int currentInt;

    private boolean isHomeButtonPressed;
    private boolean isUserInPlayerState;
    private boolean IsFullScreenThumbToggle;
    public TextView mVideoTittleTxt;

    /**
     * Two paths. On first call it builds the player, attaches it to the view, and starts local
     * playback only when no cast session is connected. On later calls it reuses the existing
     * player and resumes it, unless casting is active.
     */
    private void InitializeExoPlayer() {
        logging.Logger.log("SingleVideoPlayer", "InitializeExoPlayer " + resumePosition + " -------- isUserInPlayerState " + isUserInPlayerState);
        try {
            if (exoPlayer == null) {
                logging.Logger.log("SingleVideoPlayer", "InitializeExoPlayer2 " + resumePosition + " -------- isUserInPlayerState " + isUserInPlayerState);
                com.google.android.exoplayer2.trackselection.e_2 trackSelector =
                        new com.google.android.exoplayer2.trackselection.e_2(videoPlayerActivity, new com.google.android.exoplayer2.trackselection.a_2.b_2());
                com.google.android.exoplayer2.j_2.b_2 builder = new com.google.android.exoplayer2.j_2.b_2(videoPlayerActivity).
                        r(trackSelector).p(createMediaSourceFactory());
                builder.q(new DefaultRenderersFactory(videoPlayerActivity).j(2));
                exoPlayer = builder.h();
                exoPlayer.y(trackSelectionParameters);
                exoPlayer.p(this);
                mPlayerView.setPlayer(exoPlayer);
                if ((mCastSession == null) || !mCastSession.isConnected()) {
                    // A cached source is kept only for streaming URLs or when the selected
                    // playlist item is in the downloaded list. Otherwise it and the resume point
                    // are dropped so stale media is not replayed. This needs myPlayList set and
                    // getAdapterSelectedPos() in range.
                    if (mCurrentVideoSource != null && !com.syvinor.tamilapp.model.PlaybackState.getInstance().isStreamingUrl() &&
                            !com.syvinor.tamilapp.model.VideoLibrary.getInstance().getDownloadedVideoList().contains(myPlayList.get(getAdapterSelectedPos()))) {
                        mCurrentVideoSource = null;
                        resumePosition = 0L;
                    }
                    if (mCurrentVideoSource != null) {
                        logging.Logger.log("SingleVideoPlayer", "InitializeExoPlayer4 " + resumePosition + " -------- isUserInPlayerState " + isUserInPlayerState);
                        exoPlayer.a(mCurrentVideoSource);
                        // A negative resumePosition is raised to 0 before use, so -500 becomes 0
                        // and 42000 stays 42000.
                        resumePosition = Math.max(0, resumePosition);
                        exoPlayer.n(resumePosition);
                        // The black layer is lifted only when it is showing and a connection
                        // exists. Offline it stays up over the restored source.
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
                logging.Logger.log("SingleVideoPlayer", "InitializeExoPlayer exoPlayer not null");
                // While casting, the local player is left idle so the remote device alone plays.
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
     * Expects view inflated, mQualityPanelImg loaded and mVideoFrameWidth measured, since sizes
     * below are derived from them.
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
        // Ids and labels are matched by index, so quality_txt_array needs at least as many entries
        // as quality_txt_ids, or the loop throws.
        TypedArray qualityTxtIds = getResources().obtainTypedArray(com.syvinor.tamilapp.R.array.quality_txt_ids);
        String[] qualityTxt = getResources().getStringArray(com.syvinor.tamilapp.R.array.quality_txt_array);
        for (int i = 0; i < qualityTxtIds.length(); i++) {
            CustomTextView textView = new CustomTextView(getActivity());
            // An entry that is not a resource yields id 0, leaving that label without a usable id
            // for click handling.
            textView.setId(qualityTxtIds.getResourceId(i, 0));
            textView.setOnClickListener(this);
            textView.setMaxLines(1);
            textView.setTextColor(ContextCompat.getColor(videoPlayerActivity, com.syvinor.tamilapp.R.color.Black_view_color));
            textView.setText(qualityTxt[i]);
            textView.setGravity(Gravity.CENTER_HORIZONTAL);
            // Text size is 7.5% of the panel image height. A 400 px drawable gives 30 px text.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mQualityPanelImg.getIntrinsicHeight() * 0.075F);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.weight = 1.0f;
            params.gravity = Gravity.CENTER_HORIZONTAL;
            mQualityPanelTextLyt.addView(textView, params);
        }
        TextView id_quality_auto = (TextView) view.findViewById(com.syvinor.tamilapp.R.id.id_quality_auto);
        id_quality_auto.setTextColor(Color.RED);
        mPlayerView = (PlayerView) view.findViewById(com.syvinor.tamilapp.R.id.videoSurface);
        mChromeCastTxtView = (TextView) view.findViewById(com.syvinor.tamilapp.R.id.id_chrome_cast_msg_txt);
        // Cast message size is 3% of the frame width. 1280 px gives 38.4 px, and an unmeasured
        // width of 0 gives 0 px text.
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
        // Cast button setup failures are logged so the rest of the player still initialises.
        try {
            cast.CastButtonFactory.setUpMediaRouteButton(getActivity(), mMediaRouteButton);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * mFlScnHeaderHeight must be set first. Height is 85% of the header, and width keeps the
     * drawable's aspect ratio. A 100 px header gives 85 px, and a 60x40 drawable gives 85 / 40 *
     * 60 = 127.5, truncated to 127. Float division avoids integer truncation. An intrinsic height
     * of 0 divides to infinity, which casts to Integer.MAX_VALUE.
     */
    private void MeasureMenuButton() {
        Drawable menuBackBtn = resources.DrawableHelper.ColorResolver.getDrawable(videoPlayerActivity, com.syvinor.tamilapp.R.drawable.ic_tracing_back);
        mMenuBtnHeight = (int) (mFlScnHeaderHeight * 0.85F);
        mMenuBtnWidth = (int) ((float) mMenuBtnHeight / (float) menuBackBtn.getIntrinsicHeight() * (float) menuBackBtn.getIntrinsicWidth());
    }

    private void MenButtonActualState() {
        // Skipped when detached or in thumbnail fullscreen, so that toggle's image is not
        // overwritten.
        if (getActivity() != null && !IsFullScreenThumbToggle) {
            mMenuToggleBtn.setImageResource(com.syvinor.tamilapp.R.drawable.selector_vp_fullscreen_menu_btn);
        }
    }

    /**
     * key is not read. Order matters: loader on, elapsed time recorded, position moved, panel and
     * arrows refreshed, and only then is the old source cleared and the player stopped.
     */
    private void NextPreviousArrowClicked(int key, int position) {
        resetHlsMode();
        SetEncryptDecryptLoaderVisibility(true, 6);
        videoTimeUpdate();
        setAdapterPosition(position);
        setVideoPanelPos();
        PreviousNextArrowController();
        logging.Logger.log("SingleVideoPlayer", "onPlayerStateUsingPlayModeFlag NextPreviousArrowClicked called ------------------->>>>>>>>>> isUserInPlayerState " + isUserInPlayerState);
        // Cleared so the next start loads the newly selected item instead of reusing the previous
        // source.
        mCurrentVideoSource = null;
        if (exoPlayer != null) {
            exoPlayer.n(0L);
        }
        playerStopFunction();
        if (mCastSession == null) {
            controller.setAlpha(true);
        }
        if (controller != null) {
            controller.resetMediaPlayerTimer();
        }
        // Progress and currentInt start again at 0 for the new item.
        if (controller != null && controller.mProgress != null) {
            controller.mProgress.setProgress(0);
            controller.setSecondaryProgress(0);
            currentInt = 0;
        }
        if (isHomeButtonPressed()) {
            setHomeButtonPressed(false);
        }
        // Set just before starting, so the new video plays as if the user is watching.
        setUserInPlayerState(true);
        CheckPathAndPlayVideo();
    }

    /**
     * Shared position and duration are zeroed before advancing, so the next video does not inherit
     * the finished one's values.
     */
    private void OnExoPlayerEndState() {
        com.syvinor.tamilapp.model.PlaybackState.getInstance().setVideoCurrentPos(0);
        com.syvinor.tamilapp.model.PlaybackState.getInstance().setPlayingVideoDuration(0L);
        currentlyPlayVideo();
        isClicked = true;
        NextPreviousArrowClicked(1, 20181);
    }

    private void OnExoPlayerReadyState(boolean playWhenReady) {

        logging.Logger.log("SingleVideoPlayer", "OnExoPlayerReadyState... playWhenReady " + playWhenReady + ", " + resumePosition);
        logging.Logger.log("SingleVideoPlayer", "OnExoPlayerReadyState... playWhenReady " + playWhenReady + ", " + isUserInPlayerState);
        // The first ready state marks the view as created, which enables the rebuild path in
        // InitializeExoPlayer.
        if (!viewCreated) {
            viewCreated = true;
        }
        // The loader is hidden only when playback will actually run. A paused ready state keeps
        // it.
        if (playWhenReady) {
            SetEncryptDecryptLoaderVisibility(false, 4);
        }
        controller.setAlpha(false);
        // Duration and position are stored after ready, when the player can report them.
        com.syvinor.tamilapp.model.PlaybackState.getInstance().setPlayingVideoDuration(getDuration());
        com.syvinor.tamilapp.model.PlaybackState.getInstance().setVideoCurrentPos(getCurrentPosition());
        videoStartTime();
    }

    /**
     * Acts only on a connected cast session, and remote client errors are swallowed. Local pause
     * is not handled here.
     */
    private void OnPauseButtonPressed() {
        try {
            if (mCastSession != null && mCastSession.isConnected()) {
                mCastSession.getRemoteMediaClient().u();

                logging.Logger.log("OnPauseButtonPressed", "getApproximateStreamPosition " + mCastSession.getRemoteMediaClient().c());

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void OnPlayButtonPressed() {
        try {
            if (mCastSession != null && mCastSession.isConnected()) {
                mCastSession.getRemoteMediaClient().w();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing unless a cast session is connected.
     */
    private void OnSeekBarTrackStop(SeekBar seekBar) {
        logging.Logger.log("SingleVideoPlayer", " seekBarStopTracking getProgress " + seekBar.getProgress());

        if (mCastSession != null && mCastSession.isConnected()) {
            logging.Logger.log("SingleVideoPlayer", " seekBarStopTracking getProgress " + seekBar.getProgress());
            logging.Logger.log("SingleVideoPlayer", " seekBarStopTracking getStreamDuration " + mCastSession.getRemoteMediaClient().l());
            logging.Logger.log("SingleVideoPlayer", " seekBarStopTracking " + seekBar.getProgress() * mCastSession.getRemoteMediaClient().l() / 1000L);
            // The int progress times a long value yields a long, so large values do not overflow
            // int. For example, progress 250 with l() = 80000 gives 20000.
            long curPos = seekBar.getProgress() * mCastSession.getRemoteMediaClient().l() / 1000L;
            logging.Logger.log("SingleVideoPlayer", " seekBarStopTracking curPos " + curPos);
            // Seeking into the last second moves on to the next video
            if ((mCastSession.getRemoteMediaClient().l() - curPos) <= 1000) {
                // Near the end, the next video starts only if the app is in the foreground and the
                // player screen is alive. Otherwise no seek is sent at all.
                if (appstate.AppState.IsAppInForeground && isPlayerScreenAlive()) {
                    isClicked = true;
                    NextPreviousArrowClicked(2, 20181);
                }

            } else {

                RemoteMediaPlayerUpdateStreamPosition(curPos, mCastSession.getRemoteMediaClient().l());
                // castSeeked and the loader are set before the remote request, so they are already
                // in place when remote status updates arrive.
                castSeeked = true;
                SetEncryptDecryptLoaderVisibility(true, 8);
                mCastSession.getRemoteMediaClient().H(curPos);
            }
        }
    }


    /**
     * Previous is hidden for a one-item list, or at the first item with empty history. Otherwise
     * it is shown, but only outside fullscreen, where visibility is left as is. Next is never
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

    class GestureListener extends GestureDetector.SimpleOnGestureListener {

        /**
         * Any single tap plays a sound and toggles fullscreen.
         */
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            com.syvinor.tamilapp.games.Utility.SoundPlayer.playSound(com.syvinor.tamilapp.R.raw.expand_sound);
            toggleFullScreen();
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return true;
        }

    }

    private class BandwidthStateListener implements com.syvinor.tamilapp.connectionClass.ConnectionClassManager.BandwidthStateChangeListener {

        @Override
        public void onBandwidthStateChange(com.syvinor.tamilapp.connectionClass.ConnectionQuality bandwidthState) {
            mConnectionClass = bandwidthState;
        }

    }


}
