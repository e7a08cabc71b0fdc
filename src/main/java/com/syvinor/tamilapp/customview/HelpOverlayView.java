/*
 * Shows a full-screen guided tour over a list of target views, one step per tap. Each step sits a
 * text panel, a button and an arrow beside the current target, and draws a snapshot of that target
 * over the transparent background. mCount is the step index shared by every method, the layout
 * callback and the delayed snapshot. getMargin waits for the target's layout pass and records its
 * window position and size in x, y, viewWidth and viewHeight. setPanel then uses these to place
 * the panel, and check advances mCount. Passing the last step, or meeting a target with no size,
 * ends the tour through mFinishHelpScreen.
 */
package com.syvinor.tamilapp.customview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.syvinor.tamilapp.R;
import com.syvinor.tamilapp.application.AppController;
import com.syvinor.tamilapp.manager.LayoutParamsHelper;
import com.syvinor.tamilapp.model.VideoLibrary;
import com.syvinor.tamilapp.utility.DeviceConfig;
import com.syvinor.tamilapp.utility.GeneralUtils;
import com.syvinor.tamilapp.utility.SoundUtils;

import java.util.ArrayList;

import callbacks.ButtonClickListener;
import callbacks.HelpScreenListener;
import logging.Logger;

@SuppressLint("ViewConstructor")
public class HelpOverlayView extends RelativeLayout implements View.OnClickListener, ButtonClickListener {

    /**
     * Paired with mHelpContentList by index: step i shows text i beside view i.
     */
    private final ArrayList<View> mViewList = new ArrayList<>();
    private ImageView mDummyView, mArrowImage;
    private LinearLayout mParent;
    private RelativeLayout.LayoutParams mArrowParams;
    private int mArrowHeight, mArrowWidth;
    private CustomTextView mContentTextView;
    private final ArrayList<String> mHelpContentList = new ArrayList<>();
    private int mCount = 0;
    private final HelpScreenListener mListener;
    private final Context mContext;
    private int mBtnWidth, mBtnHeight;
    private int x, y;
    /**
     * 70% of the screen width, e.g. 1000 px gives 700; the panel's text width is capped at this.
     */
    private final int mMaxBgWidth;
    private int viewWidth, viewHeight;

    /**
     * The lists are copied with addAll, so later changes to the caller's lists do not alter the
     * tour. The first step starts at once from the constructor.
     */
    public HelpOverlayView(Context context, ArrayList<View> mViewList, HelpScreenListener listener, ArrayList<String> mDescList) {
        super(context);
        this.mViewList.addAll(mViewList);
        this.mHelpContentList.addAll(mDescList);
        this.mListener = listener;
        mContext = context;
        mMaxBgWidth =(int)(DeviceConfig.Width * 0.7f);
        mCreateHelpPanel();
    }

    /**
     * With three targets, taps at steps 0 and 1 move on to 1 and 2, and a tap at step 2 finishes.
     * Clearing the snapshot first keeps the old target's image from showing while the next one is
     * measured.
     */
    private void check() {
        SoundUtils.playSound(R.raw.gamebuttonclicked);
        if (mCount >= mViewList.size() - 1) {
            mFinishHelpScreen();
        } else {
            mCount = mCount + 1;
            mDummyView.setBackground(null);
            getMargin();
        }

    }

    /**
     * Resets x and y, then registers a one-shot global layout listener on the current target. The
     * listener removes itself on every path. A null target, or a step with no text, is skipped to
     * the next step, or ends the tour if it is the last.
     */
    private void getMargin() {
        x = 0;
        y = 0;
        if (mViewList.size() > 0 && mViewList.get(mCount) != null && mCount < mHelpContentList.size() && mCount < mViewList.size()) {
            // Wait for the target view to be laid out before measuring its position
            mViewList.get(mCount).getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (mViewList.get(mCount).getVisibility() == View.VISIBLE) {
                        int location[] = new int[2];
                        mViewList.get(mCount).getLocationInWindow(location);
                        x = location[0];
                        y = location[1];
                        viewWidth = mViewList.get(mCount).getWidth();
                        viewHeight = mViewList.get(mCount).getHeight();

                        // A target with no size ends the whole tour instead of skipping only this
                        // step.
                        if (viewWidth <= 0 || viewHeight <= 0) {
                            mViewList.get(mCount).getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            mFinishHelpScreen();
                        } else {
                            setPanel();
                            mViewList.get(mCount).getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    } else {
                        // A target that is not visible is made visible, and the step is retried
                        // with a new listener that measures it on a later layout pass.
                        mViewList.get(mCount).setVisibility(View.VISIBLE);
                        mViewList.get(mCount).getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        getMargin();
                    }
                }
            });
        } else {
            if (mCount >= mViewList.size() - 1) {
                mFinishHelpScreen();
            } else {
                mCount = mCount + 1;
                getMargin();

            }

        }
    }

    /**
     * Children are added in this order: snapshot holder, panel, arrow. In a RelativeLayout later
     * children draw on top, so the snapshot stays beneath the panel and arrow. Both panel and
     * arrow start GONE until the first setPanel.
     */
    private void initializeView() {
        setOnClickListener(this);
        setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT
                , RelativeLayout.LayoutParams.MATCH_PARENT));
        setBackground(ResourcesCompat.getDrawable(AppController.getInstance().getResources(), R.drawable.bg_transparent, null));
        mDummyView = new ImageView(mContext);
        addView(mDummyView);

        mParent = new LinearLayout(mContext);
        addView(mParent);
        mParent.setGravity(Gravity.CENTER);
        mParent.setOrientation(LinearLayout.VERTICAL);

        mArrowImage = new ImageView(mContext);

        Drawable drawableArrow = ResourcesCompat.getDrawable(AppController.getInstance().getResources(), R.drawable.triangle_top, null);
        mArrowWidth = (int) (DeviceConfig.Width / 36.9f);
        // The arrow height keeps the drawable's aspect ratio, e.g. a 30 px width on a 60x40
        // drawable gives 20 px.
        mArrowHeight = (int) (((float) mArrowWidth / (drawableArrow != null ? drawableArrow.getIntrinsicWidth() : 0)) * (drawableArrow != null ? drawableArrow.getIntrinsicHeight() : 0));
        addView(mArrowImage);
        mArrowParams = new RelativeLayout.LayoutParams(mArrowWidth, mArrowHeight);
        mArrowImage.setLayoutParams(mArrowParams);

        mParent.setVisibility(GONE);
        mArrowImage.setVisibility(GONE);

        mContentTextView = new CustomTextView(mContext);
        mParent.addView(mContentTextView);
        // Tapping anywhere on the panel advances the tour just like the button.
        mParent.setOnClickListener(v -> check());
        mContentTextView.setTextColor(ContextCompat.getColor(mContext, R.color.id_help_screen_indicator));
        mContentTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (DeviceConfig.Width * 0.025f));

        CustomButtonView mBtnOk = new CustomButtonView(mContext);
        mParent.addView(mBtnOk);

        Drawable drawable = ResourcesCompat.getDrawable(AppController.getInstance().getResources(), R.drawable.btn_download_normal, null);
        mBtnWidth = (int) (DeviceConfig.Width / 9f);
        // The button is 1/9 of the screen width, and its height follows the drawable's aspect
        // ratio in the same way as the arrow.
        mBtnHeight = (int) (((float) mBtnWidth / (drawable != null ? drawable.getIntrinsicWidth() : 0)) * (drawable != null ? drawable.getIntrinsicHeight() : 0));
        mBtnOk.setAttributes(mContext, mBtnWidth, mBtnHeight,this,
                mContext.getResources().getString(R.string.al_got_it_btn),
                R.array.drawable_small_pink, (int) ((mBtnHeight) * 0.45f));

        // Widen the button when its label does not fit
        int width = GeneralUtils.getWidthOfText((TextView) mBtnOk.getChildAt(1), mContext.getResources().getString(R.string.al_got_it_btn));
        // The label is measured on the button's child 1. When it is wider than the button, the
        // width becomes the text width, the height follows another drawable's ratio, and
        // setViewParams applies the new size and text size.
        if (width > mBtnWidth) {
            Drawable drawable1 = ResourcesCompat.getDrawable(AppController.getInstance().getResources(), R.drawable.ic_pink_normal, null);
            mBtnWidth = width;
            mBtnHeight = (int) (((float) mBtnWidth / (drawable1 != null ? drawable1.getIntrinsicWidth() : 0)) * (drawable1 != null ? drawable1.getIntrinsicHeight() : 0));

            int textSize = (int) GeneralUtils.getFitTextSize(new TextPaint(Paint.ANTI_ALIAS_FLAG), mBtnWidth, mContext.getResources().getString(R.string.al_got_it_btn), (int) (mBtnHeight * 0.25f));
            mBtnOk.setViewParams(mBtnWidth, mBtnHeight, R.array.pink_drawable, textSize);
        }

        // The vertical margins are the button height divided by 4.1, e.g. 41 px gives 10 px.
        LayoutParamsHelper.INSTANCE.setLinearLayoutParams(mBtnOk,
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT,
                0, (int) (mBtnHeight / 4.1f), 0, (int) (mBtnHeight / 4.1f));

    }

    /**
     * Draws v into a bitmap of the size recorded by getMargin. With no recorded size it ends the
     * tour and returns null.
     */
    private Bitmap loadBitmapFromView(View v) {
        if (viewWidth <= 0 || viewHeight <= 0) {
            viewWidth = mViewList.get(mCount).getWidth();
            viewHeight = mViewList.get(mCount).getHeight();
            mFinishHelpScreen();
            return null;
        }
        Bitmap b = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        v.draw(c);
        return b;
    }

    private void mCreateHelpPanel() {
        this.bringToFront();
        initializeView();
        getMargin();
    }

    /**
     * Reached from check, getMargin, the layout callback and loadBitmapFromView. It resets the
     * step to 0, hides the overlay, clears the VideoLibrary help-view list and notifies the
     * listener.
     */
    private void mFinishHelpScreen() {
        mCount = 0;
        DisableView();
        VideoLibrary.getInstance().getmHelpView().clear();
        mListener.mDoAfterHelpScreen();
    }

    private void setPanel() {
        Rect rectangle = new Rect();
        mContentTextView.setText(mHelpContentList.get(mCount));
        // 17 is Gravity.CENTER, horizontal and vertical centring combined.
        mContentTextView.setGravity(17);
        Paint textPaint = mContentTextView.getPaint();
        textPaint.getTextBounds(mContentTextView.getText().toString(), 0, mContentTextView.getText().length(), rectangle);
        // Despite its name, this holds the width of the whole text measured as a single line.
        int height = rectangle.width();

        // Panel width: text width bounded by the button width and the maximum background width
        int max = (height > mMaxBgWidth) ? mMaxBgWidth : ((height < (mBtnWidth))) ? mBtnWidth : (height);
        // With a 120 px button and a 700 px cap, text of 500 gives a 600 px panel, text of 900
        // gives 840, and text of 80 gives 144.
        int mWidth = (int) (max * 1.2f);

        int mArrowXPos, mArrowYPos, mBgXPos, mBgYPos;

        LayoutParamsHelper.INSTANCE.setLinearLayoutParams(mContentTextView, (int) (mWidth * 0.95), LinearLayout.LayoutParams.WRAP_CONTENT,
                0, (int) (mBtnHeight / 4.1f));

        LayoutParamsHelper.INSTANCE.setRelativeLayoutParams(mParent, mWidth,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        // Views in the lower half get the panel above them, others below
        if (y > (DeviceConfig.Height / 2)) {

            mArrowImage.setBackground(ResourcesCompat.getDrawable(AppController.getInstance().getResources(), R.drawable.triangle_bottom, null));
            mArrowXPos = (x + viewWidth / 2) - mArrowWidth / 2;
            mArrowYPos = y - mArrowHeight;

            // The arrow sits just above the target, and the panel sits above the arrow with a 10%
            // arrow-height overlap. Before the panel has been measured its height reads 0, so
            // viewHeight plus 1.9 arrow heights is used instead. For example, y 600 with a 20 px
            // arrow and a 200 px panel gives an arrow at 580 and a panel at 382.
            mBgYPos = (int) (mArrowYPos - (mParent.getHeight() == 0 ? (int) (viewHeight + (mArrowHeight * 1.9f)) : mParent.getHeight()) + mArrowHeight * 0.1f);
        } else {
            mArrowImage.setBackground(ResourcesCompat.getDrawable(AppController.getInstance().getResources(), R.drawable.triangle_top, null));

            mArrowXPos = (x + viewWidth / 2) - mArrowWidth / 2;
            mArrowYPos = y + viewHeight;
            // The arrow sits below the target, and the panel starts just inside the arrow's
            // bottom. For example, y 100, height 50 and a 20 px arrow give an arrow at 150 and a
            // panel at 168.
            mBgYPos = (int) (mArrowYPos + mArrowHeight - mArrowHeight * 0.1f);

        }

        // Keep the panel horizontally within the screen
        if ((mArrowXPos - mWidth) < 0 && (mArrowXPos + mWidth) > DeviceConfig.Width) {
            // The first two branches centre the panel on the arrow tip, e.g. arrow x 490, arrow
            // width 20 and panel 600 give 200; the first branch also clamps at 0. Near the right
            // edge the panel's right side lines up with the target's right side, inset by 10% of
            // the button height. Otherwise it starts at the target's left plus that inset, unless
            // the target is wider than the panel.
            mBgXPos = ((mArrowXPos + mArrowWidth / 2) - mWidth / 2);
            if (mBgXPos < 0) {
                mBgXPos = 0;
            }
        } else if ((mArrowXPos - mWidth) > 0 && (mArrowXPos + mWidth) < DeviceConfig.Width) {
            mBgXPos = ((mArrowXPos + mArrowWidth / 2) - mWidth / 2);
        } else if ((mArrowXPos + mWidth) > DeviceConfig.Width) {
            mBgXPos = (int) (x + viewWidth - mWidth - mBtnHeight * 0.10f);
        } else {
            if (viewWidth > mWidth) {
                mBgXPos = (mArrowXPos + mArrowWidth / 2) - mWidth / 2;
            } else {
                mBgXPos = (int) (x + mBtnHeight * 0.10f);

            }
        }

        // The first step places the panel and arrow directly. Later steps animate both to their
        // new positions over 300 ms with an overshoot.
        if (mParent.getVisibility() != View.VISIBLE) {
            mArrowParams.leftMargin = mArrowXPos;
            mArrowParams.topMargin = mArrowYPos;
            mArrowImage.setLayoutParams(mArrowParams);
            mParent.setX(mBgXPos);
            mParent.setY(mBgYPos);
            mParent.setVisibility(View.VISIBLE);
            mArrowImage.setVisibility(View.VISIBLE);
        } else {
            mArrowImage.animate()
                    .x(mArrowXPos)
                    .y(mArrowYPos)
                    .setDuration(300)
                    .setInterpolator(new OvershootInterpolator())
                    .start();
            mParent.animate()
                    .x(mBgXPos)
                    .y(mBgYPos)
                    .setDuration(300)
                    .setInterpolator(new OvershootInterpolator())
                    .start();
        }
        mArrowImage.setVisibility(VISIBLE);
        Logger.log("Help", "mArrowWidth Left " + mArrowXPos + ", " + mArrowYPos + ", " + mArrowWidth + ", " + mArrowHeight);

        // Sizes and places the snapshot holder at the target's window position, so the bitmap
        // posted below lines up over the target.
        LayoutParamsHelper.INSTANCE.setRelativeLayoutParams(mDummyView, (viewWidth), (viewHeight), x == 0 ? 1 : x, (y));

        // Draw a snapshot of the highlighted view over the dimmed background
        final int step = mCount;
        new Handler().postDelayed(() -> {
            // The snapshot is taken 50 ms later, after the target has had a chance to draw, and
            // is skipped if another step has been shown meanwhile.
            if (step != mCount) {
                return;
            }
            BitmapDrawable background = new BitmapDrawable(mContext.getResources(), loadBitmapFromView(mViewList.get(mCount)));
            mDummyView.setBackground(background);
        }, 50);

        // The panel background is set on every step, after its position.
        mParent.setBackground(ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.drawable_rounded_corner_help, null));

    }

    private void DisableView() {
        setVisibility(GONE);
    }

    /**
     * Registering this listener makes the overlay clickable, so taps outside the panel are
     * consumed and do nothing.
     */
    @Override
    public void onClick(View v) {

    }

    /**
     * Called by the panel's button; the id is ignored and the tour advances one step.
     */
    @Override
    public void onButtonClick(int id) {
        check();
    }
}
