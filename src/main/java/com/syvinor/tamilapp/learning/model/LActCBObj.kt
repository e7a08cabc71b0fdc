/*
 * Serializable record of one item's ids, level, type, title, paths and root File; most fields are
 * mutable so holders update it in place.
 */
package com.syvinor.tamilapp.learning.model

import androidx.annotation.Keep
import java.io.File
import java.io.Serializable

@Keep
data class LActCBObj(
    val id: String,
    var uniqueId: String,
    val levelId: String,
    var parentId: String = "",
    val type: String,
    val title: String,
    var bgColor: String?,
    var thumb: String?,
    var cbBlankPath: String,
    var cbHintPath: String,
    var cbSavedPath: String? = null,
    var lastModified: Long,
    var mRooDir: File,
    var new: Boolean = false
): Serializable {
    /**
     * Uses Any's reference identity, so two copies with identical fields compare unequal.
     */
    override fun equals(other: Any?): Boolean {
        return super.equals(other)
    }

    /**
     * Hash depends only on id, so equal references always hash alike.
     */
    override fun hashCode(): Int {
        return id.hashCode()
    }

}
