package com.syvinor.tamilapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.syvinor.tamilapp.application.AppController;
import com.syvinor.tamilapp.roomdb.AppDatabase;
import com.syvinor.tamilapp.roomdb.progressreportdb.ProgressReport;
import com.syvinor.tamilapp.roomdb.progressreportdb.ProgressReportDao;
import com.syvinor.tamilapp.utility.PreferenceData;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J21/J24: the progress store the learning screens write and the report reads (Room, generated DAO). */
@RunWith(RobolectricTestRunner.class)
public class ProgressStoreTest {

    /** Room refuses the main thread, as on a device: the app's own workers call it from background threads. */
    static void offMain(Runnable r) throws InterruptedException {
        Throwable[] failure = new Throwable[1];
        Thread t = new Thread(() -> { try { r.run(); } catch (Throwable e) { failure[0] = e; } });
        t.start();
        t.join();
        if (failure[0] instanceof AssertionError) throw (AssertionError) failure[0];
        if (failure[0] != null) throw new RuntimeException(failure[0]);
    }

    @Test
    public void progressReportKeepsOneRowPerActivityTriple() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof AppController);
        offMain(this::checkProgressReport);
    }

    private void checkProgressReport() {
        ProgressReportDao dao = AppDatabase.getDatabase().daoProgress();
        dao.addProgressReport(new ProgressReport("TLP_ALPHA", "A1", "u1", 1, 10L));
        dao.addProgressReport(new ProgressReport("TLP_ALPHA", "A1", "u1", 3, 20L));
        dao.addProgressReport(new ProgressReport("TLP_ALPHA", "A2", "u1", 1, 30L));
        assertEquals(3, dao.getProgressReport("TLP_ALPHA", "A1", "u1").getCount());
        assertEquals(2, dao.getAllProgressReport("TLP_ALPHA").size());
        assertNull(dao.getProgressReport("TLP_NUM", "A1", "u1"));
    }

    @Test
    public void preferencesRoundTrip() {
        PreferenceData prefs = PreferenceData.getInstance();
        assertEquals(false, prefs.getBooleanData("music"));
        prefs.setBooleanData("music", true);
        prefs.setStringData("lang", "tamil");
        assertEquals(true, prefs.getBooleanData("music"));
        assertEquals("tamil", prefs.getStringData("lang"));
    }
}
