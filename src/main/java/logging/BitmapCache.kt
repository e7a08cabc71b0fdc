package logging

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory

/**
 * Decodes pack images and drawable resources no larger than they are shown, and reads image
 * sizes without decoding pixels. Sizes are (width, height).
 */
class BitmapCache {
    companion object {

        /** The file's image scaled to exactly width x height, or null when it can't be decoded. */
        fun decodeBitmap(path: String?, width: Int, height: Int): Bitmap? {
            val bitmap = loadScaled(path, width, height) ?: return null
            return scaleTo(bitmap, width, height)
        }

        /**
         * The file's image sampled down by a power of two while both sides stay at least
         * width x height, keeping its proportions; null when it can't be decoded.
         */
        fun loadScaled(path: String?, width: Int, height: Int): Bitmap? {
            if (path == null) return null
            val options = BitmapFactory.Options()
            options.inJustDecodeBounds = true
            BitmapFactory.decodeFile(path, options)
            if (options.outWidth <= 0 || options.outHeight <= 0) return null
            options.inSampleSize = sampleSize(options.outWidth, options.outHeight, width, height)
            options.inJustDecodeBounds = false
            return BitmapFactory.decodeFile(path, options)
        }

        /** The image file's size; (-1, -1) when it can't be read. */
        fun getImageSize(path: String?): Pair<Int, Int> {
            val options = BitmapFactory.Options()
            options.inJustDecodeBounds = true
            if (path != null) BitmapFactory.decodeFile(path, options)
            return Pair(options.outWidth, options.outHeight)
        }

        fun getSize(path: String?): Pair<Int, Int> = getImageSize(path)

        fun DecodeDimen(path: String?): Pair<Int, Int> = getImageSize(path)

        /** The drawable resource's decoded size, or null when it can't be read. */
        fun getImageSize(context: Context?, resId: Int): Pair<Int, Int>? {
            if (context == null) return null
            val options = BitmapFactory.Options()
            options.inJustDecodeBounds = true
            BitmapFactory.decodeResource(context.resources, resId, options)
            if (options.outWidth <= 0 || options.outHeight <= 0) return null
            return Pair(options.outWidth, options.outHeight)
        }

        fun getDrawableSize(context: Context?, resId: Int): Pair<Int, Int>? = getImageSize(context, resId)

        /** The drawable resource scaled to exactly width x height, or null when it can't be decoded. */
        fun decodeResource(context: Context, resId: Int, width: Int, height: Int): Bitmap? {
            val options = BitmapFactory.Options()
            options.inJustDecodeBounds = true
            BitmapFactory.decodeResource(context.resources, resId, options)
            if (options.outWidth <= 0 || options.outHeight <= 0) return null
            options.inSampleSize = sampleSize(options.outWidth, options.outHeight, width, height)
            options.inJustDecodeBounds = false
            val bitmap = BitmapFactory.decodeResource(context.resources, resId, options) ?: return null
            return scaleTo(bitmap, width, height)
        }

        fun recycle(bitmap: Bitmap?) {
            if (bitmap != null && !bitmap.isRecycled) {
                bitmap.recycle()
            }
        }

        private fun sampleSize(outWidth: Int, outHeight: Int, reqWidth: Int, reqHeight: Int): Int {
            var sampleSize = 1
            if (reqWidth <= 0 || reqHeight <= 0) return sampleSize
            while (outWidth / (sampleSize * 2) >= reqWidth && outHeight / (sampleSize * 2) >= reqHeight) {
                sampleSize *= 2
            }
            return sampleSize
        }

        private fun scaleTo(bitmap: Bitmap, width: Int, height: Int): Bitmap {
            if (width <= 0 || height <= 0 || (bitmap.width == width && bitmap.height == height)) return bitmap
            val scaled = Bitmap.createScaledBitmap(bitmap, width, height, true)
            if (scaled != bitmap) bitmap.recycle()
            return scaled
        }
    }
}
