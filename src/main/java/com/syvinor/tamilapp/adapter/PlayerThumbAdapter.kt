package com.syvinor.tamilapp.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import callbacks.OnTrackSelectedListener
import com.syvinor.tamilapp.R
import com.syvinor.tamilapp.application.AppController
import com.syvinor.tamilapp.customview.ProgressWheel
import com.syvinor.tamilapp.manager.LayoutParamsHelper
import com.syvinor.tamilapp.model.VideoLibrary
import com.syvinor.tamilapp.utility.DeviceConfig
import com.syvinor.tamilapp.utility.GlideImageLoader
import com.syvinor.tamilapp.utility.SoundUtils

class PlayerThumbAdapter(
    private var mVideoList: ArrayList<String>,
    val mAdapterType: Int, private var mAdaptorPosition: Int, var mThumbPanelHeight: Int,
    val context: Context,
    val mThumbListener: OnTrackSelectedListener?
) :
    RecyclerView.Adapter<PlayerThumbAdapter.ThumbViewHolder>() {

    /**
     * Redraws every item through notifyDataSetChanged after storing the new position.
     */
    fun updatePosition(position: Int) {
        mAdaptorPosition = position
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: ThumbViewHolder, position: Int) {
        val url = VideoLibrary.getInstance().getVideoThumbUrl(mVideoList[position])
        GlideImageLoader.getInstance().loadImage(url, holder.mPanelImage, holder.mProgressWheel)

        // Both branches reset leftMargin because the holder's parentparams is reused when the
        // holder is recycled. Example: with mThumbPanelWidth 180, item 0 gets a margin of 18 and
        // the others -9.
        if (mAdapterType == 3) {
            if (position == 0) {
                holder.mPanelBgImage!!.background = ResourcesCompat.getDrawable(
                    AppController.getInstance().resources,
                    R.drawable.ic_vp_fs_thumb_active, null)
                holder.parentparams?.leftMargin  = (holder.mThumbPanelWidth * 0.1).toInt()
                holder.mParentView!!.layoutParams = holder.parentparams
            }
            else{
                holder.mPanelBgImage!!.background = ResourcesCompat.getDrawable(
                    AppController.getInstance().resources,
                    R.drawable.ic_vp_fs_thumb_normal, null)
                holder.parentparams?.leftMargin  = -(holder.mThumbPanelWidth * 0.05).toInt()
                holder.mParentView!!.layoutParams = holder.parentparams
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ThumbViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.adapter_player_thumb, parent, false)
        return ThumbViewHolder(view)
    }

    override fun getItemCount(): Int {
        return mVideoList.size
    }

    /**
     * Replaces the backing list without notifying observers, so the shown items change only after
     * a later notify call such as updatePosition.
     */
    fun refreshList(videolist: ArrayList<String>) {
        mVideoList = videolist
    }

    inner class ThumbViewHolder(view: View) : RecyclerView.ViewHolder(view), View.OnClickListener {

        var parentparams : RelativeLayout.LayoutParams ?= null

        var mPanelImage : ImageView?= null
        var mPanelBgImage : ImageView?= null
        var mParentView : RelativeLayout?= null
        val mProgressWheel: ProgressWheel
        private var mNewThumbHeight = 0
        var mThumbPanelWidth = 0

        init {

            mPanelImage  = view.findViewById(R.id.id_panelview)
            mPanelBgImage = view.findViewById(R.id.id_pack_panel_bg)
            mParentView = view.findViewById(R.id.id_parentview)
            mProgressWheel = view.findViewById(R.id.progress_wheel1)

            mParentView!!.setOnClickListener(this)

            // mThumbPanelHeight is copied when the holder is created, so later changes affect only
            // holders made afterwards.
            mNewThumbHeight = mThumbPanelHeight
            val inactive = ResourcesCompat.getDrawable(
                view.resources,
                R.drawable.ic_vp_fs_thumb_normal, null)
            // Keeps the inactive drawable's aspect ratio. Example: height 150 with an intrinsic
            // size of 100 by 120 gives 150 / 100 * 120 = 180.
            mThumbPanelWidth = ((mNewThumbHeight / inactive!!.intrinsicHeight.toFloat()) * inactive.intrinsicWidth.toFloat()).toInt()

            setPanelImage()
            setProgressWheel()

        }

        /**
         * A null listener throws inside the try, and the exception is caught and printed.
         * adapterPosition can be NO_POSITION (-1) once the holder is no longer bound.
         */
        private fun getClickedView() {

            try {
                if (mAdapterType == 3)
                    mThumbListener!!.OnThumbItemClickListener(adapterPosition)
                else
                mThumbListener!!.OnUnlockThumbItemClickListener(adapterPosition)


            } catch (e: Exception) {
                e.printStackTrace()
            }

        }

        override fun onClick(v: View?) {
            SoundUtils.playSound(R.raw.gamebuttonclicked)

            getClickedView()
        }

        /**
         * Sizes the inner image as fixed fractions of the panel. Example for type 3 with a 180 by
         * 150 panel: 155 by 107, with a left margin of 9 and a top margin of 16.
         */
        private fun setPanelImage() {
            val imageparams: RelativeLayout.LayoutParams?

            when (mAdapterType) {
                3 ->
                {
                    imageparams = RelativeLayout.LayoutParams(
                        (mThumbPanelWidth / 1.156F).toInt(),
                        (mNewThumbHeight / 1.39F).toInt())
                    imageparams.leftMargin = (mThumbPanelWidth / 19.12F).toInt()
                    imageparams.topMargin = (mNewThumbHeight / 8.828F).toInt()
                }
                4 ->
                {
                    // DeviceConfig.DeviceScreenSize picks between two sets of ratios for type 4.
                    if (DeviceConfig.DeviceScreenSize == "large") {
                        imageparams = RelativeLayout.LayoutParams(
                            (mThumbPanelWidth / 1.156F).toInt(),
                            (mNewThumbHeight / 1.37F).toInt())
                        imageparams.leftMargin = (mThumbPanelWidth / 12F).toInt()
                        imageparams.topMargin = (mNewThumbHeight / 5.94F).toInt()
                    } else {
                        imageparams = RelativeLayout.LayoutParams(
                            (mThumbPanelWidth / 1.01F).toInt(),
                            (mNewThumbHeight / 1.39F).toInt())
                        imageparams.leftMargin = (mThumbPanelWidth / 30.04F).toInt()
                        imageparams.topMargin = (mNewThumbHeight / 5.74F).toInt()
                    }
                }

                else-> imageparams = null
            }
            val bgparams = RelativeLayout.LayoutParams(mThumbPanelWidth , mNewThumbHeight)
            // Kept on the holder so that onBindViewHolder can adjust its leftMargin per position.
            parentparams = RelativeLayout.LayoutParams(mThumbPanelWidth , mNewThumbHeight)
            mPanelBgImage!!.layoutParams = bgparams
            mParentView!!.layoutParams = parentparams

            mPanelImage!!.layoutParams = imageparams
        }

        private fun setProgressWheel() {
            // The wheel is square at one sixth-and-a-bit of the panel height; for example, 150 /
            // 6.4 truncates to 23.
            val wheelSize = (mNewThumbHeight / 6.4F).toInt()
            LayoutParamsHelper.setRelativeLayoutParams(mProgressWheel, wheelSize, wheelSize)
        }
    }

}
