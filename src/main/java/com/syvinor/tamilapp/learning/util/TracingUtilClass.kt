/*
 * Lays out one or more character tracing images side by side in a view group and maps each
 * character's stored trace-point JSON into screen coordinates. setWordImageWidth is the entry
 * point. It sizes the image height from the screen, then for each character loads the bitmap,
 * records twice its size, reads the points JSON and adds an ImageView. Finally it centres the
 * total width and calls setCalculationsForWord for each position. That method runs setMargins
 * before setPointArraySet, because the point mapping reads the scale and margins that setMargins
 * stores.
 */
package com.syvinor.tamilapp.learning.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Point
import android.graphics.PointF
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import com.syvinor.tamilapp.learning.manager.LanguageDataLoader
import com.syvinor.tamilapp.learning.manager.LearningConstants
import com.syvinor.tamilapp.learning.model.LActTracingCharObj
import com.syvinor.tamilapp.learning.model.LActTracingObj
import com.syvinor.tamilapp.learning.model.PathTraceObj
import com.syvinor.tamilapp.nativejnibridge.JniBitmapHolder
import com.syvinor.tamilapp.utility.DeviceConfig
import common.BitmapLoader
import logging.Logger
import com.google.gson.Gson

class TracingUtilClass {

    /**
     * One list of mapped points per stroke, appended in character order across all characters.
     */
    val mArraySet: ArrayList<ArrayList<PointF>> = ArrayList()
    /**
     * One scale factor per character position: displayed width divided by the doubled bitmap
     * width.
     */
    var mPointScale: ArrayList<Float> = ArrayList()

    companion object {
        private var mInstance: TracingUtilClass? = null

        // Always replaces the stored instance with a fresh one
        fun getInstance(): TracingUtilClass {
            mInstance = TracingUtilClass()
            return mInstance as TracingUtilClass
        }
    }

    /**
     * Drops only the companion's stored reference; this object's lists keep their contents.
     */
    public fun clearInstance() {
        if(mInstance == null) {
            return
        }
        mInstance = null
    }
    var imageWidth: Int = 0
    var imageHeight = 0
    var mTempLeft = 0
    private var parentHeight = 0
    private var leftM = 0
    private var mLeft = 0
    private var mTop = 0
    private var mBitmapImage: Bitmap? = null
    /**
     * Top crop offset in source pixels, set by getCroppedBitmap; it stays 0 when no crop ran, so
     * no vertical shift is applied.
     */
    private var minY = 0F

    private var mPackObjList: ArrayList<LActTracingCharObj> = ArrayList()
    private var mWidthArray: java.util.ArrayList<Int> = ArrayList()
    private var mPointPath: java.util.ArrayList<String> = ArrayList()
    private var mBitmapPointArray: java.util.ArrayList<Point> = ArrayList()

    private var mCheckCount = 0


    /**
     * Scales 153 source pixels by displayed height over the last loaded bitmap's height, e.g.
     * imageHeight 600 and bitmap height 300 give 306.
     */
    val getHolderHeight : () -> Int = {
        (153 * (imageHeight.toFloat() / mBitmapImage!!.height)).toInt()
    }

    /**
     * Each of these lambdas parses the character's JSON again on every call; index is the
     * character position.
     */
    val getSize: (index: Int) -> Int = { index ->
        Gson().fromJson(
            mPointPath[index],
            PathTraceObj::class.java
        ).coordinate.size
    }

    val getCirclePath: (index: Int) -> Array<Int>? = { index ->
        Gson().fromJson(
            mPointPath[index],
            PathTraceObj::class.java
        ).circlePathList
    }

    /**
     * Returns false when no paths are loaded, so an empty list is never indexed.
     */
    val isFreeFlow: (index: Int) -> Boolean =  {index ->
        if (mPointPath.isNotEmpty()) {
            Gson().fromJson(
                mPointPath[index],
                PathTraceObj::class.java
            ).isContinuous
        } else false
    }


    /**
     * Keeps full-width rows from minY to maxY as given by LearningConstants, and returns null when
     * maxY is below minY. Stores minY as a side effect for setPointArraySet.
     */
    val getCroppedBitmap : (tracingType: String, sourceBitmap: Bitmap) -> Bitmap? = {tracingType, sourceBitmap ->
        minY = sourceBitmap.height.toFloat()
        val maxX = sourceBitmap.width.toFloat()
        val pair = LearningConstants.getCropValue(tracingType , sourceBitmap.height)
        minY = pair.first
        val maxY = pair.second
        if(maxX < 0 || maxY < minY) {
            null
        } else {
            Bitmap.createBitmap(sourceBitmap, 0F.toInt(), minY.toInt(), (maxX - 0F).toInt(), (maxY - minY).toInt())
        }
    }

    private fun setCalculationsForWord(imgWord: ImageView,  pos: Int) {
        setMargins(pos)
        setPointArraySet(pos)
        val params = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
        params.width = mWidthArray[pos]
        params.height = imageHeight
        params.topMargin = mTop
        params.leftMargin = mLeft
        imgWord.layoutParams = params
    }

    private fun setMargins(pos: Int) {
        mLeft = leftM + mTempLeft
        // Centres vertically, e.g. parent 1000 and image 800 give a top of 100.
        mTop = if (mPackObjList.size > 1) {
            ((parentHeight - imageHeight) / 2.0f).toInt()
        } else {
            ((parentHeight - imageHeight) / 2.0f).toInt()
        }
        // Accumulates widths so the next character starts right after this one.
        leftM = leftM + mWidthArray[pos]
        // E.g. displayed width 400 and point x 800 (bitmap 400 px wide) give a scale of 0.5.
        mPointScale.add((1f / mBitmapPointArray[pos].x) * mWidthArray[pos])

    }

    private fun setPointArraySet(pos:Int) {
        var pointListArray : ArrayList<ArrayList<PointF>> = ArrayList()
        pointListArray.addAll(Gson().fromJson(mPointPath[pos], PathTraceObj::class.java).coordinate)
        val minX = (mWidthArray[pos] / mBitmapPointArray[pos].y) * 1
        // Converts the crop offset to display pixels so the points line up with the cropped image.
        val scaledMinY = ((imageHeight.toFloat() / mBitmapImage!!.height) * minY).toInt()

        for (k in pointListArray.indices) {
            val listPointF = ArrayList<PointF>()
            mCheckCount++
            for (j in pointListArray[k].indices) {

                val pointF = PointF(
                    pointListArray[k][j].x * mPointScale[pos] + mLeft + minX,
                    pointListArray[k][j].y * mPointScale[pos] + mTop - scaledMinY
                )
                listPointF.add(pointF)
            }
            mArraySet.add(listPointF)

        }

    }

    /**
     * Reads anchors from the first character only.
     */
    fun getAnchorPoints(): ArrayList<PointF>? {
        return Gson().fromJson(
            mPointPath[0],
            PathTraceObj::class.java
        ).anchorPoint
    }

    fun setWordImageWidth(
        mActObj: LActTracingObj,
        viewGroup: ViewGroup,
        context: Context,
        screenHeight: Int,
        screenWidth: Int,
        isHelpOn: Boolean = false
    ) {
        // Appends to the existing lists, so the code expects a fresh instance, as getInstance
        // supplies.
        mPackObjList.addAll(mActObj.charObjs!!)
        parentHeight = screenHeight
        leftM = 0
        mLeft = 0
        mTop = 0
        // Several characters use 1 − 0.05 per character (3 give 0.85). A single character uses 0.9
        // with help on, 0.65/0.7 for shapes, otherwise 0.8/0.85, depending on the device ratio.
        imageHeight = (screenHeight * if (mPackObjList.size > 1) {
            1 - mPackObjList.size * 0.05f
        } else if (isHelpOn) (0.9).toFloat() else if (PackUtil.isShapeActivity(mActObj.type, mActObj.tracingType)) (if (DeviceConfig.DeviceRatio < 1.5f) (0.65).toFloat() else (0.7f)) else if (DeviceConfig.DeviceRatio < 1.5f) (0.8).toFloat() else (0.85).toFloat()).toInt()

        // Floor at 35% of the screen: 14 characters would give 0.3, which is raised to 0.35.
        if (imageHeight < screenHeight * 0.35f) {
            imageHeight = (screenHeight * 0.35f).toInt()
        }
        val width = mPackObjList.map { charObj ->
            val jniBitmapHolder = JniBitmapHolder()
            jniBitmapHolder.storeBitmap(
                BitmapLoader.load(
                    charObj.tracingDrawablePath
                )
            )
            // Only single-character word or lowercase activities are cropped.
            mBitmapImage = (if (mPackObjList.size == 1) {
                if (PackUtil.isTracingWordActivity(mActObj) ||
                    PackUtil.isLowercaseAlphabetActivity(mActObj.type, mActObj.tracingType))
                    getCroppedBitmap(charObj.alignmentType, jniBitmapHolder.bitmap)
                else jniBitmapHolder.bitmap
            } else
                jniBitmapHolder.bitmap)

            // The doubled size is the space that mPointScale maps coordinates from.
            val point = Point(mBitmapImage!!.width * 2, mBitmapImage!!.height * 2)
            Logger.log(
                "mBitmapImage ",
                "" + point.x + ", " + point.y
            )
            mBitmapPointArray.add(point)

            jniBitmapHolder.freeBitmap()

            // Load path points from the stored json path
            mPointPath.add(LanguageDataLoader.loadJSONFromPath(
                context, charObj.tracingPointsPath)!!)

            // Width follows the aspect ratio. When the width is clamped to the screen, the height
            // is recomputed, and that shared imageHeight then applies to later characters and to
            // every margin.
            imageWidth = (imageHeight.toFloat() / mBitmapPointArray.last().y *
                    mBitmapPointArray.last().x).toInt()
            if (imageWidth > screenWidth) {
                imageWidth = screenWidth
                imageHeight = (screenWidth.toFloat() / mBitmapPointArray.last().x *
                        mBitmapPointArray.last().y).toInt()
            }

            val imgWord = ImageView(context)
            imgWord.setImageBitmap(mBitmapImage!!)
            viewGroup.addView(imgWord)

            imageWidth
        }

        var finalWidth = 0
        width.forEach { finalWidth += it }

        // Centres the row, e.g. screen 1080 and total 800 give 140.
        mTempLeft = ((screenWidth) - finalWidth) / 2
        width.forEach { mWidthArray.add(it)}

        // getChildAt(pos) pairs each position with the ImageView added above, so the view group
        // must start empty.
        mPackObjList.forEachIndexed { pos, _ ->
            setCalculationsForWord(viewGroup.getChildAt(pos) as ImageView,  pos)

        }

    }


}
