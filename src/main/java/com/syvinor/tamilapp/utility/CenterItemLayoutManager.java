/*
 * Centres a short row of fixed-width items by reporting equal left and right padding; longer rows
 * keep the normal padding.
 */
package com.syvinor.tamilapp.utility;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

public class CenterItemLayoutManager extends LinearLayoutManager {

    private final int numItems;
    private final int itemWidth;
    private final int parentWidth;

    public CenterItemLayoutManager(Context context, int orientation, int parentWidth, int itemWidth, int numItems) {
        super(context, orientation, false);
        this.parentWidth = parentWidth;
        this.itemWidth = itemWidth;
        this.numItems = numItems;
    }

    @Override
    public int getPaddingLeft() {
        int totalWidth = numItems * itemWidth;

        // For example, parent 1000 and three items of 200 give a total of 600, so each side gets
        // round(500 - 300) = 200. A total of 1000 or more falls back to super.
        if (totalWidth >= parentWidth) {
            return super.getPaddingLeft();
        }

        // center
        return Math.round(parentWidth / 2.0f - totalWidth / 2.0f);
    }

    @Override
    public int getPaddingRight() {
        return getPaddingLeft();
    }
}
