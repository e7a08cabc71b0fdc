/*
 * Hosts the VideoPlayerFragments player in playerViewContainer, giving it the bundle passed in the
 * VP_PROPERTY_BUNDLE_KEY intent extra, and finishes at once when VideoLibrary has no plist data.
 * Each successful launch bumps a watched-session counter in preferences. The back key, power key,
 * dialog buttons and activity results are routed to the fragment or to ActivityNavigator,
 * depending on shared AppState values and the user's subscription state. Every pause writes the
 * download progress map to preferences. The nested PlaybackState keeps a process-wide playing name
 * and remote-media flag.
 */
package com.syvinor.tamilapp.activity;

import static logging.Logger.LOGD;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentTransaction;

import callbacks.BaseListener;

import com.syvinor.tamilapp.R;
import com.syvinor.tamilapp.fragment.VideoPlayerFragments;
import com.syvinor.tamilapp.games.Utility.SoundPlayer;
import com.syvinor.tamilapp.manager.ActivityNavigator;
import com.syvinor.tamilapp.manager.SharedComponentsManager;
import com.syvinor.tamilapp.model.VideoLibrary;
import com.syvinor.tamilapp.timer.TimesUpPendingUtil;
import com.syvinor.tamilapp.utility.BackgroundMusicPlayer;
import com.syvinor.tamilapp.utility.GeneralUtils;
import com.syvinor.tamilapp.utility.PreferenceData;

import java.util.Map;

import appstate.AppState;
import localization.LanguageUtils;

public class VideoPlayerActivity extends AppBaseActivity implements BaseListener,
        VideoPlayerFragments.VideoFragmentViewCreatedListener {

    public static final String LOG = "VideoPlayerActivity";


    public VideoPlayerFragments mVideoPlayerFragment = null;
    /**
     * Static, so shared across instances; while it is true the back key does nothing.
     */
    public static boolean IsAdMobVisible = false;

    public static final String VP_VIDEO_ID_KEY = "videoId";
    public static final String VP_PLAYLIST_KEY = "myPlaylist";
    /**
     * Reset to false on every onCreate, before the plist check.
     */
    public static boolean isStreamingVideoWithPlayIcon;
    public static final String VP_PROPERTY_LANGUAGE_KEY = "player_language";
    /**
     * Intent extra whose bundle becomes the fragment's arguments.
     */
    public static final String VP_PROPERTY_BUNDLE_KEY = "player_property";
    public static final String VP_PLAYING_FROM_KEY = "playingFromKey";
    public static final String VP_RECOMMENDED_LIST_KEY = "isRecommendedList";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);
        isStreamingVideoWithPlayIcon = false;

        // Returning after finish skips setUpView, so mVideoPlayerFragment stays null in this case.
        if (VideoLibrary.getInstance().getPlistData() == null) {
            finish();
            return;
        }

        VideoLibrary.getInstance().mSecondPosShowedList.clear();

        getWindow().setFormat(PixelFormat.RGBA_8888);
        // Starts at 1 when no count is stored; a stored 4 becomes 5.
        int countOfVideoWatched = 1;
        if(PreferenceData.getInstance().IsKeyContains("video_session_count")) {
            countOfVideoWatched = PreferenceData.getInstance().getData("video_session_count")+1;
        }
        PreferenceData.getInstance().setData("video_session_count", countOfVideoWatched);

        setUpView();
    }


    private void setUpView() {
        try {

            mVideoPlayerFragment = new VideoPlayerFragments();
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            // Putting the transaction on the back stack lets super.onBackPressed pop the fragment.
            ft.addToBackStack(null);
            ft.add(R.id.playerViewContainer, mVideoPlayerFragment);
            // Arguments are set before commit, while the fragment is not yet attached; a missing
            // extra gives a null bundle.
            mVideoPlayerFragment.setArguments(getIntent().getBundleExtra(
                    VP_PROPERTY_BUNDLE_KEY));
            ft.commit();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only logs the stored previous category against the current free and subscribed checks; it
     * changes no state.
     */
    private void ResetUserType() {
        String previous = PreferenceData.getInstance().getStringData("previousSubsCategoryKey");
        LOGD(LOG, "SubscriptionValidation ResetUserType " + previous.equals("PAID") +
                ", " + LanguageUtils.isFreeUser() + ", " + LanguageUtils.isSubscribedUser());
    }

    @Override
    public void OnDateTimeChanged() {

    }

    private void clearReferences() {
    }

    @Override
    public void onBackPressed() {
        // The home action runs only when no internet view is shown, the lock is off and no ad is
        // visible. The click sound plays before the fragment handles it, and the player fragment
        // is popped only after it has, as the activity finishes.
        if(!SharedComponentsManager.getInstance().getSubscriptionValidation().checkActiveInternetViewShown(this)){
            if(!mVideoPlayerFragment.isLockEnabled){
                if(!IsAdMobVisible) {
                    SoundPlayer.playSound(R.raw.game_click_game_home);
                    mVideoPlayerFragment.homeIconPressed();
                    super.onBackPressed();
                }
            }
        }

    }

    @Override
    public void OnNetworkChanged(boolean value) {
        super.OnNetworkChanged(value);
        LOGD(LOG,"OnNetworkChanged video 1 "+value+", "+AppState.mInternetDialogIsShown);

    }

    @Override
    protected void onResume() {
        // Cleared before super.onResume, and background music is then paused for this screen.
        AppState.IsStartBgMusic = false;
        super.onResume();

        BackgroundMusicPlayer.getInstance().pauseMusic();
        TimesUpPendingUtil.PendingTrigger(this);
        // The notification video id is read and cleared, so a later resume does not see it again.
        runOnUiThread(() -> {
            LOGD(LOG, "mLocalNotifyVideoId ");
            if (!GeneralUtils.isNullOrEmpty(AppState.LocalNotificationVideoId)) {
                String mLocalNotifyVideoId = AppState.LocalNotificationVideoId;
                AppState.LocalNotificationVideoId = null;
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        saveConstantData2Preference();
        clearReferences();
    }

    private void saveConstantData2Preference() {
        // Each entry is stored under its own key on every pause; a null or empty map writes
        // nothing.
        if (AppState.mVideoDownloadProgressMap != null &&
                AppState.mVideoDownloadProgressMap.size() > 0) {
            for (Map.Entry<String, Integer> entry : AppState.mVideoDownloadProgressMap.entrySet()) {
                PreferenceData.getInstance().setData(entry.getKey(), entry.getValue());
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        LOGD(LOG, "onDestroy");
        // This is the model PlaybackState, not the nested class below; its instance is cleared
        // here.
        com.syvinor.tamilapp.model.PlaybackState.getInstance().clearInstance();
        clearReferences();
        super.onDestroy();
        // The fragment's own cleanup runs after the activity's super.onDestroy.
        if (mVideoPlayerFragment != null) {
            mVideoPlayerFragment.onDestroyFunction();
        }
    }

    @Override
    public void OnDialogDownloadBtnClickListener(int dialogCode) {
        // Only dialog code 22052017 acts, opening the subscription screen with request code 30101.
        if (dialogCode == 22052017) {
            ActivityNavigator.getInstance().setSubscriptionActivity(this, 30101, false);
        }
    }

    @Override
    public void OnCancelBtnClickListener(int dialogCode) {

    }

    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {

        // The power key is consumed after telling the fragment, the menu key is consumed with no
        // action, and every other key goes to the default handling.
        if (event.getKeyCode() == KeyEvent.KEYCODE_POWER) {
            if (mVideoPlayerFragment != null) {
                mVideoPlayerFragment.SetPowerButtonPressed();
            }
            return true;
        } else if(event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }

    }

    @Override
    public void finish() {
        super.finish();
        // Set after super.finish so every finish, including the early one in onCreate, leaves with
        // the slide-down animation.
        overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_down);
    }

    /**
     * Static fields, so the values outlive this activity and are not reset in onDestroy, unlike
     * the model PlaybackState.
     */
    public static class PlaybackState {
        private static boolean isMediaAvailable = false;
        private static String mPlayingVideoName;

        public static String getPlayingVideoName() {
            return mPlayingVideoName;
        }

        public static void setPlayingVideoName(String name) {
            mPlayingVideoName = name;
        }

        public static boolean isRemoteMediaAvailable() {
            return isMediaAvailable;
        }

        public static void setIsRemoteMediaAvailable(boolean result) {
            isMediaAvailable = result;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        LOGD(LOG, "onActivityResult requestCode:: " + requestCode + ", resultCode:: " + resultCode);

        // Request codes 20192, 20199 and 905 are ignored. A parental result passes true only for
        // RESULT_OK, so a cancel passes false. For any other request, result 20184 goes on to
        // ActivityNavigator for users who are not subscribed, and any other result refreshes the
        // fragment's video list.
        if (20192 == requestCode || 20199 == requestCode || 905 == requestCode) {
            // No action for these request codes
        } else if (AppState.PARENTAL_RESULT == requestCode) {
            if (resultCode==RESULT_OK) {
                mVideoPlayerFragment.parentalResult(true);
            } else {
                mVideoPlayerFragment.parentalResult(false);
            }
        } else {

            if (20184 == resultCode) {
                if (!LanguageUtils.isSubscribedUser()) {
                    ActivityNavigator.getInstance().setActivityResult(this, 20184);
                }
            } else {
                if (mVideoPlayerFragment != null) {
                    mVideoPlayerFragment.refreshVideoList();
                }
            }
        }
    }

    @Override
    public void onVideoFragmentViewCreated() {
    }

}
