/*
 * Shows a full-screen, frameless dialog listing newly added videos, with an open button and a
 * close button. getVideoInstance stores the type and the video names in the arguments.
 * onCreateView inflates the layout, and onViewCreated then resolves each name through VideoLibrary
 * and sizes every view. The other layout methods derive their sizes from the panel size that
 * setPanel computes first. Tapping the open button or any list item plays a sound, dismisses the
 * dialog and reports CURRENT_TYPE to the host activity through WhatsNewListener.
 */
package com.syvinor.tamilapp.dialog

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import callbacks.ButtonClickListener
import com.syvinor.tamilapp.R
import com.syvinor.tamilapp.adapter.WhatsNewAdapter
import com.syvinor.tamilapp.application.AppController
import com.syvinor.tamilapp.customview.CustomButtonView
import com.syvinor.tamilapp.customview.CustomTextView
import com.syvinor.tamilapp.manager.LayoutParamsHelper
import com.syvinor.tamilapp.model.VideoLibrary
import com.syvinor.tamilapp.utility.DeviceConfig
import com.syvinor.tamilapp.utility.GeneralUtils
import com.syvinor.tamilapp.utility.SoundUtils
import com.syvinor.tamilapp.volley.AppConfig
import listeners.ItemClickListener
import logging.Logger
import java.util.Locale

class WhatsNewVideoDialog : BaseDialogFragment(), View.OnClickListener, ButtonClickListener,
    ItemClickListener<Any> {
    /**
     * Set in onCreateView; every layout method dereferences it with !!, so they may only run after
     * inflation, which onViewCreated guarantees.
     */
    private var rootView: View? = null
    /**
     * Comes from the arguments; getInt yields 0 when the key is missing, so only instances built
     * by getVideoInstance have type TYPE_NEW_VIDEOS.
     */
    private var CURRENT_TYPE: Int = 0
    /**
     * Written by setPanel and read by all later layout methods, so setPanel must run before them.
     */
    private var mPanelWidth: Int = 0
    private var mPanelHeight: Int = 0
    /**
     * Holds only names that VideoLibrary resolved, so its size can be smaller than the argument
     * list.
     */
    private var mWhatsNewList: ArrayList<Any> = ArrayList()

    companion object {
        private const val PARAM_TYPE = "type"
        private const val PARAM_LIST = "list"
        const val TYPE_NEW_VIDEOS: Int = 1
        const val TYPE_NEW_LEARNING_PACKS: Int = 2
        const val TYPE_NEW_LEARNING_ACTIVITIES: Int = 3
        const val TAG: String = "WhatsNewVideoDialogFragment"
        const val NEW_VIDEOS: Int = 1


        fun getVideoInstance(list: ArrayList<String>): WhatsNewVideoDialog {
            val dialog: WhatsNewVideoDialog = WhatsNewVideoDialog()
            val args: Bundle = Bundle(2)
            args.putInt(PARAM_TYPE, TYPE_NEW_VIDEOS)
            args.putStringArrayList(PARAM_LIST, list)
            dialog.arguments = args
            return dialog
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // STYLE_NO_FRAME drops the dialog frame, and R.style.MY_DIALOG supplies the theme.
        super.setStyle(DialogFragment.STYLE_NO_FRAME, R.style.MY_DIALOG)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        init()
    }

    /**
     * Reads the arguments, collects the listed videos and lays out the views.
     */
    private fun init() {
        CURRENT_TYPE = arguments?.getInt(PARAM_TYPE) ?: CURRENT_TYPE
        // An absent list becomes empty, so the loop below simply adds nothing.
        val list = (arguments?.getSerializable(PARAM_LIST) as ArrayList<String>?).orEmpty()
        for (video in list) {
            val `object` = VideoLibrary.getInstance().getVideoPropertyList(video)
            // Names with no property entry are skipped rather than shown.
            if (`object` != null) {
                mWhatsNewList.add(`object`)
            }
        }

        // Must follow the loop, because the adapter and the singular/plural message read
        // mWhatsNewList.
        initializeViews()
    }

    private fun initializeViews() {
        // Runs first because every later step scales from mPanelWidth and mPanelHeight.
        setPanel()
        setWhatsNewTextParams()
        setDownloadBtn()
        if (CURRENT_TYPE == TYPE_NEW_VIDEOS) setRecyclerViewParams()
        setNewActivitiesTextParams()
        setCloseBtnParams()
    }

    private fun setCloseBtnParams() {
        val imgDrawable = ResourcesCompat.getDrawable(AppController.getInstance().resources, R.drawable.selector_clear_btn, null)
        var btnHeight = (DeviceConfig.Height * 0.10f).toInt()
        // Shorter-ratio screens get 7% of the height instead of 10%. For example, Height 1080
        // gives 108 normally and 75 below ratio 1.5.
        if (DeviceConfig.DeviceRatio < 1.5f) {
            btnHeight = (DeviceConfig.Height * 0.07f).toInt()
        }
        // Keeps the drawable's aspect by scaling the values returned by
        // GeneralUtils.setDrawableHeight and setDrawableWidth.
        val btnWidth =
            ((btnHeight.toFloat() / GeneralUtils.setDrawableHeight(imgDrawable)
                    * GeneralUtils.setDrawableWidth(imgDrawable))).toInt()

        // Half the height left over around the panel. For example, (1080 - 857) / 2 = 111.
        val topMargin = ((DeviceConfig.Height - mPanelHeight) / 2f).toInt()

        val btnClose: ImageButton = rootView!!.findViewById(R.id.id_close_btn)
        btnClose.setOnClickListener(this)
        // The vertical value is that gap less 35% of the button height; with 111 and 108 it is 73.
        // The horizontal value is negative: a twenty-eighth of the panel width plus half the
        // button width.
        LayoutParamsHelper.setRelativeLayoutParams(
            btnClose,
            btnWidth,
            btnHeight,
            -(mPanelWidth / 28 + btnWidth / 2),
            (topMargin - btnHeight * 0.35f).toInt()
        )
    }

    private fun setDownloadBtn() {
        val rl_btn_lyt = rootView!!.findViewById<RelativeLayout>(R.id.id_download_button_lyt)
        // The last value is an eighth of the panel height (÷8.15); the zero sizes are passed as
        // given.
        LayoutParamsHelper.setRelativeLayoutParams(
            rl_btn_lyt,
            0,
            0,
            0,
            0,
            0,
            (mPanelHeight / 8.15f).toInt()
        )
        val btnDrawable = ContextCompat.getDrawable(AppController.getInstance().applicationContext, R.drawable.ic_pink_normal)
        val btnWidth = (mPanelWidth / 3.31f).toInt()
        // Width is the panel width ÷ 3.31, and height follows the pink drawable's aspect ratio.
        val btnHeight =
            ((btnWidth.toFloat() / GeneralUtils.setDrawableWidth(btnDrawable)) * GeneralUtils.setDrawableHeight(btnDrawable)).toInt()

        val customButtonView = CustomButtonView(activity)
        customButtonView.tag = 1
        // Only the new-videos type gets sizes and an upper-cased "open" label, with text size 12%
        // of the button width.
        if (CURRENT_TYPE == TYPE_NEW_VIDEOS) {
            customButtonView.setAttributes(
                activity,
                btnWidth,
                btnHeight,
                this,
                getString(R.string.al_open_btn).uppercase(Locale.getDefault()),
                R.array.pink_drawable,
                btnWidth * 0.12f
            )
        }
        rl_btn_lyt.addView(customButtonView)
        // Also registers this dialog as the click listener, so a click reaches onClick.
        customButtonView.setOnClickListener(this)
    }

    private fun setNewActivitiesTextParams() {
        // For example, panel height 857 gives 56 px for the line height and 56 × 0.82 ≈ 45.9 px
        // for the font.
        val textSize = (mPanelHeight / 15.18).toInt()
        val txt_new_activities: CustomTextView = rootView!!.findViewById(R.id.id_new_activities_txt)
        LayoutParamsHelper.setRelativeLayoutParams(
            txt_new_activities,
            0,
            (textSize),
            0,
            (mPanelHeight / 4.4f).toInt()
        )
        txt_new_activities.setTextSize(TypedValue.COMPLEX_UNIT_PX, (textSize * 0.82f))
        if (CURRENT_TYPE == TYPE_NEW_VIDEOS) {
            // Counts resolved videos, so one or zero entries both get the singular message.
            if (mWhatsNewList.size > 1) {
                txt_new_activities.text = resources.getString(R.string.whats_new_msg_plural)
            } else {
                txt_new_activities.text = resources.getString(R.string.whats_new_msg)
            }
        }
    }

    private fun setPanel() {
        val imgDrawable = ResourcesCompat.getDrawable(AppController.getInstance().resources, R.drawable.ic_whats_new_bg, null)
        val rl_newspaper_lyt: RelativeLayout = rootView!!.findViewById(R.id.id_whats_new_lyt)
        // Wide screens size from height, others from width; both keep the background drawable's
        // aspect. For example, Height 1080 gives panel height 857.
        if (DeviceConfig.DeviceRatio > DeviceConfig.mDefaultRatio) {
            mPanelHeight = (DeviceConfig.Height / 1.26f).toInt()
            mPanelWidth =
                ((mPanelHeight.toFloat() / (imgDrawable?.intrinsicHeight ?: 0)) * (imgDrawable?.intrinsicWidth ?: 0)).toInt()
        } else {
            mPanelWidth = (DeviceConfig.Width / 1.86f).toInt()
            mPanelHeight =
                ((mPanelWidth.toFloat() / (imgDrawable?.intrinsicWidth ?: 0)) * (imgDrawable?.intrinsicHeight ?: 0)).toInt()
        }
        LayoutParamsHelper.setRelativeLayoutParams(
            rl_newspaper_lyt,
            mPanelWidth,
            mPanelHeight
        )
    }

    private fun setRecyclerViewParams() {
        val rl_recycler_view_lyt: RelativeLayout = rootView!!.findViewById(R.id.id_category_recycler_view_lyt)
        // The list container is made visible only here, and this method runs only for
        // TYPE_NEW_VIDEOS.
        rl_recycler_view_lyt.setVisibility(View.VISIBLE)
        val temp_drawable = ContextCompat.getDrawable(AppController.getInstance().applicationContext, R.drawable.ic_learning)
        val temp_width = (mPanelWidth / 3.75f).toInt()
        // Item height comes from the ic_learning drawable scaled to a 3.75th of the panel width;
        // the container is 25% taller than one item.
        val temp_height =
            ((temp_width.toFloat() / (temp_drawable?.intrinsicWidth ?: 0)) * (temp_drawable?.intrinsicHeight ?: 0)).toInt()
        LayoutParamsHelper.setRelativeLayoutParams(
            rl_recycler_view_lyt, ((mPanelWidth / 1.125f).toInt()),
            ((temp_height + temp_height * 0.25f)).toInt(),
            0,
            (((mPanelHeight / 6.86 + mPanelHeight / 39.07f).toInt())
                    + (mPanelHeight / 10.16f)).toInt()
        )
        val recyclerView: RecyclerView = rootView!!.findViewById(R.id.id_recycler_view)
        val layoutManager = LinearLayoutManager(activity)
        layoutManager.orientation = RecyclerView.HORIZONTAL
        recyclerView.layoutManager = layoutManager
        // pos always equals the list size here; both are only logged.
        val pos = mWhatsNewList.size
        Logger.log(
            TAG,
            "$pos, " + mWhatsNewList.size + ", " + AppConfig.getInstance().latest_Video
        )

        // The item height is handed to the adapter, and this dialog receives item taps through
        // onItemClick.
        val newspaperAdapter: WhatsNewAdapter = WhatsNewAdapter(activity, mWhatsNewList, temp_height, this)
        recyclerView.adapter = newspaperAdapter
    }

    private fun setWhatsNewTextParams() {
        val txt_category: CustomTextView = rootView!!.findViewById(R.id.id_whats_new_txt)
        LayoutParamsHelper.setRelativeLayoutParams(
            txt_category,
            (mPanelWidth / 2.49f).toInt(),
            (mPanelHeight / 6.86).toInt(),
            0,
            (mPanelHeight / 39.07f).toInt()
        )
        // Text is 56% of the title height. For example, 124 px gives ≈ 69.4 px.
        txt_category.setAutoTextSize(TypedValue.COMPLEX_UNIT_PX, ((mPanelHeight / 6.86).toInt() * 0.56f))
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        rootView = inflater.inflate(R.layout.dialog_whats_new, container, false)
        return rootView
    }


    override fun onStart() {
        try {
            // Animations are cleared before super.onStart shows the dialog.
            dialog!!.window!!.setWindowAnimations(0)
            super.onStart()
            dialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            // Back presses and outside taps cannot close it; only the buttons do.
            dialog!!.setCancelable(false)
            if (dialog != null) {
                val width = ViewGroup.LayoutParams.MATCH_PARENT
                val height = ViewGroup.LayoutParams.MATCH_PARENT
                // MATCH_PARENT both ways lets the transparent window cover the screen while the
                // panel is placed by margins.
                dialog!!.window!!.setLayout(width, height)
            }
        } catch (e: Exception) {
            // Any failure here is printed, not rethrown, so the dialog may show with default
            // window settings.
            e.printStackTrace()
        }
    }


    private var whatsNewListener: WhatsNewListener? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            // The host context must implement WhatsNewListener, or attaching fails with a
            // ClassCastException.
            whatsNewListener = context as WhatsNewListener
        } catch (e: ClassCastException) {
            throw ClassCastException("Should implement this \"WhatsNewListener\"")
        }
    }

    // Container Activity must implement this interface
    interface WhatsNewListener {
        /**
         * This class always passes position 0 and a null list.
         */
        fun callbackResult(type: Int, position: Int, list: ArrayList<String>?)
    }

    /**
     * value is ignored; every caller produces the same result.
     */
    override fun onButtonClick(value: Int) {
        SoundUtils.playSound(R.raw.gamebuttonclicked)
        this.dismiss()

        // Runs after dismiss and reports only the type the dialog was created with.
        whatsNewListener?.callbackResult(CURRENT_TYPE, 0, null)
    }

    override fun onClick(view: View) {
        // Every click dismisses the dialog, whatever the view id.
        dismiss()
        SoundUtils.playSound(R.raw.gamebuttonclicked)
        when (view.id) {
            R.id.id_close_btn -> dismiss()

            else -> {}
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


    override fun onItemClick(position: Int, viewType: Int, item: Any) {
        // Any item, whatever its position or type, behaves exactly like the open button.
        onButtonClick(1)
    }
}
