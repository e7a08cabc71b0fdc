/*
 * Records one flood fill in one of two forms. The first is x and y coordinate lists with a color
 * list and a color index. The second is a single point with a target and a bitmap color, set
 * through setPathPixels1. The list form copies coordinates into this object's own lists but keeps
 * the color list by reference.
 */
package com.syvinor.tamilapp.coloringbook.utility;

import android.content.Context;

import java.util.ArrayList;

public class FloodFillData {


    private int mColorIndex,mTargetColor;
    /**
     * x and y are filled together from the matching argument lists.
     */
    public ArrayList<Integer> x = new ArrayList< Integer >();
    public ArrayList<Integer> y = new ArrayList< Integer >();
    private ArrayList<Integer> color = new ArrayList< Integer >();

    private Context context;
    public int mXPixels,mYPixels,mTargetClr,mBitmapClr;

    public FloodFillData(Context context){
        this.context=context;

    }

    public int getmTargetColor() {
        return mTargetColor;
    }

    public void setPathPixels(ArrayList< Integer > mXPixels, ArrayList< Integer > mYPixels,ArrayList< Integer > mColor,int mColorIndex,int mTargetColor) {
        // A null list throws inside the try and the exception is discarded. If mYPixels is null,
        // the x values added just before the failure stay in place.
        try{


            // Lists with 676094 or more x entries are ignored, leaving every field unchanged. Only
            // the x list's size is checked.
            if(mXPixels.size()<676094 ) {

                // addAll appends, so calling this again adds to the earlier coordinates instead of
                // replacing them.
                this.x.addAll(mXPixels);
                this.y.addAll(mYPixels);
                this.color = mColor;
                this.mColorIndex = mColorIndex;
                this.mTargetColor=mTargetColor;

            }
        }catch (Exception e){

        }
    }

    /**
     * Sets the single-point form only and leaves the coordinate lists untouched.
     */
    public void setPathPixels1(int mXPixels, int mYPixels,int mTargetClr,int mBitmapClr) {

        this.mXPixels=mXPixels;
        this.mYPixels=mYPixels;
        this.mTargetClr=mTargetClr;
        this.mBitmapClr = mBitmapClr;
    }


    /**
     * Applies the same size limit as setPathPixels but never sets a target color, so
     * getmTargetColor returns 0.
     */
    public FloodFillData(ArrayList< Integer > mXPixels, ArrayList< Integer > mYPixels, ArrayList< Integer > mColor, int mColorIndex) {
        try {
            if (mXPixels.size() < 676094) {
                this.x.addAll(mXPixels);
                this.y.addAll(mYPixels);
                this.color = mColor;
                this.mColorIndex = mColorIndex;
            }
        }catch (Exception e){

        }
    }

    public ArrayList< Integer > getX() {
        return x;
    }

    public ArrayList< Integer > getColor() {
        return color;
    }

    public int getmColorIndex() {
        return mColorIndex;
    }

    public void setX(ArrayList< Integer > X) {
        this.x = X;
    }

    public void setColor(ArrayList< Integer > color) {
        this.color = color;
    }

    public void setY(ArrayList< Integer > Y) {
        this.y = Y;
    }

    public void setmColorIndex(int mColorIndex) {
        this.mColorIndex = mColorIndex;
    }

    public ArrayList< Integer > getY() {
        return y;
    }

    public int getmXPixels() {
        return mXPixels;
    }

    public int getmYPixels() {
        return mYPixels;
    }

    public int getmBitmapClr() {
        return mBitmapClr;
    }

    public int getmTargetClr() {
        return mTargetClr;
    }

}
