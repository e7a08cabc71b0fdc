package com.syvinor.tamilapp.fragment;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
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
import com.syvinor.tamilapp.animation.DampedCosineInterpolator;
import com.syvinor.tamilapp.application.AppController;
import com.syvinor.tamilapp.chromecast.LocalHTTPServer;
import com.syvinor.tamilapp.connectionClass.ConnectionClassManager;
import com.syvinor.tamilapp.connectionClass.ConnectionQuality;
import com.syvinor.tamilapp.customview.SubOutlineTextView;
import com.syvinor.tamilapp.customview.TimerDialogView;
import com.syvinor.tamilapp.customview.VideoControllerView;
import com.syvinor.tamilapp.dialog.ParentalControlDialog2;
import com.syvinor.tamilapp.games.Utility.SoundPlayer;
import com.syvinor.tamilapp.manager.LayoutParamsHelper;
import com.syvinor.tamilapp.model.VideoLibrary;
import com.syvinor.tamilapp.utility.DeviceConfig;
import com.syvinor.tamilapp.utility.PreferenceData;
import com.syvinor.tamilapp.utility.RecommendedVideo;
import com.syvinor.tamilapp.utility.StringUtils;
import com.syvinor.tamilapp.volley.BaseUrlUpdater;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import java.util.ArrayList;

import language.LanguageUtils;
import lifecycle.AppState;
import logging.Logger;

public class VideoPlayerFragments extends BaseFragment
        implements  View.OnClickListener, View.OnTouchListener, VideoControllerView.MediaPlayerControl,
        callbacks.OnTrackSelectedListener, callbacks.BaseListener, TimerDialogView.TimerDialogCallback,
        ParentalControlDialog2.DialogListener, VideoControllerView.PlayerAnchorListener, Player.d_2
        , BaseUrlUpdater.BaseUrlListener, AudioManager.OnAudioFocusChangeListener,
        View.OnLongClickListener , com.google.android.gms.cast.framework.media.d_2.e_2
    , q5.k_2<com.google.android.gms.cast.framework.media.d_2.c_2>{


    private VideoPlayerActivity videoPlayerActivity;
    private View view;
    private RelativeLayout mTotalPlayerLyt;
    private SubOutlineTextView mLockMsgTxtView;
    private RelativeLayout mVideoPlayerBlackLyr,mVideoPlayerContainer;
    private LinearLayout mQualityPanelTextLyt;
    private RelativeLayout mQualityPanelLyt;

    private RelativeLayout.LayoutParams mQualityPanelLytParams;
    private RelativeLayout.LayoutParams mQualityPanelTextParams;
    private RelativeLayout.LayoutParams mVideoPlayerLytParam;
    private RelativeLayout.LayoutParams mVideoBackBlackLyrParam;
    private RelativeLayout.LayoutParams mTotalPlayerLytParams;
    private TextView mChromeCastTxtView;
    private ImageView mMenuToggleBtn;
    private View mVPHeaderBKView;
    private ImageButton mPlayNextBtn, mHomeImgBtn;
    private ImageView mPlayPreviousBtn;
    private RecyclerView mHorizontalThumbView;
    public TextView mVideoTittleTxt;
    private TextView mVideoTittleThumbTxt;
    private ImageView mVideoPanelLyt;
    private boolean isBounceAnim;
    private ImageView mUnlockToggleBtnTemp;
    private int mAnchorHeight;
    private int mVPlayerWidth, mVPlayerHeight,mThumbPanelTopMargin;
    private int mVPlayerTopMargin;
    private int mFlScnHeaderHeight;
    private int mVideoFrameWidth, mVideoFrameHeight;
    private int mVpWidth,mVpHeight;
    private FrameLayout mAnchorLyt;
    private VideoControllerView controller;
    private Drawable mQualityPanelImg;

    private boolean isClicked;
    private LocalHTTPServer localFileStreamingServer;

    private ArrayList<String> myPlayList;

    public k5.b_2 mCastSession;
    private RelativeLayout mMediaRouteLyt;
    private boolean isRecommendedVideoList;
    private MediaRouteButton mMediaRouteButton;
    private boolean isCastDevice;
    private int videoTimerCount;
    private long videoTotalDuration,minimumSecs;
    private String mPlayingFromCatName;
    private void setVideoPanelView() {

        // These parameter objects are changed in place by the full and thumb view methods, so this
        // must run before either of them, or those fields are still null.
        mVideoPlayerLytParam = (RelativeLayout.LayoutParams) mVideoPlayerContainer.getLayoutParams();
        mVideoBackBlackLyrParam = (RelativeLayout.LayoutParams) mVideoPlayerBlackLyr.getLayoutParams();
        mQualityPanelLytParams = (RelativeLayout.LayoutParams) mQualityPanelLyt.getLayoutParams();
        mQualityPanelTextParams = (RelativeLayout.LayoutParams) mQualityPanelTextLyt.getLayoutParams();
        mTotalPlayerLytParams = (RelativeLayout.LayoutParams) mTotalPlayerLyt.getLayoutParams();

        mVideoPanelLyt.setBackgroundResource(R.drawable.ic_vp_video_panel);
        LayoutParamsHelper panel = LayoutParamsHelper.INSTANCE;
        // The panel sits above the player top by about a fifth of its own height. With a top
        // margin of 200 and a panel height of 290, this gives 200 - 50 = 150.
        panel.setRelativeLayoutParams(mVideoPanelLyt,mVpWidth,mVpHeight,
                0,
                (int) (mVPlayerTopMargin - (mVpHeight / 5.8f)));
    }

    private void setVideoPlayerFullView() {

        Logger.log("setVideoPlayerThumbView","fusetVideoPlayerThumbViewll"+isBounceAnim);

        // When isBounceAnim is false, neither layout change does anything.
        if (isBounceAnim) {
            Animation bounceAnim = AnimationUtils.loadAnimation
                    (videoPlayerActivity, R.anim.bounce);
            bounceAnim.setInterpolator(new DampedCosineInterpolator(0.03, 0));
            mVideoPlayerContainer.startAnimation(bounceAnim);
            mVideoPlayerLytParam.setMargins(0, 0, 0, 0);
            mVideoPlayerLytParam.width = mVideoFrameWidth;
            mVideoPlayerLytParam.height = mVideoFrameHeight;

            mVideoPlayerLytParam.addRule(RelativeLayout.CENTER_IN_PARENT);

            mVideoBackBlackLyrParam.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            mVideoBackBlackLyrParam.height = RelativeLayout.LayoutParams.MATCH_PARENT;
            mVideoBackBlackLyrParam.addRule(RelativeLayout.CENTER_IN_PARENT, 0);
            mVideoBackBlackLyrParam.topMargin = 0;
            // All of these changes are made only when the thumb strip exists, whereas the thumb
            // view uses it without a check.
            if (mHorizontalThumbView!= null) {
                // fullViewStep3 runs only after the strip has finished sliding out, while steps 4
                // to 9 run as their animations start.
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
                // The black layer is made visible only while the cast message is hidden, and is
                // then faded to transparent either way.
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

            // The cast message text is 3% of the current frame width in pixels, so it is resized
            // again on every switch between views.
            mChromeCastTxtView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mVideoFrameWidth * 0.03f);

            setUserInPlayerState(true);
            onPlayerStateUsingPlayModeFlag();
        }
    }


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

            // The height is 80% of the drawable and the width keeps its aspect ratio, so a 250x100
            // image gives 200x80. The top margin puts the panel's bottom edge at the player bottom
            // minus the anchor height.
            mQualityPanelLytParams.height = (int) (mQualityPanelImg.getIntrinsicHeight() * 0.8f);
            mQualityPanelLytParams.width = (int) ((mQualityPanelLytParams.height / (float) mQualityPanelImg.getIntrinsicHeight()) * mQualityPanelImg.getIntrinsicWidth());
            mQualityPanelLytParams.topMargin = mVPlayerTopMargin + (mVPlayerHeight - mAnchorHeight) - mQualityPanelLytParams.height;

            // With the 200x80 panel this gives a text box of 125x66 with a top margin of 15.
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
            // Outside "large" screens the left margin is the side gap divided by 1.9, slightly
            // more than half. On large screens it is half the gap plus 3% of the player width.
            // With a width of 1920 and a player width of 1200, that is 378 against 396.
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

            setHeaderAnimation(mUnlockToggleBtnTemp, false);

            setHeaderAnimation(mHomeImgBtn, true);

            mHorizontalThumbView.setVisibility(View.VISIBLE);
            mHorizontalThumbView.setAlpha(1f);
            // The strip starts at 1.5 times its resting y and slides up. The full view slides it
            // back to that same offset.
            mHorizontalThumbView.setY(mThumbPanelTopMargin*1.5f);
            mHorizontalThumbView.animate().y(mThumbPanelTopMargin).setDuration(300).start();

            Logger.log("setVideoPlayerAnimation", "isNotFullScreen");
            if (controller != null)
                controller.setVisibility(View.VISIBLE);
            if(isCastDevice) {
                mMediaRouteButton.setVisibility(View.VISIBLE);
                mMediaRouteLyt.setVisibility(View.VISIBLE);
            }

        }

    }

    private void setVideoTitleTxt() {
        try {
            // A position one past the end returns early. Other bad positions throw and are caught
            // below. A null or empty name leaves the previous title in place.
            if (getAdapterSelectedPos() == myPlayList.size())
                return;
            String name = VideoLibrary.getInstance().getVideoPropertyList
                    (myPlayList.get(getAdapterSelectedPos())).getmDisplayName();
            if (!StringUtils.isNullOrEmpty(name)) {
                mVideoTittleTxt.setText(name);
                mVideoTittleThumbTxt.setText(name);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void showPlayingVideoNotify(){
        Logger.debug("SingleVideoPlayer", "showPlayingVideoNotify called ");
        String notifyMsg = String.format(AppController.getInstance().
                        getString(R.string.vp_play_category_notify_msg),mPlayingFromCatName);
        Logger.debug("SingleVideoPlayer", "showPlayingVideoNotify called1 ");
        // The notice is shown only while the app is in the foreground and the fragment is
        // attached, and is otherwise dropped. A null category name is printed as "null".
        if (AppState.IsAppInForeground) {
            if(getActivity()!=null)
                showSnackBar(notifyMsg, ContextCompat.b(getActivity(),
                        R.color.clr_flag_english_header));
    }
}

    private class BandwidthStateListener implements ConnectionClassManager.BandwidthStateChangeListener {
        @Override
        public void onBandwidthStateChange(ConnectionQuality bandwidthState) {
            // Only the latest quality is recorded here; nothing reacts to the change at this
            // point.
            mConnectionClass = bandwidthState;
        }
    }

    private static boolean showTabForRenderer(MappingTrackSelector.MappedTrackInfo mappedTrackInfo, int rendererIndex) {
        // When this renderer's value is 0, false is returned without checking the track type.
        if (mappedTrackInfo.f(rendererIndex).e == 0) {
            return false;
        }
        int trackType = mappedTrackInfo.e(rendererIndex);
        return isSupportedTrackType(trackType);
    }


    private void stopLocalServer() {
        // The remote flag is cleared even when no server is running. Setting the field to null
        // makes repeated calls do nothing.
        VideoPlayerActivity.PlaybackState.setIsRemoteMediaAvailable(false);
        if (localFileStreamingServer != null) {
            localFileStreamingServer.stop();
            localFileStreamingServer = null;
        }
    }

    // Returns minutes and seconds of the given milliseconds as a count of seconds; hours are left out
    private long stringForTime(int timeMs) {
        // Example: 3,725,000 ms is 3725 s, so 5 s, 2 min and 1 h, and 125 is returned. A negative
        // input gives negative parts, which are dropped, so -5000 ms returns 0.
        int totalSeconds = timeMs / 1000;
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;
        // Hours outside 0..23 zero the result, so 86,400,000 ms or more returns 0.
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
     * remove(Object) drops the first equal entry, so with duplicate names the earliest copy is
     * moved to the end, not necessarily the one at changedPos.
     */
    private void swapListValue(int changedPos) {
        String pos = myPlayList.get(changedPos);
        myPlayList.remove(pos);
        myPlayList.add(pos);
    }


    class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                                float distanceY) {
            // Returning true consumes scrolls, so they never reach other handlers.
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent ev) {
            // The sound is started before the toggle on every single tap.
            SoundPlayer.playSound(R.raw.expand_sound);
            toggleFullScreen();
            return true;
        }
    }


    private void tempVideoWatchTime(){

        // Nothing is stored until minimumSecs have been counted, so a short view leaves any
        // earlier saved record in place.
        if(videoTimerCount<minimumSecs) {
            return;
         }

        String videoId = VideoPlayerActivity.PlaybackState.getPlayingVideoName();
         long durationInSecs= videoTimerCount;
         // videoTotalDuration is in milliseconds while videoTimerCount is in seconds. Integer
         // division truncates, so 1999 ms becomes 1 s.
         long videoLength = videoTotalDuration/1000;
        Logger.debug("SingleVideoPlayer Cast",
                "videoTimeUpdate sendDataToMostViewedCountServer durationInSecs "+durationInSecs);
        Logger.debug("SingleVideoPlayer Cast",
                "videoTimeUpdate sendDataToMostViewedCountServer videoLength "+videoLength);

         int eligibleCount = 1;
         // Repeat views count only when the watched seconds exceed one full length plus
         // minimumSecs. With videoLength 100 and minimumSecs 10, 250 s leaves a remainder of 50 >
         // 10 and gives ceil(2.5) = 3, while 205 s leaves 5 and gives floor(2.05) = 2. A zero
         // length or a shorter watch keeps the count at 1.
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
            q7.e_2 gson = new q7.e_2();
            String watchDetailsInJson = gson.s(watchDataFromQuitApp);
            // Each save replaces the previous JSON under this key, so only the latest watch record
            // is kept.
            PreferenceData.getInstance().setStringData("BG_FROM_VP_AND_CLR_THE_APP", watchDetailsInJson);
    }

    private void thumbItemClicked(int currentPosition) {
        isClicked = true;
        addVideoToPreviousList();
         // In the recommended list without an active cast session, the clicked position is used as
         // is and the list is not reordered.
         if (isRecommendedVideoList && (mCastSession==null || !mCastSession.c())) {
             NextPreviousArrowClicked(3, currentPosition);
         } else {
            // The clicked name is read before the swap, because the swap shifts the later indices.
            // The current video then goes to the end, the clicked one goes to the front, and
            // playback uses index 0.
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


}
