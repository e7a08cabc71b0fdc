package com.syvinor.tamilapp.settings.view

import android.content.Context
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.syvinor.tamilapp.settings.adapter.SettingsAdapter
import com.syvinor.tamilapp.settings.obj.SectionObj
import com.syvinor.tamilapp.utility.DeviceConfig
import listeners.ItemClickListener

/**
 * One settings section: its rows (SectionObj.prefs) as a list through SettingsAdapter, which
 * picks the row view for each kind of object. Row taps go to the callback. The list sits inside
 * the screen's scroll view, so it lays out all its rows and does not scroll by itself.
 */
class SettingsSectionView(context: Context) : LinearLayout(context) {

    private var mCallback: ItemClickListener<Any>? = null
    private val mRecyclerView: RecyclerView = RecyclerView(context)

    init {
        orientation = VERTICAL
        mRecyclerView.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        mRecyclerView.isNestedScrollingEnabled = false
        mRecyclerView.overScrollMode = OVER_SCROLL_NEVER
        addView(mRecyclerView, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        layoutParams = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    /**
     * Set it before refreshObj: the adapter gets the callback when it is made.
     */
    fun setCallback(listener: ItemClickListener<Any>?) {
        mCallback = listener
    }

    /**
     * Shows the section's rows; a later call replaces them.
     */
    fun refreshObj(sectionObj: SectionObj) {
        val adapter = SettingsAdapter(context, sectionObj.prefs, mCallback)
        // The group's outer corners are rounded by 3% of the screen height.
        adapter.setCornerRadius((DeviceConfig.Height * 0.03f).toInt())
        mRecyclerView.adapter = adapter
    }
}
