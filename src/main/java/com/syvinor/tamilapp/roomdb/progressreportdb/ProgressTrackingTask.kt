/*
 * Records one activity event in the local progress tables on a background thread. It bumps the
 * matching counter on the 24-hour tracking row for the pack, help and activity ids, creating the
 * row if absent. For completion statuses it also bumps or creates the ProgressReport row. The
 * result is an empty string when rows were written, and null when an id or the DAO is missing.
 */
package com.syvinor.tamilapp.roomdb.progressreportdb

import android.os.AsyncTask
import com.syvinor.tamilapp.roomdb.AppDatabase
import json.JsonConverter
import logging.Logger

class ProgressTrackingTask : AsyncTask<String?, Void?, String?>() {
    override fun doInBackground(vararg params: String?): String? {

        // Callers pass four values in order: pack id, help id, activity id, status; a null id ends
        // the task with a null result.
        val packId = params[0] ?: return null
        val helpId = params[1] ?: return null
        val activityId = params[2] ?: return null
        // Status may be null; it then matches no case below, so the tracking row is still saved
        // with unchanged counters.
        val status = params[3]


        val dao = AppDatabase.getDatabase().daoProgress() ?: return null

        // Empty ids skip every write and fall through to the null result.
        if (packId.isNotEmpty() && helpId.isNotEmpty() && activityId.isNotEmpty()) {

            // An existing row is updated in place; the elvis branch builds a new row only when the
            // lookup returns null, because apply always yields its non-null receiver.
            dao.getTrackActivity24Hour(packId, helpId, activityId)?.apply {

                // Statuses are compared exactly, leading space included: " Completed" raises
                // countCompleted from 2 to 3, while "Completed" raises nothing.
                when(status) {
                    "Activity FloodFill Initiated", " Initiated" -> { countInitiate ++ }
                    "Activity FloodFill Partially Completed", " Partially Completed" -> { countPartial ++}
                    "Activity FloodFill Completed", " Completed" -> { countCompleted ++}
                }

                Logger.log("addToDataBase111", "TrackActivity24Hour update -> ${JsonConverter().toJson(this)}")
                dao.updateTrackActivity24Hour(this)

            } ?: TrackActivity24Hour(packId, helpId, activityId, 0, System.currentTimeMillis()).apply {

                // A new row starts from the constructor values and the current time, then gets the
                // same single increment an update would.
                when(status) {
                    "Activity FloodFill Initiated", " Initiated" -> { countInitiate ++ }
                    "Activity FloodFill Partially Completed", " Partially Completed" -> { countPartial ++}
                    "Activity FloodFill Completed", " Completed" -> { countCompleted ++}
                }

                Logger.log("addToDataBase111", "TrackActivity24Hour insert -> ${JsonConverter().toJson(this)}")
                dao.addTrackActivity24(this)
            }


            // Only the two completion statuses touch ProgressReport; a first completion inserts
            // count 1, and each later one adds one.
            if (status == " Completed") {

                dao.getProgressReport(packId, helpId, activityId)?.apply {

                    count++
                    dao.updateProgressReport(this)
                    Logger.log("addToDataBase111", "ProgressReport update -> ${JsonConverter().toJson(this)}")

                } ?: ProgressReport(packId, helpId, activityId, 1, System.currentTimeMillis()).apply {

                    dao.addProgressReport(this)
                    Logger.log("addToDataBase111", "ProgressReport insert -> ${JsonConverter().toJson(this)}")

                }

            } else if (status == "Activity FloodFill Completed") {

                dao.getProgressReport(packId, helpId, activityId)?.apply {

                    count++
                    dao.updateProgressReport(this)
                    Logger.log("addToDataBase111", "ProgressReport update -> ${JsonConverter().toJson(this)}")

                } ?: ProgressReport(packId, helpId, activityId, 1, System.currentTimeMillis()).apply {

                    dao.addProgressReport(this)
                    Logger.log("addToDataBase111", "ProgressReport insert -> ${JsonConverter().toJson(this)}")

                }

            }

            return ""


        }

        return null
    }
}
