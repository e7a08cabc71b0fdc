package com.syvinor.tamilapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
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
        PlayBillingStandIn.install(RuntimeEnvironment.getApplication());
        // the device's media framework plays any sound or clip the app opens (a minute long)
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60_000, 0));
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0);
        if (found.isEmpty()) throw new IllegalStateException("no launcher activity in the manifest");
        launch.setClassName(RuntimeEnvironment.getApplication(), found.get(0).activityInfo.name);
        return start(launch, -1);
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
            if (!stack.isEmpty()) stack.peek().pause().stop();
            stack.push(Robolectric.buildActivity(cls, intent).setup());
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

    private void follow() {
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
                stack.peek().restart().resume();
            }
        }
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
