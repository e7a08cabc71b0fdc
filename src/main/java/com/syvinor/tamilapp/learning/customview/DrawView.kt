/*
 * Shows a stack of region paths and lets the user paint free-hand strokes over them.
 * updateArrayPath supplies the regions, rebuilds the paints through initview and turns touch off.
 * setColor turns touch back on. In onDraw the regions are drawn last to first, and after each one
 * the canvas is clipped to the region before it. The strokes are drawn last, so they stay inside
 * whatever clip remains. Each touch-down starts a PathHolder that keeps the color and width in
 * force at that moment. saveImg renders the view to a JPEG in the app's files directory.
 */
package com.syvinor.tamilapp.learning.customview

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Point
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import logging.Logger
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream

public class DrawView : View {
    private var mPath: Path? = null
    /**
     * Holds the caller's list reference, set by updateArrayPath, so later changes to that list
     * show on the next draw.
     */
    private var mPathArray: ArrayList<Path>? = ArrayList()

    private var mTransformedPath: Path? = null
    private var mPolygonPath: Path? = null
    private var mPaint: Paint? = null
    private var mPaintInner: Paint? = null
    var paintTempRect: Paint = Paint()
    private var color: Int = Color.parseColor("#FF00FF")
    private var strokeWidth = 50f
    /**
     * Holds one entry per stroke, each with its own paint. Entries are never removed; resetPaths
     * only empties their paths.
     */
    private val holderList = ArrayList<PathHolder>()


    private var points: ArrayList<Point>? = null
    /**
     * While true, onTouchEvent ignores all input.
     */
    var isDefaultColor = true;

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    )

    /**
     * Runs on every updateArrayPath call, so each call adds one more empty holder and replaces all
     * three paints.
     */
    fun initview() {
        holderList.add(
            PathHolder(color, strokeWidth)
        );
        mTransformedPath = Path();
        Logger.log("mPath", "::" + mPath)


        mPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        mPaint!!.setColor(Color.parseColor("#FFFFFF"))
        mPaint!!.style = Paint.Style.FILL_AND_STROKE


        mPaintInner = Paint(Paint.ANTI_ALIAS_FLAG)
        mPaintInner!!.setColor(Color.parseColor("#A9A9A9"))
        mPaintInner!!.style = Paint.Style.STROKE

        paintTempRect = Paint(Paint.ANTI_ALIAS_FLAG)
        paintTempRect.setColor(Color.parseColor("#A9A9A9"))
        paintTempRect.setStyle(Paint.Style.FILL)
    }


    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas);
        if (mPathArray != null) {
            if (mPathArray!!.size > 0) {
                // paths are drawn from last to first; each later path is clipped to the one before it
                for (i in mPathArray!!.size - 1 downTo  0) {
                    Logger.log("DrawView", "::mPathArray array-> " + i + mPathArray!!.size)
                    if (i == 0) {
                        val path = mPathArray!![i]
                        canvas!!.drawPath(path, mPaint!!)
                    } else {
                        // Clipping accumulates. With regions [A, B, C], C is drawn gray, then the
                        // clip is set to B. B is drawn inside B, then the clip narrows to A. A is
                        // drawn white inside A∩B, and the strokes end up confined to A∩B.
                        canvas!!.drawPath(mPathArray!![i], paintTempRect)
                        canvas!!.clipPath(mPathArray!![i - 1])
                    }
                }
            }
        }

        // Strokes are drawn in list order, so later strokes cover earlier ones.
        for (path in holderList){
            canvas?.drawPath(path.path, path.paint)
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (isDefaultColor)
            // Returning false lets the touch pass to views underneath.
            return false

        val x = event.x
        val y = event.y

        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                // The stroke keeps the color and width current at touch-down, so setBrushColor and
                // setWidth only affect strokes started afterwards.
                val pathHolder = PathHolder(color, strokeWidth)
                holderList.add(pathHolder)
                val last = holderList[holderList.size - 1]
                last.path.moveTo(x, y)
                // Returning true on down is required to receive the move and up events that
                // follow.
                return true
            }
            MotionEvent.ACTION_MOVE -> {
                val last = holderList[holderList.size - 1]
                last.path.lineTo(x, y)
            }
            MotionEvent.ACTION_UP -> {
                Logger.log(
                    "DrawView", "::dPath->Truncate "
                            + "eventX-> " + x
                            + ", eventY-> " + y
                )
            }
            else -> return false
        }
        invalidate()
        return true
    }

    /**
     * The holders stay in the list, so the count keeps growing across resets.
     */
    fun resetPaths() {
        for (pathHolder in holderList){
            pathHolder.path.reset()
        }
        invalidate()
    }

    fun setBrushColor(color: Int){
        // Unlike setColor, this does not enable touch.
        this.color = color
    }

    fun setHolderColor(col: Int){
    }

    fun setWidth(wid: Float) {
        this.strokeWidth = wid
    }

    @Throws(FileNotFoundException::class)
    fun saveImg() {
        // The bitmap has the view's current size; a zero-sized view cannot be captured.
        val b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        draw(Canvas(b))
        // Every save overwrites the same file, and use() closes the stream even if compress fails.
        val fos = FileOutputStream(File(context.filesDir, "saved_img.jpg"))
        fos.use { b.compress(Bitmap.CompressFormat.JPEG, 100, it) }
    }

    fun setColor(paintColor: Int) {
        Logger.log("tag", " setColor before $paintColor")
        this.color = paintColor
        isDefaultColor = false
        invalidate()
    }

    fun addPolygonPath(mPolygonPath: Path?) {
        this.mPolygonPath = mPolygonPath
    }

    fun addPoint(points: ArrayList<Point>?) {
        this.points = points
    }

    fun updateArrayPath(mPathArray: ArrayList<Path>?) {
        this.mPathArray = ArrayList();
        this.mPathArray = mPathArray;
        // Resets to default-color mode, so drawing needs another setColor call.
        isDefaultColor = true;
        initview();
        invalidate();
    }


    /**
     * Inner class, so each holder keeps a reference to its DrawView; the round join and cap smooth
     * the line segments made by lineTo.
     */
    private inner class PathHolder(color: Int, strokeWidth: Float) {
        internal var path = Path()
        internal var paint = Paint()

        init {
            paint.isAntiAlias = true
            paint.strokeWidth = strokeWidth
            paint.color = color
            paint.style = Paint.Style.STROKE
            paint.setStrokeJoin(Paint.Join.ROUND)
            paint.strokeCap = Paint.Cap.ROUND
        }
    }
}
