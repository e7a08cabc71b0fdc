/*
 * A FrameLayout that fills itself with one ProgressCircle and forwards progress to it. The circle
 * clamps progress to 0..100 and, when drawn, strokes a faint ring inside the padding, then a
 * progress arc over it. Colour and stroke width are set on the circle through
 * getCircularProgressBar().
 */
package com.syvinor.tamilapp.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Download progress ring: a layout holding the ring view (circularProgressBar) that draws a faint
 * full circle and, over it, an arc for the progress from 0 to 100, starting at the top.
 */
public class CircularProgressBar extends FrameLayout {
    private final ProgressCircle circularProgressBar;

    public CircularProgressBar(Context context) {
        this(context, null);
    }

    public CircularProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        circularProgressBar = new ProgressCircle(context);
        addView(circularProgressBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public ProgressCircle getCircularProgressBar() {
        return circularProgressBar;
    }

    public void setProgress(int progress) {
        circularProgressBar.setProgress(progress);
    }

    public int getProgress() {
        return circularProgressBar.getProgress();
    }

    public static class ProgressCircle extends View {
        private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final RectF oval = new RectF();
        private int progress;

        public ProgressCircle(Context context) {
            super(context);
            trackPaint.setStyle(Paint.Style.STROKE);
            progressPaint.setStyle(Paint.Style.STROKE);
            progressPaint.setStrokeCap(Paint.Cap.ROUND);
            setPrimaryColor(Color.WHITE);
            // The default stroke is 3dp, converted to pixels with the screen density.
            setCircleWidth(getResources().getDisplayMetrics().density * 3);
        }

        public void setPrimaryColor(int color) {
            progressPaint.setColor(color);
            // The track is the same colour at a quarter of its alpha.
            trackPaint.setColor(color);
            // For example, an opaque white track gets alpha 255 / 4 = 63.
            trackPaint.setAlpha(Color.alpha(color) / 4);
            invalidate();
        }

        public void setCircleWidth(float width) {
            trackPaint.setStrokeWidth(width);
            progressPaint.setStrokeWidth(width);
            invalidate();
        }

        public void setProgress(int progress) {
            // For example, 150 is stored as 100 and -5 as 0.
            this.progress = Math.max(0, Math.min(100, progress));
            invalidate();
        }

        public int getProgress() {
            return progress;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // Inset by half the stroke so the stroke stays inside the view rather than being
            // clipped at its edges.
            float inset = progressPaint.getStrokeWidth() / 2;
            oval.set(getPaddingLeft() + inset, getPaddingTop() + inset,
                    getWidth() - getPaddingRight() - inset, getHeight() - getPaddingBottom() - inset);
            canvas.drawOval(oval, trackPaint);
            // The arc starts at -90 degrees, the top, and sweeps clockwise; progress 25 sweeps 90
            // degrees. Passing false draws an open arc, not a wedge.
            canvas.drawArc(oval, -90, 360f * progress / 100f, false, progressPaint);
        }
    }
}
