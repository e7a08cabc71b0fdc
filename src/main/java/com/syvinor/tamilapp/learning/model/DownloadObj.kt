/*
 * Tracks one download's id, source url, asset name, file path, progress and state, plus an
 * optional error record. State is one of five integer codes. Every copyInstance variant builds a
 * fresh object, but only the state-and-error variant keeps errorObj. saveToPrefs stores a copy as
 * JSON under the download's id, so the error is never persisted.
 */
package com.syvinor.tamilapp.learning.model

import androidx.annotation.Keep
import com.syvinor.tamilapp.utility.PreferenceData
import java.io.Serializable
import json.JsonConverter

@Keep
data class DownloadObj(
    var id: String,
    var url: String,
    var assetName: String,
    var filePath: String?,
    var progress: Int = 0,
    var state: Int = DOWNLOAD_PAUSED,
    var errorObj: ErrorObj?
) : Serializable {

    companion object {
        const val DOWNLOAD_PAUSED = 101
        const val DOWNLOAD_PROGRESS = 102
        const val DOWNLOAD_INTERMEDIATE = 103
        const val DOWNLOAD_COMPLETE = 104
        const val DOWNLOAD_ERROR = 105

        /**
         * The saved copy keeps progress but has a null errorObj, so a reloaded DOWNLOAD_ERROR
         * object reports isError() false.
         */
        fun saveToPrefs(obj: DownloadObj) {
            PreferenceData.getInstance()
                .setStringData(obj.id, JsonConverter().toJson(obj.copyInstance(obj.state)))
        }
    }

    /**
     * Built from an id alone: empty url, assetName and filePath, zero progress, paused, and no
     * error.
     */
    constructor(id: String) : this(id, "", "", "", 0, DOWNLOAD_PAUSED, null)

    fun copyInstance(state: Int) =
        DownloadObj(id, url, assetName, filePath, progress, state, null)

    fun copyInstance(progress: Int, state: Int) =
        DownloadObj(id, url, assetName, filePath, progress, state, null)

    fun copyInstance(state: Int, errorObj: ErrorObj?) =
        DownloadObj(id, url, assetName, filePath, progress, state, errorObj)

    // "<code>_<message>_<id>" when both are set, otherwise whichever one is set (or "null") followed by "_<id>".
    fun getErrorMessage() = "${
        if (this.errorObj?.errorCode == null || this.errorObj?.errorMessage == null) {
            if (this.errorObj?.errorCode == null) this.errorObj?.errorMessage.toString()
            else if (this.errorObj?.errorMessage == null) this.errorObj?.errorCode.toString() else ""
        } else "${this.errorObj?.errorCode}_${this.errorObj?.errorMessage}"
    }_$id"

    /**
     * isPaused() is true in the error state even when errorObj is null.
     */
    fun isPaused() = state in listOf(DOWNLOAD_PAUSED, DOWNLOAD_ERROR)
    fun isError() = state == DOWNLOAD_ERROR && errorObj != null

    @Keep
    data class ErrorObj(
        var errorCode: Int?,
        var errorType: Int,
        var errorMessage: String? = null,
        var spaceNeeded: Int = 0
    ) : Serializable {

        companion object {
            const val ERROR_TYPE_INTERNET = 1
            const val ERROR_TYPE_SPACE = 2
            const val ERROR_TYPE_OTHER = 3
            const val ERROR_TYPE_EXTRACTING = 4

            /**
             * Only getOtherErrorObj sets a code. The others leave errorCode null, so
             * getErrorMessage gives "No Internet_<id>". getOtherErrorObj(404) gives "404_<id>".
             */
            fun getInternetErrorObj() = ErrorObj(null, ERROR_TYPE_INTERNET, "No Internet")
            fun getSpaceErrorObj(reqSpace: Int) =
                ErrorObj(null, ERROR_TYPE_SPACE, "No Space", reqSpace)

            fun getCorruptedErrorObj() =
                ErrorObj(null, ERROR_TYPE_EXTRACTING, "Corrupted Zip")

            fun getOtherErrorObj(code: Int?) = ErrorObj(code, ERROR_TYPE_OTHER)
        }
    }
}
