/*
 * Paints a background into a caller-supplied bitmap and wraps it in a BitmapDrawable. Each public
 * entry point first sets the shared semiAlpha flag, then calls a private worker. The worker fills
 * the bitmap with a flat colour and, when given a non-zero drawable resource id, tiles that
 * resource over it. blendBg passes id 0, so it only fills. The tiles variants add the repeating
 * pattern, and tiles1 takes an explicit alpha instead of using the flag. getRoundedCornerBitmap is
 * a standalone helper that masks a bitmap's corners.
 */
package com.syvinor.tamilapp.learning.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.drawable.BitmapDrawable
import com.syvinor.tamilapp.R
import kotlin.jvm.JvmStatic
import logging.Logger

object BackgroundDrawer {

    private val stops = listOf(
        0.0f, 0.5f,
        1.0f
    ).toFloatArray()
    /**
     * Read by processingBitmap (alpha 85) and processingBitmap2 (alpha 45). Every public entry
     * overwrites it before drawing, so it only reflects the most recent call.
     */
    private var semiAlpha = false

    /**
     * With tilesSourceId fixed at 0, the worker skips the pattern branch, so the result is
     * newBitmap filled only with colorId. A null context returns null.
     */
    fun blendBg(context: Context?, newBitmap: Bitmap, colorId: Int, isGradientBG: Boolean = true) : BitmapDrawable? {
        semiAlpha = false
        return  processingBitmap(context, 0, newBitmap, colorId, isGradientBG)
    }


    /**
     * Gives the same result as the overload above; only the parameter order differs, and context
     * cannot be null here.
     */
    fun blendBg(context: Context, colorId: Int, isGradientBG: Boolean = true, newBitmap: Bitmap) : BitmapDrawable? {
        semiAlpha = false
        return  processingBitmap(context, 0, newBitmap, colorId, isGradientBG)
    }

    @JvmStatic
    fun tiles(colorId: Int, context: Context, bitmap: Bitmap) : BitmapDrawable? {
        semiAlpha = true
        return  processingBitmap(context, R.drawable.pattern_star, bitmap, colorId, true, false)
    }

    /**
     * Clears the flag, so the pattern is drawn fully opaque with a border. Passing 0 as
     * tilesSourceId reduces this to a flat fill like blendBg.
     */
    fun tiles(context: Context, colorId: Int, newBitmap: Bitmap, isThumbBG: Boolean = false, tilesSourceId : Int = R.drawable.ic_bg_pattern, isGradientBG: Boolean = true) : BitmapDrawable? {
        semiAlpha = false
        return  processingBitmap(context, tilesSourceId, newBitmap, colorId, isGradientBG, isThumbBG)
    }

    /**
     * semiAlpha2 is the pattern alpha on the 0–255 scale. Setting the shared flag here does not
     * change the result, because processingBitmap1 reads only semiAlpha2.
     */
    fun tiles1(semiAlpha2: Int, context: Context, colorId: Int, newBitmap: Bitmap, tilesSourceId: Int, isThumbBG: Boolean = false, isGradientBG: Boolean = true) : BitmapDrawable? {
        semiAlpha = true
        return  processingBitmap1(semiAlpha2, context, tilesSourceId, newBitmap, colorId, isGradientBG, isThumbBG)
    }

    /**
     * Draws in place: the Canvas wraps newBitmap itself, so newBitmap must be mutable, and the
     * returned drawable shares it with the caller. colorId goes straight to drawColor, so it must
     * be a resolved ARGB colour, not a resource id.
     */
    private fun processingBitmap(context: Context?, tilesSourceId: Int, newBitmap: Bitmap, colorId: Int, isGradientBG: Boolean = true, isThumbBG: Boolean = false) : BitmapDrawable? {
        Logger.log("processingBitmap", "obj frame.width height -> " + newBitmap.getWidth() + ", " + newBitmap.getHeight())

        // A null context skips all drawing and yields null, leaving newBitmap untouched.
        context?.let {

            val width = newBitmap.getWidth()
            val height = newBitmap.getHeight()
            val canvas = Canvas(newBitmap)

            // draw static background flat color
            canvas.drawColor(colorId)
            // Zero means no pattern; any other value is decoded as a bitmap resource.
            if (tilesSourceId != 0) {
                // draw background image
                val bitmapImage = BitmapFactory.decodeResource(context.resources, tilesSourceId)
                // build shader
                val shader = BitmapShader(
                    bitmapImage,
                    Shader.TileMode.REPEAT,
                    Shader.TileMode.REPEAT
                )
                // put the shader into paint object
                val paint = Paint()
                if (semiAlpha)
                    // 85 of 255 is about one-third opacity, which lets the flat colour show
                    // through the tiles.
                    paint.setAlpha(85)
                paint.setAntiAlias(true)
                // The shader samples from the canvas origin, so the tiles line up with the
                // bitmap's top-left corner and repeat in both directions to fill any size.
                paint.shader = shader
                // draw object
                canvas.drawRect(RectF(0f, 0f, width.toFloat(), height.toFloat()), paint)

                // draw border over canvas with the same paint
                paint.style = Paint.Style.STROKE
                // Color.WHITE is opaque, so this also resets the paint alpha to 255 for the
                // border, while the shader stays attached to the paint.
                paint.color = Color.WHITE
                paint.strokeWidth = 2f
                paint.strokeCap = Paint.Cap.ROUND
                // Inset by 2 with a 2-unit stroke centred on the edge, the border covers roughly 1
                // to 3 pixels in from each side.
                canvas.drawRect(RectF(2f, 2f, width - 2f, height - 2f), paint)
            }

            return BitmapDrawable(context.resources, newBitmap)
        }
        return  null
    }

    /**
     * Uses the same fill and tiling as processingBitmap but draws no border. The pattern alpha
     * comes from semiAlpha2 instead of the shared flag.
     */
    private fun processingBitmap1(semiAlpha2: Int, context: Context?, tilesSourceId: Int, newBitmap: Bitmap, colorId: Int, isGradientBG: Boolean = true, isThumbBG: Boolean = false) : BitmapDrawable? {
        Logger.log("processingBitmap", "obj frame.width height -> " + newBitmap.getWidth() + ", " + newBitmap.getHeight())

        context?.let {

            val width = newBitmap.getWidth()
            val height = newBitmap.getHeight()
            val canvas = Canvas(newBitmap)

            // draw static background flat color
            canvas.drawColor(colorId)
            if (tilesSourceId != 0) {
                // draw background image
                val bitmapImage = BitmapFactory.decodeResource(context.resources, tilesSourceId)
                // build shader
                val shader = BitmapShader(
                    bitmapImage,
                    Shader.TileMode.REPEAT,
                    Shader.TileMode.REPEAT
                )
                // put the shader into paint object
                val paint = Paint()
                // Values of 255 or more keep the Paint's default full opacity. For example, 128
                // draws the tiles at about half strength.
                if (semiAlpha2 < 255)
                    paint.setAlpha(semiAlpha2)
                paint.setAntiAlias(true)
                paint.shader = shader
                // draw object
                canvas.drawRect(RectF(0f, 0f, width.toFloat(), height.toFloat()), paint)
            }

            return BitmapDrawable(context.resources, newBitmap)
        }
        return  null
    }

    /**
     * Tiles at alpha 45 when the shared flag is set, and returns a rounded-corner copy rather than
     * newBitmap itself.
     */
    private fun processingBitmap2(context: Context?, tilesSourceId: Int, newBitmap: Bitmap, colorId: Int, isGradientBG: Boolean = true, isThumbBG: Boolean = false) : BitmapDrawable? {
        Logger.log("processingBitmap", "obj frame.width height -> " + newBitmap.getWidth() + ", " + newBitmap.getHeight())

        context?.let {

            val width = newBitmap.getWidth()
            val height = newBitmap.getHeight()
            val canvas = Canvas(newBitmap)

            // draw static background flat color
            canvas.drawColor(colorId)
            if (tilesSourceId != 0) {
                // draw background image
                val bitmapImage = BitmapFactory.decodeResource(context.resources, tilesSourceId)
                // build shader
                val shader = BitmapShader(
                    bitmapImage,
                    Shader.TileMode.REPEAT,
                    Shader.TileMode.REPEAT
                )
                // put the shader into paint object
                val paint = Paint()
                if (semiAlpha)
                    paint.setAlpha(45)
                paint.setAntiAlias(true)
                paint.shader = shader
                // draw object
                canvas.drawRect(RectF(0f, 0f, width.toFloat(), width.toFloat()), paint)

                // draw border over canvas with the same paint
                paint.style = Paint.Style.STROKE
                paint.color = Color.WHITE
                paint.strokeWidth = 2f
                paint.strokeCap = Paint.Cap.ROUND
                canvas.drawRect(RectF(2f, 2f, width - 2f, width - 2f), paint)
            }

            // getRoundedCornerBitmap returns a new bitmap, so newBitmap keeps square corners while
            // the drawable shows corners with a radius of 20.
            return BitmapDrawable(context.resources, getRoundedCornerBitmap(newBitmap, 20))
        }
        return  null
    }

    /**
     * Leaves the input unchanged and returns a new ARGB_8888 bitmap of the same size. Its corners
     * outside the rounded rectangle are transparent.
     */
    fun getRoundedCornerBitmap(bitmap: Bitmap, roundPixelSize: Int): Bitmap? {
        val output = Bitmap.createBitmap(
            bitmap.getWidth(), bitmap
                .getHeight(), Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(output)
        val paint = Paint()
        val rect = Rect(0, 0, bitmap.getWidth(), bitmap.getHeight())
        val rectF = RectF(rect)
        val roundPx = roundPixelSize.toFloat()
        paint.isAntiAlias = true
        // The default paint colour is opaque, so this lays down a fully opaque rounded mask on the
        // otherwise transparent output.
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint)
        // SRC_IN keeps source pixels only where the destination already has alpha, so the bitmap
        // shows inside the mask and the corners stay clear.
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
        canvas.drawBitmap(bitmap, rect, rect, paint)
        return output
    }
}
