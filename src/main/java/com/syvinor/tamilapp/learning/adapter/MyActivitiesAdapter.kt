/*
 * Lists saved MyActivitiesItems as cards, each with a title, timestamp, thumbnail, up to three
 * stars and a badge that depend on the item's rating, plus a share button whose taps go to the
 * callback. The corner radius is computed once from DeviceConfig when the adapter is built.
 * setSize fixes the card width and height, which each MyActivitiesViewHolder reads in its init
 * block, so setSize has to run before holders are created. Binding then only sets the text, image,
 * star and badge state for each position, and item ids are the positions themselves.
 */
package com.syvinor.tamilapp.learning.adapter

import android.content.Context
import android.graphics.Color
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.syvinor.tamilapp.R
import com.syvinor.tamilapp.customview.CustomTextView
import com.syvinor.tamilapp.customview.StateListImageView
import com.syvinor.tamilapp.games.Utility.ViewVisibilityUtils
import com.syvinor.tamilapp.learning.customview.GlideImageView
import com.syvinor.tamilapp.learning.model.MyActivitiesItems
import com.syvinor.tamilapp.manager.LayoutParamsHelper
import com.syvinor.tamilapp.utility.DeviceConfig
import logging.DrawableFactory
import listeners.ItemClickListener

class MyActivitiesAdapter(
    var context: Context,
    var l: ArrayList<MyActivitiesItems>,
    val callback: ItemClickListener<MyActivitiesItems>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var mInflater: LayoutInflater? = LayoutInflater.from(context)
    /**
     * Derived from screen height: with DeviceConfig.Height 1000, a DeviceRatio of 1.33 gives 7 and
     * a ratio of 1.78 gives 15. It also sets the thumbnail padding and the frame background.
     */
    val cornerRadius: Int
    private var mViewHeight = 0
    private var mViewWidth = 0

    init {
        cornerRadius = if (DeviceConfig.DeviceRatio < 1.5)
            (DeviceConfig.Height * 0.007).toInt()
        else
            (DeviceConfig.Height * 0.015).toInt()
        setHasStableIds(true)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = l[position]
        holder.itemView.findViewById<CustomTextView>(R.id.title_txt)?.text = item.name
        holder.itemView.findViewById<CustomTextView>(R.id.date_txt)?.text = item.timestamp
        holder.itemView.findViewById<GlideImageView>(R.id.thumb)?.load(item.imgPath)
        // These packs show neither badge nor stars, so the rating branch below skips them.
        val unrated = item.packId == "CCTVTLACT32" || item.packId == "CCTVTLACT9"
        // Star visibility is set on every bind because holders are recycled between rated and
        // unrated items; without this, a recycled view would keep its GONE stars.
        if (holder is MyActivitiesViewHolder) {
            if (unrated) {
                ViewVisibilityUtils.showInvisibleView(holder.itemView.findViewById<ImageView>(R.id.badge), false)
                holder.itemView.findViewById<StateListImageView>(R.id.star1)?.visibility =  View.GONE
                holder.itemView.findViewById<StateListImageView>(R.id.star2)?.visibility =  View.GONE
                holder.itemView.findViewById<StateListImageView>(R.id.star3)?.visibility =  View.GONE

            } else {
                holder.itemView.findViewById<StateListImageView>(R.id.star1)?.visibility =  View.VISIBLE
                holder.itemView.findViewById<StateListImageView>(R.id.star2)?.visibility =  View.VISIBLE
                holder.itemView.findViewById<StateListImageView>(R.id.star3)?.visibility =  View.VISIBLE
            }
        }
        // Rating 0 hides the badge and disables all stars. Ratings 1, 2 and 3 enable that many
        // stars from the first, using the r3, r2 and r1 badge drawables in that order. Any other
        // rating changes neither badge nor stars, so the view keeps whatever an earlier bind set.
        if (!unrated) when (item.rating) {
            0 -> {
                ViewVisibilityUtils.showInvisibleView(holder.itemView.findViewById<ImageView>(R.id.badge), false)
                holder.itemView.findViewById<StateListImageView>(R.id.star1)?.isEnabled =  false
                holder.itemView.findViewById<StateListImageView>(R.id.star2)?.isEnabled =  false
                holder.itemView.findViewById<StateListImageView>(R.id.star3)?.isEnabled =  false

            }
            1 -> {
                ViewVisibilityUtils.showInvisibleView(holder.itemView.findViewById<ImageView>(R.id.badge), true)
                holder.itemView.findViewById<ImageView>(R.id.badge)?.setImageResource(R.drawable.ic_my_activities_r3)
                holder.itemView.findViewById<StateListImageView>(R.id.star1)?.isEnabled =  true
                holder.itemView.findViewById<StateListImageView>(R.id.star2)?.isEnabled =  false
                holder.itemView.findViewById<StateListImageView>(R.id.star3)?.isEnabled =  false
            }
            2 -> {
                ViewVisibilityUtils.showInvisibleView(holder.itemView.findViewById<ImageView>(R.id.badge), true)
                holder.itemView.findViewById<ImageView>(R.id.badge)
                    ?.setImageResource(R.drawable.ic_my_activities_r2)
                holder.itemView.findViewById<StateListImageView>(R.id.star1)?.isEnabled =  true
                holder.itemView.findViewById<StateListImageView>(R.id.star2)?.isEnabled =  true
                holder.itemView.findViewById<StateListImageView>(R.id.star3)?.isEnabled =  false
            }
            3 -> {
                ViewVisibilityUtils.showInvisibleView(holder.itemView.findViewById<ImageView>(R.id.badge), true)
                holder.itemView.findViewById<ImageView>(R.id.badge)
                    ?.setImageResource(R.drawable.ic_my_activities_r1)
                holder.itemView.findViewById<StateListImageView>(R.id.star1)?.isEnabled =  true
                holder.itemView.findViewById<StateListImageView>(R.id.star2)?.isEnabled =  true
                holder.itemView.findViewById<StateListImageView>(R.id.star3)?.isEnabled =  true
            }
        }
        holder.itemView.findViewById<StateListImageView>(R.id.share)
            ?.setOnClickListener { v -> callback.onItemClick(v.id, position, item) }
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        mInflater = null
    }

    fun setSize(height: Int) {
        mViewHeight = height
        // Width follows height: the float stored in the act_frame_bottom resource is multiplied by
        // height and DeviceRatio. For example, height 400 with ratio 1.5 gives a width of 600
        // times that float, truncated.
        val typedValue = TypedValue()
        context.resources.getValue(R.integer.act_frame_bottom, typedValue, true)
        val frameBottom = typedValue.getFloat()
        mViewWidth = (mViewHeight * (frameBottom) * DeviceConfig.DeviceRatio).toInt()
    }

    override fun getItemCount(): Int {
        return l.size
    }

    /**
     * Ids equal positions, so inserting or removing an item shifts the id of every later item; ids
     * stay tied to items only while the list order is unchanged.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Recreates the inflater that onDetachedFromRecyclerView clears, so an adapter attached
        // again to a RecyclerView can still inflate rows.
        if (mInflater == null) mInflater = LayoutInflater.from(context)
        val itemView = mInflater?.inflate(R.layout.adapter_my_activities, parent, false)
        return MyActivitiesViewHolder(itemView!!)
    }

    inner class MyActivitiesViewHolder(val rootView: View) :
        RecyclerView.ViewHolder(rootView) {
        init {
            // Padding is 90% of the corner radius, so 15 gives 13. It is used as the thumbnail's
            // side padding and as the second argument of the frame background.
            val pad = (cornerRadius * 0.90).toInt()
            // Uses the size from setSize as it stood when this holder was built; both values are 0
            // if setSize has not been called.
            LayoutParamsHelper.initParams(rootView, mViewWidth, mViewHeight)
            LayoutParamsHelper.initParams(
                rootView.findViewById<ImageView>(R.id.badge),
                LayoutParamsHelper.iconSize()
            )
            LayoutParamsHelper.backBtnParams(rootView.findViewById<StateListImageView>(R.id.share))
            rootView.findViewById<GlideImageView>(R.id.thumb)?.setPadding(pad, 0, pad, 0)
            rootView.findViewById<View>(R.id.frame)?.background = DrawableFactory.createBackgroundDrawable(
                0, pad, Color.WHITE, cornerRadius
            )
            val ts = LayoutParamsHelper.headerTxtSize()
            // Both sizes are in raw pixels, and the date text is 60% of the header text size.
            rootView.findViewById<CustomTextView>(R.id.title_txt)?.setTextSize(TypedValue.COMPLEX_UNIT_PX, ts)
            rootView.findViewById<CustomTextView>(R.id.date_txt)?.setTextSize(TypedValue.COMPLEX_UNIT_PX, ts*0.6f)
        }
    }

    companion object {
        const val TAG = "MyActivitiesAdapter"
    }
}
