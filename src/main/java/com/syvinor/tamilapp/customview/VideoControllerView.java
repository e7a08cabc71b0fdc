/*
 * Draws a playback control bar (play/pause, quality, fullscreen, a seek bar and elapsed/total time
 * labels) inside a host view group called the anchor, and drives a host player through
 * MediaPlayerControl. When the fragment's cast session is connected, play state and progress come
 * from its remote media client; otherwise they come from the local player and PlaybackState. The
 * usual order is the constructor with the fragment, then setAnchorView to inflate and size the
 * layout, then setMediaPlayer. ControllerHandler runs a refresh loop that updates the seek bar and
 * labels about once a second while playback runs and no drag is under way. destroy clears that
 * loop.
 */
package com.syvinor.tamilapp.customview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;

import com.syvinor.tamilapp.R;
import com.syvinor.tamilapp.activity.VideoPlayerActivity;
import com.syvinor.tamilapp.application.AppController;
import com.syvinor.tamilapp.fragment.VideoPlayerFragments;
import com.syvinor.tamilapp.games.Utility.SoundPlayer;
import com.syvinor.tamilapp.manager.LayoutParamsHelper;
import com.syvinor.tamilapp.model.PlaybackState;
import com.syvinor.tamilapp.model.VideoLibrary;
import com.syvinor.tamilapp.utility.DeviceConfig;
import com.syvinor.tamilapp.utility.NetworkUtils;

import appstate.AppState;
import logging.Logger;
import subscription.SubscriptionState;

import java.lang.ref.WeakReference;
import java.util.Formatter;
import java.util.Locale;

/**
 * Lint's ViewConstructor check is silenced because both constructors take an Activity instead of
 * only the standard Context-based view signatures.
 */
@SuppressLint("ViewConstructor")
public class VideoControllerView extends FrameLayout {

    private static final String TAG = "VideoControllerView";
    private final int sDefaultTimeout = 6000;
    /**
     * Message codes handled by ControllerHandler: SHOW_PROGRESS refreshes progress and may
     * reschedule itself, and FADE_OUT hides the anchor.
     */
    private static final int SHOW_PROGRESS = 0;
    private static final int FADE_OUT = 1;
    /**
     * IsVideoPaused is the local pause flag. updatePausePlay uses it to pick the icon, and
     * setProgress leaves the thumb in place while it is set. doPauseResume, setPlayIcon,
     * setPauseIcon and the media keys write it.
     */
    public boolean IsVideoPaused, isListViewScrolling;
    public ImageButton mPauseButton;
    public SeekBar mProgress;
    public ViewGroup mAnchor;
    public ImageButton mQualitySettingsButton;
    private StringBuilder mFormatBuilder;
    private Formatter mFormatter;
    private ImageButton mFullscreenButton;
    private Context mContext;
    private TextView mEndTime, mCurrentTime;
    private boolean mShowing;
    private boolean mDragging;
    private MediaPlayerControl mPlayer;
    private Handler mHandler;
    private PlayerAnchorListener playerAnchorListener;
    private View mRoot;
    /**
     * Set by setAnchorView; initControllerView derives icon sizes from anchorHeight.
     */
    private int anchorWidth, anchorHeight;
    private LinearLayout mControllerLyt;
    private VideoPlayerFragments videoPlayerFragments;
    /**
     * While casting, play or pause follows the remote client's actual state, not the local flag;
     * otherwise doPauseResume also checks the network and redraws the icon.
     */
    private View.OnClickListener mPauseListener = new View.OnClickListener() {
        public void onClick(View v) {
            SoundPlayer.playSound(R.raw.gamebuttonclicked);
            if ((videoPlayerFragments.mCastSession != null) && (videoPlayerFragments.mCastSession.isConnected())) {
                if (videoPlayerFragments.mCastSession.getRemoteMediaClient().isPlaying()) {
                    mPlayer.pause();
                } else {
                    mPlayer.start();
                }
            } else {
                doPauseResume();
            }
        }
    };
    /**
     * Width in pixels of every control icon, computed in initControllerView from the icon height
     * and the drawable's aspect ratio; timer labels and the quality panel position are derived
     * from it.
     */
    int mIconWidth;
    /**
     * The quality panel is placed at the horizontal centre of the quality button: a left edge of
     * 300 and an icon width of 80 give 340.
     */
    private View.OnClickListener mQualityListener = new View.OnClickListener() {
        public void onClick(View v) {
            SoundPlayer.playSound(R.raw.gamebuttonclicked);
            mPlayer.qualitySettings((int) (mQualitySettingsButton.getLeft() + ((float)mIconWidth / 2)));
            show(sDefaultTimeout);
        }
    };
    private View.OnClickListener mFullscreenListener = new View.OnClickListener() {
        public void onClick(View v) {
            SoundPlayer.playSound(R.raw.gamebuttonclicked);
            doToggleFullscreen();
        }
    };
    private SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {
        public void onStartTrackingTouch(SeekBar bar) {

            // While PlaybackState reports streaming in progress, a drag start is ignored:
            // mDragging stays false and the refresh loop keeps running.
            if (PlaybackState.getInstance().isStreamingProgress()) {
                return;
            }


            show(3600000);

            // mDragging makes setProgress and setProgressFromRemoteMediaPlayer return early, so
            // the refresh loop cannot pull the thumb away from the finger. Removing pending
            // SHOW_PROGRESS stops the loop until onStopTrackingTouch restarts it.
            mDragging = true;
            if ((videoPlayerFragments.mCastSession != null) && (videoPlayerFragments.mCastSession.isConnected())) {
                mPlayer.seekBarStartTracking(bar);
            } else if (mPlayer != null) {
                mPlayer.seekBarStartTracking(bar);
            }
            mHandler.removeMessages(SHOW_PROGRESS);
        }

        // Only user drags are handled; programmatic setProgress calls from the refresh loop also
        // reach this callback and must not overwrite the stored position.
        public void onProgressChanged(SeekBar bar, final int progress, boolean fromuser) {
            if (mPlayer == null) {
                return;
            }

            if (!fromuser) {
                return;
            }

            AppController.getInstance().getCurrentActivity().runOnUiThread(new Runnable() {
                public void run() {
                    if ((videoPlayerFragments.mCastSession != null) && (videoPlayerFragments.mCastSession.isConnected())) {


                    } else {
                        // Maps the 0..1000 seek scale to milliseconds: duration 120000 and
                        // progress 250 give 30000, shown as 00:30. The result is only stored and
                        // shown here. The local seek happens on release, and while casting nothing
                        // happens here.
                        long newPosition = (PlaybackState.getInstance().getPlayingVideoDuration() * progress) / 1000L;
                        PlaybackState.getInstance().setVideoCurrentPos((int) newPosition, 0);
                        if (mCurrentTime != null) {
                            mCurrentTime.setText(stringForTime((int) newPosition));
                        }
                    }
                }
            });


        }

        // Release ends the drag, seeks the local player, and sends SHOW_PROGRESS to restart the
        // refresh loop that onStartTrackingTouch stopped.
        public void onStopTrackingTouch(SeekBar bar) {

            mDragging = false;
            if ((videoPlayerFragments != null) && (videoPlayerFragments.mCastSession != null) && (videoPlayerFragments.mCastSession.isConnected())) {
                mPlayer.seekBarStopTracking(bar);
            } else if (mPlayer != null) {
                long duration = PlaybackState.getInstance().getPlayingVideoDuration();
                long newPosition = duration * bar.getProgress() / 1000L;
                // The seek target is the position stored by onProgressChanged during the drag;
                // newPosition only feeds the label.
                mPlayer.seekTo(PlaybackState.getInstance().getVideoCurrentPos());
                if (mCurrentTime != null) {
                    mCurrentTime.setText(stringForTime((int) newPosition));
                }

                mPlayer.seekBarStopTracking(bar);
            }

            if (mHandler != null) {
                mHandler.sendEmptyMessage(SHOW_PROGRESS);
            }
        }
    };

    /**
     * Only the context is set here. No handler or fragment is attached, so the mHandler null
     * checks skip every refresh message for this instance.
     */
    public VideoControllerView(Activity context, AttributeSet attrs) {
        super(context, attrs);
        mRoot = null;
        mContext = context;
        Logger.log(TAG, "VideoControllerView");

    }

    public VideoControllerView(Activity context, VideoPlayerFragments videoPlayerFragments) {
        super(context);
        mRoot = null;
        mContext = context;
        this.videoPlayerFragments = videoPlayerFragments;

        // The handler binds to the looper of the constructing thread and keeps the view only
        // through a weak reference.
        mHandler = new ControllerHandler(this, videoPlayerFragments);
        Logger.log(TAG, "VideoControllerView");

    }

    /**
     * With a paid subscription on a streaming URL, a toggle while offline returns without changing
     * the player, the flag or the icon.
     */
    private void doPauseResume() {
        if (mPlayer == null) {
            return;
        }
        if (SubscriptionState.PaidSubscriptionIsAvailable) {
            if (PlaybackState.getInstance().isStreamingUrl()) {
                if (!NetworkUtils.getInstance().checkInternetConnection(getContext())) {
                    return;
                }
            }
        }
        if (mPlayer.isPlaying()) {

            IsVideoPaused = true;
            mPlayer.pause();

        } else {
            mPlayer.start();
            IsVideoPaused = false;

        }
        updatePausePlay();
    }

    /**
     * Detaches this view from the anchor, restores full anchor opacity and cancels pending
     * progress refreshes.
     */
    private void removeAnchorView() {
        mAnchor.removeView(this);
        mAnchor.setAlpha(1);
        mHandler.removeMessages(SHOW_PROGRESS);
    }

    /**
     * Chooses the fullscreen button and bar backgrounds from the player's fullscreen state. It
     * returns early until the layout is inflated and a player is set, and any exception is printed
     * and ignored.
     */
    private void updateFullScreen() {
        try {
            if ((mRoot == null) || (mFullscreenButton == null) || (mPlayer == null)) {
                return;
            }

            if (mPlayer.isFullScreen()) {

                mFullscreenButton.setBackgroundResource(R.drawable.selector_vp_expand_button_);
                mControllerLyt.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_vp_fullscreen_expand_bg, null));

            } else {
                mFullscreenButton.setBackgroundResource(R.drawable.selector_vp_full_size);
                mControllerLyt.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_vp_property_bg, null));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void doToggleFullscreen() {
        if (mPlayer == null) {
            return;
        }

        mPlayer.toggleFullScreen();
    }

    /**
     * While casting, the icon follows the remote client and is left alone during a drag; otherwise
     * it follows IsVideoPaused.
     */
    public void updatePausePlay() {

        if ((mRoot == null) || (mPauseButton == null) || (mPlayer == null)) {
            return;
        }


        Logger.log(TAG, "mediaPlayer updatePausePlay IsRemoteMediaAvailable ----- " + VideoPlayerActivity.PlaybackState.isRemoteMediaAvailable());
        if ((videoPlayerFragments.mCastSession != null) && (videoPlayerFragments.mCastSession.isConnected())) {
            if (mDragging) {
                return;
            }

            if (videoPlayerFragments.mCastSession.getRemoteMediaClient().isPlaying()) {
                setPauseIcon();
            } else {
                setPlayIcon();
            }
        } else {
            Logger.log(TAG, "setProgress.IsVideoPaused2------- " + IsVideoPaused);
            if (IsVideoPaused) {
                setPlayIcon();
            } else {
                setPauseIcon();
            }
        }
    }

    /**
     * Besides the icon, this clears the paused flag and starts the refresh loop, because playback
     * is running again.
     */
    public void setPauseIcon() {
        IsVideoPaused = false;
        mPauseButton.setBackgroundResource(R.drawable.selector_vp_pause_button);
        if (mHandler != null) {
            mHandler.sendEmptyMessage(SHOW_PROGRESS);
        }
    }

    /**
     * The refresh loop is not cancelled here; ControllerHandler stops rescheduling once the player
     * reports it is not playing.
     */
    public void setPlayIcon() {
        IsVideoPaused = true;
        mPauseButton.setBackgroundResource(R.drawable.selector_vp_play_button);
    }

    private void initControllerView(View v) {
        if (v == null) {
            return;
        }
        mPauseButton = v.findViewById(R.id.id_vp_play_btn);
        Drawable drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_video_quality_icon_normal, null);
        float ratio=0.80f;
        // Icons are 80% of the anchor height, or 95% when DeviceRatio exceeds 2.0: an anchor
        // height of 100 gives 80.
        int iconSize = (int) (anchorHeight*ratio);
        if (DeviceConfig.DeviceRatio>2.0) {
            iconSize=(int) (anchorHeight*0.95f);
        }
        if(drawable !=null) {
        // Keeps the drawable's proportions: height 80 with an intrinsic 40x60 drawable gives width
        // 80 / 40 * 60 = 120. A missing drawable leaves mIconWidth at its previous value.
        mIconWidth=(int)((float)iconSize/drawable.getIntrinsicHeight()*drawable.getIntrinsicWidth());}
        LayoutParamsHelper layoutParamsHelper = LayoutParamsHelper.INSTANCE;
        // All three buttons get the same size, so mIconWidth also gives the quality button's width
        // for the centre calculations.
        layoutParamsHelper.initParams(mPauseButton, mIconWidth, iconSize);
        if (mPauseButton != null) {
            mPauseButton.requestFocus();
            mPauseButton.setOnClickListener(mPauseListener);
        }

        mQualitySettingsButton = v.findViewById(R.id.id_quality_settings);
        mQualitySettingsButton.setOnClickListener(mQualityListener);
        layoutParamsHelper.initParams(mQualitySettingsButton, mIconWidth, iconSize);
        layoutParamsHelper.initParams(mFullscreenButton = v.findViewById(R.id.id_vp_resize_btn), mIconWidth, iconSize);
        // Screens under 4.0 inches hide the fullscreen button; it still gets its click listener
        // below.
        if(DeviceConfig.DeviceInch<4.0)
        {
            mFullscreenButton.setVisibility(GONE);
        }
        if (mFullscreenButton != null) {
            mFullscreenButton.requestFocus();
            mFullscreenButton.setOnClickListener(mFullscreenListener);
        }

        mProgress = v.findViewById(R.id.id_vp_seekbar);
        if (mProgress != null) {
            mProgress.setOnSeekBarChangeListener(mSeekListener);
            // The seek bar works in per-mille of the duration: setProgress, onProgressChanged and
            // setSecondaryProgress all use this 0..1000 scale.
            mProgress.setMax(1000);
        }


        mControllerLyt = v.findViewById(R.id.id_vp_controller_lyt);


        mEndTime = v.findViewById(R.id.id_rem_timer_txt);
        mEndTime.setText(getContext().getString(R.string.timer_init));
        mCurrentTime = v.findViewById(R.id.id_timer_txt);
        mCurrentTime.setText(getContext().getString(R.string.timer_init));
        ViewGroup.LayoutParams lp = mEndTime.getLayoutParams();
        // Timer text is 35% of the icon width and each label is 115% of it: an icon width of 120
        // gives 42 px text and 138 px labels.
        mEndTime.setTextSize(TypedValue.COMPLEX_UNIT_PX,(float)(mIconWidth*0.35));
        lp.width=(int)(mIconWidth*1.15);
        lp = mCurrentTime.getLayoutParams();
        mCurrentTime.setTextSize(TypedValue.COMPLEX_UNIT_PX,(float)(mIconWidth*0.35));
        lp.width=(int)(mIconWidth*1.15);
        // stringForTime reuses this builder and formatter on each call.
        mFormatBuilder = new StringBuilder();
        mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());
        
        VideoLibrary.getInstance().addHelpView(mQualitySettingsButton);
        v.setVisibility(View.VISIBLE);
    }

    /**
     * A touch listener that returns true consumes every touch, so the seek bar cannot be dragged.
     * Returning false lets the seek bar handle touches normally. The quality click is removed or
     * restored in step.
     */
    public void controlSeekBar(boolean enable){
        if(enable){
            mProgress.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View arg0, MotionEvent arg1) {
                    return false;
                }
            });
            mQualitySettingsButton.setOnClickListener(mQualityListener);
        } else {
            mProgress.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View arg0, MotionEvent arg1) {
                    return true;
                }
            });
            mQualitySettingsButton.setOnClickListener(null);
        }

    }

    /**
     * Drops the anchor listener and every pending handler message, then nulls the handler so later
     * sends are skipped by their null checks.
     */
    public void destroy() {
        playerAnchorListener = null;
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
    }

    /**
     * Redraws both icons for the new player; before the layout is inflated both calls return at
     * once because mRoot is null.
     */
    public void setMediaPlayer(MediaPlayerControl player) {
        mPlayer = player;
        updatePausePlay();
        updateFullScreen();
    }

    public boolean isShowing() {
        return mShowing;
    }

    /**
     * Nothing is shown while the fragment is in fullscreen.
     */
    public void show() {
        if (!videoPlayerFragments.isFullScreen()) {
            show(sDefaultTimeout);
        }
    }

    private void show(int timeout) {
        if (!videoPlayerFragments.isFullScreen()) {
            // Progress, focus and button enabling are filled in only on the first show after a
            // hide, since mShowing stays true until hide.
            if (!mShowing && mAnchor != null) {
                if ((videoPlayerFragments.mCastSession != null) && (videoPlayerFragments.mCastSession.isConnected())) {
                    setProgressFromRemoteMediaPlayer(PlaybackState.getInstance().getRemoteVideoCurrentPos(), videoPlayerFragments.mCastSession.getRemoteMediaClient().getStreamDuration());

                } else {
                    setProgress();
                }
                if (mPauseButton != null) {
                    mPauseButton.requestFocus();
                }
                disableUnsupportedButtons();

                mShowing = true;
            }
            // Icons are refreshed unless a cast drag is running or local playback is paused. The
            // refresh loop is then restarted, and the anchor is made opaque and visible on every
            // call.
            if ((videoPlayerFragments.mCastSession != null) && (videoPlayerFragments.mCastSession.isConnected())) {
                if (!mDragging) {
                    updatePausePlay();
                }
            } else {
                if (!IsVideoPaused) {
                    updatePausePlay();
                }
            }
            updateFullScreen();
            if (mHandler != null) {
                mHandler.sendEmptyMessage(SHOW_PROGRESS);
            }
            mAnchor.setAlpha(1);
            mAnchor.setVisibility(View.VISIBLE);


            if (playerAnchorListener != null) {
                playerAnchorListener.FooterHeadShow();
            }
        }
    }

    /**
     * Only disables: a player that can pause never re-enables the button here. An
     * IncompatibleClassChangeError from the player call is ignored and the button is left as it
     * was.
     */
    private void disableUnsupportedButtons() {
        if (mPlayer == null) {
            return;
        }

        try {
            if (mPauseButton != null && !mPlayer.canPause()) {
                mPauseButton.setEnabled(false);
            }

        } catch (IncompatibleClassChangeError ex) {

        }
    }


    /**
     * Hides the whole anchor, not only this bar; clearing mShowing makes the next show refill the
     * progress.
     */
    public void hide() {

        if (mAnchor == null) {
            return;
        }
        mShowing = false;
        mAnchor.setVisibility(View.GONE);
    }

    /**
     * Splits milliseconds into h:mm:ss or mm:ss: 3725000 gives 1:02:05 and 65000 gives 01:05. Hour
     * counts above 23 or below zero print as 00:00.
     */
    private String stringForTime(int timeMs) {
        int totalSeconds = timeMs / 1000;
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;
        if ((hours > 23) || (hours < 0)) {
            seconds = 0;
            minutes = 0;
            hours = 0;
        }
        // Formatter appends to the builder, so it is emptied first or earlier results would
        // remain.
        mFormatBuilder.setLength(0);
        if (hours > 0) {
            return mFormatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
        } else {
            return mFormatter.format("%02d:%02d", minutes, seconds).toString();
        }

    }

    /**
     * Returns the local position in milliseconds, which the handler uses to time the next refresh.
     * It returns 0 when there is no player, a drag is running or there is no seek bar.
     */
    public int setProgress() {
        if ((mPlayer == null) || (mDragging)) {
            return 0;
        }

        if (mProgress == null) {
            return 0;
        }
        // In the background, the stored position is returned without reading the player or
        // touching views.
        if (!AppState.IsAppInForeground) {
            return PlaybackState.getInstance().getVideoCurrentPos();
        }
        synchronized (this) {
            int position = mPlayer.getCurrentPosition();
            PlaybackState.getInstance().setVideoCurrentPos(position, 1);
            long duration = PlaybackState.getInstance().getPlayingVideoDuration();
            if ((mProgress != null) && (duration > 0)) {
                // Position 30000 of duration 120000 gives 250 per mille; results outside 0..1000
                // fall back to 0.
                long pos = 1000L * position / duration;
                if ((pos > 1000) || (pos < 0)) {
                    pos = 0;
                }
                // Watched time is passed in whole seconds: 30500 ms gives 30.
                mPlayer.updateWatchDuration(position / 1000);
                if (!IsVideoPaused) {
                    mProgress.setProgress((int) pos);
                }
            }


            if (mEndTime != null) {
                mEndTime.setText("");
            }
            mEndTime.setText(stringForTime((int) duration));
            if (mCurrentTime != null) {
                mCurrentTime.setText("");
            }
            mCurrentTime.setText(stringForTime(position));

            return position;
        }
    }

    /**
     * Same arithmetic as setProgress but with cast values given by the caller. It moves the thumb
     * even when IsVideoPaused is set and does not write PlaybackState; both values are narrowed to
     * int.
     */
    private int setProgressFromRemoteMediaPlayer(long progressMillis, long durationVal) {

        if ((mPlayer == null) || (mDragging)) {
            return 0;
        }

        if (mProgress == null) {
            return 0;
        }
        synchronized (this) {
            int position = (int) progressMillis;
            int duration = (int) durationVal;
            if ((mProgress != null) && (duration > 0)) {
                long pos = 1000L * position / duration;
                if ((pos > 1000) || (pos < 0)) {
                    pos = 0;
                }
                mPlayer.updateWatchDuration(position / 1000);
                mProgress.setProgress((int) pos);
            }


            if (mEndTime != null) {
                mEndTime.setText("");
            }
            mEndTime.setText(stringForTime(duration));
            if (mCurrentTime != null) {
                mCurrentTime.setText("");
            }
            mCurrentTime.setText(stringForTime(position));

            return position;
        }
    }

    /**
     * Any touch on the bar re-shows it and is consumed; trackball motion re-shows it but is passed
     * on.
     */
    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        show(sDefaultTimeout);
        return true;
    }

    @Override
    public boolean onTrackballEvent(MotionEvent ev) {
        show(sDefaultTimeout);
        return false;
    }

    /**
     * Without a player every key is swallowed. uniqueDown is true only for the first ACTION_DOWN,
     * so a held key acts once and key-up events are consumed without effect.
     */
    @Override
    public boolean dispatchKeyEvent(@NonNull KeyEvent event) {
        if (mPlayer == null) {
            return true;
        }

        int keyCode = event.getKeyCode();
        final boolean uniqueDown = event.getRepeatCount() == 0
                && event.getAction() == KeyEvent.ACTION_DOWN;
        if (keyCode == KeyEvent.KEYCODE_HEADSETHOOK
                || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE
                || keyCode == KeyEvent.KEYCODE_SPACE) {
            if (uniqueDown) {
                doPauseResume();
                show(sDefaultTimeout);
                if (mPauseButton != null) {
                    mPauseButton.requestFocus();
                }
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY) {
            if (uniqueDown && !mPlayer.isPlaying()) {
                mPlayer.start();
                IsVideoPaused = false;
                updatePausePlay();
                show(sDefaultTimeout);
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_MEDIA_STOP
                || keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE) {
            if (uniqueDown && mPlayer.isPlaying()) {
                IsVideoPaused = true;
                mPlayer.pause();
                updatePausePlay();
                show(sDefaultTimeout);
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP
                || keyCode == KeyEvent.KEYCODE_VOLUME_MUTE) {
            return super.dispatchKeyEvent(event);
        } else if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU) {
            if (uniqueDown) {
                hide();
            }
            return true;
        }
        show(sDefaultTimeout);
        return super.dispatchKeyEvent(event);
    }

    /**
     * The listener is stored even when view is null. The inflated layout is added to the anchor at
     * its bottom with the anchor's height, not to this FrameLayout.
     */
    public void setAnchorView(PlayerAnchorListener playerAnchorListener, ViewGroup view, int width, int height) {

        try {
            this.playerAnchorListener = playerAnchorListener;
            if (view == null) {
                return;
            }
            mAnchor = view;
            anchorWidth = width;
            anchorHeight = height;


            LayoutParams frameParams = new LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    anchorHeight,
                    Gravity.BOTTOM);

            // Inflation happens only while this view has no children.
            if (getChildCount() <= 0) {
                removeAllViews();
                View v = makeControllerView();
                mAnchor.addView(v, frameParams);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Inflating without a parent drops the layout's root parameters, so those passed by
     * setAnchorView apply. On failure the exception is printed and mRoot is returned as it stands.
     */
    protected View makeControllerView() {
        try {
            LayoutInflater inflate = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mRoot = inflate.inflate(R.layout.media_controller, null);
            initControllerView(mRoot);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mRoot;
    }

    /**
     * Re-binds controls when the layout is already inflated.
     */
    @Override
    public void onFinishInflate() {
        if (mRoot != null) {
            initControllerView(mRoot);
        }
        super.onFinishInflate();
    }

    /**
     * Because disableUnsupportedButtons runs afterwards, enabling still leaves the pause button
     * disabled for a player that cannot pause.
     */
    @Override
    public void setEnabled(boolean enabled) {
        if (mPauseButton != null) {
            mPauseButton.setEnabled(enabled);
        }
        if (mProgress != null) {
            mProgress.setEnabled(enabled);
        }
        disableUnsupportedButtons();
        super.setEnabled(enabled);
    }

    /**
     * Resets only the two labels to the initial timer text; the seek bar position is not changed.
     */
    public void resetMediaPlayerTimer() {

        Logger.log(TAG, "resetMediaPlayerTimer -----");
        if (mEndTime != null) {
            mEndTime.setText(getContext().getString(R.string.timer_init));
        }

        if (mCurrentTime != null) {
            mCurrentTime.setText(getContext().getString(R.string.timer_init));
        }

    }

    /**
     * During a slide, the pause and quality buttons are dimmed to 40%, the pause click is removed,
     * and the seek bar and quality click are locked through controlSeekBar; false undoes all of
     * this.
     */
    public void setAlpha(boolean isSlide){
        if(isSlide){
            mPauseButton.setAlpha(0.4f);
            mQualitySettingsButton.setAlpha(0.4f);
            mPauseButton.setOnClickListener(null);
            controlSeekBar(false);
        }else{

            mPauseButton.setAlpha(1f);
            mQualitySettingsButton.setAlpha(1f);
            mPauseButton.setOnClickListener(mPauseListener);
            controlSeekBar(true);
        }
    }

    /**
     * Same centre point the quality listener passes to qualitySettings.
     */
    public int getQualityPanelMargin() {
        return mQualitySettingsButton.getLeft() + (mIconWidth/2);
    }
    /**
     * Entry point for pushing cast progress values from outside this view.
     */
    public void UpdateProgressbarVal(long progressMillis, long durationVal) {
        setProgressFromRemoteMediaPlayer(progressMillis, durationVal);
    }

    /**
     * Converts a 0..100 buffer percentage to the 0..1000 seek scale: 45 becomes 450.
     */
    public void setSecondaryProgress(int percent) {
        mProgress.setSecondaryProgress(percent * 10);
    }

    /**
     * Contract for the host player. This view treats getCurrentPosition as milliseconds, passes
     * seconds to updateWatchDuration, and passes the pixel x centre of the quality button to
     * qualitySettings.
     */
    public interface MediaPlayerControl {
        void start();

        void pause();

        int getDuration();

        int getCurrentPosition();

        void seekTo(int pos);

        boolean isPlaying();

        int getBufferPercentage();

        boolean canPause();

        void seekBarStartTracking(SeekBar seekBar);

        void seekBarStopTracking(SeekBar seekBar);

        void toggleFullScreen();

        boolean isFullScreen();

        void qualitySettings(int left);

        void updateWatchDuration(long watchedPos);
    }

    /**
     * The weak reference lets a pending message outlive the view without keeping it alive;
     * messages are dropped once the view is collected or has no player.
     */
    private static class ControllerHandler extends Handler {
        private final WeakReference<VideoControllerView> mView;
        private VideoPlayerFragments videoPlayerFragments;

        ControllerHandler(VideoControllerView playerControlView, VideoPlayerFragments videoPlayerFragments) {
            mView = new WeakReference<>(playerControlView);
            this.videoPlayerFragments = videoPlayerFragments;
        }

        @Override
        public void handleMessage(Message msg) {
            VideoControllerView view = mView.get();
            if ((view == null) || (view.mPlayer == null)) {
                return;
            }

            switch (msg.what) {
                case VideoControllerView.FADE_OUT:
                    view.hide();
                    break;
                // After each refresh the next one is aligned to the next whole second of playback:
                // position 30250 gives a delay of 750 ms, and a returned 0 gives 1000 ms. The loop
                // ends when playback stops or a drag starts. setPauseIcon, show and
                // onStopTrackingTouch start it again.
                case VideoControllerView.SHOW_PROGRESS:
                    int pos = 0;
                    if ((videoPlayerFragments.mCastSession != null) && (videoPlayerFragments.mCastSession.isConnected())) {
                        pos = view.setProgressFromRemoteMediaPlayer(PlaybackState.getInstance().getRemoteVideoCurrentPos(), videoPlayerFragments.mCastSession.getRemoteMediaClient().getStreamDuration());
                    } else {
                        pos = view.setProgress();
                    }
                    if (!view.mDragging && view.mPlayer.isPlaying()) {
                        msg = obtainMessage(SHOW_PROGRESS);
                        sendMessageDelayed(msg, 1000 - (pos % 1000));
                    }
                    break;
            }
        }
    }

    /**
     * Callbacks to the host screen; show calls FooterHeadShow each time the bar is shown.
     */
    public interface PlayerAnchorListener {
        void FooterHeadHide();

        void FooterHeadShow();
    }
}
