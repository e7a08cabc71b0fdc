/*
 * Robolectric tests of the settings grid, a screen that settingsGrid starts directly by intent
 * once the app has launched and its back button has been tapped. press sends raw touch events,
 * because the grid's buttons react to a touch sequence instead of a click. panel reads the
 * fragment held in the settings container, which tells the tests which panel is open and whether
 * the home button closed it. The tests check that the sound switch stores its setting and that
 * leaving returns result 203. They also check that share, about, more apps and language open their
 * panels or dialog, and that privacy, rate and learning start their own screens or intents.
 */
package com.syvinor.tamilapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import com.syvinor.tamilapp.activity.SettingsActivity;
import com.syvinor.tamilapp.dialog.LanguagePreferenceDialog;
import com.syvinor.tamilapp.dialog.ShareDialogFragment;
import com.syvinor.tamilapp.fragment.AboutFragment;
import com.syvinor.tamilapp.fragment.GameSettingsFragment;
import com.syvinor.tamilapp.fragment.moreapps.MoreAppsFragment;
import com.syvinor.tamilapp.learning.activity.LearnParentActivity;
import com.syvinor.tamilapp.model.AppConfig;
import com.syvinor.tamilapp.utility.PreferenceData;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The old settings grid: a screen the manifest declares but nothing in the app starts, so the
 * host starts it directly once the app has loaded its data.
 */
@RunWith(RobolectricTestRunner.class)
public class OldSettingsJobTest {
    /**
     * These are the numeric ids that press looks up with findViewById on the grid screen.
     */
    private static final int SOUND = 1003, ABOUT = 1005, SHARE = 1007, PRIVACY = 1008,
            RATE_US = 1010, LEARNING_PARENT = 1011, LANGUAGE = 1012, MOREAPPS = 1013;

    private static AppHost settingsGrid() {
        // Settles 20 seconds for the app to load, then taps id_ch_back before the grid is started.
        AppHost host = new AppHost().launch().settle(Duration.ofSeconds(20)).tap("id_ch_back").settle(Duration.ofSeconds(3));
        // Starts the grid with an explicit intent from the current top activity.
        host.start(new Intent(host.top(), SettingsActivity.class), -1).settle(Duration.ofSeconds(2));
        assertTrue(host.top() instanceof SettingsActivity);
        return host;
    }

    /** The grid's buttons answer a finger (touch down, then up), not a click. */
    private static void press(AppHost host, int buttonId) {
        View v = host.top().findViewById(buttonId);
        assertNotNull("no grid button " + buttonId, v);
        // Both events share the down time t, and the up event comes 50 ms later at the same point
        // (5, 5) inside the view.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    private static Fragment panel(AppHost host) {
        // Returns null when no fragment is in the container, which the tests use to confirm that
        // home closed the panel.
        return ((FragmentActivity) host.top()).getSupportFragmentManager().findFragmentById(R.id.idSettingsViewContainer);
    }

    @Test
    public void soundButtonOpensTheSwitchesThatStoreTheSoundSettingAndBackLeavesWithItsResult() {
        AppHost host = settingsGrid();
        // The first child of id_settings_text_img is the title, which must have a text size and a
        // laid-out width.
        TextView title = (TextView) ((ViewGroup) host.find("id_settings_text_img")).getChildAt(0);   // the grid's SETTINGS title
        assertTrue(title.getTextSize() > 0 && title.getWidth() > 0);
        press(host, SOUND);
        host.settle(Duration.ofSeconds(1));
        assertTrue(panel(host) instanceof GameSettingsFragment);
        // The setting is read before the tap so that the tap can be shown to invert it.
        boolean sound = PreferenceData.getInstance().getBooleanData("Game_sound_key");
        host.tap("id_switch_sound_img");
        assertNotEquals(sound, PreferenceData.getInstance().getBooleanData("Game_sound_key"));
        ImageView soundSwitch = (ImageView) host.find("id_switch_sound_img");   // its picture is the background the setting chose
        // The switch has no src drawable, so its state shows in the background; if sound was true,
        // it now shows ic_switch_off.
        assertEquals(null, soundSwitch.getDrawable());
        assertEquals(sound ? R.drawable.ic_switch_off : R.drawable.ic_switch_on, shadowOf(soundSwitch.getBackground()).getCreatedFromResId());

        Activity settings = host.top();
        // The first home tap only closes the panel; the second tap finishes the settings screen
        // with result code 203.
        host.tap("id_home_img_btn").settle(Duration.ofSeconds(1));
        assertEquals(null, panel(host));
        host.tap("id_home_img_btn").settle(Duration.ofSeconds(1));
        assertTrue(settings.isFinishing());
        assertEquals(203, shadowOf(settings).getResultCode());
    }

    @Test
    public void shareAboutMoreAppsAndLanguageOpenTheirPanels() {
        AppHost host = settingsGrid();
        // The two arrays are parallel: buttons[i] must open panels[i], and home must close each
        // panel before the next button is pressed.
        int[] buttons = {SHARE, ABOUT, MOREAPPS};
        Class<?>[] panels = {ShareDialogFragment.class, AboutFragment.class, MoreAppsFragment.class};
        for (int i = 0; i < buttons.length; i++) {
            press(host, buttons[i]);
            host.settle(Duration.ofSeconds(1));
            assertTrue(panels[i].isInstance(panel(host)));
            host.tap("id_home_img_btn").settle(Duration.ofSeconds(1));
            assertEquals(null, panel(host));
        }
        // The language button opens a dialog fragment found by its tag, not a fragment in the
        // panel container.
        press(host, LANGUAGE);
        host.settle(Duration.ofSeconds(1));
        assertTrue(((FragmentActivity) host.top()).getSupportFragmentManager()
                .findFragmentByTag("LanguagePreferenceDialog") instanceof LanguagePreferenceDialog);
    }

    @Test
    public void privacyRateAndLearningButtonsLeaveForTheirScreens() {
        AppHost host = settingsGrid();
        press(host, PRIVACY);
        // The privacy intent is read right after the press, without settling, and must be
        // ACTION_VIEW on the config's privacy URL.
        Intent privacy = shadowOf(host.top()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertEquals(Uri.parse(AppConfig.getInstance().getPrivacyUrl()), privacy.getData());

        host.settle(Duration.ofSeconds(1));
        press(host, RATE_US);
        host.settle(Duration.ofSeconds(1));
        AppHost.findInDialog("id_active_internet_connect_btn2").performClick();
        Intent store = shadowOf(host.top()).getNextStartedActivity();
        assertEquals("market://details?id=" + host.top().getPackageName(), store.getDataString());

        host.settle(Duration.ofSeconds(1));
        // The learning button leads to LearnParentActivity within three seconds.
        press(host, LEARNING_PARENT);
        host.settle(Duration.ofSeconds(3));
        assertTrue(host.top() instanceof LearnParentActivity);
    }
}
