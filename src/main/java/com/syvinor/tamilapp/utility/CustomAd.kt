/*
 * Holds one ad record as nullable strings that all default to null. @Keep stops code shrinking
 * from removing or renaming the class and its members.
 */
package com.syvinor.tamilapp.utility

import androidx.annotation.Keep

@Keep
data class CustomAd(
    var ImageName: String? = null,
    var ImageLink: String? = null,
    var SchemaName: String? = null,
    var AdID: String? = null,
    var AdPriority:String? = null,
    var Type:String? = null,
    var DeepLink:String? = null,
    var SpotifyType:String? = null,
    var BrandID:String? = null
)
