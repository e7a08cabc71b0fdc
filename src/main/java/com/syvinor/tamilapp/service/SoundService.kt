/*
 * Plays short sound effects in a started service, driven by intents built in the companion
 * helpers. onStartCommand reads the action and extras and routes them to the private play and stop
 * methods. Each playback gets its own MediaPlayer, stored in a map keyed by raw resource id or
 * file path, so stop requests and onDestroy can find and release it. A flag set by the toggle
 * action blocks new playback while the service lives.
 */
package com.syvinor.tamilapp.service

import android.app.Service
import android.content.Context
import android.content.Intent
import android.media.MediaPlayer
import android.os.Binder
import android.os.IBinder
import androidx.annotation.RawRes
import logging.Logger
import java.io.IOException

class SoundService : Service() {
    /**
     * Holds the most recent player for each key; Int ids and String paths share this map because
     * the key type is Any.
     */
    private val mTempMediaPlayers: HashMap<Any, MediaPlayer?> = HashMap<Any, MediaPlayer?>()
    private var mSoundEffectEnabled = true

    override fun onCreate() {
        super.onCreate()
        // A recreated service starts with effects on again, whatever an earlier toggle set.
        mSoundEffectEnabled = true
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases each player still held when the service is stopped, for example through stop().
        for (entry in mTempMediaPlayers.entries) {
            val player = entry.value
            player?.release()
        }
        mTempMediaPlayers.clear()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val intentActionValue = intent?.action
        if (intent != null && intentActionValue !=null) {
            when (intentActionValue) {
                ACTION_PLAY_SOUND -> {
                    // When both a resource id and a path are present, the resource id wins.
                    if (intent.extras?.containsKey(PARAM_RES_ID) == true) {
                        val resId = intent.getIntExtra(PARAM_RES_ID, 0)
                        playSound(resId)
                    } else if (intent.extras?.containsKey(PARAM_SOUND_PATH) == true) {
                        val soundPath: String? = intent.getStringExtra(PARAM_SOUND_PATH)
                        playSound(soundPath)
                    }
                }

                ACTION_STOP_SOUND -> {
                    if (intent.extras?.containsKey(PARAM_RES_ID) == true) {
                        // getInt yields a boxed Int equal to the key playSound stored, so a lookup
                        // by id finds the same entry.
                        stopSound(intent.extras?.getInt(PARAM_RES_ID, 0))
                    } else if (intent.extras?.containsKey(PARAM_SOUND_PATH) == true) {
                        stopSound(intent.extras?.getString(PARAM_SOUND_PATH, ""))
                    }
                }
                ACTION_TOGGLE_EFFECT -> {
                    // This affects only later play requests; players already running keep going.
                    mSoundEffectEnabled = intent.getBooleanExtra(PARAM_SOUND_ENABLED, true)
                }
            }
        }
        // The system does not restart this service after killing it, so lost play requests are not
        // replayed.
        return START_NOT_STICKY
    }

    private fun playSound(@RawRes soundResId: Int) {
        Logger.log(TAG, "playSound:: $mSoundEffectEnabled")
        // Zero is the default when the extra is absent and is treated as no sound.
        if (soundResId != 0 && mSoundEffectEnabled) {
            var mp: MediaPlayer? = null
            try {
                // create returns an already prepared player, or null on failure, so start can
                // follow directly.
                mp = MediaPlayer.create(applicationContext, soundResId)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            if (mp != null) {
                mp.setOnCompletionListener { mp1 ->
                    mp1.release()
                    // The identity check keeps a finished older player from removing a newer one
                    // stored under the same id, for example when a sound is tapped twice.
                    if (mTempMediaPlayers[soundResId] === mp1) mTempMediaPlayers.remove(soundResId)
                }
                mp.setOnErrorListener { mp1, what, extra ->
                    mp1.release()
                    if (mTempMediaPlayers[soundResId] === mp1) mTempMediaPlayers.remove(soundResId)
                    false
                }
                // Playing the same key again replaces the map entry; the earlier player keeps
                // running and releases itself on completion.
                mTempMediaPlayers[soundResId] = mp
                mp.start()
            }
        }
    }

    private fun playSound(soundPath: String?) {
        Logger.log(TAG, "playSound:: $mSoundEffectEnabled")
        if (soundPath != null && mSoundEffectEnabled) {
            // Unlike the resource case, a path needs setDataSource and a synchronous prepare
            // before start.
            val mp = MediaPlayer()
            try {
                mp.setDataSource(soundPath)
            } catch (e: IOException) {
                e.printStackTrace()
                mp.release()
                return
            }
            mp.setOnCompletionListener { mp1 ->
                mp1.release()
                if (mTempMediaPlayers[soundPath] === mp1) mTempMediaPlayers.remove(soundPath)
            }
            mp.setOnErrorListener { mp1, what, extra ->
                mp1.release()
                if (mTempMediaPlayers[soundPath] === mp1) mTempMediaPlayers.remove(soundPath)
                false
            }
            // The entry is stored before prepare, so the failure branch below has to remove it
            // again.
            mTempMediaPlayers[soundPath] = mp
            try {
                mp.prepare()
            } catch (e: IOException) {
                e.printStackTrace()
                mp.release()
                mTempMediaPlayers.remove(soundPath)
                return
            }
            mp.start()
        }
    }

    /**
     * Accepts either key type, matching how playSound stored the player; an unknown key does
     * nothing.
     */
    private fun stopSound(soundPath: Any?) {
        if (soundPath == null) {
            return
        }
        val mediaPlayer = mTempMediaPlayers[soundPath]
        mediaPlayer?.release()
    }

    /**
     * Binding yields a plain Binder with no methods, so all control goes through start intents.
     */
    override fun onBind(intent: Intent?): IBinder {
        return Binder()
    }

    companion object {
        private const val ACTION_PLAY_SOUND = "syvinor.action.PLAY_SOUND"
        private const val ACTION_STOP_SOUND = "syvinor.action.STOP_SOUND"
        private const val ACTION_TOGGLE_EFFECT = "syvinor.action.TOGGLE_SOUND"

        private const val PARAM_RES_ID = "syvinor.param.RES_ID"
        private const val PARAM_SOUND_PATH = "syvinor.param.SOUND_PATH"
        private const val PARAM_SOUND_ENABLED = "syvinor.param.IS_SOUND_ENABLED"

        private const val TAG = "SoundService"


        /**
         * Each helper returns early on a null context or key, and otherwise sends one intent that
         * starts the service if needed.
         */
        fun playSound(context: Context?, @RawRes soundResId: Int) {
            context ?: return
            val intent = Intent(context, SoundService::class.java)
            intent.action = ACTION_PLAY_SOUND
            intent.putExtra(PARAM_RES_ID, soundResId)
            context.startService(intent)
        }

        fun playSound(context: Context?, soundPath: String?) {
            context ?: return
            soundPath ?: return
            val intent = Intent(context, SoundService::class.java)
            intent.action = ACTION_PLAY_SOUND
            intent.putExtra(PARAM_SOUND_PATH, soundPath)
            context.startService(intent)
        }

        fun stopSound(context: Context?, soundResId: Int?) {
            context ?: return
            soundResId ?: return
            val intent = Intent(context, SoundService::class.java)
            intent.action = ACTION_STOP_SOUND
            intent.putExtra(PARAM_RES_ID, soundResId)
            context.startService(intent)
        }

        fun stopSound(context: Context?, soundPath: String?) {
            context ?: return
            soundPath ?: return
            val intent = Intent(context, SoundService::class.java)
            intent.action = ACTION_STOP_SOUND
            intent.putExtra(PARAM_SOUND_PATH, soundPath)
            context.startService(intent)
        }

        /**
         * Stopping the service triggers onDestroy, which releases every tracked player.
         */
        fun stop(context: Context?) {
            context ?: return
            val intent = Intent(context, SoundService::class.java)
            context.stopService(intent)
        }

        fun toggleEffects(context: Context?, status: Boolean) {
            context ?: return
            val intent = Intent(context, SoundService::class.java)
            intent.action = ACTION_TOGGLE_EFFECT
            intent.putExtra(PARAM_SOUND_ENABLED, status)
            context.startService(intent)
        }
    }
}
