/*
 * Contract for a blur implementation: blur a bitmap by radius, render onto a canvas, report its
 * bitmap config and scale factor, and release resources.
 */
package com.syvinor.tamilapp.blurview;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import androidx.annotation.NonNull;

public interface BlurAlgorithm {

    Bitmap blur(Bitmap bitmap, float blurRadius);

    void destroy();

    boolean canModifyBitmap();

    void render(@NonNull Canvas canvas, @NonNull Bitmap bitmap);

    @NonNull
    Bitmap.Config getSupportedBitmapConfig();

    float scaleFactor();
}
