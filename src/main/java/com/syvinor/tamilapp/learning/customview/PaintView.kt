/*
 * Lets a learner trace letter or shape strokes with a finger, and can also play the tracing back
 * automatically. Finished ink is drawn through mCanvas onto an offscreen bitmap that onDraw copies
 * to the screen, so ink is only kept once setWidthHeight has bound a bitmap. getPointsFromActivity
 * loads the strokes from TracingUtilClass, colours the paints for the current character, sizes and
 * places the holder ImageView, and prepares the first stroke. In manual mode, onTouchEvent feeds
 * touchStart, touchMove and touchUp, which walk a densified copy of the current stroke, draw the
 * covered segments and step through strokes and characters until setAnimation ends the session. In
 * auto mode, onDraw either grows the demo path one point per frame through animationDemo or, in
 * akku mode, runs a timed loop through touchStartAKKU; count, imageCount, sizeOfOneSet and
 * mLastPointFIndex are progress state shared by both paths.
 */
package com.syvinor.tamilapp.learning.customview

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.graphics.PorterDuff
import android.graphics.Rect
import android.graphics.drawable.GradientDrawable
import android.media.MediaPlayer
import android.os.Handler
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.animation.Animation
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.core.content.ContextCompat

import com.syvinor.tamilapp.R
import com.syvinor.tamilapp.customview.CustomHandAnimation
import com.syvinor.tamilapp.learning.model.LActTracingCharObj
import com.syvinor.tamilapp.learning.model.LActTracingObj
import com.syvinor.tamilapp.learning.util.AnimationHelper
import com.syvinor.tamilapp.learning.util.TracingUtilClass
import com.syvinor.tamilapp.manager.LayoutParamsHelper
import com.syvinor.tamilapp.utility.DeviceConfig
import com.syvinor.tamilapp.utility.RegexValidator

import logging.BitmapCache
import logging.Logger

import callback.AnimEndCallback

import ui.resources.ViewIds

/**
 * Registers itself as AnimEndCallback and ContinuousAnimCallback, so the hand view and the host
 * can report animation ends and refresh requests back into the tracing state.
 */
class PaintView : RelativeLayout, AnimEndCallback, CustomHandAnimation.ContinuousAnimCallback {

    /**
     * The marker the learner drags. setImageHolder finds it by id, so it stays null until
     * getPointsFromActivity runs with data.
     */
    var holderImage: ImageView? = null
    /**
     * Holder height in pixels, derived in setImageHolder from the arrow drawable's aspect ratio;
     * it also scales circle radii and the ink stroke width.
     */
    private var imageHeight: Int = 0
    /**
     * Raw points of stroke number count in mDrawSet. It is lateinit, so getPointsFromActivity must
     * set it before any touch or draw reads it.
     */
    private lateinit var mDrawPoints: ArrayList<PointF>
    /**
     * Set when the akku loop passes the last stroke; the runnable checks it to stop rescheduling
     * itself.
     */
    var singleloopOver: Boolean = false
    /**
     * One-shot manual-mode flag: onDraw draws the current stroke's dots once and then clears it.
     */
    private var firstIn = false
    private var isAutoAnimating = false
    /**
     * Asks onDraw to paint every stroke's dots once in auto mode; drawAllPoints clears it.
     */
    private var showAllDots = false
    /**
     * Starts at 10 for the paints made in init; getPointsFromActivity replaces it with 45% of
     * imageHeight.
     */
    private var mStrokeWidth = 10
    /**
     * Index of the current stroke in mDrawSet, counted across all characters rather than within
     * one.
     */
    private var count = 0
    private var startAnimating = false
    private var mBitmap: Bitmap? = null
    private var mCanvas: Canvas? = null
    private var mPath: Path? = null
    private var mPaint: Paint? = null
    /**
     * Holds the first character's strokes only, with extra midpoints added; these are what the
     * auto demo draws.
     */
    private var mAutoDrawSet = ArrayList<ArrayList<PointF>>()
    /**
     * During the demo, mCurrPoint is the tip and mLastPoint the point before it, and the holder
     * points from the second toward the first. mCurrPoint also seeds each akku tick.
     */
    private var mLastPoint: PointF? = null
    private var mCurrPoint: PointF? = null
    /**
     * Size of the guide dots, set to 20% of the holder width: the white outline uses the full size
     * and the coloured dot 80% of it.
     */
    private var mPointFWidth = 0f
    private var mPathPos = 0
    /**
     * Shared cursor. In manual mode it is the last reached index in mTempPoints; in the demo it is
     * the point index within mAutoDrawSet[mPathPos]. finishedDemoAnimation sets it back to 0
     * before manual tracing reuses it.
     */
    private var mLastPointFIndex = 0
    private var mDrawPaint: Paint? = null
    private var mHandTap: CustomHandAnimation? = null
    private var isAkku: Boolean = false
    /**
     * While true, onDraw still copies the bitmap and any pending dots but does not advance auto
     * drawing.
     */
    private var isStopTracing = false
    private var mActObj: LActTracingObj? = null

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    private var mStrokePaint: Paint? = null
    /**
     * Id of the pointer that grabbed the holder, or -1 if none; only this pointer's moves are
     * followed.
     */
    var activepointer = -1
    /**
     * Overwritten on every move with the finger's travel since the previous event. It serves both
     * as the half-size of the hit box in comparePointFs and as the numerator of the skip count.
     */
    private var mTouchTolerance = 10
    /**
     * True while a grab is active. setHolderAnim clears it after each stroke that is not free
     * flow, so the holder must be touched again; the last stroke sets it so that the empty-list
     * check ends the session.
     */
    private var isHolderTouched: Boolean = false
    /**
     * All strokes of all characters in order, copied from tracingUtil.mArraySet.
     */
    private var mDrawSet = ArrayList<ArrayList<PointF>>()
    /**
     * Densified copy of the current stroke that manual tracing walks. When it is empty while
     * isHolderTouched is true, the session is over.
     */
    private var mTempPoints = ArrayList<PointF>()
    /**
     * Running stroke count up to and including the current character; when count reaches it, the
     * next character begins. For characters of 2 and then 3 strokes it is 2 and then 5.
     */
    private var sizeOfOneSet: Int = 0
    private var mPointFScale = 0f
    /**
     * Index of the current character in mCharObjList; it also selects the colours and the
     * circle-path data.
     */
    private var imageCount = 0
    var isTracingStarted: Boolean = false
    private lateinit var tracingUtil: TracingUtilClass
    private var mViewWidth: Int = 0
    private var mViewHeight: Int = 0
    private var mediaInitialized: Boolean = false
    private var isShapes: Boolean = false
    private var isOneShot: Boolean = false
    private var isMaiyezhuthu: Boolean = false
    private var isEEyezhuthu: Boolean = false
    /**
     * Although named a minimum, calculateMidPoints raises it to the largest nonzero gap between
     * raw points seen so far, and no shown code lowers it.
     */
    var minimumDistance = 0f
    var isTracingFinished: Boolean = false
    private lateinit var mTracingSound: MediaPlayer
    /**
     * Stroke index last handled by touchStartAKKU. It starts at -1 so stroke 0 gets handled; a
     * tick that finds count equal to it does nothing.
     */
    private var oldPos = 0;
    private var mCharObjList: ArrayList<LActTracingCharObj> = ArrayList()
    private var isAlphabet: Boolean = false
    /**
     * Lets setAutoAnimationValues add midpoints and seed mCurrPoint and mLastPoint, until
     * finishedDemoAnimation clears it.
     */
    private var isFirstTime = true
    var isMobile:Boolean = false
    private var holderAnimHandler: Handler? = null
    /**
     * Makes sure repeated onDraw calls start only one akku loop. It is cleared when the loop ends
     * and by setAkkuBool.
     */
    private var akkuLoopStarted = false


    init {
        val res: Resources? = context.resources
        // isMobile chooses the hand size in setHandAnimation. The MediaPlayer made below is a
        // placeholder that sets the lateinit field; playTracingSoundInitialize replaces it on the
        // first grab.
        isMobile = res?.getBoolean(R.bool.is_mobile) ?: false
        mTracingSound = MediaPlayer()
        oldPos = -1
        init()

    }


    /**
     * Shows the hand hint at a point, treating (0,0) as no point. The view is looked up lazily
     * because removeHandAnimation drops the reference. Example: a device height of 1800 on mobile
     * gives a 600 px hand; a 300×400 drawable gives ratio 1.5 and width 450, the layout width
     * becomes 405, and the view sits about 140.6 px left of and 15.5 px above the point.
     */
    private fun setHandAnimation(handPoint: PointF) {
        if (handPoint.x == 0f && handPoint.y == 0f) {
            return
        }
        if (mHandTap == null)
            mHandTap =
                findViewById<CustomHandAnimation>(R.id.id_hand_anim)
        mHandTap?.post(Runnable {
            val drawable =
                ContextCompat.getDrawable(context, R.drawable.ic_baby_hand_final)

            mHandTap?.handanim?.background = drawable



            val height = if (isMobile) DeviceConfig.Height / 3 else
                DeviceConfig.Height / 5
            val ratio = height.toFloat() / drawable!!.intrinsicHeight
            val width = (ratio * drawable.intrinsicWidth)

            LayoutParamsHelper.setRelativeLayoutParams(
                mHandTap?.handanim,
                (width * 0.9).toInt(), height,
                0,
                0
            )

            mHandTap?.setFrameCalllBack(this@PaintView);
            mHandTap?.RemoveRule();
            mHandTap?.setX(handPoint.x - (width * 0.3125f))
            mHandTap?.setY(handPoint.y - (height.toFloat() * 0.0259f))
            mHandTap?.setScaleAnimation2(false)
            mHandTap?.setVisibility(View.VISIBLE)

        })

    }

    /**
     * ContinuousAnimCallback override that replays the hint: it drops the current hand and starts
     * a new one at the start of the remaining densified stroke, if any points remain.
     */
    override fun docontinousAnimWithDelay() {
        removeHandAnimation()
        if (!mTempPoints.isEmpty() && mTempPoints.size > 0)
            setHandAnimation(mTempPoints[0])
    }

    /**
     * Hides the hand and forgets the reference, so the next setHandAnimation looks the view up
     * again by id.
     */
    fun removeHandAnimation() {
        mHandTap?.setVisibility(View.GONE)
        mHandTap?.clearAnimation()
        mHandTap = null
    }


    /**
     * Schedules the idle hint, which makes the holder zoom repeatedly after delayMillis. The
     * handler is recreated if stopHandAnimTimer dropped it, and each call queues its own pending
     * start.
     */
    private fun startHandAnimTimer(delayMillis: Long) {
        if (holderAnimHandler == null)
            holderAnimHandler = Handler()

        holderAnimHandler?.postDelayed(Runnable {
            holderImage?.let { AnimationHelper.playInfiniteZoomAnimation(this, it, 1.3f, 200, 3) }
        }, delayMillis)
    }

    /**
     * Cancels every pending hint, drops the handler, stops the holder's animations and restores
     * scale 1, so a later zoom starts from normal size.
     */
    fun stopHandAnimTimer() {
        holderAnimHandler?.removeCallbacksAndMessages(null)
        holderAnimHandler = null
        holderImage?.clearAnimation()
        AnimationHelper.stopObjectAnim()
        holderImage?.scaleX = 1f
        holderImage?.scaleY = 1f
    }

    /**
     * Centres the holder on the first point using margins and turns it toward the second point, so
     * the list needs at least two points. Example: point (300, 500) with size 100×160 gives a left
     * margin of 250 and a top margin of 420.
     */
    private fun setImageParams(width: Int, height: Int, centerPoint: ArrayList<PointF>) {
        val point = centerPoint[0]
        val aPointToAngle = centerPoint[0]
        val bPointToAngle = centerPoint[1]

        var params: RelativeLayout.LayoutParams? = null
        if (holderImage?.layoutParams is RelativeLayout.LayoutParams) {
            params = holderImage?.layoutParams as RelativeLayout.LayoutParams
        }

        params?.width = width
        params?.height = height
        params?.leftMargin = (point.x - (width / 2)).toInt()
        params?.topMargin = (point.y - (height / 2)).toInt()
        holderImage?.layoutParams = params
        setAngle(bPointToAngle, aPointToAngle)
    }

    /**
     * Advances manual tracing after a move. The finger's travel since the last event sets how many
     * densified points to jump, the jump is capped, and the segment is drawn only if the last
     * reached point, shifted by the same travel, lands near the target point. Nothing happens
     * unless the holder is grabbed and points remain.
     */
    private fun setHolderTouchedFun(tochX: Float, touchY: Float) {
        var touchX = tochX

        if (isHolderTouched && !mTempPoints.isEmpty()) {


            // Each move starts a fresh path, so drawLine appends only the newly covered part.
            mPath!!.reset()

            val dx = touchX - oldX
            val dy = touchY - oldY

            val distance = Math.sqrt((dx * dx + dy * dy).toDouble()).toFloat()
            mTouchTolerance = distance.toInt()

            // Example: minimumDistance 40 and mPointFScale 1 give 4.0, so a 20 px move gives
            // skipPoints 5. If value2 is 0 the quotient is infinite, toInt yields Int.MAX_VALUE,
            // and the cap below decides.
            val value2 =
                minimumDistance / 10.0 * mPointFScale
            val skipPoints: Int = (mTouchTolerance / value2).toInt()

            Logger.log(
                "distance",
                "::oldX->" + oldX + ", oldY-> " + oldY + ", dx-> " + dx + ", dy-> " + dy + ", distance -> " + distance + ", divider->" + value2 + ", skipPoints->" + skipPoints

            )

            // Upper limit on the jump, which shrinks as the raw gap grows and never drops below 1.
            // With minimumDistance 40 it is 46.8 − 19.2 = 27.6, so 27; above about 93.3 it is 1.
            val set1: Int = (46.8f + (-0.48f * minimumDistance)).toInt().coerceAtLeast(1)

            val skippingPoints: Int = if (skipPoints < set1) skipPoints else set1

            // A jump past the end draws straight to the final densified point, which lets
            // setMultiplePointFs detect completion on the next move.
            if ((mLastPointFIndex + skippingPoints) >= mTempPoints.size) {
                drawLine(mTempPoints.size - 1, mTempPoints)
                mLastPointFIndex = mTempPoints.size - 1
            } else {
                // Otherwise the jump is taken only if the finger's displacement, applied to the
                // last reached point, falls inside the tolerance box of the target. A rejected
                // move draws nothing and keeps the index.
                if (comparePointFs(
                        (mTempPoints[mLastPointFIndex].x + dx),
                        (mTempPoints[mLastPointFIndex].y + dy),
                        mLastPointFIndex + skippingPoints
                    )
                ) {
                    drawLine(mLastPointFIndex + skippingPoints, mTempPoints)
                    mLastPointFIndex = mLastPointFIndex + skippingPoints
                }
            }
        }
    }

    // Draws the path from the last reached point up to endIndex and moves the holder along it
    private fun drawLine(endIndex: Int, pointFs: ArrayList<PointF>) {
        // Copies points from mLastPointFIndex to endIndex inclusive; when endIndex equals
        // mLastPointFIndex, only moveTo runs and nothing visible is added. Each step also moves
        // and turns the holder and keeps the sound playing. The segment is then burned into the
        // bitmap and the path reset, so later moves do not redraw it.
        val mList = ArrayList<PointF>()
        for (index in mLastPointFIndex..endIndex) {
            mList.add(pointFs[index])
        }
        val startPoint = mList[0]
        mPath!!.moveTo(startPoint.x, startPoint.y)
        for (index in 0 until mList.size) {
            if (index < mList.size - 1) {
                val nextPoint = mList[index + 1]
                mPath!!.lineTo(nextPoint.x, nextPoint.y)
                animateView(nextPoint)
                setAngle(nextPoint, mList[index])
                playTracingSound()
            }
        }
        mCanvas!!.drawPath(mPath!!, mDrawPaint!!)
        mPath!!.reset()
    }

    /**
     * Inclusive box test of ±mTouchTolerance on each axis around mTempPoints[pointIndex]. An index
     * equal to the list size returns false instead of reading past the end. Example: target (100,
     * 100) with tolerance 10 accepts x and y from 90 to 110.
     */
    private fun comparePointFs(xPos: Float, yPos: Float, pointIndex: Int): Boolean {
        if (pointIndex == mTempPoints.size) {
            return false
        }
        val tempPoint = mTempPoints[pointIndex]
        return !mTouchTolerance.let { xPos < tempPoint.x - it || xPos > tempPoint.x + it } &&
                !mTouchTolerance.let { yPos < tempPoint.y - it || yPos > tempPoint.y + it }
    }

    /**
     * Acts only when the cursor is on the stroke's last densified point. It resets the cursor and
     * empties the list (callers pass mTempPoints, so this clears it), pulses the holder, then
     * loads the next stroke. On the last stroke it instead sets isHolderTouched, so touchMove's
     * empty-and-grabbed check ends the session.
     */
    private fun setMultiplePointFs(pointFs: ArrayList<PointF>) {

        if (mLastPointFIndex + 1 == pointFs.size) {
            mLastPointFIndex = 0
            pointFs.clear()
            setHolderAnim()
            // Reaching sizeOfOneSet means the current character is done: report it, switch colours
            // to the next character, add its stroke count, and require a fresh grab. This branch
            // is skipped for the last character.
            if (count < mDrawSet.size - 1) {
                count++
                if (count >= sizeOfOneSet && imageCount < mCharObjList.size - 1) {
                    mCallback?.onSingleLetterFinished(imageCount)
                    imageCount++
                    mPaint?.color =
                        RegexValidator.returnValidColor(
                            mCharObjList[imageCount].tracingColor,
                            Color.RED
                        )
                    mDrawPaint?.color = RegexValidator.returnValidColor(
                        mCharObjList[imageCount].tracingColor,
                        Color.RED
                    )
                    holderImage?.setColorFilter(null)
                    holderImage?.setColorFilter(
                        RegexValidator.returnValidColor(
                            mCharObjList[imageCount].tracingColor,
                            Color.RED
                        ), PorterDuff.Mode.SRC_IN
                    )
                    sizeOfOneSet =
                        sizeOfOneSet.plus(
                            tracingUtil.getSize(imageCount)
                        )

                    isHolderTouched = false
                }
                // The order matters: setPointAngles reads mTempPoints[0] and [1], so the densified
                // list must be rebuilt first.
                mDrawPoints = mDrawSet[count]
                setTempPoints()
                setPointAngles()
                drawPoints()
                invalidate()

            } else {
                isHolderTouched = true
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun setAnimation() {
        // Ends a manual session. Once isTracingFinished is set, onTouchEvent ignores input. The
        // host gets onFinishDrawing(2), the stroke and character indexes reset, and the sound
        // player is released if a grab created it.
        isHolderTouched = false
        holderImage?.visibility = View.GONE
        removeHandAnimation()
        setOnTouchListener(null)
        isTracingFinished = true
        mCallback?.onFinishDrawing(2)

        callNextImg()
        stopHandAnimTimer()
        if (mediaInitialized) {
            mediaInitialized = false
            mTracingSound.stop()
            mTracingSound.release()
        }
    }

    // Inserts seven interpolated points between every two consecutive points
    private fun calculateMidPoints(pointFs: ArrayList<PointF>): ArrayList<PointF> {
        // For each pair A, B it appends A and then points at 1/8 through 7/8 of the way, found by
        // repeated halving. B is appended only as the A of the next pair, so the final raw point
        // is left out and n points give 8·(n−1): (0,0),(8,0) gives x = 0 through 7. Fewer than two
        // points give an empty list.
        val mTemp = ArrayList<PointF>()
        pointFs.indices.forEach { index ->
            if (index + 1 < pointFs.size) {
                val distanceBtwPoints =
                    CGPointDistance(pointFs[index], pointFs[index + 1])

                if (minimumDistance < distanceBtwPoints && distanceBtwPoints != 0f) {
                    minimumDistance = distanceBtwPoints
                } else if (minimumDistance == 0f && distanceBtwPoints != 0f) {
                    minimumDistance = distanceBtwPoints
                }

                mTemp.add(pointFs[index])
                val midPoint = getMidPointF(pointFs[index], pointFs[index + 1])
                val midOneOfTwo = getMidPointF(pointFs[index], midPoint)
                val midOneOfOne = getMidPointF(pointFs[index], midOneOfTwo)
                val midTwoOfOne = getMidPointF(midOneOfTwo, midPoint)
                mTemp.add(midOneOfOne)
                mTemp.add(midOneOfTwo)
                mTemp.add(midTwoOfOne)
                mTemp.add(midPoint)
                val midTwoOfTwo = getMidPointF(midPoint, pointFs[index + 1])
                val midThreeOfOne = getMidPointF(midPoint, midTwoOfTwo)
                val midThreeOfTwo = getMidPointF(midTwoOfTwo, pointFs[index + 1])
                mTemp.add(midThreeOfOne)
                mTemp.add(midTwoOfTwo)
                mTemp.add(midThreeOfTwo)
            }
        }
        return mTemp
    }

    /**
     * Euclidean distance; for example, (0,0) to (3,4) is 5.
     */
    fun CGPointDistance(from: PointF, to: PointF): Float {
        return Math.sqrt(CGPointDistanceSquared(from, to)).toFloat()
    }

    fun CGPointDistanceSquared(from: PointF, to: PointF): Double {
        return ((from.x - to.x) * (from.x - to.x) + (from.y - to.y) * (from.y - to.y)).toDouble()
    }

    /**
     * Pulses the holder to 1.5× and back, 300 ms each way. For a stroke that is not free flow it
     * also ends the grab, so the learner must touch the holder again to continue.
     */
    private fun setHolderAnim() {

        holderImage?.animate()?.scaleX(1.5f)?.scaleY(1.5f)?.setDuration(300)?.withEndAction {
            holderImage?.animate()?.scaleX(1.0f)?.scaleY(1.0f)?.setDuration(300)?.start()
        }?.start()

        if (!tracingUtil.isFreeFlow(imageCount)) {
            isHolderTouched = false
        }

    }

    /**
     * Afterwards the field points to the new list returned by calculateMidPoints, not to the one
     * cleared here.
     */
    private fun setTempPoints() {
        mTempPoints.clear()
        mTempPoints.addAll(mDrawPoints)
        mTempPoints = calculateMidPoints(mTempPoints)
    }

    /**
     * Resets only the stroke and character indexes; sizeOfOneSet and the colours keep their
     * values.
     */
    private fun callNextImg() {
        count = 0
        imageCount = 0
    }

    private fun getMidPointF(startPointF: PointF, endPointF: PointF): PointF {
        val x1: Float = startPointF.x
        val y1: Float = startPointF.y

        val x2: Float = endPointF.x
        val y2: Float = endPointF.y

        val zX: Float = (x1 + x2) / 2
        val zY: Float = (y1 + y2) / 2

        return PointF(zX, zY)
    }

    /**
     * Chooses the holder's look for the current stroke. Circle strokes of the current character,
     * and every stroke when parentId is CCTVTLACT3, get a hidden dot, plus the hand hint when
     * isMaiyezhuthu is set; other strokes get the arrow. It then centres the holder on the stroke
     * start facing the next densified point, so mTempPoints needs at least two points.
     */
    private fun setPointAngles() {

        if ((tracingUtil.getCirclePath(imageCount) != null && (tracingUtil.getCirclePath(
                imageCount
            ) as Array<Int>?)!!.contains(count)) || mActObj?.parentId == "CCTVTLACT3"
        ) {
            holderImage?.visibility = View.INVISIBLE
            holderImage?.setImageResource(R.drawable.holder_dot)
            if (isMaiyezhuthu) {
                holderImage?.visibility = View.INVISIBLE
                setHandAnimation(mTempPoints[0])
            }
        } else {
            holderImage?.visibility = View.VISIBLE
            holderImage?.setImageResource(R.drawable.arrow)
        }
        animateView(mTempPoints[0])
        setAngle(mTempPoints[1], mTempPoints[0])
    }

    /**
     * Rotation in degrees from aPoint toward bPoint, using atan2. Because y grows downward, going
     * from (0,0) to (10,10) gives 45, a clockwise turn. A null bPoint leaves the rotation
     * unchanged.
     */
    private fun setAngle(bPoint: PointF?, aPoint: PointF) {
        bPoint?.let {
            val myangle =
                (Math.atan2((it.y - aPoint.y).toDouble(), (it.x - aPoint.x).toDouble()) * 180 /
                        Math.PI)
            holderImage?.rotation = myangle.toFloat()
        }

    }

    /**
     * Moves the holder by layout margins so its centre sits on the point. Before the holder has
     * been laid out its size is 0, so its top-left corner lands on the point instead.
     */
    private fun animateView(point: PointF) {
        val params = holderImage?.layoutParams as RelativeLayout.LayoutParams
        params.leftMargin = (point.x - (holderImage?.width?.div(2) ?: 0)).toInt()
        params.topMargin = (point.y - (holderImage?.height?.div(2) ?: 0)).toInt()
        holderImage?.layoutParams = params
    }

    /**
     * Only for shapes: draws each raw point as a white dot of mPointFWidth with a coloured dot 80%
     * as wide on top, leaving a white ring. The round caps make the points round.
     */
    private fun drawPoints() {
        Logger.log("PaintView","drawPoints:: isShapes $isShapes")
        if (isShapes) {
            mPaint?.strokeWidth = mPointFWidth * 0.8f
            mStrokePaint?.strokeWidth = mPointFWidth
            mDrawPoints.forEach { point ->
                mStrokePaint?.let { mCanvas?.drawPoint(point.x, point.y, it) }
                mPaint?.let { mCanvas?.drawPoint(point.x, point.y, it) }
            }
        }
    }

    /**
     * Draws the same dots for every stroke of every character. The flag and paint widths change
     * even when isShapes is false and nothing is drawn.
     */
    private fun drawAllPoints() {

        Logger.log("PaintView","drawAllPoints:: isShapes $isShapes")
        mPaint?.strokeWidth = mPointFWidth * 0.8f
        mStrokePaint?.strokeWidth = mPointFWidth
        showAllDots = false
        val mAllSet = mDrawSet.slice(0 until mDrawSet.size)
        if (isShapes) {
            mAllSet.forEach { set ->
                set.forEach { point ->
                    mStrokePaint?.let { mCanvas?.drawPoint(point.x, point.y, it) }
                    mPaint?.let { mCanvas?.drawPoint(point.x, point.y, it) }
                }
            }
        }
    }

    /**
     * Both sizes must be positive. mCanvas is rebound to a fresh transparent bitmap, so earlier
     * ink is not carried over.
     */
    private fun initializeBitmap() {
        if (mViewWidth > 0 && mViewHeight > 0) {
            mBitmap = Bitmap.createBitmap(mViewWidth, mViewHeight, Bitmap.Config.ARGB_8888)
            mCanvas?.setBitmap(mBitmap)
        }
    }

    /**
     * Dots drawn later in this call go into the bitmap after it has already been copied, so they
     * reach the screen on a later draw. In auto mode, the invalidate inside animationDemo makes
     * onDraw run again, which is what produces the animation.
     */
    override fun onDraw(canvas: Canvas) {
        mBitmap?.let {
            if (!it.isRecycled)
                canvas.drawBitmap(it, 0f, 0f, null)
        }

        if (isAutoAnimating) {
            if (showAllDots)
                drawAllPoints()

            if (isStopTracing) {
                return
            }
            if (mDrawPaint != null && startAnimating) {
                if (isAkku) {
                    recursiveCall()
                } else {
                    animationDemo(canvas)
                }
            }
        } else {
            if (firstIn) {
                drawPoints()
                firstIn = false
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Returning false while the demo runs or after the session ends leaves these events
        // unconsumed. Any pointer's down is offered to touchStart, which claims it only on the
        // holder; moves and ups count only for the claimed pointer id.
        if (isAutoAnimating || isTracingFinished) {
            return false
        }

        when (event.getActionMasked()) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_POINTER_DOWN -> {
                val pointerIndex: Int = event.getActionIndex()
                val x: Float = event.getX(pointerIndex)
                val y: Float = event.getY(pointerIndex)

                val pointerId: Int = event.getPointerId(pointerIndex)
                touchStart(x, y, pointerId)
                return true
            }
            MotionEvent.ACTION_MOVE -> { // a pointer was moved
                val pointerCount = event.pointerCount
                for (i  in 0 until pointerCount) {
                    val pointerId =
                        event.getPointerId(i)
                    if (activepointer == pointerId) {
                        val x = event.getX(i)
                        val y = event.getY(i)
                        touchMove(x, y)

                    }
                }
                return true
            }

            MotionEvent.ACTION_UP, MotionEvent.ACTION_POINTER_UP, MotionEvent.ACTION_CANCEL -> {
                val pointerIndex: Int =
                    event.getActionIndex()
                val pointerId: Int = event.getPointerId(pointerIndex)

                Logger.log("pointerUpId","::=>"+pointerId+", activepointer=> "+activepointer)

                if (activepointer == pointerId) {
                    activepointer = -1
                    touchUp()
                }
                return true
            }

        }
        return true
    }

    fun recursiveCall() {
        // The holder is hidden on every akku frame, including those that return early below.
        holderImage?.visibility = View.INVISIBLE
        // Only the first call starts the loop, and calls are ignored until the loop ends; it
        // clears singleloopOver and schedules the runnable to run 200 ms later.
        if (akkuLoopStarted) {
            return
        }
        akkuLoopStarted = true
        handler.postDelayed({
            singleloopOver = false
            runnable.run()
        }, 200)
    }

    /**
     * One akku tick every 3 s: it ends the loop when singleloopOver is set, and otherwise replays
     * the next stroke from mCurrPoint. The finally block reschedules even if touchStartAKKU
     * throws. View.getHandler returns null when the view is detached, hence the check.
     */
    val runnable: Runnable = object : Runnable {
        override fun run() {

            if(handler==null){
                return;
            }

            if (singleloopOver) {
                handler.removeCallbacks(this)
                akkuLoopStarted = false
                return
            } else {

                try {
                    mCurrPoint?.let { touchStartAKKU(it.x, it.y) }

                }finally {
                    handler.postDelayed(this, 3000)
                }

            }
        }
    }


    /**
     * Plays one stroke of the akku demo. Only a circle stroke of the current character does more
     * than set the grab fields: stroke 0 draws its filled circle here, while later strokes ask the
     * host to move the hand from the previous auto stroke's start to this stroke's start. The ink
     * paint is left in fill style with width 0, and refresh later draws its circles with it.
     */
    fun touchStartAKKU(x1: Float, y1: Float) {
        // Skips the stroke handled last; oldPos changes only when moving on to a later stroke.
        if (oldPos == count) {
            return
        }

        if (!isTracingStarted) {
            isTracingStarted = true
        }
        isHolderTouched = true
        oldX = x1
        oldY = y1

        if (tracingUtil.getCirclePath(imageCount) != null && (tracingUtil.getCirclePath(
                imageCount
            ) as Array<Int>?)!!.contains(count)
        ) {
            mTempPoints.clear()
            mDrawPaint?.strokeWidth = 0f
            mDrawPaint!!.style = Paint.Style.FILL
            mDrawPoints = mDrawSet[count]
            if (count == 0) {
                if (mCallback != null) {
                    mCallback?.setHandAnimationForAKKU(
                        count,
                        mDrawPoints[0],
                        mDrawPoints[0],
                        this
                    )
                }
                mCanvas?.drawCircle(
                    mDrawPoints[0].x,
                    mDrawPoints[0].y,
                    imageHeight * 0.20f,
                    mDrawPaint!!
                )
            } else {
                if (mCallback != null) {
                    mCallback?.setHandAnimationForAKKU(
                        count,
                        mAutoDrawSet[count - 1][0],
                        mDrawPoints[0],
                        this
                    )
                }
            }

            // After the last stroke, count wraps to 0, the loop is marked over and tracing paused.
            // Three seconds later the holder is placed at the first point and hidden, the hand
            // view is hidden, and the host is told to restart.
            if (count < mDrawSet.size - 1) {
                oldPos = count
                count++
                mDrawPoints = mDrawSet[count]
            } else {
                count=0

                singleloopOver=true
                setIsStopTracing(true)
                handler.removeCallbacks(runnable)
                handler.postDelayed({
                    var point = mDrawSet[0][0]
                        autoAnimateView(
                    PointF(
                        point.x,
                        point.y
                    ))

                    mCallback?.onTracingRestartForAKKU()
                    holderImage?.visibility = View.GONE
                    val handlyt =findViewById<ImageView>(ViewIds.hand_anim);
                    handlyt?.visibility=View.GONE
                },3000)
                isHolderTouched = true
            }

        }

    }

    /**
     * Centres the holder on the point by setting x and y, which changes its translation; that
     * translation stays on top of any later margin change from animateView.
     */
    private fun autoAnimateView(point: PointF) {
        holderImage?.x = point.x - (holderImage?.width?.div(2) ?: 0).toFloat()
        holderImage?.y = point.y - (holderImage?.height?.div(2) ?: 0).toFloat()
    }

    /**
     * Last touch position; setHolderTouchedFun measures travel from it, and it is updated after
     * each processed move.
     */
    private var oldX = 0f
    private var oldY = 0f

    /**
     * A down counts only inside the holder's bounds. It starts the sound, cancels the idle hint
     * and claims the pointer. On a circle stroke, a tap alone completes the stroke: a filled
     * circle with radius 30% of imageHeight is drawn at its start, and progress advances the same
     * way as in setMultiplePointFs.
     */
    private fun touchStart(x1: Float, y1: Float, pointerId: Int) {
        if (holderImage == null) {
            return
        }
        val location = getLocationOnScreen(holderImage!!)
        if (location.contains(x1.toInt(), y1.toInt())) {
            if (!isTracingStarted) {
                isTracingStarted = true
            }
            playTracingSoundInitialize()

            stopHandAnimTimer()
            activepointer = pointerId
            isHolderTouched = true

            oldX = x1
            oldY = y1
            if (tracingUtil.getCirclePath(imageCount) != null && (tracingUtil.getCirclePath(
                    imageCount
                ) as Array<Int>?)!!.contains(count)
            ) {
                println("aejhgfjhgafjhga mTempPoints :: ${mTempPoints.size}")
                println("aejhgfjhgafjhga mLastPointFIndex::${mLastPointFIndex}")
                mTempPoints.clear()
                setHolderAnim()
                mDrawPaint?.strokeWidth = 0f
                mDrawPaint!!.style = Paint.Style.FILL
                mCanvas?.drawCircle(
                    mDrawPoints[0].x, mDrawPoints[0].y, imageHeight * 0.3f, mDrawPaint!!
                )
                // From here on the ink width is 30% of imageHeight, not the 45% set in
                // getPointsFromActivity.
                mDrawPaint!!.style = Paint.Style.STROKE
                mDrawPaint?.strokeWidth = imageHeight * 0.3f


                if (count < mDrawSet.size - 1) {
                    count++
                    if (count >= sizeOfOneSet && imageCount < mCharObjList.size - 1) {
                        mCallback?.onSingleLetterFinished(imageCount)
                        imageCount++
                        mPaint?.color =
                            RegexValidator.returnValidColor(
                                mCharObjList[imageCount].tracingColor,
                                Color.RED
                            )
                        mDrawPaint?.color = RegexValidator.returnValidColor(
                            mCharObjList[imageCount].tracingColor,
                            Color.RED
                        )
                        holderImage?.setColorFilter(null)
                        holderImage?.setColorFilter(
                            RegexValidator.returnValidColor(
                                mCharObjList[imageCount].tracingColor,
                                Color.RED
                            ), PorterDuff.Mode.SRC_IN
                        )
                        sizeOfOneSet =
                            sizeOfOneSet + tracingUtil.getSize(imageCount)

                        isHolderTouched = false
                    }
                    mDrawPoints = mDrawSet[count]
                    setTempPoints()
                    setPointAngles()
                    drawPoints()
                    invalidate()
                } else {
                    isHolderTouched = true
                }
                // After the last circle stroke, mTempPoints stays empty and isHolderTouched is
                // set, so the session ends at once.
                if (mTempPoints.isEmpty() && isHolderTouched) {
                    setAnimation()
                }
            }
        }
    }

    /**
     * Moves are ignored on circle strokes. Otherwise, completion of the previous step is checked
     * before advancing, and oldX and oldY change only after setHolderTouchedFun has measured the
     * travel from them.
     */
    private fun touchMove(x: Float, y: Float) {
        if (tracingUtil.getCirclePath(imageCount) != null && (tracingUtil.getCirclePath(
                imageCount
            ) as Array<Int>?)!!.contains(count)
        ) {
        } else {
            setMultiplePointFs(mTempPoints)
            setHolderTouchedFun(x, y)

            oldX = x
            oldY = y
            Logger.log(
                "distance touchMove",
                "::oldX->" + oldX + ", oldY-> " + oldY
            )
            if (mTempPoints.isEmpty() && isHolderTouched) {
                setAnimation()
            }
        }
    }

    /**
     * Pauses the sound, drops any partial path and rearms the idle hint for 2 s later; progress
     * along the stroke is kept.
     */
    private fun touchUp() {
        playTracingSoundPause()
        mPath!!.reset()
        startHandAnimTimer(2000)
    }

    private fun playTracingSound() {
        if (!mTracingSound.isPlaying) {
            mTracingSound.start()
        }
    }

    /**
     * Pauses only a player that a grab created; any exception is printed and swallowed.
     */
    private fun playTracingSoundPause() {
        try {
            if (mediaInitialized && mTracingSound.isPlaying) {
                mTracingSound.pause()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Runs once per session: it releases the placeholder and creates the real player. setAnimation
     * clears mediaInitialized when it releases that player.
     */
    private fun playTracingSoundInitialize() {
        if (!mediaInitialized) {
            // Create the media player once and start playing
            mediaInitialized = true
            mTracingSound.release()
            mTracingSound = MediaPlayer.create(context, R.raw.tracing_sound)
            mTracingSound.start()
        }
    }

    fun clear() {
        // Wipes the offscreen bitmap to transparent; the screen shows this on its next draw.
        mCanvas?.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
    }

    fun setWidthHeight(mViewWidth: Int, mViewHeight: Int) {
        this.mViewWidth = mViewWidth
        this.mViewHeight = mViewHeight
        initializeBitmap()
    }

    fun clearBitmap() {
        // Hands the bitmap to BitmapCache.recycle and forgets it, after which onDraw skips the
        // copy.
        mBitmap?.let {
            if (!it.isRecycled) {
                BitmapCache.recycle(mBitmap)
                mBitmap = null
            }
        }
    }

    fun resetPaintView() {
        // With isFirstTime true again, the next demo adds midpoints to its strokes once more.
        isFirstTime = true
        stopHandAnimTimer()
        clear()
    }

    fun init() {

        // mPaint colours the guide dots, mDrawPaint is the ink for traced segments and circles,
        // and mStrokePaint is the white outline under each dot. The first two get their colours
        // later from the character data. Handler() binds to the looper of the constructing thread.
        mCanvas = Canvas()
        mPath = Path()
        mPaint = Paint()
        holderAnimHandler = Handler()
        mPaint!!.isAntiAlias = true
        mPaint!!.isDither = true
        mPaint!!.style = Paint.Style.STROKE
        mPaint!!.strokeJoin = Paint.Join.ROUND
        mPaint!!.strokeCap = Paint.Cap.ROUND
        mPaint!!.strokeWidth = mStrokeWidth.toFloat()
        mDrawPaint = Paint()
        mDrawPaint!!.isAntiAlias = true
        mDrawPaint!!.isDither = true
        mDrawPaint!!.style = Paint.Style.STROKE
        mDrawPaint!!.strokeJoin = Paint.Join.ROUND
        mDrawPaint!!.strokeCap = Paint.Cap.ROUND
        mDrawPaint!!.strokeWidth = mStrokeWidth.toFloat()
        mStrokePaint = Paint()
        mStrokePaint!!.style = Paint.Style.STROKE
        mStrokePaint!!.color = Color.WHITE
        mStrokePaint!!.strokeWidth = 2f
        mStrokePaint!!.strokeCap = Paint.Cap.ROUND
    }

    fun setMaiyezhuthuBool(mIsMaiyezhuthu: Boolean, mActObj: LActTracingObj?) {
        // Must be set before getPointsFromActivity, because setImageHolder reads mActObj's
        // parentId.
        isMaiyezhuthu = mIsMaiyezhuthu
        this.mActObj = mActObj
    }

    fun setIsStopTracing(stopTracing: Boolean?) {
        // The !! throws on a null argument; the other Boolean? setters below behave the same way.
        isStopTracing = stopTracing!!
    }

    fun setAutoAnimationValues() {
        // Auto mode loads only the first character's strokes; on the first run it adds a midpoint
        // between every two points and puts the demo tip on the second point. If tracing is
        // stopped in one-shot mode, it shows all dots, blinks the holder and tells the host;
        // otherwise it unpauses. Manual mode schedules the dot drawing for the first frame and the
        // idle hint.
        if (isAutoAnimating) {
            mAutoDrawSet.clear()
            mPathPos = 0
            mLastPointFIndex = 0
            showAllDots = true

            mAutoDrawSet.addAll(mDrawSet.slice(0 until sizeOfOneSet))
            if (isFirstTime) {
                resetPointsWithMidPoint()
                mCurrPoint = mAutoDrawSet[0][1]
                mLastPoint = mAutoDrawSet.first().first()

            }

            if (isStopTracing && isOneShot) {
                drawAllPoints()
                AnimationHelper.alphaAnimation(
                    this,
                    holderImage!!, 500, 0.7f, Animation.INFINITE, Animation.REVERSE,
                    0.2f
                )
                mCallback?.onAutoTraceStart()
            } else {
                isStopTracing = false
            }

        } else {
            firstIn = true
            invalidate()
            startHandAnimTimer(2000)
        }
    }

    fun setStartAnimating(startAnimating: Boolean?) {
        this.startAnimating = startAnimating!!
        invalidate()
    }

    private fun animationDemo(canvas: Canvas?) {
        // Draws one demo frame straight onto the view canvas, rebuilding the whole path each time:
        // earlier strokes in full, and the current one up to index mLastPointFIndex+1.
        // return@forEachIndexed refers to the inner loop, so it only skips a point.
        if ((canvas == null) || (mAutoDrawSet.isEmpty())) {
            return
        }

        val path = Path()
        mAutoDrawSet.forEachIndexed { setIndex, set ->
            path.moveTo(getPointX(set.first()), getPointY(set.first()))
            set.forEachIndexed { index, point ->
                if (index != 0)
                    if (setIndex < mPathPos ||
                        (setIndex == mPathPos && index <= mLastPointFIndex + 1)
                    ) {
                        mCurrPoint = point
                        path.lineTo(getPointX(point), getPointY(point))
                    } else {
                        return@forEachIndexed
                    }
            }
        }

        mDrawPaint?.let {

            autoAnimateView(mCurrPoint!!)
            setAngle(mCurrPoint, mLastPoint!!)
            canvas.drawPath(path, it)
        }

        // Example with strokes of 3 and 2 points: the cursor goes (0,0), (0,1), (0,2), (1,0),
        // (1,1), and the frame at (1,1) reports the end. No invalidate follows, so the frames stop
        // there.
        if (mPathPos >= mAutoDrawSet.size - 1 && mLastPointFIndex >= mAutoDrawSet[mPathPos].size - 1) {
            if (isOneShot) {
                mCallback?.onManualTraceStart()
            } else {
                holderImage?.visibility = View.GONE
                mCallback?.onTracingRestart()
            }
            return
        } else if (mLastPointFIndex == mAutoDrawSet[mPathPos].size - 1) {
            mPathPos++
            mLastPointFIndex = 0
        } else {
            mLastPointFIndex++

        }

        mLastPoint = mAutoDrawSet[mPathPos][mLastPointFIndex]
        invalidate()
    }

    private fun resetPointsWithMidPoint() {

        // Inserts a midpoint after every point except the last in each stroke, so n points become
        // 2n−1: (0,0),(4,0),(8,0) becomes (0,0),(2,0),(4,0),(6,0),(8,0).
        mAutoDrawSet.forEachIndexed { i, f ->
            val temp = ArrayList<PointF>()
            f.forEachIndexed { index, pointF ->
                if (index == mAutoDrawSet[i].size - 1) {
                    temp.add(pointF)
                } else {
                    val nextPoint = f[index + 1]
                    temp.add(pointF)
                    temp.add(getMidPointF(nextPoint, pointF))
                }
            }
            mAutoDrawSet[i] = temp
        }


    }

    private fun getLocationOnScreen(mView: ImageView): Rect {

        // Although named for the screen, these are the holder's layout bounds relative to its
        // parent, ignoring translation; touchStart compares view-local touch coordinates against
        // them.
        val mRect = Rect()

        mRect.left = mView.left
        mRect.top = mView.top
        mRect.right = mView.right
        mRect.bottom = mView.bottom

        return mRect

    }

    private fun getPointX(point: PointF): Float {
        return point.x
    }

    private fun getPointY(point: PointF): Float {
        return point.y
    }

    /**
     * Notifications to the host for character ends, session end, demo start and end, and akku
     * steps.
     */
    interface Callback {
        fun onManualTraceStart()
        fun onAutoTraceStart()
        fun onOneShotStop()
        fun onTracingRestart()
        fun onSingleLetterFinished(position: Int)
        fun onFinishDrawing(type: Int)
        fun onTracingRestartForAKKU()
        fun setHandAnimationForAKKU(currentCount: Int, mPath: PointF, mPath2: PointF, aView: AnimEndCallback)
    }

    private var mCallback: Callback? = null

    fun setCallBack(mCallback: Callback?) {
        this.mCallback = mCallback
    }

    fun setAkkuBool(akkuBool: Boolean) {
        // Also clears akkuLoopStarted so the next onDraw in akku mode can start a new loop.
        isAkku = akkuBool
        akkuLoopStarted = false
    }

    override fun animEnd(isZoomIn: Boolean) {
        // After a zoom-in the holder pulses; when the pulse ends, auto tracing is unpaused and
        // redrawn. A ViewPropertyAnimator starts at the next frame even without start(). Otherwise
        // the idle hint is rearmed.
        if (isZoomIn) {
            holderImage?.animate()?.scaleX(1.5f)?.scaleY(1.5f)?.setDuration(300)
                ?.withEndAction {
                    holderImage?.animate()?.scaleX(1.0f)?.scaleY(1.0f)?.setDuration(300)
                        ?.withEndAction {
                            isStopTracing = false
                            invalidate()
                        }
                }
        } else {
            startHandAnimTimer(2000)
        }
    }

    override fun refresh(position: Int, pointF: PointF) {
        Logger.log("setPointAnglesrefresh:: ", "::refresh-> ")
        // Stamps a circle with radius 20% of imageHeight into the bitmap, except at position 0,
        // where touchStartAKKU draws the circle itself.
        if (position != 0) {
            mCanvas?.drawCircle(pointF.x, pointF.y, imageHeight * 0.2f, mDrawPaint!!)
        }
    }

    fun setIsShapes(mIsShapes: Boolean?) {
        this.isShapes = mIsShapes!!
    }

    fun setIsOneShot(mIsOneShot: Boolean?) {
        isOneShot = mIsOneShot!!
    }

    fun setIsAutoAnimating(isAutoAnimation: Boolean?) {
        isAutoAnimating = isAutoAnimation!!
    }

    fun getPointsFromActivity(
        mCharObjList: ArrayList<LActTracingCharObj>,
        isOneShot: Boolean,
        tracingUtil: TracingUtilClass
    ) {
        // Loads a tracing session. The akku, auto, stop and isMaiyezhuthu flags should be set
        // first, because setImageHolder and setAutoAnimationValues read them. If either list is
        // empty, nothing past the copies runs. imageCount is not reset here; it starts at 0 and
        // callNextImg sets it back.
        this.tracingUtil = tracingUtil
        this.mCharObjList.clear()
        this.mCharObjList.addAll(mCharObjList)

        this.isOneShot = isOneShot
        this.mDrawSet.clear()
        this.mDrawSet.addAll(this.tracingUtil.mArraySet)
        isTracingFinished = false
        if (!mDrawSet.isEmpty()) {
            if (!mCharObjList.isEmpty()) {
                mDrawPoints = mDrawSet[0]
                val color = RegexValidator.returnValidColor(
                    mCharObjList[imageCount].tracingColor,
                    Color.RED
                )
                mPaint?.color = color
                mDrawPaint?.color = color
                sizeOfOneSet = this.tracingUtil.getSize(imageCount)
                setTempPoints()
                setImageHolder()
                // imageHeight comes from setImageHolder, so this line must follow that call.
                mStrokeWidth = (imageHeight * 0.45f).toInt()
                mDrawPaint!!.strokeWidth = mStrokeWidth.toFloat()
                setAutoAnimationValues()
                // Set after the first setTempPoints call; only setHolderTouchedFun reads it,
                // during moves.
                mPointFScale = this.tracingUtil.mPointScale[0].toFloat()
            }
        }
    }

    private fun setImageHolder() {
        // The holder is as wide as half the util's holder height and keeps the arrow's aspect
        // ratio. Example: a holder height of 200 gives width 100; a 50×80 arrow then gives
        // imageHeight 160 and mPointFWidth 20. It also gets a white rounded background, the
        // character's colour filter, and a place centred on the first stroke's start.
        val TAG = "setPointAngles"
        Logger.log(TAG + ":: setImageHolder ", "::-> ")
        holderImage = findViewById<ImageView>(R.id.id_image_holder)
        val imageHeightMax = BitmapFactory.decodeResource(resources, R.drawable.arrow)
        val height = (tracingUtil.getHolderHeight() * 0.5f).toInt()
        imageHeight = ((height.toFloat() / imageHeightMax.width) * imageHeightMax.height).toInt()
        if (mActObj?.parentId == "CCTVTLACT3") {
            holderImage?.visibility = View.INVISIBLE
            holderImage?.setImageResource(R.drawable.holder_dot)
            setPointAngles()
        } else if (isAkku) {
            holderImage?.visibility = View.INVISIBLE
            holderImage?.setImageResource(R.drawable.holder_dot)
        } else {
            holderImage?.visibility = View.VISIBLE
            holderImage?.setImageResource(R.drawable.arrow)
        }
        holderImage?.setColorFilter(
            RegexValidator.returnValidColor(
                mCharObjList[imageCount].tracingColor,
                Color.RED
            ), PorterDuff.Mode.SRC_IN
        )
        val drawable = GradientDrawable()
        drawable.setColor(Color.WHITE)
        drawable.cornerRadius = (tracingUtil.getHolderHeight().toInt() * 2).toFloat()

        holderImage?.background = drawable
        val centerPoint: ArrayList<PointF> = mDrawSet[0]
        setImageParams(height, imageHeight, centerPoint)
        mPointFWidth = height.toFloat() * 0.2f
    }

    fun finishedDemoAnimation() {
        // Hands over from the demo to manual tracing: leaves auto mode, clears the demo points and
        // the shared cursor, and puts the holder back at the first stroke's start facing its
        // second point. Clearing isFirstTime stops later demos from adding midpoints again.
        isFirstTime = false
        isAutoAnimating = false
        startAnimating = false
        mAutoDrawSet.clear()
        mLastPointFIndex = 0
        val centerPoint = mDrawSet[0]
        if (holderImage != null) {
            holderImage?.x = centerPoint[0].x - (holderImage?.width?.div(2) ?: 0)
        }
        holderImage?.y = centerPoint[0].y - (imageHeight / 2)
        setAngle(centerPoint[1], centerPoint[0])
    }

    fun setIsAlphabet(mAlphabet: Boolean?) {
        this.isAlphabet = mAlphabet!!
    }

    fun clearHolderAnimation() {
        holderImage?.clearAnimation()
    }
}
