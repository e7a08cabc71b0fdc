/*
 * Drives Spotify playback through the App Remote and mirrors it in a full bar and a compact bar
 * that share one layout. onStart opens the connection; on success it subscribes to player state
 * and plays the playlist from the index in SpotifyFragment.SPOTIFY_PLAYING_TRACK_URI_POS. Each
 * player state is saved with its arrival time and drawn by updatePlayerView, which also starts a
 * one-second tick that moves the shown position forward until playback stops. Button taps and
 * seek-bar releases go straight to the player API. The playlist fragment is told which of its
 * tracks is playing.
 */
package com.syvinor.tamilapp.spotify

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.SeekBar
import com.spotify.android.appremote.api.ConnectionParams
import com.spotify.android.appremote.api.Connector
import com.spotify.android.appremote.api.SpotifyAppRemote
import com.spotify.protocol.client.Subscription
import com.spotify.protocol.types.PlayerState
import com.spotify.sdk.android.auth.AuthorizationResponse
import com.syvinor.tamilapp.R
import com.syvinor.tamilapp.customview.CustomTextView
import com.syvinor.tamilapp.customview.ProgressWheel
import com.syvinor.tamilapp.fragment.BaseFragment
import com.syvinor.tamilapp.manager.LayoutParamsHelper
import com.syvinor.tamilapp.utility.DeviceConfig
import com.syvinor.tamilapp.utility.SoundUtils
import com.syvinor.tamilapp.utility.SpotifyDataHolder
import logging.Logger
import spotifyremote.SpotifyUtils
import ui.resources.ViewIds
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * The music player bar. It connects to the Spotify app through the App Remote, plays the
 * playlist that SpotifyFragment lists, and shows the playing track with play/pause, previous,
 * next and a seek bar. On the home screen it shows a compact bar; beside the playlist, the full
 * one. The host (HomeActivity) pauses, resumes and disconnects it.
 */
class SpotifyAudioController : BaseFragment(), View.OnClickListener {

    companion object {
        /**
         * MyAppService also finds this fragment by this tag.
         */
        val TAG = "SpotifyAudioController"
        /**
         * Used when the config has no playlist URI and no ID.
         */
        private const val DEFAULT_PLAYLIST_ID = "5uZqyHm5dvolfecFPtFkNw"
        private const val PROGRESS_TICK_MS = 1000L
    }

    private var mSpotifyAppRemote: SpotifyAppRemote? = null
    private var mPlayerStateSubscription: Subscription<PlayerState>? = null
    private var mPlayerState: PlayerState? = null
    /**
     * Wall-clock time of the last player state; updateProgress measures elapsed play time from it.
     */
    private var mStateReceivedAt: Long = 0L
    /**
     * Set while a connect is pending, so a second connectSpotify does nothing. Both connection
     * callbacks and disconnectSpotify clear it.
     */
    private var isConnecting = false
    private var isPlaylistScreen = true
    /**
     * True while the user drags the thumb, so ticks do not pull the full bar's thumb and time text
     * back.
     */
    private var isSeeking = false
    /**
     * Uses the main looper because the runnable changes views.
     */
    private val mProgressHandler = Handler(Looper.getMainLooper())

    /**
     * While a track plays, the position shown moves on once a second from the last reported one.
     */
    private val mProgressRunnable = object : Runnable {
        override fun run() {
            updateProgress()
            // Once playback is paused or has no track, the chain ends; updatePlayerView starts it
            // again.
            if (isPlayerStatePlaying()) {
                mProgressHandler.postDelayed(this, PROGRESS_TICK_MS)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_spotify_audio_controller, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Buttons are sized from the icon size, the texts from the screen height.
        val buttonSize = (LayoutParamsHelper.iconSize() * 0.7f).toInt()
        // Covers the compact bar's play/pause button too, so both bars share one click handler.
        for (id in intArrayOf(ViewIds.skip_prev_button, ViewIds.play_pause_button, ViewIds.skip_next_button, ViewIds.play_pause_button_tmp)) {
            LayoutParamsHelper.initParams(view.findViewById<ImageView>(id), buttonSize, buttonSize)
            view.findViewById<ImageView>(id).setOnClickListener(this)
        }
        // Titles are 3.5% of the screen height in pixels, and the time labels 70% of that: a 2000
        // px screen gives 70 px titles and 49 px times.
        val titleSize = DeviceConfig.Height * 0.035f
        view.findViewById<CustomTextView>(ViewIds.current_context_label).setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize)
        view.findViewById<CustomTextView>(ViewIds.current_context_label_temp).setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize)
        view.findViewById<CustomTextView>(ViewIds.id_spotify_cur_time).setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize * 0.7f)
        view.findViewById<CustomTextView>(ViewIds.id_spotify_duration).setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize * 0.7f)

        view.findViewById<SeekBar>(ViewIds.seek_to).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Only a drag updates the time text here, because updateProgress writes the text
                // itself when it sets progress.
                if (fromUser) {
                    setTimeText(ViewIds.id_spotify_cur_time, progress.toLong())
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                isSeeking = true
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                isSeeking = false
                // Progress is in milliseconds, since max is the track duration. The seek is sent
                // once, on release; a null seek bar seeks to 0.
                mSpotifyAppRemote?.playerApi?.seekTo(seekBar?.progress?.toLong() ?: 0L)
            }
        })

        playlistScreenController(true)
        // With no player state yet, this draws the play icon, an empty title and 0:00.
        updatePlayerView()
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start; connectSpotify returns at once when a connection is open or
        // opening.
        connectSpotify()
    }

    override fun onDestroyView() {
        // Without this the tick would keep rescheduling itself on the main thread after the view
        // is gone, since it stops only when playback stops.
        mProgressHandler.removeCallbacks(mProgressRunnable)
        super.onDestroyView()
    }

    override fun onDestroy() {
        // The subscription outlives the view, so states that arrive while there is no view are
        // kept, and updatePlayerView skips the drawing.
        mPlayerStateSubscription?.cancel()
        mPlayerStateSubscription = null
        super.onDestroy()
    }

    override fun onClick(v: View?) {
        SoundUtils.playSound(R.raw.gamebuttonclicked)
        // The click sound plays even when there is no connection; the tap itself is then dropped.
        val playerApi = mSpotifyAppRemote?.playerApi ?: return
        when (v?.id) {
            ViewIds.play_pause_button, ViewIds.play_pause_button_tmp -> {
                if (isPlayerStatePlaying()) playerApi.pause() else playerApi.resume()
            }
            ViewIds.skip_next_button -> playerApi.skipNext()
            ViewIds.skip_prev_button -> playerApi.skipPrevious()
        }
    }

    /**
     * Connects once; a connection that is open or opening is kept. The first connection plays
     * the playlist from the track that played last.
     */
    private fun connectSpotify() {
        val context = context ?: return
        if (isConnecting || mSpotifyAppRemote?.isConnected == true) {
            return
        }
        isConnecting = true
        showConnecting(true)
        // The client ID and redirect URI come from SpotifyAuth, so the App Remote uses the same
        // app registration as the sign-in.
        val params = ConnectionParams.Builder(
            SpotifyAuth.getAuthenticationRequest(AuthorizationResponse.Type.CODE, context).clientId
        )
            .setRedirectUri(SpotifyAuth.getRedirectUri(context).toString())
            .showAuthView(true)
            .build()
        SpotifyAppRemote.connect(context, params, object : Connector.ConnectionListener {
            override fun onConnected(spotifyAppRemote: SpotifyAppRemote) {
                isConnecting = false
                Logger.log(TAG, "App Remote connected")
                mSpotifyAppRemote = spotifyAppRemote
                showConnecting(false)
                subscribePlayerState(spotifyAppRemote)
                // Every successful connection, a reconnect included, plays the playlist from the
                // stored index.
                refresh(SpotifyFragment.SPOTIFY_PLAYING_TRACK_URI_POS)
            }

            override fun onFailure(error: Throwable) {
                isConnecting = false
                Logger.error(TAG, "App Remote connection failed", error)
                showConnecting(false)
                onConnectionFailed()
            }
        })
    }

    /**
     * The playlist screen shows the Spotify connect error (code 100) when it is closed.
     */
    private fun onConnectionFailed() {
        // The error code is set and the screen closed only when the playlist fragment is in the
        // same fragment manager and this fragment has an activity.
        val spotifyFragment = parentFragmentManager.findFragmentByTag(SpotifyFragment.TAG) as? SpotifyFragment
        if (spotifyFragment != null && activity != null) {
            spotifyFragment.setErrorCode(100)
            activity?.onBackPressed()
        }
    }

    private fun subscribePlayerState(appRemote: SpotifyAppRemote) {
        // Cancelling first leaves at most one subscription feeding onPlayerStateChanged.
        mPlayerStateSubscription?.cancel()
        mPlayerStateSubscription = appRemote.playerApi.subscribeToPlayerState()
            .setEventCallback { playerState -> onPlayerStateChanged(playerState) }
    }

    private fun onPlayerStateChanged(playerState: PlayerState) {
        mPlayerState = playerState
        mStateReceivedAt = System.currentTimeMillis()
        updatePlayerView()
        // The playlist marks the playing track.
        val trackUri = playerState.track?.uri
        val spotifyFragment = parentFragmentManager.findFragmentByTag(SpotifyFragment.TAG) as? SpotifyFragment
        // A null result from checkAvailableUri counts as -1, so the row is refreshed only for a
        // non-negative result.
        if (trackUri != null && spotifyFragment != null && (spotifyFragment.checkAvailableUri(trackUri) ?: -1) >= 0) {
            spotifyFragment.refreshItem(trackUri)
        }
    }

    private fun updatePlayerView() {
        val view = view ?: return
        val state = mPlayerState
        val playing = isPlayerStatePlaying()
        val icon = if (playing) R.drawable.selector_vp_pause_button else R.drawable.selector_vp_play_button
        view.findViewById<ImageView>(ViewIds.play_pause_button).setImageResource(icon)
        view.findViewById<ImageView>(ViewIds.play_pause_button_tmp).setImageResource(icon)

        val track = state?.track
        // For track "Song" by "X" the title is "Song - X"; with no artist name it is "Song"; with
        // no track it is empty.
        val title = if (track == null) "" else {
            val artist = track.artist?.name
            if (artist.isNullOrEmpty()) track.name else track.name + " - " + artist
        }
        view.findViewById<CustomTextView>(ViewIds.current_context_label).text = title
        view.findViewById<CustomTextView>(ViewIds.current_context_label_temp).text = title

        val duration = track?.duration ?: 0L
        // Both bars' max is the duration in milliseconds, or 0 with no track.
        view.findViewById<SeekBar>(ViewIds.seek_to).max = duration.toInt()
        view.findViewById<SeekBar>(ViewIds.seek_to_temp).max = duration.toInt()
        setTimeText(ViewIds.id_spotify_duration, duration)
        // Runs after max is set, because a SeekBar clamps progress to its max.
        updateProgress()

        // Removing a pending tick first keeps at most one tick chain running.
        mProgressHandler.removeCallbacks(mProgressRunnable)
        if (playing) {
            mProgressHandler.postDelayed(mProgressRunnable, PROGRESS_TICK_MS)
        }
    }

    private fun updateProgress() {
        val view = view ?: return
        val state = mPlayerState ?: return
        var position = state.playbackPosition
        if (!state.isPaused) {
            // For example, 30000 ms reported, 2500 ms since it arrived and speed 1.0 give 32500
            // ms, shown as 0:32.
            position += ((System.currentTimeMillis() - mStateReceivedAt) * state.playbackSpeed).toLong()
        }
        val duration = state.track?.duration ?: 0L
        // The position stops at the end of the track while the next state is awaited; a duration
        // of 0 means no limit.
        if (duration > 0) {
            position = position.coerceAtMost(duration)
        }
        if (!isSeeking) {
            view.findViewById<SeekBar>(ViewIds.seek_to).progress = position.toInt()
            setTimeText(ViewIds.id_spotify_cur_time, position)
        }
        // The compact bar has no seek listener, so it follows the position even during a drag.
        view.findViewById<SeekBar>(ViewIds.seek_to_temp).progress = position.toInt()
    }

    private fun setTimeText(viewId: Int, millis: Long) {
        val minutes = TimeUnit.MILLISECONDS.toMinutes(millis)
        // 125000 ms gives 2 minutes and 125 - 120 = 5 seconds, so "2:05". Minutes have no upper
        // limit: 3725000 ms gives "62:05". Locale.ENGLISH gives ASCII digits.
        val seconds = TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.MINUTES.toSeconds(minutes)
        view?.findViewById<CustomTextView>(viewId)?.text = String.format(Locale.ENGLISH, "%d:%02d", minutes, seconds)
    }

    private fun showConnecting(connecting: Boolean) {
        view?.findViewById<ProgressWheel>(ViewIds.id_spotify_progress)?.visibility =
            if (connecting) View.VISIBLE else View.GONE
    }

    /** The playlist's App Remote URI: the one the config gives, or the playlist id's. */
    private fun getPlaylistUri(): String {
        val spotifyData = SpotifyDataHolder.spotifyData
        val configured = spotifyData?.playlistURI
        if (!configured.isNullOrEmpty()) {
            return configured
        }
        return "spotify:playlist:" + (spotifyData?.ID ?: DEFAULT_PLAYLIST_ID)
    }

    fun getSpotifyAppRemote(): SpotifyAppRemote? {
        return mSpotifyAppRemote
    }

    fun isPlayerStatePlaying(): Boolean {
        val state = mPlayerState ?: return false
        // No state, no track or a paused state all count as not playing.
        return state.track != null && !state.isPaused
    }

    fun pauseSpotify() {
        // Sends nothing when already paused or when no state has arrived.
        if (isPlayerStatePlaying()) {
            mSpotifyAppRemote?.playerApi?.pause()
        }
    }

    fun resumeSpotify() {
        val state = mPlayerState
        // Resumes only a known paused state; with no state yet, nothing is sent.
        if (state != null && state.isPaused) {
            mSpotifyAppRemote?.playerApi?.resume()
        }
    }

    /** Plays the playlist from the track at the position. */
    fun refresh(position: Int) {
        val appRemote = mSpotifyAppRemote
        // When not connected, this only starts a connection. onConnected then plays from
        // SPOTIFY_PLAYING_TRACK_URI_POS, which this call has not changed.
        if (appRemote == null || !appRemote.isConnected) {
            connectSpotify()
            return
        }
        Logger.log(TAG, "refresh position $position")
        // Stored before the skip, so a later reconnect plays from here.
        SpotifyFragment.SPOTIFY_PLAYING_TRACK_URI_POS = position
        appRemote.playerApi.skipToIndex(getPlaylistUri(), position)
    }

    fun disconnectSpotify() {
        mPlayerStateSubscription?.cancel()
        mPlayerStateSubscription = null
        SpotifyUtils.disconnect(mSpotifyAppRemote)
        mSpotifyAppRemote = null
        // Clearing the remote and the flag lets the next connectSpotify start fresh. The last
        // player state and the bar are left as they were; onDisconnected clears those.
        isConnecting = false
    }

    /** The connection is gone: the bar shows nothing playing. */
    fun onDisconnected() {
        // The remote reference is kept. With no state, updatePlayerView draws the empty bar and
        // isPlayerStatePlaying returns false.
        mPlayerStateSubscription?.cancel()
        mPlayerStateSubscription = null
        mPlayerState = null
        mProgressHandler.removeCallbacks(mProgressRunnable)
        updatePlayerView()
    }

    /** Back online, a lost connection is opened again. */
    fun onNetworkChanged(isConnected: Boolean) {
        Logger.log(TAG, "onNetworkChanged $isConnected")
        // A null remote counts as not connected. isAdded stops a reconnect from a detached
        // fragment.
        if (isConnected && isAdded && mSpotifyAppRemote?.isConnected != true) {
            connectSpotify()
        }
    }

    /** The compact bar, for the home screen. */
    fun homeScreenController() {
        playlistScreenController(false)
    }

    /** The full bar beside the playlist (true), or the compact one on the home screen (false). */
    fun playlistScreenController(isPlaylistVisible: Boolean) {
        // Exactly one container is visible. Without a view only the flag is stored, and
        // onViewCreated later shows the full bar.
        isPlaylistScreen = isPlaylistVisible
        val view = view ?: return
        view.findViewById<RelativeLayout>(ViewIds.spotify_player_cont_lyt).visibility =
            if (isPlaylistVisible) View.VISIBLE else View.GONE
        view.findViewById<RelativeLayout>(ViewIds.spotify_player_cont_lyt_temp).visibility =
            if (isPlaylistVisible) View.GONE else View.VISIBLE
    }
}
