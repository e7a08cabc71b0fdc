/*
 * Builds a settings row from view_sett_value_item showing an icon, a title and an optional
 * description. Both constructors inflate that layout, size the text, icon and description padding
 * from itemHeight, and give the title a two-colour selector. refreshObj fills the row from a
 * ValueObj and can be called again to reuse the row. destroy drops only the held object.
 */
package com.syvinor.tamilapp.settings.view

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.syvinor.tamilapp.R
import com.syvinor.tamilapp.customview.CustomTextView
import com.syvinor.tamilapp.games.Utility.ViewVisibilityUtils
import com.syvinor.tamilapp.manager.LayoutParamsHelper
import com.syvinor.tamilapp.settings.obj.ValueObj
import com.syvinor.tamilapp.utility.DeviceConfig
import logging.DrawableFactory
import resourceutil.DrawableHelper
import ui.resources.ViewIds

class SettingsValueView : LinearLayout {
    /**
     * Set by refreshObj and cleared by destroy.
     */
    private var mValueObj: ValueObj? = null
    /**
     * Row height in pixels: 8% of DeviceConfig.Height when DeviceRatio is below 1.5, otherwise
     * 12%. For example, Height 1280 at ratio 1.33 gives (1280 * 0.08).toInt() = 102.
     */
    private val itemHeight: Int = if (DeviceConfig.DeviceRatio < 1.5) {
        (DeviceConfig.Height * 0.08f).toInt()
    } else {
        (DeviceConfig.Height * 0.12f).toInt()
    }


    constructor( context: Context) : super(context) {
        View.inflate(context, R.layout.view_sett_value_item, this)
        // With itemHeight 102 the title is 32.64 px and the description 25.5 px, both set as raw
        // pixel sizes.
        findViewById<CustomTextView>(ViewIds.title)?.setTextSize(TypedValue.COMPLEX_UNIT_PX, itemHeight * 0.32f)
        findViewById<CustomTextView>(ViewIds.desc)?.setTextSize(TypedValue.COMPLEX_UNIT_PX, itemHeight * 0.25f)
        findViewById<TextView>(ViewIds.title)?.let {
            val textColor = DrawableHelper.getColor(context, R.color.title_text)
            val highlightColor = DrawableHelper.getColor(context, R.color.clr_app_langauge_sel_txt)
            it.setTextColor(DrawableFactory.createColorSelector(textColor, highlightColor, 0))
        }
        val paddingRes = (itemHeight * 0.2f).toInt()
        // Here 37% of itemHeight pads the description text rather than an indicator; itemHeight
        // 102 gives 37 px on each side.
        val paddingRes1 = (itemHeight * 0.37f).toInt()
        // Only the icon gets a fixed square size; the description keeps its layout size and
        // receives only the padding.
        LayoutParamsHelper.initParams(findViewById<ImageView>(ViewIds.resId), itemHeight, itemHeight)
        LayoutParamsHelper.padding(findViewById<ImageView>(ViewIds.resId), paddingRes, paddingRes, paddingRes, paddingRes)
        LayoutParamsHelper.padding(findViewById<CustomTextView>(ViewIds.desc), paddingRes1, paddingRes1, paddingRes1, paddingRes1)
    }

    /**
     * XML constructor repeating the same setup; both bodies must stay identical.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        View.inflate(context, R.layout.view_sett_value_item, this)
        findViewById<CustomTextView>(ViewIds.title)?.setTextSize(TypedValue.COMPLEX_UNIT_PX, itemHeight * 0.32f)
        findViewById<CustomTextView>(ViewIds.desc)?.setTextSize(TypedValue.COMPLEX_UNIT_PX, itemHeight * 0.25f)
        findViewById<TextView>(ViewIds.title)?.let {
            val textColor = DrawableHelper.getColor(context, R.color.title_text)
            val highlightColor = DrawableHelper.getColor(context, R.color.clr_app_langauge_sel_txt)
            it.setTextColor(DrawableFactory.createColorSelector(textColor, highlightColor, 0))
        }
        val paddingRes = (itemHeight * 0.2f).toInt()
        val paddingRes1 = (itemHeight * 0.37f).toInt()
        LayoutParamsHelper.initParams(findViewById<ImageView>(ViewIds.resId), itemHeight, itemHeight)
        LayoutParamsHelper.padding(findViewById<ImageView>(ViewIds.resId), paddingRes, paddingRes, paddingRes, paddingRes)
        LayoutParamsHelper.padding(findViewById<CustomTextView>(ViewIds.desc), paddingRes1, paddingRes1, paddingRes1, paddingRes1)
    }

    fun refreshObj(mValueObj: ValueObj?) {
        this.mValueObj = mValueObj
        // A null resId leaves any icon from an earlier item in place.
        mValueObj?.resId?.let {
            findViewById<ImageView>(ViewIds.resId).setImageResource(it)
        }
        findViewById<CustomTextView>(ViewIds.title)?.setText(this.mValueObj?.title)
        // A null description leaves the old text in the view; the visibility call below receives
        // false in that case.
        this.mValueObj?.desc?.let {
            findViewById<CustomTextView>(ViewIds.desc)?.setText(it)
        }
        ViewVisibilityUtils.showHideView(findViewById<CustomTextView>(ViewIds.desc), this.mValueObj?.desc != null)
    }

    /**
     * Clears only the item reference; the views keep their last content.
     */
    fun destroy() {
        mValueObj = null
    }
}
