/*
 * Shows a list of LearnPackObj cards in a RecyclerView, each with an image loaded through
 * GlideImageView from PackUtil.getPackUrl and a ribbon shown only when the item is new. Each
 * card's geometry is fixed once per view holder: LearnPackViewHolder reads itemSize and kidsArea
 * in its init block. So setItemSize must be called before the RecyclerView creates holders, and
 * later calls only affect holders created after them. Taps go to the optional listener along with
 * the bound position and item.
 */
package com.syvinor.tamilapp.learning.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.syvinor.tamilapp.R
import com.syvinor.tamilapp.customview.CustomTextView
import com.syvinor.tamilapp.customview.ProgressWheel
import com.syvinor.tamilapp.games.Utility.ViewVisibilityUtils
import com.syvinor.tamilapp.learning.customview.AnimatedRelativeLayout
import com.syvinor.tamilapp.learning.customview.GlideImageView
import com.syvinor.tamilapp.learning.model.LearnPackObj
import com.syvinor.tamilapp.learning.util.PackUtil
import com.syvinor.tamilapp.manager.LayoutParamsHelper
import listeners.ItemClickListener

class LearnPackAdapter(
    val context: Context,
    private var items: MutableList<LearnPackObj>,
    val listener: ItemClickListener<LearnPackObj>?
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var mInflater: LayoutInflater? = LayoutInflater.from(context)
    /**
     * Base size in pixels that every card dimension is scaled from; it stays 0 until setItemSize
     * is called, and holders built before then get all-zero sizes.
     */
    private var itemSize: Int = 0
    private var kidsArea = false
    private var mFreeDrawMsg: CustomTextView? = null
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, i: Int) {
        if (holder is LearnPackViewHolder) {
            val mData: LearnPackObj = items[i]
            ViewVisibilityUtils.showInvisibleView(holder.itemView.findViewById<ImageView>(R.id.id_learn_new_ribbon), mData.new)
            holder.itemView.findViewById<GlideImageView>(R.id.img)
                ?.load(PackUtil.getPackUrl(mData))
            // The handler keeps the position from this bind and always passes 0 as the first
            // argument; with a null listener the tap does nothing.
            holder.itemView.setOnClickListener { listener?.onItemClick(0, i, mData) }
        }
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        // onCreateViewHolder undoes this lazily by recreating the inflater from context when it is
        // null.
        mInflater = null
    }

    fun setItemSize(size: Int, isKids: Boolean) {
        itemSize = size
        kidsArea = isKids
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): RecyclerView.ViewHolder {
        val view = (mInflater ?: LayoutInflater.from(context).also { mInflater = it }).inflate(R.layout.adapter_learn_parent_card, viewGroup, false)
        return LearnPackViewHolder(view!!)
    }

    inner class LearnPackViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            // With itemSize 1000 these give margin 14, card height 769 and ribbon width 300, and
            // below that a ribbon height of 255 and a 100 by 100 progress wheel.
            val margin: Int = (itemSize * 0.0149).toInt()
            val height: Int = (itemSize / 1.3).toInt()
            val width: Int = (itemSize * 0.3).toInt()
            var top: Int = 0

            // Extra top margin only on non-mobile layouts in the kids area
            if (context.resources?.getBoolean(R.bool.is_mobile) != false) {
                // This branch is also taken when resources is null, since null != false;
                // otherwise, on a non-mobile layout in the kids area, a margin of 14 gives a top
                // of 28.
                top= 0
            }else{
                if (kidsArea) {
                    top = margin * 2
                }
            }
            LayoutParamsHelper.initParams(
                itemView.findViewById<AnimatedRelativeLayout>(R.id.id_lyt_learning),
                itemSize, height, margin, top
            )
            LayoutParamsHelper.setRelativeParams(
                itemView.findViewById<ImageView>(R.id.id_learn_new_ribbon),
                width, (width * 0.85).toInt()
            )

            val height2: Int = (itemSize.toDouble() * 0.1).toInt()
            LayoutParamsHelper.setRelativeParams(
                itemView.findViewById<ProgressWheel>(R.id.progressWheel),
                height2, height2
            )

        }
    }

}
