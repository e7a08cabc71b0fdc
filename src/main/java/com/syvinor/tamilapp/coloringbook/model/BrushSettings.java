/*
 * Holds the mutable state of one brush: size, crayon mode, current color and two point lists. The
 * getters return the live lists, so a caller that adds to a returned list changes this object
 * directly.
 */
package com.syvinor.tamilapp.coloringbook.model;

import android.graphics.PointF;

import com.syvinor.tamilapp.coloringbook.utility.crayonData;

import java.util.ArrayList;

public class BrushSettings {

    private int brushSize;
    private boolean crayonMode;
    private int currentColor;
    /**
     * Starts as an empty list. setRotatePoints replaces the reference rather than copying, so this
     * object and the caller then share one list.
     */
    private ArrayList<crayonData> rotatePoints= new ArrayList<crayonData>();
    private ArrayList<PointF> points= new ArrayList<PointF>();

    public int getBrushSize() {
        return brushSize;
    }

    public boolean getCrayonMode() {
        return crayonMode;
    }

    public int getCurrentColor() {
        return currentColor;
    }

    public ArrayList<PointF> getPoints() {
        return points;
    }

    public ArrayList<crayonData> getRotatePoints() {
        return rotatePoints;
    }

    public void setBrushSize(int brushSize) {
        this.brushSize = brushSize;
    }

    public void setCrayonMode(boolean crayonMode) {
        this.crayonMode = crayonMode;
    }

    public void setCurrentColor(int currentColor) {
        this.currentColor = currentColor;
    }

    public void setPoints(ArrayList<PointF> points) {
        this.points = points;
    }

    public void setRotatePoints(ArrayList<crayonData> rotatePoints) {
        this.rotatePoints = rotatePoints;
    }
}
