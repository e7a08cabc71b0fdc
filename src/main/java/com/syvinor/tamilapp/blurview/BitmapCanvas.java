/*
 * Canvas subclass that draws into the bitmap handed to its constructor.
 */
package com.syvinor.tamilapp.blurview;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import androidx.annotation.NonNull;

public class BitmapCanvas extends Canvas {

    public BitmapCanvas(@NonNull Bitmap bitmap) {
        super(bitmap);
    }

}
