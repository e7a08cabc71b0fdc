package appstate;

import com.syvinor.tamilapp.AsyncTask.VideoDownloadTask;
import com.syvinor.tamilapp.adapter.YtCatVideoListAdapter;

import java.util.HashMap;
import java.util.Map;

/**
 * Process-wide state shared by the screens: plain static fields, alive as long as the process.
 * Nothing is stored; each field starts from its default at every process start.
 */
public class AppState {

    /** Progress value of a finished download. */
    public static final int PERCENTAGE_VALUE = 100;
    /** Request code of the parental screens that are not one of the 1800-1805 gates. */
    public static final int PARENTAL_RESULT = 20191;
    /** Free space (bytes) below which the storage is treated as low. */
    public static final long HALFGBSize = 512L * 1024L * 1024L;

    // App and session
    public static boolean IsAppInForeground = false;
    public static boolean IsStartBgMusic = false;
    public static boolean mAppBgUnPause = false;
    public static boolean mShowExpiredDialogMsg = false;
    public static boolean isSessionStarted = false;
    public static boolean FIRST_TIME_CALL = false;
    public static boolean PinPointBgRefresh = false;
    public static boolean IsHomeButtonPressed = false;
    public static boolean isActivityStopped = false;
    public static boolean mInternetDialogIsShown = false;
    public static boolean isNetworkDialogOpened = false;
    public static boolean mEverySessionWatchCountUpdated = false;
    public static boolean mEverySessionLearningAnalyticsUpdated = false;
    public static boolean mCurrentSessionPlayerCalled = false;

    // Sleep timer
    public static boolean isTimesUpScreenCalled = false;
    public static boolean WaitingForTimesUp = false;
    public static boolean Times_up = false;
    public static boolean Timer_started = false;
    public static int REMAIN_VALUE = 0;

    // Layout
    public static int mMenuHeaderHeight = 0;
    public static int mLogoHeight = 0;
    public static int catSelectPos = 0;

    // Local notification that opened the app
    public static String LocalNotificationVideoId = null;
    public static String LocalNotificationVideoType = null;
    public static String LocalNotificationVideoLanguage = null;

    // Video downloads
    public static boolean isDownloadVideoEncryption = false;
    public static boolean IsDownloading = false;
    public static boolean downloadAlreadyStarted = false;
    public static int mDownloadedVideoCount = 0;
    public static String OriginalVideoCurrentlyDownloading = null;
    public static String DownloadedVideoName = null;
    public static Map<String, Integer> mVideoDownloadProgressMap = new HashMap<>();
    public static Map<String, Integer> cicularProgressBarKeyMap = new HashMap<>();
    public static Map<String, VideoDownloadTask> mDownloadVideoTaskAsync = new HashMap<>();
    public static YtCatVideoListAdapter.CatVideoViewHolder mSingletonViewHolder = null;

    private AppState() {
    }
}
