package com.syvinor.tamilapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import appstate.AppState;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;
import com.syvinor.tamilapp.activity.VideoPlayerActivity;
import com.syvinor.tamilapp.activity.YTHomeActivity;
import com.syvinor.tamilapp.activity.YTSearchActivity;
import com.syvinor.tamilapp.adapter.YtCatVideoListAdapter;
import com.syvinor.tamilapp.manager.FileManager;
import com.syvinor.tamilapp.manager.SharedComponentsManager;
import com.syvinor.tamilapp.model.VideoLibrary;
import com.syvinor.tamilapp.timer.TimesUpActivity;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** J5 video list and download, J6 player, J7 search, J8 times-up lock (sleep timer). */
@RunWith(RobolectricTestRunner.class)
public class VideoJobTest {

    /** A fresh process: the app's video library and download bookkeeping start empty (Robolectric keeps classes loaded). */
    @Before
    public void freshInstall() throws Exception {
        AppHost.freshProcess();
        java.lang.reflect.Field library = VideoLibrary.class.getDeclaredField("mInstance");
        library.setAccessible(true);
        library.set(null, null);
        AppState.mDownloadVideoTaskAsync.clear();
        AppState.mVideoDownloadProgressMap.clear();
        AppState.OriginalVideoCurrentlyDownloading = null;
        AppState.downloadAlreadyStarted = false;
    }

    /** What the player is given to play, in order, and the states it goes through. */
    private static final class Watch implements Player.Listener {
        final List<String> items = new ArrayList<>();
        final List<Integer> states = new ArrayList<>();
        final List<PlaybackException> errors = new ArrayList<>();

        @Override
        public void onMediaItemTransition(MediaItem item, int reason) {
            if (item != null) items.add(item.localConfiguration.uri.toString());
        }

        @Override
        public void onPlaybackStateChanged(int state) {
            states.add(state);
        }

        @Override
        public void onPlayerError(PlaybackException error) {
            errors.add(error);
        }
    }

    /** Taps a row and watches the player screen it opens, from before its first video is set. */
    private static Watch openPlayer(AppHost host, RecyclerView list, int row) {
        list.getChildAt(row).performClick();
        host.settle(Duration.ofMillis(100));
        assertTrue(host.top() instanceof VideoPlayerActivity);
        Watch watch = new Watch();
        player(host).addListener(watch);
        host.settleUntil(() -> !watch.items.isEmpty(), Duration.ofSeconds(5));
        return watch;
    }

    /** Home's VIDEO icon as a paying user: the category list. */
    private static AppHost videoList() {
        AppHost host = AppHost.paidUserAtHome();
        host.tapTagged("VIDEO").settle(Duration.ofSeconds(3));
        assertTrue(host.top() instanceof YTHomeActivity);
        return host;
    }

    private static List<String> rowIds(AppHost host) {
        return ((YtCatVideoListAdapter) ((RecyclerView) host.find("id_video_list_recycler")).getAdapter()).getMyPlaylistId();
    }

    /** Taps a row that is not downloaded, picks the middle quality in the question that follows, waits for the file. */
    private static String download(AppHost host, int row) {
        String id = rowIds(host).get(row);
        ((RecyclerView) host.find("id_video_list_recycler")).getChildAt(row).performClick();
        host.settle(Duration.ofSeconds(1));
        ShadowDialog.getLatestDialog().findViewById(501).performClick();
        host.settleUntil(() -> VideoLibrary.getInstance().getDownloadedVideoList().contains(id), Duration.ofSeconds(20));
        return id;
    }

    private static Player player(AppHost host) {
        return ((PlayerView) host.find("videoSurface")).getPlayer();
    }

    private static String hlsUrl(String id) {
        return VideoLibrary.getInstance().getmBaseHlsUrl() + id + "/" + id + ".m3u8";
    }

    /** The grown-up challenge screen: types the digits its words spell. */
    private static void answerGrownUps(AppHost host) {
        List<String> words = Arrays.asList(host.top().getResources().getStringArray(R.array.zero_to_nine_num_text));
        for (String w : ((TextView) host.find("id_numbers_txt")).getText().toString().split(", ")) {
            host.tapTagged(String.valueOf(words.indexOf(w)));
        }
        host.settle(Duration.ofSeconds(2));
    }

    @Test
    public void aVideoTappedInTheListDownloadsFromTheServerIsStoredEncryptedAndPlaysFromTheDevice() throws Exception {
        AppHost host = videoList();
        String id = download(host, 0);

        String fileName = VideoLibrary.getInstance().getVideoPropertyList(id).getmVideoUrl();
        File stored = new File(FileManager.getInstance().getOriginalVideoDir(), fileName);
        byte[] served;
        try (InputStream in = new URL(VideoLibrary.getInstance().getmBaseMobileVideoUrl() + fileName).openStream()) {
            served = in.readAllBytes();
        }
        byte[] kept = Files.readAllBytes(stored.toPath());
        assertEquals(served.length, kept.length);
        assertFalse(Arrays.equals(served, kept));

        Watch watch = openPlayer(host, (RecyclerView) host.find("id_video_list_recycler"), 0);
        assertEquals(stored.getPath(), watch.items.get(0));
        // the player reads the stored file back through its decrypting source (a wrong key fails its extractor)
        host.settleUntil(() -> watch.states.contains(Player.STATE_ENDED) || !watch.errors.isEmpty(), Duration.ofSeconds(10));
        assertEquals("[]", watch.errors.toString());
        assertTrue(watch.states.contains(Player.STATE_ENDED));
    }

    @Test
    public void thePlayerStreamsTheNextVideoOverHlsGoesBackToTheLocalCopyAndLocksItsControls() {
        AppHost host = videoList();
        List<String> order = new ArrayList<>(rowIds(host));
        String id = download(host, 1);
        Watch watch = openPlayer(host, (RecyclerView) host.find("id_video_list_recycler"), 1);
        String local = watch.items.get(0);
        assertTrue(local.startsWith(FileManager.getInstance().getOriginalVideoDir().getPath()));
        order.remove(id);

        host.tap("id_vp_right_arrow").settleUntil(() -> watch.items.size() > 1, Duration.ofSeconds(5));
        assertTrue(watch.items.get(1), order.stream().anyMatch(other -> hlsUrl(other).equals(watch.items.get(1))));
        host.tap("id_vp_left_arrow").settleUntil(() -> watch.items.size() > 2, Duration.ofSeconds(5));
        assertEquals(local, watch.items.get(2));

        host.tap("id_fullscreen_lock_btn1").settle(Duration.ofSeconds(1));
        View unlock = host.find("id_fullscreen_lock_btn_temp");
        assertEquals(View.VISIBLE, unlock.getVisibility());
        assertTrue(((VideoPlayerActivity) host.top()).mVideoPlayerFragment.isLockEnabled);
        unlock.performLongClick();
        host.settle(Duration.ofSeconds(1));
        assertFalse(((VideoPlayerActivity) host.top()).mVideoPlayerFragment.isLockEnabled);
    }

    @Test
    public void theSleepTimerEndsInTheTimesUpScreenThatOnlyAGrownUpCloses() {
        AppHost host = videoList();
        download(host, 0);
        openPlayer(host, (RecyclerView) host.find("id_video_list_recycler"), 0);

        // the player's timer lock: its only way in (the player's code keeps this button GONE)
        host.tap("id_fullscreen_lock_btn").settle(Duration.ofSeconds(2));
        answerGrownUps(host);
        assertTrue(host.top() instanceof VideoPlayerActivity);
        assertTrue(host.find("id_start_timer_img_btn").isShown());   // the limit panel, set to one minute
        host.tap("id_start_timer_img_btn").settle(Duration.ofSeconds(30));
        assertFalse(host.find("id_start_timer_img_btn").isShown());
        assertTrue(host.top() instanceof VideoPlayerActivity);
        host.settle(Duration.ofSeconds(35));
        assertTrue(host.top() instanceof TimesUpActivity);

        host.top().onBackPressed();
        host.settle(Duration.ofSeconds(1));
        assertTrue(host.top() instanceof TimesUpActivity);
        host.tap("id_times_up_lock_btn").settle(Duration.ofSeconds(2));
        answerGrownUps(host);
        assertTrue(host.top() instanceof VideoPlayerActivity);
    }

    @Test
    public void theSearchScreenListsTheVideosWhoseNameOrTagsHoldTheTypedWordAndPlaysOne() throws Exception {
        AppHost host = AppHost.paidUserAtHome();
        host.start(new Intent(RuntimeEnvironment.getApplication(), YTSearchActivity.class), -1).settle(Duration.ofSeconds(2));
        RecyclerView list = (RecyclerView) host.find("my_recycler_view");
        assertTrue(list.getAdapter().getItemCount() > 2);

        ((TextView) host.find("id_yt_search_edit")).setText("அம்மா");
        Thread.sleep(800);   // the box waits for a pause in typing, measured on the wall clock
        host.settle(Duration.ofSeconds(2));
        List<String> found = ((YtCatVideoListAdapter) list.getAdapter()).getMyPlaylistId();
        assertEquals(Arrays.asList("POP_TA_001", "RHY_TA_002"), found);
        assertEquals(2, list.getAdapter().getItemCount());

        assertEquals(hlsUrl("RHY_TA_002"), openPlayer(host, list, 1).items.get(0));
    }

    @Test
    public void aDownloadedVideoIsDeletedFromItsRowMenuOnceThePersonSaysYes() {
        AppHost host = videoList();
        String id = download(host, 0);
        File stored = new File(FileManager.getInstance().getOriginalVideoDir(), VideoLibrary.getInstance().getVideoPropertyList(id).getmVideoUrl());
        assertTrue(stored.exists());

        host.settle(Duration.ofSeconds(1));
        ((RecyclerView) host.find("id_video_list_recycler")).getChildAt(0).findViewById(R.id.pop_up_text).performClick();
        host.settle(Duration.ofSeconds(1));
        TextView menuItem = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.down_txt);
        assertEquals(host.top().getString(R.string.popup_delete), menuItem.getText().toString());
        menuItem.performClick();
        host.settle(Duration.ofSeconds(1));
        AppHost.findInDialog("id_active_internet_connect_btn1").performClick();   // yes
        host.settle(Duration.ofSeconds(1));
        assertFalse(stored.exists());
        assertFalse(VideoLibrary.getInstance().getDownloadedVideoList().contains(id));
    }

    @Test
    public void withoutANetworkATappedVideoIsNotDownloadedAndThePersonIsTold() {
        AppHost host = videoList();
        String id = rowIds(host).get(0);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        ((RecyclerView) host.find("id_video_list_recycler")).getChildAt(0).performClick();
        host.settle(Duration.ofSeconds(2));
        assertTrue(SharedComponentsManager.getInstance().getSubscriptionValidation().checkActiveInternetViewShown(host.top()));
        assertFalse(AppState.mDownloadVideoTaskAsync.containsKey(id));
        assertFalse(VideoLibrary.getInstance().getDownloadedVideoList().contains(id));
    }
}
