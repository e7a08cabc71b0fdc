/*
 * A centred microphone button with pulsing circle ripples behind it and a prompt label near the
 * bottom. init builds the views: ripple views sized from the icon, three scale and alpha animators
 * per ripple gathered into one AnimatorSet, the clickable mic image, and the label.
 * startRippleAnimation and stopRippleAnimation toggle the set behind a running flag. onClick uses
 * that flag so the listener fires only while no ripple is running.
 */
package com.syvinor.tamilapp.customview;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.syvinor.tamilapp.R;
import com.syvinor.tamilapp.utility.DeviceConfig;

import logging.Logger;

import java.util.ArrayList;

public class RippleBackground extends RelativeLayout implements View.OnClickListener {

    /**
     * Holds three animators per ripple (scale X, scale Y and alpha), all played together.
     */
    private ArrayList<Animator> animatorList;
    CustomTextView mMicTxt;
    private Paint paint;
    private AnimatorSet animatorSet;
    private RelativeLayout.LayoutParams rippleParams;
    /**
     * Overwritten in init with the mic icon's computed width.
     */
    private float rippleRadius = 100;
    private boolean animationRunning = false;
    private int rippleDurationTime = 1000;
    /**
     * Number of ripple circles; ripple i starts i × rippleDurationTime ms late.
     */
    private int rippleAmount = 2;
    private float rippleScale = 5;
    MicClickListener micIconPressed;
    private ArrayList<RippleView> rippleViewList = new ArrayList<>();

    public RippleBackground(Context context) {
        super(context);
    }

    private void init(Context context, AttributeSet attrs) {
        // Skips the whole build in the layout preview, and fails fast if there are no XML
        // attributes.
        if (isInEditMode())
            return;

        if (null == attrs) {
            throw new IllegalArgumentException("Attributes should be provided to this view,");
        }

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);

        Drawable mImage = ContextCompat.getDrawable(getContext(), R.drawable.ic_mic_big);
        // The icon height is screen height / 8.6, and the width keeps the drawable's aspect ratio:
        // with a height of 1720, the icon is 200 tall, and a 100×80 intrinsic drawable yields a
        // width of 160.
        int mMicIconHeight = (int) (DeviceConfig.Height / 8.6);
        int mMicIconWidth = (int) (mMicIconHeight / (float) (mImage != null ? mImage.getIntrinsicHeight() : 0) * mImage.getIntrinsicWidth());
        rippleRadius = mMicIconWidth;


        // Each ripple box is 1.4 × the icon width (224 px in that example) and is centred; -1
        // equals RelativeLayout.TRUE.
        rippleParams = new RelativeLayout.LayoutParams((int) (rippleRadius * 1.4), (int) (rippleRadius * 1.4));
        rippleParams.addRule(CENTER_IN_PARENT, -1);
        Logger.debug("onResults ", "DeviceMatrix.Height " + DeviceConfig.Height);
        Logger.debug("onResults ", "DeviceMatrix.Width " + DeviceConfig.Width);
        Logger.debug("onResults ", "rippleRadius " + rippleRadius);
        Logger.debug("onResults ", "DeviceMatrix.mMicIconHeight " + mMicIconHeight);
        Logger.debug("onResults ", "DeviceMatrix.mMicIconWidth " + mMicIconWidth);

        animatorSet = new AnimatorSet();
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());

        animatorList = new ArrayList<>();
        for (int i = 0; i < rippleAmount; i++) {
            RippleView rippleView = new RippleView(getContext());
            addView(rippleView, rippleParams);
            rippleViewList.add(rippleView);
            // Each ripple scales from 2× to 5× its box and back, since REVERSE mode makes one full
            // pulse take two durations.
            final ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(rippleView, "ScaleX", 2.0f, rippleScale);
            scaleXAnimator.setRepeatCount(ObjectAnimator.INFINITE);
            scaleXAnimator.setRepeatMode(ObjectAnimator.REVERSE);
            // A delay of one duration puts the second ripple half a pulse behind the first, so one
            // grows while the other shrinks.
            scaleXAnimator.setStartDelay(i * rippleDurationTime);
            scaleXAnimator.setDuration(rippleDurationTime);
            animatorList.add(scaleXAnimator);
            final ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(rippleView, "ScaleY", 2.0f, rippleScale);
            scaleYAnimator.setRepeatCount(ObjectAnimator.INFINITE);
            scaleYAnimator.setRepeatMode(ObjectAnimator.REVERSE);
            scaleYAnimator.setStartDelay(i * rippleDurationTime);
            scaleYAnimator.setDuration(rippleDurationTime);
            animatorList.add(scaleYAnimator);

            // Opacity drops from 0.3 to 0.1 as a ripple grows and rises again as it shrinks.
            final ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(rippleView, "Alpha", 0.3f, 0.1f);
            alphaAnimator.setRepeatCount(ObjectAnimator.INFINITE);
            alphaAnimator.setRepeatMode(ObjectAnimator.REVERSE);
            alphaAnimator.setStartDelay(i * rippleDurationTime);
            alphaAnimator.setDuration(rippleDurationTime);
            animatorList.add(alphaAnimator);
        }

        animatorSet.playTogether(animatorList);

        ImageView mMicImg = new ImageView(getContext());
        // onClick recognises the mic image by this id of 0.
        mMicImg.setId(0);
        mMicImg.setBackground(mImage);
        RelativeLayout.LayoutParams mMicImgLayoutPrm = new LayoutParams((int) mMicIconWidth, mMicIconHeight);
        mMicImgLayoutPrm.addRule(CENTER_IN_PARENT, RelativeLayout.TRUE);
        mMicImg.setLayoutParams(mMicImgLayoutPrm);
        mMicImg.setOnClickListener(this);
        addView(mMicImg);

        mMicTxt = new CustomTextView(getContext());
        mMicTxt.setTextColor(Color.WHITE);
        // The label is 36% of the icon height in px, and CustomTextView.setTextSize shrinks it
        // further for Tamil.
        mMicTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, mMicIconHeight * 0.36f);
        mMicTxt.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams mMicTxtParam = new LayoutParams(-2, -2);
        // The label is 95% of the screen width, centred, and sits 9% of the screen height above
        // the bottom.
        mMicTxtParam.width = (int) (DeviceConfig.Width * 0.95f);
        mMicTxtParam.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
        mMicTxtParam.bottomMargin = ((int) (DeviceConfig.Height * 0.09f));
        mMicTxtParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        mMicTxt.setLayoutParams((RelativeLayout.LayoutParams) mMicTxtParam);
        addView(mMicTxt);
        // Shows the default prompt rather than the retry message.
        setText(false);

    }

    @Override
    public void onClick(View view) {
        // Forwards the press only when a listener is set and the ripples are idle.
        if (view.getId() == 0 && null != micIconPressed && !isRippleAnimationRunning()) {
            micIconPressed.MicClicked();
        }
    }

    public void setText(boolean isMicClicked) {

        // true selects the failed-search message and false the standard voice prompt.
        String retryMsg = isMicClicked ? getContext().getString(R.string.search_voice_failed_msg_1) : getContext().getString(R.string.search_voice_msg);
        mMicTxt.setText(retryMsg);

    }

    public void startRippleAnimation() {
        if (!isRippleAnimationRunning()) {
            // Ripple views are created invisible, so they are revealed just before the set starts;
            // the guard keeps a running set from being restarted.
            for (RippleView rippleView : rippleViewList) {
                rippleView.setVisibility(VISIBLE);
            }
            animatorSet.start();
            animationRunning = true;
        }
    }

    public void stopRippleAnimation() {
        if (isRippleAnimationRunning()) {
            animatorSet.end();
            // Clearing the flag lets a later start run again and re-enables mic clicks.
            animationRunning = false;
        }
    }

    public RippleBackground(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context, attrs);
    }

    public RippleBackground(Context context,
                            AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context, attrs);
    }

    public boolean isRippleAnimationRunning() {
        return animationRunning;
    }

    public void setListener(MicClickListener listener) {
        this.micIconPressed = listener;
    }

    public interface MicClickListener {
        public void MicClicked();
    }

    /**
     * A view which will be animated.
     */
    private class RippleView extends View {

        public RippleView(Context context) {
            super(context);
            this.setVisibility(View.INVISIBLE);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Draws a circle inscribed in the view's smaller side, using the shared white fill
            // paint; the animators supply its scale and opacity.
            int radius = (Math.min(getWidth(), getHeight())) / 2;
            canvas.drawCircle(radius, radius, radius, paint);
        }
    }
}
