/*
 * A text view that scales its text size and line spacing when the locale language is "ta", and can
 * set a bundled font from a boolean XML attribute. The attribute constructor reads the attribute,
 * picks bold or normal style, records whether the API level is Q or higher, then applies line
 * spacing. setTextSize uses that API flag to pick the shrink factor. setAutoTextSize applies a
 * fixed 0.963 factor and configures uniform autosizing from 10% to 100% of the resulting size.
 */
package com.syvinor.tamilapp.customview;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Build;
import android.text.StaticLayout;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import androidx.annotation.ColorInt;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.widget.TextViewCompat;

import com.syvinor.tamilapp.R;

import localization.LanguageUtils;
import logging.ActivityState;
import logging.Logger;
import ui.resources.StyleableAttributes;

public class CustomTextView extends AppCompatTextView {
    boolean mNegativeLineSpacing;
    private static final String tag = "CustomTextView";
    private boolean isVideoLangChange = false;
    private StaticLayout mStaticLayout;
    private boolean isBuildVersionQ = false;
    public CustomTextView(Context context) {
        super(context);
        init();
    }

    /**
     * Converts dp to px with densityDpi / 160; at 480 dpi, 10 dp becomes 30 px.
     */
    public static float convertDpToPixel(Context context, float dp) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float mpx = (float) (dp * (metrics.densityDpi / 160f));
        return mpx;
    }

    /**
     * Inverse of convertDpToPixel: at 480 dpi, 30 px becomes 10 dp.
     */
    public static float convertPixelsToDp(Context context, float px) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float dp = (float) (px / (metrics.densityDpi / 160f));
        return dp;
    }

    /**
     * Tamil text gets a 1.2 line-height multiplier and every other language 1.1, with no extra
     * spacing added.
     */
    private void init() {
        if (LanguageUtils.getLocaleLanguage().equals("ta"))
            setLineSpacing(0, (float) 1.2);
        else
            setLineSpacing(0, (float) 1.1);
    }

    /**
     * Calls super.setTextSize directly, so the API-dependent factor of the override is skipped and
     * Tamil always gets 0.963; for example, 40 becomes 38 after truncation.
     */
    public void setAutoTextSize(int unit, float textSize) {

        int displayTextSize = (int) textSize;
        if (LanguageUtils.getLocaleLanguage().equals("ta")) {
            displayTextSize = (int) (textSize * 0.963f);
        }
        Logger.debug(tag, "setTypefaces Display language sizes " + displayTextSize);
        super.setTextSize(unit, displayTextSize);
        ActivityState.DensityConverter densityConverter = ActivityState.densityConverter;
        // The lower autosize bound is 10% of the display size converted to dp, raised to at least
        // 1.
        float minTextSize = densityConverter.convertPixelsToDp(getContext(), (float) (displayTextSize * 0.1));
        if (minTextSize < 1) {
            minTextSize = 1;
        }
        // If the converted upper bound is 1 or less, it is replaced by 10.
        float maxTextSize = densityConverter.convertPixelsToDp(getContext(), (float) displayTextSize);
        if (maxTextSize <= 1) {
            maxTextSize = 10;
        }
        float stepTextSize = 1;
        if (stepTextSize < 1) {
            stepTextSize = 1;
        }

        // The last argument 1 is TypedValue.COMPLEX_UNIT_DIP, so the bounds and the step are read
        // as dp.
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(this, (int) minTextSize, (int) maxTextSize, (int) stepTextSize, 1);
    }


    public void setShadow(@ColorInt int shadowColor) {

        float txtSize = getTextSize();
        // Shadow geometry follows the current pixel text size: at 50 px, the radius is 4 and the
        // downward offset is 3.75.
        float radius = txtSize * 0.08f;
        float dy = txtSize * 0.075f;
        Logger.info("CustomTextSize", "txtSize " + txtSize);
        Logger.info("CustomTextSize", "radius " + radius);
        Logger.info("CustomTextSize", "dy " + dy);
        setShadowLayer(radius, 0, dy, shadowColor);
    }

    @Override
    public void setTextSize(int unit, float size) {

        // Every size is truncated to a whole number; 14.5 becomes 14 in any language.
        int displayTextSize = (int) size;
        if (LanguageUtils.getLocaleLanguage().equals("ta")) {
            // For Tamil, 40 becomes 34 on Q or higher (34.8 truncated) and 38 below Q; the
            // one-argument constructor never sets the flag, so it stays false there.
            displayTextSize = (int) (size * (isBuildVersionQ ? 0.87f : 0.963f));
        }
        Logger.debug(tag, "setTypefaces Display language sizes " + displayTextSize);
        super.setTextSize(unit, displayTextSize);
    }

    private void init(AttributeSet attrs) {

        TypedArray ta = getContext().obtainStyledAttributes(attrs, StyleableAttributes.CustomTextView, 0, 0);
        if (ta != null) {
            // Index 0 of the styleable array holds the flag that enables the font switch.
            isVideoLangChange = ta.getBoolean(0, isVideoLangChange);
            ta.recycle();
        }
        if (isVideoLangChange) {
            // Both branches use the same font and differ only in bold versus normal style.
            if (LanguageUtils.getLanguage().equals("tamil")) {
                Logger.debug(tag, "setTypefaces tamil");
                setTypeface(ResourcesCompat.getFont(getContext(), (R.font.vagroundedblackssibold)), Typeface.BOLD);
            } else {
                Logger.debug(tag, "setTypefaces others");
                setTypeface(ResourcesCompat.getFont(getContext(), R.font.vagroundedblackssibold), Typeface.NORMAL);
            }
        }
        isBuildVersionQ = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
        init();
    }

    public void setText(String txt) {
        super.setText(txt);
    }

}
