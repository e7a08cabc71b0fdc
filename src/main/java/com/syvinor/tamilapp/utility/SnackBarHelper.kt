/*
 * Builds a message popup and shows it at the bottom of an activity's content view. The method
 * checks its inputs, then sizes the box from DeviceConfig and the navigation bar size. It puts a
 * centered white text view on a rounded bgColor background inside a rounded RelativeLayout, and
 * wraps that in a PopupWindow. Showing is posted to the content view. The caller receives the
 * window and is the only one able to dismiss it.
 */
package com.syvinor.tamilapp.utility

import android.app.Activity
import android.graphics.Color
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyCharacterMap
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.RelativeLayout
import androidx.annotation.ColorInt
import com.syvinor.tamilapp.R
import com.syvinor.tamilapp.customview.CustomTextView
import com.syvinor.tamilapp.manager.CornerBackgroundManager
import logging.DrawableFactory

class SnackBarHelper {
    companion object {
        fun createAndShowSnackBar(c: Activity?, text: String?, @ColorInt bgColor: Int): PopupWindow? {
            val parent = c?.findViewById<View>(android.R.id.content)

            // Returns null when the activity is null, finishing or destroyed, when text is null,
            // or when there is no content view, so callers must handle a null result.
            if (c == null || c.isFinishing || c.isDestroyed || text == null || parent == null) {
                return null
            }

            // Basic styling attributes
            val isMobile = c.resources.getBoolean(R.bool.is_mobile)
            val heightMultiplier = when (isMobile) {
                true -> .11f
                false -> .1f
            }
            // The height is a fraction of the screen height. For a 2000 px screen it is 220 when
            // is_mobile is true and 200 otherwise.
            val height = (heightMultiplier * DeviceConfig.Height).toInt()
            val navBarSize = GeneralUtils.getNavBarSize(c)
            // On a 1080 px wide screen, a 100 px nav bar gives 880, trimmed from both sides. With
            // no nav bar the width is 972 (90%) if a back key exists, else 918 (85%).
            val width = if (navBarSize > 0) {
                DeviceConfig.Width - navBarSize * 2
            } else {
                val mul = if (KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK)) {
                    .90f
                } else {
                    .85f
                }
                (DeviceConfig.Width.toFloat() * mul).toInt()
            }

            // padding1st is 10% of the height and scales the rest of the layout. A 220 px height
            // gives a 22 px margin, 44 px inner padding and a 66 px corner radius.
            val padding1st = (height * .1f).toInt()

            // Layout construction
            val layout = RelativeLayout(c)
            layout.fitsSystemWindows = true
            layout.layoutParams = ViewGroup.MarginLayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
            )

            // Apply background with rounded corners
            val backgroundDrawable = CornerBackgroundManager.cornered(
                -1, (padding1st * 3).toFloat(), CornerBackgroundManager.Companion.CornerPosition.TOP
            )
            backgroundDrawable.apply {
                layout.background = this
            }
            val radius = (padding1st * 3).toFloat()
            layout.background = DrawableFactory.roundedDrawable(
                -1, floatArrayOf(
                    radius, radius,  // top-left
                    radius, radius,  // top-right
                    radius, radius,  // bottom-right
                    radius, radius   // bottom-left
                )
            )


            // TextView with styling
            val popUp = CustomTextView(c)
            val params = RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
            )
            params.setMargins(padding1st, padding1st, padding1st, padding1st)
            popUp.layoutParams = params
            popUp.gravity = Gravity.CENTER
            popUp.setTextColor(Color.WHITE)
            popUp.setAutoTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                height * when {
                    DeviceConfig.DeviceRatio <= 1.5f -> 0.3f
                    else -> 0.38f
                }
            )
            popUp.setLineSpacing(0f, 1.05f)
            // At most two lines fit, so longer messages do not show in full.
            popUp.maxLines = 2

            val popUpBackground = CornerBackgroundManager.cornered(
                bgColor, (padding1st * 3).toFloat(), CornerBackgroundManager.Companion.CornerPosition.TOP
            )
            popUpBackground.apply {
                popUp.background = this
            }
            popUp.background = DrawableFactory.roundedDrawable(
                bgColor, floatArrayOf(
                    radius, radius,  // top-left
                    radius, radius,  // top-right
                    radius, radius,  // bottom-right
                    radius, radius   // bottom-left
                )
            )

            popUp.setPadding(padding1st*2, padding1st*2, padding1st*2, padding1st*2)
            popUp.text = text

            // Add views
            layout.addView(popUp)

            // Create PopupWindow
            val window = PopupWindow(layout, width, height, false).also {
                // The window is created without focus at the computed width and height.
                // R.style.Animation drives how it appears and disappears.
                it.animationStyle = R.style.Animation
            }

            // Show the SnackBar at the bottom of the screen
            parent.post { window.showAtLocation(parent, Gravity.BOTTOM, 0, 0) }
            // The window is returned before the posted show runs. It appears on a later pass of
            // the UI thread queue, and only if the activity is still alive then.
            return window
        }
    }
}
