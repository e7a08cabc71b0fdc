/*
 * Sizes and wires a header holding a logo, a search row, a yt_back image and a category dropdown,
 * with every size scaled from DeviceConfig.Width. setMenuHeaders scales the logo from its
 * drawable's aspect ratio, derives topHeaderHeight (returned by getHeaderHeight) and stores the
 * FragmentCallback that receives header clicks. setDropdownMenu styles the dropdown and appends
 * the category names to categoryIdList. setSelItemPos and onItemChanged index that list by
 * position to load a "<name>_selected" drawable and pass the position to onLanguageClick. The view
 * is the dropdown's listener and the click listener for yt_back.
 */
package com.syvinor.tamilapp.customview

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import callbacks.FragmentCallback
import com.syvinor.tamilapp.R
import com.syvinor.tamilapp.fragment.VideoListFragment
import com.syvinor.tamilapp.manager.LayoutParamsHelper
import com.syvinor.tamilapp.manager.LayoutParamsHelper.initParams
import com.syvinor.tamilapp.utility.DeviceConfig
import com.syvinor.tamilapp.utility.SoundUtils
import logging.Logger
import resourceutil.DrawableHelper
import ui.resources.ViewIds

class CustomHomeTabHeaderView(
    context: Context,
    attributes: AttributeSet
) :
    RelativeLayout(context, attributes), CustomYTDropDownTextView.OnDropDownListener, View.OnClickListener {
    /**
     * Stays 0 until setMenuHeaders runs; it is then 1.2 times the logo height.
     */
    var topHeaderHeight = 0
    /**
     * Names are appended on every setDropdownMenu call and never cleared, so a second call leaves
     * the earlier names at the front, where positions still point.
     */
    var categoryIdList: ArrayList<String>? = ArrayList()
    var mHomeTabListener: FragmentCallback? = null
    fun setMenuHeaders(context: Activity, mHomeTabListener: FragmentCallback?) {
        this.mHomeTabListener = mHomeTabListener
        val logoID = DrawableHelper.getDrawable(context, R.drawable.img_logo)
        val headerWidth = (DeviceConfig.Width * 0.5083f).toInt()
        // Keeps the logo's aspect ratio. For a 1080 px width, headerWidth is 549; a 400x200 logo
        // then gives 274, so topHeaderHeight is 328 and the view height is 393. The !! throws if
        // the drawable lookup returns null.
        val headerHeight = (headerWidth.toFloat() /
                logoID!!.intrinsicWidth * logoID.intrinsicHeight).toInt()
        Logger.log(TAG, "width:: $headerWidth, height:: $headerHeight")
        topHeaderHeight = (headerHeight * 1.2f).toInt()
        initParams(findViewById<ImageView>(ViewIds.home_logo), headerWidth, headerHeight)
        findViewById<ImageView>(ViewIds.home_logo).setBackground(logoID)

        // Header
        initParams(this, 0, (topHeaderHeight * 1.2f).toInt())
        // For a 1080 px width this is 53, and the search icon below is 53x53.
        val paddingSet = (0.0494f * DeviceConfig.Width).toInt()
        // The third value is the screen width less the logo width and 0.8 paddingSet: 1080 - 549 -
        // 42 = 489.
        initParams(
            findViewById<LinearLayout>(ViewIds.id_home_parent_settings),
            (paddingSet * 2.5f).toInt(),
            (paddingSet * 3f).toInt(),
            DeviceConfig.Width - (paddingSet * 0.8f).toInt() - headerWidth,
            (paddingSet * 0.5f).toInt()
        )
        initParams(findViewById<ImageView>(ViewIds.id_search_icon), paddingSet, paddingSet)
        val searchTxt = findViewById<CustomTextView>(ViewIds.id_search_txt)
        initParams(
            searchTxt,
            0,
            0,
            0,
            (paddingSet * 0.08f).toInt()
        )
        // Size is in pixels, a quarter of paddingSet (13.25 px for 53).
        searchTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, paddingSet * 0.25f)

        // Search Layout Click
        findViewById<LinearLayout>(ViewIds.id_search_layout)
            .setOnClickListener { view: View ->
                mHomeTabListener?.onHeaderTabClick(view)
            }
    }

    /**
     * Only yt_back is forwarded. setDropdownMenu registers this listener only on that view, so
     * other ids fall through the when.
     */
    override fun onClick(v: View?) {
        if (v != null) {
            when (v.id) {
                R.id.yt_back -> {
                    mHomeTabListener?.onHeaderTabClick(v)
                }
            }
        }
    }

    @SuppressLint("ResourceAsColor")
    fun setDropdownMenu(selectedPosition: Int, categoryName: ArrayList<String>?) {
        if (context == null) {
            return
        }
        val isMobile = context?.resources?.getBoolean(R.bool.is_mobile)
        val DROP_DOWN_HEIGHT = LayoutParamsHelper.headerHeight()

        // indicator size, text size and item padding depend on device type and aspect ratio
        val indicatorSize = (DROP_DOWN_HEIGHT * 0.3f).toInt()
        var paddingRatio = 0.06
        val textSize: Int
        val itemPadding: Int
        // isMobile is nullable, and only true takes the mobile branch; null uses the tablet sizes.
        if (isMobile == true) {
            textSize = (DROP_DOWN_HEIGHT * 0.28).toInt()
            // For a 1080 px width with ratio above 2.0, the menu width is 259 and the padding is
            // 15.
            itemPadding = ((if (DeviceConfig.DeviceRatio > 2.0) (DeviceConfig.Width * 0.24).toInt()
            else (DeviceConfig.Width * 0.26).toInt()) * 0.06).toInt()
        } else {
            val menuWidth: Double
            // Wider screens (ratio under 1.5) halve the padding ratio to 0.03: at 1536 px,
            // menuWidth is 414 and itemPadding is 12.
            if (DeviceConfig.DeviceRatio < 1.5) {
                menuWidth = (DeviceConfig.Width * 0.27).toInt().toDouble()
                textSize = (DROP_DOWN_HEIGHT * 0.21).toInt()
                paddingRatio = 0.03
            } else {
                menuWidth = (DeviceConfig.Width * 0.24).toInt().toDouble()
                textSize = (DROP_DOWN_HEIGHT * 0.23).toInt()
            }
            itemPadding = (menuWidth * paddingRatio).toInt()
        }

        val drawable = DrawableHelper.getDrawable(context, R.drawable.home_category_menu)
        val catMenuWidth = (DeviceConfig.Width * 0.2673f).toInt()
        // At 1080 px, catMenuWidth is 288, catMenuHeight 65, leftPadding 21 and rightPadding 25.
        val catMenuHeight = (catMenuWidth * 0.228f).toInt()
        val leftPadding = (catMenuWidth * 0.075f).toInt()
        val rightPadding = (leftPadding * 1.2f).toInt()
        initParams(findViewById<ImageView>(ViewIds.yt_back), catMenuHeight, catMenuHeight,
                leftPadding, rightPadding)
        findViewById<ImageView>(ViewIds.yt_back).setOnClickListener(this)
        Logger.log(VideoListFragment.TAG, "setDDList::" +
                ", catMenuWidth:: $catMenuWidth" +
                ", catMenuHeight:: " + catMenuHeight)
        initParams(findViewById<CustomYTDropDownTextView>(ViewIds.id_lang_drop_down_txt), catMenuWidth, catMenuHeight,
                (DeviceConfig.Width * 0.0825f).toInt(), leftPadding)
        findViewById<CustomYTDropDownTextView>(ViewIds.id_lang_drop_down_txt).setBackground(drawable)
        if (categoryName != null)
            categoryIdList?.addAll(categoryName)
        Logger.log(VideoListFragment.TAG, "setDDList::" + categoryName?.size)
        // When the list is null or too short for selectedPosition, the icon falls back to
        // "Learning_selected".
        val drawableLeft = if ((categoryName?.size ?: 0) > selectedPosition) {
            categoryName?.get(selectedPosition) + "_selected"
        } else {
            "Learning_selected"
        }

        if (context != null) {
            // Each setter returns the view, so the chain configures it step by step; a null return
            // at any step stops the rest through ?.
            findViewById<CustomYTDropDownTextView>(ViewIds.id_lang_drop_down_txt)
                    ?.setCallback(this)
                    ?.setIndicator(ContextCompat.getDrawable(context, R.drawable.ic_drop_down_yt))
                    ?.resizeIndicator(indicatorSize)
                    ?.refreshIndicator()
                    ?.setCornerRadius((DROP_DOWN_HEIGHT * 0.35f).toInt())
                    ?.setItemHeight((DROP_DOWN_HEIGHT * 0.86f).toInt())
                    ?.setViewTextSize(TypedValue.COMPLEX_UNIT_PX, textSize.toFloat())
                    ?.setDividerHeight(1)
                    ?.setTickBgColor(DrawableHelper.getColor(context, R.color.clr_dd_tick_bg))
                    ?.setStrokeWidth(1)
                    ?.setStrokeColor(ColorUtils.setAlphaComponent(Color.WHITE, 255))
                    ?.setItemPadding(itemPadding)
                    ?.setViewPadding()
                    ?.setItemHighlightColor(DrawableHelper.getColor(context, R.color.clr_dd_item_sel_bg))
                    ?.setItemBgSelColor(DrawableHelper.getColor(context, R.color.clr_dd_item_sel_bg))
                    ?.setDrawableLeft(DrawableHelper.getDrawableByName(context, drawableLeft))
                    ?.setDDList(categoryName, selectedPosition)
                    ?.refresh()
        }
        // Set outside the context check; the offset is minus 1.05 times the menu height, -68 for
        // 65.
        findViewById<CustomYTDropDownTextView>(ViewIds.id_lang_drop_down_txt)
                ?.setYOffSet(-(catMenuHeight * 1.05f).toInt())
    }

    /**
     * Does no bounds check, so selItemPos must be a valid index into categoryIdList. It reports
     * onLanguageClick like onItemChanged but plays no sound.
     */
    fun setSelItemPos(selItemPos: Int) {
        val textView = findViewById<CustomYTDropDownTextView>(ViewIds.id_lang_drop_down_txt)
        textView?.setDrawableLeft(
            DrawableHelper.getDrawableByName(context, categoryIdList?.get(selItemPos) + "_selected")
        )?.setTextAtPos(selItemPos)
            ?.refresh()
        mHomeTabListener?.onLanguageClick(selItemPos)
    }

    /**
     * Only logs and plays the click sound; the selection itself arrives through onItemChanged.
     */
    override fun onTapped(position: Int) {
        Logger.log(TAG, "onTapped:: $position")
        SoundUtils.playSound(R.raw.gamebuttonclicked)
    }

    override fun onItemChanged(status: Int, position: Int, message: String?) {
        // Positions past categoryIdList are ignored entirely, with no sound, icon change or
        // callback. status and message are not used.
        if ((categoryIdList?.size ?: 0) > position) {
            Logger.log(TAG, "onItemChanged $position")
            SoundUtils.playSound(R.raw.gamebuttonclicked)
            val textView = findViewById<CustomYTDropDownTextView>(ViewIds.id_lang_drop_down_txt)
            textView.setDrawableLeft(
                DrawableHelper.getDrawableByName(
                    context,
                    categoryIdList?.get(position) + "_selected"
                )
            ).refresh()
            mHomeTabListener?.onLanguageClick(position)
        }
    }

    /**
     * Returns 0 if setMenuHeaders has not run yet.
     */
    fun getHeaderHeight() : Int{
         return topHeaderHeight
    }

    /**
     * Only logs; expansion state is not tracked.
     */
    override fun onStateChange(expanding: Int, state: Boolean) {
        Logger.log(TAG, "onStateChange")
    }

    companion object {
        val TAG = "CustomHomeTabHeaderView"
    }

}
