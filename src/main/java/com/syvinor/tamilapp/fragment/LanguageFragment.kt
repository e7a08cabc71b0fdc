/*
 * Shows a list of language names as a rounded, divided card and lets the user pick one to switch
 * the app's locale. The fragment reads the names from its arguments, which getInstance sets, and
 * sizes the rows so they share the panel height. It then hands the list to the inner adapter,
 * whose holders size and style each row from mItemRowHeight and mCornerRadius. A tapped row
 * updates mSelectedItemPos, redraws every row, then calls back into onItemClick, which stores the
 * chosen code and refreshes the locale. List positions double as indexes into LocalizationCode and
 * languageIdsList, so those arrays must share the list's order.
 */
package com.syvinor.tamilapp.fragment

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.syvinor.tamilapp.R
import com.syvinor.tamilapp.customview.CustomTextView
import com.syvinor.tamilapp.games.Utility.ViewVisibilityUtils
import com.syvinor.tamilapp.manager.CornerBackgroundManager
import com.syvinor.tamilapp.manager.CornerBackgroundManager.Companion as CornerBackgroundFactory
import com.syvinor.tamilapp.manager.LayoutParamsHelper
import com.syvinor.tamilapp.manager.LocaleContextWrapper
import com.syvinor.tamilapp.model.LanguageManager
import com.syvinor.tamilapp.service.SoundService
import com.syvinor.tamilapp.utility.DeviceConfig
import androidx.recyclerview.widget.DividerItemDecoration as ListDividerItemDecoration
import listeners.ItemClickListener
import localization.LanguageUtils
import logging.Logger.debug
import resourceutil.DrawableHelper
import ui.resources.ViewIds
import java.util.ArrayList

/**
 * onCreate must run before any holder is built, because it sets mCornerRadius, which the row
 * backgrounds read.
 */
class LanguageFragment : BaseFragment(), ItemClickListener<String> {
    private var mAdapter: LanguageAdapter? = null

    private var languageList = ArrayList<String>()
    private var mCornerRadius = 0
    private var mSelectedItemPos = 0
    private var mItemRowHeight = 30
    private var panelWidth = 0

    /**
     * Runs from onViewCreated because it needs requireView(); it returns early if the fragment has
     * no activity.
     */
    private fun init() {
        val context = activity ?: return
        if (arguments != null) {
            // If the key is absent or holds null, the list stays empty.
            if (requireArguments().containsKey("languageScreen")) languageList = requireArguments().getStringArrayList("languageScreen") ?: languageList
        }

        // Update the mSelectedItemPos according to preferred language
        val mCode: Array<String> = LanguageManager.getInstance().LocalizationCode
        // indexOf gives -1 when the current locale code is not in LocalizationCode, and then no
        // row is drawn as selected.
        mSelectedItemPos = mCode.indexOf(LanguageUtils.getLocaleLanguage())
        // Rows share 90% of the screen height below the header
        val panelHeight = ((DeviceConfig.Height - LayoutParamsHelper.headerHeight()) * 0.9f).toInt()
        this.panelWidth = (DeviceConfig.Width * 0.6f).toInt()
        // For example, a 1000px screen with a 100px header gives a panelHeight of 810, and 9
        // languages give rows of 90px each.
        mItemRowHeight = (panelHeight.toFloat() / languageList.size).toInt()
        // Passes the panel width, 60% of the screen width, to the list view.
        LayoutParamsHelper.initParams(requireView().findViewById<RecyclerView>(ViewIds.recyclerView), this.panelWidth)
        mAdapter = LanguageAdapter(context, languageList, this)
        val recyclerView = requireView().findViewById<RecyclerView?>(ViewIds.recyclerView)
        recyclerView?.addItemDecoration(
            ListDividerItemDecoration(
                context,
                DividerItemDecoration.VERTICAL
            ).apply {
                // The divider between rows is drawn in the separator colour.
                setDrawable(CornerBackgroundManager.divider(1, DrawableHelper.getColor(context, R.color.clr_lang_seperator)))
            }
        )
        recyclerView!!.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = mAdapter

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The corner radius is 16% of the card drawable's intrinsic height, so a 100px drawable
        // gives 16. If the drawable is missing, the radius stays 0.
        DrawableHelper.getDrawable(
            context, R.drawable.settings_card_bg
        )?.let { mCornerRadius = (it.intrinsicHeight * 0.16f).toInt() }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        init()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.languagepreference_pro, container, false)
    }


    /**
     * position indexes LocalizationCode, so it must match the row order that the adapter shows.
     */
    override fun onItemClick(viewId: Int, position: Int, item: String) {
        SoundService.playSound(activity, R.raw.gamebuttonclicked)
        LanguageUtils.setLocaleLanguage(LanguageManager.getInstance().LocalizationCode[position])
        LocaleContextWrapper.refreshLocale(activity, LanguageUtils.getLocaleLanguage())

        // The header title is read again with getString after the locale refresh, so it follows
        // the newly chosen language.
        activity?.findViewById<CustomTextView?>(ViewIds.header_title)?.text = getString(R.string.settings_choose_language)

    }

    inner class LanguageAdapter(
        val context: Context,
        val l: ArrayList<String>,
        val callback: ItemClickListener<String>?
    ) :
        RecyclerView.Adapter<LanguageAdapter.LanguageViewHolder>() {
        val mInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        /**
         * indexOf gives -1 when the code is absent, and then no row matches for bold text.
         */
        private val mTamilPos = LanguageManager.getInstance().LocalizationCode.indexOf("ta")
        private val mHindiPos = LanguageManager.getInstance().LocalizationCode.indexOf("hi")
        /**
         * View types let only the first and last rows get rounded corners, chosen in
         * getItemViewType and applied by initBg.
         */
        private val TYPE_DEF_TOP = 100
        private val TYPE_DEF_MIDDLE = 101
        private val TYPE_DEF_BOTTOM = 102
        private val TYPE_DEF_SINGLE = 103

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LanguageViewHolder {

            return LanguageViewHolder(
                viewType,
                mInflater.inflate(R.layout.adapter_settings_language, parent, false)
            )
        }

        override fun getItemCount() = l.size
        /**
         * With 3 items, rows 0, 1 and 2 get TOP, MIDDLE and BOTTOM. A single item gets SINGLE, so
         * both its ends are rounded.
         */
        override fun getItemViewType(position: Int): Int {
            return when {
                l.size == 1 -> TYPE_DEF_SINGLE
                position == 0 -> TYPE_DEF_TOP
                position == l.size - 1 -> TYPE_DEF_BOTTOM
                else -> TYPE_DEF_MIDDLE
            }
        }

        override fun onBindViewHolder(holder: LanguageViewHolder, position: Int) {
            debug(
                TAG, "position:: " + position + ",  l[position]:: " + l[position]
            )
            // Unless multiple languages are enabled, only row 0 and LANGUAGE_APP_INDEX are shown.
            // The other rows collapse to zero size.
            if (LanguageUtils.IS_MULTIPLE_LANGUAGE || position == 0 || position == LanguageUtils.LANGUAGE_APP_INDEX) {
                val language = l.get(position)
                holder.itemView.visibility = View.VISIBLE
                // Holders are recycled, so a holder last used for a hidden row needs its saved row
                // size put back.
                holder.itemView.layoutParams = holder.rowParams
                val drawable = LanguageManager.getInstance().getLangFlag(context, LanguageManager.getInstance().languageIdsList[position], "oval")

                holder.itemView.findViewById<CustomTextView>(ViewIds.txt)?.text = language


                holder.itemView.findViewById<ImageView>(ViewIds.flag)?.setImageResource(drawable)

                // Rows at the Tamil and Hindi positions use bold weight and all others use normal
                // weight, with the same font for every row.
                holder.itemView.findViewById<CustomTextView>(ViewIds.txt)?.setTypeface(
                    ResourcesCompat.getFont(context, R.font.vagroundedblackssibold),
                    if (position == mTamilPos || position == mHindiPos) Typeface.BOLD else Typeface.NORMAL
                )

                if (position == mSelectedItemPos) {
                    holder.itemView.findViewById<CustomTextView>(ViewIds.txt)?.setTextColor(
                        DrawableHelper.getColor(context, R.color.clr_app_langauge_sel_txt)
                    )
                } else {
                    // Rows that are not selected get a colour list built from the normal and
                    // selected text colours, so their text can still change with the view's state.
                    holder.itemView.findViewById<CustomTextView>(ViewIds.txt)?.setTextColor(
                        CornerBackgroundManager.colorList(
                            context,
                            R.color.clr_app_langauge_txt,
                            R.color.clr_app_langauge_sel_txt,
                            R.color.clr_app_langauge_sel_txt,
                            null
                        )
                    )
                }
                ViewVisibilityUtils.showInvisibleView(
                    holder.itemView.findViewById<ImageView?>(ViewIds.tick),
                    position == mSelectedItemPos
                )
                // isSelected drives the state-list background set in initBg.
                holder.itemView.isSelected = position == mSelectedItemPos
                holder.itemView.setOnClickListener {
                    // Tapping the row that is already selected does nothing, so it sends no
                    // callback and plays no sound.
                    if (position == mSelectedItemPos) return@setOnClickListener
                    mSelectedItemPos = holder.adapterPosition
                    // Rebinding every row clears the tick and highlight from the old row and shows
                    // them on the new one.
                    notifyDataSetChanged()
                    // The callback receives the position captured at bind time, while
                    // mSelectedItemPos takes adapterPosition.
                    callback?.onItemClick(0, position, language)
                }
            } else {
                holder.itemView.visibility = View.GONE
                holder.itemView.layoutParams = ViewGroup.MarginLayoutParams(0, 0)
            }
        }


        /**
         * Sizes are fixed once, when the holder is created, from the current mItemRowHeight. Later
         * changes to that field do not resize holders that already exist.
         */
        inner class LanguageViewHolder(viewType: Int, itemView: View) :
            RecyclerView.ViewHolder(itemView) {

            init {
                LayoutParamsHelper.initParams(
                    itemView,
                    0,
                    mItemRowHeight
                )
                // The flag is 80% of the row height and the tick is 50%; with 90px rows they are
                // 72px and 45px.
                LayoutParamsHelper.initParams(
                    itemView.findViewById<ImageView>(ViewIds.flag),
                    (mItemRowHeight * 0.8f).toInt()
                )
                LayoutParamsHelper.initParams(
                    itemView.findViewById<ImageView>(ViewIds.tick),
                    (mItemRowHeight * 0.5f).toInt()
                )
                // The text gets 20% row-height padding on one side and 30% on the other, for
                // example 18px and 27px at 90px rows.
                LayoutParamsHelper.paddingHorz(
                    itemView,
                    (mItemRowHeight * 0.3f).toInt()
                )
                LayoutParamsHelper.padding(
                    itemView.findViewById<CustomTextView>(ViewIds.txt),
                    (mItemRowHeight * 0.2f).toInt(),
                    0,
                    (mItemRowHeight * 0.3f).toInt(),
                    0
                )

                // Text size is in pixels: 32% of the row height when DeviceRatio is under 1.5,
                // otherwise 38%. A 90px row gives 28.8px or 34.2px.
                itemView.findViewById<CustomTextView?>(ViewIds.txt)
                    ?.setTextSize(
                        TypedValue.COMPLEX_UNIT_PX,
                        mItemRowHeight * if (DeviceConfig.DeviceRatio < 1.5) 0.32f else 0.38f
                    )


                // The background depends on the view type, and a recycled holder keeps its type,
                // so it only needs to be set here.
                initBg(itemView, viewType)
            }

            // Row size set in init, put back when a hidden row is rebound as a shown row.
            val rowParams: ViewGroup.LayoutParams = itemView.layoutParams

            /**
             * Each state list starts with a transparent colour and uses the selection colour for
             * the next two. Only SINGLE, TOP and BOTTOM pass mCornerRadius, with TOP and BOTTOM
             * rounding only their own edge.
             */
            private fun initBg(
                view: View?,
                viewType: Int
            ) {
                val normalColor = DrawableHelper.getColor(
                    context,
                    R.color.clr_app_langauge_bg_sel
                )
                view?.background =
                    // clr_app_langauge_bg_sel
                    when (viewType) {
                        TYPE_DEF_SINGLE -> CornerBackgroundManager.stateListFromColorInt(
                            Color.TRANSPARENT,
                            normalColor,
                            normalColor,
                            null,
                            0,
                            0,
                            mCornerRadius.toFloat()
                        )
                        TYPE_DEF_TOP -> CornerBackgroundManager.stateListFromColorInt(
                            Color.TRANSPARENT,
                            normalColor,
                            normalColor,
                            null,
                            0,
                            0,
                            mCornerRadius.toFloat(),
                            CornerBackgroundFactory.CornerPosition.TOP
                        )
                        TYPE_DEF_BOTTOM -> CornerBackgroundManager.stateListFromColorInt(
                            Color.TRANSPARENT,
                            normalColor,
                            normalColor,
                            null,
                            0,
                            0,
                            mCornerRadius.toFloat(),
                            CornerBackgroundFactory.CornerPosition.BOTTOM
                        )
                        else -> CornerBackgroundManager.stateListFromColorInt(
                            Color.TRANSPARENT,
                            normalColor,
                            normalColor,
                            null
                        )
                    }
            }
        }
    }

    companion object {
        /**
         * Builds the fragment with the argument bundle that init reads. tArray becomes the list of
         * rows.
         */
        fun getInstance(
            tArray: ArrayList<String>,
            isVideoLanguage: Boolean = false
        ): LanguageFragment {
            return LanguageFragment().apply {
                arguments = Bundle().apply {
                    putBoolean("Is_video_language", isVideoLanguage)
                    putStringArrayList("languageScreen", tArray)
                }
            }
        }

        /**
         * Used as the log tag in onBindViewHolder.
         */
        const val TAG = "LanguageFragment"

    }
}
