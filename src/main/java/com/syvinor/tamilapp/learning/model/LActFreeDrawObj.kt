/*
 * Serializable, mostly mutable record of one free-draw item: ids, type, title, optional blank path
 * and root File.
 */
package com.syvinor.tamilapp.learning.model

import androidx.annotation.Keep
import java.io.File
import java.io.Serializable

@Keep
data class LActFreeDrawObj(
    var id: String,
    var uniqueId: String,
    var parentId: String = "",
    val type: String,
    var title: String,
    var cbBlankPath: String?= null,
    var lastModified: Long,
    var mRootDir: File,
    var isProportionate: Boolean = false
): Serializable {
    /**
     * Reference identity via Any replaces the generated field comparison.
     */
    override fun equals(other: Any?): Boolean {
        return super.equals(other)
    }

    /**
     * The id is a var here, so change it only while the object sits in no hash-based collection.
     */
    override fun hashCode(): Int {
        return id.hashCode()
    }

}
