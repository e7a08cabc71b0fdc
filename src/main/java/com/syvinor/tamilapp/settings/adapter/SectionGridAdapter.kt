/*
 * Shows settings sections as square grid cells, each with an uppercase title and an icon, and
 * passes taps to the section listener. Each holder works out its cell geometry once, in
 * GridViewHolder's init, from itemHeight and from the intrinsic height of the settings card
 * drawable. setItemHeight must therefore run before the RecyclerView creates holders; holders made
 * earlier keep the sizes they were built with. Binding only fills the title, the icon background
 * and the click callback.
 */
package com.syvinor.tamilapp.settings.adapter

import android.content.Context
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView
import com.syvinor.tamilapp.R
import com.syvinor.tamilapp.customview.CustomTextView
import com.syvinor.tamilapp.manager.CornerBackgroundManager
import com.syvinor.tamilapp.manager.LayoutParamsHelper
import com.syvinor.tamilapp.settings.obj.SectionObj
import com.syvinor.tamilapp.utility.DeviceConfig
import sectioncallbacks.SectionItemListener as GridClickListener
import ui.resources.ViewIds
import java.util.Locale
import logging.Logger
import resourceutil.DrawableHelper

class SectionGridAdapter(val context: Context,
                         var sections: ArrayList<SectionObj>,
                         val listener: GridClickListener<Any>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {


    /**
     * Side length in pixels for every cell view. It stays 0 until setItemHeight is called, and
     * holders created before that are sized from 0.
     */
    private var itemHeight: Int = 0
    private val inflater = LayoutInflater.from(context)




    init {
        setHasStableIds(false)
    }

    fun setItemHeight(itemHeight: Int) {
        this.itemHeight = itemHeight
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {

        return inflater.inflate(R.layout.adapter_sett_grid_layout, parent, false).let {
            GridViewHolder(it)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, i: Int) {
        val currObj = sections[i]

        // The title is upper-cased with the device's default locale, so casing follows the current
        // language setting.
        holder.itemView.findViewById<CustomTextView>(ViewIds.title).apply {
            text = currObj.title.uppercase(Locale.getDefault())
        }

        holder.itemView.findViewById<ImageView>(ViewIds.gridId).apply {
            // The icon background is a state list built from the section's two drawable resources,
            // gridResId and gridResActiveId.
            background =  CornerBackgroundManager.stateListFromDrawableRes(this@SectionGridAdapter.context, currObj.gridResId, currObj.gridResActiveId, null, null)
        }


        //Set onClick Listener
        holder.itemView.setOnClickListener {

            // The position passed is the one captured when this holder was last bound, sent
            // together with the section and its settId.
            listener.onGridClick(currObj, i, currObj.settId)
        }

    }

    override fun getItemCount(): Int {
        return sections.size
    }


    inner class GridViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {

        init {

            val unfocusBg = DrawableHelper.getDrawable(context, R.drawable.settings_card_bg)
            // The insets of the inner background and the title are fractions of this drawable
            // height. It falls back to 0 when the drawable can't be loaded, which leaves those
            // insets at 0.
            val totalHeight = unfocusBg?.intrinsicHeight ?: 0
            Logger.log("sectionObj", "::${DeviceConfig.Width}, ${DeviceConfig.Height}, ${itemHeight}")
            LayoutParamsHelper.initParams(
                itemView.findViewById<RelativeLayout>(ViewIds.grid_row),
                itemHeight,
                itemHeight
            )


            // The icon is half the cell side, and its last offset depends on the aspect ratio.
            // With itemHeight 200 it is 100 by 100, with an offset of 24 when DeviceRatio is below
            // 2 and 16 otherwise.
            LayoutParamsHelper.initParams(
                itemView.findViewById<ImageView>(ViewIds.gridId),
                (itemHeight*0.5).toInt(),
                (itemHeight*0.5).toInt(),
                0,
                if(DeviceConfig.DeviceRatio <2){
                (itemHeight*0.12).toInt()}else{
                    (itemHeight*0.08).toInt()
                }
            )



            LayoutParamsHelper.initParams(
                itemView.findViewById<ImageView>(ViewIds.innerBG),
                -1,
                -1,
                (totalHeight*0.1).toInt(),
                (totalHeight*0.1).toInt(),
                (totalHeight*0.1).toInt(),
                (totalHeight*0.12).toInt())


            itemView.findViewById<CustomTextView>(ViewIds.title).apply {
                // The title height is 24.3% or 25.3% of the cell side, for example 48 or 50 px
                // when itemHeight is 200.
                LayoutParamsHelper.initParams(this, -1, if(DeviceConfig.DeviceRatio<2){
                    (itemHeight* 0.243).toInt()
                }else{
                    (itemHeight* 0.253).toInt()
                },
                    (totalHeight*0.15).toInt(),
                    (totalHeight * 0.03).toInt(),
                    (totalHeight*0.15).toInt(),
                    (totalHeight*0.1).toInt())

                // The text size is in raw pixels, 6.5% of the cell side, so itemHeight 200 gives
                // 13 px.
                setTextSize(TypedValue.COMPLEX_UNIT_PX, itemHeight*0.065f)

            }



            itemView.findViewById<ImageView>(ViewIds.innerBG).apply {

                background =  CornerBackgroundManager.cornered(this@SectionGridAdapter.context, R.color.sett_sect_inner_bg, totalHeight*0.16f)
            }



        }

    }

}
