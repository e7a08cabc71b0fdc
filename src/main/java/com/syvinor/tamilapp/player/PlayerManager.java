/*
 * Owns one ExoPlayer. init builds the player, registers this object as its listener and attaches
 * it to a StyledPlayerView. setSource loads a URI as a progressive media source and starts
 * playback, and release or reset frees the player. init must run before setSource, with no release
 * or reset in between, because setSource uses the player directly. State changes reach an optional
 * PlayerStateListener, but the switch forwards only the READY and ENDED states.
 */
package com.syvinor.tamilapp.player;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.Keep;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;

public final class PlayerManager implements Player.Listener {

    private final String logTag = PlayerManager.class.getSimpleName();
    /**
     * Playback position in milliseconds. It is 0 until reset saves one, and setSource seeks to it
     * before preparing.
     */
    private long contentPosition;
    private PlayerStateListener callBackListener;
    public ExoPlayer player;

    public PlayerManager() {
        contentPosition = 0;
    }

    public void init(Context context, StyledPlayerView playerView) {
        player = new ExoPlayer.Builder(context).build();
        player.addListener(this);
        playerView.setPlayer(player);
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        switch (playbackState) {
            case Player.STATE_READY: {
                if (callBackListener != null)
                    callBackListener.OnPlayerStateReady();
                break;
            }
            case Player.STATE_ENDED: {
                if (callBackListener != null)
                    callBackListener.OnPlayerStateEnd();
                break;
            }
        }
    }

    public void release() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    /**
     * Unlike release, this keeps the current position, so after init builds a new player,
     * setSource resumes from there. With no player it leaves the saved position as it was.
     */
    public void reset() {
        if (player != null) {
            contentPosition = player.getCurrentPosition();
            player.release();
            player = null;
        }
    }

    public void setSource(Context context, String videoPath, boolean shouldRepeat) {
        // The seek comes before prepare, and the two false flags tell prepare not to reset
        // position or state, so the seek survives.
        player.seekTo(contentPosition);
        MediaSource source = buildMediaSource(Uri.parse(videoPath), context);
        player.prepare(source, false, false);
        player.setPlayWhenReady(true);
        // When shouldRepeat is false the repeat mode is left as it was.
        if (shouldRepeat)
            player.setRepeatMode(Player.REPEAT_MODE_ALL);
    }

    @Keep
    private MediaSource buildMediaSource(Uri uri,Context context) {
        return new ProgressiveMediaSource.Factory(
                new DefaultDataSourceFactory(context, context.getPackageName())
        ).createMediaSource(MediaItem.fromUri(uri));
    }

    public ExoPlayer getPlayer() {
        return player;
    }


    void setCallBackListener(PlayerStateListener listener) {
        this.callBackListener = listener;
    }

    public interface PlayerStateListener {

        void OnPlayerStateReady();

        void OnPlayerStateEnd();

        void OnPlayerStateBuffering();

        void OnPlayerStateIdle();
    }

}
