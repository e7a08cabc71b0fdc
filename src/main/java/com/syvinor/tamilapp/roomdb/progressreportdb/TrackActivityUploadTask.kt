/*
 * Sends every stored 24-hour tracking row to the server as one JSON array, then empties that
 * table. An empty table sends nothing and deletes nothing.
 */
package com.syvinor.tamilapp.roomdb.progressreportdb

import android.os.AsyncTask
import com.syvinor.tamilapp.roomdb.AppDatabase
import com.syvinor.tamilapp.volley.VolleyRequestHelper
import org.json.JSONArray
import org.json.JSONObject

class TrackActivityUploadTask : AsyncTask<Void, Void, Void?>() {

    override fun doInBackground(vararg params: Void?): Void? {
        val dao = AppDatabase.getDatabase().daoProgress()
        if (dao.allTrackActivity24Hour.size > 0) {
            val array = JSONArray()
            for (data in dao.allTrackActivity24Hour) {
                // Each row becomes one object; countCompleted goes out under the key "count", and
                // parentId under "parentId".
                var jsonObject = JSONObject()
                jsonObject.put("parentId", data.parentId)
                jsonObject.put("activityId", data.activityId)
                jsonObject.put("initiatedCount", data.countInitiate)
                jsonObject.put("partialCount", data.countPartial)
                jsonObject.put("count", data.countCompleted)
                jsonObject.put("tracingTimeStamp", data.tracingTimeStamp)
                array.put(jsonObject)
            }

            println("learningPack Url trackDetails---> $array")
            VolleyRequestHelper.getInstance().StringTrackActivityRequest("http://kids.example/kidsong/languageytapirequest.php?", array)
            // Clearing the table right after handing the array to the request helper means the
            // next upload carries only events recorded after this point.
            dao.deleteAllTrackActivity24HourTable()
        }


        return null
    }

}
