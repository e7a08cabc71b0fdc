/*
 * Mutable, Serializable record pairing a video id with its global rank and local watch count.
 */
package com.syvinor.tamilapp.model

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class VideoRatingObj(var mVideoId: String,
                          var mGlobalRank: Int,
                          var mLocalWatchCount: Int) : Serializable
