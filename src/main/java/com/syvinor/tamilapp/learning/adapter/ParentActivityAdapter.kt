/*
 * Shows learning activity cards in a RecyclerView, each with a thumbnail, a "new" tag and download
 * views that follow the item's download state. setItemSize must run before any holder is created,
 * because the ViewHolder init reads the sizes and the tag background it computes. onBindViewHolder
 * loads the thumbnail, sets the tag and the click listeners, and then calls updateHolder for the
 * download views. notifyUpdates lets a caller refresh one row's download views in place while it
 * is on screen, and otherwise falls back to notifyItemChanged. Clicks reach the ItemClickListener
 * as a view id (or 0 for the whole card), the bind position and the item.
 */
package com.syvinor.tamilapp.learning.adapter

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.syvinor.tamilapp.R
import com.syvinor.tamilapp.customview.CircularProgressBar
import com.syvinor.tamilapp.customview.CustomTextView
import com.syvinor.tamilapp.customview.ProgressWheel
import com.syvinor.tamilapp.games.Utility.ViewVisibilityUtils
import com.syvinor.tamilapp.learning.customview.GlideImageView
import com.syvinor.tamilapp.learning.model.LearnActivityObj
import com.syvinor.tamilapp.learning.util.PackUtil
import com.syvinor.tamilapp.manager.LayoutParamsHelper
import logging.DrawableFactory
import logging.Logger
import resourceutil.DrawableHelper
import ui.resources.ViewIds
import listeners.ItemClickListener

class ParentActivityAdapter(
    var context: Context,
    private val items: ArrayList<LearnActivityObj>,
    private var mListener: ItemClickListener<LearnActivityObj>
) :
    RecyclerView.Adapter<ParentActivityAdapter.ViewHolder>() {

    /**
     * Set in onAttachedToRecyclerView and cleared by destroy; notifyUpdates reads its layout
     * manager to find visible rows, so before attach or after destroy every update goes through
     * notifyItemChanged.
     */
    private var mRecycler: RecyclerView? = null
    private var mInflater: LayoutInflater? = null

    private var imgHeight: Int = 0
    private var imgWidth: Int = 0
    private var ribbonWidth: Int = 0
    private var itemSizeWidth: Int = 0
    private var itemSizeHeight: Int = 0
    private var downloadIconSize: Int = 0
    private var progressIconSize: Int = 0

    private var itemSize: Int = 0

    private var ribbonLeftMargin: Int = 0
    private var ribbonTopMargin: Int = 0

    /**
     * Height-to-width ratios set in init and used by setItemSize: the panel's height is 0.5619 of
     * its width and the thumbnail's is 0.5625 of its width.
     */
    private var imgPanelRatio: Double = 0.0
    private var imgRatio: Double = 0.0

    /**
     * Built once in setItemSize and shared by the new_tag view of every holder created afterwards.
     */
    private var mNewTagBg: Drawable? = null
    private var mNewTagHeight: Int = 0

    init {
        imgPanelRatio = 0.5619
        imgRatio = 0.5625
        mInflater = LayoutInflater.from(context)
        // RecyclerView only accepts this before the adapter has observers, so it stays in init;
        // getItemId below supplies the ids.
        setHasStableIds(true)
    }


    /**
     * Releases the tag drawable, the inflater and the RecyclerView reference; a later
     * notifyUpdates finds no layout manager and only calls notifyItemChanged.
     */
    fun destroy() {

        mNewTagBg = null
        mInflater = null
        mRecycler = null
    }


    /**
     * can be called to refresh certain Index in the Grid
     */
    fun notifyUpdates(index: Int, packOb: LearnActivityObj?) {
        // A null object returns at once, with no logging and no refresh.
        packOb ?: return

        Logger.log(
            "LearningAbcHolder",
            "::notifyUpdates->$packOb"
        )
        // These stay NO_POSITION (-1) when there is no RecyclerView or its layout manager is
        // neither type checked below.
        var firstVisibleItem: Int = RecyclerView.NO_POSITION
        var lastVisibleItem: Int = RecyclerView.NO_POSITION

        val layoutManager = mRecycler?.layoutManager
        // GridLayoutManager extends LinearLayoutManager, so both branches make the same calls.
        if (layoutManager is GridLayoutManager) {
            firstVisibleItem = layoutManager.findFirstVisibleItemPosition()
            lastVisibleItem = layoutManager.findLastVisibleItemPosition()
        } else if (layoutManager is LinearLayoutManager) {
            firstVisibleItem = layoutManager.findFirstVisibleItemPosition()
            lastVisibleItem = layoutManager.findLastVisibleItemPosition()
        }

        Logger.trace(
            TAG,
            "notifyUpdates:: obj -> " + packOb.id
        )
        val downloadState = packOb.downloadObj?.state
        // This when only logs the state; the refresh below is the same for every state.
        when {
            downloadState == 102 -> {

                Logger.trace(
                    TAG,
                    "notifyUpdates:: downloadState -> DOWNLOAD_PROGRESS"
                )
            }

            downloadState == 103 -> {

                Logger.trace(
                    TAG,
                    "notifyUpdates:: downloadState -> DOWNLOAD_INTERMEDIATE"
                )
            }

            downloadState == 104 -> {

                Logger.trace(
                    TAG,
                    "notifyUpdates:: downloadState -> DOWNLOAD_COMPLETE"
                )
            }

            downloadState == 101 -> {

                Logger.trace(
                    TAG,
                    "notifyUpdates:: downloadState -> DOWNLOAD_PAUSED"
                )
            }

            else -> {
                Logger.trace(
                    TAG,
                    "notifyUpdates:: downloadState -> else"
                )
            }
        }

        Logger.trace(
            TAG,
            "notifyUpdates:: firstVisibleItem -> $firstVisibleItem"
        )
        Logger.trace(
            TAG,
            "notifyUpdates:: lastVisibleItem -> $lastVisibleItem"
        )

        // For a row on screen whose view is found, updateHolder changes only the download icon,
        // the progress and the delete button, so the thumbnail and the listeners stay as they were
        // bound.
        if (index in firstVisibleItem..lastVisibleItem) {
            Logger.trace(
                TAG,
                "notifyUpdates:: Item inside bounds"
            )
            val layoutManager = mRecycler?.layoutManager as LinearLayoutManager?
            val itemView = layoutManager?.findViewByPosition(index)

            if (itemView != null) {
                Logger.trace(
                    TAG,
                    "notifyUpdates:: itemView is not null"
                )
                updateHolder(packOb, itemView)
            } else {
                Logger.trace(
                    TAG,
                    "notifyUpdates:: itemView is in range but null, so calling notifyItemChanged"
                )
                // notifyItemChanged rebinds from items[index], not from packOb, so the change
                // shows only if that list entry reflects it.
                notifyItemChanged(index)
            }
        } else {
            Logger.trace(TAG, "notifyUpdates:: itemView is not in range... retrying...")
            notifyItemChanged(index)
        }

    }


    private fun updateHolder(packOb: LearnActivityObj, itemView: View?) {

        Logger.log(
            "LearningAbcHolder",
            "::downloadobj1->" + packOb.downloadObj
        )
        itemView ?: return

        // This branch also covers FREEDRAW items that do have download info, so for them the state
        // below is never read.
        if (packOb.downloadObj == null || packOb.type == "FREEDRAW") {
            // no download icon for FREEDRAW items or items without download info
            itemView.findViewById<ImageView>(ViewIds.download_icon)?.visibility = View.GONE
            itemView.findViewById<CircularProgressBar>(ViewIds.download_progress)?.visibility = View.GONE
            // FREEDRAW drawings keep their delete button; they are deleted through their file.
            itemView.findViewById<ImageView>(ViewIds.delete_btn)?.visibility =
                if (packOb.type == "FREEDRAW") View.VISIBLE else View.GONE

        } else {
            Logger.log(
                "LearningAbcHolder",
                "::downloadobj2->" + packOb.downloadObj
            )
            // Any state other than 101 to 105 changes no view, so the row keeps whatever the
            // previous bind or update set.
            when (packOb.downloadObj?.state) {

                // download in progress
                102 -> {

                    // State 102 shows the pause icon together with the progress ring at the
                    // current progress and hides delete.
                    itemView.findViewById<ImageView>(ViewIds.download_icon)
                        ?.setImageResource(R.drawable.ic_learning_download_pause)
                    itemView.findViewById<ImageView>(ViewIds.download_icon)?.visibility =
                        View.VISIBLE
                    itemView.findViewById<CircularProgressBar>(ViewIds.download_progress)?.visibility =
                        View.VISIBLE
                    itemView.findViewById<CircularProgressBar>(ViewIds.download_progress)
                        ?.setProgress(packOb.downloadObj?.progress!!)
                    itemView.findViewById<ImageView>(ViewIds.delete_btn)?.visibility = View.GONE
                }

                // download paused or stopped
                101, 105 -> {

                    // States 101 and 105 differ from 102 only in the icon, which switches to the
                    // download selector; the ring still shows the saved progress.
                    itemView.findViewById<ImageView>(ViewIds.download_icon)
                        ?.setImageResource(R.drawable.selector_learning_download)
                    itemView.findViewById<ImageView>(ViewIds.download_icon)?.visibility =
                        View.VISIBLE
                    itemView.findViewById<CircularProgressBar>(ViewIds.download_progress)?.visibility =
                        View.VISIBLE

                    itemView.findViewById<CircularProgressBar>(ViewIds.download_progress)
                        ?.setProgress(packOb.downloadObj?.progress!!)
                    itemView.findViewById<ImageView>(ViewIds.delete_btn)?.visibility = View.GONE
                }

                // download complete or intermediate
                103, 104 -> {
                    // States 103 and 104 hide both download views and show the delete button
                    // instead.
                    itemView.findViewById<ImageView>(ViewIds.download_icon)?.visibility = View.GONE
                    itemView.findViewById<CircularProgressBar>(ViewIds.download_progress).visibility =
                        View.GONE
                    itemView.findViewById<ImageView>(ViewIds.delete_btn)?.visibility = View.VISIBLE
                }
            }
        }

    }

    override fun onAttachedToRecyclerView(
        recyclerView: RecyclerView
    ) {
        super.onAttachedToRecyclerView(recyclerView)
        mRecycler = recyclerView
        // Recreates the inflater that destroy or onDetachedFromRecyclerView may have cleared, so
        // holders can be inflated again after a re-attach.
        mInflater = LayoutInflater.from(context)
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        // Only the inflater is dropped here; mRecycler keeps pointing at the detached view.
        mInflater = null
    }


    /**
     * type is only logged; every size comes from itemSize. For example, itemSize 300 gives a
     * margin of 10, a panel of 280 by 157, a top margin of 9, a tag height of 43, a thumbnail of
     * 274 by 154, a ribbon of 90, a download icon of 46 and a progress ring of 44.
     */
    fun setItemSize(type: String, itemSize: Int) {
        Logger.log(
            TAG,
            ":type:->$type"
        )
        this.itemSize = itemSize

        this.ribbonLeftMargin = (itemSize * 0.0349).toInt()
        // The left margin is taken off both sides, so the panel width is itemSize minus twice the
        // margin (300 - 20 = 280).
        itemSizeWidth = itemSize - ribbonLeftMargin * 2
        this.itemSizeHeight = (itemSizeWidth * imgPanelRatio).toInt()
        this.ribbonTopMargin = (itemSizeHeight * 0.06223).toInt()

        this.mNewTagHeight = (itemSizeHeight * 0.28f).toInt()

        this.imgWidth = (itemSizeWidth * 0.982).toInt()
        this.imgHeight = (imgWidth * imgRatio).toInt()

        this.ribbonWidth = (itemSize * 0.3).toInt()
        this.downloadIconSize = (itemSizeHeight * 0.293).toInt()
        this.progressIconSize = (downloadIconSize * 0.97).toInt()

        // A white drawable with semi-transparent black (alpha 130) whose size values come from the
        // panel height: 157 * 0.03 gives 4, and the tag height is 43.
        mNewTagBg =
            DrawableFactory.createBorderedDrawable(
                Color.WHITE,
                (itemSizeHeight * 0.03f).toInt(),
                ColorUtils.setAlphaComponent(
                    Color.BLACK,
                    130
                ),
                mNewTagHeight
            )

    }

    /**
     * Every size here is read once, when the holder is created, so holders made before setItemSize
     * get zero sizes and a null tag background, and a later setItemSize does not resize them.
     */
    inner class ViewHolder(val rootView: View) : RecyclerView.ViewHolder(rootView) {

        var drawable: Drawable? = null
        val packObj: LearnActivityObj? = null

        init {
            LayoutParamsHelper.initParams(
                rootView.findViewById(ViewIds.panel_img_lyt),
                itemSizeWidth, itemSizeHeight,
                ribbonLeftMargin, ribbonTopMargin, 0, ribbonTopMargin * 2
            )

            LayoutParamsHelper.initParams(rootView.findViewById(ViewIds.thumb_img), imgWidth, imgHeight)

            // The ribbon's second size is 85 percent of its width, 76 for a width of 90.
            LayoutParamsHelper.initParams(
                rootView.findViewById(ViewIds.id_learn_new_ribbon_abc),
                ribbonWidth, (ribbonWidth * 0.85).toInt()
            )

            // The two offsets are half and a quarter of the icon size, 23 and 11 for an icon of
            // 46.
            LayoutParamsHelper.initParams(
                rootView.findViewById(ViewIds.download_icon),
                downloadIconSize,
                downloadIconSize,
                0,
                0,
                (downloadIconSize * 0.5).toInt(),
                (downloadIconSize * 0.25).toInt()
            )

            LayoutParamsHelper.initParams(
                rootView.findViewById(ViewIds.delete_btn),
                downloadIconSize,
                0)

            // The offsets scale with the ring size, 24 and 12 for a ring of 44.
            LayoutParamsHelper.initParams(
                rootView.findViewById(ViewIds.download_progress),
                progressIconSize,
                progressIconSize,
                0,
                0,
                (progressIconSize * 0.548).toInt(),
                (progressIconSize * 0.283).toInt()
            )

            LayoutParamsHelper.initParams(
                rootView.findViewById(ViewIds.new_tag),
                0,
                mNewTagHeight,
                (itemSizeHeight * 0.07f).toInt(),
                (itemSizeHeight * 0.07f).toInt()
            )

            LayoutParamsHelper.paddingHorz(
                rootView.findViewById(ViewIds.new_tag),
                (mNewTagHeight * 0.35f).toInt()
            )

            //  progressWheel
            val pw = rootView.findViewById<ProgressWheel>(ViewIds.progressWheel)
            // The loading wheel is square at 30 percent of the panel height, 47 for a height of
            // 157.
            pw?.setSize((itemSizeHeight * 0.3).toInt(), (itemSizeHeight * 0.3).toInt())

            rootView.findViewById<CircularProgressBar>(ViewIds.download_progress)?.circularProgressBar?.setPrimaryColor(
                ContextCompat.getColor(context, R.color.learn_download_progress)
            )
            // The ring stroke is 7 percent of the ring size, 3.08 px for 44.
            rootView.findViewById<CircularProgressBar>(ViewIds.download_progress)?.circularProgressBar?.setCircleWidth(
                (progressIconSize * 0.07).toFloat()
            )

            // The thumbnail uses the progress wheel as its loader, a corner radius of 10 and a
            // rounded default background, and is resized to the panel size.
            rootView.findViewById<com.syvinor.tamilapp.learning.customview.GlideImageView>(ViewIds.thumb_img)
                ?.setLoaderView(rootView.findViewById(ViewIds.progressWheel))
                ?.setCornerRadius(10)?.resize(itemSizeWidth, itemSizeHeight)
                ?.background = DrawableFactory.createRoundedDrawable(
                DrawableHelper.ColorResolver.getColor(
                    context,
                    R.color.cbpack_default_bg
                ),
                10
            )

            // The tag text is 60 percent of the tag height in pixels, 25.8 for a height of 43; the
            // padding above is 35 percent, 15.
            rootView.findViewById<CustomTextView>(ViewIds.new_tag)?.setTextSize(
                TypedValue.COMPLEX_UNIT_PX, mNewTagHeight * 0.6f
            )

            rootView.findViewById<CustomTextView>(ViewIds.new_tag)?.background =
                mNewTagBg
        }
    }


    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        // Reads straight from the adapter's list, so notifyItemChanged shows whatever object that
        // entry holds.
        val packOb = items[position]

        Logger.log(
            TAG,
            "::->$items"
        )

        holder.itemView.findViewById<GlideImageView>(ViewIds.thumb_img)
            ?.load(
                packOb.thumb
            )


        //to set Theme
        holder.itemView.findViewById<CustomTextView>(ViewIds.new_tag)?.setTextColor(PackUtil.getActivityPrimaryColor(packOb))
        // The tag's visibility follows packOb.new through ViewVisibilityUtils, and its text color
        // comes from PackUtil for this item.
        ViewVisibilityUtils.showInvisibleView(
            holder.itemView
                .findViewById(ViewIds.new_tag), packOb.new
        )

        //to manage download UI
        updateHolder(packOb, holder.itemView)

        // The listener keeps the packOb and position from this bind; a download icon press on
        // state 104 sends nothing, and any other state sends the icon's view id.
        holder.itemView.findViewById<ImageView>(ViewIds.download_icon)?.setOnClickListener {
            if (packOb.downloadObj?.state == 104) {
                /**
                 * presses on a completed download are ignored
                 */
                return@setOnClickListener
            }

            mListener.onItemClick(it.id, position, packOb)
        }

        // Non-FREEDRAW cards report a whole-card click with id 0, which tells it apart from the
        // view ids sent by the icon and delete buttons.
        if (packOb.type != "FREEDRAW") {

            /**
             * If type is FREEDRAW means disable full item click
             */
            holder.itemView.setOnClickListener {
                mListener.onItemClick(0, position, packOb)
            }
        } else {
            // Views are recycled, so a FREEDRAW bind must clear the listener and clickability that
            // an earlier non-FREEDRAW bind may have left on this view.
            holder.itemView.setOnClickListener(null)
            holder.itemView.isClickable = false
        }

        // Delete reports its own view id, whether the button is visible because of FREEDRAW or
        // because of state 103 or 104.
        holder.itemView.findViewById<ImageView>(ViewIds.delete_btn)?.setOnClickListener {
            mListener.onItemClick(it.id, position, packOb)
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // mInflater is set in init and on attach, and onDetachedFromRecyclerView and destroy set it
        // to null, so creating holders after either call without a new attach finds it null.
        val view = mInflater!!.inflate(
            R.layout.adapter_learn_parent_activity,
            parent, false
        )

        return ViewHolder(view)
    }


    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * The id is the position itself, so with stable ids a row's id changes whenever its position
     * does.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    companion object {
        const val TAG = "LParentActivityAdapter"
    }


}
