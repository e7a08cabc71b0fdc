/*
 * Wraps one ColoringBook; serializing it writes the nested book too.
 */
package com.syvinor.tamilapp.coloringbook.model

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class CBReference(
    val ColoringBook: ColoringBook
): Serializable
