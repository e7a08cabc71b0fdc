/*
 * Holds an id, a title, an optional description and an icon resource for one entry.
 */
package com.syvinor.tamilapp.settings.obj

import androidx.annotation.Keep

@Keep
data class ValueObj(val id: Int, val title : String, val desc : String?,
                    val resId: Int)
