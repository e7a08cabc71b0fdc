package com.syvinor.tamilapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.util.SystemClock;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;
import java.util.List;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import playbilling.PlayBillingStandIn;

/**
 * Plays the device's part for the app under Robolectric: starts the manifest's launcher activity, then
 * starts each activity the app starts, hands a finished activity's result back to the one that asked for
 * it, and runs the main looper. Used by the start command (RunApp) and the job tests.
 */
public class AppHost {
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private final Deque<Integer> requestCodes = new ArrayDeque<>();

    /** Launches the MAIN/LAUNCHER activity the way a launcher does. */
    public AppHost launch() {
        freshProcess();
        PlayBillingStandIn.install(RuntimeEnvironment.getApplication());
        // a device gives each install an Android ID (64 bits, in hex)
        android.content.ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        if (android.provider.Settings.Secure.getString(resolver, android.provider.Settings.Secure.ANDROID_ID) == null) {
            android.provider.Settings.Secure.putString(resolver, android.provider.Settings.Secure.ANDROID_ID,
                    String.format("%016x", new java.util.Random().nextLong()));
        }
        // the device's media framework plays any sound or clip the app opens (a minute long)
        ShadowMediaPlayer.setMediaInfoProvider(source -> looped(new ShadowMediaPlayer.MediaInfo(60_000, 0)));
        // the app is installed in /data, on a 4 GB disk with 2 GB free (StatFs, 4 KB blocks)
        ApplicationInfo installed = RuntimeEnvironment.getApplication().getApplicationInfo();
        installed.sourceDir = "/data/app/" + installed.packageName + "/base.apk";
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1 << 20, 1 << 19, 1 << 19);
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0);
        if (found.isEmpty()) throw new IllegalStateException("no launcher activity in the manifest");
        launch.setClassName(RuntimeEnvironment.getApplication(), found.get(0).activityInfo.name);
        return start(launch, -1);
    }

    /**
     * Robolectric's media player posts the next playback event of a looping sound twice at each loop (from the
     * restart and from its handler), so the looping background music doubles its events in the main queue every
     * loop until each removeMessages walks millions of them. A device plays the loop once: the first event of
     * each play drops the copies.
     */
    public static ShadowMediaPlayer.MediaInfo looped(ShadowMediaPlayer.MediaInfo info) {
        info.scheduleEventAtOffset(1, (mp, player) -> player.getHandler().removeMessages(ShadowMediaPlayer.MEDIA_EVENT));
        return info;
    }

    /**
     * Each test is a fresh install in a new process, but Robolectric keeps the app's classes (and their
     * static fields) loaded from one test to the next: drop the preferences handle that the app's
     * singleton keeps from an earlier test's Application, so the app reads this install's preferences.
     */
    public static void freshProcess() {
        try {
            Class<?> prefs = Class.forName("com.syvinor.tamilapp.utility.PreferenceData");
            for (String name : new String[] {"mInstance", "mPreference"}) {
                java.lang.reflect.Field f = prefs.getDeclaredField(name);
                f.setAccessible(true);
                f.set(null, null);
            }
            // the background music player of the earlier process is gone with it
            Class.forName("com.syvinor.tamilapp.utility.BackgroundMusicPlayer").getField("mInstance").set(null, null);
            subscription.SubscriptionState.PaidSubscriptionIsAvailable = false;   // and what it knew of a subscription
            // and the players' bandwidth meter: the new one times transfers by the real clock, as a device does (the
            // host's clock moves only while the looper runs, so the stand-in's loopback measured about 40 kbit/s and the
            // adaptive player fell from the quality asked for to a lower variant mid-test)
            java.lang.reflect.Field meter = DefaultBandwidthMeter.class.getDeclaredField("singletonInstance");
            meter.setAccessible(true);
            meter.set(null, new DefaultBandwidthMeter.Builder(RuntimeEnvironment.getApplication()).setClock(new SystemClock() {
                @Override
                public long elapsedRealtime() {
                    return System.nanoTime() / 1_000_000;
                }
            }).build());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts an activity as the system would for this intent. */
    public AppHost start(Intent intent, int requestCode) {
        ComponentName c = intent.getComponent();
        if (c == null) {
            List<ResolveInfo> r = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(intent, 0);
            if (r.isEmpty()) { System.out.println("[app] no activity for " + intent); return this; }
            intent.setClassName(r.get(0).activityInfo.packageName, r.get(0).activityInfo.name);
            c = intent.getComponent();
        }
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(c.getClassName());
            ActivityController<? extends Activity> ctl = Robolectric.buildActivity(cls, intent);
            // an activity started for a result learns who asked (getCallingActivity)
            if (requestCode >= 0 && top() != null) shadowOf(ctl.get()).setCallingActivity(top().getComponentName());
            if (!stack.isEmpty()) stack.peek().pause().stop();
            stack.push(ctl.setup());
            requestCodes.push(requestCode);
            System.out.println("[app] started " + cls.getSimpleName() + (requestCode >= 0 ? " for result " + requestCode : ""));
        } catch (ClassNotFoundException e) {
            System.out.println("[app] not an app activity: " + intent);
        }
        return this;
    }

    /** The person taps "Allow" on the system's permission dialog. */
    private static void grantRequestedPermissions(Activity a) {
        ShadowActivity.PermissionsRequest request = shadowOf(a).getLastRequestedPermission();
        if (request == null) return;
        shadowOf(a.getApplication()).grantPermissions(request.requestedPermissions);
        int[] granted = new int[request.requestedPermissions.length];   // PERMISSION_GRANTED == 0
        a.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        System.out.println("[app] granted " + String.join(", ", request.requestedPermissions));
    }

    public Activity top() { return stack.isEmpty() ? null : stack.peek().get(); }

    /** The person presses the device's Home key: the app's top screen goes to the background (paused, stopped). */
    public AppHost pressHome() {
        if (!stack.isEmpty()) stack.peek().pause().stop();
        return this;
    }

    /** Runs the main looper for the given time in steps, following starts and finishes, until nothing moves. */
    public AppHost settle(Duration time) {
        long steps = Math.max(1, time.toMillis() / 100);
        for (long i = 0; i < steps && !stack.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new IllegalStateException(e); }  // the app's worker threads run in real time
            follow();
        }
        return this;
    }

    /** Settles in 100 ms steps until the condition holds (for answers that come over the network), at most the given time. */
    public AppHost settleUntil(java.util.function.BooleanSupplier condition, Duration max) {
        for (long i = max.toMillis() / 100; i > 0 && !condition.getAsBoolean(); i--) settle(Duration.ofMillis(100));
        return this;
    }

    private void follow() {
        if (runServices) runServices();
        Activity a = top();
        if (a == null) return;
        ShadowActivity sa = shadowOf(a);
        ShadowActivity.IntentForResult next = sa.getNextStartedActivityForResult();
        if (next != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(next.intent.getAction())) {
            grantRequestedPermissions(a);
            return;
        }
        if (next != null) { start(next.intent, next.requestCode); return; }
        if (a.isFinishing() || a.isDestroyed()) {
            ActivityController<? extends Activity> done = stack.pop();
            int code = requestCodes.pop();
            int resultCode = sa.getResultCode();
            Intent data = sa.getResultIntent();
            if (!a.isDestroyed()) done.pause().stop().destroy();
            System.out.println("[app] finished " + a.getClass().getSimpleName() + " result " + resultCode);
            if (!stack.isEmpty()) {
                if (code >= 0) shadowOf(top()).receiveResult(done.getIntent(), resultCode, data);
                // one that finishes on the result is not resumed: it is destroyed, and the next step resumes the one below
                if (top().isFinishing()) stack.peek().destroy();
                else stack.peek().restart().resume();
            }
        }
    }

    private boolean runServices;
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private int serviceStartId;

    /** From now on the device runs the services the app starts and stops (create, onStartCommand, destroy). */
    public AppHost withServices() {
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        runServices = true;
        return this;
    }

    private void runServices() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // the host keeps starts and stops apart, not their order: the app stops a service before it starts it anew
        for (Intent i; (i = app.getNextStoppedService()) != null; ) {
            ServiceController<? extends Service> s = services.remove(i.getComponent().getClassName());
            if (s != null) s.destroy();
        }
        for (Intent i; (i = app.getNextStartedService()) != null; ) {
            try {
                String name = i.getComponent().getClassName();
                if (!services.containsKey(name)) {
                    @SuppressWarnings("unchecked")
                    Class<? extends Service> cls = (Class<? extends Service>) Class.forName(name);
                    services.put(name, Robolectric.buildService(cls, i).create());
                }
                services.get(name).withIntent(i).startCommand(0, ++serviceStartId);
            } catch (ClassNotFoundException e) {
                System.out.println("[app] not an app service: " + i);
            }
        }
    }

    /** The view with this id name in the dialog shown last (a dialog window sits above the screen), or null. */
    public static View findInDialog(String idName) {
        Dialog d = ShadowDialog.getLatestDialog();
        if (d == null || !d.isShowing()) return null;
        int id = d.getContext().getResources().getIdentifier(idName, "id", RuntimeEnvironment.getApplication().getPackageName());
        return id == 0 ? null : d.findViewById(id);
    }

    /** Taps the view with this id name on the top screen; fails when the screen has no such view. */
    public AppHost tap(String idName) {
        View v = find(idName);
        if (v == null) throw new AssertionError("no view #" + idName + " on " + top());
        v.performClick();
        return this;
    }

    /** Taps the first view on the top screen that carries this tag (views the app builds without ids). */
    public AppHost tapTagged(Object tag) {
        View v = top().getWindow().getDecorView().findViewWithTag(tag);
        if (v == null) throw new AssertionError("no view tagged " + tag + " on " + top());
        v.performClick();
        return this;
    }

    /**
     * From the launcher to the home screen as a paying user: the purchase is recorded in the billing
     * stand-in by this test code, and the app takes it in through its own "restore purchase" flow.
     */
    public static AppHost paidUserAtHome() {
        AppHost host = new AppHost().launch().settle(Duration.ofSeconds(20));
        PlayBillingStandIn.setOwned(PlayBillingStandIn.APP_PRODUCT_ID);
        host.tap("restore_button").settle(Duration.ofSeconds(1));
        host.answerParentalQuestion(true).settle(Duration.ofSeconds(1));   // the purchase screen lets only a grown-up restore
        for (int i = 0; i < 100 && host.find("continueButton") == null; i++) host.settle(Duration.ofMillis(100));
        host.tap("continueButton").settle(Duration.ofSeconds(3));
        return host;
    }

    /** A grown-up taps the answer to the sum/product question of the parental dialog shown last (or a child a wrong one). */
    public AppHost answerParentalQuestion(boolean right) {
        TextView q = (TextView) findInDialog("id_parental_question_txt");
        if (q == null) throw new AssertionError("no parental question shown on " + top());
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("(\\d+)\\D+(\\d+)").matcher(q.getText());
        if (!m.find()) throw new AssertionError("no numbers in " + q.getText());
        int a = Integer.parseInt(m.group(1)), b = Integer.parseInt(m.group(2));
        String answer = String.valueOf(q.getText().toString().contains("+") ? a + b : a * b);
        for (String id : new String[] {"id_parental_option1", "id_parental_option2", "id_parental_option3"}) {
            TextView option = (TextView) findInDialog(id);
            if (answer.equals(option.getText().toString()) == right) {
                option.performClick();
                return this;
            }
        }
        throw new AssertionError("no option " + answer);
    }

    public View find(String idName) {
        Activity a = top();
        int id = a.getResources().getIdentifier(idName, "id", a.getPackageName());
        return id == 0 ? null : a.findViewById(id);
    }

    /** Prints the top screen: activity class and its view tree with ids and texts. */
    public void dump() {
        Activity a = top();
        if (a == null) { System.out.println("[app] no screen"); return; }
        System.out.println("[app] screen " + a.getClass().getName());
        dump(a.getWindow().getDecorView(), 0);
    }

    private static void dump(View v, int depth) {
        String id = v.getId() == View.NO_ID ? "" : " #" + name(v);
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        String shown = v.getVisibility() == View.VISIBLE ? "" : " (hidden)";
        System.out.println("[app] " + "  ".repeat(depth) + v.getClass().getSimpleName() + id + text + shown);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), depth + 1);
        }
    }

    private static String name(View v) {
        try { return v.getResources().getResourceEntryName(v.getId()); } catch (Exception e) { return Integer.toString(v.getId()); }
    }
}
