/*
 * Base class for fragments that gives each fragment a UI-thread handler, a handler on its own
 * background thread, loader helpers, local broadcast registration and snackbar calls. The handler
 * thread is started in onCreate and quit in onDestroy, after pending work on both handlers is
 * cleared. Every helper goes through the host activity and does nothing when there is none. The
 * snackbar calls expect the host to be an AppBaseActivity.
 */
package com.syvinor.tamilapp.fragment

import android.content.BroadcastReceiver
import android.content.IntentFilter
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread

import androidx.annotation.ColorInt
import androidx.fragment.app.Fragment
import androidx.loader.app.LoaderManager
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.syvinor.tamilapp.activity.AppBaseActivity
import com.syvinor.tamilapp.model.LanguageManager
import resourceutil.DrawableHelper

abstract class BaseFragment : Fragment() {
    /**
     * Background thread owned by this fragment; it lives only between onCreate and onDestroy.
     */
    private var mHT: HandlerThread? = null
    /**
     * Built with no looper argument in onCreate, so it posts to the thread that runs onCreate,
     * which is the main thread.
     */
    var mUiHandler: Handler? = null
    var mBgHandler: Handler? = null
    /**
     * Always calls forceLoad, so loading starts at once even if the loader could deliver cached
     * data. When there is no activity, the safe calls make this a no-op.
     */
    fun loader(loaderId: Int, loaderArgs: Bundle?, callback: LoaderManager.LoaderCallbacks<Any>) {
        // An existing loader is destroyed and created again before loading
        if (activity?.supportLoaderManager?.getLoader<Any>(loaderId) != null) {
            activity?.supportLoaderManager?.destroyLoader(loaderId)
            activity?.supportLoaderManager?.restartLoader(loaderId, loaderArgs, callback)?.forceLoad()
        } else {
            activity?.supportLoaderManager?.initLoader(loaderId, loaderArgs, callback)?.forceLoad()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mHT = HandlerThread("BaseFragment")
        mHT!!.start()
        mUiHandler = Handler()
        // HandlerThread.getLooper waits until the started thread has prepared its looper, so the
        // handler is bound to the running thread.
        mBgHandler = mHT?.looper?.let { looper ->
            Handler(looper)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pending callbacks are removed before the handlers are cleared so no queued work runs
        // after the fragment is destroyed.
        mUiHandler?.removeCallbacksAndMessages(null)
        mBgHandler?.removeCallbacksAndMessages(null)
        mUiHandler = null
        mBgHandler = null
        mHT?.quit()
    }

    /**
     * Receivers get only in-process broadcasts that match this one action; each one must later be
     * passed to unregisterReceiver.
     */
    fun registerReceiver(receiver: BroadcastReceiver, action: String) {
        if (activity == null) return
        val intFilter = IntentFilter(action)
        val localBroadcastManager: LocalBroadcastManager = LocalBroadcastManager.getInstance(
            activity!!
        )
        localBroadcastManager.registerReceiver(
            receiver, intFilter
        )
    }

    fun unregisterReceiver(receiver: BroadcastReceiver) {
        if (activity == null) return
        val localBroadcastManager: LocalBroadcastManager = LocalBroadcastManager.getInstance(
            activity!!
        )
        localBroadcastManager.unregisterReceiver(receiver)
    }

    /**
     * Uses the current language's primary color and a 5000 ms timeout.
     */
    @Synchronized
    fun showSnackBar(msg: String?) {
        showSnackBar(
            msg, DrawableHelper.getColor(activity, LanguageManager.getInstance().mLangPrimaryColor),
            5000
        )
    }

    @Synchronized
    fun showSnackBar(msg: String?, @ColorInt color: Int) {
        // The cast throws if the host activity is some other type; a null activity just skips the
        // call.
        val activity: AppBaseActivity? = getActivity() as AppBaseActivity?
        if (activity != null) {
            activity.showSnackBar(msg, color, 5000)
        }
    }

    @Synchronized
    fun showSnackBar(msg: String?, @ColorInt color: Int, timeoutMillis: Int) {
        val activity: AppBaseActivity? = getActivity() as AppBaseActivity?
        if (activity != null) {
            activity.showSnackBar(msg, color, timeoutMillis)
        }
    }

    @Synchronized
    fun dismissSnackBar() {
        val activity: AppBaseActivity? = getActivity() as AppBaseActivity?
        if (activity != null) {
            activity.dismissSnackBar()
        }
    }

    /**
     * Reports false whenever the fragment has no activity.
     */
    @get:Synchronized
    val isSnackBarShowing: Boolean
        get() {
            val activity: AppBaseActivity? = getActivity() as AppBaseActivity?
            return activity != null && activity.isSnackBarShowing
        }
}
