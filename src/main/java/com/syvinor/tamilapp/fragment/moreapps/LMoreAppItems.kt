/*
 * Holds one app entry as plain fields, serializable so it can be passed whole between screens.
 */
package com.syvinor.tamilapp.fragment.moreapps

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class LMoreAppItems (

	var brand_name : String,
	var app_name : String,
	var app_desc : String,
	var app_bundle_identifier : String,
	var app_url : String,
	var app_icon_url : String

):Serializable{}
