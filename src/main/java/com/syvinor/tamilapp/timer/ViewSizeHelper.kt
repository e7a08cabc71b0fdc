package com.syvinor.tamilapp.timer

import android.content.Context
import android.util.Pair
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat

/**
 * Sizes of drawable resources, for views that are laid out to keep an image's aspect ratio.
 */
class ViewSizeHelper {
    companion object {
        /** The drawable's intrinsic (width, height) in pixels; (0, 0) when it has none. */
        fun getViewSize(context: Context, @DrawableRes resId: Int): Pair<Int, Int> {
            val drawable = ContextCompat.getDrawable(context, resId)
            val width = drawable?.intrinsicWidth?.coerceAtLeast(0) ?: 0
            val height = drawable?.intrinsicHeight?.coerceAtLeast(0) ?: 0
            return Pair(width, height)
        }
    }
}
