/*
 * Runs the splash screen that loads the app's configuration at startup and then hands a result
 * back through ActivityNavigator. onCreate seeds preferences, starts a looping intro video and
 * asks for storage permissions. Once they are granted, configPlistAPI either asks the server with
 * the stored data versions or, offline, reads the saved plist file or the bundled raw one.
 * ConfigAPIJSON and OnSuccessResponse store the remote settings, decrypt base URLs into
 * VideoLibrary and feed the plist to ParsePlistData, which fills ads, notifications and config
 * before registering the network-time callback. AppLastActiveTimeStamp then calls
 * CallNavigationToActivity, and the isScreenON/isCompletion flags together with the
 * PLIST_DATA_FETCHED_KEY preference make sure the result is returned once, from the delayed task
 * or from onResume.
 */
package com.syvinor.tamilapp.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.syvinor.tamilapp.R;
import com.syvinor.tamilapp.application.AppController;
import com.syvinor.tamilapp.constant.ConstantKey;
import com.syvinor.tamilapp.model.CustomAdManager;
import com.syvinor.tamilapp.model.LanguageData;
import com.syvinor.tamilapp.model.LanguageManager;
import com.syvinor.tamilapp.model.VideoLibrary;
import com.syvinor.tamilapp.model.VideoQualitySettings;
import com.facebook.network.connectionclass.ConnectionQuality;
import com.syvinor.tamilapp.manager.ActivityNavigator;
import com.syvinor.tamilapp.manager.FileManager;
import com.syvinor.tamilapp.manager.LayoutParamsHelper;
import com.syvinor.tamilapp.manager.SharedComponentsManager;
import com.syvinor.tamilapp.player.PlayerHolder;
import com.syvinor.tamilapp.player.PlayerManager;
import com.syvinor.tamilapp.utility.CustomAd;
import com.syvinor.tamilapp.utility.CustomAdHolder;
import com.syvinor.tamilapp.utility.GeneralUtils;
import com.syvinor.tamilapp.utility.JsonListConverter;
import com.syvinor.tamilapp.utility.NetworkTimeManager;
import com.syvinor.tamilapp.utility.NetworkUtils;
import com.syvinor.tamilapp.utility.NewVideoPlistUpdater;
import com.syvinor.tamilapp.utility.PlistParser;
import com.syvinor.tamilapp.utility.PreferenceData;
import com.syvinor.tamilapp.utility.SpotifyDataHolder;
import com.syvinor.tamilapp.utility.SpotifyMusic;
import com.syvinor.tamilapp.utility.StoragePermissions;
import com.syvinor.tamilapp.utility.StrictModeHelper;
import com.syvinor.tamilapp.utility.ThreadHelper;
import com.syvinor.tamilapp.volley.VolleyRequestHelper;
import com.syvinor.tamilapp.volley.VolleyRequestHelper.VolleyCallback;
import com.syvinor.tamilapp.volley.AppConfig;
import com.google.android.exoplayer2.ui.StyledPlayerView;

import callbacks.BaseListener;
import crypto.EncryptDecrypt;
import appstate.AppState;
import logging.Logger;
import localization.LanguageUtils;
import resourceutil.DrawableHelper;
import subscription.SubscriptionState;
import json.JsonConverter;
import com.syvinor.tamilapp.kotlinFilterUtility.LocalNotification;
import com.syvinor.tamilapp.kotlinFilterUtility.Message;
import com.syvinor.tamilapp.manager.LocalNotificationScheduler;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each implemented interface is a way back into the load sequence: Volley replies for the config
 * and zip requests, the network time for the final step, the permission dialog's buttons, player
 * state (ignored here) and the end of a new-video plist update.
 */
public class ConfigDataActivity extends AppBaseActivity implements VolleyCallback,
        NetworkTimeManager.TimeStampListener, BaseListener,
        PlayerManager.PlayerStateListener, NewVideoPlistUpdater.VideoUpdateListener {


    // variable declaration
    private static final String LOG = "SplashScreenActivity";
    /**
     * Request codes passed to Volley. Code 1 marks the config JSON reply handled by ConfigAPIJSON;
     * OnSuccessResponse treats code 2 as a finished plist download and reads the plist file from
     * storage. On error, both fall back to AccessDataFromSource.
     */
    private final int CHECK_PLIST_UPDATED = 1;
    private final int CHECK_PLIST_DOWNLOADED = 2;
    private final int RequestTimeOutInMS = 1 * 1000;
    /**
     * Permission request code. The literal 20 also appears as the settings-screen activity request
     * code; permission results and activity results arrive through different callbacks, so the
     * shared number does not mix them up.
     */
    private final int REQUEST_PERMISSIONS = 20;
    private static final String PREF_UNIQUE_ID = "PREF_UNIQUE_ID";

    // TAGs
    private final String mFlag = "flag";
    /**
     * JSON keys of the config reply. mInformation names the nested object that holds most URL
     * fields, and mList names the object inside it that carries flag, zip_info and the more-apps
     * entries.
     */
    private final String mInfo = "info";
    private final String mJSONInfo = "json_info";
    private final String mZIPInfo = "zip_info";
    private final String mList = "list";
    private final String mSecretData = "data";
    private final String mVersion = "version";
    private final String mVideo_Version = "new_video_version";
    private final String mLearning_New_Version = "learning_version";
    private final String mStatusCode = "status_code";
    /**
     * The value under "BaseUrl" is stored encrypted and becomes the thumbnail base URL only after
     * SetEncryptedUrlFromJsonResponse decrypts it.
     */
    private final String mThumbnail = "BaseUrl";
    private final String mPreviewVideo = "video_preview";
    /**
     * The five quality keys map, in order, to the edge, low, mobile, tab and pro video base URLs
     * that both URL setters hand to VideoLibrary.
     */
    private final String mVideoQualityEdge = "144p_url";
    private final String mVideoQualityLow = "270p_url";
    private final String mMobileVideo = "414p_url";
    private final String mTabVideo = "576p_url";
    private final String mVideoQualityPro = "720p_url";
    private final String mYT_thumb_url = "YTThumbUrl";
    private final String mHls_url = "hls_url";
    private final String mLearningUrl = "learning_url";
    private final String mGameUrl = "learning_game_url";
    private final String mActivityCBUrl = "learning_cb_url";
    private final String mLearningZipInfoUrl = "learning_zip_info";

    /**
     * Key of the object inside the config reply that every URL, version and list field below is
     * read from.
     */
    private final String mNotification_version = "notification_version";
    private final String mInformation = "information";

    /**
     * Preference set to 0 by Initialize and to 1 by whichever of the delayed navigation task or
     * onResume returns the result first, so the config screen answers only once per launch.
     */
    private final String PLIST_DATA_FETCHED_KEY = "dataFetched";
    /**
     * When the list object's "more_apps_flag" is 1 and "more_apps" is non-empty, that array is
     * written to its own file.
     */
    private final String mMoreAppsFlag = "more_apps_flag";
    private final String mMoreApps = "more_apps";

    /**
     * Created in Initialize. Its key is reset before every batch of decrypts: the fixed key for
     * bundled URLs, or the server "data" value plus a suffix for server URLs and the zip link. It
     * is set to null in onDestroy.
     */
    private EncryptDecrypt mEncryptDecrypt = null;
    // VariableDeclaration
    private int mTries = 0;
    private ConnectionQuality mConnectionClass = ConnectionQuality.UNKNOWN;

    private static String uniqueID = null;

    /**
     * isScreenON is true while the screen is visible (set in Initialize, cleared in onPause) and
     * isCompletion becomes true once loading has ended. Both are needed so that onResume can
     * finish a navigation the delayed task skipped while the activity was paused.
     */
    private boolean isScreenON, isCompletion;
    private StyledPlayerView simpleExoPlayerView;
    private PlayerHolder player;

    /**
     * Offline and fallback path, taken on no network, a non-200 status, request errors, exceptions
     * in the reply handler and after the new-video update. A previously saved plist file is
     * preferred over the bundled raw resource.
     */
    private void AccessDataFromSource() {

        if (FileManager.getInstance().checkPlistIsAvailable(this)) {
            Logger.debug(LOG, "AccessDataFromSource configPlistAPI from file " + isScreenON + ", " + isCompletion);
            ReadPlistFromFileFolder();
        } else {
            Logger.debug(LOG, "AccessDataFromSource configPlistAPI from raw folder " + isScreenON + ", " + isCompletion);
            ReadPlistFromRawFolder();
        }
    }

    /**
     * Final step of loading. It marks completion and, after 1500 ms on the UI thread, returns the
     * result to the caller if the screen is still visible and no result has been sent yet.
     */
    private void CallNavigationToActivity() {

        // Volley state is cleared before leaving so that no pending reply reaches this activity
        // after the result is set.
        VolleyRequestHelper.getInstance().setClearInstance();
        isCompletion = true;
        // If the app came back to the foreground while loading, the visible flag is restored here,
        // because onResume may already have run while isCompletion was still false.
        if (AppState.IsAppInForeground) {
            isScreenON = true;
        }
        Logger.debug(LOG, "NavigationManager called while no internet connections1 isScreenON " + isScreenON);
        Logger.debug(LOG, "NavigationManager called while no internet connections1 PLIST_DATA_FETCHED_KEY " + PreferenceData.getInstance().getData(PLIST_DATA_FETCHED_KEY));
        ThreadHelper.invokeOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Example: the user leaves during the 1500 ms delay. isScreenON is false, so this
                // task does nothing; later onResume sees isScreenON false and isCompletion true
                // and returns the result there. The preference is set to 1 before returning so the
                // other path cannot return a second time.
                if (isScreenON) {
                    if (PreferenceData.getInstance().getData(PLIST_DATA_FETCHED_KEY) == 0) {
                        PreferenceData.getInstance().setData(PLIST_DATA_FETCHED_KEY, 1);
                        Logger.debug(LOG, "NavigationManager called while no internet connections ");
                        releasePlayer();
                        ActivityNavigator.getInstance().setActivityResult(ConfigDataActivity.this, ConstantKey.CONFIG_SCREEN_RESULT_CODE, null);
                    }
                }
            }
        }, 1500);
    }

    /**
     * Handles the config reply. The raw text is written to the plist API file before its status is
     * checked, so ReadPlistApiFromFileFolder later re-reads this exact reply. Parse errors,
     * missing nested objects and bad numbers throw out to OnSuccessResponse, which falls back to
     * local data.
     */
    private void ConfigAPIJSON(String configUrl_response) throws Exception {

        float lmVersion;
        float lUserVersion;
        Logger.debug(LOG, "mConfigJsonObject response " + configUrl_response);
        JSONObject mConfigJsonObject = new JSONObject(configUrl_response);
        Logger.debug(LOG, "mConfigJsonObject " + mConfigJsonObject.toString());
        FileManager.getInstance().writePlistFile(this,
                configUrl_response, FileManager.getInstance().mPlistAPIFileName);
        int statusCode = mConfigJsonObject.optInt(mStatusCode);
        if (statusCode == 200) {

            // The "data" field is kept in AppConfig because it forms the front of the decryption
            // key for the zip link and the server URLs.
            AppConfig.getInstance().setData(mConfigJsonObject.optString(mSecretData));

            JSONObject mInfoJsonObj = mConfigJsonObject.optJSONObject(mInformation);

            // Learning content check. Example: stored 1.0 and server "1.5" stores 1.5 and sets
            // learning_zip_info_avail. A missing or empty server value stores 1 and compares
            // against 1.0, so the flag is then set only if the stored value was below 1. A
            // non-numeric value makes parseFloat throw.
            lUserVersion = PreferenceData.getInstance().getVersionData(mLearning_New_Version);
            if (mConfigJsonObject.has(mLearning_New_Version) && !GeneralUtils.isNullOrEmpty(mConfigJsonObject.optString(mLearning_New_Version))) {
                lmVersion = Float.parseFloat(mConfigJsonObject.optString(mLearning_New_Version));
                PreferenceData.getInstance().setVersionData(mLearning_New_Version, lmVersion);
            } else {
                PreferenceData.getInstance().setVersionData(mLearning_New_Version, 1);
                lmVersion = 1.0f;
            }

            Logger.debug("LearningActivity", "mLearningVersion " + lmVersion + ", " + lUserVersion);
            if (lmVersion > lUserVersion) {
                PreferenceData.getInstance().setBooleanData("learning_zip_info_avail", true);
            }

            Logger.debug(LOG, "mConfigJsonObject mInfoJsonObj 000 " + mInfoJsonObj.optJSONObject("FreeTrialStatus"));
            // optJSONObject returns null for a missing "FreeTrialStatus" or "freeSubscription",
            // and the next call then throws a NullPointerException that ends this method. Only the
            // first array entry is read.
            JSONArray mFreeSubscriptionArray = mInfoJsonObj.optJSONObject("FreeTrialStatus").optJSONArray("freeSubscription");
            JSONObject freeSubscriptionJObj = mFreeSubscriptionArray.optJSONObject(0);
            Logger.debug(LOG, "mConfigJsonObject mInfoJsonObj 000 " + freeSubscriptionJObj);
            String status = freeSubscriptionJObj.optString("status");
            Logger.debug(LOG, "mConfigJsonObject mInfoJsonObj status " + status);

            // A status of "New" leaves the subscription file and subscribeUserKey as they are. Any
            // other status writes the entry to the subscription file, and subscribeUserKey becomes
            // true only for exactly "Active".
            if(!status.equals("New")){
                FileManager.getInstance().writeSubscriptionTSFile(freeSubscriptionJObj.toString());
                Logger.debug(LOG, "mConfigJsonObject mInfoJsonObj status inside " + status);
                PreferenceData.getInstance().setBooleanData("subscribeUserKey", status.equals("Active"));
            }

            // This runs after the write above, so when localSubsFileUpdated15 is true a file
            // written in this same pass is deleted again, the paid flag is cleared and the user is
            // marked free.
            if (FileManager.getInstance().SubscriptionTSFileExist() && PreferenceData.getInstance().getBooleanData("localSubsFileUpdated15")) {
                FileManager.getInstance().deleteSubscriptionTSFile();
                SubscriptionState.PaidSubscriptionIsAvailable = false;
                PreferenceData.getInstance().removeKey("subscribeUserKey");
                PreferenceData.getInstance().setBooleanData("freeUserKey", true);
            }

            // These are the encrypted strings. optString yields an empty string for a missing key,
            // and such an entry is decrypted later together with the others.
            AppConfig.getInstance().setThumbnail(mInfoJsonObj.optString(mThumbnail));
            AppConfig.getInstance().setVideo_tab(mInfoJsonObj.optString(mTabVideo));
            AppConfig.getInstance().setVideo_phone(mInfoJsonObj.optString(mMobileVideo));
            AppConfig.getInstance().setVideo_edge_quality(mInfoJsonObj.optString(mVideoQualityEdge));
            AppConfig.getInstance().setVideo_low_quality(mInfoJsonObj.optString(mVideoQualityLow));
            AppConfig.getInstance().setVideo_tab_pro(mInfoJsonObj.optString(mVideoQualityPro));
            AppConfig.getInstance().setGame_url(mInfoJsonObj.optString(mGameUrl));
            AppConfig.getInstance().setActivityCBUrl(mInfoJsonObj.optString(mActivityCBUrl));
            AppConfig.getInstance().setHls_url(mInfoJsonObj.optString(mHls_url));
            AppConfig.getInstance().setYt_thumb_url(mInfoJsonObj.optString(mYT_thumb_url));
            AppConfig.getInstance().setLearning_url(mInfoJsonObj.optString(mLearningUrl));
            AppConfig.getInstance().setGame_url(mInfoJsonObj.optString(mGameUrl));
            AppConfig.getInstance().setActivityCBUrl(mInfoJsonObj.optString(mActivityCBUrl));
            AppConfig.getInstance().setLearning_Zip_info_url(mInfoJsonObj.optString(mLearningZipInfoUrl));


            Logger.debug(LOG, "mConfigJsonObject " + AppConfig.getInstance().getThumbnail() + ", " + AppConfig.getInstance().getYt_thumb_url());

            // latest_video_id is kept as JSON text only when it is a non-empty array. Otherwise
            // any stored value is removed so an old list does not outlive the server's.
            boolean isNullOrEmpty = true;
            if (mConfigJsonObject.has("latest_video_id")) {
                JSONArray mLatestVideoIdArray = mConfigJsonObject.optJSONArray("latest_video_id");
                if (mLatestVideoIdArray != null && mLatestVideoIdArray.length() > 0) {
                    PreferenceData.getInstance().setStringData("latest_video_id", "" + mLatestVideoIdArray.toString());
                    isNullOrEmpty = false;
                }
            }
            if (isNullOrEmpty) {
                if (PreferenceData.getInstance().IsKeyContains("latest_video_id")) {
                    PreferenceData.getInstance().removeKey("latest_video_id");
                }
            }

            // Same replace-or-remove rule for search_key_words, except that an empty object is
            // still stored, since only its presence as an object is checked.
            isNullOrEmpty = true;
            if (mConfigJsonObject.has("search_key_words")) {
                JSONObject mSearchKeyWordsObj = mConfigJsonObject.optJSONObject("search_key_words");
                if (mSearchKeyWordsObj != null) {
                    PreferenceData.getInstance().setStringData("search_key_words", "" + mSearchKeyWordsObj.toString());
                    isNullOrEmpty = false;
                }
            }
            if (isNullOrEmpty) {
                if (PreferenceData.getInstance().IsKeyContains("search_key_words")) {
                    PreferenceData.getInstance().removeKey("search_key_words");
                }
            }

            Logger.debug(LOG, "mConfigJsonObject mInfoJsonObj 111");
            // The saved versions are sent back with the next request by getServerUrl. The learning
            // value is written here under "learning_new_version", a different key from the
            // "learning_version" compared above.
            if (mInfoJsonObj.has(mVersion) && !GeneralUtils.isNullOrEmpty(mInfoJsonObj.optString(mVersion))) {
                PreferenceData.getInstance().setVersionData("version_new", Float.parseFloat(mInfoJsonObj.optString(mVersion)));
            }
            Logger.debug(LOG, "mConfigJsonObject mInfoJsonObj 222");
            if (mInfoJsonObj.has(mVideo_Version) && !GeneralUtils.isNullOrEmpty(mInfoJsonObj.optString(mVideo_Version))) {
                PreferenceData.getInstance().setVersionData("new_video_version", Float.parseFloat(mInfoJsonObj.optString(mVideo_Version)));
            }

            if (mConfigJsonObject.has(mLearning_New_Version) && !GeneralUtils.isNullOrEmpty(mConfigJsonObject.optString(mLearning_New_Version))) {
                PreferenceData.getInstance().setVersionData("learning_new_version", Float.parseFloat(mConfigJsonObject.optString(mLearning_New_Version)));
            }
            Logger.debug(LOG, "mConfigJsonObject mInfoJsonObj 3333");
            // A missing "list" object makes optJSONObject return null and the next line throw,
            // which sends the flow to local data.
            JSONObject mListJsonObj = mInfoJsonObj.optJSONObject(mList);
            AppConfig.getInstance().setFlag(mListJsonObj.optInt(mFlag));
            AppConfig.getInstance().setZipInfo(mListJsonObj.optString(mZIPInfo));
            Logger.debug(LOG, "mConfigJsonObject mInfoJsonObj 4444");

            // If the flag is 1 but "more_apps" is not an array, optJSONArray returns null and
            // length() throws.
            if (mListJsonObj.optInt(mMoreAppsFlag) == 1) {
                if (mListJsonObj.optJSONArray(mMoreApps).length() > 0) {
                    FileManager.getInstance().writePlistFile(this, mListJsonObj.optString(mMoreApps), FileManager.getInstance().mMoreAppsFileName);
                }
            }

            // A flag other than 1 means no zip download is needed. New video details are merged by
            // NewVideoPlistUpdater, which reports back through VideosUpdatedToPlistFile; otherwise
            // local data is read directly.
            if (AppConfig.getInstance().getFlag() != 1) {
                Logger.debug(LOG, "ParsePlistData ConfigAPIJSON 200 flag not 1");
                if (mInfoJsonObj.has("newvideodetails") && mInfoJsonObj.optJSONArray("newvideodetails").length() > 0) {
                    new NewVideoPlistUpdater(false, this).execute(mInfoJsonObj);
                } else {
                    AccessDataFromSource();
                }
            } else {
                /** unzip the files **/
                mEncryptDecrypt.SetSecretKey(AppConfig.getInstance().getData() + "YOUR_KEY_SUFFIX");
                // The zip_info link is decrypted with the key built from the server "data" value,
                // and the download is written under the plist file name with this activity as the
                // callback.
                String mZipInfoUrl = new String(mEncryptDecrypt.decrypt(AppConfig.getInstance().getZipInfo()));
                Logger.debug(LOG, "ParsePlistData ConfigAPIJSON mZipInfoUrl " + mZipInfoUrl);
                VolleyRequestHelper.getInstance().PlistZibRequest(mZipInfoUrl, this, FileManager.getInstance().mPlistFileName);
            }

            if (LanguageUtils.IS_MULTIPLE_LANGUAGE) {
            }

        } else {
            // A non-200 reply still leaves its body in the saved API file written above;
            // ReadPlistApiFromFileFolder then sees the same status and uses the bundled URLs.
            Logger.debug(LOG, "ParsePlistData ConfigAPIJSON not 200");
            AccessDataFromSource();
        }

    }

    /**
     * Must run before any loading step, because it creates mEncryptDecrypt and resets the flags
     * the navigation logic depends on; onCreate calls it before asking for permissions.
     */
    private void Initialize() {

        isScreenON = true;
        isCompletion = false;
        PreferenceData.getInstance().setData("partical", 0);

        PreferenceData.getInstance().setData(PLIST_DATA_FETCHED_KEY, 0);
        // Because this runs first and uses the device clock, the branch in AppLastActiveTimeStamp
        // only fills InstallationDate if the key is missing by then.
        if(!PreferenceData.getInstance().IsKeyContains("InstallationDate")){
            PreferenceData.getInstance().setTimeStamp("InstallationDate",System.currentTimeMillis());
        }

        PreferenceData.getInstance().setData("parental_control",1);


        PreferenceData.getInstance().IsKeyContains("com.syvinor.tamilapp.app_localization_lang");
        LanguageManager.getInstance().initTheme(this, LanguageUtils.getLanguage());

        if (!PreferenceData.getInstance().IsKeyContains("show_download_dialog_preference_key")) {
            PreferenceData.getInstance().setBooleanData("show_download_dialog_preference_key", true);
        }
        PreferenceData.getInstance().setBooleanData("choose_video_lag_home", true);
        // First-run defaults. The app_launch_first_time marker written here is also what
        // onPermissionsGranted checks before its one-time data reset.
        if (!PreferenceData.getInstance().IsKeyContains("app_launch_first_time")) {
            PreferenceData.getInstance().setBooleanData("app_launch_first_time", true);
            PreferenceData.getInstance().setBooleanData("WhatsNew_lang_manage_list", false);
            PreferenceData.getInstance().setBooleanData("WhatsNewVideoShown", false);
            PreferenceData.getInstance().setData("session_count", 1);
            PreferenceData.getInstance().setBooleanData("app_launch_android_11_path", true);
        }

        mEncryptDecrypt = new EncryptDecrypt();

    }

    /**
     * A null plist restarts the network path through configPlistAPI. The parsed map goes to
     * VideoLibrary before categories are reset for the current language. The first three setters
     * catch their own exceptions, so setSpotifyData always runs, and that is where the navigation
     * callback is registered.
     */
    private void ParsePlistData(String plist) {

        if (plist != null) {
            try {
                PlistParser mPlistParser = new PlistParser();
                LinkedHashMap<String, Object> localdata = mPlistParser.getData(plist);
                VideoLibrary.getInstance().setPlistData(localdata);
                LanguageData.getInstance().ResetCategories(LanguageUtils.getLanguage(), this);

                setConfigurationData(localdata);
                setCustomAdData(plist);
                setLocalNotificationData(plist);
                setSpotifyData(plist);

            } catch (Exception e) {
                // A parse failure still registers the time callback, so the screen moves on with
                // whatever state is already loaded instead of waiting forever.
                e.printStackTrace();
                NetworkTimeManager.getInstance().setCallbackMethod(this, this);
            }
        } else {
            configPlistAPI();
        }
    }

    /**
     * Restores URL state from the last saved config reply. On status 200, its encrypted URLs are
     * copied into AppConfig and decrypted. A missing file, another status or any exception uses
     * the bundled encrypted URLs instead. Subscription and version handling are not repeated here.
     */
    private void ReadPlistApiFromFileFolder() {

        try {
            String mConfigPlistApi = FileManager.getInstance().readPlistDataFromFile(this, FileManager.getInstance().mPlistAPIFileName);
            if (mConfigPlistApi != null) {
                JSONObject ConfigJsonObject = new JSONObject(mConfigPlistApi);
                Logger.debug(LOG, "ReadPlistApiFromFileFolderInfoJsonObj " + ConfigJsonObject.toString());
                int statusCode = ConfigJsonObject.optInt(mStatusCode);
                if (statusCode == 200) {
                    AppConfig.getInstance().setData(ConfigJsonObject.optString(mSecretData));

                    JSONObject mInfoJsonObj = ConfigJsonObject.optJSONObject(mInformation);
                    Logger.debug(LOG, "mInfoJsonObj thumb urls " + mInfoJsonObj.toString());

                    AppConfig.getInstance().setThumbnail(mInfoJsonObj.optString(mThumbnail));
                    AppConfig.getInstance().setVideo_tab(mInfoJsonObj.optString(mTabVideo));
                    AppConfig.getInstance().setVideo_phone(mInfoJsonObj.optString(mMobileVideo));
                    AppConfig.getInstance().setVideo_edge_quality(mInfoJsonObj.optString(mVideoQualityEdge));
                    AppConfig.getInstance().setVideo_low_quality(mInfoJsonObj.optString(mVideoQualityLow));
                    AppConfig.getInstance().setVideo_tab_pro(mInfoJsonObj.optString(mVideoQualityPro));
                    AppConfig.getInstance().setYt_thumb_url(mInfoJsonObj.optString(mYT_thumb_url));
                    AppConfig.getInstance().setGame_url(mInfoJsonObj.optString(mGameUrl));
                    AppConfig.getInstance().setActivityCBUrl(mInfoJsonObj.optString(mActivityCBUrl));
                    AppConfig.getInstance().setLearning_url(mInfoJsonObj.optString(mLearningUrl));
                    AppConfig.getInstance().setLearning_Zip_info_url(mInfoJsonObj.optString(mLearningZipInfoUrl));
                    AppConfig.getInstance().setHls_url(mInfoJsonObj.optString(mHls_url));
                    SetEncryptedUrlFromJsonResponse();

                } else {
                    SetEncryptedURL();
                }
            } else {
                SetEncryptedURL();
            }
        } catch (Exception e) {
            e.printStackTrace();
            SetEncryptedURL();
        }
    }

    /**
     * The URL state is restored before the plist is parsed, because setCustomAdData prefixes ad
     * images with VideoLibrary's thumbnail base URL.
     */
    private void ReadPlistFromFileFolder() {

        try {
            Logger.debug(LOG, "ReadPlistFromFileFolder Case II");
            String ConfigDataPlist = FileManager.getInstance().readPlistDataFromFile(this, FileManager.getInstance().mPlistFileName);
            if (ConfigDataPlist != null) {
                ReadPlistApiFromFileFolder();
                ParsePlistData(ConfigDataPlist);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the bundled plist resource named "data" and copies it into the plist file, so later
     * launches take the file path. The buffer is sized by available() and filled with one read;
     * new String decodes with the platform default charset, which is UTF-8 on Android.
     */
    private void ReadPlistFromRawFolder() {
        try {
            Logger.debug(LOG, "ReadPlistFromRawFolder Case I");
            int id = DrawableHelper.ColorResolver.getRawResourceId(this, "data");
            Resources resources = getResources();
            byte[] paramConvertElement;
            try (InputStream inputStream = resources.openRawResource(id)) {
                paramConvertElement = new byte[inputStream.available()];
                inputStream.read(paramConvertElement);
            }
            String ConfigDataPlist = new String(paramConvertElement);

            FileManager.getInstance().writePlistFile(this, ConfigDataPlist, FileManager.getInstance().mPlistFileName);
            SetEncryptedURL();
            ParsePlistData(ConfigDataPlist);

            // Seeds version_new with 1.0 only when absent, so the next request reports version 1.0
            // for this bundled data.
            if (!PreferenceData.getInstance().IsKeyContains("version_new")) {
                PreferenceData.getInstance().setVersionData("version_new", 1.0f);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets VideoLibrary's base URLs from built-in encrypted strings using the fixed key. The
     * locals here share names with the key-name fields and shadow them, so inside this method they
     * hold URLs, not JSON keys.
     */
    private void SetEncryptedURL() {

        try {
            Logger.debug(LOG, "SetEncryptedURL ");
            mEncryptDecrypt.SetSecretKey("YOUR_SECRET_KEY");

            String thum_url = "1d289497da03b11b866cc664484084670551dca2c1d86538054aeeae6b98455022c92a02e00a6db9ec987fb00f779a36442f2f026bd24d9998a3312bc73056d7";
            String mVideoQualityEdge = "1d289497da03b11b866cc664484084670551dca2c1d86538054aeeae6b98455043d631e6b92c9674c1224b0ea36549c7e093d2e887330e9ac21c2e315e983ad2";
            String mVideoQualityLow = "1d289497da03b11b866cc664484084670551dca2c1d86538054aeeae6b9845508f560212e7550d089994884662ee243318cd344b9cf44213606e7a3f02d9b0d1";
            String mMobileVideo = "1d289497da03b11b866cc664484084670551dca2c1d86538054aeeae6b9845508c610c8fb01d06869069e063733b5abfd3f24ae6c251121528d59cd49206a3a8";
            String mTabVideo = "1d289497da03b11b866cc664484084670551dca2c1d86538054aeeae6b984550826ffb055807d9d7c18cf325a53dc0bb080f7c8da7c5db61f28b61cb52cdfa11";
            String mVideoQualityPro = "1d289497da03b11b866cc664484084670551dca2c1d86538054aeeae6b98455024c657118ffd02fefb0061fbf3409cb05da226696cbdecde7327e198cdfd9937";
            String mGameUrl = "1d289497da03b11b866cc664484084670551dca2c1d86538054aeeae6b984550459769a18d6449982032983b9bb960a6";
            String mActivityCBUrl = "1d289497da03b11b866cc664484084670551dca2c1d86538054aeeae6b98455096f37ee036ad9f5f86fd603894466c992ab71531cedc9711179ab35d5fe0a708";
            String mLearningUrl = "1d289497da03b11b866cc664484084670551dca2c1d86538054aeeae6b98455002638a4d4e727a58bc32051b5a865669144c11cede7f56891b62f9da400fe209";
            String mLearningZipInfoUrl = "9b3b2b2bba297c4c0badbad39d63201860e6325855daff926042dc845bc40a3ecc3e3aabb943045f4afaedc554e9b57354b72fe6a0bd714f300b35a4f581b0ad1446fee9db219766eb827cf6aac4f6d572fc25a2515db75c38d8b9727085f0dc";
            String mHls_url = "1d289497da03b11b866cc664484084670551dca2c1d86538054aeeae6b98455013f9129105e4921cc12e4149b9851bc045845cc95fb5dfced53fc406bfb11688";

            // All eleven values are decrypted before any is stored, so a failing decrypt lands in
            // the catch with VideoLibrary left as it was rather than half updated.
            thum_url = new String(mEncryptDecrypt.decrypt(thum_url));
            mVideoQualityEdge = new String(mEncryptDecrypt.decrypt(mVideoQualityEdge));
            mVideoQualityLow = new String(mEncryptDecrypt.decrypt(mVideoQualityLow));
            mMobileVideo = new String(mEncryptDecrypt.decrypt(mMobileVideo));
            mTabVideo = new String(mEncryptDecrypt.decrypt(mTabVideo));
            mVideoQualityPro = new String(mEncryptDecrypt.decrypt(mVideoQualityPro));
            mGameUrl = new String(mEncryptDecrypt.decrypt(mGameUrl));
            mActivityCBUrl = new String(mEncryptDecrypt.decrypt(mActivityCBUrl));
            mLearningUrl = new String(mEncryptDecrypt.decrypt(mLearningUrl));
            mLearningZipInfoUrl = new String(mEncryptDecrypt.decrypt(mLearningZipInfoUrl));
            mHls_url = new String(mEncryptDecrypt.decrypt(mHls_url));

            String data = "";
            // This joined text is only logged; the HLS URL is decrypted and stored but not
            // included in it.
            data = thum_url + "\n" + mVideoQualityEdge + "\n" + mVideoQualityLow + "\n " + mMobileVideo + "\n" + mTabVideo + "\n" + mVideoQualityPro + "\n" + mGameUrl + "\n" + mActivityCBUrl + "\n" + mLearningUrl + "\n" + mLearningZipInfoUrl;
            Logger.debug(LOG, "Local thumb urls " + data);

            VideoLibrary.getInstance().setmBaseThumbnailUrl(thum_url);
            VideoLibrary.getInstance().setmBaseEdgeQualityUrl(mVideoQualityEdge);
            VideoLibrary.getInstance().setmBaseLowQualityUrl(mVideoQualityLow);
            VideoLibrary.getInstance().setmBaseMobileVideoUrl(mMobileVideo);
            VideoLibrary.getInstance().setmBaseTabVideoUrl(mTabVideo);
            VideoLibrary.getInstance().setmBaseQualityProUrl(mVideoQualityPro);
            VideoLibrary.getInstance().setmBaseGameUrl(mGameUrl);
            VideoLibrary.getInstance().setmBaseActivityCBUrl(mActivityCBUrl);
            VideoLibrary.getInstance().setmBaseLearningUrl(mLearningUrl);
            VideoLibrary.getInstance().setmLearningZipInfoUrl(mLearningZipInfoUrl);
            VideoLibrary.getInstance().setmBaseHlsUrl(mHls_url);

        } catch (Exception e) {
            e.printStackTrace();
            Logger.debug(LOG, "SetEncryptedURL dfdf");
        }
    }

    /**
     * Requires AppConfig to hold the server "data" value and the encrypted URLs, which
     * ConfigAPIJSON or ReadPlistApiFromFileFolder put there first. The key is the same one used
     * for the zip link.
     */
    private void SetEncryptedUrlFromJsonResponse() {

        try {
            Logger.debug(LOG, "SetEncryptedUrlFromJsonResponse ");
            mEncryptDecrypt.SetSecretKey(AppConfig.getInstance().getData() + "YOUR_KEY_SUFFIX");

            String thum_url = AppConfig.getInstance().getThumbnail();
            String mVideoQualityEdge = AppConfig.getInstance().getVideo_edge_quality();
            String mTabVideo = AppConfig.getInstance().getVideo_tab();
            String mMobileVideo = AppConfig.getInstance().getVideo_phone();
            String mVideoQualityLow = AppConfig.getInstance().getVideo_low_quality();
            String mVideoQualityPro = AppConfig.getInstance().getVideo_tab_pro();
            String mGameUrl = AppConfig.getInstance().getGame_url();
            String mActivityCBUrl = AppConfig.getInstance().getActivityCBUrl();
            String mLearningUrl = AppConfig.getInstance().getLearningUrl();
            String mLearningZipInfoUrl = AppConfig.getInstance().getLearningZipInfoUrl();
            String mHls_url = AppConfig.getInstance().getHls_url();

            // As with the bundled set, every decrypt finishes before VideoLibrary is touched, so
            // any exception leaves the previous URLs in place.
            thum_url = new String(mEncryptDecrypt.decrypt(thum_url));
            mVideoQualityEdge = new String(mEncryptDecrypt.decrypt(mVideoQualityEdge));
            mTabVideo = new String(mEncryptDecrypt.decrypt(mTabVideo));
            mMobileVideo = new String(mEncryptDecrypt.decrypt(mMobileVideo));
            mVideoQualityLow = new String(mEncryptDecrypt.decrypt(mVideoQualityLow));
            mVideoQualityPro = new String(mEncryptDecrypt.decrypt(mVideoQualityPro));
            mGameUrl = new String(mEncryptDecrypt.decrypt(mGameUrl));
            mActivityCBUrl = new String(mEncryptDecrypt.decrypt(mActivityCBUrl));
            mLearningUrl = new String(mEncryptDecrypt.decrypt(mLearningUrl));
            mLearningZipInfoUrl = new String(mEncryptDecrypt.decrypt(mLearningZipInfoUrl));
            mHls_url = new String(mEncryptDecrypt.decrypt(mHls_url));


            String data = "";
            data = thum_url + "\n" + mVideoQualityEdge + "\n" + mVideoQualityLow + "\n " + mMobileVideo + "\n" + mTabVideo + "\n" + mVideoQualityPro + "\n" + mGameUrl + "\n" + mActivityCBUrl + "\n" + mLearningUrl + "\n" + mLearningZipInfoUrl;
            Logger.debug(LOG, "Remote thumb urls server " + data);

            VideoLibrary.getInstance().setmBaseThumbnailUrl(thum_url);
            VideoLibrary.getInstance().setmBaseTabVideoUrl(mTabVideo);
            VideoLibrary.getInstance().setmBaseMobileVideoUrl(mMobileVideo);
            VideoLibrary.getInstance().setmBaseEdgeQualityUrl(mVideoQualityEdge);
            VideoLibrary.getInstance().setmBaseLowQualityUrl(mVideoQualityLow);
            VideoLibrary.getInstance().setmBaseQualityProUrl(mVideoQualityPro);
            VideoLibrary.getInstance().setmBaseGameUrl(mGameUrl);
            VideoLibrary.getInstance().setmBaseActivityCBUrl(mActivityCBUrl);
            VideoLibrary.getInstance().setmBaseLearningUrl(mLearningUrl);
            VideoLibrary.getInstance().setmLearningZipInfoUrl(mLearningZipInfoUrl);
            VideoLibrary.getInstance().setmBaseHlsUrl(mHls_url);

        } catch (Exception e) {
            Logger.info(LOG, "filee " + e.getLocalizedMessage());
            e.printStackTrace();
        }
    }

    /**
     * Serializes the list as a JSON array of strings and writes it through writeVideoIdArrayFile;
     * failures are only printed.
     */
    private void StoreAsJsonArray(ArrayList<String> list, String fileName) {
        try {
            JSONArray mlist = new JSONArray(list);
            Logger.debug(LOG, "StoreAsJsonArray " + fileName + ", " + mlist.toString());
            FileManager.getInstance().writeVideoIdArrayFile(this,
                    mlist.toString(),
                    fileName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Entry point of loading after permissions, also used when ParsePlistData receives null. With
     * a network, the request is posted to the UI thread through ThreadHelper with a 1 ms delay;
     * without one, local data is used.
     */
    private void configPlistAPI() {

        try {

            boolean isNetAvailable = checkNetworkAvailable();
            if (isNetAvailable) {
                Logger.debug(LOG, "configPlistAPI net on " + isScreenON + ", " + isCompletion);
                ThreadHelper.invokeOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getServerUrl("https://api.example/kidsong/languageytapirequest.php?");
                    }
                },1);
            } else {
                /** Read Plist from stored file or raw resource **/
                AccessDataFromSource();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the three stored data versions so the server can reply with what changed. A value of
     * zero or below is sent as 1: String.valueOf(1f) gives "1.0", and a stored 2.5 is sent as
     * "2.5". The reply arrives in OnSuccessResponse with CHECK_PLIST_UPDATED.
     */
    private void getServerUrl(String configUrl) {

        try {
            Logger.debug(LOG, "getServerUrl Case III");
            float mPlistVersion = PreferenceData.getInstance().getVersionData("version_new");
            if (mPlistVersion <= 0) {
                mPlistVersion = 1;
            }
            float mNewVideoVersion = PreferenceData.getInstance().getVersionData("new_video_version");
            if (mNewVideoVersion <= 0) {
                mNewVideoVersion = 1;
            }

            Logger.debug(LOG, "mVersion " + mPlistVersion);
            float mLearningVersion = PreferenceData.getInstance().getVersionData("learning_new_version");
            if (mLearningVersion <= 0) {
                mLearningVersion = 1;
            }

            VolleyRequestHelper.getInstance().StringRequest(configUrl, String.valueOf(mPlistVersion), String.valueOf(mNewVideoVersion), String.valueOf(mLearningVersion), this, CHECK_PLIST_UPDATED);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sizes the video container to the screen width at 16:9 and plays the bundled loadingvideo.mp4
     * while data loads. Example: width 1920 gives 1920 / 16 × 9 = 1080; width 2340 gives 1316.25,
     * cast down to 1316.
     */
    private void initExoPlayerView() {
        try {
            int mVideoWidth = AppController.getInstance().getResources().getDisplayMetrics().widthPixels;
            int mVideoHeight = (int) ((mVideoWidth / 16f) * 9f);
            Logger.debug(LOG, "playVideo " + mVideoWidth + ", " + mVideoHeight);

            FrameLayout mVideoViewContainer = findViewById(R.id.videoSurfaceContainer);
            LayoutParamsHelper.INSTANCE.setRelativeLayoutParams(mVideoViewContainer, mVideoWidth, mVideoHeight);

            simpleExoPlayerView = findViewById(R.id.player_view);
            player = new PlayerHolder(this, simpleExoPlayerView);

            String url = "asset:///" + "loadingvideo.mp4";
            Logger.debug(LOG, "playVideo path " + url);
            player.setCallBackListener(this);
            player.setVideoSourcePath(this, url, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns an empty map when given JSONObject.NULL, otherwise a recursive conversion by toMap.
     */
    private LinkedHashMap<String, Object> jsonToMap(JSONObject json) throws JSONException {
        LinkedHashMap<String, Object> retMap = new LinkedHashMap<>();

        if (json != JSONObject.NULL) {
            retMap = toMap(json);
        }
        return retMap;
    }

    /**
     * The null check is needed because player stays null if initExoPlayerView threw before
     * creating it, and onDestroy also calls this after onResume may have released it.
     */
    private void releasePlayer() {
        if (player != null) {
            player.releasePlayer();
        }
    }

    /**
     * Reads the plist's "Configuration" dictionary into the model AppConfig. The class is fully
     * qualified because the imported AppConfig is the Volley one that holds server URLs.
     */
    private void setConfigurationData(LinkedHashMap<String, Object> data) {
        try {
            if (data.containsKey("Configuration")) {
                com.syvinor.tamilapp.model.AppConfig.getInstance().setIsConfigurationEnable(true);
                LinkedHashMap<String, Object> ConfigData = ((LinkedHashMap<String, Object>) data.get("Configuration"));
                // Missing or empty MaxDeviceDownloadLimit gives 25. A plist with no Configuration
                // at all gives 30, and a non-numeric value throws into the catch.
                if (ConfigData.containsKey("MaxDeviceDownloadLimit") && !GeneralUtils.isNullOrEmpty(ConfigData.get("MaxDeviceDownloadLimit").toString())) {
                    com.syvinor.tamilapp.model.AppConfig.getInstance().setFreeRegDownloadLimit(Integer.parseInt(ConfigData.get("MaxDeviceDownloadLimit").toString()));
                } else {
                    com.syvinor.tamilapp.model.AppConfig.getInstance().setFreeRegDownloadLimit(25);
                }

                // Reset to false on every parse and turned on only by the exact string "YES".
                com.syvinor.tamilapp.model.AppConfig.getInstance().setVideoAnanlyticsBySession(false);
                if (ConfigData.containsKey("VideoAnanlyticsBySession")) {
                    String mVideoAnanlyticsBySession = ConfigData.get("VideoAnanlyticsBySession").toString();
                    if (!GeneralUtils.isNullOrEmpty(mVideoAnanlyticsBySession)) {
                        if (mVideoAnanlyticsBySession.equals("YES")) {
                            com.syvinor.tamilapp.model.AppConfig.getInstance().setVideoAnanlyticsBySession(true);
                        }
                    }
                }

                // A missing PrivacyUrl makes get return null and toString throw, so the
                // expiry-warning days below are then skipped; the same happens after any earlier
                // parse failure.
                com.syvinor.tamilapp.model.AppConfig.getInstance().setPrivacyUrl(ConfigData.get("PrivacyUrl").toString());
                if (ConfigData.containsKey("DaysForSubscriptionExpiryDateWarning")) {
                    if (!GeneralUtils.isNullOrEmpty(ConfigData.get("DaysForSubscriptionExpiryDateWarning").toString())) {
                        com.syvinor.tamilapp.model.AppConfig.getInstance().setDaysForSubscriptionExpiryDateWarning(Integer.parseInt(ConfigData.get("DaysForSubscriptionExpiryDateWarning").toString()));
                    }
                }
            } else {
                com.syvinor.tamilapp.model.AppConfig.getInstance().setFreeRegDownloadLimit(30);
                com.syvinor.tamilapp.model.AppConfig.getInstance().setIsConfigurationEnable(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Network-time callback registered at the end of ParsePlistData. It unregisters first, fills
     * InstallationDate only if still missing, publishes the time through SubscriptionState and
     * then starts the delayed navigation.
     */
    @Override
    public void AppLastActiveTimeStamp(long mCurrentTimeStamp) {
        try {
            NetworkTimeManager.getInstance().unregisterTimeStampCallback();
            if(!PreferenceData.getInstance().IsKeyContains("InstallationDate")){
                PreferenceData.getInstance().setTimeStamp("InstallationDate",mCurrentTimeStamp);
            }
            SubscriptionState.mCurrentTimeStamp = mCurrentTimeStamp;
            CallNavigationToActivity();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Request code 1026 is the one given to the permission dialog in onRequestPermissionsResult.
     * Cancelling returns the config result with "app_permission_cancel" set, so the caller can
     * tell permissions were refused.
     */
    @Override
    public void OnCancelBtnClickListener(int requestCode) {

        if (requestCode == 1026) {
            Intent intent = new Intent();
            intent.putExtra("app_permission_cancel", true);
            ActivityNavigator.getInstance().setActivityResult(this, ConstantKey.CONFIG_SCREEN_RESULT_CODE, intent);
        }

    }

    /**
     * The enable button opens the settings screen with request code 20; onActivityResult then asks
     * for the permissions again whatever the settings result was.
     */
    @Override
    public void OnDialogDownloadBtnClickListener(int requestCode) {

        if (requestCode == 1026) {
            startActivityForResult(ActivityNavigator.getInstance().settingsIntent(this), 20);
        }
    }

    /**
     * Network errors for either config request go to local data, and code 9 is only logged. Any
     * other code does nothing, so loading would not continue from here.
     */
    @Override
    public void OnErrorResponse(int requestCode) {
        try {
            Logger.debug(LOG, "OnErrorResponse " + requestCode);
            switch (requestCode) {
                case CHECK_PLIST_UPDATED:
                case CHECK_PLIST_DOWNLOADED:
                    AccessDataFromSource();
                    break;
                case 9:
                    Logger.debug(LOG, "response 9 error " + requestCode);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void OnPlayerStateBuffering() {

    }

    @Override
    public void OnPlayerStateEnd() {

    }

    @Override
    public void OnPlayerStateIdle() {

    }

    @Override
    public void OnPlayerStateReady() {

    }

    /**
     * Timeout, in milliseconds, that the request helper reads from this callback: 5 seconds.
     */
    @Override
    public int OnTimeOutResponse() {
        return 5 * 1000;
    }

    /**
     * Any exception in handling, including a bad JSON reply or a null plist read, falls back to
     * local data through the catch.
     */
    @Override
    public void OnSuccessResponse(String response, int requestCode) {
        try {
            String ConfigDataPlist;
            Logger.debug(LOG, "OnSuccessResponse " + requestCode + " ," + response);
            switch (requestCode) {
                case CHECK_PLIST_UPDATED:
                    /*ZIP URL of Config Files, So we going to Download the updated plist Data **/
                    ConfigAPIJSON(response);

                    break;

                case CHECK_PLIST_DOWNLOADED:
                    /**Read the Plist Data From File and Process the Data **/
                    ConfigDataPlist = FileManager.getInstance().readPlistDataFromFile(this, FileManager.getInstance().mPlistFileName);
                    // URLs are decrypted from the server values before the plist is parsed, so the
                    // ad image prefix in setCustomAdData uses the server's thumbnail base.
                    SetEncryptedUrlFromJsonResponse();
                    ParsePlistData(ConfigDataPlist);
                    break;

                case 9:
                    Logger.debug(LOG, "response 9 success" + response);

                    break;
            }

        } catch (Exception e) {
            /**Read the Plist Data From File and Process the Data **/
            e.printStackTrace();
            AccessDataFromSource();
        }

    }

    /**
     * NewVideoPlistUpdater has written the merged plist, so the saved file is present and
     * AccessDataFromSource reads it through the file path.
     */
    @Override
    public void VideosUpdatedToPlistFile() {
        AccessDataFromSource();
    }

    /**
     * toList and toMap call each other to turn nested JSON into plain collections. Example:
     * {"a":[1,{"b":2}]} becomes a map with a → [1, {b=2}]. Key order follows keys() iteration and
     * is kept by LinkedHashMap, and JSONObject.NULL values stay as they are.
     */
    private List<Object> toList(JSONArray array) throws JSONException {
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            Object value = array.get(i);
            if (value instanceof JSONArray) {
                value = toList((JSONArray) value);
            } else if (value instanceof JSONObject) {
                value = toMap((JSONObject) value);
            }
            list.add(value);
        }
        return list;
    }

    private LinkedHashMap<String, Object> toMap(JSONObject object) throws JSONException {
        LinkedHashMap<String, Object> map = new LinkedHashMap<>();

        Iterator keysItr = object.keys();
        while (keysItr.hasNext()) {
            String key = (String) keysItr.next();
            Object value = object.get(key);

            if (value instanceof JSONArray) {
                value = toList((JSONArray) value);
            } else if (value instanceof JSONObject) {
                value = toMap((JSONObject) value);
            }
            map.put(key, value);
        }
        return map;
    }

    /**
     * True only when there is an active network and it reports being connected.
     */
    public Boolean checkInternetConnection(Context context) {
        ConnectivityManager con_manager = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetworkInfo = con_manager.getActiveNetworkInfo();
        return (activeNetworkInfo != null
                && activeNetworkInfo
                .isConnected());
    }

    /**
     * Coming back from the settings screen (code 20) repeats the permission request, so a grant
     * made there continues loading through onPermissionsGranted.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 20) {
            Log.v("Tester", ">>onActivityResult ");
            requestAppPermissions(StoragePermissions.Companion.getPERMISSIONS_STORAGE(), REQUEST_PERMISSIONS);
        }
    }

    /**
     * Back press is swallowed without calling super, so the user cannot leave while the
     * configuration loads.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * The screen is kept in sensor landscape after configuration changes as well as in onResume.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    }

    /**
     * The layout must be set before Initialize and initExoPlayerView, which look up views.
     * AppState.FIRST_TIME_CALL is static, so it survives between instances in one process.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        unregisterInternetEvents();

        // ANDROID_ID is stored once and kept on later launches.
        if (!PreferenceData.getInstance().IsKeyContains("androidId")) {
            String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            PreferenceData.getInstance().setStringData("androidId", androidId);
            Logger.debug(LOG, "androidId " + androidId);
        }

        StrictModeHelper.setStrictModeThreadPolicy();

        setContentView(R.layout.activity_splash_screen);

        AppState.isSessionStarted = true;
        AppController.getInstance().getDeviceMetrics();

        Initialize();
        initExoPlayerView();

        if (AppState.PinPointBgRefresh) {
            AppState.PinPointBgRefresh = false;
        }
        // On a later creation in the same process, a launcher MAIN intent returns the result at
        // once without reloading. Any other intent, and the very first creation, go through the
        // permission request and a full load.
        if (AppState.FIRST_TIME_CALL) {
            Intent intent = getIntent();
            String action = intent.getAction();
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && action != null && action.equals(Intent.ACTION_MAIN)) {
                releasePlayer();
                VolleyRequestHelper.getInstance().setClearInstance();
                ActivityNavigator.getInstance().setActivityResult(this, ConstantKey.CONFIG_SCREEN_RESULT_CODE, null);
            } else {
                requestAppPermissions(StoragePermissions.Companion.getPERMISSIONS_STORAGE(), REQUEST_PERMISSIONS);
            }
        } else {
            AppState.FIRST_TIME_CALL = true;
            requestAppPermissions(StoragePermissions.Companion.getPERMISSIONS_STORAGE(), REQUEST_PERMISSIONS);
        }
    }

    /**
     * Releases the player and drops references to the decryptor and player view so a late callback
     * does not reach them.
     */
    @Override
    protected void onDestroy() {

        Logger.debug(LOG, "onDestroy NavigationManager");

        mEncryptDecrypt = null;
        mConnectionClass = null;

        releasePlayer();
        player = null;
        if (simpleExoPlayerView != null) {
            simpleExoPlayerView.removeAllViews();
        }
        simpleExoPlayerView = null;
        super.onDestroy();
        Logger.debug(LOG, "onDestroy");


    }

    /**
     * Clearing both flags makes the delayed navigation task skip its work; onResume then returns
     * the result once loading is complete.
     */
    @Override
    protected void onPause() {
        super.onPause();
        AppState.IsAppInForeground = false;
        isScreenON = false;
    }

    /**
     * Continues loading once storage access is granted. The block below is a one-time data reset
     * tied to the APP_VERSION_20 marker; setting that marker inside it makes later launches skip
     * it.
     */
    public void onPermissionsGranted() {

        String mVersionCode = "APP_VERSION_" + 20;
        boolean isContainsKey = PreferenceData.getInstance().IsKeyContains("app_launch_first_time");
        if (isContainsKey && !PreferenceData.getInstance().IsKeyContains(mVersionCode)) {

            // Removes the saved plist and trending lists and resets all three versions to 1, so
            // the next request asks for full data and the bundled plist is used if offline.
            FileManager.getInstance().deletePlistFile(ConfigDataActivity.this);
            FileManager.getInstance().DeleteVideoIdArrayFile(ConfigDataActivity.this, "/trending");
            FileManager.getInstance().DeleteVideoIdArrayFile(ConfigDataActivity.this, FileManager.getInstance().mTrendingPopularIdList);
            PreferenceData.getInstance().removeKey("trending_video_list_updated_time");
            PreferenceData.getInstance().setBooleanData(mVersionCode, true);
            PreferenceData.getInstance().setVersionData("version_new", 1);
            PreferenceData.getInstance().setVersionData("new_video_version", 1);
            PreferenceData.getInstance().setVersionData("learning_new_version", 1);
            PreferenceData.getInstance().setBooleanData("Game_sound_key", true);
            PreferenceData.getInstance().setBooleanData("Game_music_key", true);
            if (PreferenceData.getInstance().IsKeyContains("GlobalStock")) {
                PreferenceData.getInstance().removeKey("GlobalStock");
            }

            if (PreferenceData.getInstance().IsKeyContains("saved_local_video_notify_version")) {
                PreferenceData.getInstance().removeKey("saved_local_video_notify_version");
            }
            if (PreferenceData.getInstance().IsKeyContains("local_notify_video_updated_time")) {
                PreferenceData.getInstance().removeKey("local_notify_video_updated_time");
            }

            // A stored language of "english" becomes the first entry of languageIdsList, and an
            // empty locale becomes the first LocalizationCode.
            if (LanguageUtils.getLanguage().equalsIgnoreCase("english")) {
                LanguageUtils.setLanguage(LanguageManager.getInstance().languageIdsList[0]);
            }
            if (LanguageUtils.getLocaleLanguage().equalsIgnoreCase("")) {
                LanguageUtils.setLocaleLanguage(LanguageManager.getInstance().LocalizationCode[0]);
            }
            Logger.info(LOG, "attachBaseContext:: " + LanguageUtils.getLanguage() + ", " + LanguageUtils.getLocaleLanguage());
            boolean b = FileManager.getInstance().SubscriptionTSFileExist();
        }

        // VideoLibrary is cleared before every load so the parsed plist replaces any data from an
        // earlier run in the same process.
        VideoLibrary.getInstance().clearInstance();

        if (PreferenceData.getInstance().IsKeyContains(VideoQualitySettings.VIDEO_QUALITYAutoKey)) {
            PreferenceData.getInstance().removeKey(VideoQualitySettings.VIDEO_QUALITYAutoKey);
        }
        configPlistAPI();
    }

    /**
     * The results decide between loading and the permission dialog with request code 1026. An
     * empty grantResults, which is what a cancelled request delivers, always leads to the dialog.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        int permissionCheck = 0;

        // From API 33, only the READ_MEDIA_IMAGES result counts; if it was not requested,
        // permissionCheck stays 0 and counts as granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            List<String> permissionsList = Arrays.asList(permissions);
            for (String item : permissions) {
                if (item.equals(Manifest.permission.READ_MEDIA_IMAGES)) {
                    permissionCheck = grantResults[permissionsList.indexOf(item)];
                }
            }

        } else {
            // Below API 33, results are summed. PERMISSION_GRANTED is 0 and DENIED is -1, so the
            // sum is 0 only when every permission is granted; for example, one of two denied gives
            // -1.
            for (int gra : grantResults)
                permissionCheck += gra;

        }


        if (grantResults.length > 0 && permissionCheck == PackageManager.PERMISSION_GRANTED) {
            // Required permissions granted
            onPermissionsGranted();
        } else {
            SharedComponentsManager.getInstance().getSubscriptionValidation()
                    .setActiveInternetView(this,
                            getString(R.string.al_permission_title), "", getResources().getString(R.string.al_permission_storage_msg), getString(R.string.cancel_btn), getString(R.string.al_enable_btn),
                            this, 1026);
        }
    }

    @Override
    protected void onResume() {
        AppState.IsStartBgMusic = false;
        super.onResume();
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        AppController.getInstance().setCurrentActivity(this);
        Logger.debug(LOG, "onResume " + isScreenON + ", " + isCompletion);
        AppState.IsAppInForeground = true;
        if (!isScreenON && isCompletion) {
            if (PreferenceData.getInstance().getData(PLIST_DATA_FETCHED_KEY) == 0) {
                PreferenceData.getInstance().setData(PLIST_DATA_FETCHED_KEY, 1);
                releasePlayer();
                VolleyRequestHelper.getInstance().setClearInstance();
                ActivityNavigator.getInstance().setActivityResult(this, ConstantKey.CONFIG_SCREEN_RESULT_CODE, null);
            }
        }
    }

    @Override
    protected void onStart() {
        Logger.debug(LOG, "onStart ");
        super.onStart();
    }

    /**
     * Uses the same summing rule on checkSelfPermission: any denied permission makes the sum
     * non-zero and triggers a request. Both rationale branches make the same request. Below API 23
     * permissions are granted at install, so loading starts directly.
     */
    public void requestAppPermissions(String[] requestedPermissions, final int requestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permissionCheck = 0;
            boolean shouldShowRequestPermissionRationale = false;
            for (String permission : requestedPermissions) {
                permissionCheck += ContextCompat.checkSelfPermission(this, permission);
                shouldShowRequestPermissionRationale = shouldShowRequestPermissionRationale || ActivityCompat.shouldShowRequestPermissionRationale(this, permission);
            }
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                if (shouldShowRequestPermissionRationale) {
                    ActivityCompat.requestPermissions(this, requestedPermissions, requestCode);
                } else {
                    ActivityCompat.requestPermissions(this, requestedPermissions, requestCode);
                }
            } else {

                onPermissionsGranted();
            }
        } else {
            onPermissionsGranted();
        }
    }

    private boolean checkNetworkAvailable() {

        return NetworkUtils.getInstance().checkInternetConnection(this);
    }

    /**
     * Chooses the one custom ad to show, only when the plist is JSON and CustomAdManager says ads
     * are shown. Priority-"0" ads are dropped first. The first session takes the first
     * priority-"1" ad; later sessions drop ads already followed and pick one at random.
     */
    private void setCustomAdData(String plist) {

        try {
            int randomnumber = 0;
            CustomAd dataobj = null;
            if (GeneralUtils.isJSONValid(plist)) {
                if (CustomAdManager.INSTANCE.isCustomAdShown()) {
                    JSONArray customadArray = new JSONObject(plist).optJSONArray("CustomAdsPopup-Android");
                    Logger.debug(LOG, "customadArrayafr " + customadArray.length());

                    int length = customadArray.length();
                    for (int i = 0; i < length; i++) {
                        //traversing to array length
                        if (customadArray.optJSONObject(i).optString("AdPriority").equalsIgnoreCase("0")) {
                            // After removing, the index steps back so the element that shifted
                            // into place is checked. Example with priorities [0,1,0]: index 0 is
                            // removed giving [1,0], the 1 is kept, the 0 is removed, and [1]
                            // remains.
                            customadArray.remove(i); //removing the element at index i shifts the following elements to the left
                            length -= 1;
                            i -= 1;
                        }
                    }
                    // A stored count of 0 marks the first session and is replaced by 1, so a later
                    // launch takes the random path unless something resets it. This key is
                    // separate from the "session_count" set in Initialize.
                    int sessioncount = PreferenceData.getInstance().getData("session_count_key");
                    boolean isFirstSession = false;
                    String type = null;

                    if (sessioncount == 0) {
                        sessioncount = 1;
                        PreferenceData.getInstance().setData("session_count_key", sessioncount);
                        isFirstSession = true;
                    }

                    Logger.debug(LOG, "customadArrayafr2:: type " + type);
                    if (isFirstSession) {

                    } else {
                        // Users who already follow on the music service lose the "artist" ads for
                        // "com.spotify.music", using the same step-back removal loop.
                        boolean isUserFollowSpotify = PreferenceData.getInstance().getBooleanData("IsUserFollowSpotify");
                        if (isUserFollowSpotify) {
                            int length2 = customadArray.length();
                            //traversing to array length
                            if (length2 > 0) {

                                for (int i = 0; i < length2; i++) {
                                    if (customadArray.optJSONObject(i).optString("SchemaName").equalsIgnoreCase("com.spotify.music") && customadArray.optJSONObject(i).optString("Type").equalsIgnoreCase("artist")) {
                                        customadArray.remove(i); //removing the element at index i shifts the following elements to the left
                                        length2 -= 1;
                                        i -= 1;
                                    }

                                }
                            }
                        }
                    }
                    Logger.debug(LOG, "customadArrayafr2:: " + customadArray.length());
                    String followedIds = PreferenceData.getInstance().getStringData("spotify_follow_playlist_key");
                    Logger.info(LOG, "customadArrayafr::followedIds " + followedIds);
                    // The followed playlist ids are stored as JSON array text. Playlist ads whose
                    // DeepLink is among them are removed.
                    if (!GeneralUtils.isNullOrEmpty(followedIds)) {
                        if (followedIds.length() > 0) {
                            List<String> followedIdsList = JsonListConverter.getInstance().JSONArray2List(followedIds);
                            Logger.info(LOG, "customadArrayafr::followedIds2 " + followedIdsList);
                            if (isFirstSession) {

                            } else {
                                if (followedIdsList.size() > 0) {
                                    int length2 = customadArray.length();
                                    //traversing to array length
                                    if (length2 > 0) {
                                        for (int i = 0; i < length2; i++) {
                                            if (customadArray.optJSONObject(i).optString("Type").equalsIgnoreCase("playlist") && followedIdsList.contains(customadArray.optJSONObject(i).optString("DeepLink"))) {
                                                customadArray.remove(i); //removing the element at index i shifts the following elements to the left
                                                length2 -= 1;
                                                i -= 1;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }

                    /** get data with priority 1*/
                    Logger.debug(LOG, "customadArrayafr3:: " + customadArray.length());
                    // With nothing left after filtering, no ad is stored and CustomAdHolder keeps
                    // its previous value.
                    if (customadArray.length() <= 0) {
                        return;
                    }
                    if (!isFirstSession) {
                        // nextInt(n) picks an index from 0 to n-1 with equal chance; for 4
                        // remaining ads, each has a one-in-four chance.
                        randomnumber = new Random().nextInt(customadArray.length());
                        Logger.debug(LOG, "customadArrayafr randomnumber:: " + randomnumber);
                        JsonConverter jsonConverter = new JsonConverter();
                        dataobj = jsonConverter.fromJson(customadArray.get(randomnumber).toString(), CustomAd.class);
                    } else {
                        for (int i = 0; i < customadArray.length(); i++) {
                            if (customadArray.optJSONObject(i).optString("AdPriority").equalsIgnoreCase("1")) {
                                JsonConverter jsonConverter = new JsonConverter();
                                dataobj = jsonConverter.fromJson(customadArray.get(i).toString(), CustomAd.class);
                                break;
                            }
                        }
                    }
                    // An ad missing its image name, image link or priority is ignored, as is the
                    // case where no priority-"1" ad exists in the first session.
                    if (dataobj == null || dataobj.getImageName() == null || dataobj.getImageLink() == null || dataobj.getAdPriority() == null) {
                        return;
                    }
                    // The stored image name is only a file name. It is turned into a full URL with
                    // the thumbnail base, which must already be set in VideoLibrary.
                    String mimgurl = VideoLibrary.getInstance().getmBaseThumbnailUrl();
                    dataobj.setImageName(mimgurl + dataobj.getImageName());
                    CustomAdHolder.INSTANCE.setCustomadDetails(dataobj);
                    Logger.debug(LOG, "customadArrayafr " + dataobj.toString());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The plist's "LocalNotification" entries become weekly new-video alarms: one for each of an
     * entry's Days (Calendar.DAY_OF_WEEK) at each of its "HH:mm" Times, with its Messages in turn.
     */
    private void setLocalNotificationData(String plist) {
        try {
            JSONArray notifications = new JSONObject(plist).optJSONArray("LocalNotification");
            JsonConverter jsonConverter = new JsonConverter();
            // Ids start at 100 and increase by one per alarm across all entries, days in the outer
            // loop and times in the inner. Example: Days [2,5], Times ["09:00","18:30"] and three
            // messages give ids 100 to 103 with messages 0, 1, 2, 0.
            int notificationId = 100;
            for (int i = 0; notifications != null && i < notifications.length(); i++) {
                LocalNotification entry = jsonConverter.fromJson(notifications.get(i).toString(), LocalNotification.class);
                int next = 0;
                for (int day : entry.getDays()) {
                    for (String time : entry.getTime()) {
                        String[] hourMinute = time.split(":");
                        Calendar at = Calendar.getInstance();
                        // Setting DAY_OF_WEEK moves within the current week as the default locale
                        // counts it. A moment already past is pushed a week ahead: on Wednesday, a
                        // Monday 09:00 slot lands on next Monday.
                        at.set(Calendar.DAY_OF_WEEK, day);
                        at.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hourMinute[0]));
                        at.set(Calendar.MINUTE, Integer.parseInt(hourMinute[1]));
                        at.set(Calendar.SECOND, 0);
                        at.set(Calendar.MILLISECOND, 0);
                        if (at.getTimeInMillis() < System.currentTimeMillis()) {
                            at.add(Calendar.DAY_OF_YEAR, 7);
                        }
                        // The message index restarts at 0 for each entry. An entry with no
                        // messages makes the modulo divide by zero, and a time without a colon
                        // fails on the split index; either exception ends the remaining entries
                        // through the catch.
                        Message message = entry.getMessages()[next++ % entry.getMessages().length];
                        LocalNotificationScheduler.getInstance().LocalVideoNotifyRegistration(this, at.getTimeInMillis(), message, notificationId++);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setSpotifyData(String plist) {
        try {
            // The saved refresh token is removed on every parse; its preference key comes from a
            // string resource, with "REFRESH_TOKEN_KEY" as the fallback.
            PreferenceData.getInstance().removeKey(DrawableHelper.ColorResolver.getStringOrDefault(this, R.string.saved_refresh_token_key, "REFRESH_TOKEN_KEY"));
            JSONArray SpotifyArray = new JSONObject(plist).optJSONArray("SpotifyMusic-Android");
            JsonConverter jsonConverter = new JsonConverter();
            // Only the first element of the "SpotifyMusic-Android" array is used.
            SpotifyMusic dataObj = jsonConverter.fromJson(SpotifyArray.get(0).toString(), SpotifyMusic.class);
            SpotifyDataHolder.INSTANCE.setSpotifyData(dataObj);
            Logger.debug(LOG, "SpotifyDataObj " + dataObj.toString());

            // Registering this callback is what eventually leads to AppLastActiveTimeStamp and
            // CallNavigationToActivity. If anything above throws, for example when
            // "SpotifyMusic-Android" is missing, the catch registers it instead.
            NetworkTimeManager.getInstance().setCallbackMethod(this, this);
        } catch (Exception e) {
            Logger.debug(LOG, "Exception>> " + e.getLocalizedMessage());
            e.printStackTrace();
            NetworkTimeManager.getInstance().setCallbackMethod(this, this);
        }
    }

    /**
     * Ignores its argument and goes straight to the delayed navigation, without waiting for the
     * network time.
     */
    private void setSubscriptionData(String plist) {

        CallNavigationToActivity();
    }


}
