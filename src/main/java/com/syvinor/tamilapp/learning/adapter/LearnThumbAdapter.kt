/*
 * Shows a strip of thumbnail tiles for learning activities, colouring pages, games and free-draw
 * items held in the list l, and tracks which one is selected. setItemHeight derives every frame,
 * indicator, tag and corner size plus the panel drawables, and each view holder reads those sizes
 * once in its init block, so setItemHeight must run before any holder is created. getItemViewType
 * picks a holder class per item, onBindViewHolder picks the image source per item, and initHolder
 * paints the selection state, loads the image, shows the new tag and installs the tap handler.
 * Taps go through setSelPos, which notifies the listener, redraws the old and new tiles and may
 * scroll. destroy and detach clear the inflater and drawables; attach restores only the inflater,
 * and only setItemHeight rebuilds the panels.
 */
package com.syvinor.tamilapp.learning.adapter

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.graphics.ColorUtils
import androidx.recyclerview.widget.RecyclerView
import com.syvinor.tamilapp.R
import com.syvinor.tamilapp.coloringbook.utility.FreeDrawAreaHelper
import com.syvinor.tamilapp.customview.CustomTextView
import com.syvinor.tamilapp.customview.ProgressWheel
import com.syvinor.tamilapp.games.Utility.ViewVisibilityUtils
import com.syvinor.tamilapp.learning.customview.GlideImageView
import com.syvinor.tamilapp.learning.model.LActCBObj
import com.syvinor.tamilapp.learning.model.LActFreeDrawObj
import com.syvinor.tamilapp.learning.model.LActGameObj
import com.syvinor.tamilapp.learning.model.LActMixedGameObj
import com.syvinor.tamilapp.learning.model.LActTracingObj
import com.syvinor.tamilapp.learning.model.LearnActivityObj
import com.syvinor.tamilapp.learning.util.PackUtil
import com.syvinor.tamilapp.manager.LayoutParamsHelper
import com.syvinor.tamilapp.service.SoundService
import com.syvinor.tamilapp.utility.DeviceConfig
import listeners.ItemClickListener
import logging.DrawableFactory
import logging.Logger

/**
 * Items are read from l by position on every call, so any change to l needs a matching notify call
 * before the RecyclerView asks again. With a null listener, taps still play sounds and move the
 * selection but report nothing.
 */
class LearnThumbAdapter(
    var context: Context,
    packType: String?,
    var l: ArrayList<Any>,
    listener: ItemClickListener<Any>? = null
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    val listener: ItemClickListener<Any>?
    private val packType: String?
    var mFrameHeight = 0
    var mFrameWidth = 0
    private var mIndicatorHeight = 0
    private var mCornerRadii = 0
    private var mNewTagTxtSize = 0f
    private var mNewTagHeight = 0
    private var mNewTagBg: Drawable? = null
    private var mPanel: Drawable? = null
    private var mSelPanel: Drawable? = null
    private var mInflater: LayoutInflater? = LayoutInflater.from(context)
    /**
     * White is used both for the selected panel's drawable and as the MULTIPLY filter on every
     * holder's indicator.
     */
    private var mPanelSelectedColor = Color.WHITE
    /**
     * Starts at 0, so the first item draws as selected before setSelPos is ever called.
     */
    private var mSelPos = 0
    /**
     * Set on attach and used only by setSelPos, to test whether the list can scroll and to scroll
     * to the new selection.
     */
    private var recycler: RecyclerView? = null

    val selPos: Int
        get() = mSelPos

    init {
        this.packType = packType
        this.listener = listener
        // Stable ids come from getItemId, which uses each item's hashCode.
        setHasStableIds(true)
    }

    fun destroy() {
        mInflater = null
        mPanel = null
        mSelPanel = null
        mNewTagBg = null
        recycler = null
    }

    /**
     * A LActCBObj that has a thumb gets TYPE_DEFAULT, as do LearnActivityObj and any unmatched
     * class. A LActFreeDrawObj becomes the add tile only at position 0, so a free-draw list is
     * expected to hold its add entry first.
     */
    override fun getItemViewType(position: Int): Int {
        val obj = l[position]
        var type = TYPE_DEFAULT
        if (obj is LActTracingObj) {
            type = TYPE_TRACING
        } else if (obj is LActCBObj) {
            if (obj.thumb == null) {
                type = TYPE_CB
            }
        } else if (obj is LActGameObj) {
            type = TYPE_GAME
        } else if (obj is LActFreeDrawObj) {
            type =
                if (position == 0) TYPE_FREEDRAW_ADD else TYPE_FREEDRAW
        } else if (obj is LearnActivityObj) {
        }
        return type
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        recycler = recyclerView
        // Restores the inflater cleared by destroy or detach; the panel drawables are not rebuilt
        // here.
        if (mInflater == null) mInflater = LayoutInflater.from(context)
    }

    /**
     * The type checks run in order and the first match wins. An item that matches no branch is not
     * bound at all, so its holder keeps whatever it showed before.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val o = l[position]
        Logger.debug("onBindViewHolder", "::->$l")
        if (o is LearnActivityObj) {
            initHolder(holder, position, o.thumb, true, null, l[position])
        } else if (o is LActTracingObj) {
            initHolder(
                holder,
                position,
                o.thumb,
                true,
                null,
                l[position]
            )
        } else if (o is LActGameObj) {

            initHolder(holder, position, o.thumb, true, null, l[position])
        } else if (o is LActFreeDrawObj && holder is FreeDrawAddViewHolder) {

            // The add tile loads no image and passes false for isAutoScroll, so every tap on it
            // reaches the listener, even when it is the selected position.
            initHolder(holder, position, null, false, null, l[position])
        } else if (o is LActFreeDrawObj && holder is FreeDrawViewHolder) {

            // A free-draw tile loads its blank-page path and passes lastModified as the version
            // key for the image view.
            initHolder(
                holder,
                position,
                o.cbBlankPath,
                true,
                o.lastModified,
                l[position]
            )
        } else if (o is LActCBObj && o.thumb == null) {

            // Prefer the saved colouring, fall back to the blank page
            val path = o.cbSavedPath ?: o.cbBlankPath
            initHolder(
                holder,
                position,
                path,
                true,
                o.lastModified,
                l[position]
            )
        } else if (o is LActCBObj && o.thumb != null) {

            initHolder(holder, position, o.thumb, true, null, l[position])
        } else if (o is LActMixedGameObj) {
            initHolder(holder, position, o.thumb, true, null, l[position])
        }
    }

    /**
     * TRACING, GAME and DEFAULT all fall into the else branch and share DefaultViewHolder; only
     * the add tile uses a different layout. Every holder reads the sizes from setItemHeight in its
     * init block.
     */
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        // mInflater is null after destroy() or detach until the next attach, and then view!!
        // throws. Holders must not be created in that state.
        var view: View? = null
        var holder: RecyclerView.ViewHolder? = null
        when (viewType) {
            TYPE_FREEDRAW -> {
                if (mInflater != null)
                    view = mInflater!!.inflate(R.layout.adapter_learn_thumb, parent, false)
                holder = FreeDrawViewHolder(view!!)
            }
            TYPE_FREEDRAW_ADD -> {
                if (mInflater != null)
                    view = mInflater!!.inflate(R.layout.adapter_learn_thumb_fd_add, parent, false)
                holder = FreeDrawAddViewHolder(view!!)
            }
            TYPE_CB -> {
                if (mInflater != null)
                    view = mInflater!!.inflate(R.layout.adapter_learn_thumb, parent, false)
                holder = CbViewHolder(view!!)
            }
            else -> {
                if (mInflater != null)
                    view = mInflater!!.inflate(R.layout.adapter_learn_thumb, parent, false)
                holder = DefaultViewHolder(view!!)
            }
        }
        return holder!!
    }

    /**
     * The inflater is set again on the next attach, so this adapter can create holders again after
     * reattaching. The panels come back only through setItemHeight().
     */
    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        mInflater = null
        mPanel = null
        mSelPanel = null
    }

    override fun getItemCount(): Int {
        return l.size
    }

    /**
     * With stable ids on, an item must keep the same hash code while it sits in l, and two items
     * with equal hash codes get the same id.
     */
    override fun getItemId(position: Int): Long {
        return l[position].hashCode().toLong()
    }

    /**
     * Everything scales from the given height. For height 200: indicator 23, frame height 200 - 46
     * = 154, frame width 154 * 1.778 = 273, tag height 38, corner radius 10. The panel drawables
     * built here are the ones initHolder applies.
     */
    fun setItemHeight(height: Int) {
        mIndicatorHeight = (height * 0.115).toInt()
        mFrameHeight = height - (mIndicatorHeight * 2)
        mFrameWidth = (mFrameHeight * 1.778f).toInt()
        Logger.log(mTag, "mFrameWidth $mFrameWidth")
        // Free-draw tiles replace the 16:9 width with the free-draw work area width, scaled by
        // frame height over screen height.
        if (packType == "FREEDRAW")
            mFrameWidth =
                (mFrameHeight.toFloat() / DeviceConfig.Height * FreeDrawAreaHelper.freeDrawWorkAreaWidth).toInt()
        mNewTagHeight = (mFrameHeight * 0.25f).toInt()
        // Narrower screens (ratio below 1.5) get a smaller tag font: for tag height 38 that is
        // 24.7 rather than 28.5.
        mNewTagTxtSize = (mNewTagHeight * if (DeviceConfig.DeviceRatio < 1.5) 0.65f else 0.75f)
        mCornerRadii = (mFrameHeight * 0.07).toInt()
        Logger.log(mTag, "mFrameWidth $mFrameWidth")
        Logger.log(mTag, "mFrameHeight $mFrameHeight")
        Logger.log(mTag, "mIndicatorHeight $mIndicatorHeight")
        // The unselected panel is white for the "FUN COLORING" pack and light grey otherwise, with
        // a thinner second argument (radius / 3) than the selected panel (radius / 2).
        mPanel = DrawableFactory.createDrawable(
            Color.TRANSPARENT,
            mCornerRadii / 3,
            if (packType == "FUN COLORING") Color.WHITE else Color.parseColor("#dddddd"),
            mCornerRadii.toFloat()
        )
        mSelPanel = DrawableFactory.createDrawable(
            Color.TRANSPARENT,
            mCornerRadii / 2,
            mPanelSelectedColor,
            mCornerRadii.toFloat()
        )
        // The tag background uses black at alpha 130 of 255 with its last argument equal to the
        // tag height.
        mNewTagBg = DrawableFactory.createDrawable(
            Color.WHITE,
            mCornerRadii / 3,
            ColorUtils.setAlphaComponent(Color.BLACK, 130),
            mNewTagHeight.toFloat()
        )
    }

    /**
     * Central path for changing the selection: notify the listener, redraw the tiles, then scroll
     * if asked. An empty list is ignored.
     */
    fun setSelPos(pos: Int, isAutoScroll: Boolean = true) {
        if (l.isEmpty()) return
        // The listener is called, with id 0 and the item, before the range checks below, so pos
        // must be a valid index into l.
        listener?.onItemClick(0, pos, l[pos])
        val last = mSelPos
        mSelPos = pos
        // Redrawing both the old and new positions makes initHolder swap their panels, indicator
        // and scale.
        if (last in 0..l.size - 1)
            notifyItemChanged(last)
        if (pos in 0..l.size - 1) {
            notifyItemChanged(pos)
            // Scrolls only when the content overflows in at least one horizontal direction; a list
            // that already fits stays still.
            if (isAutoScroll) if (recycler?.canScrollHorizontally(-1) == true || recycler?.canScrollHorizontally(
                    1
                ) == true
            ) {
                Logger.debug("itemView", "::smoothscrolled")
                recycler?.smoothScrollToPosition(pos)
            }
            Logger.log(mTag, "itemView click:: setSelPos $pos")
        }
    }

    /**
     * Moves the selection without calling the listener or redrawing, so the caller must refresh
     * the affected items itself.
     */
    fun updateSelPos(pos: Int) {
        mSelPos = pos
    }

    /**
     * Shared bind step for all holder types. thumb is the image source, version an optional key
     * set on the image view, and isAutoScroll decides how a tap is routed.
     */
    private fun initHolder(
        holder: RecyclerView.ViewHolder,
        pos: Int,
        thumb: Any?,
        isAutoScroll: Boolean,
        version: Any? = null,
        activityObj: Any
    ) {
        // The selected tile shows its indicator, uses the selected panel and scales up 5%; all
        // other tiles reset to the plain panel at scale 1, which clears the look left on recycled
        // holders.
        if (pos == mSelPos) {
            holder.itemView.findViewById<ImageView>(R.id.panel_indicator)
                ?.setVisibility(View.VISIBLE)
            holder.itemView.findViewById<ImageView>(R.id.panel)
                ?.setImageDrawable(mSelPanel)
            holder.itemView.setScaleX(1.05f)
            holder.itemView.setScaleY(1.05f)
        } else {
            holder.itemView.findViewById<ImageView>(R.id.panel_indicator)
                ?.setVisibility(View.INVISIBLE)
            holder.itemView.findViewById<ImageView>(R.id.panel)
                ?.setImageDrawable(mPanel)
            holder.itemView.setScaleX(1f)
            holder.itemView.setScaleY(1f)
        }
        // The version key is set before load, so it is already in place when the image load
        // starts.
        if (version != null) {
            holder.itemView.findViewById<GlideImageView>(R.id.img)
                ?.setVersionKey(version)
        }
        if (thumb != null) {
            holder.itemView.findViewById<GlideImageView>(R.id.img)
                ?.load(thumb)
        }
        // The new tag takes the activity's primary colour and is shown only when PackUtil reports
        // the activity as new.
        holder.itemView.findViewById<CustomTextView>(R.id.new_tag)?.setTextColor(
            PackUtil.getActivityPrimaryColor(
                activityObj
            )
        )
        ViewVisibilityUtils.showHideView(
            holder.itemView.findViewById<CustomTextView>(R.id.new_tag),
            PackUtil.isNewActivity(activityObj)
        )
        // The handler captures pos and isAutoScroll from this bind. notifyItemChanged triggers a
        // rebind, which installs a fresh handler with current values.
        holder.itemView.setOnClickListener(
            View.OnClickListener {
                Logger.log(mTag, "itemView click:: $pos")
                // A tap on the already-selected item is ignored unless isAutoScroll is false.
                if (mSelPos != pos || !isAutoScroll) {


                    // The first matching case picks the sound: the add tile at position 0 first,
                    // then LearnActivityObj items, then colouring and free-draw packs, then
                    // everything else.
                    when {
                        activityObj is LActFreeDrawObj && pos == 0 -> {
                            SoundService.playSound(
                                context.getApplicationContext(),
                                R.raw.game_click_memory
                            )
                        }
                        activityObj is LearnActivityObj -> {
                            SoundService.playSound(
                                context.getApplicationContext(),
                                R.raw.gamebuttonclicked
                            )
                        }
                        PackUtil.isCBPack(packType) || PackUtil.isFreeDrawPack(packType) -> {

                            SoundService.playSound(
                                context.getApplicationContext(),
                                R.raw.gamebuttonclicked
                            )
                        }
                        else -> {
                            SoundService.playSound(
                                context.getApplicationContext(),
                                R.raw.packplayselect
                            )
                        }
                    }
                    // setSelPos calls the listener itself, so the listener hears each accepted tap
                    // once either way. The add tile takes the direct path and never becomes the
                    // selected position.
                    if (isAutoScroll) {
                        setSelPos(pos)
                    } else
                        listener?.onItemClick(0, pos, activityObj)


                }
            }
        )
    }

    /**
     * Sizes are applied once when the holder is created, not on each bind, so holders made before
     * setItemHeight keep zero sizes.
     */
    inner class DefaultViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        init {

            LayoutParamsHelper.initParams(
                this.itemView.findViewById<ImageView>(R.id.panel), mFrameWidth, mFrameHeight,
                0, 0, 0, (mIndicatorHeight * 0.85).toInt()
            )
            LayoutParamsHelper.initParams(
                this.itemView.findViewById<ImageView>(R.id.panel_indicator), 0, mIndicatorHeight
            )
            LayoutParamsHelper.setRelativeLayoutParams(
                this.itemView.findViewById<GlideImageView>(R.id.img),
                mFrameWidth, mFrameHeight
            )
            // The progress wheel is square at 30% of frame height; for frame 154 that is 46, with
            // the last argument 77.
            LayoutParamsHelper.initParams(
                this.itemView.findViewById<ProgressWheel>(R.id.download_progress),
                (mFrameHeight * 0.3).toInt(), (mFrameHeight * 0.3).toInt(), 0,
                mFrameHeight / 2
            )

            // The tag offsets add half the corner radius to 4% of the frame: for frame 154, radius
            // 10 and indicator 23 they come to 11 and 34.
            LayoutParamsHelper.initParams(
                this.itemView.findViewById<CustomTextView>(R.id.new_tag),
                0, mNewTagHeight,
                (mFrameHeight * 0.04f + mCornerRadii * .5f).toInt(),
                (mIndicatorHeight + mCornerRadii * .5f + mFrameHeight * 0.04f).toInt()
            )

            LayoutParamsHelper.paddingHorz(
                this.itemView.findViewById<CustomTextView>(R.id.new_tag),
                (mNewTagHeight * .35f).toInt()
            )
            this.itemView.findViewById<ImageView>(R.id.panel_indicator)
                ?.setColorFilter(mPanelSelectedColor, PorterDuff.Mode.MULTIPLY)
            this.itemView.findViewById<GlideImageView>(R.id.img)
                ?.setCornerRadius(mCornerRadii)
                ?.resize(mFrameWidth, mFrameHeight)
            this.itemView.findViewById<CustomTextView>(R.id.new_tag)?.setTextSize(
                0,
                mNewTagTxtSize
            )
            this.itemView.findViewById<CustomTextView>(R.id.new_tag)?.setBackground(mNewTagBg)


        }
    }


    /**
     * The add tile uses its own layout, with a square icon and a text label under it, and has no
     * new tag or progress wheel.
     */
    inner class FreeDrawAddViewHolder(view: View) :
        RecyclerView.ViewHolder(view) {


        init {


                LayoutParamsHelper.initParams(
                    this.itemView.findViewById<ImageView>(R.id.panel),
                    mFrameWidth,
                    mFrameHeight,
                    0,
                    0,
                    0,
                    (mIndicatorHeight * 0.85).toInt()
                )
                LayoutParamsHelper.initParams(
                    this.itemView.findViewById<ImageView>(R.id.panel_indicator),
                    0,
                    mIndicatorHeight
                )

                // The icon is a square at 75% of frame height (115 for frame 154), offset by 1.2
                // times the indicator height.
                LayoutParamsHelper.setRelativeLayoutParams(
                    this.itemView.findViewById<GlideImageView>(R.id.img),
                    (mFrameHeight * .75).toInt(),
                    (mFrameHeight * .75).toInt(),
                    0,
                    (mIndicatorHeight * 1.2).toInt()
                )

                LayoutParamsHelper.initParams(
                    this.itemView.findViewById<CustomTextView>(R.id.txt),
                    0,
                    (mFrameHeight * .36).toInt(),
                    0,
                    (mFrameHeight * .75).toInt(), 0, 0
                )




            this.itemView.findViewById<ImageView>(R.id.panel_indicator)
                ?.setColorFilter(mPanelSelectedColor, PorterDuff.Mode.MULTIPLY);
            // The label font is 12% of frame height on narrower screens and 14.5% otherwise: 18.5
            // or 22.3 for frame 154.
            this.itemView.findViewById<CustomTextView>(R.id.txt)?.setTextSize(
                0,
                (mFrameHeight * if (DeviceConfig.DeviceRatio < 1.5) 0.12 else 0.145).toFloat()
            );
        }
    }


    /**
     * Sized like DefaultViewHolder, but the new tag gets no size, padding, font or background, so
     * it keeps its layout defaults.
     */
    inner class FreeDrawViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        init {
                LayoutParamsHelper.initParams(
                    this.itemView.findViewById<ImageView>(R.id.panel),
                    mFrameWidth,
                    mFrameHeight,
                    0,
                    0,
                    0,
                    (mIndicatorHeight * 0.85).toInt()
                )
                LayoutParamsHelper.initParams(
                    this.itemView.findViewById<ImageView>(R.id.panel_indicator),
                    0,
                    mIndicatorHeight
                )
                LayoutParamsHelper.setRelativeLayoutParams(
                    this.itemView.findViewById<GlideImageView>(R.id.img),
                    mFrameWidth,
                    mFrameHeight
                )
                LayoutParamsHelper.initParams(
                    this.itemView.findViewById<ProgressWheel>(R.id.download_progress),
                    (mFrameHeight * 0.3).toInt(),
                    (mFrameHeight * 0.3).toInt(),
                    0,
                    mFrameHeight / 2
                )
            this.itemView.findViewById<ImageView>(R.id.panel_indicator)
                ?.setColorFilter(mPanelSelectedColor, PorterDuff.Mode.MULTIPLY);
            this.itemView.findViewById<GlideImageView>(R.id.img)
                ?.setCornerRadius(mCornerRadii)
                ?.resize(mFrameWidth, mFrameHeight);
        }
    }

    /**
     * Colouring pages without a thumb show a square image, frame height on both sides, instead of
     * the wider frame.
     */
    inner class CbViewHolder(view: View) : RecyclerView.ViewHolder(view) {


        init {
            LayoutParamsHelper.initParams(
                this.itemView.findViewById<ImageView>(R.id.panel), mFrameWidth, mFrameHeight,
                0, 0, 0, (mIndicatorHeight * 0.85).toInt()
            )
            LayoutParamsHelper.initParams(
                this.itemView.findViewById<ImageView>(R.id.panel_indicator), 0, mIndicatorHeight
            )
            LayoutParamsHelper.setRelativeLayoutParams(
                this.itemView.findViewById<GlideImageView>(R.id.img),
                mFrameHeight, mFrameHeight
            )
            LayoutParamsHelper.initParams(
                this.itemView.findViewById<ProgressWheel>(R.id.download_progress),
                (mFrameHeight * 0.3).toInt(), (mFrameHeight * 0.3).toInt(),
                0, mFrameHeight / 2
            )

            LayoutParamsHelper.initParams(
                this.itemView.findViewById<CustomTextView>(R.id.new_tag),
                0, mNewTagHeight,
                (mFrameHeight * 0.04f + mCornerRadii * .5f).toInt(),
                (mIndicatorHeight + mCornerRadii * 0.5f + mFrameHeight * 0.04f).toInt()
            )
            LayoutParamsHelper.paddingHorz(
                this.itemView.findViewById<CustomTextView>(R.id.new_tag),
                (mNewTagHeight * .35f).toInt()
            )

            // "FUN COLORING" gets a rounded white backing at 1.5 times the corner radius plus
            // rounded image corners; other packs get a plain white fill with no corner radius set.
            if (packType == "FUN COLORING") {
                this.itemView.findViewById<GlideImageView>(R.id.img)
                    ?.setBackground(
                        DrawableFactory.createDrawable(
                            Color.WHITE,
                            0, 0, mCornerRadii * 1.5f
                        )
                    )
                this.itemView.findViewById<GlideImageView>(R.id.img)
                    ?.setCornerRadius(mCornerRadii)
            } else {
                this.itemView.findViewById<GlideImageView>(R.id.img)
                    ?.setBackgroundColor(Color.WHITE)
            }

            this.itemView.findViewById<ImageView>(R.id.panel_indicator)
                ?.setColorFilter(mPanelSelectedColor, PorterDuff.Mode.MULTIPLY)
            this.itemView.findViewById<GlideImageView>(R.id.img)
                ?.resize(mFrameHeight, mFrameHeight)
            // The tag font is always 75% of tag height here, with no narrow-screen case like the
            // one in setItemHeight.
            this.itemView.findViewById<CustomTextView>(R.id.new_tag)?.setTextSize(
                0,
                mNewTagHeight * .75f
            )
            this.itemView.findViewById<CustomTextView>(R.id.new_tag)?.setBackground(mNewTagBg)
        }
    }

    /**
     * View type ids returned by getItemViewType. TYPE_TRACING and TYPE_GAME are distinct ids but
     * are built with the same holder as TYPE_DEFAULT.
     */
    companion object {
        const val mTag = "LearnThumbAdapter"
        const val TYPE_TRACING = 100
        const val TYPE_CB = 101
        const val TYPE_GAME = 102
        const val TYPE_FREEDRAW = 103
        const val TYPE_FREEDRAW_ADD = 104
        const val TYPE_DEFAULT = 105
    }
}
