/*
 * Watches the folders and files that each learning activity's content lives in, and sets mFileData
 * to "onFileEvent" whenever a watched event fires. By default the watched event is deletion of the
 * path itself. watch(list) stops every current observer, then after 2000 ms on the background
 * handler registers each activity according to its type. addObserver keeps one
 * CallbackFileObserver per absolute path in packObserverMap, and stop and onCleared stop and empty
 * that map.
 */
package com.syvinor.tamilapp.learning.viewmodel

import android.app.Application
import android.os.FileObserver
import androidx.lifecycle.MutableLiveData
import com.syvinor.commons.viewmodel.BaseViewModel
import com.syvinor.tamilapp.learning.manager.CallbackFileObserver
import com.syvinor.tamilapp.learning.manager.LearningConstants
import com.syvinor.tamilapp.learning.model.LActCBObj
import com.syvinor.tamilapp.learning.model.LActFreeDrawObj
import com.syvinor.tamilapp.learning.model.LActGameObj
import com.syvinor.tamilapp.learning.model.LActTracingObj
import com.syvinor.tamilapp.learning.util.PackUtil
import com.syvinor.tamilapp.manager.FileManager
import logging.Logger
import java.io.File
import java.util.Hashtable

class PackFileWatcherViewModel(application: Application) :
    BaseViewModel(application), CallbackFileObserver.FileEventCallback {

    companion object {
        const val TAG = "LPackWatcherVM"
    }


    /**
     * Keyed by absolute path so the same path is never watched twice.
     */
    private var packObserverMap = Hashtable<String, CallbackFileObserver>()
    private var actFolder: File? = null

    val mFileData = MutableLiveData<String>()

    init {
        actFolder = LearningConstants.getLearningDir(context)
    }

    fun watch(path: Any?): MutableLiveData<String> {
        // pathFile is used only by the tracing branch.
        val pathFile = File(actFolder, PackUtil.getActivityId(path))

        when (path) {
            is LActTracingObj -> {
                watchTracingPack(pathFile, path)
            }
            is LActCBObj -> {
                watchCbPack(path)
            }
            is LActGameObj -> {
                // a game level lives in its game's folder (id), not in one named after the level
                watchGamePack(File(actFolder, path.id))
            }
            is LActFreeDrawObj -> {
                watchFreeDrawPack(path)
            }
        }

        return mFileData
    }

    fun watch(paths: List<Any>?) {
        if (paths == null) {
            return
        }

        // Copying the list means that changes to the caller's list during the delay do not affect
        // what gets registered.
        val newPaths = ArrayList<Any>()
        newPaths.addAll(paths)

        // Old observers stop immediately; the new ones start only after the delay.
        stop()

        mBgHandler?.postDelayed({
            val relResList = newPaths
            for (s in relResList) {
                watch(s)
            }
        }, 2000)
    }

    private fun watchGamePack(pathFile: File) {
        val gameAssetPath = File(pathFile, "Assets")
        val gameAudioPath = File(pathFile, "Audio")
        val gameImagePath = File(pathFile, "Images")
        val androidPath = File(gameAssetPath, "Android")

        addObserver(pathFile)
        addObserver(gameAssetPath)

        // A mask of 512 is FileObserver.DELETE, which fires when something inside the folder is
        // deleted rather than the folder itself.
        addObserver(androidPath, 512)
        addObserver(gameAudioPath, 512)
        addObserver(gameImagePath, 512)
    }

    private fun watchTracingPack(currentActDir: File, activity: LActTracingObj) {

        if (PackUtil.isTracingCharActivity(activity)) {
            addObserver(currentActDir.absolutePath)
            addObserver(File(currentActDir, "${activity.id}.json"))
            addObserver(File(currentActDir, "${activity.id}.png"))
        } else if (PackUtil.isTracingWordActivity(activity)) {
            addObserver(currentActDir.absolutePath)

            // A word activity watches one .json and one .png per element of tracingObject, named
            // id_element.
            for (ch in activity.tracingObject) {
                addObserver(File(currentActDir, "${activity.id}_${ch}.json"))
                addObserver(File(currentActDir, "${activity.id}_${ch}.png"))
            }
        }

    }

    private fun watchCbPack(activity: LActCBObj) {

        // cbBlankPath is expected to sit at activityDir/blank/name. For example,
        // ".../act/blank/p1.png" gives activityDir ".../act" and hint file ".../act/hint/p1.png".
        val sourcePicFile = File(activity.cbBlankPath)
        val fileName = sourcePicFile.name

        val activityDir = File(sourcePicFile.parentFile.parentFile.absolutePath)
        val hintFile = File(activityDir, "hint")
        val blankDir = File(activityDir, "blank")
        val saveDir = File(activityDir, "saved")

        val hintFullPath = File(hintFile, fileName).absolutePath
        val hintFullHLPath = File(FileManager.getInstance().getFileExtension(hintFullPath))

        addObserver(activityDir)
        addObserver(hintFile)
        addObserver(blankDir)
        addObserver(saveDir)
        addObserver(hintFullHLPath)

        addObserver(File(blankDir, fileName))
        addObserver(File(saveDir, fileName))
    }

    private fun watchFreeDrawPack(activity: LActFreeDrawObj) {
        // An activity with id "NEW" gets no observers.
        if (activity.id == "NEW") {
            return
        }

        addObserver(File(activity.cbBlankPath).parent)
        addObserver(activity.cbBlankPath)
    }


    /**
     * Runs under the map's lock so it cannot interleave with stop. Since a path already in the map
     * is skipped, the first mask registered for a path is the one that stays.
     */
    private fun addObserver(path: String?, mask: Int = FileObserver.DELETE_SELF) {
        synchronized(packObserverMap) {
            if (path == null || packObserverMap.containsKey(path)) {
                return
            }

            Logger.info(TAG, "watch:: $path")

            val observer = CallbackFileObserver(path, mask, this)
            observer.startWatching()
            packObserverMap[path] = observer
        }
    }

    private fun addObserver(file: File?, mask: Int = FileObserver.DELETE_SELF) {
        addObserver(file?.absolutePath, mask)
    }

    override fun onFileEvent(evt: Int, path: String?) {
        if (32768 == evt) { // 0x8000 is IN_IGNORED, sent when a watch is removed
            return
        }

        Logger.info(TAG, "onEvent:: $evt\npath:: $path")

        Logger.info(TAG, "onEvent:: hasObservers:: ${mFileData.hasObservers()}\thasActiveObservers:: ${mFileData.hasActiveObservers()}")

        // postValue itself hands the value to the main thread, so observers see one update per
        // event or a merged one.
        mUiHandler.post{
            mFileData.postValue("onFileEvent")
        }
    }

    fun stop() {
        // This empty check runs outside the lock; the lock below covers the stopping and clearing.
        if (packObserverMap.isEmpty()) {
            return
        }

        synchronized(packObserverMap) {
            for (entry in packObserverMap.entries) {
                entry.value.stopWatching()
            }

            packObserverMap.clear()
        }
    }

    /**
     * Stops every observer when the ViewModel is cleared, so no callbacks reach a cleared
     * ViewModel.
     */
    override fun onCleared() {
        super.onCleared()
        stop()
        actFolder = null
    }

}
