/*
 * Gathers the shared names and numbers the screens exchange: keys for stored preferences and
 * passed extras, fixed list and quality labels, delays in milliseconds, and integer codes that
 * tell results and callbacks apart. Every field in an interface is implicitly public, static and
 * final, so any class can read these without an instance. All but the broadcast action are
 * constant expressions, which are copied into the classes that read them, so editing a value takes
 * effect only once those readers are rebuilt. Changing a key's string stops code from finding data
 * already saved under the old string.
 */
package com.syvinor.tamilapp.constant;

import androidx.annotation.Keep;

import com.syvinor.tamilapp.application.AppController;

@Keep
public interface ConstantKey {
    /**
     * Unlike the other fields, this is computed at run time by appending ".USER_ACTION" to the
     * app's package name. The first read of it therefore initializes ConstantKey and calls
     * AppController.getInstance(), which must already return an instance at that moment. For a
     * package named a.b, the action is a.b.USER_ACTION.
     */
    String BROAD_CAST_RECEIVER_ACTION_CODE = AppController.getInstance().getPackageName()+".USER_ACTION";
    /**
     * The next three are message names; the sender and the receiver of a broadcast must both write
     * and read under these same constants.
     */
    String BROAD_CAST_RECEIVER_TYPE_KEY = "local_broad_msg";
    String BROAD_CAST_MSG_KEY = "downloaded_video_name";
    String BROAD_CAST_MSG_TYPE_KEY = "snack_display_name_type";

    String LocalStockUpload = "LocalStockUpload";
    String CompilationYoutubeId = "CompilationYoutubeId";
    String FreeVideos = "FreeVideos";
    String GlobalStock = "GlobalStock";
    /**
     * The constant names here do not match their values ("languageScreen", "helpScreen"), so
     * search by the string, not the name, when tracing stored data.
     */
    String LanguageList = "languageScreen";
    String ScreenList = "helpScreen";
    String CategoriesName = "CategoriesName";
    String CategoriesVideos = "CategoriesVideos";
    String CategoriesId = "CategoriesId";
    String VideoCategoryId = "VideoCategoryId";
    String DisplayName = "DisplayName";
    String VideoId = "VideoId";
    String VideoListing = "VideoListing";
    String VideoLength = "VideoLength";
    String VideoUrl = "VideoUrl";
    String Recent = "Recent";
    /**
     * Popular holds the same value as POPULAR_LIST_NAME below, so the two compare equal wherever
     * both are used.
     */
    String Popular = "Popular";
    String Search = "Search";
    String SearchTag = "SearchTags";

    String PLIST_NEW_LEARNING_VERSION_KEY = "learning_new_version";
    String plistDeletedForEveryUpdate = "APP_VERSION_20";
    String YoutubeId = "YoutubeId";
    String VideoLanguage = "VideoLanguage";
    String VideoSizes = "VideoSizes";
    String ThumbnailName = "ThumbnailName";
    String SearchKeyWords = "search_key_words";
    String ReferCode = "refercode";
    String LatestVideoId = "latest_video_id";
    String LatestLearning = "latest_learning";
    String LatestLearningNeedToShow = "latest_learning_need_to_show";
    String MSG_LANGUAGE_KEY = "language";
    String CurrentAppUpdateTitle = "CurrentAppUpdateTitle";
    String CurrentAppUpdateMessage = "CurrentAppUpdateMessage";

    String PLIST_NEW_VIDEO_VERSION_KEY = "new_video_version";
    String PLIST_VERSION_NEW_KEY = "version_new";

    String WHATS_NEW_VIDEO_KEY = "WhatsNewVideoShown";
    String WHATS_NEW_RELEASE_KEY = "WhatsNew_lang_manage_list";
    String WHATS_NEW_KEY = "WhatsNew_create_play_list";


    String SAVE_VIDEO_QUALITY_LD = "LD";
    String SAVE_VIDEO_QUALITY_SD = "SD";
    String SAVE_VIDEO_QUALITY_HD = "HD";

    String SAVED_VIDEO_QUALITY_KEY = "@selected_video_quality";

    String RESTORE_REMOVE_AD = "RestoreAd";

    String MANAGE_SELECTED_CAT_NAME_FROM_CATEGORY = "manage_selected_key_from_category";
    String IN_APP_BILLING_PROGRESS_BAR = "AdProgressBar";
    String PURCHASE_REMOVE_AD = "Purchase";


    String PARENTAL_SCREEN_FROM_KEY = "parental_screen_from";
    String FRAME_ANIMATION_FIRST_KEY = "ActionFirstTime";
    String HOME_FIRST_TIME_KEY = "HomeFirstTime";
    String DEMO_PLAY_FIRST_TIME_KEY = "DemoFirstTime";

    String CATEGORY_FIRST_TIME_KEY = "CategoryFirstTime";
    String CATEGORY_VIDEO_FIRST_TIME_KEY = "CategoryVideoFirstTime";
    String SETTINGS_FIRST_TIME_KEY = "SettingsFirstTime";
    String MYDOWNLOAD_FIRST_TIME_KEY = "MyDownloadFirstTime";
    int MYDOWNLOADS_FIRST_TIME = 201827;

    String APP_VERSION_CODE = "app_version_code";
    String CAT_SEL_POS = "SelectedCatPos";
    String IS_FULL_SCREEN = "IsFullScreen";
    String PANEL_TOP = "PanelTop";
    String PANEL_LEFT = "PanelLeft";
    String PANEL_HEIGHT = "PanelHeight";
    String PANEL_WIDTH = "PanelWidth";
    String NEXT_SCREEN_KEY = "NextScreen";
    String NOTIFICATION_PREFRENCES_KEY = "NotificationPreferences";
    /**
     * All three values begin with "-%-". ORIGINAL_VIDEO_DOWNLOADING_MB_KEY is also the start of
     * ORIGINAL_VIDEO_DOWNLOADING_MB_INT_KEY, so code that matches keys with startsWith would treat
     * the -int key as the other one too.
     */
    String ORIGINAL_VIDEO_DOWNLOADING_MB_KEY = "-%-downloading-mb";
    String ORIGINAL_VIDEO_DOWNLOADING_MB_INT_KEY = "-%-downloading-mb-int";
    String ORIGINAL_VIDEO_PERCENTAGE_DOWNLOAD_KEY_ = "-%-original";


    String PARENTAL_kEY = "parental_control";
    String GAME_LOCK_kEY = "game_lock";
    String SUBSCRIPTION_MODE_KEY = "SubscriptionMode";
    String SUBS_EXP_DIALOG_LAST_SHOWN_TIME_KEY = "SubsExpDialogLastShownMilli";
    String APP_INSTALL_ANDROID_11_PATH = "app_launch_android_11_path";
    String APP_LAUNCH_FIRST_TIME = "app_launch_first_time";
    String APP_PERMISSION_DENY_CANCEL_KEY = "app_permission_cancel";

    String SHOW_PREFERENCE_DIALOG_KEY = "show preference dialog checkbox";
    /**
     * These two keys contain spaces, while SHOW_DATA_USAGE_DIALOG_NEW_KEY uses underscores.
     * Because the strings differ, a value saved under the spaced key is not seen under the
     * underscored one.
     */
    String SHOW_DATA_USAGE_DIALOG_KEY = "show data usage dialog key";
    String SHOW_DATA_USAGE_DIALOG_NEW_KEY = "show_data_usage_dialog_key";
    String WHATS_NEW_VIDEO_LAST_SHOWN_TIME_KEY = "whats_new_video_dialog_shown_key";
    String SHOW_DOWNLOAD_QUALITY_DIALOG_KEY = "show_download_dialog_preference_key";


    //tracking timestamps
    String TRACK_ACTIVITY_TIME_STAMP_KEY = "***trackactivitytimestamkey*&&&*";
    /**
     * Each tracking key is wrapped in the same asterisk and ampersand markers, which keeps it
     * apart from the plain-word keys elsewhere in this interface.
     */
    String SEARCH_VIDEO_TIME_STAMP_KEY = "***searchvideotimestamkey*&&&*";
    String VIEWED_COUNT_TIME_STAMP_KEY = "***viewedcounttimestamkey*&&&*";
    String POPULAR_API_TIME_STAMP_KEY = "***popularapitimestamkey*&&&*";
    String TRENDING_VIDEO_LIST_UPDATE_KEY = "trending_video_list_updated_time";

    String POPULAR_LIST_NAME = "Popular";
    String TRENDING_LIST_NAME = "Trending";
    String RECOMMENDED_LIST_NAME = "Recommended";
    String All = "All";
    String CLASSICS_LIST_NAME = "Classics";
    String FAVORITE_PLAYLIST = "Favorites";
    String EMPTY_STRING = "";
    String PREFERENCE_DATA_PLAYLIST_KEY = "playlist_key";
    String PREFERENCE_DATA_GAME_SOUND_KEY = "Game_sound_key";
    String PREFERENCE_DATA_GAME_MUSIC_KEY = "Game_music_key";
    String PREFERENCE_DATA_DELETED_PLAYLIST_KEY = "deleted_video_playlist_key";
    String PREFERENCE_DATA_REMOVED_PLAYLIST_KEY = "removed_playlist_key";
    String CAST_SUBTITLE = "Tiny Tunes Nursery Rhymes & Kids Songs";

    String DONT_SHOW_SUBS_EXP_DIALOG = "DontShowSubsExpDialog";
    String FREE_TRIAL_EXPIRED = "showExpiredDialogMsg";


    String WELCOME_SCREEN_ALREADY_EXISTS_KEY = "isAlreadyExists";

    String SHOW_FREE_AD_DIALOG_COUNT_KEY = "FREE_AD_TIMES_VIEWED";
    String SHOW_RATE_THIS_APP_DIALOG_COUNT_KEY = "NO_OF_TIMES_VIEWED";
    /**
     * The three values are all different, so any lookup or replacement keyed by these codes keeps
     * them apart.
     */
    int LOCAL_VIDEO_NOTIFY_CODE = 12122017;
    int LOCAL_NOTIFY_VIDEO_OOPS_MSG_CODE = 29012018;
    int LOCAL_NOTIFY_HIDE_VIDEO_OOPS_MSG_CODE = 30012018;
    String LOCAL_NOTIFY_VIDEO_ID_KEY = "local_notify_video_id";
    String LOCAL_NOTIFY_VIDEO_LAST_UPDATED_TIME_KEY = "local_notify_video_updated_time";
    String LOCAL_NOTIFY_LANG_KEY = "Local_notify_lang_key";
    String LOCAL_NOTIFY_CONFIRM_KEY = "notify_from_local";
    String LOCAL_NOTIFY_VIDEO_TYPE_KEY = "local_notify_video_type";
    String LOCAL_NOTIFY_VIDEO_SAVED_VERSION_KEY = "saved_local_video_notify_version";

    /**
     * Delays are in milliseconds: 3000 ms is three seconds before a notify dialog hides, and 500
     * ms is half a second before an info dialog shows.
     */
    int NOTIFY_DIALOG_HIDE_AFTER_DELAY_IN_MS = 3000;
    int INFO_DIALOG_SHOW_DELAY_IN_MS = 500;

    /**
     * Result and request codes follow. A receiver tells callbacks apart only by comparing the int,
     * so a new code must not equal any code it may be checked against.
     */
    int MANAGE_LIST_RESULT_CODE = 201;
    int MANAGE_LIST_RESULT_CODE_SUCCESS = 200;
    int SETTINGS_REQUEST_CODE = 203;
    int CREATE_PLAYLIST_BACK_CODE = 201814;
    int DELETE_BUTTON_PLAYLIST = 201812;
    int EXIT_VIDEOS_CODE = 201813;
    int HOME_LOGIN_BACK_CODE = 201815;
    int PARENTAL_LOGOUT_CODE = 201816;
    int MY_ACTIVITY_SHARE = 1806;
    int LANGUAGE_DROPDOWN_CLICKED = 201826;
    int VIDEO_PLAYER_THUMBNAIL_ADAPTER = 3;
    int VIDEO_PLAYER_FULLSCREEN_ADAPTER = 4;
    String CAT_LANG_DROP_DOWN_OPEN_KEY = "cat_lang_drop_down_key";
    int MYPLAYLIST_CREATE_CODE = 201810;
    int MYPLAYLIST_CREATE_PLAYLIST = 201811;
    int PARENTAL_CONTROL_SETTINGS = 100;
    int RATE_THIS_APP_CODE = 211;
    int PIN_POINT_CODE = 1031;
    int PROFILE_BACK_CODE = 1037;
    int PIN_POINT_DEEP_LINK_CODE = 1039;
    int PURCHASED_CODE = 213;
    int AD_PREMIUM_DIALOG_CODE = 208;
    int FORCE_UPDATE_SCREEN_CODE = 20183;
    int APP_CLOSE_MANAGE = 107;
    int APP_PLAY_GAME_NOW = 108;
    int DOWNLOAD_LIMIT_EXCEEDED = 109;
    int APP_HOME_CLICK = 110;
    int APP_HOME_CLOSE = 111;
    int DOWNLOAD_ALL_VIDEO_CODE = 210;
    int OPEN_PROAPP_CODE = 206;
    int FILE_DELETE_RESULT_CODE = 5;
    int CONFIG_SCREEN_RESULT_CODE = 20181;
    int SPLASH_VIDEO_SCREEN_RESULT_CODE = 20182;
    int WELCOME_SCREEN_RESULT_CODE = 20183;

    String IS_HELP_SCREEN = "Is_help_screen";
    String HOME_MUSIC_ICON = "MUSIC";
    String HOME_VIDEO_ICON = "VIDEO";
    String HOME_FUN_LEARNING_ICON = "FUN_LEARNING";
    String HOME_PRO_APP_ICON = "PRO_APP";
    String IS_VIDEO_LANGUAGE = "Is_video_language";

    int NO_SPACE_CODE = 1044;

    /**
     * If this is passed to Room as the database name, changing it makes Room open a different file
     * that starts out empty.
     */
    String ROOM_DB_NAME = "borrow_db";

    String category_top_h = "category_top_h";
    int GOOGLE_ACCOUNT_CONNECT_CODE = 1028;
    int SPLASH_SCREEN_PERMISSION_CODE = 1026;
    int INTERNET_CONNECT_NOW_CODE = 1027;

    /**
     * A constant true flag. Like every field here it is fixed at build time, so switching it off
     * means rebuilding the classes that read it.
     */
    boolean isPinpointTrack = true;
    int SUBS_FREE_DIALOG = 8201;
    int SUBS_MANGE_DIALOG = 8202;
    int SUBSCRIBE_EXPIRED_CODE = 1045;
    int SELECT_PREFERENCE_CODE = 1035;
    int SUBSCRIBE_PARENTAL_CONTROL_KEY = 40001;
    int DOWNLOAD_PARENTAL_CONTROL_KEY = 40002;
    int EDIT_VERIFY_KEY = 40003;
    int SUBS_NO_THANKS_PARENTAL_CONTROL_KEY = 40004;
    int EDIT_OR_DONE_PROFILE_CHANGE_CODE = 4000;

    int SUBSCRIBE_CODE = 1030;
    int DIALOG_CLOSE_CODE = 1029;
    int MANAGE_SUBSCRIPTION_CODE = 22052017;
    int CONFIRM_CODE = 1032;
    int DATA_USAGE_CODE = 1034;
    int SHOW_DATA_USAGE_DIALOG_CODE = 1036;

    String ParentalControlType = "ParentalControlType";

    String BG_FROM_VP_AND_CLR_THE_APP = "BG_FROM_VP_AND_CLR_THE_APP";

    /**
     * Game and parental states use 1 for on and 0 for off, so a stored int can be tested against
     * these directly.
     */
    int GAME_STATE_ON = 1;
    int GAME_STATE_OFF = 0;
    int PARENTAL_STATE_ON = 1;
    int PARENTAL_STATE_OFF = 0;
    int SUBSCRIPTION_SCREEN_RESULT_CODE = 20184;
    int HOME_SCREEN_RESULT_CODE = 20185;
    int SETTINGS_SCREEN_RESULT_CODE = 20186;
    int SHOW_HIDE_MANAGE_SCREEN_CODE = 20190;
    int PARENT_LOGIN_SCREEN_RESULT_CODE = 20192;
    int LEARNING_SCREEN_RESULT_CODE = 20193;
    int PARENT_LOGIN_SUBSCRIPTION = 1800;
    int PARENT_LOGIN_HOME = 1801;
    int PLAYER_SCREEN_RESULT_CODE = 20193;
    int MANAGE_ACTIVITY_RESULT_CODE = 20194;
    int LEARNING_CHILD_PACK_SCREEN_RESULT_CODE = 20195;
    int LEARNING_PROGRESS_SCREEN_RESULT_CODE = 20196;
    int GAME_MEMORY_SCREEN_RESULT_CODE = 20197;
    int MY_ACTIVITY_SCREEN_RESULT_CODE = 20198;
    int TIMES_UP_SCREEN_RESULT_CODE = 20199;
    int SPOTIFY_SCREEN_RESULT_CODE = 20200;
    int SPOTIFY_LOGIN_SCREEN_RESULT_CODE = 20201;
    int SPOTIFY_APP_INSTALL_CODE = 20202;
    int SPOTIFY_PLAYER_CONTROL_CODE = 20203;
    int FREE_SUBSCRIPTION_SUCCESS = 20204;
    int FREE_SUBSCRIPTION_FAILED = 20201;
    int SEARCH_RESULT_CODE = 20205;
    int PARENT_TIMER_AUTHENTICATE = 1803;
    int PARENT_TIMER_AUTHENTICATE_FAILURE = 1804;
    int PARENT_LOGIN_LEARNING = 1805;
    /**
     * PARENT_LOGIN_FROM_TIMESUP is 2, far below the other parent login codes in the 1800s, yet
     * still distinct from each of them.
     */
    int PARENT_LOGIN_FROM_TIMESUP = 2;
    int PARENT_LOGIN_AUTHENTICATE = 1802;
    /**
     * CatDisplayName and CatDisplayNames differ only by a trailing s, so they name two separate
     * entries.
     */
    String CatDisplayName = "CatDisplayName";
    String CatDisplayNames = "CatDisplayNames";
    /**
     * Neither value repeats its constant name, so search by the string when tracing where these
     * extras are read.
     */
    String PURCHASE_SCREEN_CALLING_FROM_KEY = "backstack_activity_ref";
    String PURCHASE_SCREEN_BACK_BTN_DISABLE = "disable_back_btn";
    String productDetails = "productDetails";
}
