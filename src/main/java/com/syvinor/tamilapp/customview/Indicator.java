/*
 * Provides the shared machinery for animated loading indicators: draw(Canvas) passes one
 * anti-aliased white fill Paint to the subclass's draw(Canvas, Paint), and start() builds the
 * subclass's ValueAnimators once through onCreateAnimators. Update listeners registered with
 * addUpdateListener are kept in a map and attached to their animator on each start(). stop()
 * strips every update listener from the started animators and ends them, so a later start()
 * attaches them again from the map. Bounds from onBoundsChange are copied into drawBounds, which
 * getWidth and getHeight read for the subclass's geometry.
 */
package com.syvinor.tamilapp.customview;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Base of the loading indicators: a Drawable that draws itself with one Paint (draw(Canvas,
 * Paint)) and moves through the ValueAnimators its subclass makes in onCreateAnimators, which run
 * from start() to stop().
 */
public abstract class Indicator extends Drawable implements Animatable {

    /**
     * Entries stay here after stop(), because stop() removes listeners from the animators but not
     * from this map; that is what lets start() attach them again.
     */
    private final HashMap<ValueAnimator, ValueAnimator.AnimatorUpdateListener> mUpdateListeners = new HashMap<>();
    private ArrayList<ValueAnimator> mAnimators;
    private int mAlpha = 255;
    private final Paint mPaint = new Paint();
    private Rect drawBounds = new Rect();
    /**
     * Set after the first onCreateAnimators call, so the subclass is asked only once; if it
     * returned null, start() stays a no-op from then on.
     */
    private boolean mHasAnimators;

    public Indicator() {
        mPaint.setColor(Color.WHITE);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setAntiAlias(true);
    }

    @Override
    public void setAlpha(int alpha) {
        mAlpha = alpha;
    }

    @Override
    public int getAlpha() {
        return mAlpha;
    }

    @Override
    public int getOpacity() {
        return PixelFormat.OPAQUE;
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        draw(canvas, mPaint);
    }

    public abstract void draw(Canvas canvas, Paint paint);

    public abstract ArrayList<ValueAnimator> onCreateAnimators();

    @Override
    public void start() {
        ensureAnimators();
        // Nothing happens when the subclass gave no animator list, or when the first animator
        // already counts as started.
        if (mAnimators == null || isStarted()) {
            return;
        }
        for (ValueAnimator animator : mAnimators) {
            ValueAnimator.AnimatorUpdateListener listener = mUpdateListeners.get(animator);
            if (listener != null) {
                animator.addUpdateListener(listener);
            }
            animator.start();
        }
        invalidateSelf();
    }

    @Override
    public void stop() {
        if (mAnimators == null) {
            return;
        }
        for (ValueAnimator animator : mAnimators) {
            if (animator != null && animator.isStarted()) {
                animator.removeAllUpdateListeners();
                animator.end();
            }
        }
    }

    private void ensureAnimators() {
        if (!mHasAnimators) {
            mAnimators = onCreateAnimators();
            mHasAnimators = true;
        }
    }

    private boolean isStarted() {
        // Only the first animator's state counts, because the loop returns on its first pass; an
        // empty list gives false.
        for (ValueAnimator animator : mAnimators) {
            return animator.isStarted();
        }
        return false;
    }

    @Override
    public boolean isRunning() {
        if (mAnimators == null) {
            return false;
        }
        // As in isStarted, the first animator alone decides, and an empty list gives false.
        for (ValueAnimator animator : mAnimators) {
            return animator.isRunning();
        }
        return false;
    }

    /** The listener is attached when the animator starts and removed when it stops. */
    public void addUpdateListener(ValueAnimator animator, ValueAnimator.AnimatorUpdateListener updateListener) {
        mUpdateListeners.put(animator, updateListener);
    }

    @Override
    protected void onBoundsChange(@NonNull Rect bounds) {
        super.onBoundsChange(bounds);
        setDrawBounds(bounds);
    }

    public void setDrawBounds(Rect drawBounds) {
        setDrawBounds(drawBounds.left, drawBounds.top, drawBounds.right, drawBounds.bottom);
    }

    public void setDrawBounds(int left, int top, int right, int bottom) {
        // A new Rect is stored, so later changes to the caller's Rect (such as the bounds passed
        // to onBoundsChange) do not reach drawBounds.
        this.drawBounds = new Rect(left, top, right, bottom);
    }

    public void postInvalidate() {
        invalidateSelf();
    }

    public int getWidth() {
        return drawBounds.width();
    }

    public int getHeight() {
        return drawBounds.height();
    }
}
