package com.syvinor.tamilapp.customview

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.core.content.ContextCompat

import appstate.AppState
import com.syvinor.tamilapp.R
import com.syvinor.tamilapp.manager.LayoutParamsHelper
import com.syvinor.tamilapp.utility.DeviceConfig
import com.syvinor.tamilapp.utility.GeneralUtils
import com.syvinor.tamilapp.games.Utility.ViewVisibilityUtils as ViewUtils

import localization.LanguageUtils
import logging.Logger
import resourceutil.DrawableHelper
import ui.resources.ViewIds

/**
 * A header View class shown at the top of pages. It consists of 3 main parts -
 * 1) Right region where there are 2 action buttons available, one on far
 * right and other on its left of it. Any one of them or both could be
 * made visible.
 * 2) Middle region where the page logo or the page title can be made visible.
 * 3) Left region of the header bar where the back or sound button and a
 * text view whose width is set from the icon size could be made visible.
 */
class CommonHeader : RelativeLayout {

    val mTag: String

    /**
     * When null, header clicks are ignored; listeners read this field at click time, so a later
     * assignment still applies.
     */
    var callback: HeaderCallback? = null
    public var homeActivity = false

    /**
     * Stays 0 until setLogoVisibility has run.
     */
    val logoHeight: Int
        get() = mLogoHeight

    var mLogoHeight: Int = 0

    interface HeaderCallback {
        fun onLeftStartIconClicked()

        fun onRightStartIconClicked()

        fun onRightEndIconClicked()
    }

    constructor(context: Context) : super(context) {
        this.mTag = "CommonHeader"
        initialize(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        this.mTag = "CommonHeader"
        initialize(context)
    }

    fun initialize(context: Context) {
        // Every setter below looks up views in this inflated layout, so both constructors run this
        // first.
        inflate(context, R.layout.common_header_layout_new, this)
    }

    /**
     * Sets the left most title text for playing music page header.
     */
    fun setMusicTitle(title: String?) {
        (findViewById(ViewIds.id_ch_left_txt) as CustomTextView).text = title
    }

    /**
     * Sets the logo visibility in header.
     *
     * @param visible true shows the logo and hides the title, false does the opposite
     */
    fun setLogoVisibility(visible: Boolean) {
        val drawLogo = ContextCompat.getDrawable(context, R.drawable.img_logo)!!
        val LogoWidth: Int
        // Exactly 2.0 or 1.5 falls into the middle band; width 1000 gives 575, 600 or 670.
        if (DeviceConfig.DeviceRatio > 2.0) {
            LogoWidth = (DeviceConfig.Width * 0.575f).toInt()
        } else if (DeviceConfig.DeviceRatio < 1.5) {
            LogoWidth = (DeviceConfig.Width * 0.6f).toInt()
        } else {
            LogoWidth = (DeviceConfig.Width * 0.67f).toInt()
        }
        // Keeps the drawable's aspect ratio: a 400x100 logo at width 600 gets height 150.
        mLogoHeight = ((drawLogo.intrinsicHeight.toFloat() / drawLogo.intrinsicWidth.toFloat()) * LogoWidth).toInt()
        AppState.mLogoHeight = mLogoHeight
        val localImageView = findViewById(R.id.id_ch_logo) as ImageView
        val logoLayoutParams = localImageView.layoutParams

        logoLayoutParams.width = LogoWidth
        logoLayoutParams.height = mLogoHeight

        (findViewById(ViewIds.id_ch_logo) as ImageView).setImageDrawable(drawLogo)

        LayoutParamsHelper.setLinearLayoutParams(
                findViewById(ViewIds.id_ch_logo) as ImageView,
                LogoWidth,
                mLogoHeight)
        // The title gets the same box as the logo, so either one fills the same area.
        LayoutParamsHelper.setLinearLayoutParams(findViewById(ViewIds.id_ch_tittle_txt) as CustomTextView, LogoWidth, mLogoHeight)
        (findViewById(ViewIds.id_ch_tittle_txt) as CustomTextView).setTextSize(TypedValue.COMPLEX_UNIT_PX, (LayoutParamsHelper.headerHeight() * 0.45).toFloat())
        ViewUtils.showHideView(findViewById(ViewIds.id_ch_logo) as ImageView, visible)

        // Exactly one of logo and title ends up visible.
        if (visible) {
            ViewUtils.showHideView(findViewById(ViewIds.id_ch_tittle_txt) as CustomTextView, false)
        } else {

            ViewUtils.showHideView(findViewById(ViewIds.id_ch_tittle_txt) as CustomTextView, true)
        }
        Logger.log(mTag, "CommonHeader " + LogoWidth + ", " + mLogoHeight)
    }

    /**
     * Sets the tittle of the page in header.
     *
     * @param tittle text
     */
    fun setTittle(tittle: String) {
        (findViewById(ViewIds.id_ch_tittle_txt) as CustomTextView).text = tittle
    }

    /**
     * Sets up the buttons in the right region of the header.
     *
     * @param iconId       : The end icon; 0 leaves the right region unchanged.
     * @param txtEnd       : The text shown with the end icon.
     * @param iconRStartId : The start icon; 0 leaves the start button unchanged.
     * @param txt_start    : The text shown with the start icon.
     */
    fun setRightIconVisibility(iconId: Int, txtEnd: String?, iconRStartId: Int, txt_start: String?) {
        var shouldUpdateEndValues = false
        if (iconId != 0) {
            shouldUpdateEndValues = true
        }

        // With iconId 0 nothing is set, even when iconRStartId is nonzero.
        if (!shouldUpdateEndValues) {
            return
        }
        val imgWXH = LayoutParamsHelper.iconSize()
        var txtSize = 0f
        // Icon 100 gives 19 px, or 22 px for Tamil and 25 px for other languages on wider ratios.
        if (DeviceConfig.DeviceRatio < 1.5) {
            txtSize = imgWXH * 0.19f
        } else {
            val locale = LanguageUtils.getLocaleLanguage()
            if (locale == "ta") {
                txtSize = imgWXH * 0.22f
            } else {
                txtSize = imgWXH * 0.25f
            }
        }
        var btnWidth = 0
        // Icon 100 gives a 160 or 178 px button column.
        if (DeviceConfig.DeviceRatio < 1.5) {
            btnWidth = (imgWXH * 1.6f).toInt()
        } else {
            btnWidth = (imgWXH * 1.78f).toInt()
        }

        LayoutParamsHelper.setRelativeLayoutParams(findViewById(ViewIds.id_ch_right) as LinearLayout, btnWidth,
                0)

        LayoutParamsHelper.setLinearLayoutParams(findViewById(ViewIds.id_ch_right_end) as ImageView, 0,
                (imgWXH * 0.93).toInt(),
                mTopMargin = (imgWXH * 0.08).toInt(), mBottomMargin = (imgWXH * 0.08).toInt())
        (findViewById(ViewIds.id_ch_right_end) as ImageView).setImageDrawable(DrawableHelper.resolveDrawable(this@CommonHeader.context, iconId))


        // Null or empty text leaves the label as it was; it is never hidden here.
        if (!GeneralUtils.isNullOrEmpty(txtEnd)) {
            (findViewById(ViewIds.id_ch_right_end_txt) as CustomTextView).visibility = View.VISIBLE

            (findViewById(ViewIds.id_ch_right_end_txt) as CustomTextView).text = txtEnd

            (findViewById(ViewIds.id_ch_right_end_txt) as CustomTextView).setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize)
        }

        (findViewById(ViewIds.id_ch_right) as LinearLayout).setOnClickListener { callback?.onRightEndIconClicked() }

        (findViewById(ViewIds.id_ch_right) as LinearLayout).visibility = View.VISIBLE

        // The start button is set up only after the end button.
        if (iconRStartId == 0) {
            return
        }

        LayoutParamsHelper.setRelativeLayoutParams(findViewById(ViewIds.id_ch_right_start) as LinearLayout,
                (imgWXH), 0)

        LayoutParamsHelper.setLinearLayoutParams(findViewById(ViewIds.id_ch_right_start_img) as ImageView, 0,
                (imgWXH * 0.9).toInt(),
                mTopMargin = (imgWXH * 0.08).toInt(), mBottomMargin = (imgWXH * 0.08).toInt())

        (findViewById(ViewIds.id_ch_right_start_img) as ImageView).setImageDrawable(DrawableHelper.resolveDrawable(this@CommonHeader.context, iconRStartId))

        if (!GeneralUtils.isNullOrEmpty(txt_start)) {
            (findViewById(ViewIds.id_ch_right_start_txt) as CustomTextView).visibility = View.VISIBLE

            (findViewById(ViewIds.id_ch_right_start_txt) as CustomTextView).text = txt_start

            (findViewById(ViewIds.id_ch_right_start_txt) as CustomTextView).setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize)
        }

        (findViewById(ViewIds.id_ch_right_start) as LinearLayout).setOnClickListener { callback?.onRightStartIconClicked() }

        (findViewById(ViewIds.id_ch_right_start) as LinearLayout).visibility = View.VISIBLE
    }

    /**
     * Sets the left start icon of header.
     *
     * @param leftStartIcon icon to show
     * @param text optional text, not used
     */
    fun setLeftIconVisibility(leftStartIcon: Int, text: String? = null) {

        (findViewById(ViewIds.id_ch_left) as LinearLayout).visibility = View.VISIBLE
        // Shares id_ch_back with setLeftSoundIconVisibility; the last call decides the drawable.
        LayoutParamsHelper.backBtnStandaloneParams(findViewById(ViewIds.id_ch_back) as ImageView)


        (findViewById(ViewIds.id_ch_back) as ImageView).setImageDrawable(DrawableHelper.resolveDrawable(this@CommonHeader.context, leftStartIcon))
        (findViewById(ViewIds.id_ch_back) as ImageView).setOnClickListener { callback?.onLeftStartIconClicked() }
        (findViewById(ViewIds.id_ch_back) as ImageView).visibility = View.VISIBLE
    }

    /**
     * To set left sound visibility.
     *
     * @param soundId - Sound icon to be made visible
     */
    fun setLeftSoundIconVisibility(soundId: Int) {

        // A soundId of 0 leaves the left region untouched.
        if (soundId == 0) {
            return
        }

        val imgWXH = LayoutParamsHelper.iconSize()
        var photoLayoutWidth = 0
        photoLayoutWidth = if (DeviceConfig.DeviceRatio < 1.5) {
            (imgWXH * 1.6f).toInt()
        } else {
            // The language is read but both cases use the same width.
            LanguageUtils.getLocaleLanguage() == "ta"
            (imgWXH * 1.78f).toInt()
        }


        // Same width rule as the right end button, so both sides get equal columns.
        LayoutParamsHelper.setRelativeLayoutParams(findViewById(ViewIds.id_ch_left_txt) as CustomTextView, photoLayoutWidth, 0)
        LayoutParamsHelper.setLinearLayoutParams(findViewById(ViewIds.id_ch_back) as ImageView, 0, (imgWXH * 0.95).toInt(),
                mTopMargin = (imgWXH * 0.08).toInt(), mBottomMargin = (imgWXH * 0.08).toInt())

        (findViewById(ViewIds.id_ch_back) as ImageView).setImageDrawable(DrawableHelper.resolveDrawable(this@CommonHeader.context, soundId))
        (findViewById(ViewIds.id_ch_left) as LinearLayout).setOnClickListener { callback?.onLeftStartIconClicked() }
        (findViewById(ViewIds.id_ch_left) as LinearLayout).visibility = View.VISIBLE
    }

    /**
     * To set call back listener from pages.
     *
     * @param headerCallback listener for the header buttons
     */
    fun setCallbackListener(headerCallback: HeaderCallback) {
        // Replaces any previous callback for every header button.
        this.callback = headerCallback
    }
}
