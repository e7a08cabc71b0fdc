/*
 * Builds Android drawables, color state lists and bitmaps in code instead of from XML resources.
 * Most overloads come down to one of two rectangle GradientDrawable builders, one taking a single
 * corner radius and one taking per-corner radii. The state-based builders wrap those shapes in a
 * StateListDrawable or ColorStateList. A zero fill color or zero stroke color is treated as "leave
 * unset", so a fully transparent color cannot be applied explicitly. The class holds no state;
 * each call returns a new object.
 */
package com.syvinor.tamilapp.utility;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.util.StateSet;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.core.content.ContextCompat;

import java.util.Objects;

public class DrawableUtil {

    /**
     * Passes -1 as the stroke color, which is non-zero, so draw() still calls setStroke, but with
     * width 0.
     */
    public static GradientDrawable cornered(@ColorInt int color, int corners) {
        return draw(color, 0, -1, corners);
    }

    /**
     * Creates three-state drawable.
     */
    public static StateListDrawable draw(@ColorInt int normal, @ColorInt int pressed, @ColorInt int disabled) {
        StateListDrawable states = new StateListDrawable();

        states.addState(new int[]{android.R.attr.state_pressed}, draw(pressed));

        states.addState(new int[]{-android.R.attr.state_enabled}, draw(disabled));

        states.addState(StateSet.WILD_CARD, draw(normal));

        return states;
    }

    /**
     * Null drawables are skipped. If nDrawable is null there is no wildcard fallback, so states
     * that match nothing draw nothing.
     */
    public static StateListDrawable draw(Drawable nDrawable, Drawable pDrawable, Drawable dDrawable) {
        StateListDrawable states = new StateListDrawable();
        if (pDrawable != null) {
            states.addState(new int[]{android.R.attr.state_pressed}, pDrawable);
        }
        if (dDrawable != null) {
            states.addState(new int[]{-android.R.attr.state_enabled}, dDrawable);
        }
        if (nDrawable != null) {
            states.addState(StateSet.WILD_CARD, nDrawable);
        }
        return states;
    }

    /**
     * Creates a color scheme.
     */
    public static ColorStateList color(@ColorInt int normal, @ColorInt int pressed, @ColorInt int disabled) {
        // Entries are checked in order, as in the state list above. The empty spec matches every
        // state, so it must stay last and pair with the last color.
        int states[][] = {
                {android.R.attr.state_pressed},
                {-android.R.attr.state_enabled},
                {}
        };
        int[] colors = {pressed, disabled, normal};

        return new ColorStateList(states, colors);
    }

    public static Bitmap roundCornerImage(Bitmap raw, float radius) {
        // A zero radius returns the same Bitmap instance rather than a copy. Callers must not
        // recycle one while still using the other.
        if (radius == 0) return raw;
        Bitmap round = Bitmap.createBitmap(raw.getWidth(), raw.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(round);
        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, raw.getWidth(), raw.getHeight());
        RectF rectF = new RectF(rect);
        paint.setAntiAlias(true);
        // Clears the target to transparent, then paints an opaque rounded-rect mask. SRC_IN then
        // keeps source pixels only where the mask has alpha, which leaves the corners transparent.
        canvas.drawARGB(0, 0, 0, 0);
        canvas.drawRoundRect(rectF, radius, radius, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(raw, rect, rect, paint);
        return round;
    }

    /**
     * Stacks a shadow-colored rounded rect under the background shape, which carries a 1px
     * shadow-colored stroke. The insets leave a strip of shadow showing below. Example: radius 8,
     * shadowHeight 6 gives the shadow layer a top inset of 4 and a bottom inset of 3, and the
     * front layer a bottom inset of 6, so a 3px band of shadow shows at the bottom.
     */
    public static LayerDrawable shadowLayer(int radius, int shadowHeight, @ColorInt int bg, @ColorInt int shadowColor) {
        LayerDrawable ld = new LayerDrawable(new Drawable[]{
                cornered(shadowColor, radius),
                draw(bg, 1, shadowColor, radius)
        });

        ld.setLayerInset(0, 0, (int) (radius * 0.5), 0, shadowHeight / 2);
        ld.setLayerInset(1, 0, 0, 0, shadowHeight);

        return ld;
    }

    public static GradientDrawable draw(@ColorInt int color, int strokeWidth, @ColorInt int strokeColor, float radius) {
        GradientDrawable result = new GradientDrawable();
        result.setShape(GradientDrawable.RECTANGLE);
        // Color 0 skips setColor, leaving the shape without a fill. Stroke color 0 skips the
        // stroke whatever strokeWidth is.
        if (color != 0)
            result.setColor(color);
        if (strokeColor != 0)
            result.setStroke(strokeWidth, strokeColor);
        result.setCornerRadius(radius);
        return result;
    }

    /**
     * Builds the same shape as the four-argument version above.
     */
    public static GradientDrawable draw(Context ctx, @ColorInt int color, int strokeWidth, @ColorInt int strokeColor, float radius) {
        GradientDrawable result = new GradientDrawable();
        result.setShape(GradientDrawable.RECTANGLE);
        if (color != 0)
            result.setColor(color);
        if (strokeColor != 0)
            result.setStroke(strokeWidth, strokeColor);
        result.setCornerRadius(radius);
        return result;
    }

    public static GradientDrawable draw(Context ctx, @ColorInt int color, float[] radii) {
        GradientDrawable result = new GradientDrawable();
        result.setShape(GradientDrawable.RECTANGLE);
        if (color != 0)
            result.setColor(color);

        // This condition tests the fill color, not a stroke color, so a zero-width stroke is
        // applied only when a fill was set.
        if (color != 0)
            result.setStroke(0, 0);

        result.setCornerRadii(radii);
        return result;
    }

    public static GradientDrawable draw(@ColorInt int color, float radius) {
        // Stroke color 0 means no stroke at all, unlike draw(color), which passes -1.
        return draw(color, 0, 0, radius);
    }

    /**
     * GradientDrawable reads radii as x/y pairs for the top-left, top-right, bottom-right and
     * bottom-left corners, so eight values are expected.
     */
    public static GradientDrawable draw(@ColorInt int color, float[] radii) {
        return draw(color, 0, 0, radii);
    }

    public static GradientDrawable draw(@ColorInt int color) {
        return draw(color, 0, -1, 0);
    }

    public static GradientDrawable draw(@ColorInt int color, int strokeWidth, @ColorInt int strokeColor, float[] radii) {
        GradientDrawable result = new GradientDrawable();
        result.setShape(GradientDrawable.RECTANGLE);
        if (color != 0)
            result.setColor(color);
        if (strokeColor != 0)
            result.setStroke(strokeWidth, strokeColor);
        result.setCornerRadii(radii);
        return result;
    }

    /**
     * Only the stroke color changes between the selected state and every other state; the fill,
     * width and radius are shared.
     */
    public static StateListDrawable draw(int bg, int strokeWidth, int strokeNormal, int strokeSelected, float radius) {
        StateListDrawable d = new StateListDrawable();
        d.addState(new int[]{android.R.attr.state_selected}, draw(bg, strokeWidth, strokeSelected, radius));
        d.addState(StateSet.WILD_CARD, draw(bg, strokeWidth, strokeNormal, radius));
        return d;
    }

    /**
     * Calling draw with two int arguments resolves here, not to draw(int, float). A caller passing
     * an int radius therefore gets a flat ShapeDrawable of that height instead of a rounded
     * rectangle.
     */
    public static ShapeDrawable draw(int height, @ColorInt int color) {
        ShapeDrawable bg = new ShapeDrawable(new RectShape());
        bg.setIntrinsicHeight(height);
        bg.getPaint().setColor(color);
        return bg;
    }

    /**
     * The shape comes from the caller, so any GradientDrawable shape constant works, not only
     * OVAL. The stroke is always applied, even when strokeColor is 0.
     */
    public static GradientDrawable drawCircle(Context ctx, int strokeWidth, int shape, int bgcolor, int strokeColor) {
        GradientDrawable result = new GradientDrawable();
        result.setColor(bgcolor);
        result.setShape(shape);
        result.setStroke(strokeWidth, strokeColor);

        return result;
    }

    public static BitmapDrawable getResizedDrawable(Context context, @DrawableRes int resourceId, int targetWidth, int targetHeight) {
        Drawable loadingImage = ContextCompat.getDrawable(context, resourceId);
        Resources resource = context.getResources();
        // A missing resource fails here with NullPointerException. A resource that is not a
        // BitmapDrawable, such as a vector, fails on the cast below with ClassCastException.
        Objects.requireNonNull(loadingImage);
        Bitmap b = ((BitmapDrawable) loadingImage).getBitmap();
        // The true flag turns on bilinear filtering. Width and height are set independently, so
        // the aspect ratio is not preserved.
        Bitmap resized = Bitmap.createScaledBitmap(b, targetWidth, targetHeight, true);
        return new BitmapDrawable(resource, resized);
    }
}
