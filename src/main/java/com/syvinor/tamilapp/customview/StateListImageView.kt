/*
 * Shows a StateListDrawable assembled from three drawable resource ids for the pressed, disabled
 * and normal states. The ids come from XML attributes or from the setters. The setters only store
 * an id, so refresh must be called afterwards to rebuild the image. The XML constructor calls
 * refresh itself, while the plain constructor does not, so that view shows nothing until refresh
 * is called.
 */
package com.syvinor.tamilapp.customview

import android.content.Context
import android.graphics.drawable.StateListDrawable
import android.util.AttributeSet
import android.util.StateSet
import androidx.annotation.DrawableRes
import androidx.appcompat.widget.AppCompatImageView
import ui.resources.StyleableAttributes
import resourceutil.DrawableHelper

class StateListImageView : AppCompatImageView {

    @DrawableRes
    private var drawableDisabledResId = 0

    @DrawableRes
    private var drawableNormalResId = 0

    @DrawableRes
    private var drawablePressedResId = 0

    constructor(context: Context) : super(context) {
        initAAttr()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initAAttr(attrs)
        refresh()
    }

    private fun initAAttr(attrs: AttributeSet? = null) {
        if (attrs == null) return

        // Indices 0, 1 and 2 map to the disabled, normal and pressed attributes by their position
        // in the styleable array.
        context.obtainStyledAttributes(
            attrs, StyleableAttributes.StateListImageView, 0, 0
        )?.apply {
            // A missing attribute keeps the current id, because that id is passed as the default.
            drawableNormalResId = getResourceId(1, drawableNormalResId)
            drawablePressedResId = getResourceId(2, drawablePressedResId)
            drawableDisabledResId = getResourceId(0, drawableDisabledResId)

            // Recycling must come after all reads, since the typed array cannot be used
            // afterwards.
            recycle()
        }
    }

    fun setDisabledDrawable(@DrawableRes drawableDisabledResId: Int) {
        this.drawableDisabledResId = drawableDisabledResId
    }

    fun setNormalDrawable(@DrawableRes drawableNormalResId: Int) {
        this.drawableNormalResId = drawableNormalResId
    }

    fun setPressedDrawable(@DrawableRes drawablePressedResId: Int) {
        this.drawablePressedResId = drawablePressedResId
    }

    /**
     * StateListDrawable uses the first state that matches, in the order the states were added.
     * Pressed therefore wins over disabled, and the wildcard normal state must be added last,
     * because if added first it would match every state. A state whose drawable resolves to null
     * is left out.
     */
    fun refresh() {
        val states = StateListDrawable()

        DrawableHelper.getDrawable(context, drawablePressedResId)?.let {
            states.addState(intArrayOf(android.R.attr.state_pressed), it)
        }

        DrawableHelper.getDrawable(context, drawableDisabledResId)?.let {
            states.addState(intArrayOf(-android.R.attr.state_enabled), it)
        }

        DrawableHelper.getDrawable(context, drawableNormalResId)?.let {
            states.addState(StateSet.WILD_CARD, it)
        }

        setImageDrawable(states)
    }
}
