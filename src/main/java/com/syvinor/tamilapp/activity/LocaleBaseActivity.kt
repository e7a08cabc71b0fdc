/*
 * Keeps an activity's language in line with the one LanguageUtils reports. When DeviceInfo allows
 * it, onCreate builds a display listener, and onStart and onStop add and remove it. After a
 * display change, the listener re-applies the locale 200 ms later. Each resume also checks again
 * 50 ms later, but re-applies only when the resources show a different language. Both delays run
 * on mHandler, and onStop clears anything still waiting on it.
 */
package com.syvinor.tamilapp.activity

import android.hardware.display.DisplayManager
import android.os.Bundle
import android.os.Handler
import androidx.appcompat.app.AppCompatActivity
import com.syvinor.tamilapp.R
import logging.DeviceInfo
import logging.Logger
import localization.LanguageUtils
import com.syvinor.tamilapp.manager.LocaleContextWrapper

/**
 * Base class which refreshes the locale when the display changes or when the shown language
 * differs from the app's locale language.
 */
abstract class LocaleBaseActivity : AppCompatActivity() {
    private var displayManager: DisplayManager? = null
    private var mDisplayListener: DisplayManager.DisplayListener? = null
    /**
     * Read only in onCreate; when false, no listener is created and the display hooks in onStart
     * and onStop do nothing.
     */
    private var doWatchOrientationChanges = true
    private val mHandler = Handler()

    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (DeviceInfo.instance.supportsDisplayListener() && doWatchOrientationChanges) {
            displayManager = getSystemService(DISPLAY_SERVICE) as DisplayManager
            mDisplayListener = object : DisplayManager.DisplayListener {
                override fun onDisplayAdded(displayId: Int) {}
                override fun onDisplayChanged(displayId: Int) {
                    // The activity may be destroyed before the 200 ms delay ends, so the refresh
                    // runs only if it is still alive.
                    mHandler.postDelayed({
                        if (!isDestroyed) {
                            LocaleContextWrapper.refreshLocale(
                                this@LocaleBaseActivity, LanguageUtils.getLocaleLanguage()
                            )
                        }
                    }, 200)
                }

                override fun onDisplayRemoved(displayId: Int) {}
            }
        }
    }

    override fun onResume() {
        super.onResume()
        mHandler.postDelayed({
            if (!isFinishing && !isDestroyed) {
                Logger.info("LocaleBaseActivity" , "onResume Locale<>"+ (getString(R.string.lang_ref) + " , " + LanguageUtils.getLocaleLanguage()))
                // getString resolves lang_ref against the activity's current resources, so a
                // mismatch means the shown language differs from the locale language.
                if (getString(R.string.lang_ref) != LanguageUtils.getLocaleLanguage()) {
                    LocaleContextWrapper.refreshLocale(this, LanguageUtils.getLocaleLanguage())
                }
            }
        }, 50)
    }

    override fun onStart() {
        super.onStart()
        // displayManager is non-null only when onCreate built the listener; events are delivered
        // through mHandler.
        if (displayManager != null) displayManager!!.registerDisplayListener(mDisplayListener, mHandler)
    }

    override fun onStop() {
        super.onStop()
        if (displayManager != null) {
            displayManager!!.unregisterDisplayListener(mDisplayListener)
        }
        // Passing null removes every pending runnable, so no delayed locale refresh runs after the
        // activity stops.
        mHandler.removeCallbacksAndMessages(null)
    }
}
