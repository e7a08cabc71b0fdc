/*
 * Builds a RelativeLayout that stacks a coloured circular backdrop under either an image or a
 * CircleTextView, chosen once by isImage at construction. The backdrop is a square bitmap painted
 * in code and rounded by createRoundedBitmapDrawableWithBorder. That method reads mColor and
 * mDottedLines, so resetLayout and setDottedLines update the field first and then rebuild the
 * drawable. Image methods do nothing when isImage is false, and setTextParams only reaches mTexts,
 * which stays null in image mode.
 */
package com.syvinor.tamilapp.customview

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.core.graphics.drawable.RoundedBitmapDrawable
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory
import com.syvinor.tamilapp.learning.customview.CircleTextView
import logging.Logger

@SuppressLint("ViewConstructor")
class CircleImageLayout(
    context: Context?,
    private val mImageWidth: Int,
    private val mImageHeight: Int,
    private var mColor: Int,
    private var isImage: Boolean
) : RelativeLayout(context) {
    /**
     * Added before the content child, so the backdrop draws beneath the image or text.
     */
    private var mCircle: ImageView? = null
    private var mTexts: CircleTextView? = null
    private var mImages: ImageView? = null
    /**
     * Null draws a solid outline; setDottedLines replaces it with a dash effect.
     */
    private var mDottedLines: DashPathEffect? = null
    private var mListener: OnImageClickListener? = null
    var label: String=""
    /**
     * Kotlin runs initializers in declaration order, so this block must stay below the fields;
     * above them, their "= null" initializers would wipe out what initialize() created.
     */
    init {
        initialize()
    }

    private fun createRoundedBitmapDrawableWithBorder(
        bitmapWidth: Int,
        bitmapHeight: Int
    ): RoundedBitmapDrawable {
        Logger.debug("Width", mImageWidth.toString())
        Logger.debug("Width", mImageHeight.toString())
        Logger.debug("Width", bitmapWidth.toString())
        Logger.debug("Width", bitmapHeight.toString())
        // Sizes follow the larger input side: for 90x60 the stroke unit is 2.0f, the corner radius
        // 45 and the bitmap side 92.
        val strokeWidth = Math.max(bitmapWidth, bitmapHeight) / 45.0f
        val cornerRadious = Math.max(bitmapWidth, bitmapHeight) / 2
        val circlePadding = Math.max(bitmapWidth, bitmapHeight) + strokeWidth
        // Falls back to a 50 px bitmap when the computed side is zero or negative, for example
        // when both sizes are 0.
        val deviceScaleCirclePadding = when {
            circlePadding > 0 -> circlePadding
            else -> 50f
        }.toInt()
        val paintedBitmap: Bitmap = Bitmap.createBitmap(
            deviceScaleCirclePadding,
            deviceScaleCirclePadding,
            Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(paintedBitmap)
        val paint = Paint()
        paint.style = Paint.Style.FILL
        paint.color = mColor
        // Fills the whole square with mColor; the corner radius set below rounds it off.
        canvas.drawPaint(paint)
        paint.style = Paint.Style.STROKE
        paint.isAntiAlias = true
        // The stroke is 2.5 stroke units (5f for 90x60) and is centred on the bitmap edge, so only
        // its inner half lands inside the bitmap.
        paint.strokeWidth = 2.5f * strokeWidth
        paint.color = Color.WHITE
        paint.pathEffect = mDottedLines
        // Uses the width for both centre coordinates, which holds because the bitmap is square.
        canvas.drawCircle(
            canvas.width / 2f,
            canvas.width / 2f,
            deviceScaleCirclePadding / 2f,
            paint
        )

        val roundedDrawable =
            RoundedBitmapDrawableFactory.create(this.resources, paintedBitmap)
        // The radius comes from the input sizes, not the bitmap side: 45 against a 92 px bitmap in
        // the example.
        roundedDrawable.cornerRadius = cornerRadious.toFloat()
        roundedDrawable.setAntiAlias(true)
        return roundedDrawable
    }

    private fun initialize() {
        if (isImage) {
            mImages = ImageView(context)
            mImages!!.adjustViewBounds = true
        } else {
            mTexts = CircleTextView(context)
        }
        mCircle = ImageView(context)
        // The first backdrop is therefore drawn with a solid outline.
        mDottedLines = null
        val d: RoundedBitmapDrawable =
            createRoundedBitmapDrawableWithBorder(mImageWidth, mImageHeight)
        mCircle!!.setImageDrawable(d)
        addView(mCircle)
        if (isImage) addView(mImages) else addView(mTexts)
    }

    fun setColorVisible() {
        if (isImage) {
            mImages?.clearColorFilter()
        }
    }

    /**
     * Tints the image's opaque pixels with a fixed colour through SRC_ATOP; setColorVisible
     * removes that tint.
     */
    fun setBlackColor() {
        if (isImage) {
            mImages?.setColorFilter(Color.parseColor("#ff5bcf"), PorterDuff.Mode.SRC_ATOP)
        }
    }

    /**
     * ImageView.setColorFilter(int) uses SRC_ATOP, so the fill and the outline both take this one
     * colour.
     */
    fun setCircleColor(color: Int) {
        mCircle?.setColorFilter(color)
    }

    fun setSolidColor(color: Int) {
        mCircle?.setColorFilter(color)
    }

    fun setImage(image: Int) {
        if (isImage) {
            mImages?.setImageResource(image)
        }
    }

    fun setImageDraw(draw: Drawable?) {
        if (isImage) {
            mImages?.setImageDrawable(draw)
        }
    }

    /**
     * mColor is assigned before the rebuild because the bitmap painter reads it.
     */
    fun resetLayout(color: Int) {
        mColor = color
        val d = createRoundedBitmapDrawableWithBorder(mImageWidth, mImageHeight)
        mCircle?.setImageDrawable(d)
    }

    interface OnImageClickListener {
        fun ImageViewOnClickListener(view: View?)
    }

    fun setListener(listener: OnImageClickListener) {
        mListener = listener
    }

    fun setDottedLines(pattern: FloatArray?) {
        // A null pattern gives 8 px dashes with 8 px gaps, started at phase 1.
        mDottedLines = DashPathEffect(pattern ?: floatArrayOf(8f, 8f), 1f)
        val d: RoundedBitmapDrawable =
            createRoundedBitmapDrawableWithBorder(mImageWidth, mImageHeight)
        mCircle?.setImageDrawable(d)
    }

    /**
     * The text colour is always white, whatever the arguments. In image mode every call here is a
     * no-op.
     */
    fun setTextParams(
        text: String?,
        color: String? = "#00000000",
        strokColor: Int = Color.BLACK,
        size: Int = 200,
        isOval: Boolean = false,
        isTouch: Boolean = false
    ) {
        mTexts?.text = text
        mTexts?.gravity = Gravity.CENTER
        mTexts?.setTextColor(Color.WHITE)
        mTexts?.setSolidColor(color)
        mTexts?.setOvalTextView(isOval)
        mTexts?.strokeColor = strokColor
        mTexts?.setDimension(size, size)
        mTexts?.isTouchEnable(isTouch)
        mTexts?.invalidate()
    }

    fun setTag(position: Int) {
    }
}
