package com.syvinor.tamilapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import com.spotify.sdk.android.auth.LoginActivity;
import com.syvinor.tamilapp.activity.HomeActivity;
import com.syvinor.tamilapp.spotify.SpotifyAudioController;
import com.syvinor.tamilapp.spotify.SpotifyFragment;
import com.syvinor.tamilapp.spotify.SpotifyLoginActivity;
import java.time.Duration;
import java.util.UUID;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Music: parental gate, Spotify sign-in (auth library), playlist and follow from the stub's Web API, play/pause. */
@RunWith(RobolectricTestRunner.class)
public class MusicJobTest {

    /** The device has the Spotify app (the App Remote stand-in plays its part). */
    static void installSpotify() {
        PackageInfo p = new PackageInfo();
        p.packageName = "com.spotify.music";
        p.applicationInfo = new ApplicationInfo();
        p.applicationInfo.packageName = p.packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(p);
    }

    /** Taps a home icon by its tag (VIDEO, MUSIC, FUN_LEARNING), then lets its wobble end. */
    static void tapHomeIcon(AppHost host, String tag) {
        tapTag(host, tag);
        host.settle(Duration.ofSeconds(2));
    }

    /** Taps the clickable view on the top screen that carries this tag (keypad digits; findViewWithTag may meet a label first). */
    static void tapTag(AppHost host, String tag) {
        View v = tagged(host.top().getWindow().getDecorView(), tag);
        assertNotNull("nothing tagged " + tag, v);
        v.performClick();
        host.settle(Duration.ofMillis(200));
    }

    /** Taps the button of the dialog shown last that shows this text. */
    static void tapDialogText(AppHost host, String text) {
        View v = withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
        assertNotNull("no dialog button " + text + " in " + dialogText(), v);
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
        host.settle(Duration.ofSeconds(1));
    }

    private static View withText(View v, String text) {
        if (v instanceof TextView && text.equalsIgnoreCase(((TextView) v).getText().toString().trim())) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = withText(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        return null;
    }

    private static View tagged(View v, String tag) {
        if (tag.equals(v.getTag()) && v.hasOnClickListeners()) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = tagged(((ViewGroup) v).getChildAt(i), tag);
                if (f != null) return f;
            }
        return null;
    }

    /** All texts of the dialog shown last. */
    static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        StringBuilder b = new StringBuilder();
        if (d != null && d.isShowing()) texts(d.getWindow().getDecorView(), b);
        return b.toString();
    }

    private static void texts(View v, StringBuilder b) {
        if (v instanceof TextView) b.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), b);
    }

    /** From home to the Spotify sign-in page: MUSIC icon, parental question, connect button, question again. */
    private static AppHost toSignInPage() {
        AppHost host = AppHost.paidUserAtHome();
        tapHomeIcon(host, "MUSIC");
        host.answerParentalQuestion(true).settle(Duration.ofSeconds(1));
        assertTrue(host.top() instanceof SpotifyLoginActivity);
        host.settle(Duration.ofSeconds(1)).tap("id_app_btn").settle(Duration.ofSeconds(1));
        host.answerParentalQuestion(true).settle(Duration.ofSeconds(1));
        return host;
    }

    /**
     * The person signs in on Spotify's page in the auth library's web view; the page then goes to the
     * app's redirect URI, as Spotify's accounts service does (with a fresh code, or with an error).
     */
    private static void signInOnWebPage(AppHost host, String result) {
        assertTrue(host.top() instanceof LoginActivity);
        WebView page = webView(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        Uri asked = Uri.parse(shadowOf(page).getLastLoadedUrl());
        assertEquals("accounts.spotify.com", asked.getHost());
        assertEquals("code", asked.getQueryParameter("response_type"));
        String redirect = asked.getQueryParameter("redirect_uri") + "?" + result
                + (asked.getQueryParameter("state") == null ? "" : "&state=" + asked.getQueryParameter("state"));
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, redirect);
        host.settle(Duration.ofSeconds(1));
    }

    private static WebView webView(View v) {
        if (v instanceof WebView) return (WebView) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                WebView w = webView(((ViewGroup) v).getChildAt(i));
                if (w != null) return w;
            }
        return null;
    }

    @Test
    public void signInShowsThePlaylistPlaysItAndFollowsIt() {
        installSpotify();
        AppHost host = toSignInPage();
        signInOnWebPage(host, "code=" + UUID.randomUUID());
        host.settle(Duration.ofSeconds(2));
        assertTrue(host.top() instanceof HomeActivity);

        FragmentActivity home = (FragmentActivity) host.top();
        SpotifyFragment list = (SpotifyFragment) home.getSupportFragmentManager().findFragmentByTag("SpotifyFragment");
        RecyclerView tracks = list.requireView().findViewById(R.id.recycler);
        TextView follow = list.requireView().findViewById(R.id.btn_follow);
        host.settleUntil(() -> follow.getText().length() > 0, Duration.ofSeconds(60));    // token, playlist, user, follow state
        host.settleUntil(() -> tracks.getAdapter().getItemCount() == 12, Duration.ofSeconds(60));   // the stub's 12 tracks, in pages of 5
        assertEquals(12, tracks.getAdapter().getItemCount());
        assertTrue(((TextView) list.requireView().findViewById(R.id.album_songs_count)).getText().toString().startsWith("12 songs"));

        SpotifyAudioController player = (SpotifyAudioController) home.getSupportFragmentManager().findFragmentByTag(SpotifyAudioController.Companion.getTAG());
        assertTrue(player.isPlayerStatePlaying());                    // the playlist plays from its first track
        assertEquals("Twinkle Twinkle Little Star - Kid Songs Choir",   // the stub catalogue's first track, 1:42 long
                ((TextView) player.requireView().findViewById(R.id.current_context_label)).getText().toString());
        assertEquals("1:42", ((TextView) player.requireView().findViewById(R.id.id_spotify_duration)).getText().toString());
        View page = home.findViewById(R.id.id_spotify_container), fullBar = player.requireView().findViewById(R.id.spotify_player_cont_lyt);
        assertTrue(fullBar.isShown() && page.getY() + page.getHeight() <= home.findViewById(R.id.id_spotify_controller_container).getY());  // the full bar shows below the playlist
        player.requireView().findViewById(R.id.play_pause_button).performClick();
        host.settle(Duration.ofSeconds(1));
        assertFalse(player.isPlayerStatePlaying());

        String before = follow.getText().toString();                 // the stub keeps the follow state between runs
        follow.performClick();
        host.settleUntil(() -> !before.equals(follow.getText().toString()), Duration.ofSeconds(60));
        assertNotEquals(before, follow.getText().toString());
        assertTrue(follow.getText().toString().matches("Follow|Following"));

        home.onBackPressed();                                         // the playlist closes: home shows the compact bar
        host.settle(Duration.ofSeconds(1));
        View icons = home.findViewById(R.id.horizontalScroll), bar = home.findViewById(R.id.id_spotify_controller_container);
        assertTrue(bar.isShown() && icons.getY() + icons.getHeight() <= bar.getY());   // the bar sits below the icons
    }

    @Test
    public void signInThatFailsThreeTimesEndsInAMessageAndWithoutTheSpotifyAppNothingStarts() {
        installSpotify();
        AppHost host = toSignInPage();
        for (int attempt = 0; attempt < 3; attempt++) signInOnWebPage(host, "error=access_denied");
        assertTrue(host.top() instanceof SpotifyLoginActivity);
        assertTrue(dialogText(), dialogText().contains(host.top().getString(R.string.al_spotify_app_connect_failed_msg)));

        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).deletePackage("com.spotify.music");
        host.top().onBackPressed();
        host.settle(Duration.ofSeconds(2));
        assertTrue(host.top() instanceof HomeActivity);
        tapHomeIcon(host, "MUSIC");
        host.answerParentalQuestion(true).settle(Duration.ofSeconds(1));
        host.settle(Duration.ofSeconds(1)).tap("id_app_btn").settle(Duration.ofSeconds(1));
        host.answerParentalQuestion(true).settle(Duration.ofSeconds(1));
        assertTrue(host.top() instanceof SpotifyLoginActivity);       // no sign-in page: the app asks for Spotify
        assertTrue(dialogText(), dialogText().contains(host.top().getString(R.string.al_spotify_app_required_title)));
    }
}
