/*
 * Wraps a StyledPlayerView, with controls hidden and a white shutter, around its own ExoPlayer,
 * which either constructor builds with a DefaultDataSource over an HTTP upstream and subscribes
 * the view to as a listener. Callers register a VideoCallback and then drive playback through
 * play, pause and resume. Reaching the ended state sets isCompleted and fires onVideoCompleted.
 * zoom sizes the view to a square computed from DeviceConfig and applies it through
 * LayoutParamsHelper. destroy stops and releases the owned player and detaches the listener.
 */
package com.syvinor.tamilapp.learning.customview

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import com.syvinor.tamilapp.manager.LayoutParamsHelper
import com.syvinor.tamilapp.utility.DeviceConfig
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory
import com.google.android.exoplayer2.ui.StyledPlayerView
import com.google.android.exoplayer2.upstream.DefaultDataSource
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource

class ZoomPlayerView : StyledPlayerView, Player.Listener {
    private var mPlayer: ExoPlayer? = null
    private var mCallback: VideoCallback? = null

    var isCompleted = false

    interface VideoCallback {
        fun onVideoStarted()
        fun onVideoCompleted()
        fun onVideoError()
    }

    constructor(context: Context) : super(context) {
        this.setShutterBackgroundColor(Color.WHITE)
        // Both constructors build an identical player, so a change to the data-source chain has to
        // be made in each of them.
        mPlayer = ExoPlayer.Builder(getContext())
            .setMediaSourceFactory(
                DefaultMediaSourceFactory(getContext())
                    .setDataSourceFactory(DefaultHttpDataSource.Factory().let { upstream ->
                        DefaultDataSource.Factory(
                            getContext(),
                            upstream
                        )
                    })
            )
            .build()
        useController = false;
        // Attaching mPlayer to the view's player property is what play, pause and resume act on.
        player = mPlayer;
        // Registering the view lets onPlayerStateChanged see the ended state.
        mPlayer?.addListener(this);
    }

    constructor(context: Context, attrs: AttributeSet): super(context,attrs) {
        this.setShutterBackgroundColor(Color.WHITE)
        mPlayer = ExoPlayer.Builder(getContext())
            .setMediaSourceFactory(
                DefaultMediaSourceFactory(getContext())
                    .setDataSourceFactory(DefaultHttpDataSource.Factory().let { upstream ->
                        DefaultDataSource.Factory(
                            getContext(),
                            upstream
                        )
                    })
            )
            .build()
        useController = false;
        player = mPlayer;
        mPlayer?.addListener(this);
    }

    fun setonCompletedListener(mCallback: VideoCallback?) {
        this.mCallback = mCallback
    }

    fun destroy() {
        mPlayer?.stop();
        mPlayer?.release();
        mPlayer?.removeListener(this);
        mPlayer = null;
    }


    /**
     * Only STATE_ENDED is handled here; every other state change is ignored.
     */
    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
        if (playbackState == Player.STATE_ENDED) {
            isCompleted = true

            if (mCallback != null) {
                mCallback!!.onVideoCompleted()
            }
        }
    }

    /**
     * Sets playWhenReady and reports the start right away, before the player has actually reached
     * a ready state.
     */
    fun play() {
        player?.playWhenReady = true

        if (mCallback != null) {
            mCallback!!.onVideoStarted()
        }
    }

    fun pause() {
        // The pause is applied only while the player is ready and set to play. A null player fails
        // the state check and is left untouched.
        if (player?.playWhenReady != false
            && player?.playbackState == Player.STATE_READY
        ) {
            player?.playWhenReady = false
        }
    }

    fun resume() {
        player?.playWhenReady = true
    }


    override fun onRenderedFirstFrame() {
        super.onRenderedFirstFrame()
    }

    fun zoom() {

        val width = DeviceConfig.Width;
        val height = DeviceConfig.Height;


        // This is the height a 1920x1080 frame would have when fitted to the screen width. For
        // example, width 1080 gives 607.5.
        val fittedHeight = width / 1920f * 1080f;
        var currentWidth = 0f;
        var currentHeight = 0f;

        // 1.3020834 = 2500 / 1920, 2.3148148 = 2500 / 1080
        if (fittedHeight < height) {
            // On a 1080x2340 portrait screen, 607.5 < 2340, so the side becomes 1080 * 1.3020834 ≈
            // 1406, giving a 1406x1406 view.
            val f2 = width * 1.3020834f;
            currentWidth = f2
            currentHeight = f2
        } else if (fittedHeight > height) {
            // On a 2340x1080 landscape screen, the fitted height of 1316.25 exceeds 1080. Here f3
            // is 1920, which is less than 2340, so the side becomes 1080 * 2.3148148 = 2500.
            var f3 = height / 1080f * 1920f;
            if (f3 < width) {
                f3 = height * 2.3148148f;
                currentHeight = f3
                currentWidth = f3
            } else {
                currentWidth = 0f;
                currentHeight = 0f;
            }
        } else {
            val width1 = width * 1.3020834f;
            currentWidth = width1;
            currentHeight = width1;
        }
        // Width and height are truncated to Int, so 1406.25 becomes 1406.
        LayoutParamsHelper.initParams(this, currentWidth.toInt(), currentHeight.toInt())
    }


}
