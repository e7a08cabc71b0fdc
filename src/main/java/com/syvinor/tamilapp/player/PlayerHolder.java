/*
 * Builds a PlayerManager in the constructor, binds it to the given StyledPlayerView, then forwards
 * listener, source and release calls to it. After releasePlayer the manager stays set but its
 * player is nulled, so getExoPlayer then returns null.
 */
package com.syvinor.tamilapp.player;

import android.content.Context;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ui.StyledPlayerView;

public class PlayerHolder {

    private PlayerManager playerManager;

    public PlayerHolder(Context context, StyledPlayerView view) {
        playerManager = new PlayerManager();
        playerManager.init(context, view);
    }

    public void releasePlayer() {
        if (playerManager != null) {
            playerManager.release();
        }
    }

    public void setCallBackListener(PlayerManager.PlayerStateListener listener) {
        if (playerManager != null)
            playerManager.setCallBackListener(listener);
    }

    public void setVideoSourcePath(Context context, String videoPath, boolean shouldRepeat) {
        if (playerManager != null) {
            playerManager.setSource(context, videoPath, shouldRepeat);
        }
    }

    public ExoPlayer getExoPlayer() {
        return playerManager.getPlayer();
    }

}
