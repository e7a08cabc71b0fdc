/*
 * Shows a playlist's tracks in a RecyclerView and keeps one row highlighted as the selected track.
 * The index mSelPos decides each row's icon, colours and background every time a row is bound.
 * Tapping a different row moves mSelPos through setSelPos, which redraws the old and new rows, and
 * then tells the optional listener. Row sizes, margins and text sizes are fractions of the
 * DeviceConfig screen dimensions.
 */
package com.syvinor.tamilapp.spotify

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.SystemClock
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import listeners.ItemClickListener
import com.syvinor.tamilapp.R
import com.syvinor.tamilapp.customview.CustomTextView
import com.syvinor.tamilapp.manager.LayoutParamsHelper
import com.syvinor.tamilapp.utility.DeviceConfig
import logging.Logger
import resourceutil.DrawableHelper.ColorResolver
import ui.resources.ViewIds
import java.util.concurrent.TimeUnit

class PlaylistTrackAdapter(
    context: Context,
    private val trackList: ArrayList<PlaylistTrack>,
    val listener: ItemClickListener<PlaylistTrack>? = null
) : RecyclerView.Adapter<PlaylistTrackAdapter.PlaylistTrackViewHolder>() {

    companion object {
        const val mTag = "LearnThumbAdapter"
    }

    /**
     * Time of the last accepted tap, from SystemClock.elapsedRealtime(); it is shared by all rows,
     * so a quick second tap on any row is dropped.
     */
    private var mLastClickTime: Long = 0

    init {
        // Ids come from getItemId, which returns the row position.
        setHasStableIds(true)
    }

    /**
     * Index of the highlighted row. It starts at 0, so the first track is highlighted before any
     * tap. A negative or out-of-range value highlights no row.
     */
    private var mSelPos = 0

    fun getSelPos(): Int {
        return mSelPos
    }

    /**
     * Stores the new index first and then refreshes the new and old rows, so the old row loses its
     * highlight. Out-of-range indexes are skipped: with 5 tracks, moving from 2 to 7 refreshes
     * only row 2.
     */
    fun setSelPos(mSelPos: Int) {
        var tempPos = this.mSelPos
        this.mSelPos = mSelPos

        Logger.log(mTag, "tempPos:: $tempPos, mSelPos:: ${this.mSelPos}")
        if (mSelPos >= 0 && trackList.size - 1 >= mSelPos)
            notifyItemChanged(mSelPos)
        if (tempPos >= 0 && trackList.size - 1 >= tempPos)
            notifyItemChanged(tempPos)
    }

    /**
     * Every visual is set again from mSelPos == position on each bind, so a recycled view never
     * keeps another row's highlight.
     */
    override fun onBindViewHolder(holder: PlaylistTrackViewHolder, position: Int) {
        val item = trackList.get(position)

        val mSelectIcon: ImageView = holder.itemView.findViewById<ImageView>(ViewIds.id_play)
        // The selected row shows the volume icon at full alpha; every other row shows the play
        // icon at 40% alpha.
        if (mSelPos == position) {
            mSelectIcon.setVisibility(View.VISIBLE)
            mSelectIcon.setImageDrawable(
                ColorResolver.getDrawable(
                    mSelectIcon.getContext(),
                    R.drawable.ic_volume
                )
            )
            mSelectIcon.setColorFilter(
                Color.WHITE,
                PorterDuff.Mode.MULTIPLY
            )
            mSelectIcon.setAlpha(1f)

        } else {
            mSelectIcon.setVisibility(View.VISIBLE)
            mSelectIcon.setImageDrawable(
                ColorResolver.getDrawable(
                    mSelectIcon.getContext(),
                    R.drawable.ic_play
                )
            )
            mSelectIcon.setColorFilter(
                Color.WHITE,
                PorterDuff.Mode.MULTIPLY
            )
            mSelectIcon.setAlpha(.40f)
        }

        val mTVHeading: CustomTextView? = holder.itemView.findViewById<CustomTextView>(ViewIds.title)
        if (mTVHeading != null) {
            mTVHeading.setText(item.name)
            // Text size is in pixels from the screen height: a 2000 px height gives 80 px.
            mTVHeading.setTextSize(TypedValue.COMPLEX_UNIT_PX, DeviceConfig.Height * .04f)

            val titleColorRes =
                if (mSelPos == position) R.color.clr_spotify_title_sel else R.color.clr_spotify_title_normal
            mTVHeading.setTextColor(ColorResolver.getColor(mTVHeading.getContext(), titleColorRes))
        }

        val mTVAlbumTitle: CustomTextView? =
            holder.itemView.findViewById<CustomTextView>(ViewIds.album_title)
        if (mTVAlbumTitle != null) {
            mTVAlbumTitle.setText(item.album.name)
            mTVAlbumTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, DeviceConfig.Height * .03f)
            mTVAlbumTitle.setTextColor(Color.WHITE)
        }

        val duration = item.duration_ms

        val mTVDuration: CustomTextView? = holder.itemView.findViewById<CustomTextView>(ViewIds.duration)
        if (mTVDuration != null) {
            // Minutes are taken after removing whole hours, and seconds after removing whole
            // minutes. For example, 245000 ms gives " 4:05", which trim makes "4:05". For 3725000
            // ms the hour is not shown, giving "2:05".
            val hms = String.format(
                "%2d:%02d", TimeUnit.MILLISECONDS.toMinutes(duration) - TimeUnit.HOURS.toMinutes(
                    TimeUnit.MILLISECONDS.toHours(duration)
                ),
                TimeUnit.MILLISECONDS.toSeconds(duration) - TimeUnit.MINUTES.toSeconds(
                    TimeUnit.MILLISECONDS.toMinutes(
                        duration
                    )
                )
            )
            mTVDuration.setText(hms.trim())
            mTVDuration.setTextColor(
                if (mSelPos == position) Color.WHITE else ColorResolver.getColor(
                    mTVDuration.getContext(),
                    R.color.white_alpha_50
                )
            )
            mTVDuration.setTextSize(TypedValue.COMPLEX_UNIT_PX, DeviceConfig.Height * .034f)
        }


        // The lambda keeps this bind's position. Taps on the row that is already selected, or
        // within 100 ms of the last accepted tap, do nothing.
        holder.itemView.setOnClickListener { view ->
            if (mSelPos == position) {
                return@setOnClickListener
            }
            // preventing double, using threshold of 100 ms
            if (SystemClock.elapsedRealtime() - mLastClickTime < 100) {
                return@setOnClickListener
            }
            mLastClickTime = SystemClock.elapsedRealtime()

            // The selection is updated before the listener runs, so the highlight has already
            // moved when the callback fires.
            setSelPos(position)

            listener?.onItemClick(view.id, position, item)
        }

        val mLLPlaylist: LinearLayout = holder.itemView.findViewById<LinearLayout>(ViewIds.id_playlist_lyt)
        if (mSelPos == position) {
            mLLPlaylist.setBackground(
                ColorResolver.getDrawable(
                    mLLPlaylist.getContext(),
                    R.drawable.bg_spotify_selection
                )
            )
        } else {
            mLLPlaylist.setBackground(null)
        }
    }

    override fun getItemCount(): Int {
        return trackList.size
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PlaylistTrackViewHolder {
        val inflater = LayoutInflater.from(parent.context)

        val v = inflater.inflate(R.layout.adapter_playlist_tracks, parent, false)
        return PlaylistTrackViewHolder(v)
    }

    /**
     * Sizes each row to the full screen width and 13.1% of the screen height. extraSpace is 4% of
     * the width: with a width of 1080 it is 43, the play icon gets 27 and the title layout gets
     * 1080 - 129 = 951.
     */
    inner class PlaylistTrackViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            val width = DeviceConfig.Width
            val height = (DeviceConfig.Height*.131f).toInt()
            val extraSpace = (width*.04f).toInt()

            LayoutParamsHelper.initParams(
                itemView,
                width,
                height
            )

            LayoutParamsHelper.initParams(
                itemView.findViewById<ImageView>(ViewIds.id_play),
                (width*.025f).toInt(),
                0,
                extraSpace/4
            )
            LayoutParamsHelper.initParams(
                itemView.findViewById<CustomTextView>(ViewIds.duration),
                extraSpace,
                0,
                0,
                0,
                extraSpace/2
            )
            LayoutParamsHelper.initParams(
                itemView.findViewById<LinearLayout>(ViewIds.id_title_lyt),
                width-(extraSpace*3),
                0,
                extraSpace/2
            )
        }
    }
}
