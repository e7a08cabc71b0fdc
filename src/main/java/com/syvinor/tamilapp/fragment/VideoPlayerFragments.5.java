package com.syvinor.tamilapp.fragment;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.syvinor.tamilapp.R;
import com.syvinor.tamilapp.activity.VideoPlayerActivity;
import com.syvinor.tamilapp.adapter.PlayerThumbAdapter;
import com.syvinor.tamilapp.application.AppController;
import com.syvinor.tamilapp.connectionClass.ConnectionClassManager;
import com.syvinor.tamilapp.connectionClass.ConnectionQuality;
import com.syvinor.tamilapp.customview.CustomTextView;
import com.syvinor.tamilapp.customview.ProgressWheel;
import com.syvinor.tamilapp.customview.TimerDialogView;
import com.syvinor.tamilapp.customview.VideoControllerView;
import com.syvinor.tamilapp.dialog.ParentalControlDialog2;
import com.syvinor.tamilapp.games.Utility;
import com.syvinor.tamilapp.manager.LayoutParamsHelper;
import com.syvinor.tamilapp.model.VideoLibrary;
import com.syvinor.tamilapp.model.VideoQualitySettings;
import com.syvinor.tamilapp.utility.DeviceConfig;
import com.syvinor.tamilapp.utility.LinearSmoothScrollManager;
import com.syvinor.tamilapp.volley.BaseUrlUpdater;
import com.google.android.exoplayer2.Player;
import callbacks.BaseListener;
import callbacks.OnTrackSelectedListener;
import cast.CastSession2;
import castcallbacks.CastListener;
import logging.Logger;
import java.util.ArrayList;

/**
 * Fragment that runs the video player screen. It implements the controller, touch, track, timer,
 * parental-dialog, cast, audio-focus and base-URL callbacks itself, so that one instance can be
 * passed as the listener to each of them.
 */
public class VideoPlayerFragments extends BaseFragment implements View.OnClickListener, View.OnTouchListener, VideoControllerView.MediaPlayerControl, OnTrackSelectedListener, BaseListener, TimerDialogView.TimerDialogCallback, ParentalControlDialog2.DialogListener, VideoControllerView.PlayerAnchorListener, Player.d_2, BaseUrlUpdater.BaseUrlListener, AudioManager.OnAudioFocusChangeListener, View.OnLongClickListener, com.google.android.gms.cast.framework.media.d_2.e_2, CastListener<com.google.android.gms.cast.framework.media.d_2.c_2> {
    private View view;
    private VideoPlayerActivity videoPlayerActivity;
    private RelativeLayout mVideoPlayerContainer;
    private int mVPlayerWidth, mAnchorHeight, mThumbPanelHeight, mThumbPanelTopMargin, mAnchorWidth;
    private RecyclerView mHorizontalThumbView;
    private ArrayList<String> mPreviousPlayList;
    private ArrayList<String> myPlayList;
    private String mLastPlayingPath;
    private FrameLayout mAnchorLyt;
    private int mAnchorTopMargin;
    private View mVPHeaderBKView;
    private int mHeaderHeight, mMenuHeaderHeight, mMenuBtnHeight, mMenuBtnWidth;
    private CustomTextView mTimerCountTxt, mTimerStatusTxt;
    private RelativeLayout mClockLyt;
    private ImageView mUnlockToggleBtnTemp, mUnlockToggleBtn, mVideoPanelLyt;
    private ImageView mPlayPreviousBtn;
    private ImageButton mHomeImgBtn, mPlayNextBtn;
    private int mVpWidth, mArrowWidth, mArrowHeight, mTopMargin;
    public TextView mVideoTittleTxt;
    private TextView mVideoTittleThumbTxt;
    private RelativeLayout.LayoutParams mAnchorLytParam;
    private ProgressWheel mEncryptDecryptLoader;
    private RecyclerView.OnScrollListener onScrollListener;
    private TimerDialogView setTimerDialogView;
    private VideoControllerView controller;
    public CastSession2 mCastSession;
    public boolean isLockEnabled;
    private boolean isRecommendedVideoList;

    /**
     * The pos argument is either an index into myPlayList or one of the codes 20180 to 20182.
     * After the switch, the selection wraps to 0 when it is below 0 or at or past the end. For
     * example, with 5 videos and index 4 selected, "next" gives 5, which becomes 0, so playback
     * starts over at the first video.
     */
    private void setAdapterPosition(final int pos) {
        // An empty playlist closes the player activity.
        if (getPlaylistSize() == 0) {
            videoPlayerActivity.finish();
        }
        Logger.debug("SingleVideoPlayer Cast", "setAdapterPosition 1 " + pos);
        switch (pos) {
            case 20180:
                // keep the current position
                break;
            case 20181:
                // move to the next video
                addVideoToPreviousList();
                // On a recommended list with no connected cast session, "next" is simply the
                // following index. Otherwise swapListValue rearranges the list and the same index
                // is selected again.
                if (isRecommendedVideoList && (mCastSession == null || !mCastSession.isConnected())) {
                    setAdapterSelectedPos(getAdapterSelectedPos() + 1);
                } else {
                    swapListValue(getAdapterSelectedPos());
                    setAdapterSelectedPos(getAdapterSelectedPos());
                }
                break;
            case 20182:
                // return to the previously played video
                if (mPreviousPlayList.size() > 0) {
                    // The newest history entry is taken from index 0. It is removed from the
                    // playlist first, so it is not listed twice, then reinserted at the front and
                    // played from index 0.
                    String videoName = mPreviousPlayList.get(0);
                    mPreviousPlayList.remove(videoName);
                    myPlayList.remove(videoName);
                    myPlayList.add(0, videoName);
                    setAdapterSelectedPos(0);
                } else {
                    // With no history, the index steps back by one. From index 0 this gives -1,
                    // which the check below turns into 0, not into the last video.
                    setAdapterSelectedPos(getAdapterSelectedPos() - 1);
                }
                break;
            default:
                setAdapterSelectedPos(pos);
        }
        Logger.debug("SingleVideoPlayer Cast", "setAdapterPosition 2 " + getAdapterSelectedPos());
        if (getAdapterSelectedPos() < 0) {
            setAdapterSelectedPos(0);
        } else if (getAdapterSelectedPos() >= getPlaylistSize()) {
            setAdapterSelectedPos(0);
        } else {
            Logger.debug("SingleVideoPlayer Cast", "setAdapterPosition 3 " + getAdapterSelectedPos());
        }
        Logger.debug("SingleVideoPlayer Cast", "setAdapterPosition 4 " + getAdapterSelectedPos());
    }

    private void setAnchorFullView() {
        try {
            mAnchorLytParam.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            mAnchorLytParam.height = mAnchorHeight;
            mAnchorLytParam.leftMargin = 0;
            mAnchorLytParam.topMargin = 0;
            mAnchorLytParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            // The params object is changed in place, then applied after a 100 ms delay on the UI
            // thread.
            Utility.ThreadUtils.invokeOnUiThread(() -> applyAnchorFullView(), 100L);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setAnchorThumbView() {
        try {
            mAnchorLytParam.width = mVPlayerWidth;
            mAnchorLytParam.height = mAnchorHeight;
            mAnchorLytParam.topMargin = mAnchorTopMargin;
            // Passing 0 removes the ALIGN_PARENT_BOTTOM rule that setAnchorFullView added. The
            // anchor then sits centred horizontally at mAnchorTopMargin.
            mAnchorLytParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
            mAnchorLytParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
            setArrowPosition();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setArrowPosition() {

        Logger.debug("SingleVideoPlayer", "setArrowPosition000");
        // Each arrow sits inset from its screen edge by the width the player leaves free, divided
        // by 3.5. For example, a 1920 px screen and a 1220 px player leave 700 px, so each inset
        // is 200 px.
        int rightSpace = (int) ((DeviceConfig.Width - mVpWidth) / 3.5);

        try {
            RelativeLayout.LayoutParams layoutParamsLeftArrow = (RelativeLayout.LayoutParams) mPlayPreviousBtn.getLayoutParams();
            layoutParamsLeftArrow.topMargin = mTopMargin;

            RelativeLayout.LayoutParams layoutParamsRightArrow = (RelativeLayout.LayoutParams) mPlayNextBtn.getLayoutParams();
            layoutParamsRightArrow.topMargin = mTopMargin;

            // Both arrows are drawn at 85% of their base width and height.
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
     * Positions the loader. In full screen it is centred with no margins. In the windowed layout
     * it is centred horizontally at the player's top margin, and on large screens it sits lower by
     * half the header height. When it is visible on a smaller windowed screen, it is shifted right
     * by half the player width.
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

    private void setClockLytParams() {
        Logger.debug("SingleVideoPlayer", " setClockLytParams called ");
        // The clock is built only on the first call. Later calls change nothing, so its layout is
        // never recalculated.
        if (setTimerDialogView == null) {
            setTimerDialogView = new TimerDialogView(getActivity());
            setTimerDialogView.addDisplayTimerWindow(view, this);
            Drawable clockBg = ResourcesCompat.getDrawable(AppController.getInstance().getResources(), R.drawable.ic_clock_box_background, null);
            mClockLyt = (RelativeLayout) view.findViewById(R.id.id_clock_lyt);
            // If the drawable is missing, the clock area width and height are both 0.
            int clockAreaWidth = clockBg != null ? clockBg.getIntrinsicWidth() : 0;
            int clockAreaHeight = clockBg != null ? clockBg.getIntrinsicHeight() : 0;

            // The clock box sits at 1/1.54 of the screen height, about 65% of the way down, and is
            // centred horizontally. For example, a 1080 px tall screen gives a top margin of 701
            // px.
            int mTopMargin = (int) (DeviceConfig.Height / 1.54f);
            int clockLeftSpacing = (int) ((DeviceConfig.Width - clockBg.getIntrinsicWidth()) / 2f);
            LayoutParamsHelper.INSTANCE.setRelativeLayoutParams(mClockLyt, clockAreaWidth, clockAreaHeight, clockLeftSpacing, mTopMargin);

            LinearLayout mClockTxtLyt = (LinearLayout) view.findViewById(R.id.id_clock_txt_lyt);
            // The text area is placed as fixed fractions of the clock box. Its width is the box
            // width divided by 1.8 and its height is the box height divided by 1.64. It is offset
            // by width/2.74 from the left and height/10.75 from the top. For example, a 274 px
            // wide box gives a 152 px wide text area starting 100 px in.
            int mClockTxtLytWidth = (int) (clockAreaWidth / 1.8f);
            int mClockTxtLytHeight = (int) (clockAreaHeight / 1.64f);

            LayoutParamsHelper.INSTANCE.setRelativeLayoutParams(mClockTxtLyt, mClockTxtLytWidth, mClockTxtLytHeight, (int) (clockAreaWidth / 2.74f), (int) (clockAreaHeight / 10.75f));

            mTimerCountTxt = (CustomTextView) view.findViewById(R.id.id_timer_txt_count);
            mTimerStatusTxt = (CustomTextView) view.findViewById(R.id.id_timer_txt_status);
            // The count and status texts each take half of the text area's height, with text at
            // 16% of the box height.
            LayoutParamsHelper.INSTANCE.setLinearLayoutParams(mTimerCountTxt, 0, mClockTxtLytHeight / 2);
            LayoutParamsHelper.INSTANCE.setLinearLayoutParams(mTimerStatusTxt, 0, mClockTxtLytHeight / 2);
            mTimerCountTxt.setAutoTextSize(TypedValue.COMPLEX_UNIT_PX, .16f * clockAreaHeight);
            mTimerStatusTxt.setAutoTextSize(TypedValue.COMPLEX_UNIT_PX, .16f * clockAreaHeight);
            mTimerStatusTxt.setPadding(0, (int) (clockAreaHeight * .08), 0, 0);
            mTimerStatusTxt.setPadding(0, (int) (clockAreaHeight * .08), (int) (clockAreaHeight * .08), 0);
        }
    }

    private void setEXOPlayer() {
        try {
            clearResumePosition();
            InitializeExoPlayer();
            controller = new VideoControllerView(videoPlayerActivity, this);
            controller.setMediaPlayer(this);
            controller.setAnchorView(this, mAnchorLyt, mAnchorWidth, mAnchorHeight);
            controller.setVisibility(View.VISIBLE);
            // The loader is shown before the path check starts playback. The touch listener is
            // attached only after the controller is anchored.
            SetEncryptDecryptLoaderVisibility(true, 1);
            CheckPathAndPlayVideo();
            mVideoPlayerContainer.setOnTouchListener(this);
            setVideoTitleTxt();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setFSUnlockToggleVisibility(boolean visible, int mFrom) {
        Logger.debug("SingleVideoPlayer", "setFSUnlockToggleVisibility " + visible + ", " + mFrom);
        if (visible) {
            // Showing the unlock toggle takes effect only while the lock is enabled. Hiding it
            // always takes effect.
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
        // The view is hidden first, and the animation is posted so that it runs on a later
        // UI-thread pass.
        view.setVisibility(View.INVISIBLE);
        view.post(() -> applyHeaderAnimation(view, isEnter));
    }

    private void setHeaderView() {
        Logger.debug("SingleVideoPlayer", "setHeaderView called mTopMarginPanel " + DeviceConfig.Height + " mHeaderHeight " + DeviceConfig.Width);
        Logger.debug("SingleVideoPlayer", "setHeaderView called  mHeaderHeight " + mHeaderHeight);

        LayoutParamsHelper.INSTANCE.setRelativeParams(mVPHeaderBKView, 0, mHeaderHeight);
        LayoutParamsHelper.INSTANCE.setRelativeParams((RelativeLayout) view.findViewById(R.id.header_top_lyt), 0, mHeaderHeight);
        // The menu buttons are inset by 18% of their height. For example, a 100 px button is inset
        // by 18 px.
        int padding = (int) (mMenuBtnHeight * .18f);
        LayoutParamsHelper.INSTANCE.setRelativeLayoutParams(mHomeImgBtn, mMenuBtnWidth, mMenuBtnHeight, padding, padding);
        LayoutParamsHelper.INSTANCE.setRelativeLayoutParams(mUnlockToggleBtnTemp, mMenuBtnWidth, mMenuBtnHeight, 0, padding, padding, 0);
        setTabChuChuLogoParams();
        // Both title texts are sized at 26% of the menu header height.
        mVideoTittleThumbTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, mMenuHeaderHeight * .26f);
        mVideoTittleTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, mMenuHeaderHeight * .26f);
    }

    @Keep
    private void setHlsUrl() {
        reSetTrackGroup();
        String mPlayUrl = myPlayList.get(getAdapterSelectedPos());
        // The URL is built as base + name + "/" + name + ".m3u8". For example, the name "abc"
        // gives base + "abc/abc.m3u8".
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
            // Only quality values 1, 2 and 3 select a base URL.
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
            // The stream URL is the base for the chosen quality followed by the video's own URL
            // from the library.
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
        // The logo is shown only on large screens. Other screens hide it and give the header a
        // transparent background.
        if (!DeviceConfig.DeviceScreenSize.equals("large")) {
            imgLogoHead.setVisibility(View.GONE);
            mVPHeaderBKView.setBackground(null);
            mVPHeaderBKView.setBackgroundColor(Color.TRANSPARENT);
        } else {
            Logger.info("setTabChuChuLogoParams", ":: " + mHeaderHeight);
            Drawable fooDrawable = ContextCompat.getDrawable(videoPlayerActivity, R.drawable.img_logo);
            // The logo is 95% of the header height, with its width scaled to match. For example, a
            // 100 px header and a 200×80 image give 95 px by 237 px.
            int mMenuDrawableHeight = (int) (mHeaderHeight * 0.95f);
            // scale the logo width to keep its aspect ratio at the header height
            int bitmapRelativeSize = (int) ((float) mMenuDrawableHeight / fooDrawable.getIntrinsicHeight() * fooDrawable.getIntrinsicWidth());
            imgLogoHead.setBackground(fooDrawable);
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
        // The thumbnail strip, header and panel all start hidden. The adapter is built from the
        // current playlist and selection.
        PlayerThumbAdapter thumbAdapter = new PlayerThumbAdapter(myPlayList, 3, getAdapterSelectedPos(), mThumbPanelHeight, videoPlayerActivity, this);
        mHorizontalThumbView.setAdapter(thumbAdapter);
        mHorizontalThumbView.addOnScrollListener(onScrollListener);
        LayoutParamsHelper.INSTANCE.setRelativeLayoutParams(mHorizontalThumbView, 0, mThumbPanelHeight, 0, mThumbPanelTopMargin);
        mHorizontalThumbView.setLayoutManager(new LinearSmoothScrollManager(videoPlayerActivity, RecyclerView.HORIZONTAL, false));
        mHorizontalThumbView.setHasFixedSize(true);
    }

    private void setVideoPanelPos() {
        try {
            setVideoTitleTxt();
            updateAdapterPosition();
            // For recommended lists the thumbnail adapter is not refreshed here.
            if (!isRecommendedVideoList && isThumbnailViewNotNull(mHorizontalThumbView)) {
                if (mHorizontalThumbView.getAdapter() != null)
                    ((PlayerThumbAdapter) mHorizontalThumbView.getAdapter()).refreshList(myPlayList);
            }
            SetSmoothScrollTo();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private class BandwidthStateListener implements ConnectionClassManager.BandwidthStateChangeListener {
        @Override
        public void onBandwidthStateChange(ConnectionQuality bandwidthState) {
            // Keeps only the most recently reported connection quality.
            mConnectionClass = bandwidthState;
        }
    }

    class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float x, float y) {
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent event) {
            // A single tap plays a sound and switches between full screen and the windowed layout.
            Utility.SoundPlayer.playSound(R.raw.expand_sound);
            toggleFullScreen();

            return true;
        }

    }
}
