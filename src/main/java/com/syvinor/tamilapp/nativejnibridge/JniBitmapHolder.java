package com.syvinor.tamilapp.nativejnibridge;

import android.graphics.Bitmap;

/**
 * Keeps a copy of a bitmap's pixels apart from the bitmap, so the caller can recycle the original
 * at once and take fresh bitmaps from the copy later. Plain Java: the copy lives in an int array
 * instead of native memory.
 */
public class JniBitmapHolder {

    private int[] mPixels;
    private int mWidth;
    private int mHeight;

    public JniBitmapHolder() {
    }

    public JniBitmapHolder(Bitmap bitmap) {
        storeBitmap(bitmap);
    }

    /** Copies the bitmap's pixels; a bitmap stored before is dropped. */
    public void storeBitmap(Bitmap bitmap) {
        freeBitmap();
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        mWidth = bitmap.getWidth();
        mHeight = bitmap.getHeight();
        mPixels = new int[mWidth * mHeight];
        bitmap.getPixels(mPixels, 0, mWidth, 0, 0, mWidth, mHeight);
    }

    /** A new mutable ARGB_8888 bitmap made from the stored pixels, or null if none are stored. */
    public Bitmap getBitmap() {
        if (mPixels == null) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(mPixels, 0, mWidth, 0, 0, mWidth, mHeight);
        return bitmap;
    }

    /** Same as getBitmap, then frees the stored pixels. */
    public Bitmap getBitmapAndFree() {
        Bitmap bitmap = getBitmap();
        freeBitmap();
        return bitmap;
    }

    public void freeBitmap() {
        mPixels = null;
        mWidth = 0;
        mHeight = 0;
    }
}
