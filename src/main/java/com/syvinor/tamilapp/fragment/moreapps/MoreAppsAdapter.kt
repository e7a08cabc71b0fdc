/*
 * Binds a list of app entries to cells that show each entry's icon and mark one selected position
 * with an indicator image. Cell sizes come from the device height at construction: width is 30% of
 * it, the indicator an eighth of that width, and the frame height the remainder. Each view holder
 * sizes its children from these fields when it is created. Tapping an unselected cell moves the
 * selection through selPos, which redraws the old and new cells, then reports the tap to the
 * optional listener.
 */
package com.syvinor.tamilapp.fragment.moreapps

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView
import listeners.ItemClickListener
import com.syvinor.tamilapp.R
import com.syvinor.tamilapp.customview.ProgressWheel
import com.syvinor.tamilapp.learning.customview.GlideImageView
import com.syvinor.tamilapp.manager.LayoutParamsHelper
import com.syvinor.tamilapp.utility.DeviceConfig
import logging.Logger
import ui.resources.ViewIds

class MoreAppsAdapter(
	context: Context,
	private val appList: ArrayList<LMoreAppItems>,
	val listener: ItemClickListener<LMoreAppItems>? = null
) : RecyclerView.Adapter<MoreAppsAdapter.AppViewHolder>() {
	private var mFrameWidth = 0
	private var mFrameHeight = 0
	private var mIndicatorHeight = 0

	private var mInflater: LayoutInflater? = null

	private var mSelPos = 0

	init {
		mInflater = LayoutInflater.from(context)
		// Example: a height of 2000 gives width 600, indicator 75 and frame height 525. This must
		// run before any holder is created, since holders read these fields.
		setItemSize((DeviceConfig.Height * .3).toInt())

		setHasStableIds(true)
	}

	private fun setItemSize(width: Int) {
		mFrameWidth = width
		mIndicatorHeight = (mFrameWidth * .125).toInt()
		mFrameHeight = mFrameWidth - mIndicatorHeight
	}

	public var selPos: Int
		get() {
		return mSelPos
	}

		set(position) {
		val prevPosition = mSelPos
		mSelPos = position
		// Values outside the list, such as -1, are stored but cause no redraw, and then no cell
		// shows the indicator.
		if (position in 0..(appList.size - 1)) {
			notifyItemChanged(position)
		}

		// The previous cell is redrawn too so its indicator is hidden again.
		if (prevPosition in 0..(appList.size - 1)) {
			notifyItemChanged(prevPosition)
		}
	}

	override fun onBindViewHolder(
		holder: AppViewHolder,
		position: Int
	) {
		val appItems = appList[position]
		// Change the selected panel indicator
		if (position == mSelPos) {
			val imagepanelIndicator =
				holder.itemView.findViewById<ImageView>(ViewIds.panel_indicator)
			imagepanelIndicator?.visibility = View.VISIBLE
		} else {
			val imagepanelIndicator =
				holder.itemView.findViewById<ImageView>(ViewIds.panel_indicator)
			// INVISIBLE rather than GONE keeps the indicator's space, so cell height does not
			// change with selection.
			imagepanelIndicator?.visibility = View.INVISIBLE
		}

	 Logger.log("dsfdsf", "url"+appItems.app_icon_url)

		holder.itemView.findViewById<GlideImageView>(ViewIds.img)?.load(appItems.app_icon_url)
		holder.itemView.findViewById<RelativeLayout>(ViewIds.root)?.setOnClickListener {
			// Tapping the already selected cell does nothing; the position is the one captured at
			// bind time.
			if (mSelPos != position) {
				selPos = position
				listener?.onItemClick(it.id, position, appItems)
			}
		}

	}

	override fun onCreateViewHolder(
		parent: ViewGroup,
		viewType: Int
	): AppViewHolder {
		// mInflater is set in init, so it is not null here.
		return AppViewHolder(mInflater!!.inflate(R.layout.adapter_more_apps, parent, false))
	}

	override fun getItemId(position: Int): Long {
		return position.toLong()
	}

	override fun getItemCount(): Int {
		return appList.size
	}

	inner class AppViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

		init {
			itemView.findViewById<ImageView>(ViewIds.panel_indicator).alpha = 0.1f
			LayoutParamsHelper.initParams(
				itemView.findViewById<ImageView>(ViewIds.panel_indicator),
				0,
				mIndicatorHeight
			)
			// Bottom padding is 27% of the indicator height, e.g. 20 for an indicator of 75.
			itemView.findViewById<ImageView>(ViewIds.panel_indicator)
				.setPaddingRelative(
					0,
					0,
					0,
					(mIndicatorHeight * .27).toInt()
				)
			// The icon is a square of 80% of the frame height, 420 for a frame of 525, with 10%
			// values of 52 in the last three arguments.
			LayoutParamsHelper.setRelativeLayoutParams(
				itemView.findViewById<GlideImageView>(ViewIds.img),
				(mFrameHeight * .8).toInt(),
				(mFrameHeight * .8).toInt(),
				0,
				(mFrameHeight * .1).toInt(),
				(mFrameHeight * .1).toInt(),
				(mFrameHeight * .1).toInt()
			)

			// The progress wheel is 30% of the frame height, 157 for 525, with half the frame
			// height, 262, as its last argument.
			LayoutParamsHelper.setRelativeParams(
				itemView.findViewById<ProgressWheel>(ViewIds.download_progress),
				(mFrameHeight * .3).toInt(),
				(mFrameHeight * .3).toInt(),
				0,
				mFrameHeight / 2
			)
		}

	}

	companion object {
		const val mTag = "LearnThumbAdapter"
	}
}
