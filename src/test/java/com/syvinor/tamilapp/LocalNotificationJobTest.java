/*
 * Robolectric tests that drive the app's local notifications through the system's own entry
 * points: a boot broadcast, alarms fired from the shadow alarm manager, and a broadcast sent
 * straight to the app's receiver. Tests that need a trial user seed it in the shared preferences
 * with trialEndingAt, and noTrialLeft removes those keys after every test so no state leaks into
 * the next one. Both broadcast and fireNextAlarm idle the main looper after delivery. The
 * receiver's work has therefore run before the assertions read the user flags, the posted
 * notifications or the open dialog. Together the tests cover the notice in the background, the
 * dialog in the foreground, notifications turned off, weekly video alarms taken from the config,
 * and the gating of a video alarm by weekday and hour.
 */
package com.syvinor.tamilapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;
import com.syvinor.tamilapp.activity.SplashActivity;
import com.syvinor.tamilapp.kotlinFilterUtility.Message;
import com.syvinor.tamilapp.manager.LocalNotificationScheduler;
import com.syvinor.tamilapp.service.LocalNotificationReceiver;
import com.syvinor.tamilapp.subscription.activity.SubscriptionActivity;
import com.syvinor.tamilapp.utility.PreferenceData;
import java.time.Duration;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Locale;
import localization.LanguageUtils;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

/** Local notifications: the system's boot broadcast and alarms reach the app's manifest receiver. */
@RunWith(RobolectricTestRunner.class)
public class LocalNotificationJobTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Each test instance gets its own shadows of the two system services, which it uses to read
     * scheduled alarms and posted notifications and to fire alarms.
     */
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    private final ShadowNotificationManager notifications =
            shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

    /** A trial user whose trial end the app keeps in its preferences (the keys the scheduler and receiver read). */
    private static void trialEndingAt(long end) {
        // Sets the user as subscribed and not free, so the tests can see whether the receiver
        // flips both flags or leaves them as they are.
        PreferenceData.getInstance().setBooleanData("subscribeUserKey", true);
        PreferenceData.getInstance().setBooleanData("freeUserKey", false);
        // The trial end is stored in epoch milliseconds, and the first test expects the trial-end
        // alarm to trigger at exactly this value.
        PreferenceData.getInstance().setTimeStamp("SubscriptionExpiryTimestamp", end);
        PreferenceData.getInstance().setStringData("SubscriptionCurrentPlan", "trial");
    }

    @After
    public void noTrialLeft() {
        // Removes the same four keys that trialEndingAt writes, so a trial set by one test never
        // reaches the next one; it also runs for tests that never set a trial.
        for (String key : new String[] {"subscribeUserKey", "freeUserKey", "SubscriptionExpiryTimestamp", "SubscriptionCurrentPlan"})
            PreferenceData.getInstance().removeKey(key);
    }

    /** The system delivers a broadcast to the manifest's receivers. */
    private void broadcast(Intent intent) {
        app.sendBroadcast(intent);
        // sendBroadcast only queues the delivery, so idling the main looper is what runs the
        // receivers before this method returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The system clock reaches the app's trial-end alarm (or, with none, its next one), which the system then delivers. */
    private ShadowAlarmManager.ScheduledAlarm fireNextAlarm() {
        // Prefers the alarm whose pending intent carries the subscription-expired action, and
        // falls back to whichever alarm the shadow reports as next only when no such alarm is
        // scheduled.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getScheduledAlarms().stream()
                .filter(a -> LocalNotificationReceiver.ACTION_SUBSCRIPTION_EXPIRED.equals(shadowOf(a.operation).getSavedIntent().getAction()))
                .findFirst().orElse(alarms.peekNextScheduledAlarm());
        assertNotNull("no alarm set", alarm);
        alarms.fireAlarm(alarm);
        // Idling lets the receiver started by the fired alarm finish before the caller asserts on
        // its effects.
        shadowOf(Looper.getMainLooper()).idle();
        return alarm;
    }

    private String trialOverText() {
        // Formats the trial-expired message with the argument "1" in the English locale; this is
        // the text that both the notification and the dialog are compared with.
        return String.format(Locale.ENGLISH, app.getString(R.string.welcome_trial_expired_message), "1");
    }

    @Test
    public void afterBootTheTrialEndAlarmMakesTheUserFreeAndPostsANotice() {
        // Pressing Home sends the app to the background, which is the case where a notification is
        // expected instead of a dialog.
        new AppHost().launch().settle(Duration.ofSeconds(20)).pressHome();   // the app is in the background
        // The trial ends one hour from now (3,600,000 ms).
        long end = System.currentTimeMillis() + 3_600_000;
        trialEndingAt(end);

        // The boot broadcast alone must reschedule the trial-end alarm from the stored preference,
        // which the trigger time matching end exactly proves.
        broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(end, fireNextAlarm().getTriggerAtMs());

        assertTrue(LanguageUtils.isFreeUser());
        assertFalse(LanguageUtils.isSubscribedUser());
        List<Notification> posted = notifications.getAllNotifications();
        assertEquals(1, posted.size());
        Notification n = posted.get(0);
        assertEquals(app.getString(R.string.txt_syvinor_free), n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(trialOverText(), n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Tapping the notification opens SplashActivity with the showExpiredDialogMsg extra set to
        // true.
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), open.getComponent().getClassName());
        assertTrue(open.getBooleanExtra("showExpiredDialogMsg", false));
    }

    @Test
    public void whileTheAppIsOpenTheTrialEndShowsADialogWhoseButtonOpensThePurchase() {
        // Unlike the first test, the app stays in the foreground after tapping id_ch_back.
        AppHost host = new AppHost().launch().settle(Duration.ofSeconds(20)).tap("id_ch_back").settle(Duration.ofSeconds(3));
        trialEndingAt(System.currentTimeMillis() + 3_600_000);

        broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        fireNextAlarm();

        assertTrue(LanguageUtils.isFreeUser());
        // With the app in front, no notification is posted; the dialog is read after one more
        // second of settling.
        assertEquals(0, notifications.getAllNotifications().size());
        host.settle(Duration.ofSeconds(1));
        assertEquals(app.getString(R.string.welcome_trial_expired_title),
                ((TextView) AppHost.findInDialog("id_active_internet_tittle_txt")).getText().toString());
        assertEquals(trialOverText(), ((TextView) AppHost.findInDialog("id_active_internet_inner_content_txt")).getText().toString());
        // The dialog's first button leads to SubscriptionActivity.
        AppHost.findInDialog("id_active_internet_connect_btn1").performClick();
        host.settle(Duration.ofSeconds(3));
        assertTrue(host.top() instanceof SubscriptionActivity);
    }

    @Test
    public void withTheAppsNotificationsTurnedOffTheTrialEndChangesNothing() {
        // The trial ends now, and the app's notifications are switched off before anything is
        // delivered.
        trialEndingAt(System.currentTimeMillis());
        notifications.setNotificationsEnabled(false);

        // No alarm is involved: the expired action goes straight to the app's receiver, with
        // setPackage limiting delivery to this app and a plan extra of "trial".
        broadcast(new Intent(LocalNotificationReceiver.ACTION_SUBSCRIPTION_EXPIRED)
                .putExtra("SubsCurrentPlanStr", "trial").setPackage(app.getPackageName()));

        // With notifications off, the user stays subscribed and nothing is posted.
        assertTrue(LanguageUtils.isSubscribedUser());
        assertEquals(0, notifications.getAllNotifications().size());
    }

    @Test
    public void theConfigsNewVideoTimesBecomeWeeklyAlarmsWithTheirMessagesInTurn() {
        // now is taken before launch, so every video alarm must trigger after it.
        long now = System.currentTimeMillis();
        new AppHost().launch().settle(Duration.ofSeconds(20));
        Map<Integer, Intent> byDay = new HashMap<>();
        for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) {
            Intent sent = shadowOf(a.operation).getSavedIntent();
            // Only alarms carrying the video action are counted; alarms with any other action are
            // skipped.
            if (!"com.syvinor.tamilapp.service.video".equals(sent.getAction())) continue;
            Calendar at = Calendar.getInstance();
            at.setTimeInMillis(a.getTriggerAtMs());
            // 18 * 60 + 30 = 1110 minutes past midnight, so comparing minutes checks the hour and
            // the minute together as 18:30 local time.
            assertEquals(18 * 60 + 30, at.get(Calendar.HOUR_OF_DAY) * 60 + at.get(Calendar.MINUTE));
            // The first trigger lies in the future and at most seven days ahead, which makes it
            // the next occurrence of its weekday.
            assertTrue(a.getTriggerAtMs() > now && a.getTriggerAtMs() <= now + 7 * AlarmManager.INTERVAL_DAY);
            assertEquals(7 * AlarmManager.INTERVAL_DAY, a.getIntervalMs());
            // The map is keyed by weekday, so two alarms on the same day would collapse into one
            // entry and fail the size check.
            byDay.put(at.get(Calendar.DAY_OF_WEEK), sent);
        }
        assertEquals(2, byDay.size());   // the served config: Mondays and Thursdays at 18:30
        // Monday and Thursday each carry a different video id, and Thursday also carries its
        // message text.
        assertEquals("POP_TA_002", byDay.get(Calendar.MONDAY).getStringExtra("Videoid"));
        assertEquals("POP_US_001", byDay.get(Calendar.THURSDAY).getStringExtra("Videoid"));
        assertEquals("A new song is waiting", byDay.get(Calendar.THURSDAY).getStringExtra("Message"));
    }

    @Test
    public void aNewVideoAlarmPostsItsNotificationOnlyInTheWeekdayAndHourItWasSetFor() {
        long now = System.currentTimeMillis();
        Message video = new Message("7", "vid42", "1", "New song", "tamil", "Watch the new song");

        // This registration triggers three hours (10,800,000 ms) before now, and firing it must
        // post nothing.
        LocalNotificationScheduler.getInstance().LocalVideoNotifyRegistration(app, now - 3 * 3_600_000, video, 8);
        fireNextAlarm();
        assertEquals(0, notifications.getAllNotifications().size());

        // Registers again with the trigger set exactly to now; the alarm is then picked by that
        // trigger time so that this registration is the one fired.
        LocalNotificationScheduler.getInstance().LocalVideoNotifyRegistration(app, now, video, 9);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getScheduledAlarms().stream()
                .filter(a -> a.getTriggerAtMs() == now).findFirst().get();
        alarms.fireAlarm(alarm);
        // Idling lets the receiver build and post its notification.
        shadowOf(Looper.getMainLooper()).idle();

        List<Notification> posted = notifications.getAllNotifications();
        assertEquals(1, posted.size());
        Notification n = posted.get(0);
        assertEquals("New song", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Watch the new song", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The content intent opens SplashActivity carrying the Message's video id and language,
        // with the local-notification flag set.
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("vid42", open.getStringExtra("local_notify_video_id"));
        assertEquals("tamil", open.getStringExtra("Local_notify_lang_key"));
        assertTrue(open.getBooleanExtra("notify_from_local", false));
    }
}
