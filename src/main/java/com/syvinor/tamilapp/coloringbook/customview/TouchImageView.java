package com.syvinor.tamilapp.coloringbook.customview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

import zoomstate.ZoomState;

/**
 * The colouring picture. While the colouring screen has its fill listener set, that listener gets
 * every touch and the picture is shown 1:1, so a touch's x/y are the bitmap's pixel coordinates.
 * In the save view the listener is removed and the picture is shrunk to ZoomState.endscale; there
 * a pinch zooms the picture up to its full editing size (1 / endscale) and a drag pans it.
 * Setting a touch listener, a new bitmap or turning on the drawing cache shows the whole picture
 * again, so fills and saved images always use the unzoomed picture.
 */
public class TouchImageView extends AppCompatImageView {

    private final ScaleGestureDetector mScaleDetector;
    private float mZoom = 1.0f;
    private float mPanX, mPanY;
    private float mLastX, mLastY;
    private int mActivePointerId = MotionEvent.INVALID_POINTER_ID;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleListener());
    }

    /** Largest zoom: the size the picture has while editing. */
    private float maxZoom() {
        float endScale = ZoomState.endscale;
        return endScale > 0.0f && endScale < 1.0f ? 1.0f / endScale : 1.0f;
    }

    public float getCurrentZoom() {
        return mZoom;
    }

    public boolean isZoomed() {
        return mZoom > 1.0f;
    }

    public void resetZoom() {
        mZoom = 1.0f;
        mPanX = 0.0f;
        mPanY = 0.0f;
        invalidate();
    }

    @Override
    public void setOnTouchListener(OnTouchListener l) {
        if (l != null) {
            resetZoom();
        }
        super.setOnTouchListener(l);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        resetZoom();
        super.setImageBitmap(bm);
    }

    @Override
    public void setDrawingCacheEnabled(boolean enabled) {
        if (enabled) {
            resetZoom();
        }
        super.setDrawingCacheEnabled(enabled);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mZoom == 1.0f) {
            super.onDraw(canvas);
            return;
        }
        int save = canvas.save();
        canvas.translate(mPanX, mPanY);
        canvas.scale(mZoom, mZoom);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        mScaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mActivePointerId = event.getPointerId(0);
                mLastX = event.getX();
                mLastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE: {
                int index = event.findPointerIndex(mActivePointerId);
                if (index < 0) {
                    break;
                }
                float x = event.getX(index);
                float y = event.getY(index);
                if (!mScaleDetector.isInProgress() && isZoomed()) {
                    mPanX += x - mLastX;
                    mPanY += y - mLastY;
                    clampPan();
                    invalidate();
                }
                mLastX = x;
                mLastY = y;
                break;
            }
            case MotionEvent.ACTION_POINTER_UP: {
                int index = event.getActionIndex();
                if (event.getPointerId(index) == mActivePointerId) {
                    // The pointer that was panning left: continue with another one.
                    int newIndex = index == 0 ? 1 : 0;
                    mLastX = event.getX(newIndex);
                    mLastY = event.getY(newIndex);
                    mActivePointerId = event.getPointerId(newIndex);
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mActivePointerId = MotionEvent.INVALID_POINTER_ID;
                break;
            default:
                break;
        }
        return true;
    }

    /** Keeps the zoomed picture covering the view: no empty border is dragged into sight. */
    private void clampPan() {
        float minX = getWidth() - getWidth() * mZoom;
        float minY = getHeight() - getHeight() * mZoom;
        mPanX = Math.min(0.0f, Math.max(minX, mPanX));
        mPanY = Math.min(0.0f, Math.max(minY, mPanY));
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float newZoom = Math.max(1.0f, Math.min(maxZoom(), mZoom * detector.getScaleFactor()));
            float factor = newZoom / mZoom;
            // Zoom about the focus point: the content under the fingers stays under them.
            mPanX = detector.getFocusX() - (detector.getFocusX() - mPanX) * factor;
            mPanY = detector.getFocusY() - (detector.getFocusY() - mPanY) * factor;
            mZoom = newZoom;
            clampPan();
            invalidate();
            return true;
        }
    }
}
