/*
 * Tests casting from the video player in a landscape screen configuration. A paid user downloads
 * the first listed video, opens it, and picks the cast device from the route chooser. Pause, play
 * and seek on the phone are then checked against the device's state. The test waits until the
 * device fetches the downloaded file over http from the phone. Finally it stops casting and
 * expects local playback to want to play again.
 */
package com.syvinor.tamilapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.mediarouter.media.MediaRouter;
import androidx.recyclerview.widget.RecyclerView;
import caststandin.CastDeviceStandIn;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaQueueItem;
import com.syvinor.tamilapp.activity.VideoPlayerActivity;
import com.syvinor.tamilapp.adapter.YtCatVideoListAdapter;
import com.syvinor.tamilapp.model.VideoLibrary;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Player: casting a video to a TV (the Cast device stand-in, stubs/cast) and back to the phone. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-xhdpi")
public class CastJobTest {

    /** Drags the seek bar's thumb from its start to the given share of its track, as a finger does. */
    private static void drag(SeekBar bar, float share) {
        // x is the target point on the track, which runs between the paddings. For example, width
        // 600, paddings 20 and share 0.25 give 20 + 0.25 × 560 = 160. y is the bar's vertical
        // middle.
        float y = bar.getHeight() / 2f, x = bar.getPaddingLeft() + share * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        long t = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            // The down lands at the start of the track, and the move and up land at x. All three
            // events share timestamp t.
            MotionEvent e = MotionEvent.obtain(t, t, action, action == MotionEvent.ACTION_DOWN ? bar.getPaddingLeft() : x, y, 0);
            bar.dispatchTouchEvent(e);
            // Each event is handed back to the pool once the bar has seen it.
            e.recycle();
        }
    }

    @Test
    public void theVideoPlayingIsCastToTheTvControlledThereAndHandedBackToThePhone() {
        AppHost host = AppHost.paidUserAtHome();
        host.tapTagged("VIDEO").settle(Duration.ofSeconds(3));
        RecyclerView list = (RecyclerView) host.find("id_video_list_recycler");
        // This playlist id is used twice: to wait for the download and to find the file's URL
        // among those the device fetched.
        String id = ((YtCatVideoListAdapter) list.getAdapter()).getMyPlaylistId().get(0);
        list.getChildAt(0).performClick();   // not on the device yet: the quality question, then the download
        host.settle(Duration.ofSeconds(1));
        ShadowDialog.getLatestDialog().findViewById(501).performClick();
        // Polls the video library for up to 20 s until this id is among the downloaded videos.
        host.settleUntil(() -> VideoLibrary.getInstance().getDownloadedVideoList().contains(id), Duration.ofSeconds(20));
        // The same row, once downloaded, opens the player.
        list.getChildAt(0).performClick();
        host.settle(Duration.ofSeconds(2));
        assertTrue(host.top() instanceof VideoPlayerActivity);
        // The phone's player is kept to check that casting pauses it and that stopping resumes it.
        Player player = ((PlayerView) host.find("videoSurface")).getPlayer();
        host.tap("id_vp_resize_btn").settle(Duration.ofSeconds(1));   // out of full screen, where the cast button is
        View castButton = host.find("id_media_route_button");
        // isShown is true only when the button and all its ancestors are visible.
        assertTrue(castButton.isShown());

        castButton.performClick();   // the route chooser: the person picks the TV
        host.settle(Duration.ofSeconds(1));
        ListView routes = (ListView) AppHost.findInDialog("mr_chooser_list");
        int tv = 0;
        while (!CastDeviceStandIn.NAME.equals(((MediaRouter.RouteInfo) routes.getItemAtPosition(tv)).getName())) tv++;
        // The row is clicked with the adapter's own view for it, as a tap on the list does.
        routes.performItemClick(routes.getAdapter().getView(tv, null, routes), tv, routes.getItemIdAtPosition(tv));
        // Waits up to 30 s for the device to hold a queue item, then 200 ms more for the screen to
        // show it.
        host.settleUntil(() -> CastDeviceStandIn.currentItem() != null, Duration.ofSeconds(30)).settle(Duration.ofMillis(200));
        TextView message = (TextView) host.find("id_chrome_cast_msg_txt");
        assertTrue(message.isShown());
        assertEquals("Playing on " + CastDeviceStandIn.NAME, message.getText().toString());
        // Once the TV plays, the phone's player no longer wants to play.
        assertFalse(player.getPlayWhenReady());
        // the queue starts with the video the phone was playing, and the TV read that item's URL
        MediaQueueItem first = CastDeviceStandIn.currentItem();
        // The queue's first URL and the device's first fetch must both be the current item's
        // content id.
        assertEquals(first.getMedia().getContentId(), CastDeviceStandIn.queueUrls().get(0));
        assertEquals(first.getMedia().getContentId(), CastDeviceStandIn.served().get(0));
        // The title on the player screen must match the title in the item's metadata.
        assertEquals(((TextView) host.find("id_video_title")).getText().toString(), first.getMedia().getMetadata().getString(MediaMetadata.KEY_TITLE));

        host.tap("id_vp_play_btn").settle(Duration.ofMillis(200));   // pause
        assertFalse(CastDeviceStandIn.isPlaying());
        long at = CastDeviceStandIn.position();
        host.settle(Duration.ofSeconds(1));
        // While paused, the device's position must not move during a second of settling.
        assertEquals(at, CastDeviceStandIn.position());
        host.tap("id_vp_play_btn").settle(Duration.ofMillis(200));   // play
        assertTrue(CastDeviceStandIn.isPlaying());
        // After resuming, the position must pass the paused value.
        assertTrue(CastDeviceStandIn.position() > at);
        SeekBar bar = (SeekBar) host.find("id_vp_seekbar");
        drag(bar, 0.25f);   // a quarter of the clip
        host.settle(Duration.ofMillis(100));
        // The seek is accepted within 200 ms after the quarter mark. For example, a 60,000 ms
        // stream gives quarter = 15,000, so 15,000 to 15,199 passes.
        long seeked = CastDeviceStandIn.position(), quarter = CastDeviceStandIn.streamDuration() / 4;
        assertTrue(seeked + " after a seek to " + quarter, seeked >= quarter && seeked < quarter + 200);
        // played on, the queue reaches the downloaded video: the TV reads it from the phone's own server
        host.settleUntil(() -> CastDeviceStandIn.served().stream().anyMatch(u -> u.startsWith("http://") && u.contains(id)), Duration.ofSeconds(30));
        // On failure the message lists every URL the device fetched.
        assertTrue(CastDeviceStandIn.served().toString(), CastDeviceStandIn.served().stream().anyMatch(u -> u.startsWith("http://") && u.contains(id)));

        castButton.performClick();   // the route controller: "Stop casting"
        host.settle(Duration.ofSeconds(1));
        // android.R.id.button1 is the dialog's positive button.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        host.settle(Duration.ofSeconds(2));
        // After stopping, the device holds no item, the message is gone and the phone's player
        // wants to play again.
        assertNull(CastDeviceStandIn.currentItem());
        assertEquals(View.GONE, message.getVisibility());
        assertTrue(player.getPlayWhenReady());
    }
}
