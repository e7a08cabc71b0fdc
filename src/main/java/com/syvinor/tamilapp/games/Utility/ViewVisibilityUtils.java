/*
 * Null-tolerant helpers that show or hide a View, changing its visibility only when the current
 * state differs from the requested one.
 */
package com.syvinor.tamilapp.games.Utility;

import android.view.View;

public class ViewVisibilityUtils {

    /**
     * Hides with GONE, so the view also gives up its space in the layout; an INVISIBLE view is
     * left as it is when hiding.
     */
    public static void showHideView(View view, boolean isToBeVisible) {

        if (view == null) {
            return;
        }
        if (isToBeVisible) {

            if (view.getVisibility() == View.GONE || view.getVisibility() == View.INVISIBLE) {

                view.setVisibility(View.VISIBLE);
            }
        } else {
            if (view.getVisibility() == View.VISIBLE) {

                view.setVisibility(View.GONE);
            }
        }
    }

    public static void showInvisibleView(View view, boolean isToBeVisible) {

        if (view == null) {
            return;
        }
        if (isToBeVisible) {

            if (view.getVisibility() == View.GONE || view.getVisibility() == View.INVISIBLE) {

                view.setVisibility(View.VISIBLE);
            }
        } else {
            // GONE is included here, so a gone view becomes INVISIBLE and takes up its layout
            // space again.
            if (view.getVisibility() == View.VISIBLE || view.getVisibility() == View.GONE) {

                view.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * A null view counts as not visible, and only VISIBLE returns true: INVISIBLE and GONE both
     * give false.
     */
    public static boolean WidgetVisible(View view) {

        if (view == null) {
            return false;
        }

        return view.getVisibility() == View.VISIBLE ? true : false;
    }


}
