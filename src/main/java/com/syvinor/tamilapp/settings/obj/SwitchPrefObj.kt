/*
 * Holds one toggle settings row; prefKey is the PreferenceData key that defValue was read from,
 * and defValue is mutable.
 */
package com.syvinor.tamilapp.settings.obj

import androidx.annotation.Keep

@Keep
data class SwitchPrefObj(val id: Int, val title : String, val desc : String,
                         val resId: Int, val prefKey : String,
                        var defValue : Boolean)
