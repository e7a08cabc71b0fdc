/*
 * Hosts a single CustomAnimatedView filled with the home icons in a one-item RecyclerView. The
 * view holder's init block does all setup: it sizes the view to mFrameHeight, registers itself as
 * the animation callback, and records the view's child count. The holder forwards icon animation
 * start and end events to the adapter's listener. setItemHeight must run before the holder is
 * created, because mFrameHeight is read only there. The inflater is dropped on detach or destroy
 * and rebuilt on the next attach.
 */
package com.syvinor.tamilapp.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.syvinor.tamilapp.R
import com.syvinor.tamilapp.customview.CustomAnimatedView
import com.syvinor.tamilapp.manager.LayoutParamsHelper
import ui.resources.ViewIds

class CustomAnimatedViewAdapter(
    var context: Context,
    val listener: CustomAnimatedView.AnimationCallback
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var mInflater: LayoutInflater? = LayoutInflater.from(context)
    /**
     * Read only when the holder is created, so changing it later does not resize an existing
     * holder.
     */
    var mFrameHeight = 0
    private var recycler: RecyclerView? = null

    // it will be initialized very soon in view holder's init block
    private var itemChildCount = 0

    companion object {
        const val mTag = "CustomAnimatedViewAdapter"
    }

    init {
        // With a single item, getItemId always returns 1, which keeps the one holder's identity
        // stable across notifies.
        setHasStableIds(true)
    }

    fun destroy() {
        mInflater = null
        recycler = null
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recycler = recyclerView
        if (mInflater == null) mInflater = LayoutInflater.from(context)
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        // The inflater is cleared here and restored when this adapter is attached again.
        mInflater = null
    }

    inner class CustomAnimatedViewHolder internal constructor(rootView: View) :
        RecyclerView.ViewHolder(rootView), CustomAnimatedView.AnimationCallback {

        init {

            LayoutParamsHelper.initParams(itemView.findViewById(ViewIds.icon_layout), 0, mFrameHeight, 0, 0)

            (itemView.findViewById(ViewIds.icon_layout) as CustomAnimatedView).setCallback(this)
            (itemView.findViewById(ViewIds.icon_layout) as CustomAnimatedView).setItems(
                CustomAnimatedView.getHomeIcons(context)
            )
            (itemView.findViewById(ViewIds.icon_layout) as CustomAnimatedView).setViewHeight(mFrameHeight)
            (itemView.findViewById(ViewIds.icon_layout) as CustomAnimatedView).refresh(
                CustomAnimatedView.FROM_SCREEN_HOME
            )

            itemChildCount = (itemView.findViewById(ViewIds.icon_layout) as CustomAnimatedView).getChildCount()
        }

        override fun onIconAnimateEnd(index: Int, tag: String) {
            listener.onIconAnimateEnd(index, tag)
        }


        override fun onIconAnimateStart(index: Int, tag: String) {
            listener.onIconAnimateStart(index, tag)
        }
    }

    fun getChildCount() = itemChildCount

    override fun getItemCount() = 1

    /**
     * Nothing to bind: the content is fixed and was set up once in the holder's init.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
    }

    override fun getItemId(position: Int) = 1L

    /**
     * Position is always 0 here because getItemCount is 1.
     */
    override fun getItemViewType(position: Int) = position

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView = mInflater?.inflate(R.layout.custom_animated_view, parent, false)
        // Throws NullPointerException if mInflater has been cleared and not restored by an attach.
        return CustomAnimatedViewHolder(itemView!!)
    }

    fun setItemHeight(mItemHeight: Int) {
        mFrameHeight = mItemHeight
    }
}
