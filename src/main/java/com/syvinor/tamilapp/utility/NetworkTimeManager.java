/*
 * Works out the app's current time. It asks a remote time service when the device is online and
 * uses the device clock when it is offline or the request fails. setCallbackMethod(Context,
 * listener) stores the listener and then calls checkTimeStamp, which either falls back at once or
 * starts a VolleyGetTask that calls back into OnSuccessResponse or OnErrorResponse on this
 * instance. Each result records its source in the two PreferenceData timestamp keys and in
 * SubscriptionState.isNetworkTimeStamp, then goes to the listener. The remaining methods are
 * calendar helpers, comparisons against SubscriptionState.mCurrentTimeStamp and display
 * formatting.
 */
package com.syvinor.tamilapp.utility;

import android.content.Context;
import android.os.AsyncTask;

import com.syvinor.tamilapp.AsyncTask.VolleyGetTask;
import com.syvinor.tamilapp.volley.VolleyRequestHelper;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import logging.Logger;
import subscription.SubscriptionState;

public class NetworkTimeManager implements VolleyRequestHelper.VolleyCallback {
    /**
     * Public selector for convertTimeStampToDate. The other selectors are private, and type 1 has
     * no constant.
     */
    public static final int FORMAT_DD_MMM_YYYY = 5;
    private static final int DATE_ONLY = 3;
    private static final int TIME_DATE = 4;
    private static final int DATE_TIME = 2;
    private static NetworkTimeManager mInstance;
    private static String log_Tag = "TimeStampCallback";
    private VolleyGetTask volleyGetAsyncTask;
    /**
     * The last time value delivered to the listener; 0 until the first result.
     */
    private long CurrentTimeStamp = 0;
    private TimeStampListener timestampCallBack;


    /**
     * Calendar.getInstance() uses the device's default time zone, so the day, month and year
     * helpers follow local time.
     */
    public static int getDay(long timeInMilliSecond) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeInMilliSecond);
        return calendar.get(Calendar.DAY_OF_MONTH);
    }

    public static int getMonth(long timeInMilliSecond) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeInMilliSecond);
        // Calendar.MONTH counts from 0, so adding 1 gives 1 to 12.
        return calendar.get(Calendar.MONTH) + 1;
    }

    public static int getYear(long timeInMilliSecond) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeInMilliSecond);
        return calendar.get(Calendar.YEAR);
    }

    /**
     * Returns true when both instants fall on the same local calendar day, judged by their
     * yyyy-MM-dd strings, so 23:59 and 00:01 of the next day give false despite a two-minute gap.
     * The Date comparisons are only logged.
     */
    public static boolean compareToDate(long issueTime, long currentTime) {
        SimpleDateFormat sdfFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        Date str_issueTime = new Date(issueTime);
        Date str_currentTime = new Date(currentTime);
        Logger.log(log_Tag, "compareToDate SimpleDateFormat 1 : " + str_issueTime.after(str_currentTime) + ", " + str_currentTime.after(str_issueTime) + ", " + str_issueTime.equals(str_currentTime) + ", " + str_issueTime.toString() + ", " + str_currentTime.toString());
        Logger.log(log_Tag, "compareToDate SimpleDateFormat 2 : " + sdfFormat.format(str_issueTime) + ", " + sdfFormat.format(str_currentTime) + ", " + sdfFormat.format(str_issueTime).equals(sdfFormat.format(str_currentTime)));
        return sdfFormat.format(str_issueTime).equals(sdfFormat.format(str_currentTime));
    }

    /**
     * A negative day count throws, and zero returns the same instant. For example, days = 2 and
     * 1000 ms give 1000 + 172,800,000 = 172,801,000.
     */
    public static Timestamp addDays(int days, long currentTimeMillis) throws Exception {

        if (days < 0) {
            throw new Exception("Day in wrong format.");
        }
        Timestamp ts = new Timestamp(currentTimeMillis);//Current Timestamp
        Long day = dayToMilliseconds(days);//Days in milliseconds
        return new Timestamp(ts.getTime() + day);
    }

    private static Long dayToMilliseconds(int days) {
        // One day is 24 × 60 × 60 × 1000 = 86,400,000 ms.
        return days * 24 * 60 * 60 * 1000L;
    }

    public static NetworkTimeManager getInstance() {
        if (mInstance == null)
            mInstance = new NetworkTimeManager();
        return mInstance;
    }

    /**
     * Called only from setCallbackMethod(Context, ...), which assigns the listener first, because
     * the offline branch notifies it synchronously without a null check.
     */
    private void checkTimeStamp(Context context) {
        if (NetworkUtils.getInstance().checkInternetConnection(context)) {
            volleyGetAsyncTask = new VolleyGetTask();
            volleyGetAsyncTask.SetCallbackUrl("https://timeserver.example/kidsong/date.php?type=2", this);
            // Runs on AsyncTask's shared pool rather than its serial executor, so the request is
            // not queued behind other AsyncTasks.
            volleyGetAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            // Logs the previous value, before it is replaced.
            Logger.log(log_Tag, "System timeStamp 1 : " + CurrentTimeStamp);
            CurrentTimeStamp = getDeviceTimestamp();
            // A device-clock result stores its time under the local key and zeroes the network
            // key; a network result does the opposite.
            PreferenceData.getInstance().setTimeStamp("currentLocalTimeStamp", CurrentTimeStamp);
            PreferenceData.getInstance().setTimeStamp("currentNetworkTimeStamp", 0);
            SubscriptionState.isNetworkTimeStamp = false;
            timestampCallBack.AppLastActiveTimeStamp(CurrentTimeStamp);
        }
    }

    @Override
    public void OnSuccessResponse(String success, int responceId) {
        // Detaches and cancels the finished task and clears the field, so it is no longer
        // referenced.
        if (volleyGetAsyncTask != null) {
            volleyGetAsyncTask.clearCallbackListener();
            volleyGetAsyncTask.cancel(true);
            volleyGetAsyncTask = null;
        }
        Long parsedTimeStamp = null;
        if (!GeneralUtils.isNullOrEmpty(success)) {
            // The body must be a plain integer. Anything else is treated like an empty body.
            try {
                // The reply is stored in the same variable and keys as device-clock values,
                // without any unit conversion. Text such as "12.5" or " 123" fails to parse and
                // falls back to the device clock.
                parsedTimeStamp = Long.parseLong(success);
            } catch (NumberFormatException e) {
                parsedTimeStamp = null;
            }
        }
        if (parsedTimeStamp != null) {
            CurrentTimeStamp = parsedTimeStamp;
            PreferenceData.getInstance().setTimeStamp("currentLocalTimeStamp", 0);
            PreferenceData.getInstance().setTimeStamp("currentNetworkTimeStamp", CurrentTimeStamp);
            SubscriptionState.isNetworkTimeStamp = true;
            Logger.log(log_Tag, "network timeStamp 2 : " + CurrentTimeStamp);
        } else {
            // An empty or non-numeric body is handled like an error: fall back to the device clock.
            CurrentTimeStamp = getDeviceTimestamp();
            PreferenceData.getInstance().setTimeStamp("currentLocalTimeStamp", CurrentTimeStamp);
            PreferenceData.getInstance().setTimeStamp("currentNetworkTimeStamp", 0);
            SubscriptionState.isNetworkTimeStamp = false;
            Logger.log(log_Tag, "network null timeStamp 3 : " + CurrentTimeStamp);
        }
        // A listener removed before the reply arrives is not called, but the preferences and
        // SubscriptionState are still updated.
        if (timestampCallBack != null) {
            timestampCallBack.AppLastActiveTimeStamp(CurrentTimeStamp);
        }
    }

    @Override
    public void OnErrorResponse(int responceId) {
        if (volleyGetAsyncTask != null) {
            volleyGetAsyncTask.clearCallbackListener();
            volleyGetAsyncTask.cancel(true);
            volleyGetAsyncTask = null;
        }
        // Takes the same fallback as the offline branch of checkTimeStamp.
        CurrentTimeStamp = getDeviceTimestamp();
        Logger.log(log_Tag, "network error response timeStamp 4 : " + CurrentTimeStamp);
        PreferenceData.getInstance().setTimeStamp("currentLocalTimeStamp", CurrentTimeStamp);
        PreferenceData.getInstance().setTimeStamp("currentNetworkTimeStamp", 0);
        SubscriptionState.isNetworkTimeStamp = false;
        if (timestampCallBack != null) {
            timestampCallBack.AppLastActiveTimeStamp(CurrentTimeStamp);
        }
    }

    @Override
    public int OnTimeOutResponse() {
        // Only returns 0. It neither changes the time nor notifies the listener.
        return 0;
    }

    private Long getDeviceTimestamp() {
        return System.currentTimeMillis();
    }

    /**
     * Returns true when more than `days` days lie between val and
     * SubscriptionState.mCurrentTimeStamp. With days = 1, a gap of 90,000,000 ms gives true and
     * exactly 86,400,000 ms gives false.
     */
    public boolean compareTwoTimeStamps(long val, int days) {
        Logger.log(log_Tag, "compareTwoTimeStamps " + (SubscriptionState.mCurrentTimeStamp - val));
        Logger.log(log_Tag, "compareTwoTimeStamps " + SubscriptionState.mCurrentTimeStamp);
        // The value is widened to long before multiplying, so large day counts do not overflow
        // int.
        long day = days;
        day = day * 24 * 60 * 60 * 1000;///Days in milliseconds
        return ((SubscriptionState.mCurrentTimeStamp - val) > day);
    }

    public boolean compareTwoTimestamp(long val) {
        // Strictly later than the current time; an equal value gives false.
        return val > SubscriptionState.mCurrentTimeStamp;
    }

    /**
     * Returns true when val is at most `days` days ahead of the current time, and for any val in
     * the past, since the difference is then negative.
     */
    public boolean compareTwoTimestamp(long val, int days) {
        long day = days;
        day = day * 24 * 60 * 60 * 1000;///Days in milliseconds
        return (val - SubscriptionState.mCurrentTimeStamp) <= day;
    }

    // Logic to show count down limit date
    public long getCountExpireDate(long currentTimeStamp, int hourOfDay) {
        // Returns the same local day at hourOfDay:00:00, with milliseconds carried over. For
        // example, 14:35:12.250 with hourOfDay 20 gives 20:00:00.250. Calendar is lenient by
        // default, so 24 rolls over to midnight of the next day.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(currentTimeStamp);
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        long timestamp = calendar.getTimeInMillis();
        Logger.log(log_Tag, "Current time:" + calendar.getTime());
        return timestamp;
    }

    /**
     * An unknown type, or any exception, yields an empty string. Type 1 keeps only the date part
     * before the comma, and DATE_TIME appends " at" plus the time part, which keeps its leading
     * space. TIME_DATE and FORMAT_DD_MMM_YYYY put the time first, then " | ", then the date;
     * because the date keeps its leading space, the result has two spaces after the bar.
     */
    public String convertTimeStampToDate(long timeStamp, int dateTimeType) {
        String convertedDate = "";
        try {
            switch (dateTimeType) {
                case 1:
                    DateFormat simple = new SimpleDateFormat("dd MMMM yyyy, hh:mm a", Locale.ENGLISH); //Set Date Format
                    Date result = new Date(timeStamp); //Get Date
                    String[] separated = simple.format(result).split(","); //Separate Date & Time
                    convertedDate = separated[0]; //Add date
                    break;
                case DATE_TIME:
                    simple = new SimpleDateFormat("dd MMMM yyyy, hh:mm a", Locale.ENGLISH); //Set Date Format
                    result = new Date(timeStamp); //Get Date
                    separated = simple.format(result).split(","); //Separate Date & Time
                    convertedDate = separated[0] + " at"; //Add date
                    convertedDate += separated[1].toUpperCase(); //Add time;
                    break;

                case DATE_ONLY:
                    simple = new SimpleDateFormat("yyyy MMMM dd", Locale.ENGLISH); //Set Date Format
                    result = new Date(timeStamp); //Get Date
                    convertedDate = simple.format(result); //Add date
                    break;
                case TIME_DATE:
                    simple = new SimpleDateFormat("hh:mm a, dd-MM-yyyy", Locale.ENGLISH); //Set Date Format
                    result = new Date(timeStamp); //Get Date
                    separated = simple.format(result).split(","); //Separate Date & Time
                    convertedDate = separated[0] + " | "; //Add time
                    convertedDate += separated[1].toUpperCase(); //Add date;
                    break;
                case FORMAT_DD_MMM_YYYY: {
                    simple = new SimpleDateFormat("hh:mm a, d MMMM yyyy", Locale.ENGLISH); //Set Date Format
                    result = new Date(timeStamp); //Get Date
                    separated = simple.format(result).split(","); //Separate Date & Time
                    convertedDate = separated[0] + " | "; //Add time
                    convertedDate += separated[1].toUpperCase(); //Add date;
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            convertedDate = "";
        }
        return convertedDate;
    }

    /**
     * Only stores the listener; no time request is made.
     */
    public void setCallbackMethod(TimeStampListener timestampCallBack) {
        this.timestampCallBack = timestampCallBack;
    }

    /**
     * The listener must be set before checkTimeStamp, because the offline path calls it
     * immediately.
     */
    public void setCallbackMethod(Context context, TimeStampListener timestampCallBack) {
        this.timestampCallBack = timestampCallBack;
        checkTimeStamp(context);
    }

    /**
     * Keeps the shared instance, so a reply still in flight updates its state without notifying
     * anyone.
     */
    public void unregisterOnPauseTimeStampCallback() {
        if (timestampCallBack != null)
            timestampCallBack = null;
    }

    /**
     * Also drops the shared instance, so the next getInstance creates a fresh one, but only when a
     * listener was registered.
     */
    public void unregisterTimeStampCallback() {
        if (timestampCallBack != null) {
            timestampCallBack = null;
            mInstance = null;
        }
    }

    public interface TimeStampListener {
        void AppLastActiveTimeStamp(long timestamp);
    }
}
