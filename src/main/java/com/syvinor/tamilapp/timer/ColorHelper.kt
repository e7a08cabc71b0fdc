/*
 * Resolves a colour resource id to a packed ARGB int through ContextCompat, so callers need no
 * API-level check of their own.
 */
package com.syvinor.tamilapp.timer

import android.content.Context
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat

/**
 * Resolves colour resources for the timer screens.
 */
class ColorHelper {
    companion object {
        @ColorInt
        fun getColor(context: Context, @ColorRes resId: Int): Int {
            return ContextCompat.getColor(context, resId)
        }
    }
}
