/*
 * Animates views with a linear interpolator and a hardware layer, taking the duration in
 * milliseconds from the view's size in dp. The three fields are scratch values that each call
 * overwrites.
 */
package com.syvinor.tamilapp.animation;

import android.view.View;
import android.view.animation.LinearInterpolator;

public class ViewAnimator {

    int mHeight;
    int mWidth;
    int mAnimDuration;

    public ViewAnimator() {

    }

    /**
     * Duration is the larger of width and height in dp, so a 600×400 px view at density 2 fades
     * over 300 ms; a view not yet laid out has size 0 and changes at once.
     */
    public void setAlphaAnim(final View view, float alpha) {
        mWidth = (int) (view.getWidth() / (view.getContext().getResources().getDisplayMetrics().density));
        mHeight = (int) (view.getHeight() / (view.getContext().getResources().getDisplayMetrics().density));

        mAnimDuration = Math.max(mWidth, mHeight);

        view.animate()
                .alpha(alpha)
                .setDuration(mAnimDuration)
                .setInterpolator(new LinearInterpolator())
                .withLayer()
                .start();
    }

    /**
     * Height in dp sets the duration. A position of exactly 0 slides the view back in and makes it
     * visible when the animation starts; any other offset slides it out and sets it GONE only when
     * the animation ends, so the motion stays visible.
     */
    public void setTransitionAnim(final View view, float position, float alpha) {
        mHeight = (int) (view.getHeight() / (view.getContext().getResources().getDisplayMetrics().density));
        mAnimDuration = mHeight;

        if (position == 0) {
            view.animate().translationY(position).alpha(alpha).setDuration(mAnimDuration).withStartAction(new Runnable() {
                @Override
                public void run() {
                    view.setVisibility(View.VISIBLE);
                }
            }).setInterpolator(new LinearInterpolator()).withLayer().start();
        } else {
            view.animate().translationY(position).alpha(alpha).setDuration(mAnimDuration).withLayer().withEndAction(new Runnable() {
                @Override
                public void run() {
                    view.setVisibility(View.GONE);
                }
            }).setInterpolator(new LinearInterpolator()).withLayer().start();
        }
    }
}
