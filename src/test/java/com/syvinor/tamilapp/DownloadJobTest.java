/*
 * Runs the learning download service under Robolectric against the stubbed catalogue and checks
 * what it broadcasts and what it leaves on disk. The setup launches the app and records every
 * DownloadObj sent on DOWNLOAD_ACTION into events. download() builds a request the same way the
 * pack screen does, and lastState reads back the latest state for one id. The single test runs
 * three phases in order: a full download and unzip, a resume from a truncated zip, and then a
 * queue of two activities where one is paused and a third is missing.
 */
package com.syvinor.tamilapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.syvinor.tamilapp.learning.manager.LearningConstants;
import com.syvinor.tamilapp.learning.model.DownloadObj;
import com.syvinor.tamilapp.learning.model.LearnActivityObj;
import com.syvinor.tamilapp.learning.model.LearnPackObj;
import com.syvinor.tamilapp.learning.model.LearningObj;
import com.syvinor.tamilapp.learning.service.FileDownloadService;
import com.syvinor.tamilapp.learning.util.PackUtil;
import com.syvinor.tamilapp.model.VideoLibrary;
import java.io.File;
import java.io.FileReader;
import java.io.RandomAccessFile;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** File download service: a learning activity zip from the stub, queue, pause, resume (Range), unzip, errors. */
@RunWith(RobolectricTestRunner.class)
public class DownloadJobTest {
    /**
     * Broadcasts in arrival order. The list is cleared between phases so that an earlier COMPLETE
     * for the same id cannot end the next wait.
     */
    private final List<DownloadObj> events = new ArrayList<>();
    private AppHost host;
    private File dir;

    /** The app starts (its config gives the learning base URL); the test listens to the download broadcasts as the pack screens do. */
    @Before
    public void start() {
        host = new AppHost().launch().settle(Duration.ofSeconds(20)).withServices();
        // Learning folder of the app. download() passes its path to PackUtil as the destination,
        // and the file checks resolve the unzipped contents against it.
        dir = LearningConstants.Companion.getLearningDir(RuntimeEnvironment.getApplication());
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent i) {
                // Each broadcast carries a serialized DownloadObj under "download_obj".
                events.add((DownloadObj) i.getSerializableExtra("download_obj"));
            }
        }, new IntentFilter(FileDownloadService.DOWNLOAD_ACTION));
    }

    /** The download the pack screen builds for a served activity (PackUtil, base URL from the config). */
    private DownloadObj download(String activityId) throws Exception {
        // The catalogue is parsed again on every call, and only its "Learning" member is mapped.
        // The relative path resolves against the test run's working directory.
        LearningObj learning = new Gson().fromJson(JsonParser.parseReader(new FileReader("stubs/data/learning/catalogue.json"))
                .getAsJsonObject().get("Learning"), LearningObj.class);
        // Searches every pack's activities in order, so the first activity with a matching id
        // wins; its pack id goes into the request.
        for (LearnPackObj p : learning.getPacks())
            for (LearnActivityObj a : p.getActivities())
                if (a.getId().equals(activityId))
                    return PackUtil.Companion.getDefActivityObj(RuntimeEnvironment.getApplication(), dir.getAbsolutePath(),
                            VideoLibrary.getInstance().getmBaseLearningUrl(), a, p.getId()).getDownloadObj();
        // An id the catalogue does not serve fails the test with the id as its message.
        throw new AssertionError(activityId);
    }

    /**
     * Returns 0 when no event has this id. Otherwise later events overwrite earlier ones, so the
     * result is the latest state: for PROGRESS, PROGRESS, COMPLETE it gives COMPLETE.
     */
    private int lastState(String id) {
        int state = 0;
        for (DownloadObj e : events) if (e.getId().equals(id)) state = e.getState();
        return state;
    }

    /** Both cases in one run: the config that gives the base URL is loaded once per app start. */
    @Test
    public void aLearningActivityZipDownloadsUnzipsResumesFromAPartFilePausesAndReportsAMissingFile() throws Exception {
        DownloadObj a = download("TLA_A");
        assertTrue(a.getUrl(), a.getUrl().startsWith("https://kids.example/"));
        FileDownloadService.Companion.addToQueue(host.top(), a);
        // The wait ends on any state at or above DOWNLOAD_COMPLETE, and the next assertions then
        // require COMPLETE exactly, printing all events if it differs.
        host.settleUntil(() -> lastState("TLA_A") >= DownloadObj.DOWNLOAD_COMPLETE, Duration.ofSeconds(60));
        assertEquals(DownloadObj.DOWNLOAD_PROGRESS, events.get(0).getState());
        assertEquals(events.toString(), DownloadObj.DOWNLOAD_COMPLETE, lastState("TLA_A"));
        assertTrue(new File(dir, "TLA_A/TLA_A.json").isFile());
        assertTrue(new File(dir, "TLA_A/Sprite1/LoopAnimation/TLA_A_0001.png").isFile());

        // The downloaded zip stays in the learning folder next to the unzipped folder, and its
        // full length is kept to compare after the resume.
        File zip = new File(dir, a.getAssetName());
        long size = zip.length();
        FileDownloadService.Companion.stop(host.top());               // a new service forgets what it finished
        host.settle(Duration.ofSeconds(1));
        // Cutting the zip to half its length, for example 1000 bytes down to 500, leaves the
        // partial file that the resumed request must complete.
        try (RandomAccessFile f = new RandomAccessFile(zip, "rw")) { f.setLength(size / 2); }   // what a paused download leaves
        // With the unzipped folder gone, the JSON check after the resume proves the zip was
        // unzipped again.
        kotlin.io.FilesKt.deleteRecursively(new File(dir, "TLA_A"));
        events.clear();
        FileDownloadService.Companion.addToQueue(host.top(), a);
        host.settleUntil(() -> lastState("TLA_A") >= DownloadObj.DOWNLOAD_COMPLETE, Duration.ofSeconds(60));
        assertEquals(events.toString(), DownloadObj.DOWNLOAD_COMPLETE, lastState("TLA_A"));
        assertEquals(size, zip.length());                             // only the rest was fetched (Range) and appended
        assertTrue(new File(dir, "TLA_A/TLA_A.json").isFile());

        // Second phase: two activities are queued and n2 is queued twice in a row.
        DownloadObj n1 = download("TLN_1"), n2 = download("TLN_2");
        FileDownloadService.Companion.addToQueue(host.top(), n1);
        FileDownloadService.Companion.addToQueue(host.top(), n2);
        FileDownloadService.Companion.addToQueue(host.top(), n2);     // the same request again pauses it
        // A copy of TLN_1's request with a new id and a URL the stub does not serve.
        DownloadObj missing = download("TLN_1");
        missing.setId("TLN_X");
        missing.setUrl(missing.getUrl().replace("TLN_1", "TLN_X"));
        FileDownloadService.Companion.addToQueue(host.top(), missing);
        // The wait needs both the error and TLN_1's completion, so neither outcome can end it
        // early.
        host.settleUntil(() -> lastState("TLN_X") == DownloadObj.DOWNLOAD_ERROR && lastState("TLN_1") == DownloadObj.DOWNLOAD_COMPLETE, Duration.ofSeconds(60));
        assertEquals(DownloadObj.DOWNLOAD_COMPLETE, lastState("TLN_1"));
        assertEquals(DownloadObj.DOWNLOAD_PAUSED, lastState("TLN_2"));
        assertFalse(new File(dir, "TLN_2/TLN_2.json").exists());
        // The error must be the last broadcast of all, coming after TLN_1 has finished.
        DownloadObj error = events.get(events.size() - 1);
        assertEquals("TLN_X", error.getId());
        assertEquals(DownloadObj.DOWNLOAD_ERROR, error.getState());
        // Integer.valueOf makes assertEquals compare boxed objects rather than a long against the
        // error code.
        assertEquals(Integer.valueOf(404), error.getErrorObj().getErrorCode());
    }
}
