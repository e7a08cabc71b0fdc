/*
 * Draws a text label as a RelativeLayout holding two CustomTextViews: child 0 is the coloured text
 * and child 1 a white copy that is filled in only when shadow is on. SetAttributes stores the
 * values and builds both children, and setSingleLine must be called before it, because only
 * initialize reads the layout flags. SetSelectedColor and setTextAttributes later update children
 * 0 and 1 of the view they are given, so that view must have gone through SetAttributes first.
 */
package com.syvinor.tamilapp.customview;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.widget.TextViewCompat;

import com.syvinor.tamilapp.R;
import com.syvinor.tamilapp.utility.DeviceConfig;

import logging.Logger;

public class CustomTextDesign extends RelativeLayout {

    private int mColor;
    private String mText;
    private Context mContext;
    private boolean mShadow;
    private int mTextHeight;
    /**
     * Read only in initialize; true centres the text horizontally.
     */
    private Boolean isAlignCenter = true;
    private boolean isSingleLine = false;

    /**
     * This variant always turns the shadow on.
     */
    public void SetAttributes(Context context, int textHeight, String text, int color) {
        mTextHeight = textHeight;
        mText = text;
        mColor = color;
        mContext = context;
        setShadow(true);
        initialize();
    }

    public void SetAttributes(Context context, int textHeight, String text, int color, boolean isShadow) {
        mTextHeight = textHeight;
        mText = text;
        mColor = color;
        mContext = context;
        setShadow(isShadow);
        initialize();
    }

    /**
     * Changes only the text and keeps the current line settings.
     */
    public void setTextAttributes(CustomTextDesign customTextDesign, String text) {
        setTextAttributes(customTextDesign, text, false);
    }

    public CustomTextDesign(Context context) {
        super(context);
    }

    public CustomTextDesign(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomTextDesign(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Shadow radius and downward offset are 5 px on large screens and 3 px otherwise. Each call
     * adds two more children, while later lookups always use children 0 and 1.
     */
    private void initialize() {
        int shadow = DeviceConfig.DeviceScreenSize.equals("large") ? 5 : 3;
        CustomTextView txt = new CustomTextView(mContext);
        TextViewCompat.setTextAppearance(txt, R.style.CustomTextStyle);
        addView(txt);
        Logger.log("CustomHomeTabHeader ", "SetSelectedColor getHeight = " + getHeight());
        txt.setTextColor(mColor);
        txt.setText(mText);
        txt.setGravity((isAlignCenter) ? (Gravity.CENTER) : (Gravity.CENTER_VERTICAL));
        txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextHeight);
        txt.setSingleLine(isSingleLine);
        txt.setEllipsize(TextUtils.TruncateAt.END);
        // addView gave the child default RelativeLayout params, so this cast holds.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) txt.getLayoutParams();
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        // Example: a 26 px text gets a 2 px top margin.
        params.topMargin = (int) (mTextHeight * .09);
        if (isAlignCenter) {
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        }
        txt.setLayoutParams(params);

        // The copy is added even without a shadow so child index 1 always exists for
        // SetSelectedColor and setTextAttributes.
        CustomTextView txtShadow = new CustomTextView(mContext);
        TextViewCompat.setTextAppearance(txtShadow, R.style.CustomTextStyle);
        addView(txtShadow);
        if (isShadow()) {
            txtShadow.setText(mText);
            txtShadow.setGravity((isAlignCenter) ? Gravity.CENTER : Gravity.CENTER_VERTICAL);
            txtShadow.setTextColor(Color.WHITE);
            txtShadow.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextHeight);
            txtShadow.setSingleLine(isSingleLine);
            txtShadow.setEllipsize(TextUtils.TruncateAt.END);
            // The drop shadow is drawn under the coloured text, offset down by the same amount as
            // its radius.
            txt.setShadowLayer(shadow, 0, shadow, ContextCompat.getColor(getContext(), R.color.drop_shadow_color));
            params = (RelativeLayout.LayoutParams) txtShadow.getLayoutParams();
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            if (isAlignCenter) {
                params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            }
            txtShadow.setLayoutParams(params);
        }

    }

    public boolean isShadow() {
        return mShadow;
    }

    public void setShadow(boolean shadow) {
        this.mShadow = shadow;
    }

    /**
     * The shadow flag is stored on this instance but applied to the children of customTextDesign;
     * the header passes the same view for both. Without a shadow the copy is hidden and the shadow
     * layer is cleared.
     */
    public void SetSelectedColor(CustomTextDesign customTextDesign, int textHeight, String text, int color, boolean isShadow) {
        int shadow = DeviceConfig.DeviceScreenSize.equals("large") ? 5 : 3;
        setShadow(isShadow);
        Logger.log("CustomHomeTabHeader ", "SetSelectedColor mShadow = " + isShadow);
        CustomTextView txt = (CustomTextView) customTextDesign.getChildAt(0);
        txt.setTextColor(color);
        txt.setText(text);
        txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, textHeight);
        CustomTextView txtShadow = (CustomTextView) customTextDesign.getChildAt(1);
        if (isShadow()) {
            txtShadow.setText(text);
            txtShadow.setTextSize(TypedValue.COMPLEX_UNIT_PX, textHeight);
            txtShadow.setTextColor(Color.WHITE);
            txtShadow.setVisibility(VISIBLE);
            txt.setShadowLayer(shadow, 0, shadow, ResourcesCompat.getColor(getResources(), R.color.drop_shadow_color, null));
        } else {
            txtShadow.setVisibility(GONE);
            txt.setShadowLayer(0, 0, 0, Color.TRANSPARENT);
        }
    }

    /**
     * Affects only a later SetAttributes call.
     */
    public void setSingleLine(boolean isSingleLine, boolean isAlignCenter) {
        this.isSingleLine = isSingleLine;
        this.isAlignCenter = isAlignCenter;
    }

    /**
     * With isSingleLine, both copies are limited to one line and get this instance's stored text
     * size again; the text is always updated on both.
     */
    public void setTextAttributes(CustomTextDesign customTextDesign, String text, boolean isSingleLine) {
        CustomTextView txt = (CustomTextView) customTextDesign.getChildAt(0);
        CustomTextView txtShadow = (CustomTextView) customTextDesign.getChildAt(1);

        if (isSingleLine) {
            txt.setMaxLines(1);
            txtShadow.setMaxLines(1);
            txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextHeight);
            txtShadow.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextHeight);
        }
        txt.setText(text);
        txtShadow.setText(text);
    }
}
