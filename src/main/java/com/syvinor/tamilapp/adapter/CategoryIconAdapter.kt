/*
 * RecyclerView adapter that shows one square icon for each category name. The icon drawable is
 * looked up by building the name "ic_<category>_active" for the selected position and
 * "ic_<category>_normal" for every other one. Each icon and its root layout are sized from
 * mFrameHeight, so setItemHeight must be called before holders are created. A click only reports
 * its position to the listener; the highlight moves only when the caller then calls
 * setSelPosition, which rebinds the old and new positions.
 */
package com.syvinor.tamilapp.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView
import com.syvinor.tamilapp.R
import com.syvinor.tamilapp.manager.LayoutParamsHelper
import logging.Logger
import resourceutil.DrawableHelper
import ui.resources.ViewIds

class CategoryIconAdapter (var context: Context, val listener : CategoryIconListener, val categoryList: ArrayList<String>?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Top margin given to each root layout; every new ThumbHolder resets it to 0.
     */
    var topMarign =0
    private var mInflater: LayoutInflater? = null
    private var recycler: RecyclerView? = null;
    /**
     * Selected adapter position, or -1 when nothing has been selected.
     */
    private var itemSelPos: Int = -1;
    private var itemChildCount = 0;
    /**
     * Side length in pixels for the square icon and root. ThumbHolder reads it only when a holder
     * is created, so a later change resizes only the root on the next bind.
     */
    var mFrameHeight = 0;

    companion object{
        const val TAG = "YTCategoryIconAdapter";
    }

    init {
        mInflater = LayoutInflater.from(context)
        setHasStableIds(true)
    }

    fun destroy() {
        mInflater = null
        recycler = null
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        recycler = recyclerView
        // Rebuilds the inflater so a destroyed or detached adapter can create holders again.
        mInflater = LayoutInflater.from(context)
    }

    /**
     * With stable ids enabled in init, each item's id is simply its position.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Each position gets its own view type, so a holder is never reused for a different position.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        var v: View? = null
        if (mInflater != null) v = mInflater?.inflate(R.layout.adapter_yt_cat_icon, parent, false)

        // Needs the inflater, which destroy() and onDetachedFromRecyclerView() clear; after
        // either, creating a holder fails here until the adapter is attached again.
        return ThumbHolder(v!!)
    }

    fun setItemHeight(frameHeight: Int) {
        mFrameHeight = frameHeight
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        Logger.log(TAG,"categoryList:: ic_" + categoryList?.get(position) + "_normal")
        if (categoryList != null) {

            // A "Search" entry gets no drawable and no click listener; it keeps only the sizes set
            // when its holder was made.
            if (categoryList[position] == "Search") {
            }
            else {
                // For example, a selected "news" entry loads "ic_news_active", while any other
                // position loads "ic_news_normal".
                if ((itemSelPos == position)) {
                    holder.itemView.findViewById<ImageView>(ViewIds.iconImg)
                        .setImageDrawable(
                            DrawableHelper.instance.getDrawable(context,
                                DrawableHelper.instance
                                    .getDrawableId(context, "ic_" + categoryList[position] + "_active")
                            )
                        )
                } else {
                    holder.itemView.findViewById<ImageView>(ViewIds.iconImg)
                        .setImageDrawable(
                            DrawableHelper.instance.getDrawable(context,
                                DrawableHelper.instance
                                    .getDrawableId(context, "ic_" + categoryList[position] + "_normal")
                            )
                        )
                }

                var root = holder.itemView.findViewById<RelativeLayout>(ViewIds.id_root);

                // Resizes the root on every bind, so a changed mFrameHeight or topMarign applies
                // here even though the icon keeps its creation size.
                LayoutParamsHelper.initParams(
                    root,
                    (1.0f * (mFrameHeight)).toInt(),
                    (1.0f * (mFrameHeight)).toInt(),
                    0,
                    topMarign
                )

                // The click captures the bound position and only notifies the listener; the
                // selection does not change here.
                holder.itemView.findViewById<ImageView>(ViewIds.iconImg).also {
                    it.setOnClickListener {
                        Logger.log(TAG,"categoryList:: ic_" + categoryList[position] + "_normal")
                        listener.onCatIconSelected(position)
                    }
                }
            }
        }

    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        mInflater = null
    }


    override fun getItemCount(): Int {
        if(categoryList != null) {
            return categoryList.size
        }
        return 0
    }

    /**
     * Rebinding both the new and the previous position swaps the active drawable onto the new icon
     * and restores the normal one on the old icon.
     */
    fun setSelPosition(position: Int) {
        val previous = itemSelPos
        itemSelPos = position
        notifyItemChanged(position)
        notifyItemChanged(previous)
    }

    fun getSelCatPos(): Int {
        return itemSelPos;
    }

    /**
     * Returns the category name at the selected position.
     */
    fun getSelCatTag(): String? {
            return categoryList?.get(itemSelPos);
    }

    fun getChildCount(): Int {
        return itemChildCount;
    }


    interface CategoryIconListener{
        fun onCatIconSelected(itemSelPos: Int)
    }


    /**
     * Sizes the icon and root as mFrameHeight squares once, when the holder is created.
     */
    inner class ThumbHolder(rootView: View) :
        RecyclerView.ViewHolder(rootView) {

        init {
            Logger.log(TAG, "ThumbHolder mFrameHeight:: " + mFrameHeight)
            topMarign = 0;
            LayoutParamsHelper.initParams(
                rootView.findViewById<ImageView>(ViewIds.iconImg),
                (1.0f * (mFrameHeight)).toInt(),
                (1.0f * (mFrameHeight)).toInt()
            )

            var root = rootView.findViewById<RelativeLayout>(ViewIds.id_root);

            LayoutParamsHelper.initParams(
                root,
                (1.0f * (mFrameHeight)).toInt(),
                (1.0f * (mFrameHeight)).toInt(),
                0,
                topMarign
            )

        }
    }


}
