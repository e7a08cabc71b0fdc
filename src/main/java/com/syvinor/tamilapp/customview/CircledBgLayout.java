package com.syvinor.tamilapp.customview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;

import com.syvinor.tamilapp.model.LanguageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * A layout that paints its own background: a fill (one colour, or a top-to-bottom gradient of
 * several) with circles on it. Circle centres are fractions of the width and height, radii
 * fractions of the height, so the pattern fits any screen.
 */
public class CircledBgLayout extends RelativeLayout {

    /** A circle: centre (x of width, y of height), radius (of height), colour. */
    public static class CircleObj {
        final float x;
        final float y;
        final float r;
        final int color;

        public CircleObj(float x, float y, float r, int color) {
            this.x = x;
            this.y = y;
            this.r = r;
            this.color = color;
        }
    }

    // The circle pattern of the app's backgrounds: centre x, centre y, radius
    private static final float[][] DEFAULT_CIRCLES = {
            {0.282f, 0.880f, 0.24f}, {0.0f, 0.129f, 0.129f}, {0.9f, 0.35f, 0.175f},
            {0.94f, 0.975f, 0.135f}, {0.595f, 0.7f, 0.067f}, {0.0f, 0.0f, 0.124f},
            {0.978f, 0.35f, 0.067f}, {0.66f, 0.143f, 0.191f}, {0.225f, 0.463f, 0.18f}};

    // Nothing is painted until colours are set, so a plain background set on the view shows
    private int[] mBgColors = null;
    private final List<CircleObj> mCircleObjs = new ArrayList<>();
    private int mShadowColor = Color.TRANSPARENT;
    private final Paint mBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CircledBgLayout(Context context) {
        super(context);
        setWillNotDraw(false);
    }

    public CircledBgLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public CircledBgLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
    }

    public CircledBgLayout setBgColors(int[] colors) {
        mBgColors = colors == null || colors.length == 0 ? new int[]{Color.TRANSPARENT} : colors.clone();
        return this;
    }

    public CircledBgLayout setCircleObjs(List<CircleObj> circleObjs) {
        mCircleObjs.clear();
        if (circleObjs != null) {
            mCircleObjs.addAll(circleObjs);
        }
        return this;
    }

    /** Redraws with the colours and circles set. */
    public void refresh() {
        invalidate();
    }

    /**
     * The default background: filled with bgColor, the circle pattern in circleColor, each
     * circle with a soft shadow of shadowColor.
     */
    public void drawDefaultBg(int bgColor, int shadowColor, int circleColor) {
        mShadowColor = shadowColor;
        List<CircleObj> circles = new ArrayList<>();
        for (float[] c : DEFAULT_CIRCLES) {
            circles.add(new CircleObj(c[0], c[1], c[2], circleColor));
        }
        setBgColors(new int[]{bgColor}).setCircleObjs(circles).refresh();
    }

    /**
     * The settings screens' background in the current language's colour: white fading into a
     * light tint of it, with white and tinted circles.
     */
    public void settingDefaultBg(Activity activity) {
        int languageColor = ContextCompat.getColor(activity, LanguageManager.getInstance().mLangPrimaryColor);
        int lightTint = ColorUtils.setAlphaComponent(languageColor, 10);
        int circleTint = ColorUtils.setAlphaComponent(languageColor, 15);
        int[] circleColors = {Color.WHITE, Color.WHITE, circleTint, Color.WHITE, circleTint,
                circleTint, circleTint, circleTint, circleTint};
        List<CircleObj> circles = new ArrayList<>();
        for (int i = 0; i < DEFAULT_CIRCLES.length; i++) {
            float[] c = DEFAULT_CIRCLES[i];
            circles.add(new CircleObj(c[0], c[1], c[2], circleColors[i]));
        }
        mShadowColor = Color.TRANSPARENT;
        setBgColors(new int[]{Color.WHITE, lightTint}).setCircleObjs(circles).refresh();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        if (mBgColors != null && width > 0 && height > 0) {
            if (mBgColors.length == 1) {
                mBgPaint.setShader(null);
                mBgPaint.setColor(mBgColors[0]);
            } else {
                mBgPaint.setShader(new LinearGradient(0, 0, 0, height, mBgColors, null, Shader.TileMode.CLAMP));
            }
            canvas.drawRect(0, 0, width, height, mBgPaint);

            for (CircleObj circle : mCircleObjs) {
                float radius = circle.r * height;
                mCirclePaint.setColor(circle.color);
                if (Color.alpha(mShadowColor) != 0) {
                    mCirclePaint.setShadowLayer(radius * 0.08f, 0, radius * 0.04f, mShadowColor);
                } else {
                    mCirclePaint.clearShadowLayer();
                }
                canvas.drawCircle(circle.x * width, circle.y * height, radius, mCirclePaint);
            }
        }
        super.onDraw(canvas);
    }
}
