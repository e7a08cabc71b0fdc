/*
 * Holds one game entry, with no Gson key annotations. Equality is reduced to instance identity,
 * while the hash depends only on levelId. uniqueId and new can be changed after construction.
 */
package com.syvinor.tamilapp.learning.model

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class LActGameObj(
    val id: String,
    var uniqueId: String,
    val levelId: String,
    val parentId: String,
    val title: String,
    val bgColor: String,
    val thumb: String,
    val demoType: Int?,
    val mItemsDetails: LGameItems?,
    val gameType: Any,
    val gameMode: String,
    val colorDetails: String?,
    var new:Boolean = false
) : Serializable {

    /**
     * Any.equals is used instead of the data-class field comparison, so two entries with identical
     * fields are unequal unless they are the same instance.
     */
    override fun equals(other: Any?): Boolean {
        return super.equals(other)
    }

    /**
     * Hashing on levelId, which is immutable, keeps the hash stable for an instance and consistent
     * with identity equality.
     */
    override fun hashCode(): Int {
        return levelId.hashCode()
    }

    override fun toString(): String {
        return "LActGameObj(id=$id, uniqueId=$uniqueId, levelId=$levelId, parentId=$parentId, title=$title, bgColor=$bgColor, thumb=$thumb, demoType=$demoType, mItemsDetails=$mItemsDetails, gameType=$gameType, gameMode=$gameMode, colorDetails=$colorDetails, new=$new)"
    }


}
