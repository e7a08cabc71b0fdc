package com.syvinor.tamilapp.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.core.widget.TextViewCompat;

import com.syvinor.tamilapp.R;

import callbacks.ButtonClickListener;

/**
 * A button drawn from a pair of drawables (a typed array: normal, pressed) with a centred label.
 * Child 0 is the drawable, child 1 the label. A tap (or performClick) reports the button's id
 * to the ButtonClickListener given in setAttributes.
 */
public class CustomButtonView extends RelativeLayout implements View.OnTouchListener {

    private ButtonClickListener mClickListener;
    private int[] mDrawable = new int[2];
    private int mButtonHeight;
    private boolean ignore = false;
    private Rect rect;
    private ImageView mBgImageView;
    private CustomTextView mTextView;

    public CustomButtonView(Context context) {
        super(context);
        initialize();
    }

    public CustomButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public CustomButtonView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    private void initialize() {
        mBgImageView = new ImageView(getContext());
        mBgImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        addView(mBgImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        mTextView = new CustomTextView(getContext());
        TextViewCompat.setTextAppearance(mTextView, R.style.CustomTextStyle);
        mTextView.setTextColor(ContextCompat.getColor(getContext(), android.R.color.white));
        mTextView.setGravity(Gravity.CENTER);
        addView(mTextView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        setOnTouchListener(this);
    }

    /**
     * Sizes the button to width x height, sets its label, its drawables (typed array resource:
     * normal, pressed) and the label size in px; taps go to listener.
     */
    public void setAttributes(Context context, int width, int height, ButtonClickListener listener,
                              String text, int drawableArray, float textSize) {
        mClickListener = listener;
        setText(text);
        setViewParams(width, height, drawableArray, textSize);
    }

    /**
     * Resizes the button and changes its drawables and label size.
     */
    public void setViewParams(int width, int height, int drawableArray, float textSize) {
        mButtonHeight = height;
        TypedArray typedArray = getContext().getResources().obtainTypedArray(drawableArray);
        mDrawable = new int[]{typedArray.getResourceId(0, 0), typedArray.getResourceId(1, 0)};
        typedArray.recycle();
        setImage(mDrawable[0]);
        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        ViewGroup.LayoutParams params = getLayoutParams();
        if (params == null) {
            setLayoutParams(new ViewGroup.LayoutParams(width, height));
        } else {
            params.width = width;
            params.height = height;
            setLayoutParams(params);
        }
    }

    public void setText(String text) {
        mTextView.setText(text);
    }

    private void setImage(int resId) {
        mBgImageView.setImageDrawable(resId == 0 ? null : ContextCompat.getDrawable(getContext(), resId));
    }

    /**
     * A click (a tap, or an accessibility click) reports the button's id to the listener.
     */
    @Override
    public boolean performClick() {
        sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_CLICKED);
        if (mClickListener != null) {
            mClickListener.onButtonClick(getId());
            return true;
        }
        return false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        float pressOffset = mButtonHeight / 14.3f;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                rect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
                ignore = false;
                // Pressed look: the pressed drawable, the label shifted down
                setImage(mDrawable[1] != 0 ? mDrawable[1] : mDrawable[0]);
                mTextView.setTranslationY(pressOffset);
                break;
            case MotionEvent.ACTION_UP:
                setImage(mDrawable[0]);
                mTextView.setTranslationY(0);
                if (ignore) {
                    return false;
                }
                performClick();
                break;
            case MotionEvent.ACTION_MOVE:
                // The press is cancelled when the finger leaves the button
                if (rect != null && !rect.contains(v.getLeft() + (int) event.getX(), v.getTop() + (int) event.getY())) {
                    setImage(mDrawable[0]);
                    mTextView.setTranslationY(0);
                    ignore = true;
                    return false;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                setImage(mDrawable[0]);
                mTextView.setTranslationY(0);
                ignore = true;
                break;
        }
        return true;
    }
}
