/*
 * Callbacks for clicks on a left icon and a right icon.
 */
package com.syvinor.tamilapp.coloringbook.customview;

public interface IconClickListener {
    void onLeftIconClicked();

    void onRightIconClicked();
}
