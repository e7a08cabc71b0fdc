package subscription;

/**
 * Subscription and time-check state shared by the screens for the life of the process: plain
 * static fields, false/0 at every process start.
 */
public class SubscriptionState {

    /** Set while a paid subscription is in force for this session. */
    public static boolean PaidSubscriptionIsAvailable = false;
    /** Internet state at application start. */
    public static boolean isInternetConnectionStatus = false;
    /** Set when the device clock was changed by the user. */
    public static boolean isDeviceTimeChanged = false;
    /** Set when the device clock disagrees with the network time. */
    public static boolean mDeviceTimeIsInvalid = false;
    /** Set when the connection dialog should be shown on the next network change. */
    public static boolean isNetworkDialogNeedToShown = false;
    /** Set when mCurrentTimeStamp came from the time server. */
    public static boolean isNetworkTimeStamp = false;
    /** The latest known current time (ms since epoch). */
    public static long mCurrentTimeStamp = 0L;

    private SubscriptionState() {
    }
}
