/*
 * BlurAnimationLayout.setupWith creates the controller. It registers a pre-draw listener on the
 * root's view tree, so updateBlur runs before every frame. updateBlur clears the small bitmap,
 * draws the root into it through a shifted and shrunk BitmapCanvas, and hands it to the algorithm.
 * The layout's draw then calls draw(canvas), which scales the canvas up by the same factors and
 * lets the algorithm render. The bitmap and canvas exist only after init has seen a non-zero size;
 * updateBlurViewSize reallocates them after a resize.
 */
package com.syvinor.tamilapp.blurview;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;

/**
 * Blur controller of BlurAnimationLayout. Before each frame it draws the root view, scaled down
 * by the algorithm's scale factor and shifted to the layout's position, into an internal bitmap,
 * blurs that bitmap, and draws it stretched back over the layout.
 */
final class BlurLayoutController implements BlurController {

    private static final float DEFAULT_BLUR_RADIUS = 16f;

    private float blurRadius = DEFAULT_BLUR_RADIUS;
    private final BlurAlgorithm blurAlgorithm;
    /**
     * Its BitmapCanvas type is how draw() recognises the internal pass.
     */
    private BitmapCanvas internalCanvas;
    private Bitmap internalBitmap;
    private final View blurView;
    private final ViewGroup rootView;
    @ColorInt
    private int overlayColor = Color.TRANSPARENT;
    /**
     * Reused on every frame, so locating the two views allocates nothing.
     */
    private final int[] rootLocation = new int[2];
    private final int[] blurViewLocation = new int[2];
    private boolean blurEnabled = true;
    private boolean initialized;
    @Nullable
    private Drawable frameClearDrawable;

    /**
     * Returning true lets the frame go ahead once the blur bitmap is refreshed.
     */
    private final ViewTreeObserver.OnPreDrawListener drawListener = () -> {
        updateBlur();
        return true;
    };

    BlurLayoutController(View blurView, ViewGroup rootView, BlurAlgorithm algorithm) {
        this.blurView = blurView;
        this.rootView = rootView;
        this.blurAlgorithm = algorithm;
        // The layout may not be measured yet, in which case init waits for onSizeChanged.
        init(blurView.getMeasuredWidth(), blurView.getMeasuredHeight());
    }

    private void init(int measuredWidth, int measuredHeight) {
        // setBlurAutoUpdate removes the listener before adding it, so the repeated init calls that
        // come with each size change register it only once.
        setBlurAutoUpdate(true);
        if (measuredWidth == 0 || measuredHeight == 0) {
            // Not measured yet: nothing to blur into. onSizeChanged calls back with the size.
            blurView.setWillNotDraw(true);
            return;
        }
        blurView.setWillNotDraw(false);
        float scale = blurAlgorithm.scaleFactor();
        // Example: a 1081x600 layout with scale 6 gives a 181x100 bitmap; ceil keeps the remainder
        // pixels covered, and max keeps each side at least 1.
        int width = Math.max(1, (int) Math.ceil(measuredWidth / scale));
        int height = Math.max(1, (int) Math.ceil(measuredHeight / scale));
        internalBitmap = Bitmap.createBitmap(width, height, blurAlgorithm.getSupportedBitmapConfig());
        internalCanvas = new BitmapCanvas(internalBitmap);
        initialized = true;
        // Blurs once right away, so the first frame already has a background.
        updateBlur();
    }

    void updateBlur() {
        if (!blurEnabled || !initialized) {
            return;
        }
        // Without a frame-clear drawable the bitmap is cleared to transparent, so the previous
        // frame cannot show through transparent parts of the root.
        if (frameClearDrawable == null) {
            internalBitmap.eraseColor(Color.TRANSPARENT);
        } else {
            frameClearDrawable.draw(internalCanvas);
        }
        internalCanvas.save();
        setupInternalCanvasMatrix();
        // The root's tree includes this layout; its draw gets false for a BitmapCanvas and skips
        // itself, so the layout is never blurred into its own background.
        rootView.draw(internalCanvas);
        // Undoes the translate and scale, so the next frame starts again from an unshifted canvas.
        internalCanvas.restore();
        blurAndSave();
    }

    /**
     * Moves and scales the internal canvas so the root is drawn as seen from the layout's
     * position, at the bitmap's reduced size.
     */
    private void setupInternalCanvasMatrix() {
        rootView.getLocationOnScreen(rootLocation);
        blurView.getLocationOnScreen(blurViewLocation);
        int left = blurViewLocation[0] - rootLocation[0];
        int top = blurViewLocation[1] - rootLocation[1];
        float scaleFactorH = (float) blurView.getHeight() / internalBitmap.getHeight();
        float scaleFactorW = (float) blurView.getWidth() / internalBitmap.getWidth();
        // The translation comes before the scale, so it is in bitmap pixels. Example: a layout 300
        // px below the root, 600 px high over a 100 px bitmap, gives factor 6 and a shift of -50,
        // so root row 300 lands on bitmap row 0.
        internalCanvas.translate(-left / scaleFactorW, -top / scaleFactorH);
        internalCanvas.scale(1 / scaleFactorW, 1 / scaleFactorH);
    }

    private void blurAndSave() {
        // The algorithm may return a different bitmap, and draw() renders whatever is kept here.
        internalBitmap = blurAlgorithm.blur(internalBitmap, blurRadius);
        if (!blurAlgorithm.canModifyBitmap()) {
            // If the algorithm returned a new bitmap, the canvas is pointed at it, so the next
            // frame draws into the bitmap being kept.
            internalCanvas.setBitmap(internalBitmap);
        }
    }

    /**
     * Draws the blurred background. Returns false while the root is being drawn into the blur
     * bitmap, so the layout skips itself there.
     */
    boolean draw(Canvas canvas) {
        if (!blurEnabled || !initialized) {
            // True lets the layout draw itself normally, just without a blurred background.
            return true;
        }
        if (canvas instanceof BitmapCanvas) {
            return false;
        }
        float scaleFactorH = (float) blurView.getHeight() / internalBitmap.getHeight();
        float scaleFactorW = (float) blurView.getWidth() / internalBitmap.getWidth();
        canvas.save();
        // Scales the small bitmap back up to the layout's size: 180x100 at factor 6 covers
        // 1080x600.
        canvas.scale(scaleFactorW, scaleFactorH);
        blurAlgorithm.render(canvas, internalBitmap);
        canvas.restore();
        if (overlayColor != Color.TRANSPARENT) {
            // The tint goes over the blur and beneath the children, which the layout draws after
            // this returns.
            canvas.drawColor(overlayColor);
        }
        return true;
    }

    void updateBlurViewSize() {
        // Rebuilds the bitmap and canvas for the new measured size.
        init(blurView.getMeasuredWidth(), blurView.getMeasuredHeight());
    }

    void destroy() {
        // Stops the per-frame updates before releasing the algorithm; clearing initialized turns
        // updateBlur and draw into no-ops.
        setBlurAutoUpdate(false);
        blurAlgorithm.destroy();
        initialized = false;
    }

    @Override
    public BlurController setBlurRadius(float radius) {
        // Takes effect at the next updateBlur; nothing is invalidated here.
        this.blurRadius = radius;
        return this;
    }

    @Override
    public BlurController setBlurAutoUpdate(boolean autoUpdate) {
        // Removing first keeps at most one registration, whichever way the flag goes.
        rootView.getViewTreeObserver().removeOnPreDrawListener(drawListener);
        if (autoUpdate) {
            rootView.getViewTreeObserver().addOnPreDrawListener(drawListener);
        }
        return this;
    }

    @Override
    public BlurController setOverlayColor(@ColorInt int color) {
        if (overlayColor != color) {
            overlayColor = color;
            // Redraws only when the colour actually changes.
            blurView.invalidate();
        }
        return this;
    }

    @Override
    public BlurController setFrameClearDrawable(@Nullable Drawable frameClearDrawable) {
        // Painted at the start of each updateBlur in place of the transparent clear.
        this.frameClearDrawable = frameClearDrawable;
        return this;
    }

    @Override
    public BlurController setBlurEnabled(boolean enabled) {
        this.blurEnabled = enabled;
        // Disabling also stops the per-frame updates, and the invalidate redraws the layout with
        // or without its background.
        setBlurAutoUpdate(enabled);
        blurView.invalidate();
        return this;
    }
}
