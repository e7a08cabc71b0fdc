/*
 * Draws a settings row with an on/off indicator and keeps it in step with a stored boolean
 * preference. It reuses the default item layout and sizes the icon and indicator from itemHeight.
 * refreshObj copies a SwitchPrefObj into the row and draws the indicator from its defValue without
 * writing anything. The public toggle flips the state, stores it back in defValue and writes it to
 * PreferenceData under prefKey. mIsChecked holds the shared state, so refreshObj must run first
 * for the first flip to start from the item's value.
 */
package com.syvinor.tamilapp.settings.view

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import com.syvinor.tamilapp.R
import com.syvinor.tamilapp.customview.CustomTextView
import com.syvinor.tamilapp.games.Utility.ViewVisibilityUtils
import com.syvinor.tamilapp.manager.LayoutParamsHelper
import com.syvinor.tamilapp.settings.obj.SwitchPrefObj
import com.syvinor.tamilapp.utility.DeviceConfig
import com.syvinor.tamilapp.utility.PreferenceData
import logging.Logger
import ui.resources.ViewIds

class SettingsSwitchView : LinearLayout {
    /**
     * Current switch state; starts false and is reset from defValue on each refreshObj.
     */
    private var mIsChecked: Boolean = false

    private var mPrefObj: SwitchPrefObj? = null
    /**
     * Same height rule as the other settings rows: 8% of DeviceConfig.Height when DeviceRatio is
     * below 1.5, otherwise 12%.
     */
    private val itemHeight: Int = if (DeviceConfig.DeviceRatio < 1.5) {
        (DeviceConfig.Height * 0.08f).toInt()
    } else {
        (DeviceConfig.Height * 0.12f).toInt()
    }

    constructor(context: Context) : super(context) {
        View.inflate(context, R.layout.view_sett_default_item, this)
        findViewById<CustomTextView>(ViewIds.title)?.setTextSize(TypedValue.COMPLEX_UNIT_PX, itemHeight * 0.32f)
        findViewById<CustomTextView>(ViewIds.desc)?.setTextSize(TypedValue.COMPLEX_UNIT_PX, itemHeight * 0.25f)
        val paddingRes = (itemHeight * 0.2f).toInt()
        // Indicator padding is 15% of itemHeight, for example 34 px for itemHeight 230, less than
        // the 37% the default row uses, so the switch image fills more of its square.
        val paddingRes1 = (itemHeight * 0.15f).toInt()
        LayoutParamsHelper.initParams(findViewById<ImageView>(ViewIds.resId), itemHeight, itemHeight)
        LayoutParamsHelper.padding(findViewById<ImageView>(ViewIds.resId), paddingRes, paddingRes, paddingRes, paddingRes)
        LayoutParamsHelper.initParams(findViewById<ImageView>(ViewIds.indicator), itemHeight, itemHeight)
        LayoutParamsHelper.padding(findViewById<ImageView>(ViewIds.indicator), paddingRes1, paddingRes1, paddingRes1, paddingRes1)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        View.inflate(context, R.layout.view_sett_default_item, this)
        findViewById<CustomTextView>(ViewIds.title)?.setTextSize(TypedValue.COMPLEX_UNIT_PX, itemHeight * 0.32f)
        findViewById<CustomTextView>(ViewIds.desc)?.setTextSize(TypedValue.COMPLEX_UNIT_PX, itemHeight * 0.25f)
        val paddingRes = (itemHeight * 0.2f).toInt()
        val paddingRes1 = (itemHeight * 0.15f).toInt()
        LayoutParamsHelper.initParams(findViewById<ImageView>(ViewIds.resId), itemHeight, itemHeight)
        LayoutParamsHelper.padding(findViewById<ImageView>(ViewIds.resId), paddingRes, paddingRes, paddingRes, paddingRes)
        LayoutParamsHelper.initParams(findViewById<ImageView>(ViewIds.indicator), itemHeight, itemHeight)
        LayoutParamsHelper.padding(findViewById<ImageView>(ViewIds.indicator), paddingRes1, paddingRes1, paddingRes1, paddingRes1)
    }

    fun refreshObj(mPrefObj: SwitchPrefObj?) {
        this.mPrefObj = mPrefObj
        findViewById<CustomTextView>(ViewIds.title)?.setText(this.mPrefObj?.title)
        // The description is always set, null included, whereas the other rows skip a null
        // description.
        findViewById<CustomTextView>(ViewIds.desc)?.setText(this.mPrefObj?.desc)
        ViewVisibilityUtils.showHideView(findViewById<CustomTextView>(ViewIds.desc), this.mPrefObj?.desc != null)
        this.mPrefObj?.resId?.let {
            findViewById<ImageView>(ViewIds.resId).setImageResource(it)
        }
        // A null item and a null defValue both mean off.
        mIsChecked = this.mPrefObj?.defValue ?: false
        Logger.log("SettingsSwitchView", "refreshObj:: mIsChecked -> $mIsChecked")
        // Resolves to the private overload with isPref false, so loading an item only redraws and
        // never writes to PreferenceData.
        toggle(mIsChecked)
    }

    /**
     * Returns the new state. From false it sets defValue to true, shows ic_switch_enabled and
     * saves true under prefKey. With no item set it still flips and redraws but stores nothing.
     */
    fun toggle(): Boolean {
        mIsChecked = !mIsChecked
        mIsChecked.let {
            mPrefObj?.defValue = it
        }
        toggle(mIsChecked, true)
        return mIsChecked
    }

    private fun toggle(isChecked: Boolean, isPref: Boolean = false) {
        findViewById<ImageView>(ViewIds.indicator)?.setImageResource(if (isChecked) R.drawable.ic_switch_enabled else R.drawable.ic_switch_disabled)
        // The write needs both isPref and a non-null prefKey; for an item without a key, the
        // change stays in memory only.
        if (isPref && mPrefObj?.prefKey != null) {
            PreferenceData.getInstance().setBooleanData(mPrefObj?.prefKey, isChecked)
        }
    }

    /**
     * After this call, toggle still flips the indicator but no longer updates an item or the
     * preference.
     */
    fun destroy() {
        mPrefObj = null
    }
}
