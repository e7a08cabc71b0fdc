/*
 * Robolectric tests of the video section as a paying user: the category list; downloads that are
 * stored encrypted and played back from the device; streaming the next video over HLS; quality
 * choices; the locked full screen; the sleep timer's times-up screen; search; the category
 * drop-down; deleting a download; and a tap without a network. freshInstall resets the
 * VideoLibrary singleton and AppState's static download records before each test, because loaded
 * classes keep their statics between tests. openPlayer attaches a Watch before the player's first
 * item arrives, so every item, state and error is recorded in order. Steps reach each screen by
 * tapping, then let posted work run with settle or settleUntil.
 */
package com.syvinor.tamilapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Rect;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.net.ConnectivityManager;
import appstate.AppState;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Tracks;
import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.source.MediaLoadData;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.ui.StyledPlayerView;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;

/** Video list and download, player, search, times-up lock (sleep timer). */
@RunWith(RobolectricTestRunner.class)
public class VideoJobTest {

    /** A fresh process: the app's video library and download bookkeeping start empty (Robolectric keeps classes loaded). */
    @Before
    public void freshInstall() throws Exception {
        // Runs AppHost's own reset first, then clears the video state that reset does not cover.
        AppHost.freshProcess();
        // Reflection sets the private static mInstance to null, so the next getInstance builds a
        // new, empty library.
        java.lang.reflect.Field library = VideoLibrary.class.getDeclaredField("mInstance");
        library.setAccessible(true);
        library.set(null, null);
        // These statics would otherwise carry an earlier test's download as still running or
        // already started.
        AppState.mDownloadVideoTaskAsync.clear();
        AppState.mVideoDownloadProgressMap.clear();
        AppState.OriginalVideoCurrentlyDownloading = null;
        AppState.downloadAlreadyStarted = false;
    }

    /** What the player is given to play, in order, and the states it goes through. */
    private static final class Watch implements Player.Listener {
        /**
         * Each list keeps arrival order, so tests can check an item by its position, as in
         * items.get(2).
         */
        final List<String> items = new ArrayList<>();
        final List<Integer> states = new ArrayList<>();
        final List<PlaybackException> errors = new ArrayList<>();

        @Override
        public void onMediaItemTransition(MediaItem item, int reason) {
            // A null item is skipped; the recorded value is the item's URI, a file path for a
            // local copy and a URL for a stream.
            if (item != null) items.add(item.localConfiguration.uri.toString());
        }

        @Override
        public void onPlaybackStateChanged(int state) {
            // Every state change is kept, repeats included, so tests can ask whether a state such
            // as ENDED was ever reached.
            states.add(state);
        }

        @Override
        public void onPlayerError(PlaybackException error) {
            errors.add(error);
        }
    }

    /** Taps a row and watches the player screen it opens, from before its first video is set. */
    private static Watch openPlayer(AppHost host, RecyclerView list, int row) {
        // getChildAt counts attached children from the top of the visible list, so row 0 is the
        // first row on screen.
        list.getChildAt(row).performClick();
        // A short settle: enough to start the player activity, but short enough that the listener
        // is added before the first item is set.
        host.settle(Duration.ofMillis(100));
        assertTrue(host.top() instanceof VideoPlayerActivity);
        Watch watch = new Watch();
        player(host).addListener(watch);
        // Up to 30 seconds for the first item; the Watch returned already holds it at index 0.
        host.settleUntil(() -> !watch.items.isEmpty(), Duration.ofSeconds(30));
        return watch;
    }

    /** Home's VIDEO icon as a paying user: the category list. */
    private static AppHost videoList() {
        AppHost host = AppHost.paidUserAtHome();
        // The tagged VIDEO icon on home opens the category list for a paying user.
        host.tapTagged("VIDEO").settle(Duration.ofSeconds(3));
        assertTrue(host.top() instanceof YTHomeActivity);
        return host;
    }

    private static List<String> rowIds(AppHost host) {
        // The adapter's playlist ids, which tests read to name the videos they expect.
        return ((YtCatVideoListAdapter) ((RecyclerView) host.find("id_video_list_recycler")).getAdapter()).getMyPlaylistId();
    }

    /** Taps a row that is not downloaded, picks the middle quality in the question that follows, waits for the file. */
    private static String download(AppHost host, int row) {
        // Reads the id before the tap, since the download is identified by id and not by row.
        String id = rowIds(host).get(row);
        ((RecyclerView) host.find("id_video_list_recycler")).getChildAt(row).performClick();
        host.settle(Duration.ofSeconds(1));
        // Clicks the view with id 501 in the newest dialog, which answers the quality question.
        ShadowDialog.getLatestDialog().findViewById(501).performClick();
        // The download is complete once its id is in the library's downloaded list; up to 20
        // seconds.
        host.settleUntil(() -> VideoLibrary.getInstance().getDownloadedVideoList().contains(id), Duration.ofSeconds(20));
        return id;
    }

    private static Player player(AppHost host) {
        // The player is read from the videoSurface view each time, so every call sees the player
        // attached to it now.
        return ((PlayerView) host.find("videoSurface")).getPlayer();
    }

    private static String hlsUrl(String id) {
        // For example, for id RHY_TA_002 the URL is the base HLS URL followed by
        // "RHY_TA_002/RHY_TA_002.m3u8".
        return VideoLibrary.getInstance().getmBaseHlsUrl() + id + "/" + id + ".m3u8";
    }

    /** The device has an H.264 decoder (Robolectric's has none), so a stream's picture track can be chosen. */
    private static void deviceDecodesH264() {
        // Declares a 1920×1080 AVC format with High profile at level 5.2, so the decoder reports
        // it can handle streams up to that size.
        MediaFormat format = new MediaFormat();
        format.setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_VIDEO_AVC);
        format.setInteger(MediaFormat.KEY_WIDTH, 1920);
        format.setInteger(MediaFormat.KEY_HEIGHT, 1080);
        MediaCodecInfo.CodecProfileLevel level = new MediaCodecInfo.CodecProfileLevel();
        level.profile = MediaCodecInfo.CodecProfileLevel.AVCProfileHigh;
        level.level = MediaCodecInfo.CodecProfileLevel.AVCLevel52;
        // Adds the decoder to the codec list the player queries; it must run before the player is
        // built to be seen.
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("device.avc.decoder")
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(format)
                        .setProfileLevels(new MediaCodecInfo.CodecProfileLevel[] {level})
                        .setColorFormats(new int[] {MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible}).build())
                .build());
        // Both buffers are 1 << 20 = 1,048,576 bytes, and decoding only copies each input buffer
        // to the output.
        ShadowMediaCodec.addDecoder("device.avc.decoder", new ShadowMediaCodec.CodecConfig(1 << 20, 1 << 20, (in, out) -> out.put(in)));
    }

    /** How many of the stream's picture variants the player may choose from now. */
    private static int selectedVariants(Player player) {
        // Only the first video group is counted; with no video group the result is 0.
        for (Tracks.Group group : player.getCurrentTracks().getGroups()) {
            if (group.getType() != C.TRACK_TYPE_VIDEO) continue;
            int n = 0;
            for (int i = 0; i < group.length; i++) if (group.isTrackSelected(i)) n++;
            // Counts selected tracks, so under adaptive selection the number is how many variants
            // the player may switch among.
            return n;
        }
        return 0;
    }

    /** The top screen's view with this id name is drawn, whole, on the screen. */
    private static void assertOnScreen(AppHost host, String idName) {
        assertOnScreen(idName, host.find(idName));
    }

    /** The view is drawn, whole, on the screen. */
    private static void assertOnScreen(String name, View v) {
        Rect seen = new Rect();
        // The visible rectangle must match the view's full width and height, so a view partly
        // clipped by the screen or its parents fails.
        assertTrue(name, v.isShown() && v.getGlobalVisibleRect(seen) && seen.width() == v.getWidth() && seen.height() == v.getHeight());
    }

    /** The grown-up challenge screen: types the digits its words spell. */
    private static void answerGrownUps(AppHost host) {
        // The word list is indexed by digit, so the word at index 7 maps to the button tagged "7".
        List<String> words = Arrays.asList(host.top().getResources().getStringArray(R.array.zero_to_nine_num_text));
        // The prompt lists its number words separated by ", ", and each is tapped in order.
        for (String w : ((TextView) host.find("id_numbers_txt")).getText().toString().split(", ")) {
            host.tapTagged(String.valueOf(words.indexOf(w)));
        }
        // Two seconds lets the challenge close and the screen it guards act on the answer.
        host.settle(Duration.ofSeconds(2));
    }

    @Test
    public void aVideoTappedInTheListDownloadsFromTheServerIsStoredEncryptedAndPlaysFromTheDevice() throws Exception {
        AppHost host = videoList();
        // Row 0 is downloaded first, since playback from the device needs a stored file.
        String id = download(host, 0);

        String fileName = VideoLibrary.getInstance().getVideoPropertyList(id).getmVideoUrl();
        File stored = new File(FileManager.getInstance().getOriginalVideoDir(), fileName);
        byte[] served;
        // Fetches the same file from the server, to compare it with the stored copy byte for byte.
        try (InputStream in = new URL(VideoLibrary.getInstance().getmBaseMobileVideoUrl() + fileName).openStream()) {
            served = in.readAllBytes();
        }
        byte[] kept = Files.readAllBytes(stored.toPath());
        // Equal lengths with different bytes show that the copy was transformed byte for byte, not
        // truncated or padded.
        assertEquals(served.length, kept.length);
        assertFalse(Arrays.equals(served, kept));

        Watch watch = openPlayer(host, (RecyclerView) host.find("id_video_list_recycler"), 0);
        // The first item handed to the player is the stored file's own path.
        assertEquals(stored.getPath(), watch.items.get(0));
        // the player reads the stored file back through its decrypting source (a wrong key fails its extractor)
        host.settleUntil(() -> watch.states.contains(Player.STATE_ENDED) || !watch.errors.isEmpty(), Duration.ofSeconds(60));
        // Comparing with "[]" prints any errors in the failure message.
        assertEquals("[]", watch.errors.toString());
        assertTrue(watch.states.contains(Player.STATE_ENDED));
    }

    @Test
    public void thePlayerStreamsTheNextVideoOverHlsGoesBackToTheLocalCopyAndLocksItsControls() {
        AppHost host = videoList();
        // Copied before the download, which can change the adapter's list.
        List<String> order = new ArrayList<>(rowIds(host));
        String id = download(host, 1);
        Watch watch = openPlayer(host, (RecyclerView) host.find("id_video_list_recycler"), 1);
        String local = watch.items.get(0);
        assertTrue(local.startsWith(FileManager.getInstance().getOriginalVideoDir().getPath()));
        // The remaining ids are the videos that could stream next.
        order.remove(id);

        // the local clip ends (the host may end it at once) and the player moves on to the next video, streamed; that
        // clip (2 s) is paused once it plays, and stays paused: it can't end and move on before the left arrow
        host.settleUntil(() -> watch.items.size() > 1 && player(host).isPlaying(), Duration.ofSeconds(30));
        // Pausing at this point stops the streamed clip from ending and moving on by itself.
        host.tap("id_vp_play_btn").settle(Duration.ofSeconds(3));
        assertFalse(player(host).getPlayWhenReady());
        // Still exactly two items, so pausing prevented a third.
        assertEquals(2, watch.items.size());
        // The second item must be the HLS URL of another listed video.
        assertTrue(watch.items.get(1), order.stream().anyMatch(other -> hlsUrl(other).equals(watch.items.get(1))));
        // The left arrow goes back a video: the third item is the local file again.
        host.tap("id_vp_left_arrow").settleUntil(() -> watch.items.size() > 2, Duration.ofSeconds(30));
        assertEquals(local, watch.items.get(2));

        assertFalse(host.find("header_top_lyt").isShown());   // full screen: only its own header
        host.tap("id_vp_resize_btn").settle(Duration.ofSeconds(1));
        assertTrue(host.find("header_top_lyt").isShown());
        // The lock button shows the drawable the fragment sets for the full-screen lock.
        assertEquals(R.drawable.selector_vp_fullscreen_lock_btn, shadowOf(((ImageView) host.find("id_fullscreen_lock_btn1")).getDrawable()).getCreatedFromResId());
        host.tap("id_fullscreen_lock_btn1").settle(Duration.ofSeconds(1));   // the window's lock: a locked full screen
        View unlock = host.find("id_fullscreen_lock_btn_temp");
        // Locking turns full screen back on, with the lock flag set and only the temporary unlock
        // button shown.
        assertTrue(((VideoPlayerActivity) host.top()).mVideoPlayerFragment.isFullScreen());
        assertFalse(host.find("header_top_lyt").isShown());
        assertTrue(unlock.isShown());
        assertTrue(((VideoPlayerActivity) host.top()).mVideoPlayerFragment.isLockEnabled);
        host.top().onBackPressed();   // back leaves no locked screen: the player stays
        host.settle(Duration.ofSeconds(1));
        assertTrue(((VideoPlayerActivity) host.top()).mVideoPlayerFragment.isAdded());
        // A long press on the unlock button clears the lock.
        unlock.performLongClick();
        host.settle(Duration.ofSeconds(1));
        assertFalse(((VideoPlayerActivity) host.top()).mVideoPlayerFragment.isLockEnabled);
    }

    @Test
    @Config(qualifiers = "w640dp-h360dp-land-xhdpi")
    public void inItsWindowThePlayerShowsPictureArrowsControlsAndThumbsAndEachQualityPlaysItsOwnStream() {
        // Must run before the player exists, so its track selector sees the decoder.
        deviceDecodesH264();
        AppHost host = videoList();
        download(host, 0);
        int rows = rowIds(host).size();
        Watch watch = openPlayer(host, (RecyclerView) host.find("id_video_list_recycler"), 0);
        host.tap("id_vp_resize_btn").settle(Duration.ofMillis(500));   // from full screen to the player's window
        // The first item is still the local copy of row 0.
        assertTrue(watch.items.get(0).startsWith(FileManager.getInstance().getOriginalVideoDir().getPath()));
        for (String id : new String[] {"videoSurface", "id_vp_right_arrow", "id_vp_play_btn", "id_vp_resize_btn", "horizontal_2"}) {
            assertOnScreen(host, id);
        }
        // The thumbs strip holds one child per row of the video list.
        assertEquals(rows, ((RecyclerView) host.find("horizontal_2")).getChildCount());

        // the next video streams over HLS: each quality picks its own variant (144p..720p on the stand-in)
        host.tap("id_vp_right_arrow");
        List<Integer> heights = new ArrayList<>();
        ((ExoPlayer) player(host)).addAnalyticsListener(new AnalyticsListener() {
            @Override
            public void onDownstreamFormatChanged(EventTime time, MediaLoadData data) {
                if (data.trackFormat != null && data.trackFormat.height > 0) heights.add(data.trackFormat.height);
            }
        });
        // Waits until the quality button is fully opaque before tapping it.
        host.settleUntil(() -> host.find("id_quality_settings").getAlpha() == 1f, Duration.ofSeconds(30));
        host.tap("id_vp_play_btn").settle(Duration.ofMillis(300));   // paused, so the short clip stays on screen
        // Opening the panel, which must then sit whole on screen and to the left of the arrow.
        host.tap("id_quality_settings").settle(Duration.ofMillis(300));
        assertOnScreen(host, "id_quality_panel");
        assertTrue(host.find("id_quality_panel").getRight() <= host.find("id_vp_right_arrow").getLeft());   // not over the arrow
        // High, Medium and Low allow the 5, 4 and 2 lowest variants and load the best of them; Auto adapts over all 5
        String[] qualities = {"id_quality_high", "id_quality_medium", "id_quality_low", "id_quality_auto"};
        int[] variants = {5, 4, 2, 5};
        int[] loaded = {720, 576, 270, 0};
        for (int i = 0; i < qualities.length; i++) {
            host.tap(qualities[i]);
            int n = variants[i], height = loaded[i];
            // For Auto the height is 0 and only the variant count is checked; otherwise the last
            // loaded height must also match.
            host.settleUntil(() -> selectedVariants(player(host)) == n && (height == 0 || !heights.isEmpty() && heights.get(heights.size() - 1) == height), Duration.ofSeconds(30));
            assertEquals(qualities[i], n, selectedVariants(player(host)));
            if (height > 0) assertEquals(qualities[i], height, (int) heights.get(heights.size() - 1));
        }
        // No player error after all four switches.
        assertEquals(null, player(host).getPlayerError());
    }

    @Test
    public void theSleepTimerEndsInTheTimesUpScreenThatOnlyAGrownUpCloses() {
        AppHost host = videoList();
        download(host, 0);
        openPlayer(host, (RecyclerView) host.find("id_video_list_recycler"), 0);

        // the player's timer lock: its only way in (the player's code keeps this button GONE)
        host.tap("id_fullscreen_lock_btn").settle(Duration.ofSeconds(2));
        // Answering the challenge opens the timer panel in the player instead of leaving it.
        answerGrownUps(host);
        assertTrue(host.top() instanceof VideoPlayerActivity);
        assertTrue(host.find("id_start_timer_img_btn").isShown());   // the limit panel, set to one minute
        // After 30 seconds the panel is gone and the player is still on top.
        host.tap("id_start_timer_img_btn").settle(Duration.ofSeconds(30));
        assertFalse(host.find("id_start_timer_img_btn").isShown());
        assertTrue(host.top() instanceof VideoPlayerActivity);
        // A further 35 seconds, 65 in all, passes the one-minute limit.
        host.settle(Duration.ofSeconds(35));
        assertTrue(host.top() instanceof TimesUpActivity);
        assertFalse(((StyledPlayerView) host.find("player_view")).getUseController());   // the video is only a background
        assertTrue(((ViewGroup.MarginLayoutParams) host.find("id_times_up_lock_btn").getLayoutParams()).topMargin > 0);   // set off the corner by the logo's height

        // Back does not leave the times-up screen.
        host.top().onBackPressed();
        host.settle(Duration.ofSeconds(1));
        assertTrue(host.top() instanceof TimesUpActivity);
        // Its lock button, followed by the challenge, is the way back to the player.
        host.tap("id_times_up_lock_btn").settle(Duration.ofSeconds(2));
        answerGrownUps(host);
        assertTrue(host.top() instanceof VideoPlayerActivity);
    }

    @Test
    public void theHeadersSearchOpensTheSearchScreenThatListsTheVideosWhoseNameOrTagsHoldTheTypedWordAndPlaysOne() throws Exception {
        AppHost host = videoList();
        // The search field in the header opens the search screen.
        host.tap("id_search_layout").settle(Duration.ofSeconds(2));
        assertTrue(host.top() instanceof YTSearchActivity);
        RecyclerView list = (RecyclerView) host.find("my_recycler_view");
        // More than two videos before typing, so two afterwards shows that the list was filtered.
        assertTrue(list.getAdapter().getItemCount() > 2);

        ((TextView) host.find("id_yt_search_edit")).setText("அம்மா");
        Thread.sleep(800);   // the box waits for a pause in typing, measured on the wall clock
        host.settle(Duration.ofSeconds(2));
        List<String> found = ((YtCatVideoListAdapter) list.getAdapter()).getMyPlaylistId();
        // The matching ids are listed in this order.
        assertEquals(Arrays.asList("POP_TA_001", "RHY_TA_002"), found);
        assertEquals(2, list.getAdapter().getItemCount());

        // Row 1 was never downloaded, so the player is given its HLS URL.
        assertEquals(hlsUrl("RHY_TA_002"), openPlayer(host, list, 1).items.get(0));
    }

    @Test
    public void theCategoryDropDownOpensAndTheChosenCategoryShowsItsVideos() {
        AppHost host = videoList();
        List<String> first = new ArrayList<>(rowIds(host));
        host.tap("id_lang_drop_down_txt").settle(Duration.ofSeconds(1));
        // The drop-down is the newest popup window, and its content is the category list.
        RecyclerView categories = (RecyclerView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        View other = null;
        // The loop stops at the first unselected row, the category to switch to.
        for (int i = 0; i < categories.getChildCount() && other == null; i++) {
            assertEquals(View.GONE, categories.getChildAt(i).findViewById(R.id.tick).getVisibility());   // no row carries a tick
            if (!categories.getChildAt(i).isSelected()) other = categories.getChildAt(i);   // not the category shown
        }
        other.performClick();
        host.settle(Duration.ofSeconds(2));
        List<String> shown = rowIds(host);
        assertFalse(shown.isEmpty());
        // The new category shares no id with the first, so the list was replaced rather than
        // extended.
        assertTrue(shown + " / " + first, shown.stream().noneMatch(first::contains));
    }

    @Test
    @Config(qualifiers = "w640dp-h360dp-land-xhdpi")
    public void aDownloadedVideoIsDeletedFromItsRowMenuOnceThePersonSaysYes() {
        AppHost host = videoList();
        String id = download(host, 0);
        // The stored file's path is derived from the video's file name, the same way the download
        // stores it.
        File stored = new File(FileManager.getInstance().getOriginalVideoDir(), VideoLibrary.getInstance().getVideoPropertyList(id).getmVideoUrl());
        assertTrue(stored.exists());

        // Settling before the menu tap lets the row redraw in its downloaded state.
        host.settle(Duration.ofSeconds(1));
        ((RecyclerView) host.find("id_video_list_recycler")).getChildAt(0).findViewById(R.id.pop_up_text).performClick();
        host.settle(Duration.ofSeconds(1));
        // The popup's item reads "delete".
        TextView menuItem = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.down_txt);
        assertEquals(host.top().getString(R.string.popup_delete), menuItem.getText().toString());
        menuItem.performClick();
        host.settle(Duration.ofSeconds(1));
        String name = VideoLibrary.getInstance().getVideoPropertyList(id).getmDisplayName();
        // The confirmation names the video being deleted.
        assertTrue(((TextView) AppHost.findInDialog("id_active_internet_inner_content_txt")).getText().toString().contains(name));
        for (String button : new String[] {"id_active_internet_connect_btn1", "id_active_internet_connect_btn2"}) {   // whole, on the screen
            assertOnScreen(button, AppHost.findInDialog(button));
        }
        assertFalse(AppHost.findInDialog("id_close_btn").isShown());   // this question has no close button
        // The first button confirms; the file and the downloaded entry both go.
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
        // A null active network info means the device has no connection.
        shadowOf(cm).setActiveNetworkInfo(null);
        ((RecyclerView) host.find("id_video_list_recycler")).getChildAt(0).performClick();
        host.settle(Duration.ofSeconds(2));
        // The subscription validation reports that its no-internet view is showing on the top
        // activity.
        assertTrue(SharedComponentsManager.getInstance().getSubscriptionValidation().checkActiveInternetViewShown(host.top()));
        // No download task was queued for that id.
        assertFalse(AppState.mDownloadVideoTaskAsync.containsKey(id));
        assertFalse(VideoLibrary.getInstance().getDownloadedVideoList().contains(id));
    }
}
