package com.syvinor.tamilapp.spotify

import androidx.annotation.Keep
import java.io.Serializable

/**
 * Web API "followers": href is always null in the Web API; total is the follower count.
 */
@Keep
data class Followers(
	val href: String?,
	val total: Int
) : Serializable
