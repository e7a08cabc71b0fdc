/*
 * Broadcast receiver that reacts to three intent actions. After a device boot it re-registers the
 * subscription-expiry alarm. On a subscription-expired broadcast it marks the user as free and
 * tells them. On a video broadcast it posts a video notification when the current weekday and hour
 * match the scheduled time. Nothing is done while the app's notifications are disabled. For an
 * expiry while the app is in the foreground, it shows a dialog with request code 1045 and passes
 * itself as the listener, so the dialog's buttons call back into its BaseListener methods, which
 * open the subscription screen.
 */
package com.syvinor.tamilapp.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationManagerCompat;

import com.syvinor.tamilapp.R;
import com.syvinor.tamilapp.activity.ConfigDataActivity;
import com.syvinor.tamilapp.activity.SplashVideoActivity;
import com.syvinor.tamilapp.application.AppController;
import com.syvinor.tamilapp.manager.ActivityNavigator;
import com.syvinor.tamilapp.manager.LocalNotificationScheduler;
import com.syvinor.tamilapp.manager.SharedComponentsManager;
import com.syvinor.tamilapp.subscription.activity.SubscriptionActivity;
import com.syvinor.tamilapp.utility.GeneralUtils;
import com.syvinor.tamilapp.utility.NetworkTimeManager;
import com.syvinor.tamilapp.utility.PreferenceData;
import com.syvinor.tamilapp.utility.PushNotifier;

import logging.Logger;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import callbacks.BaseListener;

import appstate.AppState;

import subscription.SubscriptionState;

import localization.LanguageUtils;

public class LocalNotificationReceiver extends BroadcastReceiver implements BaseListener {
    /**
     * The custom actions must match the actions used when the alarms are registered;
     * ACTION_SYSTEM_BOOT equals the platform boot-completed action, which the system sends after
     * startup.
     */
    public static final String ACTION_SUBSCRIPTION_EXPIRED = "com.syvinor.tamilapp.service.subs.expired";
    public static final String ACTION_SYSTEM_BOOT = "android.intent.action.BOOT_COMPLETED";
    public static final String ACTION_VIDEO = "com.syvinor.tamilapp.service.video";
    private static final String TAG = "LocalNotifyReceiver";

    /**
     * Cancel on the expiry dialog opens the subscription screen unless that screen is already
     * current.
     */
    @Override
    public void OnCancelBtnClickListener(int requestCode) {
        if (requestCode == 1045) {
            if (!(AppController.getInstance().getCurrentActivity() instanceof SubscriptionActivity)) {
                ActivityNavigator.getInstance().setSubscriptionActivity(AppController.getInstance().getCurrentActivity(), 30101, false);
            }
        }
    }

    @Override
    public void OnDialogDownloadBtnClickListener(int requestCode) {
        Logger.log(TAG, "mSubsExpTimeStamp OnDialogDownloadBtnClickListener " + requestCode + ", " + AppController.getInstance().getCurrentActivity().getLocalClassName());
        Logger.log(TAG, "mSubsExpTimeStamp OnDialogDownloadBtnClickListener " + requestCode + ", " + AppController.getInstance().getCurrentActivity().getClass().getName());
        // The other dialog button opens the subscription screen without checking which screen is
        // current.
        if (requestCode == 1045) {
            ActivityNavigator.getInstance().setSubscriptionActivity(AppController.getInstance().getCurrentActivity(), 30101, false);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.log(TAG, "onReceive");
        // When the app cannot post notifications, every action is ignored, including the
        // re-registration after reboot.
        if (NotificationManagerCompat.from(context).areNotificationsEnabled()) {
            if (intent != null && intent.getAction() != null) {
                switch (intent.getAction()) {
                    case ACTION_SYSTEM_BOOT:
                        if (LanguageUtils.IS_MULTIPLE_LANGUAGE) {

                        }
                        // Alarms do not survive a reboot: the stored expiry is scheduled again.
                        LocalNotificationScheduler.getInstance().SubscriptionExpNotifyRegistration(context);
                        break;

                    case ACTION_SUBSCRIPTION_EXPIRED:
                        // The plan string decides the path in callSubsNotification: null or empty
                        // re-registers the alarm instead of expiring the plan.
                        String mSubsCurrentPlanStr = intent.getStringExtra("SubsCurrentPlanStr");
                        Logger.log(TAG, "onReceive " + mSubsCurrentPlanStr);
                        callSubsNotification(context, mSubsCurrentPlanStr,
                                intent.getLongExtra("SubsExpTimeStamp", 0), 1);
                        break;

                    case ACTION_VIDEO:
                        // LocalVideoNotifyRegistration sends the intended time under this key.
                        callLocalVideoNotify(context, intent.getLongExtra("SubsExpTimeStamp", 0), intent);
                        break;
                }
            }
        }
    }

    /**
     * Reads the video id, title, message, type and language extras and hands them to PushNotifier
     * only when the timing check passes; any missing extra reaches it as null.
     */
    private void callLocalVideoNotify(Context mContext, long millis, Intent intent) {
        String message = "";
        String type = "";
        String id = "";
        String title = "";
        String collection = "";

        type = intent.getStringExtra("Type");
        id = intent.getStringExtra("Videoid");
        title = intent.getStringExtra("Title");
        message = intent.getStringExtra("Message");
        collection = intent.getStringExtra("language");


        /* Get Timezones and DateTime */
        TimeZone timezone = TimeZone.getDefault();
        // Both calendars use the default time zone, so the weekday and hour compare in local time.
        Calendar intendedTime = Calendar.getInstance(timezone);
        intendedTime.setTimeInMillis(millis);

        Calendar currentTime = Calendar.getInstance(timezone);
        currentTime.setTimeInMillis(System.currentTimeMillis());

        // The notification is stamped with the current time, not the intended one.
        long selectedTimeMillis = currentTime.getTimeInMillis();

        /* Check Day and Time before sending */
        if (intendedTime.get(Calendar.DAY_OF_WEEK) == currentTime.get(Calendar.DAY_OF_WEEK)
                && intendedTime.get(Calendar.HOUR_OF_DAY) == currentTime.get(Calendar.HOUR_OF_DAY)) {

            PushNotifier notifyManager = new PushNotifier(mContext);

            notifyManager.setLocalVideoNotifyManager(mContext, id, selectedTimeMillis, message, title, type, collection);
            Logger.log(TAG, "LocalNotificationPlayVideoTask LocalVideoNotifyRegistration intendedTime message send notify------ ");
        }
    }

    private void callSubsNotification(final Context ctx, String mSubsCurrentPlanStr, long mSubsExpTimeStamp, int packageTyp) {
        try {

            Logger.log(TAG, "mNotifyMillis mSubsExpTimeStamp SubsCurrentPlanStr " + mSubsCurrentPlanStr);
            Logger.log(TAG, "mNotifyMillis " + "SubsExpTimeStamp " + mSubsExpTimeStamp + ", " + NetworkTimeManager.getInstance().convertTimeStampToDate(mSubsExpTimeStamp, 2));
            Logger.log(TAG, "mNotifyMillis " + "mCurrentTimeStamp " + System.currentTimeMillis() + ", " + NetworkTimeManager.getInstance().convertTimeStampToDate(System.currentTimeMillis(), 2));

            // With no plan string there is nothing to expire, so the expiry alarm is only
            // registered again.
            if (GeneralUtils.isNullOrEmpty(mSubsCurrentPlanStr)) {
                LocalNotificationScheduler.getInstance().SubscriptionExpNotifyRegistration(ctx);
            } else {

                // Marks the user as free, both in memory and in preferences, before any message is
                // shown.
                SubscriptionState.PaidSubscriptionIsAvailable = false;
                PreferenceData.getInstance().setBooleanData("subscribeUserKey", false);
                PreferenceData.getInstance().setBooleanData("freeUserKey", true);


                TimeZone timeZone = TimeZone.getDefault();
                Calendar currentTime = Calendar.getInstance(timeZone);
                currentTime.setTimeInMillis(mSubsExpTimeStamp);

                Calendar intendedTime = Calendar.getInstance(timeZone);
                intendedTime.setTimeInMillis(System.currentTimeMillis());

                {

                    Logger.log(TAG, "mNotifyMillis mSubsExpTimeStamp SubsCurrentPlanStr2 " + mSubsCurrentPlanStr);

                    // Drops the stored expiry and plan keys, marks the previous session as unpaid
                    // and resets the timer flags in AppState.
                    SubscriptionState.PaidSubscriptionIsAvailable = false;
                    PreferenceData.getInstance().removeKey("SubscriptionExpiryTimestamp");
                    PreferenceData.getInstance().removeKey("SubscriptionCurrentPlan");
                    PreferenceData.getInstance().setBooleanData("PreviousSessionPaid", false);
                    AppState.Timer_started = false;
                    AppState.WaitingForTimesUp = false;

                    // IsAppInForeground picks between an in-app dialog and a system notification.
                    if (AppState.IsAppInForeground) {

                        Logger.log(TAG, "mSubsExpTimeStamp IsAppInForeground true ");

                        // No dialog appears while the config or splash screen is current; the
                        // state changes above still apply.
                        if (!(AppController.getInstance().getCurrentActivity() instanceof ConfigDataActivity)
                                && !(AppController.getInstance().getCurrentActivity() instanceof SplashVideoActivity)) {
                            Logger.log(TAG, "mSubsExpTimeStamp IsAppInForeground true 2222");

                            // The message template receives the fixed value 1, formatted with the
                            // English locale.
                            String message = String.format(Locale.ENGLISH, ctx.getString(R.string.welcome_trial_expired_message), "1");
                            // Request code 1045 is the value both click handlers check, and this
                            // receiver is the listener that receives the clicks.
                            SharedComponentsManager.getInstance()
                                    .getSubscriptionValidation()
                                    .setActiveInternetView(AppController.getInstance().getCurrentActivity(),
                                            ctx.getString(R.string.welcome_trial_expired_title),
                                            "",
                                            message,
                                            ctx.getString(R.string.al_ok_btn),
                                            "",
                                            this,
                                            1045);
                        } else {
                            Logger.log(TAG, "mSubsExpTimeStamp not shown subs exp dialog here");
                        }

                        Logger.log(TAG, "mSubsExpTimeStamp not subs screen ");
                    } else {

                        // App in the background: a system notification carries the same message
                        // instead of a dialog.
                        String message = String.format(Locale.ENGLISH, ctx.getString(R.string.welcome_trial_expired_message), "1");

                        PushNotifier notifyManager = new PushNotifier(ctx);
                        notifyManager.generateSubsNotification(ctx, message, System.currentTimeMillis());

                        Logger.log(TAG, "mSubsExpTimeStamp IsAppInForeground false " + AppState.IsAppInForeground);
                    }
                }

            }
        } catch (Exception ex) {
            // Any exception is printed and swallowed; flags and preferences already changed stay
            // changed.
            ex.printStackTrace();
        }


    }
}
