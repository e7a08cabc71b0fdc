/*
 * Glide calls transform with the decoded bitmap. It paints that bitmap through a shader into a
 * rounded-rectangle path on a pooled bitmap of the same size, and everything outside the path
 * stays transparent. Radius, margin and corner type are the only state. updateDiskCacheKey, equals
 * and hashCode all derive from these three fields, so Glide's caches treat masks with equal
 * settings as one transformation.
 */
package com.syvinor.tamilapp.utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * A Glide transformation that rounds the corners of a loaded image: all four, or only the top
 * two, with a radius in px, drawn {@code margin} px inside the bitmap's edges.
 */
public class CornerMask extends BitmapTransformation {

    public enum CornerMaskType {
        ALL, TOP
    }

    private static final String ID = "com.syvinor.tamilapp.utility.CornerMask";

    private final int mRadius;
    private final int mMargin;
    private final CornerMaskType mCornerType;

    public CornerMask(Context context, int radius, int margin, CornerMaskType cornerType) {
        mRadius = radius;
        mMargin = margin;
        mCornerType = cornerType;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        int width = toTransform.getWidth();
        int height = toTransform.getHeight();
        // The output takes the source's own size, not outWidth and outHeight. setHasAlpha keeps
        // the unpainted corners transparent even when the pool hands back a reused bitmap.
        Bitmap result = pool.get(width, height, Bitmap.Config.ARGB_8888);
        result.setHasAlpha(true);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The shader maps source pixels one to one onto the canvas, so the path only chooses which
        // pixels are kept.
        paint.setShader(new BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));

        RectF rect = new RectF(mMargin, mMargin, width - mMargin, height - mMargin);
        float r = mRadius;
        // Radii are x/y pairs clockwise from top-left. TOP rounds only the top-left and top-right
        // corners, e.g. radius 16 gives {16,16,16,16,0,0,0,0}.
        float[] radii = mCornerType == CornerMaskType.TOP
                ? new float[]{r, r, r, r, 0, 0, 0, 0}
                : new float[]{r, r, r, r, r, r, r, r};
        Path path = new Path();
        path.addRoundRect(rect, radii, Path.Direction.CW);

        Canvas canvas = new Canvas(result);
        canvas.drawPath(path, paint);
        // Detaching leaves the canvas with no hold on the bitmap that is returned to Glide.
        canvas.setBitmap(null);
        return result;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update((ID + mRadius + "_" + mMargin + "_" + mCornerType)
                .getBytes(Charset.forName("UTF-8")));
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof CornerMask)) {
            return false;
        }
        CornerMask other = (CornerMask) o;
        return other.mRadius == mRadius && other.mMargin == mMargin && other.mCornerType == mCornerType;
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, so equal masks hash alike. For example, radius 8, margin
        // 2 and ALL add 8000 + 20 + 0 to the ID's hash.
        return ID.hashCode() + mRadius * 1000 + mMargin * 10 + mCornerType.ordinal();
    }
}
