/*
 * Launches the app's screens and a few system settings pages on behalf of a calling Activity. Each
 * method builds an Intent with fixed extra keys and flags and starts it, mostly with
 * startActivityForResult, so the caller's onActivityResult receives a fixed request code; some
 * methods also finish the caller or turn off the transition animation. The only state held is the
 * lazily created single instance. Shared state lives in AppState: the times-up launches set
 * isTimesUpScreenCalled when the parental screen is on top, and later parental launches read it to
 * choose their flags. Every method except settingsIntent synchronizes on the instance.
 */
package com.syvinor.tamilapp.manager;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import androidx.annotation.ColorInt;
import androidx.annotation.RequiresApi;
import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import appstate.AppState;
import logging.Logger;

import com.syvinor.tamilapp.R;
import com.syvinor.tamilapp.activity.ConfigDataActivity;
import com.syvinor.tamilapp.activity.ForceUpdateActivity;
import com.syvinor.tamilapp.activity.HomeActivity;
import com.syvinor.tamilapp.activity.ManageSettingsActivity;
import com.syvinor.tamilapp.activity.SplashActivity;
import com.syvinor.tamilapp.activity.SplashVideoActivity;
import com.syvinor.tamilapp.activity.VideoPlayerActivity;
import com.syvinor.tamilapp.activity.YTHomeActivity;
import com.syvinor.tamilapp.constant.ConstantKey;
import com.syvinor.tamilapp.games.activity.CongratulationActivity;
import com.syvinor.tamilapp.games.activity.MatchingGameActivity;
import com.syvinor.tamilapp.games.activity.MemoryGameActivity;
import com.syvinor.tamilapp.learning.activity.LearnCBActivity;
import com.syvinor.tamilapp.learning.activity.LearnChildActivity;
import com.syvinor.tamilapp.learning.activity.LearnChildDemoActivity;
import com.syvinor.tamilapp.learning.activity.LearnParentActivity;
import com.syvinor.tamilapp.learning.activity.MyActivities;
import com.syvinor.tamilapp.learning.activity.ProgressReportActivity;
import com.syvinor.tamilapp.learning.model.LActCBObj;
import com.syvinor.tamilapp.learning.model.LActFreeDrawObj;
import com.syvinor.tamilapp.learning.model.LActGameObj;
import com.syvinor.tamilapp.learning.model.LearnPackObj;
import com.syvinor.tamilapp.model.VideoLibrary;
import com.syvinor.tamilapp.spotify.SpotifyLoginActivity;
import com.syvinor.tamilapp.subscription.activity.SubscriptionActivity;
import com.syvinor.tamilapp.timer.ParentalControlActivity;
import com.syvinor.tamilapp.timer.TimesUpActivity;
import com.syvinor.tamilapp.utility.BackgroundMusicPlayer;
import com.syvinor.tamilapp.utility.GeneralUtils;
import com.syvinor.tamilapp.utility.PreferenceData;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ActivityNavigator {

    /**
     * Created on the first getInstance call and then reused for the life of the process.
     */
    private static ActivityNavigator mInstance = null;

    /**
     * Static synchronized, so two threads calling at once cannot each create an instance.
     */
    public static synchronized ActivityNavigator getInstance() {

        if (null == mInstance) {
            mInstance = new ActivityNavigator();
        }
        return mInstance;
    }

    public synchronized void setCloseActivity(Activity mActivity) {

        // Passing 0 for both animations turns off the transition the activity is making. The
        // activity is not finished here, so the caller still has to start or finish something
        // itself.
        mActivity.overridePendingTransition(0, 0);
    }

    /**
     * mIsAlreadyExists is passed under the "isAlreadyExists" key.
     */
    public synchronized void setWelcomeScreenActivity(Activity mActivity, boolean mIsAlreadyExists) {

        Intent mIntent = new Intent(mActivity, SubscriptionActivity.class);
        mIntent.putExtra("isAlreadyExists", mIsAlreadyExists);
        // The purchase screen closes with back only when this is true; closing it goes on to
        // the home screen without buying.
        mIntent.putExtra(ConstantKey.PURCHASE_SCREEN_BACK_BTN_DISABLE, true);
        // Request code 20183 comes back to the caller's onActivityResult. The force-update screen
        // uses the same code.
        mActivity.startActivityForResult(mIntent, 20183);
    }

    /**
     * Builds the intent but does not start it. The data URI is "package:" followed by this app's
     * package name, so the system opens this app's details page.
     */
    public Intent settingsIntent(Activity aActivity) {
        final Intent mIntent = new Intent();
        mIntent.setAction( "android.settings.APPLICATION_DETAILS_SETTINGS");
        mIntent.setData(Uri.parse("package:" + aActivity.getPackageName()));
        return mIntent;
    }

    public synchronized void setNavigation2AccountSettings(Activity pActivity) {
        // Limits the add-account screen to Google accounts.
        final String[] accounts = {"com.google"};
        // NEW_TASK runs the system settings screen in its own task rather than on top of this
        // app's stack.
        Intent mIntent = new Intent(Settings.ACTION_ADD_ACCOUNT).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mIntent.putExtra(Settings.EXTRA_ACCOUNT_TYPES, accounts);
        pActivity.startActivity(mIntent);

    }

    public synchronized void setNavigation2wifiSettings(Activity pActivity) {
        // Opens the system Wi-Fi picker. No result is awaited.
        final Intent mIntent = new Intent(WifiManager.ACTION_PICK_WIFI_NETWORK);
        pActivity.startActivity(mIntent);

    }


    /**
     * The update code, version name, message and title go under fixed keys, which
     * ForceUpdateActivity must read with the same strings.
     */
    public synchronized void setForceUpdateActivity(Activity mActivity, int pUpdateCode, String pAppVersionName, String updatemsg, String uTitle) {

        Intent mIntent = new Intent(mActivity, ForceUpdateActivity.class);
        mIntent.putExtra("UpdateCode", pUpdateCode);
        mIntent.putExtra("VersionName", pAppVersionName);
        mIntent.putExtra("CurrentAppUpdateMessage", updatemsg);
        mIntent.putExtra("CurrentAppUpdateTitle", uTitle);
        mActivity.startActivityForResult(mIntent, 20183);
        mActivity.overridePendingTransition(0, 0);
    }

    public synchronized void setSubscriptionActivity(Activity mActivity, int index, boolean isParental) {

        // A null caller returns without launching anything.
        if (mActivity == null) {
            return;
        }
        // index picks the purchase screen's first page (30100 buy, 30101 subscription purchase);
        // isParental lets the user close it with the back button. Its result comes back like the
        // welcome screen's, as 20183.
        Intent mIntent = new Intent(mActivity, SubscriptionActivity.class);
        mIntent.putExtra(ConstantKey.PURCHASE_SCREEN_CALLING_FROM_KEY, index);
        mIntent.putExtra(ConstantKey.PURCHASE_SCREEN_BACK_BTN_DISABLE, isParental);
        mActivity.startActivityForResult(mIntent, ConstantKey.WELCOME_SCREEN_RESULT_CODE);
        mActivity.overridePendingTransition(0, 0);
    }

    public synchronized void setSplashScreenActivity(Activity mActivity) {

        Intent mIntent = new Intent(mActivity, ConfigDataActivity.class);
        mActivity.startActivityForResult(mIntent, 20181);
        mActivity.overridePendingTransition(0, 0);

    }

    /**
     * REORDER_TO_FRONT brings an existing LearnChildDemoActivity in the task to the front instead
     * of creating a second one. The caller picks the request code that comes back.
     */
    public synchronized void setLearnChildPacksActivity(Activity mActivity, LearnPackObj mLearnPackObj, @ColorInt int pInitialBgColor, int pIsFromRequestCode) {

        if (mActivity == null) {
            return;
        }
        // mLearnPackObj must not be null, because its toString() is called here for logging.
        Logger.log("LearnPackObj onItemClick","::intent val=>"+mLearnPackObj.toString());
        Logger.log("LearnPackObjonItemClick","::intent initialBgColor=>"+pInitialBgColor);
        Intent mIntent = new Intent(mActivity, LearnChildDemoActivity.class);
        mIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        mIntent.putExtra("learn_pack_obj", mLearnPackObj);
        // A colour of 0 leaves the extra out, so the demo screen receives no value under that key.
        if (pInitialBgColor != 0){
            mIntent.putExtra("com.syvinor.tamil.constant.key.integer_id",pInitialBgColor);
        }
        mActivity.startActivityForResult(mIntent, pIsFromRequestCode);

    }

    public synchronized void setCongratulation(Activity mActivity, int mNoOfStars, boolean mShowCongButtons) {

        // Sets the shared AppState.mAppBgUnPause flag before launching, as the game, category and
        // settings launches also do.
        AppState.mAppBgUnPause = true;
        Intent mIntent = new Intent(mActivity, CongratulationActivity.class);
        mIntent.putExtra("mNoOfStars", mNoOfStars);
        mIntent.putExtra("mShowCongButtons", mShowCongButtons);
        mIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        // Request code 904 is shared with both game launches that take an LActGameObj.
        mActivity.startActivityForResult(mIntent, 904);

        // When no buttons are shown, the calling screen is closed right after the launch. The
        // congratulation screen then sits directly above whatever was below the caller.
        if (!mShowCongButtons)
            mActivity.finish();
    }

    /**
     * Grid-based launch that passes row and column counts, the level count and number, and the
     * pack, level and game names as separate extras. Its result returns under 20197, not 904.
     */
    public synchronized void setMemoryGameActivity(Activity mActivity, int mRowNo, int mColNo, String pPackName, int mNoOfLevels, int pLeveNo, String mSelectedLevel, String mSelectedGame, HashMap<String, String> mLocalValues) {

        AppState.mAppBgUnPause = true;
        Intent mIntent = new Intent(mActivity, MemoryGameActivity.class);
        mIntent.putExtra("RowNumber", mRowNo);
        mIntent.putExtra("COLNumber", mColNo);
        mIntent.putExtra("PackName", pPackName);
        mIntent.putExtra("SelectedLevel", mSelectedLevel);
        mIntent.putExtra("NoOfLevels", mNoOfLevels);
        mIntent.putExtra("mLeveNo", pLeveNo);
        mIntent.putExtra("SelectedGame", mSelectedGame);
        mIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        mActivity.startActivityForResult(mIntent, 20197);
    }

    /**
     * Learning-activity launch. It passes the game object, the full sprite list, the chosen subset
     * of images and the sprite map, and returns under 904.
     */
    public synchronized void setMemoryGameActivity(Activity mActivity, LActGameObj mLActGameObj, ArrayList<String> mAllSpritesList, ArrayList<String> mRandomImagesList, HashMap<String, String> mLocalValues) {

        AppState.mAppBgUnPause = true;
        Intent mIntent = new Intent(mActivity, MemoryGameActivity.class);
        mIntent.putExtra("learn_activity_obj", mLActGameObj);
        mIntent.putExtra("ImageList", mAllSpritesList);
        mIntent.putExtra("UsedList", mRandomImagesList);
        mIntent.putExtra("sprites_activity_obj", mLocalValues);
        mIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        mActivity.startActivityForResult(mIntent, 904);
    }

    /**
     * Uses the same extra keys and request code as the memory-game overload, so only the target
     * class differs.
     */
    public synchronized void setMatchingGameActivity(Activity mActivity, LActGameObj mLActGameObj, ArrayList<String> mAllSpritesList, ArrayList<String> mRandomImagesList, HashMap<String, String> mLocalValues) {

        AppState.mAppBgUnPause = true;
        Intent mIntent = new Intent(mActivity, MatchingGameActivity.class);
        mIntent.putExtra("learn_activity_obj", mLActGameObj);
        mIntent.putExtra("ImageList", mAllSpritesList);
        mIntent.putExtra("UsedList", mRandomImagesList);
        mIntent.putExtra("sprites_activity_obj", mLocalValues);
        mIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        mActivity.startActivityForResult(mIntent, 904);
    }

    public synchronized void setLearnChildActivity(Activity mActivity) {

        Intent mIntent = new Intent(mActivity, LearnChildActivity.class);
        // CLEAR_TOP closes any activities above an existing LearnChildActivity in the task and
        // delivers the intent to it. Request code 20193 is also used by the parent screen and the
        // video player.
        mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mActivity.startActivityForResult(mIntent, 20193);

    }

    /**
     * Opens the same LearnCBActivity as setLearnCbActivity. This path sends no "learn_pack_type"
     * extra and uses the caller's request code.
     */
    public synchronized void setLearnFreeDrawActivity(Activity mActivity, LActFreeDrawObj mLActFreeDrawObj, int mReqCode) {

        Intent mIntent = new Intent(mActivity, LearnCBActivity.class);
        mIntent.putExtra("learn_activity_obj", mLActFreeDrawObj);
        mActivity.startActivityForResult(mIntent, mReqCode);

    }

    public synchronized void setLearnCbActivity(Activity mActivity, String mPackType, LActCBObj mLActCBObj) {

        Intent mIntent = new Intent(mActivity, LearnCBActivity.class);
        mIntent.putExtra("learn_activity_obj", mLActCBObj);
        mIntent.putExtra("learn_pack_type", mPackType);
        // The result returns under request code 902.
        mActivity.startActivityForResult(mIntent, 902);
    }

    public synchronized void setPackDeleteResult(Activity mActivity) {
        if (mActivity == null) {
            return;
        }
        // Result code 5 with no data is what the opening screen's onActivityResult sees. setResult
        // has to come before finish for the result to be delivered.
        mActivity.setResult(5);
        mActivity.finish();
    }

    /**
     * For screenFrom 1800, 1801, 1802, 1803 or 1805 the intent also carries "screenFrom" = true,
     * and the result returns under 20192. Any other value, such as 1804, returns under
     * AppState.PARENTAL_RESULT without the boolean extra.
     */
    public synchronized void setParentalActivity(Activity mActivity, boolean noHistory, int screenFrom) {
        Intent mIntent = new Intent(mActivity, ParentalControlActivity.class);
        // When a times-up launch found the parental screen on top, CLEAR_TOP with SINGLE_TOP
        // reuses that instance instead of stacking a second one.
        if (AppState.isTimesUpScreenCalled) {
            mIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }
        Logger.log("noHistory", "->" + noHistory);

        if (screenFrom == 1800
                || screenFrom == 1802
                || screenFrom == 1801
                || screenFrom == 1803
                || screenFrom == 1805
                ) {
            mIntent.putExtra("screenFrom", true);
            mIntent.putExtra("parental_screen_from", screenFrom);
            mActivity.startActivityForResult(mIntent, 20192);

        } else {
            mIntent.putExtra("parental_screen_from", screenFrom);
            mActivity.startActivityForResult(mIntent, AppState.PARENTAL_RESULT);
        }
        mIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
    }

    /**
     * Every launch from this overload carries the times-up source key. Its answer comes back under
     * AppState.PARENTAL_RESULT.
     */
    public synchronized void setParentalActivity(Activity mActivity, boolean isBackground) {

        Intent mIntent = new Intent(mActivity, ParentalControlActivity.class);
        if (AppState.isTimesUpScreenCalled) {
            mIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }
        mIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        // The times-up screen's check: the grown-up challenge, which answers RESULT_OK.
        mIntent.putExtra(ConstantKey.PARENTAL_SCREEN_FROM_KEY, ConstantKey.PARENT_LOGIN_FROM_TIMESUP);
        mActivity.startActivityForResult(mIntent, AppState.PARENTAL_RESULT);
        mActivity.overridePendingTransition(0, 0);
    }

    @RequiresApi(api = Build.VERSION_CODES.Q)
    public synchronized void setTimeUpActivity(Activity mActivity, boolean showParentLogin) {
        // Stays null if the class name of the task's top activity cannot be read.
        String topActivityName = null;
        try {
            ActivityManager manager = (ActivityManager) mActivity.getSystemService(Context.ACTIVITY_SERVICE);
            if (manager != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // getAppTasks lists this app's tasks, and the first entry's top activity is
                    // taken. An empty list makes get(0) throw; the catch below absorbs it, leaving
                    // the name null and the flag unchanged.
                    List<ActivityManager.AppTask> list = manager.getAppTasks();
                    ActivityManager.RecentTaskInfo info = list.get(0).getTaskInfo();
                    ComponentName taskBottom = info.topActivity;
                    topActivityName = taskBottom.getClassName();
                } else {
                    List<ActivityManager.RunningTaskInfo> runningTaskInfos = manager.getRunningTasks(1);
                    ActivityManager.RunningTaskInfo taskInfo = runningTaskInfos.get(0);
                    topActivityName = taskInfo.topActivity.getClassName();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The check is a substring match on the class name. The flag is only ever set here, never
        // cleared.
        if (!GeneralUtils.isNullOrEmpty(topActivityName) && topActivityName.contains("ParentalControlActivity")) {
            AppState.isTimesUpScreenCalled = true;
        }
        // CLEAR_TOP with SINGLE_TOP reuses an existing times-up screen in the task.
        // showParentLogin goes under its own key, and the result returns under 20199.
        Intent mIntent = new Intent(mActivity, TimesUpActivity.class);
        mIntent.putExtra("showParentLogin", showParentLogin);
        mIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        mIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        mActivity.startActivityForResult(mIntent, 20199);
    }


    @RequiresApi(api = Build.VERSION_CODES.Q)
    public synchronized void setTimeUpActivity(Activity mActivity) {
        // Uses the same top-activity check as the overload above, but starts the times-up screen
        // without awaiting a result and without the showParentLogin extra.
        String topActivityName = null;
        try {
            ActivityManager manager = (ActivityManager) mActivity.getSystemService(Context.ACTIVITY_SERVICE);
            if (manager != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    List<ActivityManager.AppTask> list = manager.getAppTasks();
                    ActivityManager.RecentTaskInfo info = list.get(0).getTaskInfo();
                    ComponentName taskBottom = info.topActivity;
                    topActivityName = taskBottom.getClassName();
                } else {
                    List<ActivityManager.RunningTaskInfo> runningTaskInfos = manager.getRunningTasks(1);
                    ActivityManager.RunningTaskInfo taskInfo = runningTaskInfos.get(0);
                    topActivityName = taskInfo.topActivity.getClassName();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!GeneralUtils.isNullOrEmpty(topActivityName) && topActivityName.contains("ParentalControlActivity")) {
            AppState.isTimesUpScreenCalled = true;
        }
        Intent mIntent = new Intent(mActivity, TimesUpActivity.class);
        mIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        mIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        mActivity.startActivity(mIntent);
        mActivity.overridePendingTransition(0, 0);
    }

    /**
     * Returns to the splash screen only when VideoLibrary has no plist data loaded. If data is
     * present, nothing happens and the caller stays open.
     */
    public synchronized void reDirectSplashActivity(Activity mActivity, Intent mIntent) {

        if (null == mIntent) {
            // With no intent given, SplashActivity is the target. A passed intent is reused, and
            // setFlags below replaces any flags it already had.
            mIntent = new Intent(mActivity, SplashActivity.class);
        }

        if (null == VideoLibrary.getInstance().getPlistData()) {
            mIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            mIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            mActivity.startActivity(mIntent);
            mActivity.finish();
        }

    }

    public synchronized void setProgressActivity(Activity mActivity) {

        if (mActivity == null) {
            return;
        }
        Intent mIntent = new Intent(mActivity, ProgressReportActivity.class);
        // setFlags leaves CLEAR_TOP as the only flag. The result returns under 20196.
        mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mActivity.startActivityForResult(mIntent, 20196);

    }

    public synchronized void setMyActivities(Activity mActivity) {

        Intent mIntent = new Intent(mActivity, MyActivities.class);
        // The result returns under 20198.
        mActivity.startActivityForResult(mIntent, 20198);

    }

    public synchronized void setLParentActivity(Activity mActivity) {

        Intent mIntent = new Intent(mActivity, LearnParentActivity.class);
        // Shares request code 20193 with the child screen and the video player, so the caller
        // cannot tell them apart by code alone.
        mActivity.startActivityForResult(mIntent, 20193);

    }

    public synchronized void setActivityResult(Activity mActivity, int mResultCode, Intent mIntent) {
        // The result must be set before finish, or it is not delivered to the opener.
        mActivity.setResult(mResultCode, mIntent);
        mActivity.overridePendingTransition(0, 0);
        mActivity.finish();
    }

    public synchronized void setVideoPlayerActivity(Activity mActivity, Bundle mSentDataBundle, Boolean mIsLibraryLoaded) {

        // Stops the background music before the video screen opens, so the two do not play
        // together.
        BackgroundMusicPlayer.getInstance().stopMusic();

        Intent mIntent = new Intent(mActivity, VideoPlayerActivity.class);
        mIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // The caller's bundle is nested whole under the "player_property" extra, not merged into
        // the intent's own extras.
        mIntent.putExtra("player_property", mSentDataBundle);
        mActivity.startActivityForResult(mIntent, 20193);
        mActivity.overridePendingTransition(0, 0);


    }

    public synchronized void setHomeScreenActivity(Activity mActivity) {

        // Replaces the caller with the home screen: start it, suppress the animation, then finish.
        // No result is awaited.
        Intent mIntent = new Intent(mActivity, HomeActivity.class);
        mActivity.startActivity(mIntent);
        mActivity.overridePendingTransition(0, 0);
        mActivity.finish();
    }

    public synchronized void setSpotifyLoginActivity(Activity mActivity) {

        Intent mIntent = new Intent(mActivity, SpotifyLoginActivity.class);
        // The result returns under 20201.
        mActivity.startActivityForResult(mIntent, 20201);
    }


    public synchronized void setSplashVideoActivity(Activity mActivity) {

        Intent mIntent = new Intent(mActivity, SplashVideoActivity.class);
        // The start-up screens use consecutive request codes: config 20181, splash video 20182,
        // welcome 20183.
        mActivity.startActivityForResult(mIntent, 20182);
        mActivity.overridePendingTransition(0, 0);


    }


    /**
     * categoryFlag is sent as the selected category position, and isFromLanguageFilter under
     * "cat_lang_drop_down_key". No result is awaited.
     */
    public synchronized void setCategoryActivity(Activity mActivity, int categoryFlag, boolean isFromLanguageFilter) {
        AppState.mAppBgUnPause = true;
        Intent mIntent = new Intent(mActivity, YTHomeActivity.class);
        mIntent.putExtra("SelectedCatPos", categoryFlag);
        mIntent.putExtra("cat_lang_drop_down_key", isFromLanguageFilter);
        mActivity.startActivity(mIntent);
        mActivity.overridePendingTransition(0, 0);
    }

    public synchronized void setSettingsActivity(Activity mActivity) {

        // Resets the "IsAppFromBackgroundSettings" preference to 0 before the settings screen
        // opens. The result returns under request code 203.
        PreferenceData.getInstance().setData("IsAppFromBackgroundSettings", 0);
        AppState.mAppBgUnPause = true;
        Intent mIntent = new Intent(mActivity, ManageSettingsActivity.class);
        mIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        mActivity.startActivityForResult(mIntent, 203);
        mActivity.overridePendingTransition(0, 0);

    }

    public synchronized void setBroadcastDialog(Activity mActivity, String videoName) {

        // Delivered through LocalBroadcastManager, so only receivers registered in this process
        // for this action get it. The activity is used only as a context.
        Intent mIntent = new Intent(ConstantKey.BROAD_CAST_RECEIVER_ACTION_CODE);
        mIntent.putExtra("downloaded_video_name", videoName);
        mIntent.putExtra("local_broad_msg", "local_broad_msg");
        LocalBroadcastManager.getInstance(mActivity).sendBroadcast(mIntent);


    }

    public synchronized void shareFile(Activity mActivity, File tempFile, String chooserTitle, String fileName, String text) {
        if (mActivity == null) {
            return;
        }

        // The authority comes from a string resource and must match the FileProvider declared in
        // the manifest. getUriForFile throws IllegalArgumentException if tempFile is outside that
        // provider's configured paths.
        Uri contentUri = FileProvider.getUriForFile(mActivity, mActivity.getString(R.string.file_provider), tempFile);
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, chooserTitle);
        shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
        shareIntent.putExtra(Intent.EXTRA_TEXT, text);
        // Grants the app the user picks read access to the content URI. Without it, the receiver
        // cannot open the file.
        shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // fileName becomes the chooser's title, while chooserTitle is sent only as the subject
        // extra.
        mActivity.startActivity(Intent.createChooser(shareIntent, fileName));
    }

    public synchronized void setActivityResult(Activity mActivity, int mResultCode) {

        Intent returnIntent = new Intent();
        // Sends back 20183 under "NextScreen", the same number used as the request code for the
        // welcome and force-update screens.
        returnIntent.putExtra("NextScreen", 20183);
        mActivity.setResult(mResultCode, returnIntent);
        mActivity.finish();
    }
}
