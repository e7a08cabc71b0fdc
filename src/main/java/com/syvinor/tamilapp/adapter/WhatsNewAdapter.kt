/*
 * Lays out a list of mixed items as cards whose sizes all come from itemHeight. The holder's init
 * computes the card width, corner radius, stroke, text size and loader size once per holder, and
 * it styles the frame and thumbnail. Binding fills in the thumbnail and caption only for
 * VideoPropertyVO items. Every item gets a click handler that reports view id 0, its position and
 * the item to the optional listener.
 */
package com.syvinor.tamilapp.adapter

import android.content.Context
import android.graphics.Color
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.syvinor.tamilapp.R
import com.syvinor.tamilapp.customview.CustomTextView
import com.syvinor.tamilapp.customview.ProgressWheel
import com.syvinor.tamilapp.learning.customview.GlideImageView
import com.syvinor.tamilapp.manager.CornerBackgroundManager
import com.syvinor.tamilapp.manager.LayoutParamsHelper
import com.syvinor.tamilapp.model.VideoLibrary
import com.syvinor.tamilapp.model.VideoPropertyVO
import com.syvinor.tamilapp.utility.DeviceConfig
import listeners.ItemClickListener
import ui.resources.ViewIds

class WhatsNewAdapter(val context: Context?, private val l: ArrayList<Any>, val itemHeight: Int, private val listener: ItemClickListener<Any>? = null) :
    RecyclerView.Adapter<WhatsNewAdapter.WhatsNewViewHolder>(){

    private var mInflater: LayoutInflater = LayoutInflater.from(context)
    /**
     * Falls back to true when the context or its resources are null.
     */
    val isMobile = context?.resources?.getBoolean(R.bool.is_mobile)?:true

    init {
        setHasStableIds(true)
    }

    inner class WhatsNewViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        init {
            // Uses a 16:9 area at 68% of the item height. Example: an itemHeight of 200 gives 136,
            // then 241 for the width.
            val width = ((itemHeight * 0.68f).toInt() * 1.7777778f).toInt();
            val corner = itemHeight * 0.05f
            val strokeWidth = (itemHeight * 0.02f).toInt()
            // Scales with the screen height from DeviceConfig rather than with itemHeight, using a
            // larger factor on mobile.
            val textSize = if(isMobile)  DeviceConfig.Height * 0.025f; else DeviceConfig.Height * 0.02f
            val progressWidth = (itemHeight * 0.15f).toInt()

            LayoutParamsHelper.initParams(itemView, width, itemHeight)
            LayoutParamsHelper.padding(itemView, (width * 0.05).toInt(), 0, 0, 0)
            LayoutParamsHelper.initParams(itemView.findViewById<ProgressWheel>(ViewIds.progress), progressWidth, progressWidth)

            itemView.findViewById<CustomTextView>(ViewIds.txt).apply { LayoutParamsHelper.initParams(this, mBottomMargin = (itemHeight * 0.05f).toInt()) }?.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
            itemView.findViewById<View>(ViewIds.frame)?.apply {
                background = CornerBackgroundManager.stroked(
                    strokeWidth = strokeWidth,
                    strokeColor = Color.WHITE,
                    corner = corner
                )
            }

            // The thumbnail's corner is 1.2 times the frame corner, and the progress wheel is
            // passed to it as the view shown while loading.
            itemView.findViewById<GlideImageView>(ViewIds.thumb)?.apply { background = CornerBackgroundManager.cornered(color = Color.WHITE, corner = corner * 1.2f) }?.setLoaderView(itemView.findViewById(ViewIds.progress))?.setCornerRadius((corner * 1.2f).toInt())
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WhatsNewViewHolder {
        val view = mInflater.inflate( R.layout.adapter_whats_new, parent, false)
        return WhatsNewViewHolder(view)
    }

    /**
     * Ids are tied to positions, so an item's id changes if the list is reordered.
     */
    override fun getItemId(position: Int) = position.toLong()

    /**
     * Always returns TYPE_LEARNING_PACK, whatever the item is, so every holder shares one view
     * type.
     */
    override fun getItemViewType(position: Int) = TYPE_LEARNING_PACK

    /* 1 -> Video
     * 2 -> LearningPack/ItemMetadata
     * */
    override fun getItemCount() = l.size

    override fun onBindViewHolder(holder: WhatsNewViewHolder, position: Int) {
        val item =  l[position]
        // Items of any other type leave the thumbnail and text from the holder's previous binding.
        when(item) {
            is VideoPropertyVO -> {
                holder.itemView.findViewById<GlideImageView>(ViewIds.thumb)?.load(VideoLibrary.getInstance().getVideoThumbUrl(item.getmVideoId()))
                holder.itemView.findViewById<CustomTextView>(ViewIds.txt)?.text = item.getmDisplayName()
            }
        }
        // The listener is set again on each bind and captures the position at bind time. When
        // listener is null, the click does nothing.
        holder.itemView.setOnClickListener {
            listener?.onItemClick( viewId = 0, pos = position, item = item)
        }
    }

    companion object {
        const val TYPE_VIDEO = 1
        const val TYPE_LEARNING_PACK = 2

        const val TAG = "WhatsNewAdapter"
    }
}
