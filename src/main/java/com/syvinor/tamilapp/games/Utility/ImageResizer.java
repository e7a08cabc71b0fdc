package com.syvinor.tamilapp.games.Utility;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.syvinor.tamilapp.utility.DeviceConfig;

import java.io.File;

/**
 * Decodes an image file no larger than needed for the screen, so big pack images don't take a
 * full-size bitmap in memory.
 */
public class ImageResizer {

    /**
     * Returns the decoded bitmap, sampled down by a power of two while both sides stay at least
     * the screen height (for example a 4096x4096 image on a 1080 px screen is decoded at
     * 2048x2048), or null when the file is missing or not an image.
     */
    public static Bitmap resizeBitmapFile(File file) {
        if (file == null || !file.exists()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int required = Math.max(DeviceConfig.Height, 1);
        int sampleSize = 1;
        while (options.outWidth / (sampleSize * 2) >= required && options.outHeight / (sampleSize * 2) >= required) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
    }
}
