package common

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import logging.BitmapCache

/**
 * Loads image files from the pack folders into bitmaps.
 */
class BitmapLoader {
    companion object {

        /** The whole image at its own size, or null when the file can't be decoded. */
        fun load(path: String?): Bitmap? {
            if (path == null) return null
            return BitmapFactory.decodeFile(path)
        }

        /** The image sampled down to no less than width x height, keeping its proportions. */
        fun decode(path: String?, width: Int, height: Int): Bitmap? =
            BitmapCache.loadScaled(path, width, height)

        fun loadBitmap(path: String?, width: Int, height: Int): Bitmap? =
            BitmapCache.loadScaled(path, width, height)
    }
}
