/*
 * Describes one listed app by brand, name, description, bundle identifier, app and icon URLs, and
 * an optional feature list.
 */
package com.syvinor.tamilapp.learning.model

import androidx.annotation.Keep
import java.io.Serializable

/**
 * Every field is var, so callers can change entries after creation.
 */
@Keep
data class LMoreAppItems(var brand_name: String,
                        var app_name: String,
                        var app_desc: String,
                        var app_bundle_identifier: String,
                        var app_url: String,
                        var app_icon_url: String,
                        var app_feature: ArrayList<String>?) : Serializable{
}
