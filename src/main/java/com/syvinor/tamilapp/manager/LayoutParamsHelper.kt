/*
 * Sizes and places Android views from the screen height in DeviceConfig. iconSize picks a fraction
 * of that height by aspect ratio, and the header and text sizes are fixed multiples of it; the
 * back-button helpers turn these into square sizes and padding. The params setters change the
 * view's existing layout params in place, skip any argument left at 0, and then assign them back
 * to the view. The RelativeLayout and LinearLayout helpers do nothing unless the view's params are
 * already of that type, while initParams requires MarginLayoutParams.
 */
package com.syvinor.tamilapp.manager

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import logging.BitmapCache
import com.syvinor.tamilapp.utility.DeviceConfig

object LayoutParamsHelper {

    /**
     * Uses 9.5% of DeviceConfig.Height when the ratio is below 1.5 and 12% otherwise. For example,
     * Height 1280 at ratio 1.33 gives 121, and Height 2000 at ratio 2.1 gives 240.
     */
    fun iconSize(): Int {
        return when {
            DeviceConfig.DeviceRatio < 1.5f        -> (DeviceConfig.Height * 0.095f).toInt()
            DeviceConfig.DeviceRatio >= 2f         -> (DeviceConfig.Height * 0.12f).toInt()
            else                                    -> (DeviceConfig.Height * 0.12f).toInt()
        }
    }

    fun headerHeight() = iconSize()
    /**
     * These return unrounded floats. With a header of 240 they give 108, 96, 72 and 60.
     */
    fun headerTxtSize() = headerHeight() * 0.45f
    fun primaryTxtSize() = headerHeight() * 0.4f
    fun secondaryTxtSize() = headerHeight() * 0.3f
    fun smallTxtSize() = headerHeight() * 0.25f




    /**
     * This does nothing when the view is null or is not in RelativeLayout params. The rule goes on
     * the current params object, and view.layoutParams is not assigned again.
     */
    fun addRule(view: View?, rule: Int) {
        if (view != null && view.layoutParams is RelativeLayout.LayoutParams)
        {
            (view.layoutParams as RelativeLayout.LayoutParams).addRule(rule)
        }
    }

    fun addRule(view: View?, rule: Int, anchor: Int) {
        if (view != null && view.layoutParams is RelativeLayout.LayoutParams)
        {
            (view.layoutParams as RelativeLayout.LayoutParams).addRule(rule, anchor)
        }
    }

    /**
     * Makes a square of iconSize with an equal inset on every side. Size 240 gives a padding of
     * 28.
     */
    fun backBtnParams(view: View?) {
        if (view != null && view.context != null) {
            val size = iconSize()
            initParams(view, size, size)
            padding(view, (size * 0.12f).toInt())
        }
    }

    /**
     * Makes the square 85% of the icon, pads the left by twice pad and the top by pad, and leaves
     * right and bottom at 0. Icon 240 gives size 204, pad 24, left 48 and top 24.
     */
    fun backBtnParams1(view: View?) {
        if (view != null && view.context != null) {
            val size = (iconSize() * 0.85).toInt()
            val pad = (size * 0.12f).toInt()
            initParams(view, size, size)
            padding(view, pad * 2, pad, 0, 0)
        }
    }

    /**
     * Makes the square 1.5 times the icon and puts the extra space on the right and bottom. Icon
     * 240 gives size 360, pad 28 and bottomPad 128 (360 - 204 - 28). That leaves a 204 content
     * box, the same size as backBtnParams1.
     */
    fun backBtnStandaloneParams(view: View?) {
        if (view != null && view.context != null) {
            val size = (iconSize() * 1.5f).toInt()
            val pad = (iconSize() * 0.12f).toInt()
            val bottomPad = size - (iconSize() * 0.85f).toInt() - pad
            initParams(view, size, size)
            padding(view, pad, pad, bottomPad, bottomPad)
        }
    }

    /**
     * Reads the image size as the pair (width, height) and returns 0 when the cache has none. A
     * 400x200 image with neededWidth 300 gives 150.
     */
    fun heightProportional(context: Context?, resId: Int, neededWidth: Float): Int {
        val size = BitmapCache.Companion.getImageSize(context, resId) ?: return 0
        return ((size.second.toFloat() / size.first.toInt()) * neededWidth).toInt()
    }

    /**
     * This mirrors heightProportional. A 400x200 image with neededHeight 100 gives 200.
     */
    fun widthProportional(context: Context?, resId: Int, neededHeight: Int): Int {
        val size = BitmapCache.Companion.getImageSize(context, resId) ?: return 0
        return ((size.first.toFloat() / size.second.toInt()) * neededHeight).toInt()
    }

    // A value of 0 leaves the corresponding existing layout value unchanged.
    @JvmOverloads
    fun initParams(
        view: View?, mViewWidth: Int = 0, mViewHeight: Int = 0,
        mLeftMargin: Int = 0, mTopMargin: Int = 0, mRightMargin: Int = 0, mBottomMargin: Int = 0
    ) {
        view ?: return

        // A view whose params are not MarginLayoutParams throws ClassCastException here. Because 0
        // means "keep", no size or margin can be set to 0 through this method. Negative values
        // such as MATCH_PARENT are still applied.
        with(view.layoutParams as ViewGroup.MarginLayoutParams) {
            if (mViewWidth != 0) width = mViewWidth
            if (mViewHeight != 0) height = mViewHeight
            if (mLeftMargin != 0) leftMargin = mLeftMargin
            if (mTopMargin != 0) topMargin = mTopMargin
            if (mRightMargin != 0) rightMargin = mRightMargin
            if (mBottomMargin != 0) bottomMargin = mBottomMargin
            view.layoutParams = this
        }
    }

    fun padding(view: View?, allpadding: Int) {
        padding(view, allpadding, allpadding, allpadding, allpadding)
    }

    fun paddingHorz(view: View?, horzpadding: Int) {
        padding(view, horzpadding, 0, horzpadding, 0)
    }

    fun paddingVertical(view: View?, verticalpadding: Int) {
        padding(view, 0, verticalpadding, 0, verticalpadding)
    }

    /**
     * The values go to View.setPadding as left, top, right and bottom, so they do not flip in
     * right-to-left layouts.
     */
    fun padding(view: View?, padding_Start : Int = 0, padding_Top: Int = 0, padding_End: Int = 0, padding_Bottom: Int = 0) {
        view?.setPadding(padding_Start, padding_Top, padding_End, padding_Bottom)
    }

    /**
     * This does nothing when the view is null or its params are not RelativeLayout params.
     */
    fun removeRule(view: View?, rule: Int) {
        if (view != null && view.layoutParams is RelativeLayout.LayoutParams)
        {
            (view.layoutParams as RelativeLayout.LayoutParams).removeRule(rule)
        }
    }

    /**
     * This follows the same zero-means-keep rule as initParams, but only for LinearLayout params;
     * any other params are ignored. A gravity of 0 keeps the current gravity.
     */
    @JvmOverloads
    fun setLinearLayoutParams(
        view: View?, mViewWidth: Int = 0, mViewHeight: Int = 0,
        mLeftMargin: Int = 0, mTopMargin: Int = 0, mRightMargin: Int = 0,
        mBottomMargin: Int = 0, mGravity: Int = 0
    ) {
        if (view != null && view.layoutParams is LinearLayout.LayoutParams) {

            with(view.layoutParams as LinearLayout.LayoutParams) {
                if (mViewWidth != 0) width = mViewWidth
                if (mViewHeight != 0) height = mViewHeight
                if (mLeftMargin != 0) leftMargin = mLeftMargin
                if (mTopMargin != 0) topMargin = mTopMargin
                if (mRightMargin != 0) rightMargin = mRightMargin
                if (mBottomMargin != 0) bottomMargin = mBottomMargin
                if (mGravity != 0) gravity = mGravity
                view.layoutParams = this
            }
        }
    }

    @JvmOverloads
    fun setRelativeLayoutParams(
        view: View?, mViewWidth: Int = 0, mViewHeight: Int = 0,
        mLeftMargin: Int = 0, mTopMargin: Int = 0, mRightMargin: Int = 0,
        mBottomMargin: Int = 0, rule1: Int = 0, rule2: Int = 0, rule3: Int = 0,
        anchor: Int = 0
    ): RelativeLayout.LayoutParams {
        // This is returned when the view is null or not in RelativeLayout params. It is a fresh
        // 0x0 params object attached to no view.
        var lparams = RelativeLayout.LayoutParams(0, 0)

        if (view != null && view.layoutParams is RelativeLayout.LayoutParams) {

            with(view.layoutParams as RelativeLayout.LayoutParams) {
                if (mViewWidth != 0) width = mViewWidth
                if (mViewHeight != 0) height = mViewHeight
                if (mLeftMargin != 0) leftMargin = mLeftMargin
                if (mTopMargin != 0) topMargin = mTopMargin
                if (mRightMargin != 0) rightMargin = mRightMargin
                if (mBottomMargin != 0) bottomMargin = mBottomMargin

                // rule1 and rule2 are added without an anchor, and anchor applies only to rule3.
                if (rule1 != 0) addRule(rule1)
                if (rule2 != 0) addRule(rule2)
                if (rule3 != 0) addRule(rule3, anchor)
                view.layoutParams = this
            }

            // This returns the very params object now set on the view, so a caller's later changes
            // to it reach that view.
            lparams = view.layoutParams as RelativeLayout.LayoutParams
        }
        return lparams
    }

    /**
     * Passing 0 for the other margins keeps their current values rather than clearing them.
     */
    fun setRelativeParams(view: View?,mViewWidth: Int,mViewHeight: Int) {
        setRelativeLayoutParams(
            view, mViewWidth, mViewHeight, 0, 0, 0, 0
        )
    }

    fun setRelativeParams(view: View?,mViewWidth: Int,mViewHeight: Int,mLeftMargin: Int,mTopMargin: Int) {
        setRelativeLayoutParams(
            view, mViewWidth, mViewHeight, mLeftMargin, mTopMargin, 0, 0
        )
    }

    fun setRelativeParams(view: View?,mViewWidth: Int,mViewHeight: Int,mLeftMargin: Int,mTopMargin: Int,mRightMargin: Int,mBottomMargin: Int) {
        setRelativeLayoutParams(
            view, mViewWidth, mViewHeight, mLeftMargin, mTopMargin, mRightMargin,mBottomMargin
        )
    }

    /**
     * This sets only the size and top margin and keeps the other margins as they are.
     */
    fun setRelativeTopParams(view: View?,mViewWidth: Int,mViewHeight: Int,mTopMargin: Int) {
        setRelativeLayoutParams(
            view, mViewWidth, mViewHeight, 0, mTopMargin, 0, 0
        )
    }

    /**
     * This sets only the size and right margin and keeps the other margins as they are.
     */
    fun setRelativeRightParams(view: View?,mViewWidth: Int,mViewHeight: Int,mRightMargin: Int) {
        setRelativeLayoutParams(
            view, mViewWidth, mViewHeight, 0, 0, mRightMargin, 0
        )
    }


}
