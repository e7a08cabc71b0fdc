/*
 * Holds one drawing tool's tag, icon, name, colors and display flags; DrawingToolsView builds
 * these in setData and turns each into one cell.
 */
package com.syvinor.tamilapp.coloringbook.customview

import android.graphics.drawable.Drawable
import androidx.annotation.Keep

@Keep
data class DrawingToolData(var refTag: Int, var resDrawable: Drawable, var name: String, var textColor: Int,
                           var selector: Boolean, var alpha: Float , var visibility: Boolean,
                           var divider: Boolean , var dividerColor: Int)
