/*
 * Groups three nullable, mutable lists of names, image files and audio files as one Serializable
 * value.
 */
package com.syvinor.tamilapp.learning.model

import androidx.annotation.Keep
import java.io.File
import java.io.Serializable

@Keep
data class LGameItems(
    var mImageName: ArrayList<String>?,
    var mImagePath: ArrayList<File>?,
    var mAudioPath: ArrayList<File>?
) : Serializable
