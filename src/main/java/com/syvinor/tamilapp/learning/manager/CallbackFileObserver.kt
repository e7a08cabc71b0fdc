/*
 * Forwards each FileObserver event for the watched path and mask to a replaceable callback.
 */
package com.syvinor.tamilapp.learning.manager

import android.os.FileObserver

class CallbackFileObserver : FileObserver {
    var callback: FileEventCallback? = null

    constructor(path: String?, mask: Int, fileEventCallback: FileEventCallback?) : super(path, mask) {
        callback= fileEventCallback
    }

    override fun stopWatching() {
        super.stopWatching()
        // Clearing the callback after stopping means any event delivered later is dropped rather
        // than forwarded.
        callback = null
    }

    override fun onEvent(event: Int, path: String?) {
        callback?.onFileEvent(event, path)
    }

    interface FileEventCallback {
        fun onFileEvent(event: Int, path: String?)
    }
}
