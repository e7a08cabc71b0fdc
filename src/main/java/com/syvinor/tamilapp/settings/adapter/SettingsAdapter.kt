/*
 * Renders a flat list of settings rows of three kinds: switch, value and plain. Each row gets a
 * view type that encodes both its kind and whether it is the only, first, middle or last row.
 * onCreateViewHolder maps each type back to a layout and holder, and each holder's init sets the
 * row height from itemHeight; plain rows also get a rounded background whose corners depend on
 * that position. onBindViewHolder fills the row's custom view from its data object and routes taps
 * to the optional ItemClickListener.
 */
package com.syvinor.tamilapp.settings.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.graphics.ColorUtils
import androidx.recyclerview.widget.RecyclerView
import com.syvinor.tamilapp.R
import com.syvinor.tamilapp.manager.CornerBackgroundManager
import com.syvinor.tamilapp.manager.LayoutParamsHelper
import com.syvinor.tamilapp.settings.obj.PrefObj
import com.syvinor.tamilapp.settings.obj.SwitchPrefObj
import com.syvinor.tamilapp.settings.obj.ValueObj
import com.syvinor.tamilapp.settings.view.SettingsDefaultView
import com.syvinor.tamilapp.settings.view.SettingsSwitchView
import com.syvinor.tamilapp.settings.view.SettingsValueView
import com.syvinor.tamilapp.utility.DeviceConfig
import ui.resources.ViewIds
import listeners.ItemClickListener
import resourceutil.DrawableHelper

class SettingsAdapter(val context: Context, var rows: ArrayList<Any>, val listener: ItemClickListener<Any>?) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {


    /**
     * View types come in blocks of four per row kind, ordered single, top, middle, bottom. So
     * 100–103 are plain rows, 104–107 switch rows and 108–111 value rows.
     */
    companion object {
        const val TYPE_DEFAULT_SINGLE = 100
        const val TYPE_DEFAULT_TOP = 101
        const val TYPE_DEFAULT_MIDDLE = 102
        const val TYPE_DEFAULT_BOTTOM = 103

        const val TYPE_SWITCH_SINGLE = 104
        const val TYPE_SWITCH_TOP = 105
        const val TYPE_SWITCH_MIDDLE = 106
        const val TYPE_SWITCH_BOTTOM = 107

        const val TYPE_VALUE_SINGLE = 108
        const val TYPE_VALUE_TOP = 109
        const val TYPE_VALUE_MIDDLE = 110
        const val TYPE_VALUE_BOTTOM = 111
    }

    // Rows take a larger share of the screen height on wider aspect ratios
    val itemHeight : Int = if ((DeviceConfig.DeviceRatio<1.5)){
        (DeviceConfig.Height*0.08f).toInt()
    }else{
        (DeviceConfig.Height*0.12f).toInt()
    }


    private val inflater = LayoutInflater.from(context)
    /**
     * Read only when a DefaultViewHolder is created, so setCornerRadius must be called before the
     * list creates its holders for the radius to take effect.
     */
    private var mCornerRadius: Int = 0
    init {

        // Ids come from getItemId, which returns the position, so a row's id changes whenever rows
        // before it are inserted or removed.
        setHasStableIds(true)
    }

    fun setCornerRadius(mCornerRadius: Int) {
        this.mCornerRadius = mCornerRadius
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        // Three row kinds (default, switch, value): inflate the matching
        // layout and holder for the viewType.

        when(viewType){
            TYPE_DEFAULT_SINGLE, TYPE_DEFAULT_TOP, TYPE_DEFAULT_MIDDLE, TYPE_DEFAULT_BOTTOM ->{
                return inflater.inflate(R.layout.adapter_sett_default_item, parent, false).let {
                    DefaultViewHolder(viewType, it)
                }
            }

            TYPE_SWITCH_SINGLE, TYPE_SWITCH_TOP, TYPE_SWITCH_MIDDLE, TYPE_SWITCH_BOTTOM ->{
                return inflater.inflate(R.layout.adapter_sett_switch_item, parent, false).let {
                    SwitchViewHolder(viewType, it)
                }
            }

            TYPE_VALUE_SINGLE, TYPE_VALUE_TOP, TYPE_VALUE_MIDDLE, TYPE_VALUE_BOTTOM ->{
                return inflater.inflate(R.layout.adapter_set_value_item, parent, false).let {
                    ValueViewHolder(viewType, it)
                }
            }

        }

        // Any viewType outside 100–111 falls back to the plain row layout and holder.
        return inflater.inflate(R.layout.adapter_sett_default_item, parent, false).let {
            DefaultViewHolder(viewType, it)
        }

    }

    /**
     * Picks the corner treatment from the row's position. Top rows round only the TOP corners and
     * bottom rows only the BOTTOM ones. Single rows pass the radius with no corner position, and
     * middle rows pass no radius at all.
     */
    private fun initBg(view: View?, viewType: Int) {


        // Shadow colour at alpha 80, composited over white
        val background = ColorUtils.compositeColors(
            ColorUtils.setAlphaComponent(DrawableHelper.getColor(context, R.color.manage_settings_bg_shadow), 80), -1)

        when (viewType) {
            TYPE_DEFAULT_TOP, TYPE_SWITCH_TOP, TYPE_VALUE_TOP->
            {
                view?.background =
                    CornerBackgroundManager.stateListFromColorInt(0, background, 0, null, 0, 0,
                        mCornerRadius.toFloat(), CornerBackgroundManager.Companion.CornerPosition.TOP)



            }


            TYPE_DEFAULT_BOTTOM, TYPE_SWITCH_BOTTOM, TYPE_VALUE_BOTTOM -> {
                view?.background =
                    CornerBackgroundManager.stateListFromColorInt(0, background, 0, null, 0, 0,
                        mCornerRadius.toFloat(), CornerBackgroundManager.Companion.CornerPosition.BOTTOM)


            }
            TYPE_SWITCH_SINGLE, TYPE_VALUE_SINGLE , TYPE_DEFAULT_SINGLE ->{

                view?.background =
                    CornerBackgroundManager.stateListFromColorInt(0, background, 0, null, 0, 0,
                        mCornerRadius.toFloat())


            }
            else -> {
                view?.background =
                    CornerBackgroundManager.stateListFromColorInt(0, background, 0, null)
            }


        }


    }

    override fun getItemCount(): Int {
        return rows.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, i: Int) {

        val obj = rows[i]
        // Binding runs only when the holder and the row kind agree. A plain-type row whose object
        // is not a PrefObj matches no branch and is left unbound.
        if (holder is SwitchViewHolder && obj is SwitchPrefObj) {

            holder.itemView.findViewById<SettingsSwitchView>(ViewIds.settSwitchView)?.apply {
                refreshObj(obj)
            }



            holder.itemView.findViewById<ImageView>(ViewIds.indicator)?.apply {
                setOnClickListener {

                    // The new checked state comes from toggling the switch view itself; if that
                    // view is missing, the stored value becomes false.
                    val checked = holder.itemView.findViewById<SettingsSwitchView>(ViewIds.settSwitchView)?.toggle() ?: false
                    obj.defValue = checked
                    // The position i is the one captured at bind time. With a null listener, the
                    // tap only updates the switch and defValue.
                    listener?.onItemClick(obj.id, i, obj)

                }

            }




        } else if (holder is DefaultViewHolder && obj is PrefObj) {

            holder.itemView.findViewById<SettingsDefaultView>(ViewIds.settDefaultView)?.apply {
                refreshObj(obj)
            }


            // For plain rows the whole row is clickable, whereas for switch rows only the
            // indicator image responds.
            holder.itemView.setOnClickListener {


                listener?.onItemClick(obj.id, i, obj)

            }




        }else if(holder is ValueViewHolder && obj is ValueObj){
            // Value rows get no click handler here.
            holder.itemView.findViewById<SettingsValueView>(ViewIds.settValueView)?.apply {
                refreshObj(obj)
            }




        }
    }

    override fun getItemViewType(position: Int): Int {

        // The row kind is tested in this order: SwitchPrefObj, then ValueObj, then anything else;
        // the position then picks single, top, middle or bottom. Example: three switch rows give
        // 105, 106, 107, and a one-row list of a switch gives 104.
        return if (rows[position] is SwitchPrefObj) {
            if(rows.size ==1){
                TYPE_SWITCH_SINGLE
            }else if (rows.size != 1 && (position == 0)) {
                TYPE_SWITCH_TOP
            } else if (position == rows.size - 1) {
                TYPE_SWITCH_BOTTOM
            } else {
                TYPE_SWITCH_MIDDLE
            }
        }else if (rows[position] is ValueObj){
            if(rows.size ==1){
                TYPE_VALUE_SINGLE
            }else if (rows.size != 1 && (position == 0)) {
                TYPE_VALUE_TOP
            } else if (position == rows.size - 1) {
                TYPE_VALUE_BOTTOM
            } else {
                TYPE_VALUE_MIDDLE
            }

        } else {

            if(rows.size ==1){
                TYPE_DEFAULT_SINGLE
            }else if (rows.size != 1 && (position == 0)) {
                TYPE_DEFAULT_TOP
            } else if (position == rows.size - 1) {
                TYPE_DEFAULT_BOTTOM
            } else {
                TYPE_DEFAULT_MIDDLE
            }
        }
    }

    override fun getItemId(position: Int): Long {

        return position.toLong()
    }



    inner class ValueViewHolder (viewType: Int,
                                 itemView: View) :
            RecyclerView.ViewHolder(itemView) {
        init {

            LayoutParamsHelper.initParams(itemView, 0, itemHeight)

        }


    }

    inner class DefaultViewHolder(
        viewType: Int,
        itemView: View
    ) :
        RecyclerView.ViewHolder(itemView) {







        init {


            LayoutParamsHelper.initParams(itemView, 0, itemHeight)
            // initBg runs only here, so only plain rows get the position-based rounded background;
            // value and switch holders set just the row height.
            initBg(itemView,viewType)


        }

    }

    inner class SwitchViewHolder(
        viewType: Int,
        itemView: View
    ) :
        RecyclerView.ViewHolder(itemView) {


        init {
            LayoutParamsHelper.initParams(itemView, 0, itemHeight)
        }



    }


}
