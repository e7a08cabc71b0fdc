package helper

import com.syvinor.tamilapp.model.VideoLibrary

/**
 * Drops the videos the library marks as locked (VideoLibrary's locked id list) from a list of
 * video ids.
 */
object LockedVideoRemover {

    /** A new list with the given ids, in order, less the locked ones. */
    fun removeLockedVideos(videoIds: ArrayList<String>?): ArrayList<String> {
        val unlocked = ArrayList<String>()
        if (videoIds == null) {
            return unlocked
        }
        val lockedIds = VideoLibrary.getInstance().getmLockedIDList()
        for (videoId in videoIds) {
            if (!lockedIds.contains(videoId)) {
                unlocked.add(videoId)
            }
        }
        return unlocked
    }
}
