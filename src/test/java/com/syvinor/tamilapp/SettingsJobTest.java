/*
 * Robolectric tests that reach the parent settings screen by setting a fresh parent PIN, then walk
 * its GENERAL and LEARNING sections by tapping shown text. They check which rows appear and what
 * each row starts: outgoing intents for privacy, share, rating and feedback; pages in the fragment
 * container for language, quality, more apps and about; preference and service changes for the
 * music and sound switches; and new activities for the learning rows. The helpers search only
 * shown views and climb from the matched text to the nearest ancestor with a click listener, so a
 * tap lands on the tile or row, as a finger's would.
 */
package com.syvinor.tamilapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import com.syvinor.tamilapp.activity.ManageSettingsActivity;
import com.syvinor.tamilapp.fragment.AboutFragment;
import com.syvinor.tamilapp.fragment.DownloadQualityFragment;
import com.syvinor.tamilapp.fragment.LanguageFragment;
import com.syvinor.tamilapp.fragment.moreapps.MoreAppsFragment;
import com.syvinor.tamilapp.learning.activity.LearnParentActivity;
import com.syvinor.tamilapp.learning.activity.ProgressReportActivity;
import com.syvinor.tamilapp.model.AppConfig;
import com.syvinor.tamilapp.settings.view.SettingsSwitchView;
import com.syvinor.tamilapp.utility.PreferenceData;
import java.time.Duration;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import ui.resources.ViewIds;

/** Parent settings: the section grid, each section's rows and where they lead, after the parent PIN. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobTest {

    @Before
    @After
    public void noParentPin() {
        PreferenceData.getInstance().removeKey("parent_mode_pin_number");   // as on a fresh install, and left so
    }

    /** Home's parent icon, a new PIN set and confirmed: the parent settings. */
    private static AppHost parentSettings() {
        // Reuses ParentalJobTest's route from home to the PIN screen, so this test follows the
        // same taps a parent makes.
        AppHost host = ParentalJobTest.pinScreenFromHome();
        // The first entry sets the PIN and the second confirms it; the matching digits are what
        // let the flow go on to the settings activity.
        ParentalJobTest.type(host, "1234");
        ParentalJobTest.type(host, "1234");
        // Three seconds lets the activity change finish before the top activity is checked.
        host.settle(Duration.ofSeconds(3));
        // A failure here means the PIN flow stopped somewhere else, and every test that calls this
        // helper fails at this point.
        assertTrue(host.top() instanceof ManageSettingsActivity);
        return host;
    }

    /** The shown text view with this text, or null. */
    private static View shownText(View v, String text) {
        // isShown is false if this view or any ancestor is not visible, so a hidden subtree is
        // skipped whole, without searching its children.
        if (!v.isShown()) return null;
        // Requires the whole text to be equal, so "GENERAL" doesn't match a longer label that only
        // contains it.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        // The search is depth-first in child order and returns the first match, so when two shown
        // views carry the same text, the earlier one in the tree wins.
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = shownText(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        return null;
    }

    /** A finger on the shown text (a grid tile or a row): the tap lands on the tile or row that holds it. */
    private static void tapText(AppHost host, String text) {
        // Searches only the top activity's decor view, so views inside dialogs, which have windows
        // of their own, are never matched.
        View v = shownText(host.top().getWindow().getDecorView(), text);
        // Fails with the missing text in the message rather than with a null pointer in the climb
        // that follows.
        assertNotNull("no shown text " + text, v);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        // The click runs the listener at once, but any screen it opens still needs the caller's
        // settle before it is checked.
        v.performClick();
    }

    /**
     * Gives null when no sub-page sits in the container; the tests use that null to confirm that
     * back has returned to the row list.
     */
    private static Fragment page(AppHost host) {
        return ((FragmentActivity) host.top()).getSupportFragmentManager().findFragmentById(R.id.id_fragment_container);
    }

    @Test
    public void generalSectionRowsLeaveForPrivacyShareAndTheStore() {
        AppHost host = parentSettings();
        // Opens the section by its tile's literal label, which is held as plain text rather than a
        // resource.
        tapText(host, "GENERAL");
        host.settle(Duration.ofSeconds(1));
        // Row labels are looked up from string resources through the activity, so the check
        // follows whatever locale the app runs in.
        for (int row : new int[] {R.string.settings_language, R.string.settings_manage_quality, R.string.settings_feedback,
                R.string.settings_support, R.string.settings_rate_us, R.string.settings_moreapps, R.string.settings_about})
            assertNotNull(shownText(host.top().getWindow().getDecorView(), host.top().getString(row)));

        tapText(host, host.top().getString(R.string.settings_privacy));
        // getNextStartedActivity removes the intent it returns, so each row's check reads the
        // intent that row started and no earlier one.
        Intent privacy = shadowOf(host.top()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertEquals(Uri.parse(AppConfig.getInstance().getPrivacyUrl()), privacy.getData());

        // Settling between taps lets work posted by the previous tap finish before the next row is
        // tapped.
        host.settle(Duration.ofSeconds(1));
        tapText(host, host.top().getString(R.string.settings_share));
        // The share row starts a chooser; the actual send intent is carried inside it as
        // EXTRA_INTENT.
        Intent share = shadowOf(host.top()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text is the store listing link built from the app's own package name.
        assertEquals("https://play.google.com/store/apps/details?id=" + host.top().getPackageName(),
                share.getStringExtra(Intent.EXTRA_TEXT));

        host.settle(Duration.ofSeconds(1));
        tapText(host, host.top().getString(R.string.settings_rate_us));
        // Rate us opens the market scheme link for the same package, read back as the intent's
        // data string.
        assertEquals("market://details?id=" + host.top().getPackageName(),
                shadowOf(host.top()).getNextStartedActivity().getDataString());

        // The back button leaves the section, and the grid label showing again confirms the way
        // back.
        host.settle(Duration.ofSeconds(1)).tap("back_btn").settle(Duration.ofSeconds(1));
        assertNotNull(shownText(host.top().getWindow().getDecorView(), "GENERAL"));
    }

    @Test
    public void languageQualityMoreAppsAndAboutOpenTheirPagesAndTheChosenQualityShowsInItsRow() {
        AppHost host = parentSettings();
        tapText(host, "GENERAL");
        host.settle(Duration.ofSeconds(1));
        // Parallel arrays: tapping rows[i] should open a page of class pages[i].
        int[] rows = {R.string.settings_language, R.string.settings_moreapps, R.string.settings_about};
        Class<?>[] pages = {LanguageFragment.class, MoreAppsFragment.class, AboutFragment.class};
        for (int i = 0; i < rows.length; i++) {
            tapText(host, host.top().getString(rows[i]));
            host.settle(Duration.ofSeconds(1));
            // The class name is the failure message, so a wrong page names the one that was
            // expected.
            assertTrue(pages[i].getSimpleName(), pages[i].isInstance(page(host)));
            host.tap("back_btn").settle(Duration.ofSeconds(1));
            // After back the container holds no fragment again, which the next row in the loop
            // relies on.
            assertEquals(null, page(host));
        }

        tapText(host, host.top().getString(R.string.settings_manage_quality));
        host.settle(Duration.ofSeconds(1));
        assertTrue(page(host) instanceof DownloadQualityFragment);
        // onScreen gives the view's rectangle on the screen, so the card and the views inside it
        // are compared in one set of coordinates.
        android.graphics.Rect card = LearningJobTest.onScreen(host.find("card_layout"));   // the title and the switch sit inside the card's border
        assertTrue(LearningJobTest.onScreen(host.find("sectionTitle")).top > card.top && LearningJobTest.onScreen(host.find("id_switch_btn")).right < card.right);
        if (!host.find("opt_best_lyt").isEnabled()) host.tap("id_switch_btn");   // "ask every time" is on: turn it off
        // Choosing the best option and leaving should carry the choice back to the quality row;
        // the check below expects the high-quality label there.
        host.tap("opt_best_lyt").tap("back_btn").settle(Duration.ofSeconds(1));
        assertEquals(null, page(host));
        // The label is found by exact text anywhere in the shown settings tree, not within that
        // one row.
        assertNotNull(shownText(host.top().getWindow().getDecorView(), host.top().getString(R.string.media_quality_high)));
    }

    /** The on/off image of the switch row with this title. */
    private static View switchOf(AppHost host, int title) {
        View v = shownText(host.top().getWindow().getDecorView(), host.top().getString(title));
        assertNotNull(v);
        while (!(v instanceof SettingsSwitchView)) v = (View) v.getParent();
        return v.findViewById(ViewIds.indicator);
    }

    @Test
    public void musicAndSoundSwitchesTurnTheMusicAndTheEffectsOff() {
        AppHost host = parentSettings();
        tapText(host, "GENERAL");
        host.settle(Duration.ofSeconds(1));
        // Music is playing on arrival, which makes the later check that it stopped meaningful.
        assertTrue(HomeExtrasJobTest.musicPlaying());
        for (int title : new int[] {R.string.settings_music, R.string.settings_sound}) {
            View row = (View) switchOf(host, title).getParent();          // the inner row shows whole within the switch row
            // Checks that the row has a height and is no taller than its parent, so it is not
            // clipped.
            assertTrue(row.getHeight() > 0 && row.getHeight() <= ((View) row.getParent()).getHeight());
        }
        // Tapping the indicator turns the music off, both in the stored preference and in actual
        // playback.
        switchOf(host, R.string.settings_music).performClick();
        host.settle(Duration.ofSeconds(1));
        assertFalse(PreferenceData.getInstance().getBooleanData("Game_music_key"));
        assertFalse(HomeExtrasJobTest.musicPlaying());

        ShadowApplication device = shadowOf(RuntimeEnvironment.getApplication());
        // Clears the recorded services, so the next started service is the one the sound switch
        // starts.
        device.clearStartedServices();
        switchOf(host, R.string.settings_sound).performClick();
        host.settle(Duration.ofSeconds(1));
        assertFalse(PreferenceData.getInstance().getBooleanData("Game_sound_key"));
        Intent toggle = device.getNextStartedService();
        assertEquals("syvinor.action.TOGGLE_SOUND", toggle.getAction());
        // The default of true means the test passes only if the intent carries false explicitly.
        assertFalse(toggle.getBooleanExtra("syvinor.param.IS_SOUND_ENABLED", true));
    }

    @Test
    public void feedbackGoesToTheMailAppAndWithoutOneTheParentIsTold() {
        AppHost host = parentSettings();
        tapText(host, "GENERAL");
        host.settle(Duration.ofSeconds(1));
        tapText(host, host.top().getString(R.string.settings_feedback));
        host.settle(Duration.ofSeconds(1));
        // Without an app that handles mail, the feedback row shows a dialog with the "not
        // installed" message instead of starting anything.
        assertEquals(host.top().getString(R.string.mail_client_not_installed_msg),
                ((TextView) AppHost.findInDialog("id_active_internet_inner_content_txt")).getText().toString());
        // The first dialog button dismisses it, so the second feedback tap starts from the plain
        // row list.
        AppHost.findInDialog("id_active_internet_connect_btn1").performClick();
        host.settle(Duration.ofSeconds(1));

        ComponentName mailApp = new ComponentName("org.example.mail", "org.example.mail.Compose");   // the device gets a mail app
        // The package manager resolves SENDTO with a mailto data scheme only to activities that
        // declare this filter, so adding it gives the feedback row a target.
        IntentFilter mailto = new IntentFilter(Intent.ACTION_SENDTO);
        mailto.addDataScheme("mailto");
        shadowOf(host.top().getPackageManager()).addActivityIfNotPresent(mailApp);
        shadowOf(host.top().getPackageManager()).addIntentFilterForActivity(mailApp, mailto);
        tapText(host, host.top().getString(R.string.settings_feedback));
        // Like share, feedback is wrapped in a chooser; the compose intent is inside EXTRA_INTENT.
        Intent compose = shadowOf(host.top()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The compose intent is addressed to the one registered mail package.
        assertEquals("org.example.mail", compose.getPackage());
        // The recipient is the first entry of EXTRA_EMAIL, and the subject starts with the fixed
        // "Feedback - " prefix.
        assertEquals("support@app.example", compose.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertTrue(compose.getStringExtra(Intent.EXTRA_SUBJECT).startsWith("Feedback - "));
    }

    @Test
    public void learningSectionOpensThePackManagerAndTheProgressReport() {
        AppHost host = parentSettings();
        // LEARNING is the section tile that holds the pack manager and the progress rows.
        tapText(host, "LEARNING");
        host.settle(Duration.ofSeconds(1));
        tapText(host, host.top().getString(R.string.manage_learning_packs_title));
        // Three seconds lets the new activity start before its type is checked.
        host.settle(Duration.ofSeconds(3));
        assertTrue(host.top() instanceof LearnParentActivity);
        // onBackPressed is called directly on the activity, and the settings screen should come
        // back to the top.
        host.top().onBackPressed();
        host.settle(Duration.ofSeconds(2));
        assertTrue(host.top() instanceof ManageSettingsActivity);

        tapText(host, host.top().getString(R.string.settings_progress));
        host.settle(Duration.ofSeconds(3));
        assertTrue(host.top() instanceof ProgressReportActivity);
    }
}
