/*
 * Animates a hint that draws a white line growing from a start point toward an end point, with a
 * scaled hand bitmap riding on its tip. initializeHelpLine must run before the first draw, because
 * onDraw dereferences the path measure, matrix, bitmap and point arrays with !!. Each onDraw pass
 * moves the tip 4 px along the path and calls invalidate to request the next frame. When the tip
 * reaches the end, the distance resets and the AnimationEndListener set through setListener is
 * called, so a listener must be set before then.
 */
package com.syvinor.tamilapp.learning.customview

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PathMeasure
import android.view.View
import com.syvinor.tamilapp.R

class HandHelpLineView(context: Context) : View(context) {
    private val paint = Paint()

    private var mHandBitmap: Bitmap? = null
    /**
     * Horizontal shift applied to the hand bitmap, a quarter of its scaled width, so its left edge
     * sits that far left of the line tip.
     */
    private var mBitmapOffSetX: Int = 0
    private var mBitmapOffSetY: Int = 0
    private var mLength: Float = 0.toFloat()
    private var mAnimLinePathMeasure: PathMeasure? = null
    private var mHelpLineSpeed: Double = 0.toDouble()
    /**
     * Distance in px travelled along the path so far; it grows by mHelpLineSpeed each frame and
     * returns to 0 at the end of every pass.
     */
    private var mDistance: Float = 0.toFloat()
    private var mListener: AnimationEndListener? = null
    private var matrix: Matrix? = null
    private var tan: FloatArray? = null
    private var pos: FloatArray? = null

    private var fromX: Float = 0.toFloat()
    private var fromY: Float = 0.toFloat()

    init {
        paint.style = Paint.Style.STROKE
        // Half the drag-arrow stroke dimension, so the hint line is thinner than the arrow it
        // demonstrates.
        paint.strokeWidth = resources.getDimension(R.dimen.game_arrow_stroke_drag_width) / 2
        paint.isAntiAlias = true
        paint.color = Color.WHITE
    }

    fun initializeHelpLine(fromX: Float, fromY: Float, toX: Float, toY: Float, width: Int, height: Int) {
        this.fromX = fromX
        this.fromY = fromY
        val path = Path()
        path.moveTo(fromX, fromY)
        path.lineTo(toX, toY)
        this.matrix = Matrix()
        this.mAnimLinePathMeasure = PathMeasure(path, false)
        // The path is a single straight segment, so this is its Euclidean length: from (0,0) to
        // (300,400) it is 500, giving 125 frames at 4 px each.
        this.mLength = mAnimLinePathMeasure!!.length

        mHandBitmap = BitmapFactory.decodeResource(context.resources, R.drawable.ic_baby_hand_final)
        // The hand is stretched to exactly width x height, ignoring the drawable's aspect ratio.
        mHandBitmap = Bitmap.createScaledBitmap(mHandBitmap!!, width, height, true)
        mBitmapOffSetX = width / 4
        mBitmapOffSetY = 0
        mHelpLineSpeed = 4.0

        mDistance = 0.0f
        pos = FloatArray(2)
        tan = FloatArray(2)

    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        if (mDistance < mLength) {
            // Fills pos with the point mDistance px along the line; tan is filled but not read.
            mAnimLinePathMeasure!!.getPosTan(mDistance, pos, tan)
            matrix!!.reset()
            matrix!!.postTranslate(pos!![0] - mBitmapOffSetX, pos!![1] - mBitmapOffSetY)
            // bitmap Animation
            val line = Path()
            line.moveTo(fromX, fromY)
            line.lineTo(pos!![0], pos!![1])
            canvas.drawPath(line, paint)
            // Draw line
            canvas.drawBitmap(mHandBitmap!!, matrix!!, paint)
            // Draw hand
            mDistance += mHelpLineSpeed.toFloat()
            // Keeps the animation looping by scheduling another onDraw while the tip is short of
            // the end.
            invalidate()
        } else {
            // No invalidate here, so the view stops animating until something else redraws it; the
            // next draw then starts a fresh pass from the start point.
            mDistance = 0.0f
            mListener!!.onAnimEnd()
        }
    }


    fun setListener(listener: AnimationEndListener) {
        mListener = listener
    }


    interface AnimationEndListener {
        fun onAnimEnd()
    }

}
