package com.syvinor.tamilapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.syvinor.tamilapp.games.activity.CongratulationActivity;
import com.syvinor.tamilapp.games.activity.MemoryGameActivity;
import com.syvinor.tamilapp.games.fragment.GameUpDialogFragment;
import com.syvinor.tamilapp.games.fragment.MatchingEasyFragment;
import com.syvinor.tamilapp.games.fragment.MatchingGameHardFragment;
import com.syvinor.tamilapp.games.fragment.MatchingMediumFragment;
import com.syvinor.tamilapp.learning.activity.LearnChildDemoActivity;
import com.syvinor.tamilapp.learning.fragment.demo.DemoGameFragment;
import com.syvinor.tamilapp.learning.manager.LearningConstants;
import com.syvinor.tamilapp.learning.model.LearnActivityObj;
import com.syvinor.tamilapp.learning.model.LearnPackObj;
import com.syvinor.tamilapp.learning.model.LearningObj;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Memory game, matching game (three levels), level result, with the pack the stub serves. */
@RunWith(RobolectricTestRunner.class)
public class GamesJobTest {

    /** The served catalogue's activity with this id (stubs/data/learning/catalogue.json). */
    static LearnActivityObj served(String id) throws Exception {
        JsonObject cat = JsonParser.parseReader(new FileReader("stubs/data/learning/catalogue.json")).getAsJsonObject();
        for (LearnPackObj p : new Gson().fromJson(cat.get("Learning"), LearningObj.class).getPacks())
            for (LearnActivityObj a : p.getActivities()) if (a.getId().equals(id)) return a;
        throw new AssertionError("not served: " + id);
    }

    /** The activity's folder as its zip unpacks: its JSON files and the pictures and sounds generate.txt lists. */
    static File unpack(String id) throws Exception {
        File dir = new File(LearningConstants.Companion.getLearningDir(RuntimeEnvironment.getApplication()), id);
        File src = new File("stubs/data/learning/packs", id);
        dir.mkdirs();
        int n = 0;
        for (File f : src.listFiles())
            if (f.getName().endsWith(".json")) Files.copy(f.toPath(), new File(dir, f.getName()).toPath());
        for (String line : Files.readAllLines(new File(src, "generate.txt").toPath())) {
            String[] f = line.split(" ");
            if (line.startsWith("#") || f.length < 3) continue;
            File out = new File(dir, f[2]);
            out.getParentFile().mkdirs();
            if (f[0].equals("sound")) { Files.write(out.toPath(), new byte[0]); continue; }
            String[] size = f[1].split("x");
            Bitmap b = Bitmap.createBitmap(Integer.parseInt(size[0]), Integer.parseInt(size[1]), Bitmap.Config.ARGB_8888);
            boolean png = out.getName().endsWith(".png");
            b.eraseColor(f[0].equals("outline") ? (png ? Color.TRANSPARENT : Color.WHITE) : Color.rgb(20 * n++, 120, 200));
            if (f[0].equals("outline")) {   // line art: a closed black square in the middle
                Paint p = new Paint();
                p.setStyle(Paint.Style.STROKE);
                p.setStrokeWidth(6);
                new Canvas(b).drawRect(b.getWidth() / 4f, b.getHeight() / 4f, b.getWidth() * 3 / 4f, b.getHeight() * 3 / 4f, p);
            }
            try (FileOutputStream o = new FileOutputStream(out)) {
                b.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, o);
            }
        }
        return dir;
    }

    /**
     * Home's FUN_LEARNING icon, the games pack (third in the list), a finger on the thumb of a level (the strip
     * swiped to it; the pack's first tap downloads the game), then on its demo: the game. The thumbs are the
     * circle, then the served levels in order: 1 memory easy, 2 matching easy, 3 memory medium, 4 matching
     * medium, 5 matching hard.
     */
    private static FragmentActivity level(AppHost host, int thumb) {
        host.tapTagged("FUN_LEARNING").settle(Duration.ofSeconds(15));
        RecyclerView packs = (RecyclerView) host.withServices().settle(Duration.ofMillis(300)).find("childRecycler");
        packs.findViewHolderForAdapterPosition(2).itemView.performClick();
        RecyclerView strip = (RecyclerView) host.settle(Duration.ofSeconds(15)).find("recycler");
        strip.scrollToPosition(thumb);
        host.settle(Duration.ofMillis(500));
        strip.findViewHolderForAdapterPosition(thumb).itemView.performClick();
        host.settle(Duration.ofSeconds(10));
        LearningJobTest.chosenThumbShown(host);
        assertTrue(LearningJobTest.onScreen(host.find("animView")).bottom <= LearningJobTest.onScreen(strip).top);   // the demo above the strip
        host.tap("invisibleView").settle(Duration.ofSeconds(6));
        return (FragmentActivity) host.top();
    }

    private static void drag(View from, View to) {
        long t = SystemClock.uptimeMillis();
        float dx = to.getX() - from.getX(), dy = to.getY() - from.getY();
        from.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        from.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 5 + dx, 5 + dy, 0));
        View root = from.getRootView();   // the next frame lays the moved picture out where the finger is
        root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
        root.layout(root.getLeft(), root.getTop(), root.getRight(), root.getBottom());
        from.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 5 + dx, 5 + dy, 0));
    }

    /** The star images the result screen lit: 1..3. */
    private static int stars(Activity cong) {
        int lit = 0;
        int[][] ids = {{R.id.id_leftstar, R.drawable.ic_leftstar_active}, {R.id.id_centerstar, R.drawable.ic_centerstar_active},
                {R.id.id_rightstar, R.drawable.ic_rightstar_active}};
        for (int[] s : ids) {
            ImageView star = cong.findViewById(s[0]);
            if (star.getDrawable().getConstantState() == ResourcesCompat.getDrawable(cong.getResources(), s[1], null).getConstantState()) lit++;
        }
        return lit;
    }

    /** Plays a matching board (easy or medium): drags each picture onto its shadow; the first drop goes wrong. */
    private static void playMatching(AppHost host, ViewGroup board, int total, boolean missFirst) {
        Activity game = host.top();
        for (int round = 0; round < total && host.top() == game; round++) {
            View top = null, shadow = null, other = null;
            for (int i = 0; i < board.getChildCount() && top == null; i++) {
                View v = board.getChildAt(i);
                for (int j = 0; j < board.getChildCount(); j++) {
                    View w = board.getChildAt(j);
                    if (v != w && v.getTag() != null && v.getTag().equals(w.getTag()) && v.getY() < w.getY()) { top = v; shadow = w; }
                    else if (v != w && w.getY() > v.getY() && w.getTag() != null && !w.getTag().equals(v.getTag())) other = w;
                }
                if (top == null) other = null;
            }
            assertNotNull("a picture still to match", top);
            if (missFirst && round == 0 && other != null) { drag(top, other); host.settle(Duration.ofSeconds(3)); }
            drag(top, shadow);
            host.settle(Duration.ofSeconds(8));
        }
    }

    /** From the launcher to home without buying ("continue free"): the packs marked free stay open. */
    static AppHost freeUserAtHome() {
        AppHost host = new AppHost().launch().settle(Duration.ofSeconds(20));
        return host.tap("id_ch_back").settle(Duration.ofSeconds(3));
    }

    /** The games' sounds (the app's effects and the pack's tone.mp3) last a fraction of a second. */
    static void shortSounds() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> AppHost.looped(new ShadowMediaPlayer.MediaInfo(400, 0)));
    }

    private static ViewGroup board(AppHost host) {
        Fragment f = ((FragmentActivity) host.top()).getSupportFragmentManager().getFragments().get(0);
        return (ViewGroup) ((ViewGroup) f.getView()).getChildAt(0);
    }

    @Test
    public void matchingEasyLevelWonShowsStarsNextPlaysOnBackReturns() throws Exception {
        AppHost host = AppHost.paidUserAtHome();
        shortSounds();
        FragmentActivity game = level(host, 2);
        assertTrue(game.getSupportFragmentManager().getFragments().get(0) instanceof MatchingEasyFragment);
        playMatching(host, board(host), 4, false);
        Activity cong = host.top();
        assertTrue(cong instanceof CongratulationActivity);
        host.settle(Duration.ofSeconds(3));
        assertEquals(3, stars(cong));

        host.tap("id_playnext").settle(Duration.ofSeconds(6));   // next level: a new board of four pictures
        assertEquals(game, host.top());
        playMatching(host, board(host), 4, false);
        assertTrue(host.top() instanceof CongratulationActivity);
        host.tap("id_backtolevels").settle(Duration.ofSeconds(3));   // back: the game closes to the pack screen
        assertTrue(game.isDestroyed());
        assertEquals(Activity.RESULT_OK, shadowOf(game).getResultCode());
        assertTrue(host.top() instanceof LearnChildDemoActivity);
    }

    @Test
    public void packScreenAnswersAfterThumbTapsAndAMatchingLevelWonAgain() throws Exception {
        AppHost host = AppHost.paidUserAtHome();
        shortSounds();
        host.tapTagged("FUN_LEARNING").settle(Duration.ofSeconds(15));
        RecyclerView packs = (RecyclerView) host.withServices().settle(Duration.ofMillis(300)).find("childRecycler");
        packs.findViewHolderForAdapterPosition(2).itemView.performClick();
        RecyclerView strip = (RecyclerView) host.settle(Duration.ofSeconds(15)).find("recycler");
        ViewGroup firstDemo = null;   // the first game demo (the pack opens on a tracing demo), replaced at the next thumb
        for (int thumb : new int[] {5, 4, 5, 4, 5, 2}) {   // hard, medium, hard, medium, hard: each replaces the demo; then easy
            strip.scrollToPosition(thumb);
            host.settle(Duration.ofMillis(500));
            strip.findViewHolderForAdapterPosition(thumb).itemView.performClick();
            host.settle(Duration.ofSeconds(3));
            if (firstDemo == null) firstDemo = (ViewGroup) host.find("animView");
        }
        View card = firstDemo.getChildAt(0);
        assertNotNull(card);
        FragmentActivity pack = (FragmentActivity) host.settle(Duration.ofSeconds(7)).top();
        assertSame(card, firstDemo.getChildAt(0));   // only the shown demo's loop still rebuilds its cards
        assertTrue(pack.getSupportFragmentManager().findFragmentById(R.id.demo_container) instanceof DemoGameFragment);
        FragmentActivity game = (FragmentActivity) host.tap("invisibleView").settle(Duration.ofSeconds(6)).top();
        playMatching(host, board(host), 4, false);
        assertTrue(host.top() instanceof CongratulationActivity);
        host.tap("id_playagain").settle(Duration.ofSeconds(6));   // again: the same level, then won once more
        assertEquals(game, host.top());
        playMatching(host, board(host), 4, false);
        assertTrue(host.top() instanceof CongratulationActivity);
        host.tap("id_backtolevels").settle(Duration.ofSeconds(3));
        assertEquals(pack, host.top());
    }

    @Test
    public void mediumLevelIsWonByMatchingEveryPicture() throws Exception {
        AppHost host = AppHost.paidUserAtHome();
        shortSounds();
        assertTrue(level(host, 4).getSupportFragmentManager().getFragments().get(0) instanceof MatchingMediumFragment);
        playMatching(host, board(host), 5, true);
        assertTrue(host.top() instanceof CongratulationActivity);
    }

    @Test
    public void hardLevelRunsOutOfTimeAndOffersPlayAgain() throws Exception {
        AppHost host = AppHost.paidUserAtHome();
        shortSounds();
        FragmentActivity game = level(host, 5);   // the last thumb: the strip scrolls to its end
        Fragment hard = game.getSupportFragmentManager().getFragments().get(0);
        assertTrue(hard instanceof MatchingGameHardFragment);
        // the level's clock is a thread ticking in real seconds: the two minutes run out with nothing matched
        GameUpDialogFragment up = null;
        for (long end = System.nanoTime() + 180_000_000_000L; up == null && System.nanoTime() < end; Thread.sleep(200)) {
            host.settle(Duration.ofMillis(100));
            up = (GameUpDialogFragment) hard.getChildFragmentManager().findFragmentByTag(GameUpDialogFragment.mDialogTag);
        }
        assertNotNull(up);
        up.requireView().findViewById(R.id.id_playagain).performClick();
        host.settle(Duration.ofSeconds(3));
        assertEquals(null, hard.getChildFragmentManager().findFragmentByTag(GameUpDialogFragment.mDialogTag));
        assertEquals(game, host.top());
    }

    @Test
    public void memoryPairsFoundWithMissesGiveFewerStarsAndReplayDealsAgain() throws Exception {
        AppHost host = AppHost.paidUserAtHome();
        shortSounds();
        MemoryGameActivity game = (MemoryGameActivity) level(host, 1);
        host.settle(Duration.ofSeconds(6));   // the cards are dealt
        ViewGroup table = game.findViewById(R.id.id_screenlayout);
        List<ViewGroup> cards = new ArrayList<>();
        for (int i = 0; i < table.getChildCount(); i++)
            if (table.getChildAt(i) instanceof ViewGroup && ((ViewGroup) table.getChildAt(i)).getChildAt(0) instanceof ImageView) cards.add((ViewGroup) table.getChildAt(i));
        assertEquals(6, cards.size());
        // dealt face down on the table: each card has a size and the columns stand apart
        assertTrue(cards.stream().allMatch(c -> c.isShown() && c.getWidth() > 0 && c.getHeight() > 0));
        assertTrue(cards.stream().map(View::getX).distinct().count() > 1);
        ViewGroup a = cards.get(0), b = null;
        for (ViewGroup c : cards) if (c != a && c.getChildAt(0).getTag() != a.getChildAt(0).getTag()) b = c;
        for (int miss = 0; miss < 4; miss++) {   // EASY: three stars up to three misses, two up to five
            a.performClick(); host.settle(Duration.ofMillis(800));
            b.performClick(); host.settle(Duration.ofSeconds(3));
        }
        while (host.top() == game && !cards.isEmpty()) {
            ViewGroup c1 = cards.remove(0), c2 = null;
            for (ViewGroup c : cards) if (c.getChildAt(0).getTag() == c1.getChildAt(0).getTag()) c2 = c;
            cards.remove(c2);
            c1.performClick(); host.settle(Duration.ofMillis(800));
            c2.performClick(); host.settle(Duration.ofSeconds(8));
        }
        Activity cong = host.top();
        assertTrue(cong instanceof CongratulationActivity);
        host.settle(Duration.ofSeconds(3));
        assertEquals(2, stars(cong));
        View left = cong.findViewById(R.id.id_leftstar), centre = cong.findViewById(R.id.id_centerstar), right = cong.findViewById(R.id.id_rightstar);
        assertTrue(left.getRight() <= centre.getLeft() && centre.getRight() <= right.getLeft());   // side by side, apart
        host.tap("id_playagain").settle(Duration.ofSeconds(12));   // replay: the same level dealt again
        assertEquals(game, host.top());
        int dealt = 0;
        for (int i = 0; i < table.getChildCount(); i++)
            if (table.getChildAt(i) instanceof ViewGroup && ((ViewGroup) table.getChildAt(i)).getChildAt(0) instanceof ImageView) dealt++;
        assertEquals(6, dealt);
    }
}
