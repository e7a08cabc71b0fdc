package com.syvinor.tamilapp.customview;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

/**
 * A CustomTextView whose text is drawn with an outline: the text is drawn once as a stroke in the
 * outline colour and once filled in its own colour on top. Without an outline colour it draws
 * like its parent.
 */
public class SubOutlineTextView extends CustomTextView {

    private Integer mOutLineColor = null;
    private float mOutLineWidth;
    private boolean mDrawingOutline = false;

    public SubOutlineTextView(Context context) {
        super(context);
        init();
    }

    public SubOutlineTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // 3 dp, for example 9 px at 480 dpi.
        mOutLineWidth = 3 * getResources().getDisplayMetrics().density;
    }

    public void setOutLineColor(int color) {
        mOutLineColor = color;
        invalidate();
    }

    @Override
    public void invalidate() {
        // Changing the text colour while drawing the outline asks for a redraw; that one is not
        // needed.
        if (mDrawingOutline) {
            return;
        }
        super.invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mOutLineColor == null) {
            super.onDraw(canvas);
            return;
        }
        ColorStateList textColors = getTextColors();
        Paint paint = getPaint();
        mDrawingOutline = true;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeWidth(mOutLineWidth);
        setTextColor(mOutLineColor);
        super.onDraw(canvas);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(0);
        setTextColor(textColors);
        mDrawingOutline = false;
        super.onDraw(canvas);
    }
}
