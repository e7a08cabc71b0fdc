/*
 * Draws five vertical rounded bars and animates their heights in a staggered wave. draw reads each
 * bar's vertical scale from scaleYFloats. The animators built in onCreateAnimators write those
 * scales and request a redraw on every frame. Only indexes 0 to 4 of the seven-entry array are
 * read or written.
 */
package com.syvinor.tamilapp.customview;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import androidx.annotation.Keep;

import java.util.ArrayList;

/**
 * Draw five rects, and scale their heights.
 */
@Keep public class LineScaleIndicator extends Indicator {
    public static final float SCALE = 1.0f;

    float[] scaleYFloats = new float[] { SCALE, SCALE, SCALE, SCALE, SCALE, SCALE, SCALE };

    @Override public void draw(Canvas canvas, Paint paint) {
        // The width is split into 11 slots; at a width of 110 each slot is 10, so bar i is centred
        // at 20 + 20i - 5, giving 15, 35, 55, 75 and 95.
        float translateX = getWidth() / 11;
        float translateY = getHeight() / 2;
        for (int i = 0; i < 5; i++) {
            canvas.save();
            canvas.translate(translateX * (2 * i + 2) - translateX / 2, translateY);
            canvas.scale(1, scaleYFloats[i]);
            // Each bar spans 80% of the height at scale 1 and shrinks around the vertical centre,
            // because the translation puts the origin at half height.
            canvas.drawRoundRect(
                    new RectF(-translateX / 2, -getHeight() / 2.5f, translateX / 2, getHeight() / 2.5f), 5, 5, paint);
            canvas.restore();
        }
    }

    @Override public ArrayList<ValueAnimator> onCreateAnimators() {
        ArrayList<ValueAnimator> animators = new ArrayList<>();
        // Start delays of 100 to 500 ms offset the bars so they dip one after another.
        long[] durations = new long[] { 100L, 200L, 300L, 400L, 500L };
        for (int i = 0; i < 5; i++) {
            final int index = i;

            // Each bar's scale goes from 1 to 0.4 and back over 1000 ms and repeats forever (-1 is
            // ValueAnimator.INFINITE).
            ValueAnimator scaleAnim = ValueAnimator.ofFloat(1, 0.4f, 1);
            scaleAnim.setDuration(1000);
            scaleAnim.setRepeatCount(-1);
            scaleAnim.setStartDelay(durations[i]);
            addUpdateListener(scaleAnim, new ValueAnimator.AnimatorUpdateListener() {
                @Override public void onAnimationUpdate(ValueAnimator animation) {
                    scaleYFloats[index] = (float) animation.getAnimatedValue();
                    postInvalidate();
                }
            });
            animators.add(scaleAnim);
        }
        return animators;
    }
}
