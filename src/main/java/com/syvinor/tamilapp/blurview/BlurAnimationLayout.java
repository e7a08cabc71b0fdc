package com.syvinor.tamilapp.blurview;

import android.content.Context;
import android.graphics.Canvas;
import android.widget.RelativeLayout;

/**
 * A layout whose background is a live blur of another view tree (the root given to setupWith),
 * with its own children drawn sharp on top. The memory game lays the matched pair over it.
 */
public class BlurAnimationLayout extends RelativeLayout {

    private BlurLayoutController blurController;

    public BlurAnimationLayout(Context context) {
        super(context);
    }

    /**
     * Starts blurring rootView behind this layout with the given algorithm. A controller set up
     * earlier is released first. The returned controller takes the blur settings.
     */
    public BlurController setupWith(android.view.ViewGroup rootView, BlurAlgorithm algorithm) {
        if (blurController != null) {
            blurController.destroy();
        }
        blurController = new BlurLayoutController(this, rootView, algorithm);
        return blurController;
    }

    @Override
    public void draw(Canvas canvas) {
        // The controller draws the blurred background; it refuses while the root is being drawn
        // into the blur bitmap, so this layout and its children stay out of their own background.
        boolean shouldDraw = blurController == null || blurController.draw(canvas);
        if (shouldDraw) {
            super.draw(canvas);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (blurController != null) {
            blurController.updateBlurViewSize();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (blurController != null) {
            blurController.setBlurAutoUpdate(true);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (blurController != null) {
            blurController.setBlurAutoUpdate(false);
        }
    }
}
