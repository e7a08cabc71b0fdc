/*
 * Robolectric tests drive the app from its home screen through AppHost to check the learning
 * packs. Three helpers walk the screens: packList opens LearnChildActivity, packScreen then opens
 * one pack's LearnChildDemoActivity, and packManager goes through the parent PIN to
 * LearnParentActivity. The tests then check downloads, offline fallback, the migration of old game
 * and colouring folders, tracing, sprite frame order and deleting saved work. Beside them,
 * completed reads the progress database on a worker thread, trace feeds touch events along
 * PaintView's own dot list read by reflection, and onScreen, chosenThumbShown and tapText check or
 * hit views by their place on screen.
 */
package com.syvinor.tamilapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import com.syvinor.tamilapp.learning.activity.LearnChildActivity;
import com.syvinor.tamilapp.learning.activity.LearnChildDemoActivity;
import com.syvinor.tamilapp.learning.activity.LearnParentActivity;
import com.syvinor.tamilapp.learning.activity.TracingViewActivity;
import com.syvinor.tamilapp.learning.adapter.LearnThumbAdapter;
import com.syvinor.tamilapp.learning.customview.PaintView;
import com.syvinor.tamilapp.learning.fragment.ThumbFragment;
import com.syvinor.tamilapp.learning.manager.LearningConstants;
import com.syvinor.tamilapp.manager.FileManager;
import com.syvinor.tamilapp.roomdb.AppDatabase;
import com.syvinor.tamilapp.roomdb.progressreportdb.TrackActivity24Hour;
import com.syvinor.tamilapp.utility.PreferenceData;
import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Pack list, pack screen, tracing, parent pack manager (activities and saved drawings). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-xhdpi")   // a phone's screen in landscape, as the app runs: tracing scales its dots to it
public class LearningJobTest {

    /**
     * Runs both before and after every test, so each test starts without a saved PIN and leaves
     * none behind; packManager types the PIN twice as set and confirm, which only fits the screen
     * shown when no PIN exists.
     */
    @Before
    @After
    public void noParentPin() {
        PreferenceData.getInstance().removeKey("parent_mode_pin_number");   // as on a fresh install, and left so
    }

    /** Home's FUN_LEARNING icon as a paying user: the pack list. */
    private static AppHost packList() {
        AppHost host = AppHost.paidUserAtHome().withServices();
        host.tapTagged("FUN_LEARNING").settle(Duration.ofSeconds(15));
        assertTrue(host.top() instanceof LearnChildActivity);
        return host;
    }

    /**
     * Settling after the lookup lets the list lay out and bind its rows, since
     * findViewHolderForAdapterPosition returns null for a position that has no bound holder yet.
     */
    private static RecyclerView list(AppHost host, String idName) {
        RecyclerView r = (RecyclerView) host.find(idName);
        host.settle(Duration.ofMillis(300));
        return r;
    }

    /** The pack list, then the pack at this place (a swipe brings it on screen): its screen, once the first item is downloaded. */
    private static AppHost packScreen(int position) {
        AppHost host = packList();
        // The list is fetched again after the scroll so the settle inside list() lays out the row
        // at this position before its holder is asked for.
        list(host, "childRecycler").scrollToPosition(position);
        list(host, "childRecycler").findViewHolderForAdapterPosition(position).itemView.performClick();
        host.settle(Duration.ofSeconds(15));
        assertTrue(host.top() instanceof LearnChildDemoActivity);
        return host;
    }

    @Test
    public void funLearningIconListsThePacksTheAppCanPlay() {
        AppHost host = packList();
        RecyclerView packs = list(host, "childRecycler");
        assertEquals(5, packs.getAdapter().getItemCount());
        android.view.ViewGroup title = (android.view.ViewGroup) host.find("titleAnimView");   // "Lets learn" in bubbles, above the tiles
        float bottom = 0;
        // Takes the lowest edge of any bubble, measured from the title's own top: a child at y 40
        // and 60 high gives 100, and that must lie above the first tile's top in the list.
        for (int i = 0; i < title.getChildCount(); i++) bottom = Math.max(bottom, title.getChildAt(i).getY() + title.getChildAt(i).getHeight());
        assertTrue(title.getChildCount() > 0 && bottom < packs.getTop() + packs.getChildAt(0).getTop());
    }

    @Test
    public void packScreenDownloadsItsNewItemFromTheServerAndOpensIt() {
        AppHost host = packScreen(0);   // the letters
        // The thumb fragment sits in the thumb_container of the pack screen; its packs are the
        // pack's items, which hold the downloaded catalogue.
        ThumbFragment thumbs = (ThumbFragment) ((FragmentActivity) host.top()).getSupportFragmentManager().findFragmentById(R.id.thumb_container);
        assertEquals(4, thumbs.getPacks().size());                  // the served catalogue adds a letter to the bundled three
        chosenThumbShown(host);
        File item = new File(LearningConstants.Companion.getLearningDir(host.top()), "TLA_U");   // the new one comes first
        assertTrue(new File(item, "TLA_U.json").isFile());
        // The downloaded archive is unpacked into the item's folder and must not be left beside it
        // in the learning directory.
        assertFalse(new File(item.getParent(), "TLA_U.zip").exists());
        // The invisible view covers the chosen thumb's preview; tapping it opens that item for
        // tracing.
        host.tap("invisibleView").settle(Duration.ofSeconds(5));
        assertTrue(host.top() instanceof TracingViewActivity);
    }

    @Test
    public void offlineThePacksComeFromTheBundledCatalogue() {
        AppHost host = AppHost.paidUserAtHome().withServices();
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) host.top().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // With no active network info the ConnectivityManager reports the device offline before
        // the learning screens start loading.
        org.robolectric.Shadows.shadowOf(cm).setActiveNetworkInfo(null);      // the device loses its network
        host.tapTagged("FUN_LEARNING").settle(Duration.ofSeconds(15));
        // Position 0 is already on screen, so no scroll is needed before asking for its holder.
        list(host, "childRecycler").findViewHolderForAdapterPosition(0).itemView.performClick();
        host.settle(Duration.ofSeconds(10));
        ThumbFragment thumbs = (ThumbFragment) ((FragmentActivity) host.top()).getSupportFragmentManager().findFragmentById(R.id.thumb_container);
        assertEquals(3, thumbs.getPacks().size());                  // the bundled letters, not the served four
    }

    @Test
    public void packsKeptByTheOldGamesAndColouringScreensMoveIntoTheLearningPacks() throws Exception {
        AppHost host = AppHost.paidUserAtHome().withServices();
        FileManager files = FileManager.getInstance();
        // Adds old-style Game and ColoringBook sections to the saved plist, each naming one
        // animals pack by the folder name the older screens used.
        JSONObject plist = new JSONObject(files.readPlistDataFromFile(host.top(), files.mPlistFileName));
        plist.put("Game", new JSONObject().put("GamePacks", new JSONArray().put(new JSONObject().put("PackId", "animals_game")
                .put("PackDisplayName", "Animals").put("PackThumbnailMatching", "").put("PackThumbnailMemory", "").put("PackUrl", "animals_game"))));
        plist.put("ColoringBook", new JSONObject().put("CBPacks", new JSONArray().put(new JSONObject().put("PackThumbnail", "")
                .put("PackTitle", "Animals").put("PackUrl", "animals_coloring").put("CBPackFree", "YES"))));
        File colouring = new File(files.getAppRootPath(host.top(), files.mColorPackDir), "animals_coloring");   // an old colouring pack
        File coloured = new File(files.getAppRootPath(host.top(), files.CB_SavedColoring), "animals_coloring/p1.png");   // and a page coloured in it
        // The old colouring pack gets blank and hint folders with one page each, which must become
        // blank pages and saved pages under TLC_ANIMALS.
        for (String part : new String[] {"blank", "hint"}) assertTrue(new File(colouring, part).mkdirs() && new File(colouring, part + "/p1.png").createNewFile());
        assertTrue(coloured.getParentFile().mkdirs() && coloured.createNewFile());
        files.writePlistFile(host.top(), plist.toString(), files.mPlistFileName);      // as an older version kept it
        File old = new File(files.getGameDir(host.top()), "animals_game");   // a whole game pack: images, audio, assets
        for (String part : new String[] {"Images", "Audio", "Assets/Android"}) assertTrue(new File(old, part).mkdirs());
        for (int i = 0; i < 10; i++) assertTrue(new File(old, "Images/img" + i + ".png").createNewFile());
        assertTrue(new File(old, "Audio/a.mp3").createNewFile());
        assertTrue(new File(old, "Assets/Android/level1.json").createNewFile());
        // The path is relative to the working directory the tests run from; the copied json gives
        // the old game folder its learning id TLG_ANIMALS.
        java.nio.file.Files.copy(java.nio.file.Paths.get("stubs/data/learning/packs/TLG_ANIMALS/TLG_ANIMALS.json"), new File(old, "TLG_ANIMALS.json").toPath());
        // The old per-pack preference key holds 3; after the move the same value must be found
        // under the new id TLG_ANIMALS.
        PreferenceData.getInstance().setData("animals_game-%-pack_key", 3);
        File other = new File(files.getGameDir(host.top()), "other_game/img0.png");   // a pack the old list doesn't name
        assertTrue(other.getParentFile().mkdirs() && other.createNewFile());

        // Opening the learning list runs the move: the listed game folder goes under the learning
        // directory as TLG_ANIMALS and the old one is removed.
        host.tapTagged("FUN_LEARNING").settle(Duration.ofSeconds(15));
        assertTrue(new File(LearningConstants.Companion.getLearningDir(host.top()), "TLG_ANIMALS/Assets/Android/level1.json").isFile());
        assertFalse(old.exists());
        assertTrue("a pack that was not migrated stays", other.isFile());
        assertEquals(3, PreferenceData.getInstance().getData("TLG_ANIMALS"));
        assertTrue(PreferenceData.getInstance().getStringSet("learning_child_activity_items", new java.util.HashSet<>()).contains("TLG_ANIMALS"));
        File learned = new File(LearningConstants.Companion.getLearningDir(host.top()), "TLC_ANIMALS");
        assertTrue(new File(learned, "blank/p1.png").isFile() && new File(learned, "saved/p1.png").isFile());
        assertFalse(colouring.exists());
    }

    @Test
    public void tracingTheLetterAlongItsDotsThenTappingItsPictureCompletesIt() {
        AppHost host = packScreen(0);   // the letters
        GamesJobTest.shortSounds();
        host.tap("invisibleView").settle(Duration.ofSeconds(5));
        PaintView paint = (PaintView) host.find("id_paint_view");
        // Nothing has been traced yet, so the view must not report the letter finished.
        assertFalse(paint.isTracingFinished());
        trace(host, paint);
        assertTrue(paint.isTracingFinished());
        // Once tracing ends, the holder image the finger starts from is hidden.
        assertEquals(View.GONE, paint.getHolderImage().getVisibility());
        // the bell, the letter's voice and its object follow; then the letter's picture comes alive for the child to tap
        host.settleUntil(() -> host.find("left_img") != null && host.find("left_img").isShown(), Duration.ofSeconds(60));
        // The tracing alone does not count the letter as completed; only the tap on its picture
        // does.
        assertEquals(0, completed("TLP_ALPHA", "TLA_U"));
        View sprite = host.settle(Duration.ofSeconds(2)).find("left_img");
        android.graphics.Rect picture = onScreen(sprite);   // the picture shows whole on the screen
        assertTrue(picture.top >= 0 && picture.bottom <= sprite.getRootView().getHeight());
        long t = android.os.SystemClock.uptimeMillis();
        // A down then an up 50 ms later at (10,10) in the sprite's own coordinates make a single
        // tap on its corner.
        sprite.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        sprite.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        host.settleUntil(() -> completed("TLP_ALPHA", "TLA_U") > 0, Duration.ofSeconds(30));   // its action plays: the letter is completed
        assertEquals(1, completed("TLP_ALPHA", "TLA_U"));
    }

    @Test
    public void spriteFramesPlayInTheOrderOfTheirNumbers() throws Exception {
        android.content.Context app = org.robolectric.RuntimeEnvironment.getApplication();
        // Only two frames exist, named 2 and 10, so the frame that loads first shows which order
        // the files were read in.
        File frames = new File(LearningConstants.Companion.getLearningDir(app), "TLA_U/Sprite1/ActionAnimation");
        assertTrue(frames.mkdirs());
        // Named 2.png and 10.png, a plain string order would put 10 first; each frame's width
        // equals its number, so the width of the first frame tells them apart.
        for (int n : new int[] {2, 10}) {   // frame n is n pixels wide
            try (java.io.FileOutputStream out = new java.io.FileOutputStream(new File(frames, n + ".png"))) {
                android.graphics.Bitmap.createBitmap(n, 1, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        com.syvinor.tamilapp.learning.customview.LFAImageView sprite = new com.syvinor.tamilapp.learning.customview.LFAImageView(app);
        sprite.sprite1Animations("TLA_U", "ActionAnimation");
        // A first frame 2 pixels wide shows numeric order; 10 would mean the names were sorted as
        // text.
        assertEquals(2, (int) sprite.getActionAnimController().getbitmapBounds().first);   // frame 2 comes before frame 10
    }

    /** How often the progress database counts this activity as completed today (Room refuses the main thread). */
    private static int completed(String pack, String id) {
        // The AtomicInteger carries the count from the worker thread back to the test thread after
        // the join.
        java.util.concurrent.atomic.AtomicInteger count = new java.util.concurrent.atomic.AtomicInteger();
        Thread t = new Thread(() -> {
            // Reads the day's row with the unique id the app records, "U_" plus the activity id,
            // as in U_TLA_U.
            TrackActivity24Hour day = AppDatabase.getDatabase().daoProgress().getTrackActivity24Hour(pack, id, "U_" + id);
            // No row for today means nothing was recorded, which counts as zero completions.
            count.set(day == null ? 0 : day.getCountCompleted());
        });
        t.start();
        try {
            t.join();
        } catch (InterruptedException e) {
            // An interrupted wait fails the test instead of returning a count that was never read.
            throw new AssertionError(e);
        }
        return count.get();
    }

    /** From home: the parent icon, a new PIN set and confirmed, LEARNING, then the learning packs. */
    private static AppHost packManager(AppHost host) {
        // The right-hand icon on home opens the PIN keypad; typing 1234 twice sets and confirms a
        // new PIN, which needs noParentPin to have cleared any old one.
        host.tap("id_ch_right").settle(Duration.ofSeconds(2));
        ParentalJobTest.type(host, "1234");
        ParentalJobTest.type(host, "1234");
        host.settle(Duration.ofSeconds(3));
        // The parent screen is reached by its visible labels, so tapText clicks whichever ancestor
        // of the label handles taps.
        tapText(host, "LEARNING");
        host.settle(Duration.ofSeconds(1));
        tapText(host, host.top().getString(R.string.manage_learning_packs_title));
        host.settle(Duration.ofSeconds(3));
        assertTrue(host.top() instanceof LearnParentActivity);
        return host;
    }

    @Test
    public void parentPackManagerDownloadsAndDeletesAnActivity() {
        AppHost host = packManager(AppHost.paidUserAtHome().withServices());
        // The parent list shows packs first; tapping a pack turns the same recycler into that
        // pack's activities, which is why it is fetched again by id.
        list(host, "recycler").findViewHolderForAdapterPosition(0).itemView.performClick();   // the letters pack
        host.settle(Duration.ofSeconds(3));
        // An activity that has not been downloaded offers no delete button.
        assertFalse(list(host, "recycler").findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.delete_btn).isShown());   // not downloaded yet
        // Tapping an activity that is not downloaded fetches it, which the json file in its folder
        // then confirms.
        list(host, "recycler").findViewHolderForAdapterPosition(0).itemView.performClick();   // its first activity
        host.settle(Duration.ofSeconds(10));
        File item = new File(LearningConstants.Companion.getLearningDir(host.top()), "TLA_U");
        assertTrue(new File(item, "TLA_U.json").isFile());

        View delete = list(host, "recycler").findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.delete_btn);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        host.settle(Duration.ofSeconds(1));
        // The dialog's first button is yes: it removes the item's folder from the learning
        // directory.
        AppHost.findInDialog("id_active_internet_connect_btn1").performClick();   // yes
        host.settle(Duration.ofSeconds(3));
        assertFalse(item.exists());
    }

    @Test
    public void parentPackManagerDeletesADrawingSavedInTheDrawingPack() {
        // Position 4 is the last of the five packs and needs the scroll inside packScreen to be
        // reachable.
        AppHost host = packScreen(4);   // the last pack, the drawing one
        list(host, "recycler").findViewHolderForAdapterPosition(0).itemView.performClick();   // its "create new" tile
        host.settle(Duration.ofSeconds(5));
        ColouringJobTest.touch(host.find("id_custom_drawingview"), 200, 200);
        host.top().findViewById(1003).performClick();   // done
        host.settle(Duration.ofSeconds(3));
        host.tap("id_save_savebtn").settle(Duration.ofSeconds(5));
        // The saved drawings folder starts empty in each test, so exactly one file shows that the
        // save wrote one drawing.
        File[] saved = new File(FileManager.getInstance().getAppRootPath(host.top(), FileManager.getInstance().CB_SavedDrawing)).listFiles();
        assertEquals(1, saved.length);
        // Back out of the pack screen and the pack list to home, where packManager starts from the
        // parent icon.
        host.tap("back_btn").settle(Duration.ofSeconds(3));
        host.tap("id_ch_back").settle(Duration.ofSeconds(3));

        packManager(host);
        list(host, "recycler").scrollToPosition(4);
        list(host, "recycler").findViewHolderForAdapterPosition(4).itemView.performClick();   // the drawing pack
        host.settle(Duration.ofSeconds(3));
        // The same RecyclerView is kept so its adapter count can be checked after the delete.
        RecyclerView drawings = list(host, "recycler");
        View delete = drawings.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.delete_btn);
        assertTrue(delete.isShown());
        delete.performClick();
        host.settle(Duration.ofSeconds(1));
        // The second button is no: the dialog closes and the file must stay.
        AppHost.findInDialog("id_active_internet_connect_btn2").performClick();   // no
        host.settle(Duration.ofSeconds(1));
        assertTrue(saved[0].isFile());
        // The same delete button is tapped again, this time to confirm.
        delete.performClick();
        host.settle(Duration.ofSeconds(1));
        AppHost.findInDialog("id_active_internet_connect_btn1").performClick();   // yes
        host.settle(Duration.ofSeconds(1));
        assertFalse(saved[0].exists());
        // Deleting the drawing also removes its row from the list shown.
        assertEquals(0, drawings.getAdapter().getItemCount());
    }

    /** The thumb strip: the chosen thumb on screen with its mark under it, its neighbour close beside it. */
    static void chosenThumbShown(AppHost host) {
        RecyclerView strip = (RecyclerView) host.find("recycler");
        int sel = ((LearnThumbAdapter) strip.getAdapter()).getSelPos();
        View chosen = strip.findViewHolderForAdapterPosition(sel).itemView;
        android.graphics.Rect seen = new android.graphics.Rect();
        // getGlobalVisibleRect is false when none of the view shows; at least 95% of its width
        // must be visible, so a 100-pixel thumb may lose 5.
        assertTrue(chosen.getGlobalVisibleRect(seen) && seen.width() >= chosen.getWidth() * 0.95);
        android.graphics.Rect panel = onScreen(chosen.findViewById(R.id.panel)), mark = onScreen(chosen.findViewById(R.id.panel_indicator));
        assertTrue(chosen.findViewById(R.id.panel_indicator).isShown());
        // The mark lies below the panel and within its sides, with one pixel allowed for rounding.
        assertTrue(mark.top >= panel.bottom && mark.left >= panel.left - 1 && mark.right <= panel.right + 1);
        // The neighbour is the thumb after the chosen one when the first is chosen, otherwise the
        // one before it.
        android.graphics.Rect other = onScreen(strip.findViewHolderForAdapterPosition(sel == 0 ? 1 : sel - 1).itemView.findViewById(R.id.panel));
        // Of the two signed gaps only the one on the neighbour's side is positive: panel 0..100
        // and neighbour 110..210 give 10 and -210, and 10 must stay under a quarter of 100.
        assertTrue(Math.max(other.left - panel.right, panel.left - other.right) < panel.width() / 4);
    }

    /**
     * Screen coordinates let views in different parents be compared; the rectangle is the view's
     * location plus its own width and height.
     */
    static android.graphics.Rect onScreen(View v) {
        int[] at = new int[2];
        v.getLocationOnScreen(at);
        return new android.graphics.Rect(at[0], at[1], at[0] + v.getWidth(), at[1] + v.getHeight());
    }

    /** A finger on the shown text (a grid tile or a row): the tap lands on what holds it. */
    private static void tapText(AppHost host, String text) {
        // Searches the whole window from its decor view, so any shown label on the top activity
        // can be found.
        View v = shownText(host.top().getWindow().getDecorView(), text);
        assertTrue("no shown text " + text, v != null);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
    }

    /**
     * Depth first in child order, returning the first exact text match; a view not shown cuts off
     * its whole subtree.
     */
    private static View shownText(View v, String text) {
        if (!v.isShown()) return null;
        if (v instanceof android.widget.TextView && text.equals(((android.widget.TextView) v).getText().toString())) return v;
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                View f = shownText(((android.view.ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        return null;
    }

    /** A finger on the letter: down on the holder, then along the dots it shows, stroke after stroke. */
    @SuppressWarnings("unchecked")
    private static void trace(AppHost host, PaintView paint) {
        try {
            // mTempPoints is read as the dot list of the current stroke and mLastPointFIndex as
            // the index of the dot reached so far.
            Field dots = PaintView.class.getDeclaredField("mTempPoints");
            Field reached = PaintView.class.getDeclaredField("mLastPointFIndex");
            dots.setAccessible(true);
            reached.setAccessible(true);
            long t = android.os.SystemClock.uptimeMillis();
            // At most 50 strokes, each started afresh; the loop ends as soon as the view reports
            // the letter finished.
            for (int stroke = 0; stroke < 50 && !paint.isTracingFinished(); stroke++) {
                ImageView holder = paint.getHolderImage();
                // Every stroke starts with a finger down at the centre of the holder image,
                // computed from its left, right, top and bottom.
                float x = (holder.getLeft() + holder.getRight()) / 2f, y = (holder.getTop() + holder.getBottom()) / 2f;
                paint.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
                int last = -1;
                for (int step = 0; step < 400 && !paint.isTracingFinished(); step++) {
                    List<PointF> p = (List<PointF>) dots.get(paint);
                    int a = reached.getInt(paint);
                    // An empty list or an index lower than last time means the view moved to the
                    // next stroke, so this finger is lifted.
                    if (p.isEmpty() || a < last) break;   // the stroke is done: the next one starts at the holder
                    last = a;
                    // Aims at least four dots ahead, held to the last dot, and further on until
                    // the target is at least reach away from the dot reached.
                    int b = Math.min(a + 4, p.size() - 1);
                    // The step is 40% of the view's minimum distance, so each move stays shorter
                    // than that distance.
                    float reach = paint.getMinimumDistance() * 0.4f;
                    while (b < p.size() - 1 && Math.hypot(p.get(b).x - p.get(a).x, p.get(b).y - p.get(a).y) < reach) b++;
                    float dx = p.get(b).x - p.get(a).x, dy = p.get(b).y - p.get(a).y, d = (float) Math.hypot(dx, dy);
                    // Near the end of the list the target can be closer than reach: the move is
                    // scaled up to reach, so a, b of (0,0), (3,4) with reach 10 gives (6,8); with
                    // no distance at all it moves reach to the right.
                    if (d < reach) { dx = d == 0 ? reach : dx * reach / d; dy = d == 0 ? 0 : dy * reach / d; }   // the finger runs past the end
                    x += dx;
                    y += dy;
                    // Each move comes 16 ms after the last, about one per frame.
                    paint.dispatchTouchEvent(MotionEvent.obtain(t, t += 16, MotionEvent.ACTION_MOVE, x, y, 0));
                }
                paint.dispatchTouchEvent(MotionEvent.obtain(t, t += 16, MotionEvent.ACTION_UP, x, y, 0));
                // The pause after lifting the finger lets the view finish the stroke before the
                // next one starts at the holder.
                host.settle(Duration.ofMillis(700));
            }
        } catch (ReflectiveOperationException e) {
            // A missing or renamed field fails the test instead of leaving the letter untraced.
            throw new AssertionError(e);
        }
    }
}
