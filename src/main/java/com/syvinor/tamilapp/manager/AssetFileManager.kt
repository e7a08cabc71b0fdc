/*
 * Looks up files in a list by base name and returns the first match as a Uri, a path string or a
 * Drawable, and lists the base names of image and mp3 files in a directory. Every lookup uses one
 * rule: the file name's text before the last dot must equal the requested name exactly. Names from
 * getImagesFromPath can be passed back to the lookups. The object keeps no state besides its log
 * tag.
 */
package com.syvinor.tamilapp.manager

import android.graphics.drawable.Drawable
import android.net.Uri
import logging.Logger
import java.io.File

/**
 *
 * - Static class for managing asset file images
 */
object AssetFileManager {
    /**
     * View log tag
     */
    val TAG = "AssetManager"

    /**
     *
     * - Returns the Uri of the file whose name without extension matches mImageName.
     *
     * @param mImageName
     * @param mFilePath
     * @return Uri
     */
    fun getAudioFile(mImageName: String, mFilePath: ArrayList<File>?): Uri? {
        // Holds the first matching absolute path; it stays null when the list is null or nothing
        // matches, which makes the result null.
        var mUri: String? = null
        if (mFilePath != null) {
            for (mFile in mFilePath) {
                // Every file name must contain a dot; the base name is everything before the last
                // one, so "song.v2.mp3" gives "song.v2".
                val mString = mFile.name.substring(0, mFile.name.lastIndexOf('.'))
                Logger.log(
                    TAG,
                    "mImageName:: $mImageName, mFilePath:: " + (mImageName == mString)
                )
                if (mImageName == mFile.name.substring(0, mFile.name.lastIndexOf('.'))) {
                    mUri = mFile.absolutePath
                    break
                }
            }
        }
        return mUri?.let { Uri.parse(it) }
    }

    /**
     * Uses the same matching rule as getAudioFile, but returns the first matching absolute path as
     * a plain string.
     */
    fun getStringAudioFile(mImageName: String, mFilePath: ArrayList<File>?): String? {

        if (mFilePath != null) {
            for (mFile in mFilePath) {
                val mString = mFile.name.substring(0, mFile.name.lastIndexOf('.'))
                Logger.log(
                    TAG,
                    "mImageName:: $mImageName, mFilePath:: " + (mImageName == mString)
                )
                if (mImageName == mFile.name.substring(0, mFile.name.lastIndexOf('.'))) {
                    return mFile.absolutePath
                }
            }
        }
        return null
    }

    fun getImagesFromPath(path: File): ArrayList<String> {
        val arrayList = ArrayList<String>()
        if (path.isDirectory) {
            val files: Array<String> = path.list() // Either file or directory.
            if (files.isEmpty()) {                // Empty directory.
            } else {
                for (file in path.listFiles()) { // All files and subdirs.
                    if (!file.isFile) continue
                    // Extension checks are case-sensitive, so "photo.PNG" is skipped; the regex
                    // drops only the last extension and trim removes leading and trailing spaces
                    // and control characters, turning "cat.png" into "cat".
                    if (file.name.endsWith(".jpeg") || file.name.endsWith(".png") || file.name.endsWith(
                            ".jpg"
                        ) || file.name.endsWith(".mp3")
                    ) arrayList.add(
                        file.name.replace("[.][^.]+$".toRegex(), "").trim({ it <= ' ' })
                    )
                }
            }
        }
        return arrayList
    }

    /**
     * - Method for getting asset images.
     */
    fun getDrawableFromFolder(mImageName: String, mFilePath: ArrayList<File>): Drawable? {
        var mUri: String? = null
        for (mFile in mFilePath) {
            // Stops at the first match; if none matches, the path stays null.
            if (mImageName == mFile.name.substring(0, mFile.name.lastIndexOf('.'))) {
                mUri = mFile.absolutePath
                break
            }
        }
        return Drawable.createFromPath(mUri)
    }
}
