/*
 * Animates a tracing demonstration. Stroke points are parsed from a JSON string, scaled from the
 * tracing bitmap's pixel size into the view, and densified with midpoints. They are then revealed
 * one point per frame, with an arrow image following the pen. Chained setters configure the view,
 * and postInit posts initParams so the view's size is known. A bitmap must be set before that
 * runs, because initParams returns early without one. Each onDraw calls drawPath, which advances
 * the progress counters and invalidates again, forming the loop. At the end it either stops
 * (one-shot) or fades out, clears, fades back in and restarts.
 */
package com.syvinor.tamilapp.learning.customview

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.annotation.Keep
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory
import com.syvinor.tamilapp.R
import com.syvinor.tamilapp.learning.model.PointObj
import com.syvinor.tamilapp.manager.LayoutParamsHelper
import ui.resources.ViewIds
import json.JsonConverter
import logging.Logger
import kotlin.math.atan2

@Keep
class TracingDemoView : RelativeLayout {

    /**
     * Fired from drawPath when a full tracing ends: a restart after the fade cycle, or a stop in
     * one-shot mode.
     */
    interface TracingCallback {
        fun onTracingRestart()
        fun onOneShotStop()
    }

    /**
     * Strokes in coordinates relative to mLetterViewRect, one inner list per stroke, filled by
     * initPoints and then densified.
     */
    private val mPoints = ArrayList<ArrayList<PointObj>>()

    /**
     * When true, onDraw skips drawPath, which also halts the frame loop since drawPath is what
     * invalidates.
     */
    private var mClearTracing: Boolean = false
    private var mTracingBitmap: Bitmap? = null
    private var mCallback: TracingCallback? = null
    /**
     * Index of the stroke currently being revealed.
     */
    private var mPathPos: Int = 0
    /**
     * Index of the last revealed point within stroke mPathPos; drawPath draws up to one point past
     * it.
     */
    private var mLastPathPointPos: Int = 0
    /**
     * Milliseconds to wait after a completed tracing before the fade-out starts.
     */
    private var mRestartDelay: Long = 1000
    /**
     * The last point added to the path in the latest drawPath pass; the arrow sits here.
     */
    private var mCurrPoint: PointObj? = null
    /**
     * The progress point; the arrow is rotated along the direction from this point to mCurrPoint.
     */
    private var mLastPoint: PointObj? = null

    private var mViewHeight: Int = 0
    private var mViewWidth: Int = 0
    /**
     * Area the strokes are drawn into; every point is shifted by its left and top.
     */
    private var mLetterViewRect: Rect = Rect()
    private var mLetterViewHeight: Int = 0
    private var mLetterViewWidth: Int = 0
    private var mThumbWidth = 0
    private var mThumbHeight = 0
    private var mArrowWidth = 0

    private var mPathPaint: Paint? = null
    private var mImgPaint: Paint? = null
    private var mDotPaint: Paint? = null

    private var mPointsStr: String? = null
    /**
     * Fraction of the view height used to push the tracing area down, e.g. 0.1 on a 500 px view
     * moves the top to 50 px.
     */
    private var mTopOffset: Float = 0.toFloat()

    @ColorInt
    private var mPathStrokeColor = Color.BLUE
    @ColorInt
    private var mDotColor = Color.RED
    /**
     * Zero means unset, and initParams then derives it from the view height.
     */
    private var mPathStrokeWidth = 0
    private var isOneShot: Boolean = false
    private var canShowIndicator: Boolean = true
    private var canShowDots: Boolean = true
    private var dotRadius: Int = 0

    constructor(context: Context) : super(context) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initView(context)
    }


    fun canShowDots(canShowDots: Boolean): TracingDemoView {
        this.canShowDots = canShowDots
        return this
    }

    fun canShowIndicator(canShowIndicator: Boolean): TracingDemoView {
        this.canShowIndicator = canShowIndicator
        return this
    }

    fun isOneShot(isOneShot: Boolean): TracingDemoView {
        this.isOneShot = isOneShot
        return this
    }
    /**
     * Colours, stroke size, top offset and points are read only in initParams, so set them before
     * the runnable posted by postInit runs.
     */
    fun setDotColor(@ColorInt color:Int): TracingDemoView {
        mDotColor = color
        return this
    }
    fun setStrokeColor(@ColorInt color: Int): TracingDemoView {
        mPathStrokeColor = color
        return this
    }

    fun setStrokeSize(strokeSize: Int): TracingDemoView {
        mPathStrokeWidth = strokeSize
        return this
    }

    fun setTopMargOffset(topOffset: Float): TracingDemoView {
        this.mTopOffset = topOffset
        return this
    }

    /**
     * JSON of nested point lists in the tracing bitmap's pixel coordinates, parsed in initPoints.
     */
    fun setTracingPoints(points: String): TracingDemoView {
        this.mPointsStr = points
        return this
    }

    /**
     * atan2 gives the direction in degrees with 0 along +x, then 90 is added; e.g. moving right
     * (dx>0, dy=0) gives 90 and moving down gives 180.
     */
    private fun changeArrowAngle(currentPoint: PointObj?, lastPoint: PointObj) {
        currentPoint?.let {
            val deltaY: Double = (currentPoint.y - lastPoint.y).toDouble()
            val deltaX: Double = (currentPoint.x - lastPoint.x).toDouble()
            val arrowAngle: Double = atan2(deltaY, deltaX) * 180 / Math.PI + 90
            val arrow = findViewById<ImageView>(ViewIds.arrow)
            arrow.rotation = arrowAngle.toFloat()
        }
    }

    /**
     * Draws each point not flagged invisible as a filled circle, shifted into the letter area.
     */
    private fun drawDots(canvas: Canvas) {
        if (mDotPaint == null)
            return
        mPoints.forEach { list ->
            list.forEach {
                if (!it.invisible) {
                    val x = it.x + mLetterViewRect.left
                    val y = it.y + mLetterViewRect.top
                    canvas.drawCircle(x, y, dotRadius.toFloat(), mDotPaint!!)// dot radius
                }
            }

        }
    }

    /**
     * Rebuilds the path from the start on every frame: strokes before mPathPos fully, stroke
     * mPathPos up to index mLastPathPointPos+1, and later strokes only as a moveTo. It then
     * advances progress and invalidates, so each frame reveals one more point.
     */
    private fun drawPath(canvas: Canvas) {
        val path = Path()
        var j = 0

        mPoints.forEach { list ->

            path.moveTo(getPointX(list.first()), getPointY(list.first()))

            for (i in list.indices) {
                if (i != 0) {
                    if (j < mPathPos) {
                        mCurrPoint = list[i]
                        path.lineTo(getPointX(list[i]), getPointY(list[i]))
                    } else if (j == mPathPos && i <= mLastPathPointPos + 1) {
                        mCurrPoint = list[i]
                        path.lineTo(getPointX(list[i]), getPointY(list[i]))
                    } else {
                        break
                    }
                }
            }

            // j counts strokes so each one can be compared to mPathPos.
            j++
        }
        mPathPaint?.let {
            moveArrow(mLastPoint, mCurrPoint)
            canvas.drawPath(path, it)
        }

        // The end is reached on the last stroke once its last point has been revealed.
        if (mPathPos >= mPoints.size - 1 && mLastPathPointPos >= mPoints[mPathPos].size - 1) {

            if (canShowIndicator)
                findViewById<ImageView>(ViewIds.arrow).visibility = View.INVISIBLE
            Logger.log(TAG, "isOneShot $isOneShot")
            // One-shot: switch to cleared mode (only dots stay) and notify, with no restart.
            if (isOneShot) {
                mClearTracing = true
                invalidate()
                mCallback?.onOneShotStop()
                return
            }
            // Otherwise fade out after mRestartDelay, clear the path, fade back in, then rewind
            // the counters and draw again from the first point.
            this.animate()
                .alpha(0f)
                .setStartDelay(mRestartDelay)
                .setDuration(1000)
                .withEndAction {
                    mClearTracing = true
                    invalidate()
                    this.animate().alpha(1f).setDuration(1000)
                        .withEndAction {
                            mCallback?.onTracingRestart()
                            mClearTracing = false
                            if (canShowIndicator)
                                findViewById<ImageView>(ViewIds.arrow).visibility = View.VISIBLE
                            mPathPos = 0
                            mLastPathPointPos = 0
                            // Resetting mLastPoint makes the first arrow angle start from the
                            // stroke's first point.
                            mLastPoint = mPoints[0][mLastPathPointPos]
                            invalidate()
                        }
                }
        } else {
            // Moves to the next stroke's first point when the current stroke is done, else one
            // point further; e.g. at index 4 of a 5-point stroke it goes to index 0 of the next.
            if (mLastPathPointPos == mPoints[mPathPos].size - 1) {
                mPathPos++
                mLastPathPointPos = 0
            } else {
                mLastPathPointPos++
            }
            mLastPoint = mPoints[mPathPos][mLastPathPointPos]
            // This invalidate drives the animation; without it the path would stay at one frame.
            invalidate()
        }
    }

    /**
     * Subtracts half the arrow width to centre the image on the point; getArrowY also uses the
     * width because the arrow is laid out square.
     */
    private fun getArrowX(x: Float): Float {
        return x + mLetterViewRect.left - mArrowWidth / 2
    }

    private fun getArrowY(y: Float): Float {
        return y + mLetterViewRect.top - mArrowWidth / 2
    }

    /**
     * Averages both coordinates; the third constructor argument is true for every midpoint.
     */
    private fun getMidPointF(startPointF: PointObj, endPointF: PointObj): PointObj {
        return PointObj((startPointF.x + endPointF.x) / 2, (startPointF.y + endPointF.y) / 2, true)
    }

    private fun getPointX(point: PointObj): Float {
        return point.x + mLetterViewRect.left
    }

    private fun getPointY(point: PointObj): Float {
        return point.y + mLetterViewRect.top
    }

    private fun getThumbX(x: Float): Float {
        return (x + mLetterViewRect.left - mThumbWidth * .2).toFloat()
    }

    private fun getThumbY(y: Float): Float {
        return y + mLetterViewRect.top
    }

    /**
     * Called from initParams after the stroke width is resolved, so a derived width reaches the
     * path paint.
     */
    private fun initPaint() {
        mPathPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        mPathPaint?.let {
            it.color = mPathStrokeColor // Path color
            it.style = Paint.Style.STROKE
            it.strokeWidth = mPathStrokeWidth.toFloat() // Path thickness
            it.strokeCap = Paint.Cap.ROUND
            it.strokeJoin = Paint.Join.ROUND
        }

        mImgPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        mDotPaint = Paint(Paint.ANTI_ALIAS_FLAG)

        mDotPaint?.let {
            it.color = mDotColor
            it.style = Paint.Style.FILL
        }
    }

    /**
     * Runs after layout through post; it does nothing if the view has no size yet or no bitmap was
     * set.
     */
    private fun initParams() {
        if (width == 0 || height == 0)
            return
        mTracingBitmap ?: return// Safety check needed to tracing the letters
        mViewWidth = getWidth()
        mViewHeight = getHeight()

        mLetterViewHeight = mViewHeight
        mLetterViewWidth = mViewWidth// tracing area adjusted to view width
        if (mPathStrokeWidth == 0)// If stroke size isn't set explicitly

            // E.g. a 500 px tall view gives a 30 px stroke.
            mPathStrokeWidth = (mLetterViewHeight * 0.06f).toInt()

        // With a 30 px stroke: thumb 90×173, arrow 54, dot radius 2 (2.55 truncated).
        mThumbWidth = (mPathStrokeWidth * 3)
        mArrowWidth = (mPathStrokeWidth * 1.8).toInt()
        mThumbHeight = (mThumbWidth * 1.93).toInt()
        dotRadius = (mPathStrokeWidth * .085).toInt()

        LayoutParamsHelper.setRelativeParams(
            findViewById<ImageView>(ViewIds.thumb),
            mThumbWidth,
            mThumbHeight
        )
        LayoutParamsHelper.setRelativeParams(findViewById<ImageView>(ViewIds.arrow), mArrowWidth, mArrowWidth)

        // The letter area is as wide as the view, so left is 0. The assignments below repeat left
        // and right, then shift top and bottom by the offset, keeping the full height.
        mLetterViewRect = Rect(
            mViewWidth / 2 - mLetterViewWidth / 2,
            0,
            mViewWidth / 2 + mLetterViewWidth / 2,
            mViewHeight
        )
        mLetterViewRect.left = mViewWidth / 2 - mLetterViewWidth / 2
        mLetterViewRect.right = mViewWidth / 2 + mLetterViewWidth / 2
        mLetterViewRect.top = (mLetterViewHeight * mTopOffset).toInt()
        mLetterViewRect.bottom = mViewHeight + (mLetterViewHeight * mTopOffset).toInt()

        // The arrow drawable is rounded with a corner radius equal to its width, then tinted with
        // the path colour in ADD mode.
        val bitmap1 = BitmapFactory.decodeResource(resources, R.drawable.arrow)
        val drawable1 = RoundedBitmapDrawableFactory.create(resources, bitmap1)
        drawable1.cornerRadius = mArrowWidth.toFloat()
        findViewById<ImageView>(ViewIds.arrow)?.setImageDrawable(drawable1)

        findViewById<ImageView>(ViewIds.arrow)?.setColorFilter(
            mPathStrokeColor,
            PorterDuff.Mode.ADD
        )

        // Paints are built before points, and initPoints places the arrow.
        initPaint()
        initPoints()
    }

    /**
     * Scales each point from bitmap pixels into the letter area; e.g. x = 100 in a 200 px wide
     * bitmap on a 600 px wide view becomes 300.
     */
    private fun initPoints() {
        val oldBitmapWidth = mTracingBitmap!!.width
        val oldBitmapHeight = mTracingBitmap!!.height

        val pointListType = PointListTypeToken().type
        Logger.log(TAG, "mPointsStr\t$mPointsStr")

        val pointsList =
            JsonConverter().fromJson<ArrayList<ArrayList<PointObj>>>(mPointsStr, pointListType)
                ?: return// Safety check needed to parse points
        mPoints.clear()
        pointsList.forEach { list ->
            val pathPoint = ArrayList<PointObj>()
            list.forEach {
                pathPoint.add(
                    PointObj(
                        (it.x * mLetterViewWidth) / (oldBitmapWidth),
                        (it.y * mLetterViewHeight) / (oldBitmapHeight)
                    )
                )
            }
            // Each call appends strokes to mPoints, which is cleared above on every
            // initialisation.
            mPoints.add(pathPoint)
        }

        // Insert the mid point between each pair of consecutive points
        resetPointsWithMidPoint()

        val indicatorElement = findViewById<ImageView>(ViewIds.arrow)

        // Needs a first stroke with at least two points; the arrow starts on its second point.
        mLastPoint = mPoints.first().first()
        mCurrPoint = mPoints[0][1]
        moveArrow(mLastPoint, mCurrPoint)
        indicatorElement?.visibility =
            if (canShowIndicator) View.VISIBLE else View.INVISIBLE


    }

    /**
     * Centres the arrow on the current point and rotates it toward the direction of travel; it
     * does nothing until both points are known.
     */
    private fun moveArrow(lastPoint: PointObj?, currPoint: PointObj?) {
        if (lastPoint == null || currPoint == null)
            return
        val arrowX =  findViewById<ImageView>(ViewIds.arrow)
        arrowX.x = getArrowX(currPoint.x)
        arrowX.y = getArrowY(currPoint.y)
        changeArrowAngle(currPoint, lastPoint)
    }

    private fun initView(context: Context) {
        // ViewGroups skip onDraw by default, so drawing must be enabled for the path to appear.
        inflate(context, R.layout.view_tracing_demo, this)
        setWillNotDraw(false)
    }

    /**
     * Nothing is drawn until initPoints has filled mPoints; cleared mode draws only the dots.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (mPoints.isEmpty())
            return
        if (mClearTracing) {
            if (canShowDots)
                drawDots(canvas)
        } else {
            if (canShowDots)
                drawDots(canvas)
            drawPath(canvas)
        }
    }

    /**
     * This only clears the flag and redraws; points must already be initialised or onDraw returns
     * at once.
     */
    fun start(): TracingDemoView {
        mClearTracing = false// Tell the custom view to display
        invalidate()// Call onDraw method
        return this
    }

    /**
     * Cancels any fade, restores full opacity and rewinds progress without invalidating, so the
     * screen keeps its frame until the next draw.
     */
    fun stop(): TracingDemoView {
        animate().cancel()
        alpha = 1f
        mPathPos = 0
        mLastPathPointPos = 0
        mClearTracing = true
        return this
    }

    /**
     * post defers initParams until the view has been laid out and has a size.
     */
    fun postInit(callBack: TracingCallback?): TracingDemoView {
        mCallback = callBack
        post { initParams() } //init params with post to know your custom view width,height
        return this
    }

    /**
     * A null bitmap is ignored and the previous one is kept.
     */
    fun setTracingBitmap(bitmap: Bitmap?): TracingDemoView {
        if (bitmap != null)
            mTracingBitmap = bitmap
        return this
    }

    fun setTracingBitmap(@DrawableRes drawableId: Int): TracingDemoView {
        //exp drawable -> R.drawable....
        val resources = context.resources
        mTracingBitmap = BitmapFactory.decodeResource(resources, drawableId)
        return this
    }

    /**
     * Turning drawing off ends the onDraw loop; unlike stop, this leaves alpha and mClearTracing
     * unchanged.
     */
    fun destroy(): TracingDemoView {
        setWillNotDraw(true)
        animate().cancel()
        mPathPos = 0
        mLastPathPointPos = 0
        return this
    }

    /**
     * Inserts a midpoint after every point except the last of each stroke, so n points become
     * 2n−1; e.g. [A,B,C] becomes [A,AB,B,BC,C], and the animation moves in finer steps.
     */
    private fun resetPointsWithMidPoint() {
        for (i in mPoints.indices) {
            val list = mPoints[i]
            val points = ArrayList<PointObj>()
            list.forEachIndexed { j, element ->
                if (j == mPoints[i].size - 1)
                    points.add(element)
                else {
                    val next = list[j + 1]
                    points.add(element)
                    points.add(
                        getMidPointF(next, element)
                    )
                }
            }
            mPoints[i] = points
        }
    }

    companion object {
        const val TAG = "TracingDemoView"
    }
}
