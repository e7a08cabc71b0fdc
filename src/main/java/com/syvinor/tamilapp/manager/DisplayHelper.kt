package com.syvinor.tamilapp.manager

import android.content.Context
import android.view.WindowManager
import android.view.WindowManager.LayoutParams
import android.widget.PopupWindow
import com.syvinor.tamilapp.utility.DeviceConfig

/**
 * A DisplayHelper class used to manage different Display.
 */
object DisplayHelper {

    /**
     * Function use to change dim amount of the popup window.
     *
     * @param popupWindow : popupWindow as input
     * @param dimAmount   : dimAmount as input
     */
    fun setDimBackground(popupWindow: PopupWindow, dimAmount: Float) {
        val container = popupWindow.contentView.rootView
        if (container != null) {
            val context = container.context
            val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            // The cast expects the root to be attached to a window, so the popup should be
            // showing.
            val p = container.layoutParams as LayoutParams
            // Adds FLAG_DIM_BEHIND to the window's existing flags.
            p.flags = p.flags or LayoutParams.FLAG_DIM_BEHIND
            // Range 0 to 1, where 0 shows no dimming and 1 fully darkens what is behind.
            p.dimAmount = dimAmount
            wm.updateViewLayout(container, p)
        }
    }

    fun isTablet(): Boolean {
        return DeviceConfig.DeviceScreenSize == "large"
    }
}
