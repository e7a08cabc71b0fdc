/*
 * Draws a filled circle or oval behind the text of a CustomTextView. Its colours are set from
 * colour strings, and its stroke width is given in density-scaled units. The colour setters parse
 * strings into the two colour fields, and draw() reads those fields on each pass, painting the
 * shape before the superclass draws the text on top. In circle mode the border colour fills the
 * full radius and the fill colour a radius smaller by strokeWidth, so only a ring of border colour
 * shows.
 */
package com.syvinor.tamilapp.learning.customview

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet

import com.syvinor.tamilapp.customview.CustomTextView

class CircleTextView : CustomTextView {

    private var strokeWidth = 0f
    var strokeColor = 0
    var circleColor = 0
    var isOval = false
    var isTouchable = true
    var label: String = ""

    fun setCircleSelected(color: String? = "#00ff00", stroke: String? = "#ffffff") {
        setSolidColor(color)
        setStrokeColor(stroke)
    }

    fun setDimension(width: Int, height: Int) {
        setWidth(width)
        setHeight(height)
    }

    /**
     * Color.parseColor throws on a string it cannot parse, so a bad value fails here rather than
     * at draw time.
     */
    fun setStrokeColor(value: String?) {
        strokeColor = Color.parseColor(value)
    }

    fun setSolidColor(value: String?) {
        circleColor = Color.parseColor(value)
    }

    fun setOvalTextView(value: Boolean) {
        isOval = value
    }

    /**
     * Only this constructor sets defaults (white stroke, black fill, 1px ring). The attribute
     * constructor leaves both colours and strokeWidth at 0.
     */
    constructor(context: Context?) : super(context!!) {
        setStrokeColor("#ffffff")
        setSolidColor("#000000")
        strokeWidth = 1f
    }


    constructor(context: Context?, attrs: AttributeSet?) : super(context!!, attrs)

    override fun draw(canvas: Canvas) {
        val pCircle = Paint()
        pCircle.setColor(circleColor)
        pCircle.setFlags(Paint.ANTI_ALIAS_FLAG)

        val pBorder = Paint()
        pBorder.setColor(strokeColor)
        pBorder.setFlags(Paint.ANTI_ALIAS_FLAG)
        // Despite the name, this is the larger side. For a 100x60 view min is 100, so the circle
        // is centred at (50,50) with radius 50, and the view is resized to 100x100.
        val min = if (getHeight() > getWidth()) getHeight() else getWidth()
        val halfWidth1 = min.toFloat() / 2

        if (getWidth() != getHeight()) {
            setHeight(min)
            setWidth(min)
        }

        if (isOval) {

            pCircle.setStrokeWidth(halfWidth1 * .3f)
            canvas.drawOval(RectF(0f, 0f, getWidth().toFloat(), getHeight().toFloat()), pCircle)
        } else {

            canvas.drawCircle(halfWidth1, halfWidth1, halfWidth1, pBorder)
            // The fill circle is inset by strokeWidth; with the default of 1 the fill radius is
            // 49, leaving a 1px border ring.
            canvas.drawCircle(halfWidth1, halfWidth1, halfWidth1 - strokeWidth, pCircle)
        }

        super.draw(canvas)
    }


    /**
     * Scales by screen density, so 2 at density 3.0 gives a 6px ring.
     */
    fun setStrokeWidth(valueInPx: Int) {
        strokeWidth = valueInPx * context.resources.displayMetrics.density
    }

    fun isTouchEnable(flag: Boolean) {
        isTouchable = flag
    }
}
