/*
 * Holds one settings row: id, texts, icon resource and an optional value label.
 */
package com.syvinor.tamilapp.settings.obj

import androidx.annotation.Keep

@Keep
data class PrefObj(val id: Int, val title: String, val desc: String?,
                   val resId: Int, val defLabel: String? = null)
