/*
 * Shows a list of learning items as either letter tiles or image tiles, and marks each tile as
 * completed or not by matching it against saved progress reports. The caller supplies the activity
 * type, the completed-report list and a colour list through the setters. The activity type alone
 * picks one view type for every row, and onCreateViewHolder inflates the matching layout.
 * onBindViewHolder fills in the letter or thumbnail, then hands the item to the holder's
 * updatePack, which reads the shared report list and colours to style the tile.
 */
package com.syvinor.tamilapp.learning.adapter

import android.content.Context
import android.graphics.Color
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.graphics.ColorUtils
import androidx.recyclerview.widget.RecyclerView
import com.syvinor.tamilapp.R
import com.syvinor.tamilapp.customview.CustomTextView
import com.syvinor.tamilapp.learning.customview.GlideImageView
import com.syvinor.tamilapp.learning.model.LActCBObj
import com.syvinor.tamilapp.learning.model.LActGameObj
import com.syvinor.tamilapp.learning.model.LActTracingObj
import com.syvinor.tamilapp.learning.model.LearnActivityObj
import com.syvinor.tamilapp.learning.util.PackUtil
import com.syvinor.tamilapp.manager.LayoutParamsHelper
import com.syvinor.tamilapp.roomdb.progressreportdb.ProgressReport
import com.syvinor.tamilapp.utility.DeviceConfig
import logging.DrawableFactory
import logging.Logger
import ui.resources.ViewIds

class ProgressAdapter(context: Context, private var items: ArrayList<Any>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var context: Context
    private var mInflater: LayoutInflater? = null
    private var mActType: String? = null
    /**
     * Read by both holders' updatePack; when it is null or empty, no tile is shown as completed.
     */
    private var completedPackList: List<ProgressReport>? = null
    /**
     * Colour strings parsed with Color.parseColor; only indices 9 and 10 are read, so the list
     * needs at least eleven entries.
     */
    private var colors: List<String>? = null

    init {
        this.context = context
        mInflater = LayoutInflater.from(context)
        setHasStableIds(true)
    }

    override fun getItemViewType(position: Int): Int {
        // The result ignores position: every row gets the same type, decided by mActType, so
        // setActType has to be called before rows are created; any type that none of the four
        // PackUtil checks accept gets TYPE_ALPHABET.
        return if (PackUtil.isMixedPack(mActType) || PackUtil.isCBPack(mActType) || PackUtil.isShapePack(mActType) || PackUtil.isMixedGamePack(mActType)) {
            TYPE_IMAGE
        } else TYPE_ALPHABET
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val obj = items[position]
        if (holder is ImageViewHolder) {
            val ivCover = holder.itemView.findViewById<GlideImageView>(ViewIds.mixed_pack_img)
            // Items of any other class load an empty string as their thumbnail.
            ivCover?.load(
                when (obj) {
                    is LearnActivityObj -> obj.thumb
                    is LActTracingObj -> obj.thumb
                    is LActGameObj -> obj.thumb
                    is LActCBObj -> obj.thumb
                    else -> ""
                }
            )
            Logger.info("ImageHolder", "::==>$obj")
            holder.updatePack(holder, obj)
        } else if (holder is AlphabetViewHolder) {
            // Only these two item classes set the text; for any other class a recycled view keeps
            // the letter from its previous binding.
            if (obj is LearnActivityObj) {
                val tvChar = holder.itemView.findViewById<CustomTextView>(ViewIds.alphabets_text)
                tvChar?.text = obj.tracingObject
            } else if (obj is LActTracingObj) {
                val tvChar = holder.itemView.findViewById<CustomTextView>(ViewIds.alphabets_text)
                tvChar?.text = obj.tracingObject
            }
            holder.updatePack(holder, obj)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder: RecyclerView.ViewHolder
        if (viewType == TYPE_ALPHABET) {
            val v = mInflater?.inflate(R.layout.adapter_learn_progress_abcd, parent, false)
            holder = AlphabetViewHolder(v!!)
        } else {
            val v = mInflater?.inflate(R.layout.adapter_learn_progress_img, parent, false)
            holder = ImageViewHolder(v!!)
        }
        return holder
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItemId(position: Int): Long {
        // Because the id comes from hashCode, two equal items, or two items whose hash codes
        // collide, report the same stable id; toLong widens the Int without changing its value.
        return items[position].hashCode().toLong()
    }

    /**
     * None of these setters notifies the adapter, so rows already on screen keep their old look
     * until the caller triggers a rebind.
     */
    fun setActType(mActType: String?) {
        this.mActType = mActType
    }

    fun setCompletedPackList(completedPackList: List<ProgressReport>?) {
        this.completedPackList = completedPackList
    }

    fun setColors(colors: List<String>?) {
        this.colors = colors
    }

    inner class AlphabetViewHolder(rootView: View) : RecyclerView.ViewHolder(rootView) {
        /**
         * One percent of DeviceConfig.Height, e.g. 20 px when the height is 2000, passed to the
         * tile background drawable.
         */
        private val padding = (DeviceConfig.Height * 0.01).toInt()

        init {
            val tvChar = rootView.findViewById<CustomTextView>(ViewIds.alphabets_text)
            // Five percent of the height in raw pixels, e.g. 100 px for a 2000 px height, so the
            // letter size follows the screen and not the user's font scale.
            tvChar?.setTextSize(TypedValue.COMPLEX_UNIT_PX, (DeviceConfig.Height * 0.05).toFloat())
        }

        /**
         * Linear scan: the item counts as completed when some report has the same activity, parent
         * and unique id that PackUtil extracts from it; the loop stops at the first match, so
         * duplicate reports change nothing.
         */
        fun updatePack(holder: AlphabetViewHolder, modal: Any) {
            var isCompleted = false
            if (completedPackList?.isNotEmpty() == true) {
                for (pack in completedPackList!!) {
                    if (pack.activityId == PackUtil.getActivityId(modal)
                        && pack.parentId == PackUtil.getParentId(modal)
                        && pack.uniqueId == PackUtil.getUniqueId(modal)
                    ) {
                        // pack available in db completed.
                        isCompleted = true
                        break
                    }
                }
            }
            val vAlphaFrame = holder.itemView.findViewById<CustomTextView>(ViewIds.alphabets_text)
            // Completed tiles pass colors[9] and white to DrawableFactory.createBackground, other
            // tiles pass colors[10] and transparent, together with the padding and the constant 1.
            vAlphaFrame?.background = DrawableFactory.createBackground(context, padding, 1, Color.parseColor(if (isCompleted) colors?.get(9) else colors?.get(
                10)), if (isCompleted) Color.WHITE else Color.TRANSPARENT)


        }
    }

    inner class ImageViewHolder(rootView: View) : RecyclerView.ViewHolder(rootView) {
        private val padding = (DeviceConfig.Height * 0.01).toInt()

        init {
            LayoutParamsHelper.initParams(rootView.findViewById<GlideImageView>(ViewIds.mixed_pack_img), 0, 0, padding, padding, padding, padding)
        }

        /**
         * Decides completion with the same three-id match as AlphabetViewHolder.updatePack.
         */
        fun updatePack(holder: ImageViewHolder, modal: Any) {
            var isCompleted = false
            if (completedPackList?.isNotEmpty() == true) {
                for (pack in completedPackList!!) {
                    if (pack.activityId == PackUtil.getActivityId(modal)
                        && pack.parentId == PackUtil.getParentId(modal)
                        && pack.uniqueId == PackUtil.getUniqueId(modal)
                    ) {
                        // pack available in db completed.
                        isCompleted = true
                        break
                    }
                }
            }
            val vFrame = holder.itemView.findViewById<View>(ViewIds.mixed_frame)
            // An unfinished tile gets colors[10] as a translucent first colour with alpha 80 of
            // 255, about 31 percent opacity, and colors[10] again as the second colour; a finished
            // tile gets transparent and white.
            vFrame?.background = DrawableFactory.createFrameBackground(if (isCompleted) Color.TRANSPARENT else ColorUtils.setAlphaComponent(Color.parseColor(colors?.get(10)), 80),
                padding, if (isCompleted) Color.WHITE else Color.parseColor(colors?.get(10)), padding)

        }
    }

    companion object {
        const val mTag = "ProgressAdapter"
        /**
         * These are arbitrary distinct values, compared only against each other in
         * onCreateViewHolder.
         */
        const val TYPE_ALPHABET = 105
        const val TYPE_IMAGE = 106
    }
}
