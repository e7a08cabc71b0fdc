package logging;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;

import androidx.annotation.ColorInt;

import com.syvinor.tamilapp.utility.DrawableUtil;

/**
 * Backgrounds and text colour lists built in code, under the names the views call. Each builds on
 * DrawableUtil: a fill of 0 means no fill and a stroke colour of 0 means no stroke.
 */
public class DrawableFactory {

    private DrawableFactory() {
    }

    /** Text colours: highlight while pressed, disabled while not enabled, normal otherwise. */
    public static ColorStateList createColorSelector(@ColorInt int normal, @ColorInt int highlight, @ColorInt int disabled) {
        return DrawableUtil.color(normal, highlight, disabled);
    }

    public static GradientDrawable create(@ColorInt int color, int strokeWidth, @ColorInt int strokeColor, float radius) {
        return DrawableUtil.draw(color, strokeWidth, strokeColor, radius);
    }

    public static GradientDrawable createDrawable(@ColorInt int color, int strokeWidth, @ColorInt int strokeColor, float radius) {
        return DrawableUtil.draw(color, strokeWidth, strokeColor, radius);
    }

    public static GradientDrawable createBorderedDrawable(@ColorInt int color, int strokeWidth, @ColorInt int strokeColor, int radius) {
        return DrawableUtil.draw(color, strokeWidth, strokeColor, (float) radius);
    }

    public static GradientDrawable createRoundedBackground(@ColorInt int color, int strokeWidth, @ColorInt int strokeColor, int radius) {
        return DrawableUtil.draw(color, strokeWidth, strokeColor, (float) radius);
    }

    public static GradientDrawable createBackgroundDrawable(@ColorInt int color, int strokeWidth, @ColorInt int strokeColor, int radius) {
        return DrawableUtil.draw(color, strokeWidth, strokeColor, (float) radius);
    }

    public static GradientDrawable createFrameBackground(@ColorInt int color, int strokeWidth, @ColorInt int strokeColor, int radius) {
        return DrawableUtil.draw(color, strokeWidth, strokeColor, (float) radius);
    }

    public static GradientDrawable createRoundedDrawable(@ColorInt int color, int radius) {
        return DrawableUtil.draw(color, (float) radius);
    }

    public static GradientDrawable createRoundedDrawable(@ColorInt int color, int strokeWidth, @ColorInt int strokeColor, float radius) {
        return DrawableUtil.draw(color, strokeWidth, strokeColor, radius);
    }

    public static GradientDrawable roundedBackground(@ColorInt int color, int radius) {
        return DrawableUtil.draw(color, (float) radius);
    }

    /** radii: eight values, x and y for top-left, top-right, bottom-right, bottom-left. */
    public static GradientDrawable roundedDrawable(@ColorInt int color, float[] radii) {
        return DrawableUtil.draw(color, radii);
    }

    public static GradientDrawable createRadiiDrawable(@ColorInt int color, int strokeWidth, @ColorInt int strokeColor, float[] radii) {
        return DrawableUtil.draw(color, strokeWidth, strokeColor, radii);
    }

    /** shape is a GradientDrawable shape constant; the stroke is always set. */
    public static GradientDrawable createBackground(Context context, int strokeWidth, int shape, @ColorInt int color, @ColorInt int strokeColor) {
        return DrawableUtil.drawCircle(context, strokeWidth, shape, color, strokeColor);
    }
}
