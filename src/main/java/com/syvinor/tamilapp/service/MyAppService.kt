package com.syvinor.tamilapp.service

import android.app.Service
import android.content.Intent
import android.os.IBinder
import androidx.fragment.app.FragmentActivity
import com.syvinor.tamilapp.application.AppController
import com.syvinor.tamilapp.spotify.SpotifyAudioController
import logging.Logger

/**
 * Runs while the home screen plays Spotify music (HomeActivity starts it with the player and
 * stops it when the player closes). Being started keeps the app's process, and with it the
 * connection to the Spotify app, alive in the background; when the user removes the app's task,
 * it pauses the music and disconnects from Spotify, so the music does not go on without the app.
 */
class MyAppService : Service() {

    companion object {
        private const val TAG = "MyAppService"
    }

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Logger.debug(TAG, "onStartCommand")
        return START_NOT_STICKY
    }

    override fun onTaskRemoved(rootIntent: Intent?) {
        Logger.debug(TAG, "onTaskRemoved")
        val activity = AppController.getInstance().currentActivity
        if (activity is FragmentActivity) {
            val controller = activity.supportFragmentManager
                .findFragmentByTag(SpotifyAudioController.TAG) as SpotifyAudioController?
            controller?.let {
                it.pauseSpotify()
                it.disconnectSpotify()
            }
        }
        stopSelf()
        super.onTaskRemoved(rootIntent)
    }
}
