/*
 * Home screen that hosts VideoListFragment. On create, it encrypts the first file waiting in the
 * temp video folder into the original video folder. It then records that video as fully downloaded
 * in AppState, preferences, VideoLibrary and the saved ID list. It also replays watch data kept in
 * preferences into PushDataRecorder on a background thread. While resumed it listens for local
 * RequestReceiver broadcasts, showing a snackbar or a download dialog. AppState.IsAppInForeground
 * tracks resume and pause, and PublishDialog reads it to decide how to report a finished download.
 */
package com.syvinor.tamilapp.activity

import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.os.AsyncTask
import android.os.Bundle
import androidx.core.content.ContextCompat
import com.syvinor.tamilapp.AsyncTask.VideoEncryptTask
import com.syvinor.tamilapp.R
import com.syvinor.tamilapp.application.AppController
import callbacks.ConnectivityListener
import com.syvinor.tamilapp.constant.ConstantKey
import com.syvinor.tamilapp.fragment.VideoListFragment
import logging.Logger
import com.syvinor.tamilapp.manager.ActivityNavigator
import com.syvinor.tamilapp.manager.FileManager
import com.syvinor.tamilapp.model.VideoLibrary
import appstate.AppState
import receiver.RequestReceiver
import com.syvinor.tamilapp.utility.GeneralUtils
import com.syvinor.tamilapp.utility.PreferenceData
import com.syvinor.tamilapp.utility.RecommendedVideo
import com.syvinor.tamilapp.utility.PushDataRecorder
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import java.io.File

class YTHomeActivity : AppBaseActivity(), ConnectivityListener , RequestReceiver.RequestReceiverListener{
    var mYTHomeFragment: VideoListFragment? = null
    /**
     * Registered in onResume, unregistered in onPause, and set to null in onDestroy, so it must
     * not be used after destruction.
     */
    private var mRequestReceiver: RequestReceiver? = RequestReceiver()

    companion object {
        val TAG = "YTHomeActivity"
    }

    /**
     * Handles only the first name in the temp folder listing per call; File.list gives no
     * guaranteed order.
     */
    private fun init() {
        try {
            val contents: Array<String> = FileManager.getInstance()
                .getOriginalVideoTempDir(AppController.getInstance().applicationContext)
                .list()

            if (contents.isNotEmpty()) {
                val fileName = contents[0]

                val inputFile = File(
                    FileManager.getInstance()
                        .getOriginalVideoTempDir(
                            AppController.getInstance().applicationContext
                        ).toString() + "/" + fileName
                )

                val outputFile = File(
                    FileManager.getInstance().originalVideoDir,
                    fileName
                )

                // The task is scheduled on the shared thread pool, and the bookkeeping below runs
                // at once without waiting for it to finish.
                VideoEncryptTask(inputFile, outputFile)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)

                if (fileName.endsWith(getString(R.string.txt_ext_mp4))) {
                    // Strip the file extension to get the video name
                    val videoName = Regex("""[.][^.]+$""").replace(fileName, "")
                    // Characters up to and including space are trimmed from both ends; videoId
                    // stays null when no property list matches that name.
                    val videoId = VideoLibrary.getInstance().getVideoPropertyList(videoName.trim { it <= ' ' })
                        ?.let {
                            VideoLibrary.getInstance().getVideoPropertyList(videoName.trim { it <= ' ' })
                                .getmVideoId()
                        }

                    if (!GeneralUtils.isNullOrEmpty(videoId)) {
                        // For videoId "abc" the key is "abc-%-original"; the same key is used in
                        // the map and in preferences.
                        val downloadKey = "$videoId-%-original"

                        // Directly update the map and store to preferences
                        AppState.mVideoDownloadProgressMap[downloadKey] = AppState.PERCENTAGE_VALUE
                        PreferenceData.getInstance()
                            .setData(downloadKey, AppState.PERCENTAGE_VALUE)

                        // Skips the add when the ID is already listed, so the list holds no
                        // duplicates from repeated runs.
                        if (!VideoLibrary.getInstance()
                                .downloadedVideoList!!.contains(videoId)
                        ) {
                            VideoLibrary.getInstance().addDownloadedVideo(videoId)
                        }

                        Logger.info(
                            TAG, "PREFERENCE_DATA_PLAYLIST_KEY postInit ${
                                VideoLibrary.getInstance().downloadedVideoList!!.size
                            }, " +
                                    "${VideoLibrary.getInstance().downloadedVideoList}"
                        )

                        if (VideoLibrary.getInstance().downloadedVideoList!!.size > 0) {
                            // The list is stored in its toString form, for example "[a, b]".
                            FileManager.getInstance().writeVideoIdArrayFile(
                                this,
                                VideoLibrary.getInstance().downloadedVideoList.toString(),
                                FileManager.getInstance().mDownloadVideoIdList
                            )
                        } else {
                            FileManager.getInstance().DeleteVideoIdArrayFile(
                                this,
                                FileManager.getInstance().mDownloadVideoIdList
                            )
                        }
                    }
                }
            }

        } catch (e: Exception) {
            // Any failure in the steps above is only printed, and onCreate goes on to add the
            // fragment.
            e.printStackTrace()
        }
    }

    /**
     * Copies every in-memory progress entry into preferences, so progress is kept once the
     * activity leaves the foreground.
     */
    private fun saveConstantData2Preference() {
        if (AppState.mVideoDownloadProgressMap != null && AppState.mVideoDownloadProgressMap.size > 0) {
            for (entry in AppState.mVideoDownloadProgressMap.entries) {
                PreferenceData.getInstance().setData(entry.key, entry.value)
                Logger.info(TAG, "fileEncrypt mVideoDownloadProgressMap " + entry.key + ", " + entry.value)
            }
        }
    }

    /**
     * The preference key holds JSON for a WatchDataFromQuitApp. The fields are taken by position,
     * and the fourth is skipped. The key is removed before the insert, so each saved record is
     * replayed at most once.
     */
    private fun updateWatchTime(){
        if (PreferenceData.getInstance().IsKeyContains("BG_FROM_VP_AND_CLR_THE_APP")) {
            Thread {
                val (vName, watchTime, itemTime, _, mWatchedMonth, mWatchedYear)
                        = com.google.gson.Gson().fromJson(
                    PreferenceData.getInstance().getStringData("BG_FROM_VP_AND_CLR_THE_APP"),
                    RecommendedVideo.WatchDataFromQuitApp::class.java
                )
                PreferenceData.getInstance().removeKey("BG_FROM_VP_AND_CLR_THE_APP")
                PushDataRecorder.insertData(vName, watchTime.toLong(), itemTime)
            }.start()
        }
    }

    /**
     * Shows the broadcast message in a snackbar coloured with clr_flag_english_dd.
     */
    override fun OnRequestReceiver(message: String?) {
         showSnackBar(message, ContextCompat.getColor( this, R.color.clr_flag_english_dd))
    }

    /**
     * Sets IsDownloading in every case. If the video player is the current activity, or the app is
     * in the background, only mDownloadedVideoCount grows. Only a foreground app on another screen
     * shows the dialog at once.
     */
    override fun PublishDialog(videoName: String?, code: Int) {
        AppState.DownloadedVideoName = videoName
        Logger.info(TAG, "onDownloaded PublishDialog $videoName")
        AppState.IsDownloading = true
        if (AppController.getInstance().currentActivity != null
            && AppController.getInstance().currentActivity is VideoPlayerActivity) {
             AppState.mDownloadedVideoCount = AppState.mDownloadedVideoCount + 1
            Logger.info(TAG, "PublishDialog DownloadNotifyReceiver 2 " + AppState.IsAppInForeground + ", " + AppState.mDownloadedVideoCount)
        } else {
            Logger.info(TAG, "ConstantData.IsAppInForeground DownloadNotifyReceiver " + AppState.IsAppInForeground)
            if (!AppState.IsAppInForeground) {
                AppState.mDownloadedVideoCount = AppState.mDownloadedVideoCount + 1
                Logger.info(TAG, "onDownloaded PublishDialog not foreground $videoName")
            } else {
                Logger.info(TAG, "mVideoName onResume NavigationManager " + AppState.IsDownloading)
                Logger.info(TAG, "onDownloaded PublishDialog foreground publish dialog $videoName")
                ActivityNavigator.getInstance().setBroadcastDialog(this, videoName)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Two specific result codes are handled: one makes the fragment send watch counts when the
        // LocalStockUpload key exists, and the other refreshes its adapter.
        if (resultCode == 20193
            && PreferenceData.getInstance().IsKeyContains("LocalStockUpload")
        ) {
           mYTHomeFragment?.checkAndUpdateVideoWatchCountToServer()
        } else if (resultCode == 20205) {
            Logger.debug("dsfjdlsfjdls" , "code $resultCode")
            mYTHomeFragment?.refreshAdapter()
        }
    }

    override fun onBackPressed() {
        // Back always finishes the activity, even though the fragment was added to the back stack.
        finish()
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without plistData, it redirects to the splash screen and returns before the layout, the
        // file work and the fragment are set up.
        if (VideoLibrary.getInstance().plistData == null) {
            ActivityNavigator.getInstance().reDirectSplashActivity(this, null)
            return
        }
        setContentView(R.layout.activity_yt_home)
        init()
        mYTHomeFragment =  VideoListFragment()
        val fT = supportFragmentManager.beginTransaction()
        // The fragment is added in code on every create, into R.id.yt_home_root.
        fT.addToBackStack(null)
        fT.add(
            R.id.yt_home_root,
            mYTHomeFragment!!
        )
        fT.commit()
        updateWatchTime()
    }

    override fun onDestroy() {
        super.onDestroy()
        mRequestReceiver = null
    }

    /**
     * Progress is saved before super.onPause. The receiver is unregistered so broadcasts stop
     * while paused, and clearing the foreground flag makes PublishDialog count downloads instead
     * of showing dialogs.
     */
    override fun onPause() {
        saveConstantData2Preference()
        super.onPause()
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRequestReceiver!!)
        AppState.IsAppInForeground = false
    }

    override fun onResume() {
        AppState.IsStartBgMusic = true
        super.onResume()
        // The home screen stays in landscape, following the sensor.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE)
        ActivityNavigator.getInstance().reDirectSplashActivity(this, null)
        AppController.getInstance().setCurrentActivity(this)
        AppState.IsAppInForeground = true
        // The listener is set before registering, so a broadcast received right away has a
        // handler; each registration here is matched by the unregister in onPause.
        mRequestReceiver!!.SetReceiverListener(this)
        LocalBroadcastManager.getInstance(this).registerReceiver(
            mRequestReceiver!!,
            IntentFilter(ConstantKey.BROAD_CAST_RECEIVER_ACTION_CODE)
        )
    }

    /**
     * Only logs the change.
     */
    override fun OnDateTimeChanged() {
        Logger.debug("dsfjdlsfjdls" ,"OnDateTimeChanged ")
    }

    override fun OnNetworkChanged(isConnected: Boolean) {
        super.OnNetworkChanged(isConnected)
        Logger.debug("dsfjdlsfjdls" ,"OnNetworkChanged $isConnected")
    }
}
