/*
 * Draws one color swatch: a filled circle with a thin white rim, or when selected a white square
 * around a smaller colored square. setCircleRadius and setColor supply size and color, and
 * setSelected picks the shape.
 */
package com.syvinor.tamilapp.coloringbook.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * Custom View to show the colors we can choose from
 */
public class ColorCircleView extends View {
    private Paint mCirclePaint;
    private int mCircleColor;
    private float mCircleRadius = 0;
    private int mCircleWidth, mColorInnerLayoutwidth, Colorslist;

    private boolean isClick;

    public ColorCircleView(Context context) {
        super(context);
        init();
    }

    private void init() {

        mCirclePaint = new Paint();
        mCirclePaint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(final Canvas canvas) {

        // Style stays the default fill, so this stroke width does not change the shapes drawn
        // below.
        mCirclePaint.setStrokeWidth(20);
        mCirclePaint.setColor(Color.WHITE);
        if (isClick) {
            canvas.drawRect(0, 0, mCircleWidth, mCircleWidth, mCirclePaint);
            mCirclePaint.setColor(mCircleColor);
            // The colored square spans 15% to 85% of the width on both axes; at width 100 it runs
            // from 15 to 85, leaving a 15-pixel white border.
            canvas.drawRect(mCircleWidth - mCircleWidth * 0.85f, mCircleWidth - mCircleWidth * 0.85f, mCircleWidth * 0.85f, mCircleWidth * 0.85f, mCirclePaint);
        } else {
            canvas.drawCircle(mCircleRadius, mCircleRadius, mCircleRadius, mCirclePaint);
            mCirclePaint.setColor(mCircleColor);
            // The radius 2 pixels smaller leaves a white rim from the circle drawn first.
            canvas.drawCircle(mCircleRadius, mCircleRadius, mCircleRadius - 2, mCirclePaint);
        }
    }

    public void setCircleRadius(float mCircleRadius, int width) {
        this.mCircleRadius = mCircleRadius;
        mCircleWidth = width;
    }

    public float getCircleRadius() {
        return mCircleRadius;
    }

    public void setCircleWidth(int width) {
        this.mColorInnerLayoutwidth = width;
    }

    public void setColor(int color) {
        this.mCircleColor = color;
    }

    @Override
    public void setSelected(boolean isClick) {

        this.isClick = isClick;

    }

}
