package com.syvinor.commons.viewmodel

import android.app.Application
import android.content.Context
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import androidx.lifecycle.AndroidViewModel

/**
 * Base for the view models. Each one gets a background thread with its own handler for loading
 * work, and a UI handler on the main thread to publish the results.
 */
open class BaseViewModel(application: Application) : AndroidViewModel(application) {

    private var mHT: HandlerThread? = HandlerThread(javaClass.simpleName).apply { start() }

    val context: Context
        get() = getApplication<Application>()

    var mBgHandler: Handler? = mHT?.looper?.let { Handler(it) }

    var mUiHandler: Handler = Handler(Looper.getMainLooper())

    override fun onCleared() {
        super.onCleared()
        // Pending work is dropped before the thread quits, so nothing runs after the model is cleared.
        mUiHandler.removeCallbacksAndMessages(null)
        mBgHandler?.removeCallbacksAndMessages(null)
        mBgHandler = null
        mHT?.quit()
        mHT = null
    }
}
