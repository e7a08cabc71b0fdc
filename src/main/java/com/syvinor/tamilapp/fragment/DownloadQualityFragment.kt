/*
 * Shows a settings card where the user picks one of three download qualities ("LD", "SD", "HD") or
 * turns on a switch stored under "show_download_dialog_preference_key". Both values live in
 * PreferenceData and are mirrored by two fields. onViewCreated calls init, which reads the
 * preferences and hands off to initUI; initUI sizes and styles the views through setParams, wires
 * the click listener and ends in updateUI. Each click writes the preferences, changes the fields
 * and calls updateUI again, so the screen is always redrawn from the fields. While the switch is
 * on, the quality is null and the options card is drawn disabled.
 */
package com.syvinor.tamilapp.fragment

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import com.syvinor.tamilapp.R
import com.syvinor.tamilapp.customview.CustomTextView
import com.syvinor.tamilapp.games.Utility.SoundPlayer
import com.syvinor.tamilapp.games.Utility.ViewVisibilityUtils
import com.syvinor.tamilapp.manager.CornerBackgroundManager
import com.syvinor.tamilapp.manager.LayoutParamsHelper
import com.syvinor.tamilapp.utility.DeviceConfig
import com.syvinor.tamilapp.utility.PreferenceData
import com.syvinor.tamilapp.utility.StorageUtils
import logging.Logger
import resourceutil.DrawableHelper
import java.util.Locale

/**
 * Registers itself as the click listener for the three option rows and the switch, so onClick
 * tells them apart by view id.
 */
class DownloadQualityFragment : BaseFragment(), View.OnClickListener {

    /**
     * Holds "LD", "SD", "HD" or null. Null means the switch is on, and updateUI then disables the
     * option rows and hides every tick.
     */
    private var mCurrDownloadQuality: String? = null
    /**
     * Mirrors the "show_download_dialog_preference_key" preference and decides which switch image
     * is shown.
     */
    private var mIsSelected = false

    /**
     * Needs the inflated view, because initUI and everything it calls look views up through
     * requireView().
     */
    private fun init() {
        // A missing preference counts as false, so on first use the switch is off and a quality is
        // loaded.
        mIsSelected = PreferenceData.getInstance().getBooleanData("show_download_dialog_preference_key")
            ?: false

        // The saved quality is read only when the switch is off. Otherwise the field stays null,
        // which keeps the option rows disabled.
        if (!mIsSelected) {
            mCurrDownloadQuality =
                PreferenceData.getInstance().getStringData("@selected_video_quality")
                    ?: "SD"
        }

        // Runs after the fields are set, because initUI ends in updateUI, which reads them.
        initUI()
    }

    /**
     * Applies sizes, colour state lists, backgrounds and listeners once, then leaves the
     * state-dependent parts to updateUI.
     */
    private fun initUI() {
        val drawable = DrawableHelper.getDrawable(context, R.drawable.settings_card_bg)
        // The corner radius is 16% of the card drawable's own height. For example, a 100px-high
        // drawable gives a 16px radius. If the drawable cannot be loaded, the radius is 0.
        val radiusInPx = if (drawable != null) drawable.intrinsicHeight * 0.16f else 0f
        // Sizes are set before the styling below, which draws on the same views.
        setParams()

        // One colour list covers every state: selected and active rows show the primary colour,
        // and disabled rows show the disabled grey. The colour then follows the isSelected and
        // isEnabled flags that updateUI sets.
        val textColorStateList = CornerBackgroundManager.colorList(
            context = context, defaultRes = R.color.title_text,
            selectedRes = R.color.primary_color, activeRes = R.color.primary_color,
            disabledRes = R.color.settings_disabled_texts
        )
        if (textColorStateList != null) {
            requireView().findViewById<CustomTextView?>(R.id.id_txt_options1)
                ?.setTextColor(textColorStateList)
            requireView().findViewById<CustomTextView?>(R.id.id_txt_options2)
                ?.setTextColor(textColorStateList)
            requireView().findViewById<CustomTextView?>(R.id.id_txt_options3)
                ?.setTextColor(textColorStateList)
        }

        // No selected colour is given, so a separator changes colour only when it is disabled,
        // following the isEnabled value set in updateUI.
        val seperatorDrawable = CornerBackgroundManager.stateListFromColorRes(
            context = context,
            defaultRes = R.color.clr_lang_seperator,
            selectedRes = null, activeRes = R.color.clr_lang_seperator,
            disabledRes = R.color.settings_disabled_texts
        )
        if (seperatorDrawable != null) {
            requireView().findViewById<View?>(R.id.id_seperator1)?.background = seperatorDrawable
            requireView().findViewById<View?>(R.id.id_seperator2)?.background = seperatorDrawable
        }

        // The free-space label uses the separator colour and greys out when updateUI disables it.
        val textStateList = CornerBackgroundManager.colorList(
            context, R.color.clr_lang_seperator,
            R.color.clr_lang_seperator, null, R.color.settings_disabled_texts
        )
        requireView().findViewById<CustomTextView?>(R.id.txt_avail_lbl)?.setTextColor(textStateList)

        requireView().findViewById<ImageView?>(R.id.id_option_tick1)
            ?.setImageResource(R.drawable.settings_lang_sel_tick)
        requireView().findViewById<ImageView?>(R.id.id_option_tick2)
            ?.setImageResource(R.drawable.settings_lang_sel_tick)
        requireView().findViewById<ImageView?>(R.id.id_option_tick3)
            ?.setImageResource(R.drawable.settings_lang_sel_tick)

        // All three rows share the same white and selected colours. They differ only in which
        // corners are rounded (top, none, bottom), so together they look like one rounded card.
        requireView().findViewById<RelativeLayout?>(R.id.opt_normal_lyt)?.background =
            CornerBackgroundManager.stateListFromColorRes(
                context, android.R.color.white,
                R.color.clr_app_langauge_bg_sel, R.color.clr_app_langauge_bg_sel,
                android.R.color.white,
                radiusInPx = radiusInPx,
                cornerPosition = CornerBackgroundManager.Companion.CornerPosition.TOP
            )

        requireView().findViewById<RelativeLayout?>(R.id.opt_medium_lyt)?.background =
            CornerBackgroundManager.stateListFromColorRes(
                context, android.R.color.white,
                R.color.clr_app_langauge_bg_sel, R.color.clr_app_langauge_bg_sel,
                android.R.color.white,
                radiusInPx = radiusInPx,
                cornerPosition = CornerBackgroundManager.Companion.CornerPosition.NONE
            )

        requireView().findViewById<RelativeLayout?>(R.id.opt_best_lyt)?.background =
            CornerBackgroundManager.stateListFromColorRes(
                context, android.R.color.white,
                R.color.clr_app_langauge_bg_sel, R.color.clr_app_langauge_bg_sel,
                android.R.color.white,
                radiusInPx = radiusInPx,
                cornerPosition = CornerBackgroundManager.Companion.CornerPosition.BOTTOM
            )

        // Shows the switch state loaded in init. onClick swaps this same image later.
        requireView().findViewById<ImageView?>(R.id.id_switch_btn)?.setImageResource(
            if (mIsSelected) R.drawable.ic_switch_enabled else R.drawable.ic_switch_disabled
        )

        // Formats the free storage size into the label's string resource and replaces every comma
        // with a dot.
        requireView().findViewById<CustomTextView>(R.id.txt_avail_lbl).text =
            getString(R.string.download_free_space_msg, String.format(
                Locale.ENGLISH,
                StorageUtils.formatSize(StorageUtils.getInstance().availableMemory),
                Locale.ENGLISH
            ).replace(",", "."))

        // Every row and the switch send their clicks to this fragment's onClick.
        requireView().findViewById<RelativeLayout?>(R.id.opt_normal_lyt)?.setOnClickListener(this)
        requireView().findViewById<RelativeLayout?>(R.id.opt_best_lyt)?.setOnClickListener(this)
        requireView().findViewById<RelativeLayout?>(R.id.opt_medium_lyt)?.setOnClickListener(this)
        requireView().findViewById<ImageView?>(R.id.id_switch_btn)?.setOnClickListener(this)

        // Sets the initial selection, enabled state and tick visibility from the fields.
        updateUI()
    }

    /**
     * Sizes everything from the screen size in DeviceConfig rather than from fixed dimensions.
     */
    private fun setParams() {
        // The options list is 75% of the screen width. For example, a width of 800 gives 600px,
        // and the text padding below is then (600*0.022).toInt() = 13px.
        val listWidth = (DeviceConfig.Width * 0.75).toInt()
        // Rows take 8% of the screen height when DeviceRatio is below 1.5, and 12% otherwise.
        val heightPercent = if (DeviceConfig.DeviceRatio < 1.5) 0.08f else 0.12f
        val rowHeight = (DeviceConfig.Height * heightPercent).toInt()
        val tickSize = (rowHeight * 0.4f).toInt()
        val switchHeight = (rowHeight * 0.5f).toInt()
        // Worked example with a screen height of 1000 and 12% rows: rowHeight 120, tickSize 48,
        // switchHeight 60, switchWidth (60*1.645).toInt() = 98.
        val switchWidth = (switchHeight * 1.645).toInt()

        // Option text is 35% of the row height, so 42px for a 120px row. The same rule is repeated
        // below for each of the three rows.
        requireView().findViewById<CustomTextView>(R.id.id_txt_options1)
            .setTextSize(TypedValue.COMPLEX_UNIT_PX, rowHeight * 0.35f)
        LayoutParamsHelper.initParams(
            requireView().findViewById<RelativeLayout>(R.id.opt_normal_lyt),
            0, rowHeight
        )
        LayoutParamsHelper.initParams(
            requireView().findViewById<ImageView>(R.id.id_option_tick1),
            0, tickSize
        )
        LayoutParamsHelper.padding(
            requireView().findViewById(R.id.id_txt_options1),
            (listWidth * 0.022).toInt(), 0, 0, 0
        )


        requireView().findViewById<CustomTextView>(R.id.id_txt_options2)
            .setTextSize(TypedValue.COMPLEX_UNIT_PX, rowHeight * 0.35f)
        LayoutParamsHelper.initParams(
            requireView().findViewById<RelativeLayout>(R.id.opt_medium_lyt),
            0, rowHeight
        )
        LayoutParamsHelper.initParams(
            requireView().findViewById<ImageView>(R.id.id_option_tick2),
            0, tickSize
        )
        LayoutParamsHelper.padding(
            requireView().findViewById(R.id.id_txt_options2),
            (listWidth * 0.022).toInt(), 0, 0, 0
        )


        requireView().findViewById<CustomTextView>(R.id.id_txt_options3)
            .setTextSize(TypedValue.COMPLEX_UNIT_PX, rowHeight * 0.35f)
        LayoutParamsHelper.initParams(
            requireView().findViewById<RelativeLayout>(R.id.opt_best_lyt),
            0, rowHeight
        )
        LayoutParamsHelper.initParams(
            requireView().findViewById<ImageView>(R.id.id_option_tick3),
            0, tickSize
        )
        LayoutParamsHelper.padding(
            requireView().findViewById(R.id.id_txt_options3),
            (listWidth * 0.022).toInt(), 0, 0, 0
        )

        requireView().findViewById<CustomTextView?>(R.id.id_txt_options_switch)
            ?.setTextSize(TypedValue.COMPLEX_UNIT_PX, rowHeight * 0.3f)

        requireView().findViewById<CustomTextView>(R.id.sectionTitle)
            .setTextSize(TypedValue.COMPLEX_UNIT_PX, rowHeight * 0.35f)
        // The free-space label is sized from the screen height directly (3.75%), not from
        // rowHeight.
        requireView().findViewById<CustomTextView>(R.id.txt_avail_lbl)
            .setTextSize(TypedValue.COMPLEX_UNIT_PX, DeviceConfig.Height * 0.0375f)

        // Each separator is given a height of 1.
        LayoutParamsHelper.initParams(
            requireView().findViewById(R.id.id_seperator1),
            0, 1
        )
        LayoutParamsHelper.initParams(
            requireView().findViewById(R.id.id_seperator2),
            0, 1
        )
        // Only this container gets listWidth, so the rows inside it take their width from it.
        LayoutParamsHelper.initParams(
            requireView().findViewById<RelativeLayout>(R.id.id_options_lyt),
            listWidth, 0
        )
        LayoutParamsHelper.initParams(
            requireView().findViewById<RelativeLayout?>(R.id.id_show_options),
            0, rowHeight
        )
        // Sized in the aspect ratio computed above, so the switch image is not stretched.
        LayoutParamsHelper.initParams(
            requireView().findViewById<ImageView?>(R.id.id_switch_btn), switchWidth, switchHeight
        )

        LayoutParamsHelper.padding(
            requireView().findViewById(R.id.id_options_lyt),
            0, (DeviceConfig.Width * 0.012).toInt()
        )
        LayoutParamsHelper.padding(
            requireView().findViewById(R.id.id_txt_options_switch),
            (listWidth * 0.02).toInt(), 0, 0, 0
        )

        LayoutParamsHelper.padding(
            requireView().findViewById<CustomTextView>(R.id.txt_avail_lbl),
            (listWidth * 0.035).toInt(), 0, 0, 0
        )
        LayoutParamsHelper.padding(
            requireView().findViewById<CustomTextView>(R.id.sectionTitle),
            (listWidth * 0.035).toInt(), 0, 0, 0
        )
    }

    /**
     * Colours the two-part title. The whole title is grey when isSelected is false; otherwise the
     * first part uses the primary colour and the second uses the title colour.
     */
    @SuppressLint("SetTextI18n")
    private fun setSectionTitle(isSelected: Boolean) {
        // The single span covers the full joined text, so the title, the space and the second part
        // are all grey.
        if (!isSelected) {
            val fullText =
                getString(R.string.download_quality_title) + " " + getString(R.string.download_quality_section_title2)
            val spannableString = SpannableString(fullText)
            val grayColor =
                ContextCompat.getColor(context!!, R.color.settings_disabled_texts)
            spannableString.setSpan(
                ForegroundColorSpan(grayColor), 0, spannableString.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            requireView().findViewById<CustomTextView>(R.id.sectionTitle).text =
                spannableString
        } else {
            // The two parts get separate spans, because each needs its own colour.
            val firstPart = getString(R.string.download_quality_title)
            val firstSpan = SpannableString(firstPart)
            val secondPart = " " + getString(R.string.download_quality_section_title2)
            val secondSpan = SpannableString(secondPart)

            val firstColor = ContextCompat.getColor(context!!, R.color.primary_color)
            firstSpan.setSpan(
                ForegroundColorSpan(firstColor), 0, firstSpan.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )

            // Setting text and then appending is required here: the append keeps the first span
            // and adds the second after it.
            requireView().findViewById<CustomTextView>(R.id.sectionTitle).text =
                firstSpan
            val secondColor = ContextCompat.getColor(context!!, R.color.title_text)
            secondSpan.setSpan(
                ForegroundColorSpan(secondColor), 0, secondSpan.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            // The leading space was added to secondPart, so the two parts stay apart.
            requireView().findViewById<CustomTextView>(R.id.sectionTitle).append(secondSpan)
        }
    }

    /**
     * Redraws every state-dependent view from mCurrDownloadQuality alone. It is safe to call
     * repeatedly after each click.
     */
    private fun updateUI() {
        // Clearing all three first ensures only one row is left selected after the when block
        // below.
        requireView().findViewById<RelativeLayout?>(R.id.opt_normal_lyt)?.isSelected = false
        requireView().findViewById<RelativeLayout?>(R.id.opt_medium_lyt)?.isSelected = false
        requireView().findViewById<RelativeLayout?>(R.id.opt_best_lyt)?.isSelected = false

        // Disabled rows, separators and the label switch to their disabled colours from the state
        // lists set in initUI. Disabled rows also do not fire their click listeners.
        requireView().findViewById<RelativeLayout?>(R.id.opt_normal_lyt)?.isEnabled =
            mCurrDownloadQuality != null
        requireView().findViewById<RelativeLayout?>(R.id.opt_medium_lyt)?.isEnabled =
            mCurrDownloadQuality != null
        requireView().findViewById<RelativeLayout?>(R.id.opt_best_lyt)?.isEnabled =
            mCurrDownloadQuality != null
        requireView().findViewById<View?>(R.id.id_seperator1)?.isEnabled = mCurrDownloadQuality != null
        requireView().findViewById<View?>(R.id.id_seperator2)?.isEnabled = mCurrDownloadQuality != null
        requireView().findViewById<CustomTextView?>(R.id.txt_avail_lbl)?.isEnabled =
            mCurrDownloadQuality != null

        // The title is coloured when a quality is set, and grey while the switch holds the quality
        // at null.
        setSectionTitle(mCurrDownloadQuality != null)
        requireView().findViewById<LinearLayout?>(R.id.card_layout)?.background =
            DrawableHelper.getDrawable(
                context, if (mCurrDownloadQuality != null) R.drawable.settings_card_bg
                else R.drawable.settings_card_bg_disabled
            )

        Logger.info("BackPress", "BackPress $mCurrDownloadQuality")
        // Maps each code to one row: "HD" to best, "LD" to normal and "SD" to medium. That row is
        // selected and shows the only visible tick. Any other non-null value leaves all rows
        // unselected and the ticks unchanged.
        if (mCurrDownloadQuality != null) when (mCurrDownloadQuality) {
            "HD" -> {
                requireView().findViewById<RelativeLayout?>(R.id.opt_best_lyt)?.isSelected = true
                ViewVisibilityUtils.showInvisibleView(requireView().findViewById(R.id.id_option_tick1), false)
                ViewVisibilityUtils.showInvisibleView(requireView().findViewById(R.id.id_option_tick2), false)
                ViewVisibilityUtils.showInvisibleView(requireView().findViewById(R.id.id_option_tick3), true)
            }

            "LD" -> {
                requireView().findViewById<RelativeLayout?>(R.id.opt_normal_lyt)?.isSelected = true
                ViewVisibilityUtils.showInvisibleView(requireView().findViewById(R.id.id_option_tick1), true)
                ViewVisibilityUtils.showInvisibleView(requireView().findViewById(R.id.id_option_tick2), false)
                ViewVisibilityUtils.showInvisibleView(requireView().findViewById(R.id.id_option_tick3), false)
            }

            "SD" -> {
                requireView().findViewById<RelativeLayout?>(R.id.opt_medium_lyt)?.isSelected = true
                ViewVisibilityUtils.showInvisibleView(requireView().findViewById(R.id.id_option_tick1), false)
                ViewVisibilityUtils.showInvisibleView(requireView().findViewById(R.id.id_option_tick2), true)
                ViewVisibilityUtils.showInvisibleView(requireView().findViewById(R.id.id_option_tick3), false)
            }
        } else {
            // With no quality, all three ticks are hidden.
            ViewVisibilityUtils.showInvisibleView(requireView().findViewById(R.id.id_option_tick1), false)
            ViewVisibilityUtils.showInvisibleView(requireView().findViewById(R.id.id_option_tick2), false)
            ViewVisibilityUtils.showInvisibleView(requireView().findViewById(R.id.id_option_tick3), false)
        }
    }

    /**
     * Handles a row or switch click by writing the preferences, updating the fields and calling
     * updateUI.
     */
    override fun onClick(view: View?) {
        // The click sound plays for every click, including ids that match no branch.
        SoundPlayer.playSound(R.raw.gamebuttonclicked)
        when (view?.id) {
            R.id.opt_normal_lyt -> {
                // Choosing a quality also sets the switch preference to false. The mIsSelected
                // field is not changed here, because the rows can only be clicked while it is
                // already false.
                PreferenceData.getInstance().setBooleanData("show_download_dialog_preference_key", false)
                PreferenceData.getInstance().setStringData("@selected_video_quality", "LD")
                mCurrDownloadQuality = "LD"
                updateUI()
            }

            R.id.opt_medium_lyt -> {
                PreferenceData.getInstance().setBooleanData("show_download_dialog_preference_key", false)
                PreferenceData.getInstance().setStringData("@selected_video_quality", "SD")
                mCurrDownloadQuality = "SD"
                updateUI()
            }

            R.id.opt_best_lyt -> {
                PreferenceData.getInstance().setBooleanData("show_download_dialog_preference_key", false)
                PreferenceData.getInstance().setStringData("@selected_video_quality", "HD")
                mCurrDownloadQuality = "HD"
                updateUI()
            }

            // Flips the switch, stores the new value and derives the quality from it.
            R.id.id_switch_btn -> {
                mIsSelected = !mIsSelected
                requireView().findViewById<ImageView>(R.id.id_switch_btn)
                    .setImageResource(
                        if (mIsSelected) R.drawable.ic_switch_enabled
                        else R.drawable.ic_switch_disabled
                    )
                PreferenceData.getInstance().setBooleanData(
                    "show_download_dialog_preference_key", mIsSelected
                )

                // Turning the switch off restores the saved quality, or "SD" if none is saved.
                // Turning it on sets the quality to null, which disables the rows.
                if (!mIsSelected) {
                    mCurrDownloadQuality =
                        PreferenceData.getInstance().getStringData("@selected_video_quality")
                            ?: "SD"
                } else {
                    mCurrDownloadQuality = null
                }

                Logger.debug(
                    "BackPress",
                    "BackPress -> mCurrDownloadQuality: $mCurrDownloadQuality, mIsSelected: $mIsSelected, SAVED_VIDEO_QUALITY_KEY: ${
                        PreferenceData.getInstance().getStringData("@selected_video_quality")
                    }"
                )
                // Redraws the rows from the quality just derived.
                updateUI()
            }
        }
    }

    /**
     * init runs here because it needs the view that onCreateView returns.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        init()
    }

    /**
     * Inflates without attaching to the container; the fragment manager attaches the returned
     * view.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.settings_download_quality, container, false)


}
