/*
 * Tests the colouring and free-draw screens. One test fills a region by touch, undoes and redoes
 * the fill, and checks the saved file in the pack folder. Another checks that the drawing is
 * shared as a content URI with read permission. A third checks the free-user save counter and the
 * limit at which gallery saves stop. Screens are opened through ActivityNavigator from the home
 * screen that AppHost reaches. Small helpers send a short stroke, find a tool by its label and
 * read a bitmap's centre pixel.
 */
package com.syvinor.tamilapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import com.syvinor.tamilapp.learning.activity.LearnCBActivity;
import com.syvinor.tamilapp.learning.model.LActCBObj;
import com.syvinor.tamilapp.learning.model.LActFreeDrawObj;
import com.syvinor.tamilapp.learning.util.PackUtil;
import com.syvinor.tamilapp.manager.ActivityNavigator;
import com.syvinor.tamilapp.manager.FileManager;
import com.syvinor.tamilapp.utility.PreferenceData;
import java.io.File;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Colouring (native flood fill, undo/redo, save to the pack folder) and free draw with its save limit. */
@RunWith(RobolectricTestRunner.class)
public class ColouringJobTest {

    /**
     * A short drag: a down at (x, y), a move 40 px down-right after 50 ms, then an up there at 100
     * ms. All three events share the down time t.
     */
    static void touch(View v, float x, float y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x + 40, y + 40, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x + 40, y + 40, 0));
    }

    /** Taps the drawing tool with this label (the tool column of the work area). */
    private static void tapTool(Activity a, String label) {
        // The label's TextView sits two levels below the clickable tool view, so its grandparent
        // is clicked.
        View text = withText(a.getWindow().getDecorView(), label);
        assertNotNull("no tool " + label, text);
        ((View) text.getParent().getParent()).performClick();
    }

    /**
     * Searches depth first and returns the first TextView whose text equals the label character
     * for character. Returns null when none does.
     */
    private static View withText(View v, String label) {
        if (v instanceof TextView && label.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = withText(((ViewGroup) v).getChildAt(i), label);
                if (found != null) return found;
            }
        return null;
    }

    /**
     * The drawable must be a BitmapDrawable. For an 800×600 bitmap the pixel read is (400, 300).
     */
    private static int centre(ImageView img) {
        Bitmap b = ((BitmapDrawable) img.getDrawable()).getBitmap();
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    @Test
    public void tapFillsTheRegionUndoRedoAndDoneSavesIntoThePack() throws Exception {
        AppHost host = AppHost.paidUserAtHome();
        // the pages the pack screen lists for the served colouring pack, as its zip unpacks
        LActCBObj obj = (LActCBObj) PackUtil.Companion.getLActCBObjs(GamesJobTest.unpack("TLC_ANIMALS"), "TLP_CB", GamesJobTest.served("TLC_ANIMALS")).get(0);
        // Opens the colouring screen on the first page of the pack.
        ActivityNavigator.getInstance().setLearnCbActivity(host.top(), "FUN COLORING", obj);
        host.settle(Duration.ofSeconds(3));
        Activity cb = host.top();
        assertTrue(cb instanceof LearnCBActivity);
        // The picture being coloured is the first child of flColorBody.
        ImageView img = (ImageView) ((ViewGroup) cb.findViewById(R.id.flColorBody)).getChildAt(0);
        int w = ((BitmapDrawable) img.getDrawable()).getBitmap().getWidth();
        // The touch lands at half the bitmap width on both axes.
        touch(img, w / 2f, w / 2f);
        host.settle(Duration.ofSeconds(2));
        int filled = centre(img);
        // A colour other than white at the centre shows the fill happened.
        assertNotEquals(Color.WHITE, filled);
        Bitmap shown = ((BitmapDrawable) img.getDrawable()).getBitmap();
        assertEquals("the fill stops at the outline", Color.WHITE, shown.getPixel(5, 5));

        tapTool(cb, "UNDO");
        host.settle(Duration.ofSeconds(1));
        // Undo must bring the centre back to white, and redo must restore exactly the same fill
        // colour.
        assertEquals(Color.WHITE, centre(img));
        tapTool(cb, "REDO");
        host.settle(Duration.ofSeconds(1));
        assertEquals(filled, centre(img));

        cb.findViewById(1003).performClick();           // the palette's save button zooms out to the done row
        host.settle(Duration.ofSeconds(3));
        host.tap("id_save_savebtn").settle(Duration.ofSeconds(2));
        assertEquals(Activity.RESULT_OK, shadowOf(cb).getResultCode());
        // The result extra carries the page object, now holding the path of the saved file.
        LActCBObj saved = (LActCBObj) shadowOf(cb).getResultIntent().getSerializableExtra("learn_activity_obj");
        File out = new File(saved.getCbSavedPath());
        assertEquals(obj.getMRooDir(), out.getParentFile());   // the pack's saved folder
        Bitmap pic = BitmapFactory.decodeFile(out.getPath());
        // The saved file's centre pixel must be the fill colour, so the fill was written to disk.
        assertEquals(filled, pic.getPixel(pic.getWidth() / 2, pic.getHeight() / 2));
    }

    /**
     * Opens free draw on a new drawing whose folder is dir, and draws one short stroke at (200,
     * 200). It then presses view 1003, as the colouring test does before saving, and returns the
     * free-draw activity.
     */
    private static Activity freeDraw(AppHost host, File dir) {
        // the pack screen's "create new" entry of the free-draw pack
        LActFreeDrawObj obj = new LActFreeDrawObj("NEW", "", "TLP_DRAW", "FREEDRAW", "NEW", null, 0L, dir, false);
        ActivityNavigator.getInstance().setLearnFreeDrawActivity(host.top(), obj, 903);
        host.settle(Duration.ofSeconds(3));
        Activity a = host.top();
        touch(a.findViewById(R.id.id_custom_drawingview), 200, 200);
        a.findViewById(1003).performClick();
        host.settle(Duration.ofSeconds(3));
        return a;
    }

    @Test
    public void aParentSharesTheDrawingAsALinkTheChosenAppMayRead() {
        AppHost host = AppHost.paidUserAtHome();
        localization.LanguageUtils.setParentMode(true);   // as the parent's PIN leaves it: the share button shows
        // The drawing's folder is the app's saved-drawings directory.
        Activity a = freeDraw(host, new File(FileManager.getInstance().getAppRootPath(RuntimeEnvironment.getApplication(), FileManager.getInstance().CB_SavedDrawing)));
        ((ViewGroup) a.findViewById(R.id.id_share_lyt)).getChildAt(1).performClick();
        // The started activity is a chooser, and the send intent it offers travels in
        // EXTRA_INTENT.
        android.content.Intent send = shadowOf(a).getNextStartedActivity().getParcelableExtra(android.content.Intent.EXTRA_INTENT);
        assertEquals("content", ((android.net.Uri) send.getParcelableExtra(android.content.Intent.EXTRA_STREAM)).getScheme());
        // Both the content scheme and the read-grant flag are required before the chosen app can
        // open the picture.
        assertTrue((send.getFlags() & android.content.Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void freeUserDrawingsCountTowardTheLimitThatStopsGallerySaves() throws Exception {
        AppHost host = GamesJobTest.freeUserAtHome();   // the free-draw pack is a free one
        File dir = new File(FileManager.getInstance().getAppRootPath(RuntimeEnvironment.getApplication(), FileManager.getInstance().CB_SavedDrawing));
        File gallery = new File(FileManager.getInstance().getExtStoragePath(), FileManager.getInstance().CB_SaveToGallery);
        PreferenceData.getInstance().setBooleanData("freeUserKey", true);   // as written when the trial ends
        // Starting the counter at 0 puts the first save under the limit.
        PreferenceData.getInstance().setData("cbfreedrawsavecountkey", 0);

        // under the limit: the gallery button writes a copy, done writes into the pack and counts it
        Activity a = freeDraw(host, dir);
        ViewGroup share = a.findViewById(R.id.id_share_lyt);
        // Full alpha means the share row is active.
        assertEquals(1f, share.getChildAt(0).getAlpha(), 0f);
        share.getChildAt(0).performClick();
        host.settle(Duration.ofSeconds(1));
        // The gallery button wrote exactly one copy.
        assertEquals(1, gallery.list().length);
        host.tap("id_save_savebtn").settle(Duration.ofSeconds(2));
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals(1, dir.list().length);
        // The done save raised the counter from 0 to 1 and put one file in the pack folder.
        assertEquals(1, PreferenceData.getInstance().getData("cbfreedrawsavecountkey"));

        // at 50 saves the share row is dimmed and the gallery button does nothing
        PreferenceData.getInstance().setData("cbfreedrawsavecountkey", 50);
        a = freeDraw(host, dir);
        share = a.findViewById(R.id.id_share_lyt);
        // At a count of 50 the share row is drawn at alpha 0.2.
        assertEquals(0.2f, share.getChildAt(0).getAlpha(), 0f);
        share.getChildAt(0).performClick();
        host.settle(Duration.ofSeconds(1));
        // The gallery still holds only the earlier copy, so the tap wrote nothing.
        assertEquals(1, gallery.list().length);
    }
}
