/*
 * Plays a video from the app's assets in a StyledPlayerView that has no controls, and reports
 * started, paused, resumed and completed events through VideoStateCallback. The expected call
 * order is setVideoAssetName, then initPlayer, then play. initPlayer reads fileName only when it
 * builds the media source, and it creates and prepares a fresh ExoPlayer that this view listens
 * to. play restarts from zero, pause and resume go through playWhenReady, and onPlayerStateChanged
 * turns the player's state and playWhenReady pairs into callbacks. isFirstTime and mCurrPos are
 * shared between those methods to suppress callbacks at start-up and to remember the resume
 * position. zoom sizes the view the same way as ZoomPlayerView.
 */
package com.syvinor.tamilapp.learning.customview

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import com.syvinor.tamilapp.manager.LayoutParamsHelper
import com.syvinor.tamilapp.utility.DeviceConfig
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.ui.StyledPlayerView
import com.google.android.exoplayer2.upstream.AssetDataSource
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultDataSource
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource
import logging.Logger

class ZoomPlayerView_v2 : StyledPlayerView, Player.Listener {

    var isCompleted:Boolean = false
        private set

    private var mCallback: VideoStateCallback? = null
    /**
     * This is the playback position in milliseconds, captured whenever the player is ready but not
     * set to play. resume seeks back to it.
     */
    private var mCurrPos: Long = 0;
    /**
     * While this is true, the first ready-and-playing event after play is not reported as a
     * resume, and ready-but-paused events are not reported as pauses.
     */
    private var isFirstTime: Boolean = true;

    constructor(context: Context) : super(context) {
        useController = false
        setShutterBackgroundColor(Color.WHITE)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        useController = false
        setShutterBackgroundColor(Color.WHITE)
    }

    fun setonCompletedListener(l: VideoStateCallback?): ZoomPlayerView_v2 {
        this.mCallback = l
        return this;
    }

    private var fileName: String = ""

    /**
     * The name is only read inside initPlayer, so changing it later has no effect until initPlayer
     * runs again.
     */
    fun setVideoAssetName(fileName: String): ZoomPlayerView_v2 {
        this.fileName = fileName;
        return this;
    }

    fun initPlayer(): ZoomPlayerView_v2 {
        // Releasing first means a repeated initPlayer never leaves an older player running or
        // still calling this listener.
        releasePlayer()

        // Each DataSource the factory creates reads from the app's assets through this view's
        // context.
        val dataSourceServiceFactory =
            DataSource.Factory {
                AssetDataSource(
                    context
                )
            }
        val videoSource = ProgressiveMediaSource.Factory(dataSourceServiceFactory)
            .createMediaSource(MediaItem.fromUri("assets:///$fileName"))

        ExoPlayer.Builder(getContext())
            .setMediaSourceFactory(
                DefaultMediaSourceFactory(getContext())
                    .setDataSourceFactory(DefaultHttpDataSource.Factory().let { upstream ->
                        DefaultDataSource.Factory(
                            getContext(),
                            upstream
                        )
                    })
            )


        // The player uses default settings, and videoSource is supplied directly below.
        player = ExoPlayer.Builder(getContext()).build()
        player?.addListener(this);

        (player as ExoPlayer?)?.setMediaSource(videoSource)
        // Without prepare the player stays idle: it never reaches READY or ENDED.
        player?.prepare()

        return this
    }

    /**
     * True only in STATE_READY with playWhenReady true. A null player counts as not playing.
     */
    fun isPlaying(): Boolean {
        return player?.playbackState == Player.STATE_READY && player?.playWhenReady == true;
    }

    override fun onPlayerStateChanged(
        playWhenReady: Boolean,
        playbackState: Int
    ) {
        when (playbackState) {
            Player.STATE_READY -> {
                // Typical trace: after pause at 5000 ms, the ready-and-paused event stores 5000
                // and fires onVideoPaused. resume then seeks to 5000, and the next
                // ready-and-playing event fires onVideoResumed.
                if (playWhenReady) {
                    if (isFirstTime) {
                        isFirstTime = false;
                    } else {
                        mCallback?.onVideoResumed();
                    }
                } else {
                    // If the player is null, the stored position falls back to 0.
                    mCurrPos = player?.currentPosition ?: 0L;
                    // This keeps the ready-but-paused event that follows prepare from being
                    // reported before playback has started.
                    if (!isFirstTime) {
                        mCallback?.onVideoPaused();
                    }
                }
            }
            Player.STATE_ENDED -> {
                Logger.log("111ZoomPlayerView", "onPlayerStateChanged:: $playbackState -> onVideoCompleted");
                isCompleted = true
                mCallback?.onVideoCompleted();
            }
            else -> {
                Logger.log("111ZoomPlayerView", "onPlayerStateChanged else :: $playbackState");
            }
        }
    }


    override fun onPlaybackParametersChanged(playbackParameters: PlaybackParameters) {
    }


    /**
     * The already-playing guard stops a second play call from rewinding a video that is in
     * progress.
     */
    fun play() {
        if (isPlaying()) {
            return
        }
        player?.seekTo(0)
        // Re-arming the flag stops the ready event caused by this restart from being reported as a
        // resume.
        isFirstTime = true
        player?.playWhenReady = true;
        mCallback?.onVideoStarted();
    }


    fun pause(): ZoomPlayerView_v2 {
        player?.playWhenReady = false;
        return this;
    }

    /**
     * Setting player to null turns later safe calls such as pause, resume and isPlaying into
     * no-ops until initPlayer runs again.
     */
    fun releasePlayer() {
        player?.stop();
        player?.release();
        player?.removeListener(this);
        player = null;
    }


    fun resume() {
        if (isPlaying())
            return;
        // This seeks to the last position captured while paused, or to 0 if none was captured.
        player?.seekTo(mCurrPos);
        player?.playWhenReady = true;
    }

    /**
     * Uses the same sizing rules as ZoomPlayerView.zoom. A 1080x2340 screen gives a square side of
     * about 1406, and a 2340x1080 screen gives 2500. The method returns this so the call can be
     * chained.
     */
    fun zoom(): ZoomPlayerView_v2 {
        val deviceConfigWidth = DeviceConfig.Width;
        val deviceConfigHeight = DeviceConfig.Height;


        val fittedHeight = deviceConfigWidth / 1920f * 1080f;
        var currentWidth = 0f;
        var currentHeight = 0f;

        // 1.3020834 = 2500 / 1920, 2.3148148 = 2500 / 1080
        if (fittedHeight < deviceConfigHeight) {
            currentWidth = deviceConfigWidth * 1.3020834f;
            currentHeight = currentWidth
        } else if (fittedHeight > deviceConfigHeight) {
            if (deviceConfigHeight / 1080f * 1920f < deviceConfigWidth) {
                currentWidth = deviceConfigHeight * 2.3148148f;
                currentHeight = currentWidth
            } else {
                currentWidth = 0f;
                currentHeight = 0f;
            }
        } else {
            currentWidth = deviceConfigWidth * 1.3020834f;
            currentHeight = currentWidth;
        }
        LayoutParamsHelper.initParams(this, currentWidth.toInt(), currentHeight.toInt())
        return this;
    }

    interface VideoStateCallback {
        fun onVideoStarted()
        fun onVideoResumed()
        fun onVideoPaused()
        fun onVideoCompleted()
        fun onVideoError()
    }

}
