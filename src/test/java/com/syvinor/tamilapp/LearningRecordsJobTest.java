package com.syvinor.tamilapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.syvinor.tamilapp.games.Utility.GameDbWorker;
import com.syvinor.tamilapp.learning.activity.LearnChildActivity;
import com.syvinor.tamilapp.learning.activity.MyActivities;
import com.syvinor.tamilapp.learning.activity.ProgressReportActivity;
import com.syvinor.tamilapp.learning.util.ActivityScreenshots;
import com.syvinor.tamilapp.roomdb.AppDatabase;
import com.syvinor.tamilapp.roomdb.progressreportdb.GameDb;
import com.syvinor.tamilapp.roomdb.progressreportdb.MyActivity;
import com.syvinor.tamilapp.roomdb.progressreportdb.ProgressReportDao;
import com.syvinor.tamilapp.roomdb.progressreportdb.ProgressTrackingTask;
import com.syvinor.tamilapp.roomdb.progressreportdb.TrackActivity24Hour;
import com.syvinor.tamilapp.timer.ParentalControlActivity;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Progress tracking, upload and game history, progress report, my activities: what the learning screens record, as the parent sees it. */
@RunWith(RobolectricTestRunner.class)
public class LearningRecordsJobTest {

    /** What a learning screen records when a step of an activity happens (pack, activity, unique id, status). */
    private static void track(String pack, String id, String status) throws Exception {
        new ProgressTrackingTask().execute(pack, id, "U_" + id, status).get();
    }

    /** Room refuses the main thread, as on a device. */
    private static <T> T offMain(java.util.function.Function<ProgressReportDao, T> query) throws Exception {
        AtomicReference<T> out = new AtomicReference<>();
        Thread t = new Thread(() -> out.set(query.apply(AppDatabase.getDatabase().daoProgress())));
        t.start();
        t.join();
        return out.get();
    }

    /** How many activities the server counted in its answer to the upload (the app logs the answer), or 0. */
    private static int uploadReceived() {
        for (ShadowLog.LogItem l : ShadowLog.getLogsForTag("StringRequestWithAuth")) {
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("\"received\":(\\d+)").matcher(l.msg);
            if (l.msg.startsWith("learningPack Url response") && m.find()) return Integer.parseInt(m.group(1));
        }
        return 0;
    }

    /** A parent types the PIN on the keypad (a first PIN is typed twice: set and confirm). */
    private static void enterPin(AppHost host, String pin) {
        for (int round = 0; round < 2 && host.top() instanceof ParentalControlActivity; round++) {
            for (char d : pin.toCharArray()) MusicJobTest.tapTag(host, String.valueOf(d));
            host.settle(Duration.ofSeconds(1));
        }
    }

    /** The number pack (TLN_1, TLN_2): the other jobs' tests record letters, games and colouring in the same database. */
    @Test
    public void progressIsCountedUploadedWhenLearningOpensAndShownInTheReport() throws Exception {
        AppHost host = AppHost.paidUserAtHome();
        for (String status : new String[] {" Initiated", " Partially Completed", " Completed", " Completed"}) track("TLP_NUM", "TLN_1", status);
        track("TLP_NUM", "", " Completed");                            // no activity id: nothing is recorded
        TrackActivity24Hour day = offMain(dao -> dao.getTrackActivity24Hour("TLP_NUM", "TLN_1", "U_TLN_1"));
        assertEquals(1, day.getCountInitiate());
        assertEquals(1, day.getCountPartial());
        assertEquals(2, day.getCountCompleted());
        assertEquals(2, (int) offMain(dao -> dao.getProgressReport("TLP_NUM", "TLN_1", "U_TLN_1").getCount()));

        MusicJobTest.tapHomeIcon(host, "FUN_LEARNING");
        host.settleUntil(() -> uploadReceived() > 0, Duration.ofSeconds(60));
        assertTrue(host.top() instanceof LearnChildActivity);
        assertEquals(0, (int) offMain(dao -> dao.getAllTrackActivity24Hour().size()));   // the day's rows went to the server
        assertTrue("the stub counted the activity", uploadReceived() > 0);

        host.tap("id_ch_right").settle(Duration.ofSeconds(2));
        enterPin(host, "2580");
        assertTrue(host.top() instanceof ProgressReportActivity);
        for (int page = 0; page < 5 && !"எண்கள்".equals(((TextView) host.find("activity_title")).getText().toString().trim()); page++)
            host.tap("next_btn").settle(Duration.ofSeconds(1));
        ProgressBar pack = (ProgressBar) host.find("pack_progress");
        assertEquals(2, pack.getMax());
        assertEquals(1, pack.getProgress());
    }

    @Test
    public void myActivitiesListsRecentScreenshotsAndDeletingNeedsTheParent() throws Exception {
        AppHost host = AppHost.paidUserAtHome();
        Bitmap shot = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        long id = ActivityScreenshots.Companion.storeScreenshot(shot, 0);   // as the tracing screen saves a finished activity
        ActivityScreenshots.Companion.addToDataBase(new MyActivity(id, "TLA_A", "TLP_ALPHA", "அ", "", 3, System.currentTimeMillis()));
        long old = ActivityScreenshots.Companion.storeScreenshot(Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888), 1000L);
        ActivityScreenshots.Companion.addToDataBase(new MyActivity(old, "TLA_I", "TLP_ALPHA", "இ", "", 3, System.currentTimeMillis() - 100L * 3600_000));

        MusicJobTest.tapHomeIcon(host, "FUN_LEARNING");
        host.settle(Duration.ofSeconds(5)).tap("id_ch_right_start").settle(Duration.ofSeconds(2));
        assertTrue(host.top() instanceof MyActivities);
        RecyclerView list = (RecyclerView) host.find("recycler");
        host.settleUntil(() -> list.getAdapter().getItemCount() > 0, Duration.ofSeconds(30));   // the rows are written in the background
        assertEquals(1, list.getAdapter().getItemCount());           // older than the plist's 72 hours: dropped
        android.graphics.Rect card = LearningJobTest.onScreen(list.getChildAt(0)), share = LearningJobTest.onScreen(list.getChildAt(0).findViewById(R.id.share));
        assertTrue(card.top >= LearningJobTest.onScreen(host.find("title3")).bottom && share.right <= list.getRootView().getWidth());   // below the titles, its share button on screen

        host.tap("delete_btn").settle(Duration.ofSeconds(1));
        MusicJobTest.tapDialogText(host, host.top().getString(R.string.al_yes_btn));
        assertTrue(host.top() instanceof ParentalControlActivity);   // the parent's PIN guards the delete
        host.top().onBackPressed();
        host.settle(Duration.ofSeconds(2));
        assertEquals(1, list.getAdapter().getItemCount());
        host.tap("delete_btn").settle(Duration.ofSeconds(1));
        MusicJobTest.tapDialogText(host, host.top().getString(R.string.al_yes_btn));
        enterPin(host, "2580");
        host.settleUntil(() -> list.getAdapter().getItemCount() == 0, Duration.ofSeconds(30));
        assertTrue(host.top() instanceof MyActivities);
        assertEquals(0, list.getAdapter().getItemCount());
    }

    /** The games' history of shown pictures per level (GameDbWorker): it grows with each level and the last level replaces it. */
    @Test
    public void gameHistoryGrowsPerLevelAndTheLastLevelReplacesIt() throws Exception {
        GameDbWorker.INSTANCE.init("Game", "HISTORY_L1", null);
        GameDbWorker.INSTANCE.saveGameArray("HISTORY_L1", new ArrayList<>(Arrays.asList("cat", "dog")), false);
        GameDbWorker.INSTANCE.saveGameArray("HISTORY_L1", new ArrayList<>(Arrays.asList("dog", "cow")), false);   // a picture is kept once
        assertEquals(Arrays.asList("cat", "dog", "cow"), history("HISTORY_L1", 3));
        GameDbWorker.INSTANCE.saveGameArray("HISTORY_L1", new ArrayList<>(Arrays.asList("hen")), true);
        assertEquals(Arrays.asList("hen"), history("HISTORY_L1", 1));
        GameDbWorker.INSTANCE.destroy();
    }

    /** The level's saved history once it has this many pictures (the worker writes on its own thread). */
    private static List<String> history(String level, int size) throws Exception {
        for (int i = 0; i < 200; i++) {
            GameDb game = offMain(dao -> dao.getGameDb(level));
            if (game != null && game.getGameList().size() == size) return game.getGameList();
            Thread.sleep(25);
        }
        throw new AssertionError("history of " + level + " never had " + size);
    }
}
