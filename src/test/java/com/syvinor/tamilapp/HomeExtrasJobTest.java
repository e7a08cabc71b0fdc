/*
 * Drives the home screen of a user who has not paid, then checks the music toggle, the what's-new
 * dialog, the custom ad's parental gate, the forced update and the button sound effects.
 * unpaidAtHome is called repeatedly within one test, and each start sees the preferences left by
 * the starts before it. Later starts rely on this: the what's-new dialog appears only on the
 * second start, and the ad needs the session count. Private players in BackgroundMusicPlayer and
 * SoundService are read through reflection so the tests can check playback directly.
 */
package com.syvinor.tamilapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.MediaPlayer;
import androidx.fragment.app.FragmentActivity;
import com.syvinor.tamilapp.activity.ForceUpdateActivity;
import com.syvinor.tamilapp.activity.HomeActivity;
import com.syvinor.tamilapp.service.SoundService;
import com.syvinor.tamilapp.utility.BackgroundMusicPlayer;
import com.syvinor.tamilapp.utility.CustomAdHolder;
import com.syvinor.tamilapp.utility.PreferenceData;
import java.time.Duration;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

/** Home extras (music toggle, what's new, force update) and sound effects and background music. */
@RunWith(RobolectricTestRunner.class)
public class HomeExtrasJobTest {

    /** From the launcher past the purchase screen ("continue free") to home. */
    static AppHost unpaidAtHome() {
        // Settles long enough for the launcher to route either to the purchase screen or straight
        // home.
        AppHost host = new AppHost().launch().settle(Duration.ofSeconds(20));
        // once the device's offer record is known, a start goes straight home
        return host.top() instanceof HomeActivity ? host : host.tap("id_ch_back").settle(Duration.ofSeconds(3));
    }

    /**
     * Two taps on the speaker flip both the stored preference and the player: off after the first
     * tap, on again after the second.
     */
    @Test
    public void speakerTurnsTheBackgroundMusicOffAndOn() {
        AppHost host = unpaidAtHome();
        assertTrue(musicPlaying());
        host.tap("id_ch_right_start").settle(Duration.ofSeconds(1));
        assertFalse(PreferenceData.getInstance().getBooleanData("Game_music_key"));
        assertFalse(musicPlaying());
        host.tap("id_ch_right_start").settle(Duration.ofSeconds(1));
        assertTrue(PreferenceData.getInstance().getBooleanData("Game_music_key"));
        assertTrue(musicPlaying());
    }

    @Test
    public void aReturningUserSeesTheWhatsNewVideosAtMostOnceAWeek() {
        // Three starts in one test: the first only records the visit, the second shows the videos,
        // and the third, in the same week, shows nothing.
        assertNull(whatsNew(unpaidAtHome().settle(Duration.ofSeconds(2))));   // the first start only notes it
        AppHost host = unpaidAtHome().settle(Duration.ofSeconds(2));
        assertTrue(host.top() instanceof HomeActivity);
        assertNotNull(whatsNew(host));
        assertNull(whatsNew(unpaidAtHome().settle(Duration.ofSeconds(2))));   // the next start, the same week
    }

    @Test
    public void theCustomAdOpensItsLinkOnlyPastTheParentalGate() {
        // Both earlier starts are made first so the what's-new dialog does not cover the ad in the
        // loop.
        unpaidAtHome();   // the first start
        unpaidAtHome();   // the what's-new videos
        AppHost host = null;
        Object ad = null;
        // each start the config picks one of its ads at random; every third session may show it
        // (not an ad for an app that is installed)
        for (int i = 0; i < 16 && ad == null; i++) {
            // Resets the session count before every start so that each try lands on a session that
            // may show the ad; up to 16 starts allow for the config's random pick.
            PreferenceData.getInstance().setData("session_count", 2);
            host = unpaidAtHome().settle(Duration.ofSeconds(3));
            // The ad dialog is found under the fragment tag "HomeActivity".
            ad = ((FragmentActivity) host.top()).getSupportFragmentManager().findFragmentByTag("HomeActivity");
        }
        assertNotNull(ad);
        AppHost.findInDialog("frame").performClick();
        host.settle(Duration.ofSeconds(1)).answerParentalQuestion(false);
        // A wrong answer at the gate must start no web page.
        assertNull(nextBrowserPage());
        host.settle(Duration.ofSeconds(1)).answerParentalQuestion(true);
        // After the right answer, the page opened is the ad's image link.
        assertEquals(CustomAdHolder.INSTANCE.getCustomadDetails().getImageLink(), nextBrowserPage().getDataString());
    }

    /** The next web page the app asked the system to show, if any. */
    private static Intent nextBrowserPage() {
        // Drains the started activities and skips any that are not ACTION_VIEW; drained intents
        // cannot be read again.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (Intent.ACTION_VIEW.equals(i.getAction())) return i;
        }
        return null;
    }

    @Test
    public void anOlderInstalledVersionIsSentToTheStore() {
        Application app = RuntimeEnvironment.getApplication();
        // Setting the installed versionCode to 0 makes the app see an older version on its next
        // start.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 0;
        AppHost host = unpaidAtHome();
        assertTrue(host.top() instanceof ForceUpdateActivity);
        host.tap("id_premium_button");
        // Peeking leaves the store intent in the queue.
        Intent store = shadowOf(host.top()).peekNextStartedActivity();
        assertEquals("market://details?id=" + app.getPackageName(), store.getDataString());
    }

    @Test
    public void buttonsPlayTheirSoundWhileEffectsAreOn() throws Exception {
        AppHost host = unpaidAtHome();
        ShadowApplication device = shadowOf(RuntimeEnvironment.getApplication());
        // Clearing first makes the next started service the one from the button tap.
        device.clearStartedServices();
        host.tap("id_ch_right_start").settle(Duration.ofSeconds(1));
        Intent click = device.getNextStartedService();
        assertNotNull(click);
        // Robolectric only records startService intents, so the service is built and handed the
        // click intent by hand.
        ServiceController<SoundService> service = Robolectric.buildService(SoundService.class, click).create().startCommand(0, 1);
        // Players are keyed by raw resource id, so the click sound can be looked up directly.
        MediaPlayer player = players(service.get()).get(R.raw.gamebuttonclicked);
        assertTrue(player != null && player.isPlaying());

        SoundService.Companion.toggleEffects(RuntimeEnvironment.getApplication(), false);   // effects off in settings
        // Delivers the toggle intent that toggleEffects started to the same service instance.
        service.withIntent(device.getNextStartedService()).startCommand(0, 2);
        // Emptying the map first means the empty check after the replayed click shows that no
        // player was created.
        players(service.get()).clear();
        service.withIntent(click).startCommand(0, 3);
        assertTrue(players(service.get()).isEmpty());

        // With the sound preference off, a tap must start no service at all.
        PreferenceData.getInstance().setBooleanData("Game_sound_key", false);   // sound off: no effect is asked for
        device.clearStartedServices();
        host.tap("id_ch_right_start").settle(Duration.ofSeconds(1));
        assertNull(device.getNextStartedService());
    }

    private static Object whatsNew(AppHost host) {
        return ((FragmentActivity) host.top()).getSupportFragmentManager().findFragmentByTag("WhatsNewVideoDialogFragment");
    }

    static boolean musicPlaying() {
        try {
            // A missing field fails with IllegalStateException, and a null player counts as not
            // playing.
            java.lang.reflect.Field f = BackgroundMusicPlayer.class.getDeclaredField("mAppBackgroundMediaPlayer");
            f.setAccessible(true);
            MediaPlayer mp = (MediaPlayer) f.get(BackgroundMusicPlayer.getInstance());
            return mp != null && mp.isPlaying();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static Map<Object, MediaPlayer> players(SoundService s) throws ReflectiveOperationException {
        // Reads the service's private map of players.
        java.lang.reflect.Field f = SoundService.class.getDeclaredField("mTempMediaPlayers");
        f.setAccessible(true);
        return (Map<Object, MediaPlayer>) f.get(s);
    }
}
