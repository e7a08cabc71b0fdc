/*
 * Shows a list of video cards whose sizes are computed in code from the screen metrics, with each
 * card's button icon and progress bar taken from the download state in AppState and VideoLibrary.
 * The constructor and refresh build myPlaylistId from the items' ids. getFilter hands that id list
 * to a VideoSearchFilter, which reports back through filterPublishResult with a narrowed item list
 * and id list, and the adapter then tells mShowEmptyLabel whether any results remain. Each holder
 * sizes its views and builds its own PopupWindow once, when it is created; onBindViewHolder then
 * sets icons and progress and wires click handlers that call mYTListListener.
 */
package com.syvinor.tamilapp.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.AsyncTask
import android.os.SystemClock
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Filterable
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.syvinor.tamilapp.R
import com.syvinor.tamilapp.customview.CustomTextView
import com.syvinor.tamilapp.customview.ProgressWheel
import com.syvinor.tamilapp.customview.VideoSearchFilter
import com.syvinor.tamilapp.learning.customview.GlideImageView
import com.syvinor.tamilapp.manager.DisplayHelper
import com.syvinor.tamilapp.manager.LayoutParamsHelper
import com.syvinor.tamilapp.model.VideoDataClass
import com.syvinor.tamilapp.model.VideoLibrary
import com.syvinor.tamilapp.utility.CornerMask
import com.syvinor.tamilapp.utility.DeviceConfig
import com.syvinor.tamilapp.utility.PreferenceData
import com.syvinor.tamilapp.utility.SoundUtils
import com.syvinor.tamilapp.games.Utility.ViewVisibilityUtils as ViewUtils

import appstate.AppState
import callbacks.ConnectionListener
import listeners.DownloadStateListener
import localization.LanguageUtils
import logging.DrawableFactory
import logging.Logger
import resourceutil.DrawableHelper
import ui.resources.ViewIds

class YtCatVideoListAdapter(val context: Context, var mYTListListener: ConnectionListener, private var itemList:ArrayList<VideoDataClass>,
                            var mShowEmptyLabel: DownloadStateListener) : RecyclerView.Adapter<YtCatVideoListAdapter.CatVideoViewHolder>(), Filterable, VideoSearchFilter.FilterCallback {

    /**
     * Corner radius is 1% of the screen height on devices with a ratio under 1.5, and 1.5%
     * otherwise; a 1080 px high screen at ratio 2.0 gives 16 px. Every holder uses it for
     * thumbnail corners, the progress bar inset and the play button margin.
     */
    val cornerRadius: Int = if(DeviceConfig.DeviceRatio < 1.5) (DeviceConfig.Height * .01).toInt()
    else (DeviceConfig.Height * .015).toInt()
    /**
     * Holds one id per item, in the same order as itemList. It is rebuilt by init and refresh and
     * replaced as a whole by filter results.
     */
    var myPlaylistId:ArrayList<String> = ArrayList()
    var marginOffset = 0
    var strokeSize = 0
    var adapViewHeight = 0
    /**
     * Built on first use by getFilter; null means the next call builds a new one.
     */
    private var userFilter: VideoSearchFilter? = null
    /**
     * The card, the menu icon and the popup download entry all share this timestamp, so a click on
     * any of them within DEFAULT_BLOCK_TIME ms of the last accepted click is ignored.
     */
    private var lastClickTime: Long = 0
    private val DEFAULT_BLOCK_TIME = 1000

    init {
        // getItemId returns the position, so a stable id belongs to a slot in the list, not to a
        // video.
        setHasStableIds(true)
        myPlaylistId.clear()
        for(vdc in itemList) myPlaylistId.add(vdc.mVideoId)
    }

    /**
     * Either argument may be null; a null argument leaves its field unchanged, but the list is
     * still redrawn. The empty label is updated only when a list arrives, and it is shown for zero
     * results.
     */
    override fun filterPublishResult(itemList: ArrayList<VideoDataClass>?, myPlaylistId: ArrayList<String>?) {
        if(itemList != null) {
            this.itemList = itemList
            mShowEmptyLabel.showNoResultFound(itemList.size <= 0)
        }
        if(myPlaylistId != null) this.myPlaylistId = myPlaylistId
        notifyDataSetChanged()
    }

    /**
     * Clears the old list object before adopting the new one, so any other code holding the old
     * list sees it emptied. The ids are rebuilt from the new list before the redraw.
     */
    fun refresh(itemList: ArrayList<VideoDataClass>) {

        this.itemList.clear()
        this.itemList = itemList
        myPlaylistId.clear()
        for(vdc in this.itemList) myPlaylistId.add(vdc.mVideoId)
        userFilter = null
        notifyDataSetChanged()

    }

    override fun getFilter(): VideoSearchFilter {
        // The filter is created over myPlaylistId; refresh drops it so that the next call creates
        // one over the refreshed ids.
        if (userFilter == null) userFilter = VideoSearchFilter(myPlaylistId, this)
        return userFilter as VideoSearchFilter
    }

    /**
     * Everything here runs once for each holder RecyclerView creates, not on each bind, so the
     * sizes and the popup are reused by every item the holder later shows.
     */
    @SuppressLint("InflateParams")
    inner class CatVideoViewHolder( itemView: View, context:Context) : RecyclerView.ViewHolder(itemView) {

        val videoTittleTxt: TextView? = itemView.findViewById(R.id.video_tittle_txt)
        val progressBar: ProgressBar = itemView.findViewById(R.id.progress_bar)
        val cardView: RelativeLayout = itemView.findViewById(R.id.card_view)
        val playBtn:ImageView = itemView.findViewById(R.id.playButton)
        val itemVideo: RelativeLayout = itemView.findViewById(R.id.cat_root)
        var mPanelViewHeight = 0
        val popupWindow: PopupWindow? = PopupWindow()
        var cornerRadii = FloatArray(8)
        var tittleBarHeight = 0

        init {

            // Fits 2 panels across the screen on devices under 4 inches and 3 otherwise, then
            // scales each panel to 0.96 on tablets or 1.1 on phones. On a 1920 px wide phone: 640,
            // then 704, so extraCellSpace is -64 and cellSpaceMargin is -29, a negative margin
            // that makes the panels overlap.
            val multi = if(DeviceConfig.DeviceInch < 4) 2f else 3f
            val mPanelWidthT = (DeviceConfig.Width.toFloat() / multi)
            val mPanelWidth = mPanelWidthT * (if(DisplayHelper.isTablet()) 0.96f else 1.1f)

            val extraCellSpace = mPanelWidthT - mPanelWidth
            val cellSpaceMargin = (extraCellSpace / 2.2f).toInt()

            // The panel height follows a 16:9 ratio. Continuing the example: height 396, view
            // width 703, view height 396 + 28% = 506, and mMargin (506 - 396) / 10 = 11.
            val mPanelHeight = (mPanelWidth / 1.777f).toInt()
            val mPanelViewWidth = (1.777f * mPanelHeight.toFloat()).toInt()
            mPanelViewHeight = (mPanelHeight.toFloat() + (mPanelHeight* 0.28f)).toInt()
            val mMargin = ((mPanelViewHeight - mPanelHeight)/ 10f).toInt()

            // The card is 93.8% of the panel width and 16:9. In the example mCardW is 659, mCardH
            // is 370 and mCardViewWidth is 657 + 2 = 659; tittleBarHeight is then 506 - (22 + 370)
            // = 114.
            val mCardW = (0.938f * mPanelViewWidth.toFloat()).toInt()
            val mCardH = (mCardW.toFloat() / 1.77777f).toInt()
            val mCardViewWidth = (1.77777f * mCardH.toFloat()).toInt() + 2

            strokeSize = (mCardViewWidth * .006).toInt()
            tittleBarHeight = mPanelViewHeight - ((mMargin * 2) + mCardH)
            Logger.log("YTCatVideoListAdapter", "mPanelWidthT $mPanelWidth, mPanelHeight $mCardH, " +
                    "mPanelWidth $mPanelViewWidth, mMargin $mMargin, mCardViewHeight $mPanelViewHeight, cellSpaceMargin $cellSpaceMargin")
            LayoutParamsHelper.initParams(itemView, mPanelViewWidth, mPanelViewHeight, cellSpaceMargin, 0, 0, cellSpaceMargin * 2)
            // The card is made 92.5% of the panel height, leaving room below it for the title bar.
            LayoutParamsHelper.initParams(itemView.findViewById<RelativeLayout>(ViewIds.card_view), mCardW, (mPanelViewHeight* 0.925f).toInt())

            // The progress wheel is 20% of the card height wide and 30% high, offset by half the
            // remaining space so it sits near the card's centre.
            val mProgressWheel = (mCardH* .2f).toFloat()
            val centerX = ((mCardW.toFloat() - mProgressWheel) / 2f).toInt()
            val centerY = ((mCardH.toFloat() - mProgressWheel) / 2f).toInt()
            LayoutParamsHelper.initParams(itemView.findViewById<ProgressWheel>(ViewIds.progress_wheel), mProgressWheel.toInt(),
                (mCardH* .3f).toInt(), centerX, centerY)
            LayoutParamsHelper.initParams(itemView.findViewById<GlideImageView>(ViewIds.video_thumb_img), 0, 0, 0,
                (mPanelViewWidth.toFloat() * 0.015f).toInt())
            // The thumbnail is shrunk by the corner radius on each side, so its rounded corners
            // fit inside the card.
            itemView.findViewById<GlideImageView>(ViewIds.video_thumb_img).resize(mCardViewWidth - (cornerRadius*2), mCardH - (cornerRadius*2))
                .setCornerRadius(cornerRadius, CornerMask.CornerMaskType.ALL)
            cornerRadii = floatArrayOf(
                cornerRadius.toFloat(), cornerRadius.toFloat(), cornerRadius.toFloat(), cornerRadius.toFloat(),
                cornerRadius.toFloat(), cornerRadius.toFloat(), cornerRadius.toFloat(), cornerRadius.toFloat()
            )

            // The progress bar is a strip 2% of the card width high along the bottom of the
            // thumbnail, narrower than the card by one corner radius.
            LayoutParamsHelper.initParams(itemView.findViewById<ProgressBar>(ViewIds.progress_bar), mCardW - cornerRadius,
                ((mCardW *0.02).toInt()), (cornerRadius * 0.5).toInt(), mCardH - ((mCardW * 0.018).toInt()))
            LayoutParamsHelper.initParams(itemView.findViewById<CustomTextView>(ViewIds.video_tittle_txt), (mCardW.toFloat()* .8f).toInt(),
                tittleBarHeight, (mCardW * .06).toInt(), mCardH)
            LayoutParamsHelper.initParams(itemView.findViewById<ImageView>(ViewIds.pop_up_text), (mCardW.toFloat() * .35f).toInt(),
                tittleBarHeight, (mCardW.toFloat() * .85f).toInt(),mCardH)
            // Title text is 5% of the card view width, about 33 px in the example. The popup text
            // on tablets is derived from it.
            val titleTextSize = .05f * mCardViewWidth.toFloat()
            itemView.findViewById<CustomTextView>(ViewIds.video_tittle_txt).setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize)
            LayoutParamsHelper.initParams(itemView.findViewById<ImageView>(ViewIds.playButton), (LayoutParamsHelper.iconSize() * .8f).toInt(),
                (LayoutParamsHelper.iconSize() * .8f).toInt(), 0, 0, cornerRadius, (tittleBarHeight * .95f).toInt())
            popupWindow!!.dismiss()

            val layoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val popView: View
            val drawableSize: Int
            // Popup text is 6% of the card view width for the Tamil locale code "ta" and 6.8% for
            // other languages. The tablet branch replaces this with 82% of the title size.
            var textSize = (mCardViewWidth.toFloat() * (if(LanguageUtils.getLocaleLanguage() == "ta") 0.06f else 0.068f)).toInt()
            // On tablets the popup is 70% of the panel width and wraps its content in height. On
            // phones it is 130% by 160% of the panel, which is 913 by 809 in the example. Each
            // uses its own layout.
            if(DisplayHelper.isTablet()) {
                popupWindow.width = (.7f * mPanelViewWidth.toFloat()).toInt()
                popupWindow.height = WindowManager.LayoutParams.WRAP_CONTENT
                popView = layoutInflater.inflate(R.layout.cate_popup_tab,null)
                textSize = (titleTextSize * .82).toInt()
                drawableSize = (popupWindow.width*.11).toInt()
            }
            else {
                popupWindow.width = (mPanelViewWidth.toFloat() + .3f * mPanelViewWidth.toFloat()).toInt()
                popupWindow.height = (mPanelViewHeight + (mPanelViewHeight * .6f).toInt())
                popView = layoutInflater.inflate(R.layout.cat_panel_pop_up,null)
                // The download icon is a square 9% (phone) or 11% (tablet) of the popup width. The
                // download and cancel rows are made twice that height.
                drawableSize = (popupWindow.width*.09f).toInt()
            }

            popView.findViewById<CustomTextView>(ViewIds.down_txt)?.let {
                it.maxLines = 2
            }
            LayoutParamsHelper.initParams(popView.findViewById<CustomTextView>(ViewIds.down_txt), popupWindow.width,drawableSize*2)
            val drawable = DrawableHelper.getResizedDrawable(context, R.drawable.popup_download, drawableSize, drawableSize)

            DrawableHelper.setCompoundDrawables(popView.findViewById<CustomTextView>(ViewIds.down_txt), drawable, null, null, null)
            LayoutParamsHelper.initParams(popView.findViewById<CustomTextView>(ViewIds.cancel_txt), popupWindow.width,drawableSize*2)
            LayoutParamsHelper.initParams(popView.findViewById<CustomTextView>(ViewIds.title), WindowManager.LayoutParams.WRAP_CONTENT , tittleBarHeight)
            // Negative drawable padding pulls the download icon in toward the text.
            popView.findViewById<CustomTextView>(ViewIds.down_txt).compoundDrawablePadding = -popView.findViewById<CustomTextView>(ViewIds.down_txt).compoundPaddingRight
            popView.findViewById<CustomTextView>(ViewIds.down_txt).setTextSize(TypedValue.COMPLEX_UNIT_PX,textSize.toFloat())
            popView.findViewById<CustomTextView>(ViewIds.cancel_txt).setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize.toFloat())
            popView.findViewById<CustomTextView>(ViewIds.title).setTextSize(TypedValue.COMPLEX_UNIT_PX, (textSize * .9).toFloat())
            popView.findViewById<ConstraintLayout>(ViewIds.root1).setBackground(
                DrawableFactory.createRoundedBackground(Color.WHITE,0,0,(mPanelViewWidth * .03).toInt())
            )
            // Outside touches can close the popup. It is not focusable, so it does not take key
            // focus from the screen beneath it. The transparent background leaves only the rounded
            // white root visible.
            popupWindow.isOutsideTouchable = true;
            popupWindow.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT));
            popupWindow.contentView = popView
            popupWindow.isFocusable = false
            // The immersive flags on the popup's view keep the system bars hidden while it is
            // open.
            popView.systemUiVisibility = (
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION)
        }
    }

    /**
     * Chooses the button icon and progress-bar state from four sources: the downloaded list, the
     * id currently downloading, the task map and the progress map. It then loads the content and
     * rewires all click handlers on every bind.
     */
    override fun onBindViewHolder(holder: CatVideoViewHolder, position: Int) {

        if(position >= itemList.size) return
        val videoID = itemList[position].mVideoId
        // The progress map is keyed by the id plus "-%-original", while the task map and the
        // downloaded list use the bare id.
        val videoId = videoID + "-%-original"
        val isDownloadedView = VideoLibrary.getInstance().downloadedVideoList.contains(videoID)

        // While any download has started, the play button is shown on every row bound.
        if(AppState.downloadAlreadyStarted) ViewUtils.showHideView(holder.itemView.findViewById<ImageView>(ViewIds.playButton), true)

        // The row for the video now downloading gets the play icon if the download has finished,
        // and otherwise the resume icon and its current progress. It is also stored as
        // AppState.mSingletonViewHolder, so progress updates can reach the visible row.
        if (videoID == AppState.OriginalVideoCurrentlyDownloading) {
            Logger.log("YTCatVideoListAdapter", "1")
            if (isDownloadedView) {
                Logger.log("YTCatVideoListAdapter", "2 robin downloaded")
                holder.itemView.findViewById<ImageView>(ViewIds.playButton).background = ContextCompat.getDrawable(context, R.drawable.yt_cat_play_icon)
            } else {
                if (AppState.mVideoDownloadProgressMap.containsKey(videoId)) {
                    holder.itemView.findViewById<ProgressBar>(ViewIds.progress_bar).progress = AppState.mVideoDownloadProgressMap[videoId]!!
                    ViewUtils.showHideView(holder.itemView.findViewById<ProgressBar>(ViewIds.progress_bar), true)
                } else {
                    holder.itemView.findViewById<ProgressBar>(ViewIds.progress_bar).progress = 0
                    ViewUtils.showHideView(holder.itemView.findViewById<ProgressBar>(ViewIds.progress_bar), false)
                }
                AppState.mSingletonViewHolder = holder
                holder.itemView.findViewById<ImageView>(ViewIds.playButton).background = ContextCompat.getDrawable(context, R.drawable.yt_cat_resume_icon)
            }
        }
        else {
            if (isDownloadedView) {
                ViewUtils.showHideView(holder.itemView.findViewById<ProgressBar>(ViewIds.progress_bar), false)
                holder.itemView.findViewById<ImageView>(ViewIds.playButton).background = ContextCompat.getDrawable(context, R.drawable.yt_cat_play_icon)
                Logger.log("YTCatVideoListAdapter", "11 robin this video downloaeded ")
            }
            else {
                Logger.log("YTCatVideoListAdapter", "4")
                // A task for this video that is neither running nor finished is given this holder,
                // so it can update this row once it starts.
                if(AppState.downloadAlreadyStarted && AppState.mDownloadVideoTaskAsync.size > 0) {
                    val t = AppState.mDownloadVideoTaskAsync[videoID]
                    if(t != null && t.status != AsyncTask.Status.RUNNING && t.status != AsyncTask.Status.FINISHED) t.setViewHolder(holder)
                }

                if (AppState.mDownloadVideoTaskAsync != null && AppState.mDownloadVideoTaskAsync.containsKey(videoID)) {
                    Logger.log("YTCatVideoListAdapter", "5 ")
                    // With a task present, the bar is shown only for progress 0 to 99; a missing
                    // value or 100 hides it and resets it to 0.
                    if (AppState.mVideoDownloadProgressMap.containsKey(videoId) && AppState.mVideoDownloadProgressMap[videoId] in 0..99) {
                        holder.itemView.findViewById<ProgressBar>(ViewIds.progress_bar).progress =AppState.mVideoDownloadProgressMap[videoId]!!
                        ViewUtils.showHideView(holder.itemView.findViewById<ProgressBar>(ViewIds.progress_bar), true)
                    } else {
                        holder.itemView.findViewById<ProgressBar>(ViewIds.progress_bar).progress = 0
                        ViewUtils.showHideView(holder.itemView.findViewById<ProgressBar>(ViewIds.progress_bar), false)
                    }
                } else if (AppState.mVideoDownloadProgressMap.containsKey(videoId)) {
                    Logger.log("YTCatVideoListAdapter", " 55")
                    if (AppState.mVideoDownloadProgressMap[videoId] in 0..99) {
                        Logger.log("YTCatVideoListAdapter", "6")
                        if (PreferenceData.getInstance().IsKeyContains(videoID + "@selected_video_quality") && AppState.mVideoDownloadProgressMap[videoId] in 1..99) {
                            Logger.log("YTCatVideoListAdapter", "7")
                            holder.itemView.findViewById<ProgressBar>(ViewIds.progress_bar).progress =
                                AppState.mVideoDownloadProgressMap[videoId]!!
                            ViewUtils.showHideView(holder.itemView.findViewById<ProgressBar>(ViewIds.progress_bar), true)
                        } else {
                            holder.itemView.findViewById<ProgressBar>(ViewIds.progress_bar).progress = 0
                            ViewUtils.showHideView(holder.itemView.findViewById<ProgressBar>(ViewIds.progress_bar), false)
                        }
                    } else {
                        Logger.log("YTCatVideoListAdapter", "8 isDownloadedView:: ")
                        ViewUtils.showHideView(holder.itemView.findViewById<ProgressBar>(ViewIds.progress_bar), true)
                    }
                } else {
                    Logger.log("YTCatVideoListAdapter", "9 progressbar not updated ")
                    ViewUtils.showHideView(holder.itemView.findViewById<ProgressBar>(ViewIds.progress_bar), false)
                }

                // The resume icon marks a video that has a task in the map; every other video that
                // is not downloaded gets the download icon.
                var displayBtn = AppState.mDownloadVideoTaskAsync.containsKey(videoID)
                holder.itemView.findViewById<ImageView>(ViewIds.playButton).background =
                    ContextCompat.getDrawable(context, if (!displayBtn) R.drawable.yt_cat_download_icon else R.drawable.yt_cat_resume_icon)

            }
        }
        Logger.log("YTCatVideoListAdapter", "10 isDownloadedView " + itemList[position].mThumbnailName)
        holder.itemView.findViewById<GlideImageView>(ViewIds.video_thumb_img).load(itemList[position].mThumbnailName)
        holder.itemView.findViewById<CustomTextView>(ViewIds.video_tittle_txt).text = itemList[position].mDisplayName
        // The title is only rewritten while the popup is hidden, so an open popup keeps the name
        // of the item it was opened for, and the download/delete handler reads that item's id back
        // from the title's tag.
        if (holder.popupWindow != null && !holder.popupWindow!!.isShowing) holder.popupWindow!!.contentView.findViewById<CustomTextView>(ViewIds.title).let { it.text = itemList[position].mDisplayName; it.tag = itemList[position].mVideoId }

        // A card tap plays the video if it is in the downloaded list and asks for a download
        // otherwise. The position is the one captured at this bind.
        holder.itemView.setOnClickListener {
            if (SystemClock.elapsedRealtime() - lastClickTime < DEFAULT_BLOCK_TIME) return@setOnClickListener
            lastClickTime = SystemClock.elapsedRealtime()
            if(VideoLibrary.getInstance().downloadedVideoList.contains(itemList[position].mVideoId)) mYTListListener.OnPlayBtnClickedListener(holder, itemList[position].mVideoId)
            else mYTListListener.OnDownloadBtnClickedListener(holder, itemList[position].mVideoId)
        }
        // The menu icon passes the holder to OnItemMenuClicked; showing the popup is left to the
        // listener.
        holder.itemView.findViewById<ImageView>(ViewIds.pop_up_text).setOnClickListener {
            if (SystemClock.elapsedRealtime() - lastClickTime < DEFAULT_BLOCK_TIME) return@setOnClickListener
            lastClickTime = SystemClock.elapsedRealtime()
            mYTListListener.OnItemMenuClicked(holder, itemList[position].mVideoId)
        }
        // The popup entry acts on the item whose id is stored in the title's tag, not on the
        // captured position. It asks for a delete if that video is downloaded and a download
        // otherwise.
        holder.popupWindow?.contentView?.findViewById<CustomTextView>(ViewIds.down_txt)?.setOnClickListener {
            if (SystemClock.elapsedRealtime() - lastClickTime < DEFAULT_BLOCK_TIME) return@setOnClickListener
            lastClickTime = SystemClock.elapsedRealtime()
            if(position <= -1 || position >= itemList.size) return@setOnClickListener
            // items whose id matches the one stored on the popup title
            val check = itemList.filter { it.mVideoId == holder.popupWindow?.contentView?.findViewById<CustomTextView>(ViewIds.title)?.tag }
            // The popup is closed before the empty check, so it also closes when no item matches
            // the tag.
            holder.popupWindow!!.dismiss()
            if(check.isEmpty()) return@setOnClickListener
            if(VideoLibrary.getInstance().downloadedVideoList.contains(check[0].mVideoId)) mYTListListener.OnDeleteBtnClickedListener(holder, check[0].mVideoId)
            else mYTListListener.OnDownloadBtnClickedListener(holder, check[0].mVideoId)
        }
        // Cancel is not held back by the click timer; it plays a click sound and closes the popup.
        holder.popupWindow?.contentView?.findViewById<CustomTextView>(ViewIds.cancel_txt)?.setOnClickListener {
            SoundUtils.playSound(R.raw.gamebuttonclicked)
            holder.popupWindow!!.dismiss()
        }
    }

    /**
     * viewType is ignored, so every row uses the same layout and holder whatever getItemViewType
     * returns.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CatVideoViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.adapter_yt_cat_home, parent, false)
        return CatVideoViewHolder(view, context)
    }

    override fun getItemCount(): Int {
        return itemList.size
    }

    /**
     * The position serves as the stable id, which matches the stable-id setting made in init.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getItemViewType(position: Int): Int {
        return if (itemList[position] != null) DEFAULT_ADAPTER
        else AD_ADAPTER
    }

    companion object {
        const val TAG = "YTCatVideoListAdapter"
        /**
         * View-type codes returned by getItemViewType; onCreateViewHolder does not branch on them.
         */
        const val DEFAULT_ADAPTER = 100
        const val AD_ADAPTER = 101
    }
}
