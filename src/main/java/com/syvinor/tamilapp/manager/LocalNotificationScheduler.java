/*
 * Schedules broadcasts to LocalNotificationReceiver through AlarmManager: a weekly repeating
 * reminder for a video message, and a one-shot alarm at the subscription expiry time read from
 * PreferenceData. The expiry alarm's AlarmManager and PendingIntent are kept in instance fields so
 * that a later registration or cancel can remove the previous one; the video alarms are not kept.
 * Expiry registration first cancels any stored alarm, then drops the stored expiry and plan when
 * both the device clock and SubscriptionState.mCurrentTimeStamp put the expiry in the past, and
 * otherwise sets the alarm. getInstance returns one lazily created shared instance whose fields
 * carry the stored alarm between calls.
 */
package com.syvinor.tamilapp.manager;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.syvinor.tamilapp.kotlinFilterUtility.Message;
import com.syvinor.tamilapp.service.LocalNotificationReceiver;
import com.syvinor.tamilapp.utility.NetworkTimeManager;
import com.syvinor.tamilapp.utility.PreferenceData;

import logging.Logger;
import subscription.SubscriptionState;

import java.util.Calendar;
import java.util.TimeZone;

public class LocalNotificationScheduler {

    /**
     * Created lazily by getInstance; the constructor is also public, so a separately constructed
     * instance has its own stored alarm fields.
     */
    private static LocalNotificationScheduler mInstance;
    private final String logTag = "NotificationManager";


    /**
     * Set only by the expiry registration and the cancel path; cancelSubsExpAlarm treats null as
     * no stored alarm and resets it to null after cancelling.
     */
    private AlarmManager SubsAlarmManager = null;
    /**
     * PendingIntent with request code 1 used by the expiry alarm; it still points at the cancelled
     * intent after cancelSubsExpAlarm, since only the manager field is reset.
     */
    private PendingIntent SubsPendingIntent = null;


    public LocalNotificationScheduler(){

    }

    public static LocalNotificationScheduler getInstance(){
        if (mInstance == null){
            mInstance = new LocalNotificationScheduler();
        }
        return mInstance;
    }

    /**
     * Cancels the stored alarm and its PendingIntent, then clears the manager field; it does
     * nothing when no manager is stored, and any exception is printed rather than thrown.
     */
    private void cancelSubsExpAlarm(){

        try {
        if (SubsAlarmManager != null){
            Logger.log(logTag, "mSubsExpTimeStamp "+"cancelSubsExpAlarm");
            SubsAlarmManager.cancel(SubsPendingIntent);
            SubsPendingIntent.cancel();
            SubsAlarmManager = null;
        }
    }catch (Exception ex){
        ex.printStackTrace();
    }
    }

    /**
     * Sets a weekly inexact repeating alarm starting at mStartTime in epoch millis for a video
     * message. The request code is notification_id, so a second call with the same id matches the
     * earlier PendingIntent: FLAG_UPDATE_CURRENT replaces its extras and AlarmManager replaces the
     * earlier alarm. Different ids give separate alarms.
     */
    @SuppressLint("UnspecifiedImmutableFlag")
    public void LocalVideoNotifyRegistration(Context context, long mStartTime, Message message, int notification_id) {

        Intent mIntent = new Intent(context, LocalNotificationReceiver.class);
        mIntent.setAction("com.syvinor.tamilapp.service.video");
        mIntent.putExtra("Type", message.getType());
        mIntent.putExtra("SubsExpTimeStamp", mStartTime);
        mIntent.putExtra("SubsCurrentPlanStr", "localVideo");
        mIntent.putExtra("Videoid", message.getVideoid());
        mIntent.putExtra("Title", message.getTitle());
        mIntent.putExtra("Message", message.getMessage());
        mIntent.putExtra("language", message.getLanguage());

        // These locals shadow the fields, so this alarm is not stored and cancelSubsExpAlarm
        // cannot cancel it.
        PendingIntent SubsPendingIntent = null;
        // FLAG_IMMUTABLE exists only from API 23, so older devices get the form without it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            SubsPendingIntent = PendingIntent.getBroadcast(context, notification_id , mIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            SubsPendingIntent = PendingIntent.getBroadcast(context, notification_id, mIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        AlarmManager SubsAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (SubsAlarmManager != null) {
            // The interval is seven days: INTERVAL_DAY is 86,400,000 ms, giving 604,800,000 ms.
            // Inexact repeating lets the system shift delivery to batch it with other alarms.
            SubsAlarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, mStartTime, AlarmManager.INTERVAL_DAY*7, SubsPendingIntent);
        }
    }

    /**
     * Reschedules the subscription expiry alarm from the stored expiry timestamp; when the
     * preference key is absent, it only cancels the previous alarm.
     */
    @SuppressLint("UnspecifiedImmutableFlag")
    public void SubscriptionExpNotifyRegistration(Context context) {

        Logger.log(logTag, "mSubsExpTimeStamp "+"SubscriptionExpNotifyRegistration");

        if (SubsAlarmManager != null){
            cancelSubsExpAlarm();
        }

        if (PreferenceData.getInstance().IsKeyContains("SubscriptionExpiryTimestamp")){
            long mSubsExpTimeStamp = PreferenceData.getInstance().getTimeStamp("SubscriptionExpiryTimestamp");

            Logger.log(logTag, "mSubsExpTimeStamp "+mSubsExpTimeStamp);

            long mCurrentTimeInMillis1 = 0;
            // Epoch millis do not depend on the time zone, so this equals
            // System.currentTimeMillis(); the Calendar is reused below to hold the expiry time.
            Calendar mCalendar = Calendar.getInstance(TimeZone.getDefault());
            mCurrentTimeInMillis1 = mCalendar.getTimeInMillis();

            Logger.log(logTag, "mCurrentTimeInMillis1 "+mCurrentTimeInMillis1+", "+System.currentTimeMillis());
            Logger.log(logTag, "mCurrentTimeInMillis1 "+NetworkTimeManager.getInstance().convertTimeStampToDate(mCurrentTimeInMillis1, 2));

            mCalendar.setTimeInMillis(mSubsExpTimeStamp);
            Logger.log(logTag, "mCurrentTimeInMillis2 subs exp "+mCalendar.getTimeInMillis());
            Logger.log(logTag, "mCurrentTimeInMillis2 subs exp "+NetworkTimeManager.getInstance().convertTimeStampToDate(mCalendar.getTimeInMillis(), 2));


            long diffMillis = mCalendar.getTimeInMillis() - mCurrentTimeInMillis1;
            Logger.log(logTag, "diffMillis "+(diffMillis));

            // Device clock says expired: check again against the stored current timestamp
            if (diffMillis < 0) {
                Logger.log(logTag, "mCurrentTimeInMillis2 subs exp mCurrentTimeStamp "+System.currentTimeMillis());
                Logger.log(logTag, "mCurrentTimeInMillis2 subs exp mCurrentTimeStamp "+NetworkTimeManager.getInstance().convertTimeStampToDate(SubscriptionState.mCurrentTimeStamp, 2));
                // Example: expiry 1,000 and device time 1,500 give diffMillis -500; with
                // mCurrentTimeStamp 800, diffMillis2 is 200, so the alarm is still set. If
                // mCurrentTimeStamp were 1,200, diffMillis2 would be -200 and the stored expiry
                // and plan would be removed.
                long diffMillis2 = mCalendar.getTimeInMillis() - SubscriptionState.mCurrentTimeStamp;
                Logger.log(logTag, "diffMillis2 "+diffMillis2);
                if (diffMillis2 < 0) {
                    // Both keys are removed together and no alarm is set; the cancel at the start
                    // has already removed any stored alarm.
                    PreferenceData.getInstance().removeKey("SubscriptionExpiryTimestamp");
                    PreferenceData.getInstance().removeKey("SubscriptionCurrentPlan");
                    return;
                }
            }

            // When only the device clock says expired, this time has already passed, and
            // AlarmManager delivers such an alarm right away.
            long mNotifyMillis = mCalendar.getTimeInMillis();
            String mSubsCurrentPlanStr = PreferenceData.getInstance().getStringData("SubscriptionCurrentPlan");

            Logger.log(logTag, "mNotifyMillis "+mNotifyMillis+"\n"+
                    NetworkTimeManager.getInstance().convertTimeStampToDate(mNotifyMillis, 2)+
                    "\n"+mSubsCurrentPlanStr);

            Intent mIntent = new Intent(context, LocalNotificationReceiver.class);
            mIntent.setAction("com.syvinor.tamilapp.service.subs.expired");
            // Matches request code 1 below, the same code that cancelFreeSubsNotification rebuilds
            // to find this alarm.
            mIntent.putExtra("id", 1);
            mIntent.putExtra("SubsExpTimeStamp", mSubsExpTimeStamp);
            mIntent.putExtra("SubsCurrentPlanStr",  mSubsCurrentPlanStr);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                SubsPendingIntent = PendingIntent.getBroadcast(context, 1, mIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            } else {
                SubsPendingIntent = PendingIntent.getBroadcast(context, 1, mIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            }

            SubsAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // set is one-shot, so the expiry alarm fires once and is not repeated.
            SubsAlarmManager.set(AlarmManager.RTC_WAKEUP, mCalendar.getTimeInMillis(), SubsPendingIntent);
        }
    }

    /**
     * Cancels the expiry alarm through the stored fields, or, when none are stored, by rebuilding
     * an equivalent PendingIntent. Errors are printed, not thrown.
     */
    @SuppressLint("UnspecifiedImmutableFlag")
    public void cancelFreeSubsNotification(Context context) {

        try {
        if (SubsAlarmManager != null){
            cancelSubsExpAlarm();
        }else {
        // PendingIntent matching compares component, action and request code but not extras, so
        // this intent without extras finds the one registered with extras.
        Intent mIntent = new Intent(context, LocalNotificationReceiver.class);
        mIntent.setAction("com.syvinor.tamilapp.service.subs.expired");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            SubsPendingIntent = PendingIntent.getBroadcast(context, 1, mIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            SubsPendingIntent = PendingIntent.getBroadcast(context, 1, mIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

            SubsAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

            SubsAlarmManager.cancel(SubsPendingIntent);
            // Cancelling the PendingIntent as well as the alarm stops that intent from being sent
            // again by anything still holding it.
            SubsPendingIntent.cancel();
            SubsAlarmManager = null;
        }
    }catch (Exception ex){
        ex.printStackTrace();
    }
    }
}
