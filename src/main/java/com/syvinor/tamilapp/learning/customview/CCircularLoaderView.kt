/*
 * Draws a square circular loader as two arcs, a full-circle track in the secondary paint and a
 * progress arc in the primary paint, both starting at the top (270 degrees). Each constructor
 * reads XML attributes, builds a rotation animator and the paints, schedules the arc rectangles,
 * then enters indeterminate mode. Indeterminate mode spins a fixed 90% arc by rotating the whole
 * view. setProgress stops the spin and draws a still arc sized to the percentage. Any stroke or
 * color setter rebuilds the paints and re-posts the rectangle calculation.
 */
package com.syvinor.tamilapp.learning.customview

import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.util.Log
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import androidx.annotation.ColorInt
import com.syvinor.tamilapp.R
import kotlin.math.min

class CCircularLoaderView : FrameLayout {

    @ColorInt private var mPrimaryColor = Color.DKGRAY
    @ColorInt private var mSecondaryColor = 0
    private var mStartAngle = 270f
    private var mProgSweepAngle = 0f
    private var mStrokeSize = 5f
    /**
     * Zero here does not hide the track on its own, because recalculate raises this to at least
     * mStrokeSize; the track is skipped only when both sizes are zero.
     */
    private var mSecondaryStrokeSize = 0f
    private var mRotateAnimation: ObjectAnimator? = null
    /**
     * Guards intermediate() so repeated calls do not restart the spin; setProgress clears it.
     */
    private var mIsIntermediate: Boolean = false
    private var mPrimaryPaint: Paint? = null
    private var mSecondaryPaint: Paint? = null
    private var mProgressRectF: RectF? = null
    private var mSecondaryRectF: RectF? = null


    companion object {
        const val MAX_ANGLE = 360f
        const val TAG = "CCircularLoaderView"
        /**
         * 360 / 100 gives 3.6 degrees of sweep per percent of progress.
         */
        private const val ONE_PERCENT_ANGLE_EQU = MAX_ANGLE / 100
    }

    /**
     * Only the primary paint later gets a round cap; this helper sets style, color and width
     * alone.
     */
    private fun getPaint(strokeSize: Float, @ColorInt color: Int): Paint {
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.style = Paint.Style.STROKE
        paint.color = color
        paint.strokeWidth = strokeSize
        return paint
    }

    constructor(context: Context) : super(context) {
        initAttrs(null)
        initAnimation()
        updatePaint()
        // recalculate only posts work, so the rectangles, and therefore any drawing, appear only
        // after the view has been laid out.
        recalculate()
        intermediate()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initAttrs(attrs)
        initAnimation()
        updatePaint()
        recalculate()
        intermediate()
    }

    private fun initAnimation() {
        if (mRotateAnimation != null) return;

        // Animates the view's own ROTATION property, so the whole view turns once per second,
        // endlessly and at constant speed.
        mRotateAnimation = ObjectAnimator.ofFloat(this, ROTATION, 0f, MAX_ANGLE)
        mRotateAnimation?.duration = 1000L
        mRotateAnimation?.interpolator = LinearInterpolator()
        mRotateAnimation?.repeatCount = ObjectAnimator.INFINITE
    }

    private fun initAttrs(attrs: AttributeSet?) {

        if (attrs == null) return

        // Each attribute falls back to the field's current value when absent, and the typed array
        // must be recycled after use.
        val arr = context.obtainStyledAttributes(attrs, R.styleable.CCircularLoaderView, 0, 0)

        mStrokeSize = arr.getDimension(R.styleable.CCircularLoaderView_customStrokeSize, mStrokeSize)
        mSecondaryStrokeSize = arr.getDimension(R.styleable.CCircularLoaderView_customSecondaryStrokeSize, mSecondaryStrokeSize)

        mPrimaryColor = arr.getColor(R.styleable.CCircularLoaderView_customPrimaryColor, mPrimaryColor)
        mSecondaryColor = arr.getColor(R.styleable.CCircularLoaderView_customSecondaryColor, mSecondaryColor)

        arr.recycle()
    }

    /**
     * After this, onDraw draws nothing until updatePaint restores the paints and rectangles, and
     * intermediate() can no longer spin because the animator is gone.
     */
    fun destroy() {
        mRotateAnimation?.removeAllListeners()
        mRotateAnimation?.cancel()
        mRotateAnimation = null

        mIsIntermediate = false
        mPrimaryPaint = null
        mSecondaryPaint = null
        mProgressRectF = null
        mSecondaryRectF = null
    }

    fun intermediate() {
        if (mIsIntermediate) return
        mIsIntermediate = true

        // 90 percent gives a 324-degree arc, which leaves a visible gap while it spins.
        updateProgress(90)
        mRotateAnimation?.cancel()
        mRotateAnimation?.start()
    }

    /**
     * The track is drawn first so the progress arc sits on top of it.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        if (mSecondaryRectF != null && mSecondaryPaint != null) {
            canvas.drawArc(mSecondaryRectF!!, mStartAngle, MAX_ANGLE, false, mSecondaryPaint!!)
        }

        if (mProgressRectF != null && mPrimaryPaint != null) {
            canvas.drawArc(mProgressRectF!!, mStartAngle, mProgSweepAngle, false, mPrimaryPaint!!)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = MeasureSpec.getSize(widthMeasureSpec)
        val height = MeasureSpec.getSize(heightMeasureSpec)
        Log.d(TAG, "onMeasure:: width:: $width, height:: $height")
        // Ignores the measure mode and forces a square. For example, 300 by 200 becomes 200 by
        // 200.
        setMeasuredDimension(min(width, height), min(width, height))
    }

    fun setPrimaryColor(@ColorInt primaryColor: Int) {
        mPrimaryColor = primaryColor
        updatePaint()
    }

    fun setProgress(progress: Int) {
        // Cancelling the animator leaves the view at its last angle, so rotation is reset or the
        // arc would start off-top.
        if (rotation != 0F) rotation = 0F
        mRotateAnimation?.cancel()
        Log.d(TAG, "setProgress:: $progress")
        mIsIntermediate = false
        updateProgress(progress)
    }

    fun setSecondaryColor(@ColorInt secondaryColor: Int) {
        mSecondaryColor = secondaryColor
        updatePaint()
    }

    fun setSecondaryStrokeSize(strokeSize: Float) {
        mSecondaryStrokeSize = strokeSize
        updatePaint()
    }

    fun setStrokeSize(strokeSize: Float) {
        mStrokeSize = strokeSize
        updatePaint()
    }

    fun updatePaint() {
        mPrimaryPaint = getPaint(mStrokeSize, mPrimaryColor)
        mPrimaryPaint?.strokeCap = Paint.Cap.ROUND
        mSecondaryPaint = getPaint(mSecondaryStrokeSize, mSecondaryColor)
        recalculate()
    }

    fun updateProgress(progress: Int) {
        mStartAngle = 270F
        // No clamping is done, so 25 gives 90 degrees, while 150 gives 540, which draws as a full
        // ring.
        mProgSweepAngle = progress * ONE_PERCENT_ANGLE_EQU
        invalidate()
    }

    fun recalculate() {
        // Posting defers the work until width and height are known.
        post {
            Log.d(TAG, "width:: $width")
            Log.d(TAG, "height:: $height")

            if (mSecondaryStrokeSize < mStrokeSize) {
                mSecondaryStrokeSize = mStrokeSize
            }
            var st = mStrokeSize / 2
            if (mSecondaryStrokeSize != 0f) {
                val sst = mSecondaryStrokeSize / 2
                mSecondaryRectF = RectF(sst, sst, (width - sst), (height - sst))
                if (mSecondaryStrokeSize > mStrokeSize) {
                    // This keeps both arcs on one centerline. With stroke 10 and secondary 20, sst
                    // is 10, and st is 5 + 5 = 10, so both rectangles are inset by 10.
                    st += (mSecondaryStrokeSize - mStrokeSize) / 2
                }
            }

            mProgressRectF = RectF(st, st, (width - st), (height - st))
            // A FrameLayout skips onDraw by default, so drawing has to be enabled here.
            setWillNotDraw(false)
        }
    }

    fun stop() {
        // Stopping shows an empty arc: the spin ends and the sweep is set to zero.
        setProgress(0)
    }

}
