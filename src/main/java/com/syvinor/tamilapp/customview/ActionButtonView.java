/*
 * Builds an image-and-label button entirely in code and gives it a pressed look while a finger is
 * down. setAttributes stores the size, icon, label, listener, id, background pair and margins,
 * then builds the children: an icon holder as child 0 and a label as child 1. The view is its own
 * touch listener. ACTION_DOWN swaps in the pressed background and shifts both children down.
 * Leaving the bounds or a cancel restores the normal look and marks the press abandoned. An
 * ACTION_UP on a press that was not abandoned restores the look and reports the view id to the
 * listener.
 */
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
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.core.widget.TextViewCompat;

import com.syvinor.tamilapp.R;
import com.syvinor.tamilapp.manager.LayoutParamsHelper;

import callbacks.ButtonClickListener;

public class ActionButtonView extends RelativeLayout implements View.OnTouchListener {


    /**
     * Set when a press is abandoned by moving out or by cancel, so the next ACTION_UP reports no
     * click; cleared on every ACTION_DOWN.
     */
    private boolean ignore = false;
    private int mButtonHeight, mButtonWidth, mImgIcon, mId;
    private String mText;
    private ButtonClickListener mClickListener;
    /**
     * Bounds of this view in its parent's coordinates, captured on ACTION_DOWN and used by
     * ACTION_MOVE for the inside test.
     */
    private Rect rect;
    private Context mContext;
    /**
     * Index 0 is the normal background and index 1 the pressed one, read in setAttributes.
     */
    private int[] mDrawable;
    private int leftMargin, topMargin, rightMargin, bottomMargin;

    public ActionButtonView(Context context) {
        super(context);
    }

    /**
     * Called only from setAttributes. The holder must be added before the label, because onTouch
     * reaches them as child 0 and child 1. The label text size is 30% of the height, e.g. a 100 px
     * button gives 30 px.
     */
    private void initialize() {

        float textSize = (mButtonHeight * 0.3f);

        this.setOnTouchListener(this);
        this.setId(mId);
        this.setBackground(ContextCompat.getDrawable(mContext, mDrawable[0]));

        LayoutParamsHelper.INSTANCE.setLinearLayoutParams(this, mButtonWidth, mButtonHeight,
                leftMargin, topMargin, rightMargin, bottomMargin, 0);

        RelativeLayout mParentImageHolder = new RelativeLayout(mContext);
        this.addView(mParentImageHolder);

        LayoutParamsHelper.INSTANCE.setRelativeLayoutParams(mParentImageHolder, (int) (mButtonHeight * 0.81f),
                (int) (mButtonHeight * 0.89f), (int) (mButtonWidth * 0.022f), (int) (mButtonHeight * 0.038f),
                0, 0, 0, 0, 0, 0);

        // The id is ten times the button id, e.g. 5 gives 50. It must be set before the label's
        // params below, because they pass it.
        mParentImageHolder.setId(mId * 10);

        ImageView mIconImageView = new ImageView(mContext);
        mIconImageView.setBackground(ContextCompat.getDrawable(mContext, mImgIcon));

        mParentImageHolder.addView(mIconImageView);

        LayoutParamsHelper.INSTANCE.setRelativeLayoutParams(mIconImageView, (int) (mButtonHeight * 0.5f),
                (int) (mButtonHeight * 0.5f), 0, 0, 0, 0, CENTER_IN_PARENT, 0, 0, 0);

        CustomTextView mTextView = new CustomTextView(mContext);
        TextViewCompat.setTextAppearance(mTextView, R.style.CustomTextStyle);
        mTextView.setText(mText);
        mTextView.setTextColor(ContextCompat.getColor(mContext, android.R.color.white));
        mTextView.setAutoTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        mTextView.setGravity(Gravity.CENTER_VERTICAL);
        this.addView(mTextView);

        // The label is width/1.51 wide with a left margin of width/16.6, e.g. a 300 px button
        // gives 198 px and 18 px.
        LayoutParamsHelper.INSTANCE.setRelativeLayoutParams(mTextView, (int) (mButtonWidth / 1.51f), (int) (mButtonHeight / 1.127f),
                (int) (mButtonWidth / 16.6f), 0, 0, 0, CENTER_VERTICAL, 0, 1, mParentImageHolder.getId());

    }

    /**
     * The constructors build no children, so this must run before the view is shown or touched.
     * Otherwise onTouch has no backgrounds, context or listener.
     */
    public void setAttributes(Context mContext, int mButtonWidth, int mButtonHeight, ButtonClickListener mListener, int mIconImage, int mImageId, String text, int drawable, int left, int top, int right, int bottom) {
        this.mContext = mContext;
        this.mButtonHeight = mButtonHeight;
        this.mButtonWidth = mButtonWidth;
        this.mClickListener = mListener;
        this.mText = text;
        this.mImgIcon = mIconImage;
        this.mId = mImageId;
        // The typed array holds the normal and the pressed background
        TypedArray typedArray = mContext.getResources().obtainTypedArray(drawable);
        // A missing entry falls back to resource id 0 through the default argument.
        this.mDrawable = new int[]{typedArray.getResourceId(0, 0), typedArray.getResourceId(1, 0)};
        typedArray.recycle();
        this.leftMargin = left;
        this.topMargin = top;
        this.rightMargin = right;
        this.bottomMargin = bottom;
        initialize();
    }

    public ActionButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ActionButtonView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getActionMasked();
        // This listener is only registered on this layout in initialize, so v is the button
        // itself.
        ViewGroup parent = (ViewGroup) v;
        // Each child is positioned from its own layout top, so they move together. The
        // press offset is the height divided by 14.3, e.g. 100 gives about 7 px.
        int iconY = parent.getChildAt(0).getTop();
        int y = parent.getChildAt(1).getTop();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Event coordinates are relative to v, so ACTION_MOVE adds v's left and top before
                // testing against this parent-relative rect.
                rect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
                ignore = false;

                // Pressed state: switch background and shift the content down
                parent.setBackground(ContextCompat.getDrawable(mContext, mDrawable[1]));
                parent.getChildAt(0).setY(iconY + mButtonHeight / 14.3f);
                parent.getChildAt(1).setY(y + mButtonHeight / 14.3f);
                break;
            case MotionEvent.ACTION_UP:
                if (!ignore) {
                    parent.setBackground(ContextCompat.getDrawable(mContext, mDrawable[0]));
                    parent.getChildAt(0).setY(iconY);
                    parent.getChildAt(1).setY(y);
                    // The id passed is the button's own id, set from mId.
                    mClickListener.onButtonClick(parent.getId());
                } else {
                    // An abandoned press returns false here, so no click is reported.
                    return false;
                }
                break;

            case MotionEvent.ACTION_CANCEL:
                parent.setBackground(ContextCompat.getDrawable(mContext, mDrawable[0]));
                parent.getChildAt(0).setY(iconY);
                parent.getChildAt(1).setY(y);
                ignore = true;
                break;

            case MotionEvent.ACTION_MOVE:
                // Cancel the press when the finger leaves the button
                if (!rect.contains(v.getLeft() + (int) event.getX(), v.getTop() + (int) event.getY())) {
                    // For example, with v's left at 20 and event x at 150, the point tested is
                    // 170. If it falls outside the rect, the press is abandoned until the next
                    // ACTION_DOWN.
                    parent.setBackground(ContextCompat.getDrawable(mContext, mDrawable[0]));
                    parent.getChildAt(0).setY(iconY);
                    parent.getChildAt(1).setY(y);
                    ignore = true;
                    return false;
                }
                break;
        }
        return true;
    }
}
