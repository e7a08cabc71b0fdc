/*
 * Mutable, Serializable record of one video's id, display text, category, thumbnail, sizes,
 * YouTube ids, search tags, download progress and free/new flags.
 */
package com.syvinor.tamilapp.model

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class VideoDataClass (
    var mVideoId: String,
    var mDisplayName: String?,
    var mVideoCategoryName: String?,
    var mThumbnailName: String?,
    var mVideoSizes: String?,
    var mYoutubeId: String?,
    var mCompilationYoutubeId: String?,
    var SearchTags :String?,
    var mDownloadProgressVal: Int,
    var isFreeVideo: Boolean,
    var isNewVideo:Boolean) : Serializable
