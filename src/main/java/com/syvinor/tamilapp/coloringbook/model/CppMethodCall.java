/*
 * Bridges Java to the native jnibitmap library, which is loaded once when the class initializes
 * and supplies both method bodies.
 */
package com.syvinor.tamilapp.coloringbook.model;

import android.graphics.Bitmap;

public class CppMethodCall {


    static {
        System.loadLibrary("jnibitmap");
    }

    public static native void constructor();

    public static native void floodFill(Bitmap bitmap, int x, int y, int newColor, int targetColor, int tolerance);

}
