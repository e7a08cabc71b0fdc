/*
 * Builds one settings row from the view_sett_default_item layout, with an icon, a title, an
 * optional description and a label. Both constructors inflate the layout and size each part from
 * itemHeight, so text and images scale with the screen instead of using fixed dimensions.
 * refreshObj copies a PrefObj's icon, title, label and description into the row. It can be called
 * again to reuse the row for another item. destroy only drops the held PrefObj.
 */
package com.syvinor.tamilapp.settings.view

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.syvinor.tamilapp.R
import com.syvinor.tamilapp.customview.CustomTextView
import com.syvinor.tamilapp.manager.LayoutParamsHelper
import com.syvinor.tamilapp.games.Utility.ViewVisibilityUtils
import com.syvinor.tamilapp.settings.obj.PrefObj
import com.syvinor.tamilapp.utility.DeviceConfig
import logging.DrawableFactory
import resourceutil.DrawableHelper
import ui.resources.ViewIds

class SettingsDefaultView : LinearLayout {
    /**
     * Set by refreshObj and cleared by destroy.
     */
    private var mPrefObj: PrefObj? = null
    /**
     * Row height in pixels, fixed once per instance from DeviceConfig: DeviceRatio below 1.5 uses
     * 8% of Height, otherwise 12%. For example, Height 1920 at ratio 2.0 gives (1920 *
     * 0.12).toInt() = 230. Property initializers run before the constructor bodies, so this value
     * is ready when they size the views.
     */
    private val itemHeight: Int = if (DeviceConfig.DeviceRatio < 1.5) {
        (DeviceConfig.Height * 0.08f).toInt()
    } else {
        (DeviceConfig.Height * 0.12f).toInt()
    }


    constructor( context: Context) : super(context) {
        View.inflate(context, R.layout.view_sett_default_item, this)
        // Text sizes are fractions of itemHeight in raw pixels; with itemHeight 230 the title is
        // 73.6 px, the description 57.5 px and the label 69 px.
        findViewById<CustomTextView>(ViewIds.title)?.setTextSize(TypedValue.COMPLEX_UNIT_PX, itemHeight * 0.32f)
        findViewById<CustomTextView>(ViewIds.desc)?.setTextSize(TypedValue.COMPLEX_UNIT_PX, itemHeight * 0.25f)
        findViewById<CustomTextView>(ViewIds.defLabel)?.setTextSize(TypedValue.COMPLEX_UNIT_PX, itemHeight * 0.3f)
        // With itemHeight 230 the icon gets 46 px padding on each side and the indicator 85 px,
        // leaving 138 px and 60 px for their images inside each square.
        val paddingRes = (itemHeight * 0.2f).toInt()
        val paddingRes1 = (itemHeight * 0.37f).toInt()
        findViewById<TextView>(ViewIds.title)?.let {
            val textColor = DrawableHelper.getColor(context, R.color.title_text)
            val highlightColor = DrawableHelper.getColor(context, R.color.clr_app_langauge_sel_txt)
            // The title gets a selector built from two colours, title_text and
            // clr_app_langauge_sel_txt, rather than a single colour.
            it.setTextColor(DrawableFactory.createColorSelector(textColor, highlightColor, 0))
        }
        // Only activity_row receives itemHeight as its height, while both image views are made
        // square at itemHeight.
        LayoutParamsHelper.initParams(findViewById<RelativeLayout>(ViewIds.activity_row), 0, itemHeight)
        LayoutParamsHelper.initParams(findViewById<ImageView>(ViewIds.resId), itemHeight, itemHeight)
        LayoutParamsHelper.padding(findViewById<ImageView>(ViewIds.resId), paddingRes, paddingRes, paddingRes, paddingRes)
        LayoutParamsHelper.initParams(findViewById<ImageView>(ViewIds.indicator), itemHeight, itemHeight)
        LayoutParamsHelper.padding(findViewById<ImageView>(ViewIds.indicator), paddingRes1, paddingRes1, paddingRes1, paddingRes1)
    }

    /**
     * Repeats the single-argument constructor for rows declared in XML; a change to one body must
     * be copied to the other.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        View.inflate(context, R.layout.view_sett_default_item, this)
        findViewById<CustomTextView>(ViewIds.title)?.setTextSize(TypedValue.COMPLEX_UNIT_PX, itemHeight * 0.32f)
        findViewById<CustomTextView>(ViewIds.desc)?.setTextSize(TypedValue.COMPLEX_UNIT_PX, itemHeight * 0.25f)
        findViewById<CustomTextView>(ViewIds.defLabel)?.setTextSize(TypedValue.COMPLEX_UNIT_PX, itemHeight * 0.3f)
        val paddingRes = (itemHeight * 0.2f).toInt()
        val paddingRes1 = (itemHeight * 0.37f).toInt()
        findViewById<TextView>(ViewIds.title)?.let {
            val textColor = DrawableHelper.getColor(context, R.color.title_text)
            val highlightColor = DrawableHelper.getColor(context, R.color.clr_app_langauge_sel_txt)
            it.setTextColor(DrawableFactory.createColorSelector(textColor, highlightColor, 0))
        }
        LayoutParamsHelper.initParams(findViewById<RelativeLayout>(ViewIds.activity_row), 0, itemHeight)
        LayoutParamsHelper.initParams(findViewById<ImageView>(ViewIds.resId), itemHeight, itemHeight)
        LayoutParamsHelper.padding(findViewById<ImageView>(ViewIds.resId), paddingRes, paddingRes, paddingRes, paddingRes)
        LayoutParamsHelper.initParams(findViewById<ImageView>(ViewIds.indicator), itemHeight, itemHeight)
        LayoutParamsHelper.padding(findViewById<ImageView>(ViewIds.indicator), paddingRes1, paddingRes1, paddingRes1, paddingRes1)
    }

    fun refreshObj(mPrefObj: PrefObj?) {
        this.mPrefObj = mPrefObj
        // The icon is set only when resId is non-null, so a null keeps the image from any earlier
        // item.
        mPrefObj?.resId?.let {
            findViewById<ImageView>(ViewIds.resId).setImageResource(it)
        }
        // Title and label are always overwritten, even with null.
        findViewById<CustomTextView>(ViewIds.title)?.setText(this.mPrefObj?.title)
        findViewById<CustomTextView>(ViewIds.defLabel)?.setText(this.mPrefObj?.defLabel)
        // Description text is replaced only when non-null; on null the old text stays in the view,
        // and the next line passes false to showHideView for it.
        this.mPrefObj?.desc?.let {
            findViewById<CustomTextView>(ViewIds.desc)?.setText(it)
        }
        ViewVisibilityUtils.showHideView(findViewById<CustomTextView>(ViewIds.desc), this.mPrefObj?.desc != null)
    }

    /**
     * Releases the item reference only; the inflated views keep their last text and image.
     */
    fun destroy() {
        mPrefObj = null
    }
}
