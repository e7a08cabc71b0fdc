package com.syvinor.tamilapp.blurview;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RenderEffect;
import android.graphics.RenderNode;
import android.graphics.Shader;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

/**
 * Blur for Android 12 and later: on a hardware-accelerated canvas the bitmap is drawn through a
 * RenderNode with a blur RenderEffect, so the GPU blurs it. A software canvas (for example a
 * screenshot) gets the bitmap blurred on the CPU instead.
 */
@RequiresApi(31)
public class BlurApi31Algorithm implements BlurAlgorithm {

    private RenderNode node;
    private int height, width;
    private float lastBlurRadius = 1f;
    private boolean nodeDirty = true;
    private BlurLegacyAlgorithm fallbackAlgorithm;
    private Bitmap fallbackBitmap;

    public BlurApi31Algorithm() {
    }

    /**
     * Keeps the bitmap and radius for render(); the bitmap itself is not changed.
     */
    @Override
    public Bitmap blur(Bitmap bitmap, float blurRadius) {
        lastBlurRadius = blurRadius;
        if (bitmap.getHeight() != height || bitmap.getWidth() != width) {
            height = bitmap.getHeight();
            width = bitmap.getWidth();
        }
        nodeDirty = true;
        return bitmap;
    }

    @Override
    public void destroy() {
        if (node != null) {
            node.discardDisplayList();
        }
        if (fallbackAlgorithm != null) {
            fallbackAlgorithm.destroy();
        }
        fallbackBitmap = null;
    }

    @Override
    public boolean canModifyBitmap() {
        return true;
    }

    @NonNull
    @Override
    public Bitmap.Config getSupportedBitmapConfig() {
        return Bitmap.Config.ARGB_8888;
    }

    @Override
    public float scaleFactor() {
        return 6f;
    }

    @Override
    public void render(@NonNull Canvas canvas, @NonNull Bitmap bitmap) {
        if (canvas.isHardwareAccelerated()) {
            if (node == null) {
                node = new RenderNode("BlurViewNode");
            }
            if (nodeDirty) {
                node.setPosition(0, 0, width, height);
                Canvas recordingCanvas = node.beginRecording();
                recordingCanvas.drawBitmap(bitmap, 0, 0, null);
                node.endRecording();
                node.setRenderEffect(RenderEffect.createBlurEffect(lastBlurRadius, lastBlurRadius, Shader.TileMode.MIRROR));
                nodeDirty = false;
            }
            canvas.drawRenderNode(node);
        } else {
            if (fallbackAlgorithm == null) {
                fallbackAlgorithm = new BlurLegacyAlgorithm(null);
            }
            // The source bitmap is copied before blurring, so it stays sharp for the GPU path.
            if (nodeDirty || fallbackBitmap == null) {
                fallbackBitmap = fallbackAlgorithm.blur(bitmap.copy(Bitmap.Config.ARGB_8888, true), lastBlurRadius);
                nodeDirty = false;
            }
            fallbackAlgorithm.render(canvas, fallbackBitmap);
        }
    }
}
