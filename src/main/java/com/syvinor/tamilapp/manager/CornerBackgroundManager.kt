package com.syvinor.tamilapp.manager

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import androidx.annotation.ColorInt
import androidx.core.content.ContextCompat

/**
 * Builds shape backgrounds in code: rounded rectangles, strokes, circles, dividers, and state
 * lists (default / selected / active (pressed) / disabled) of colours or drawables.
 */
class CornerBackgroundManager {

    companion object {

        /** Which corners a rounded shape rounds; a null position rounds all four. */
        enum class CornerPosition { TOP, BOTTOM, NONE }

        private fun radii(radius: Float, cornerPosition: CornerPosition?): FloatArray = when (cornerPosition) {
            CornerPosition.TOP -> floatArrayOf(radius, radius, radius, radius, 0f, 0f, 0f, 0f)
            CornerPosition.BOTTOM -> floatArrayOf(0f, 0f, 0f, 0f, radius, radius, radius, radius)
            CornerPosition.NONE -> FloatArray(8)
            null -> FloatArray(8) { radius }
        }

        private fun shape(
            @ColorInt color: Int, strokeWidth: Int, @ColorInt strokeColor: Int,
            radius: Float, cornerPosition: CornerPosition?
        ): GradientDrawable = GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            setColor(color)
            if (strokeWidth > 0) setStroke(strokeWidth, strokeColor)
            cornerRadii = radii(radius, cornerPosition)
        }

        /** A rectangle filled with [color], its corners rounded by [corner]. */
        @JvmStatic
        @JvmOverloads
        fun cornered(@ColorInt color: Int, corner: Float, cornerPosition: CornerPosition? = null): GradientDrawable =
            shape(color, 0, 0, corner, cornerPosition)

        /** As [cornered], with the colour given as a colour resource. */
        @JvmStatic
        fun cornered(context: Context, colorRes: Int, corner: Float): GradientDrawable =
            cornered(ContextCompat.getColor(context, colorRes), corner)

        /** A transparent rectangle with a [strokeWidth] border and rounded corners. */
        @JvmStatic
        fun stroked(strokeWidth: Int, @ColorInt strokeColor: Int, corner: Float): GradientDrawable =
            shape(android.graphics.Color.TRANSPARENT, strokeWidth, strokeColor, corner, null)

        /** A circle filled with [color] with a [strokeWidth] ring of [strokeColor]. */
        @JvmStatic
        fun circle(@ColorInt color: Int, strokeWidth: Int, @ColorInt strokeColor: Int): GradientDrawable =
            GradientDrawable().apply {
                shape = GradientDrawable.OVAL
                setColor(color)
                setStroke(strokeWidth, strokeColor)
            }

        /** A line [height] px high, for a DividerItemDecoration. */
        @JvmStatic
        fun divider(height: Int, @ColorInt color: Int): GradientDrawable = GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            setColor(color)
            setSize(height, height)
        }

        /**
         * A state list of colour shapes: [disabled] when the view is disabled, [selected] when
         * selected, [active] while pressed, else [default]. A null state is left out.
         */
        @JvmStatic
        @JvmOverloads
        fun stateListFromColorInt(
            @ColorInt default: Int, @ColorInt selected: Int?, @ColorInt active: Int?, @ColorInt disabled: Int?,
            strokeWidth: Int = 0, @ColorInt strokeColor: Int = 0,
            radiusInPx: Float = 0f, cornerPosition: CornerPosition? = null
        ): StateListDrawable = StateListDrawable().apply {
            disabled?.let {
                addState(intArrayOf(-android.R.attr.state_enabled), shape(it, strokeWidth, strokeColor, radiusInPx, cornerPosition))
            }
            selected?.let {
                addState(intArrayOf(android.R.attr.state_selected), shape(it, strokeWidth, strokeColor, radiusInPx, cornerPosition))
            }
            active?.let {
                addState(intArrayOf(android.R.attr.state_pressed), shape(it, strokeWidth, strokeColor, radiusInPx, cornerPosition))
            }
            addState(intArrayOf(), shape(default, strokeWidth, strokeColor, radiusInPx, cornerPosition))
        }

        /** As [stateListFromColorInt] with colour resources; null without a context. */
        @JvmStatic
        @JvmOverloads
        fun stateListFromColorRes(
            context: Context?, defaultRes: Int, selectedRes: Int?, activeRes: Int?, disabledRes: Int?,
            strokeWidth: Int = 0, @ColorInt strokeColor: Int = 0,
            radiusInPx: Float = 0f, cornerPosition: CornerPosition? = null
        ): StateListDrawable? {
            if (context == null) return null
            return stateListFromColorInt(
                ContextCompat.getColor(context, defaultRes),
                selectedRes?.let { ContextCompat.getColor(context, it) },
                activeRes?.let { ContextCompat.getColor(context, it) },
                disabledRes?.let { ContextCompat.getColor(context, it) },
                strokeWidth, strokeColor, radiusInPx, cornerPosition
            )
        }

        /**
         * A state list of drawables: [disabledRes] when disabled, [selectedRes] when selected,
         * [pressedRes] while pressed, else [normalRes]. A null state is left out.
         */
        @JvmStatic
        fun stateListFromDrawableRes(
            context: Context?, normalRes: Int, pressedRes: Int?, selectedRes: Int?, disabledRes: Int?
        ): StateListDrawable? {
            if (context == null) return null
            return StateListDrawable().apply {
                disabledRes?.let { addState(intArrayOf(-android.R.attr.state_enabled), ContextCompat.getDrawable(context, it)) }
                selectedRes?.let { addState(intArrayOf(android.R.attr.state_selected), ContextCompat.getDrawable(context, it)) }
                pressedRes?.let { addState(intArrayOf(android.R.attr.state_pressed), ContextCompat.getDrawable(context, it)) }
                addState(intArrayOf(), ContextCompat.getDrawable(context, normalRes))
            }
        }

        /** A text colour state list in the same states as [stateListFromColorRes]; null without a context. */
        @JvmStatic
        fun colorList(
            context: Context?, defaultRes: Int, selectedRes: Int?, activeRes: Int?, disabledRes: Int?
        ): ColorStateList? {
            if (context == null) return null
            val states = ArrayList<IntArray>()
            val colors = ArrayList<Int>()
            disabledRes?.let { states.add(intArrayOf(-android.R.attr.state_enabled)); colors.add(ContextCompat.getColor(context, it)) }
            selectedRes?.let { states.add(intArrayOf(android.R.attr.state_selected)); colors.add(ContextCompat.getColor(context, it)) }
            activeRes?.let { states.add(intArrayOf(android.R.attr.state_pressed)); colors.add(ContextCompat.getColor(context, it)) }
            states.add(intArrayOf())
            colors.add(ContextCompat.getColor(context, defaultRes))
            return ColorStateList(states.toTypedArray(), colors.toIntArray())
        }
    }
}
