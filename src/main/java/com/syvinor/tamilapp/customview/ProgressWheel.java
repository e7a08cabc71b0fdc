/*
 * A ProgressBar whose indeterminate drawable is tinted by MULTIPLY, first with a rim colour
 * resource and later with any colour passed to setProgressColor. setSize stores a width and height
 * and hands them to a layout helper as relative-layout parameters.
 */
package com.syvinor.tamilapp.customview;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.syvinor.tamilapp.R;
import com.syvinor.tamilapp.manager.LayoutParamsHelper;

public class ProgressWheel extends ProgressBar {
    private int width = 100;
    private int height = 100;
    /**
     * Field initialisers run after the ProgressBar constructor returns, so resources are available
     * and the colour is set before init() reads it.
     */
    private int rimColor = getResources().getColor(R.color.progress_rim_color);

    public ProgressWheel(Context context) {
        super(context);
        init();
    }

    private void init() {
        getIndeterminateDrawable().setColorFilter(rimColor, PorterDuff.Mode.MULTIPLY);
        // Progress is measured on a scale of 0 to 100.
        setMax(100);
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
        applySize();
    }

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void applySize() {
        LayoutParamsHelper.INSTANCE.setRelativeLayoutParams(this, width, height);
    }

    public void setProgressColor(int color)
    {
        getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
    }
}
