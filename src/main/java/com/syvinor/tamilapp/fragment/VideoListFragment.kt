/*
 * Shows the videos of one category of the current video language in a horizontal list (a two-row
 * grid on larger screens), and drives their download queue. Category ids come from
 * LanguageVideoCache for the language. The selected position starts from the intent's
 * "SelectedCatPos" and changes through the header drop-down via onLanguageClick, which rebuilds
 * the rows with refreshAdapter. A download request fills a task from
 * VideoDownloadTask.getInstance(), records it in AppState.mDownloadVideoTaskAsync, and either
 * starts it at once or appends the id to VideoLibrary's pending list; onDownloaded and
 * onDownloadStopped then hand the turn to startNextDownload. Rows are found by the id's index in
 * the adapter's myPlaylistId, so events for videos outside the shown category change no row.
 */
package com.syvinor.tamilapp.fragment

import android.content.Intent
import android.os.AsyncTask
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import appstate.AppState
import callbacks.BaseListener
import callbacks.ConnectionListener
import callbacks.DownloadListener
import callbacks.FragmentCallback
import com.syvinor.tamilapp.AsyncTask.VideoDownloadTask
import com.syvinor.tamilapp.R
import com.syvinor.tamilapp.activity.VideoPlayerActivity
import com.syvinor.tamilapp.activity.YTHomeActivity
import com.syvinor.tamilapp.activity.YTSearchActivity
import com.syvinor.tamilapp.adapter.YtCatVideoListAdapter
import com.syvinor.tamilapp.constant.ConstantKey
import com.syvinor.tamilapp.customview.CustomHomeTabHeaderView
import com.syvinor.tamilapp.customview.CustomTextView
import com.syvinor.tamilapp.dialog.DownloadSizeDialogFragment
import com.syvinor.tamilapp.games.Utility.ViewVisibilityUtils
import com.syvinor.tamilapp.manager.ActivityNavigator
import com.syvinor.tamilapp.manager.FileManager
import com.syvinor.tamilapp.manager.SharedComponentsManager
import com.syvinor.tamilapp.model.AppConfig
import com.syvinor.tamilapp.model.VideoDataClass
import com.syvinor.tamilapp.model.VideoLibrary
import com.syvinor.tamilapp.model.VideoPropertyVO
import com.syvinor.tamilapp.utility.CategoryNames
import com.syvinor.tamilapp.utility.GeneralUtils
import com.syvinor.tamilapp.utility.LanguageVideoCache
import com.syvinor.tamilapp.utility.LinearSmoothScrollManager
import com.syvinor.tamilapp.utility.NetworkUtils
import com.syvinor.tamilapp.utility.PreferenceData
import com.syvinor.tamilapp.utility.SoundUtils
import com.syvinor.tamilapp.volley.VolleyRequestHelper
import listeners.DownloadStateListener
import localization.LanguageUtils
import logging.Logger
import ui.resources.ViewIds

/**
 * The video list of YTHomeActivity: the videos of one category of the video language, chosen in
 * the header's drop-down (first the one the intent's "SelectedCatPos" names). A downloaded video
 * plays on a tap; any other is downloaded (one at a time, the others wait their turn), and its
 * row shows the progress. The row menu downloads or deletes. The header's search opens the search
 * screen.
 */
class VideoListFragment : BaseFragment(), FragmentCallback, ConnectionListener, DownloadStateListener,
    DownloadListener, BaseListener, DownloadSizeDialogFragment.DownloadSizeDialogListener {

    companion object {
        val TAG = "VideoListFragment"
        /**
         * Screen codes sent with the confirmation and info dialogs;
         * OnDialogDownloadBtnClickListener and OnCancelBtnClickListener act only on
         * DELETE_CONFIRM_CODE.
         */
        private const val DELETE_CONFIRM_CODE = 150
        private const val INFO_DIALOG_CODE = 1029
        /**
         * Preference key whose stored timestamp checkAndUpdateVideoWatchCountToServer compares
         * with the current time.
         */
        private const val WATCH_COUNT_TIMESTAMP_KEY = "***viewedcounttimestamkey*&&&*"
    }

    private var mAdapter: YtCatVideoListAdapter? = null
    private var mRecyclerView: RecyclerView? = null
    /**
     * Category ids of the current language, in the key order of that language's map in
     * LanguageVideoCache; mSelectedCatPos indexes this list.
     */
    private val mCategoryIds: ArrayList<String> = ArrayList()
    private var mSelectedCatPos = 0
    /**
     * Id waiting for the delete confirmation; it is set when the dialog opens and cleared on
     * either answer.
     */
    private var mPendingDeleteId: String? = null
    /**
     * Main-looper handler; onDownloadStopped posts its work through it before it touches views or
     * the queue state.
     */
    private val mHandler = Handler(Looper.getMainLooper())

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_video_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val activity = requireActivity()

        mCategoryIds.clear()
        // With no data for the language the list stays empty, which later leads to no rows and the
        // no-result text.
        LanguageVideoCache.languagePlistData[LanguageUtils.getLanguage()]?.keys?.let { mCategoryIds.addAll(it) }
        // An out-of-range position falls back to 0, e.g. 5 with three categories; with no
        // categories any position becomes 0.
        mSelectedCatPos = activity.intent?.getIntExtra("SelectedCatPos", 0) ?: 0
        if (mSelectedCatPos < 0 || mSelectedCatPos >= mCategoryIds.size) {
            mSelectedCatPos = 0
        }

        val header = view.findViewById<CustomHomeTabHeaderView>(ViewIds.home_cat_header)
        header.setMenuHeaders(activity, this)
        header.setDropdownMenu(mSelectedCatPos, ArrayList(mCategoryIds))

        mRecyclerView = view.findViewById(R.id.id_video_list_recycler)
        if (resources.getBoolean(R.bool.is_mobile)) {
            mRecyclerView?.layoutManager = LinearSmoothScrollManager(activity, LinearLayoutManager.HORIZONTAL, false)
        } else {
            // Larger screens show two rows.
            mRecyclerView?.layoutManager = GridLayoutManager(activity, 2, GridLayoutManager.HORIZONTAL, false)
        }
        mAdapter = YtCatVideoListAdapter(activity, this, getItemList(getCategoryVideoIds()), this)
        mRecyclerView?.adapter = mAdapter
        // The no-result text shows when no video id passed getItemList's property check.
        showNoResultFound((mAdapter?.itemCount ?: 0) == 0)
    }

    override fun onDestroyView() {
        // Running downloads go on; their rows are gone with this view.
        for (task in AppState.mDownloadVideoTaskAsync.values) {
            // Each task that still reports to this fragment loses its view holder, so its progress
            // no longer reaches rows of the destroyed view; the task itself and its listener stay.
            if (task.listener === this) {
                task.setViewHolder(null)
            }
        }
        // Cleared together with the recycler reference, so neither outlives this view.
        AppState.mSingletonViewHolder = null
        mRecyclerView = null
        super.onDestroyView()
    }

    private fun getCategoryVideoIds(): ArrayList<String> {
        if (mCategoryIds.isEmpty()) {
            return ArrayList()
        }
        // The key is the language string joined directly to the category id, e.g. language L and
        // category C give "LC"; the result is a copy, and a missing entry gives an empty list.
        val ids = LanguageVideoCache.mLanguageWithCategoryList[LanguageUtils.getLanguage() + mCategoryIds[mSelectedCatPos]]
        return if (ids != null) ArrayList(ids) else ArrayList()
    }

    /**
     * One row per video id with a property entry, with its stored download progress.
     */
    private fun getItemList(videoIds: ArrayList<String>): ArrayList<VideoDataClass> {
        val itemList = ArrayList<VideoDataClass>()
        val freeVideos = VideoLibrary.getInstance().getmOnlyForFreeUserVideoList()
        val latestVideos = com.syvinor.tamilapp.volley.AppConfig.getInstance().latest_Video
        for (videoId in videoIds) {
            // Ids without a property entry are skipped, so there can be fewer rows than ids.
            if (!VideoLibrary.getInstance().getVideoPropertyKeyValid(videoId)) {
                continue
            }
            val property = VideoLibrary.getInstance().getVideoPropertyList(videoId)
            var progress = 0
            // Stored progress lives under this key; AppState's map is filled from preferences only
            // when it has no entry yet, so a value already in memory (e.g. from a running
            // download) wins over the stored one.
            val downloadKey = "$videoId-%-original"
            if (PreferenceData.getInstance().IsKeyContains(downloadKey)) {
                if (!AppState.mVideoDownloadProgressMap.containsKey(downloadKey)) {
                    AppState.mVideoDownloadProgressMap[downloadKey] = PreferenceData.getInstance().getData(downloadKey)
                }
                progress = AppState.mVideoDownloadProgressMap[downloadKey] ?: 0
            }
            itemList.add(
                VideoDataClass(
                    videoId, property.getmDisplayName(), property.videoCategoryName,
                    VideoLibrary.getInstance().getVideoThumbUrl(videoId), property.videoSizes,
                    property.getmYoutubeId(), property.getmCompilationYoutubeId(), property.searchTag,
                    progress, freeVideos.contains(videoId), latestVideos.contains(videoId)
                )
            )
        }
        return itemList
    }

    /** Shows the selected category's videos again. */
    fun refreshAdapter() {
        // Before onCreateView or after onDestroyView there is no view, and the call does nothing.
        if (view == null) {
            return
        }
        val itemList = getItemList(getCategoryVideoIds())
        mAdapter?.refresh(itemList)
        showNoResultFound(itemList.isEmpty())
    }

    /**
     * Sends the stored watch counts: once a session when the config asks for that, otherwise when
     * a day or more has passed since the last upload.
     */
    fun checkAndUpdateVideoWatchCountToServer() {
        // Nothing is sent until the "LocalStockUpload" key exists in preferences.
        if (!PreferenceData.getInstance().IsKeyContains("LocalStockUpload")) {
            return
        }
        if (AppConfig.getInstance().isVideoAnanlyticsBySession()) {
            // Once the AppState flag is set, this path makes no further upload while the flag
            // stays true.
            if (!AppState.mEverySessionWatchCountUpdated) {
                AppState.mEverySessionWatchCountUpdated = true
                VolleyRequestHelper.getInstance().sendWatchCountToServer()
            }
        } else if (PreferenceData.getInstance().IsKeyContains(WATCH_COUNT_TIMESTAMP_KEY)) {
            // Without a stored timestamp the daily path sends nothing.
            val storedDate: Long = PreferenceData.getInstance().getTimeStamp(WATCH_COUNT_TIMESTAMP_KEY)
            // Whole days since the last upload, 86,400,000 ms each.
            if ((System.currentTimeMillis() - storedDate) / 86400000L >= 1) {
                // The division is whole-number: 23 hours gives 0 and no upload, 25 hours gives 1
                // and an upload.
                VolleyRequestHelper.getInstance().sendWatchCountToServer()
            }
        }
    }

    // ---- header ----

    override fun onHeaderTabClick(view: View) {
        when (view.id) {
            ViewIds.yt_back -> {
                SoundUtils.playSound(R.raw.game_click_game_home)
                activity?.onBackPressed()
            }
            ViewIds.id_search_layout -> {
                SoundUtils.playSound(R.raw.gamebuttonclicked)
                // Started from the host activity, so the search result comes back to the activity
                // under SEARCH_RESULT_CODE, not to this fragment.
                requireActivity().startActivityForResult(Intent(activity, YTSearchActivity::class.java), ConstantKey.SEARCH_RESULT_CODE)
            }
        }
    }

    /** A category was chosen in the drop-down. */
    override fun onLanguageClick(position: Int) {
        // Out-of-range positions are ignored and the current category stays.
        if (position < 0 || position >= mCategoryIds.size) {
            return
        }
        mSelectedCatPos = position
        AppState.catSelectPos = position
        refreshAdapter()
        // The list goes back to the first row of the newly chosen category.
        mRecyclerView?.scrollToPosition(0)
    }

    override fun showNoResultFound(isShow: Boolean) {
        ViewVisibilityUtils.showHideView(view?.findViewById<CustomTextView>(R.id.id_video_list_no_result), isShow)
    }

    // ---- rows ----

    /**
     * Plays the video in the player, with the list shown now as its playlist.
     */
    override fun OnPlayBtnClickedListener(holder: YtCatVideoListAdapter.CatVideoViewHolder?, videoId: String?) {
        val activity = activity ?: return
        if (videoId == null) {
            return
        }
        SoundUtils.playSound(R.raw.gamebuttonclicked)
        val extras = Bundle()
        // The playlist is a copy of the adapter's id list; with no adapter it holds only the
        // tapped video.
        extras.putStringArrayList(VideoPlayerActivity.VP_PLAYLIST_KEY, ArrayList(mAdapter?.myPlaylistId ?: arrayListOf(videoId)))
        extras.putString(VideoPlayerActivity.VP_VIDEO_ID_KEY, videoId)
        extras.putBoolean(VideoPlayerActivity.VP_RECOMMENDED_LIST_KEY, false)
        extras.putString(VideoPlayerActivity.VP_PROPERTY_LANGUAGE_KEY, LanguageUtils.getLanguage())
        // The "playing from" label is the category's display name, and it is left out when there
        // are no categories.
        if (mCategoryIds.isNotEmpty()) {
            extras.putString(
                VideoPlayerActivity.VP_PLAYING_FROM_KEY,
                CategoryNames.getCategoryDisplayName(LanguageUtils.getLanguage(), mCategoryIds[mSelectedCatPos])
            )
        }
        ActivityNavigator.getInstance().setVideoPlayerActivity(activity, extras, true)
    }

    /**
     * Starts (or resumes) the video's download. A download running or waiting is left as it is.
     * With "ask each time" set, the quality is asked first.
     */
    override fun OnDownloadBtnClickedListener(holder: YtCatVideoListAdapter.CatVideoViewHolder?, videoId: String?) {
        if (videoId == null || !VideoLibrary.getInstance().getVideoPropertyKeyValid(videoId)) {
            return
        }
        SoundUtils.playSound(R.raw.gamebuttonclicked)
        val task = AppState.mDownloadVideoTaskAsync[videoId]
        // Any task that is neither FINISHED nor cancelled, whether still PENDING in the queue or
        // RUNNING, blocks a second start; a finished or cancelled one is replaced in
        // downloadInitiate.
        if (task != null && task.status != AsyncTask.Status.FINISHED && !task.isCancelled) {
            Logger.log(TAG, "download already running or waiting $videoId")
            return
        }
        if (!NetworkUtils.getInstance().checkInternetConnection(activity)) {
            showInfoDialog(getString(R.string.al_act_internet_req_title), getString(R.string.al_internet_req_try_again_msg))
            return
        }
        val property = VideoLibrary.getInstance().getVideoPropertyList(videoId)
        // With this preference set, the dialog gets this fragment as its
        // DownloadSizeDialogListener; otherwise the download starts at once with the stored
        // quality.
        if (PreferenceData.getInstance().getBooleanData("show_download_dialog_preference_key")) {
            val dialog = DownloadSizeDialogFragment()
            val args = Bundle()
            args.putString("videoId", videoId)
            args.putString("videoTitle", property.getmDisplayName())
            dialog.arguments = args
            dialog.setDownloadDialogListener(this)
            dialog.show(parentFragmentManager, DownloadSizeDialogFragment.mDialogTag)
        } else {
            downloadInitiate(property)
        }
    }

    /**
     * Downloads in the quality chosen for the video (else the default, else SD) from that
     * quality's base URL into the original-video folder. It starts now when nothing downloads,
     * or waits its turn.
     */
    override fun downloadInitiate(videoPropertyVO: VideoPropertyVO?) {
        val property = videoPropertyVO ?: return
        val videoId = property.getmVideoId()
        val qualityKey = "$videoId@selected_video_quality"
        // Quality is looked up for the video first, then in the general setting, then falls back
        // to "SD"; the result is saved for the video, so a later change of the general setting
        // does not alter it.
        val quality = PreferenceData.getInstance().getStringData(qualityKey)
            ?: PreferenceData.getInstance().getStringData("@selected_video_quality")
            ?: "SD"
        PreferenceData.getInstance().setStringData(qualityKey, quality)

        // Each quality picks its index into the size list and its base URL; any value other than
        // "LD" or "HD" is handled as SD.
        val sizeIndex: Int
        val baseUrl: String?
        when (quality) {
            "LD" -> {
                sizeIndex = 0
                baseUrl = VideoLibrary.getInstance().getmBaseLowQualityUrl()
            }
            "HD" -> {
                sizeIndex = 2
                baseUrl = VideoLibrary.getInstance().getmBaseTabVideoUrl()
            }
            else -> {
                sizeIndex = 1
                baseUrl = VideoLibrary.getInstance().getmBaseMobileVideoUrl()
            }
        }
        // "VideoSizes" lists the LD, SD and HD sizes in MB, comma separated.
        val sizes = property.videoSizes?.split(",") ?: emptyList()
        // A missing or non-numeric entry gives 0, e.g. sizes "12, 30" give 30 for SD (index 1,
        // trimmed) and 0 for HD (index 2).
        val videoSize = sizes.getOrNull(sizeIndex)?.trim()?.toFloatOrNull() ?: 0f

        // The task is fully set up here and stored in AppState.mDownloadVideoTaskAsync, which
        // OnDownloadBtnClickedListener and startNextDownload read.
        val task = VideoDownloadTask.getInstance()
        task.setUrl(baseUrl + property.getmVideoUrl())
        task.setVideoId(videoId)
        task.setVideoDisplayName(property.getmDisplayName())
        task.setFileName(property.getmVideoUrl())
        task.setFileDir(FileManager.getInstance().originalVideoDir)
        task.setVideoSize(videoSize)
        task.setListener(this)
        // The holder is null when the row is not laid out; the row is then updated only through
        // notifyRow.
        task.setViewHolder(findHolder(videoId))
        AppState.mDownloadVideoTaskAsync[videoId] = task
        AppState.downloadAlreadyStarted = true
        Logger.log(TAG, "downloadInitiate $videoId $quality")

        // An empty or missing current id means no download runs; otherwise the id goes to the end
        // of the pending list.
        if (GeneralUtils.isNullOrEmpty(AppState.OriginalVideoCurrentlyDownloading)) {
            startDownload(task)
        } else {
            val pending = VideoLibrary.getInstance().pendingDownloadlist
            VideoLibrary.getInstance().addPandingDownloadlistInIndex(pending.size, videoId)
        }
        notifyRow(videoId)
    }

    private fun startDownload(task: VideoDownloadTask) {
        // Marks this video as running, then moves it from the pending list to the in-progress list
        // before the task executes.
        AppState.OriginalVideoCurrentlyDownloading = task.videoId
        VideoLibrary.getInstance().removePendingDownloadlist(task.videoId)
        VideoLibrary.getInstance().addInProgressVideoList(task.videoId)
        task.execute()
    }

    /** Starts the first waiting download, if any. */
    private fun startNextDownload() {
        val pending = VideoLibrary.getInstance().pendingDownloadlist
        // Ids whose task is missing or no longer PENDING are dropped, since an AsyncTask cannot
        // execute twice, and the loop tries the next one; an empty list ends it with nothing
        // started.
        while (pending.isNotEmpty()) {
            val nextId = pending[0]
            val next = AppState.mDownloadVideoTaskAsync[nextId]
            if (next != null && next.status == AsyncTask.Status.PENDING) {
                startDownload(next)
                return
            }
            VideoLibrary.getInstance().removePendingDownloadlist(nextId)
        }
    }

    /** Asks before deleting a downloaded video. */
    override fun OnDeleteBtnClickedListener(holder: YtCatVideoListAdapter.CatVideoViewHolder?, videoId: String?) {
        val activity = activity ?: return
        // Kept until the dialog answers, because the dialog reports back only its screen code.
        mPendingDeleteId = videoId
        SharedComponentsManager.getInstance().subscriptionValidation.setActiveInternetView(
            activity, getString(R.string.al_alert_title), "",
            getString(R.string.al_delete_video_msg, VideoLibrary.getInstance().getVideoPropertyList(videoId)?.getmDisplayName() ?: ""),
            getString(R.string.al_yes_btn), getString(R.string.al_no_btn), this, DELETE_CONFIRM_CODE
        )
    }

    /** Opens the row's menu: download, or delete for a downloaded video. */
    override fun OnItemMenuClicked(holder: YtCatVideoListAdapter.CatVideoViewHolder?, videoId: String?) {
        val popup = holder?.popupWindow ?: return
        SoundUtils.playSound(R.raw.gamebuttonclicked)
        // The menu text depends on the downloaded list: delete for a downloaded video, download
        // otherwise.
        val downloaded = VideoLibrary.getInstance().downloadedVideoList.contains(videoId)
        popup.contentView.findViewById<CustomTextView>(ViewIds.down_txt)?.text =
            getString(if (downloaded) R.string.popup_delete else R.string.popup_download)
        popup.showAsDropDown(holder.itemView.findViewById(ViewIds.pop_up_text), 0, 0, Gravity.END)
    }

    override fun OnDialogDownloadBtnClickListener(screenCode: Int) {
        if (screenCode == DELETE_CONFIRM_CODE) {
            // Clearing after the delete means a repeated confirmation with no pending id does
            // nothing.
            mPendingDeleteId?.let { deleteVideo(it) }
            mPendingDeleteId = null
        }
    }

    override fun OnCancelBtnClickListener(screenCode: Int) {
        if (screenCode == DELETE_CONFIRM_CODE) {
            mPendingDeleteId = null
        }
    }

    /**
     * Removes the file, the video from the downloaded list (and its stored id file), and its
     * download progress and quality.
     */
    private fun deleteVideo(videoId: String) {
        val context = activity ?: return
        val property = VideoLibrary.getInstance().getVideoPropertyList(videoId) ?: return
        // The file goes first; the id list file is then rewritten from the remaining ids, or
        // deleted when none remain.
        FileManager.getInstance().IsFileExistOnDeleteOrgVideo(context, property.getmVideoUrl())
        VideoLibrary.getInstance().downloadedVideoList.remove(videoId)
        try {
            if (VideoLibrary.getInstance().downloadedVideoList.size > 0) {
                FileManager.getInstance().writeVideoIdArrayFile(
                    context, VideoLibrary.getInstance().downloadedVideoList.toString(),
                    FileManager.getInstance().mDownloadVideoIdList
                )
            } else {
                FileManager.getInstance().DeleteVideoIdArrayFile(context, FileManager.getInstance().mDownloadVideoIdList)
            }
        } catch (e: Exception) {
            // A failure with the id file is logged, and the rest of the clean-up still runs.
            Logger.error(TAG, "deleteVideo id file", e)
        }
        val downloadKey = "$videoId-%-original"
        // Progress, task entry, stored progress and quality are all dropped, so a later tap builds
        // a new task instead of finding this one.
        AppState.mVideoDownloadProgressMap.remove(downloadKey)
        AppState.cicularProgressBarKeyMap.remove(videoId)
        AppState.mDownloadVideoTaskAsync.remove(videoId)
        PreferenceData.getInstance().removeKey(downloadKey)
        PreferenceData.getInstance().removeKey("$videoId-%-downloading-mb-int")
        PreferenceData.getInstance().removeKey("$videoId@selected_video_quality")
        notifyRow(videoId)
    }

    // ---- download progress (VideoDownloadTask) ----

    override fun onDownloadingStart(videoId: String?, holder: YtCatVideoListAdapter.CatVideoViewHolder?) {
        Logger.log(TAG, "onDownloadingStart $videoId")
        notifyRow(videoId)
    }

    override fun OnUpdatingProgressBar(
        percentage: String?, progressText: String?, videoId: String?,
        holder: YtCatVideoListAdapter.CatVideoViewHolder?
    ) {
        val row = findHolder(videoId) ?: return
        // A missing or non-numeric percentage shows as 0; a row that is not on screen is skipped.
        row.progressBar.progress = percentage?.toIntOrNull() ?: 0
        ViewVisibilityUtils.showHideView(row.progressBar, true)
    }

    /**
     * The finished video leaves the download list; the host hears of it, and the next waiting
     * download starts.
     */
    override fun onDownloaded(
        task: VideoDownloadTask?, videoId: String?, videoName: String?,
        holder: YtCatVideoListAdapter.CatVideoViewHolder?
    ) {
        Logger.log(TAG, "onDownloaded $videoId")
        if (videoId != null) {
            // Removing the task lets a later tap on this row start again; downloadAlreadyStarted
            // then says whether any task is still recorded.
            AppState.mDownloadVideoTaskAsync.remove(videoId)
            VideoLibrary.getInstance().inProgressVideoList.remove(videoId)
        }
        AppState.downloadAlreadyStarted = AppState.mDownloadVideoTaskAsync.isNotEmpty()
        notifyRow(videoId)
        (activity as? YTHomeActivity)?.PublishDialog(videoName, 0)
        startNextDownload()
    }

    override fun onFileNotFound(videoId: String?) {
        // Every one of these failures shows the same internet message; only onNoSpaceException
        // uses the storage message.
        onDownloadStopped(videoId, stringOrEmpty(R.string.al_act_internet_req_title), stringOrEmpty(R.string.al_internet_req_try_again_msg))
    }

    override fun onNumberFormatException(videoId: String?) {
        onDownloadStopped(videoId, stringOrEmpty(R.string.al_act_internet_req_title), stringOrEmpty(R.string.al_internet_req_try_again_msg))
    }

    override fun onNoSpaceException(videoId: String?, availableSpace: Long) {
        onDownloadStopped(videoId, stringOrEmpty(R.string.al_low_space_title), stringOrEmpty(R.string.al_low_storage_msg))
    }

    override fun onConnectionTimeOut(videoId: String?) {
        onDownloadStopped(videoId, stringOrEmpty(R.string.al_act_internet_req_title), stringOrEmpty(R.string.al_internet_req_try_again_msg))
    }

    override fun onUnknownHostException(videoId: String?) {
        onDownloadStopped(videoId, stringOrEmpty(R.string.al_act_internet_req_title), stringOrEmpty(R.string.al_internet_req_try_again_msg))
    }

    override fun onSSLException(videoId: String?) {
        onDownloadStopped(videoId, stringOrEmpty(R.string.al_act_internet_req_title), stringOrEmpty(R.string.al_internet_req_try_again_msg))
    }

    override fun onSocketException(videoId: String?) {
        onDownloadStopped(videoId, stringOrEmpty(R.string.al_act_internet_req_title), stringOrEmpty(R.string.al_internet_req_try_again_msg))
    }

    /**
     * Gives an empty string when the fragment has no context, as can happen when an error callback
     * arrives after detaching.
     */
    private fun stringOrEmpty(resId: Int): String = context?.getString(resId) ?: ""

    /**
     * A download stopped on an error (reported from the download thread): the row keeps its
     * task, so a tap resumes it; the user is told, and the next waiting download starts.
     */
    private fun onDownloadStopped(videoId: String?, title: String, message: String) {
        // Posting moves the work onto the main thread, where the rows, the dialog and the queue
        // state are touched.
        mHandler.post {
            // The running id is cleared only when it is this video, so an error from another task
            // does not free the slot.
            if (AppState.OriginalVideoCurrentlyDownloading == videoId) {
                AppState.OriginalVideoCurrentlyDownloading = ""
            }
            notifyRow(videoId)
            showInfoDialog(title, message)
            startNextDownload()
        }
    }

    private fun showInfoDialog(title: String, message: String) {
        val activity = activity ?: return
        SharedComponentsManager.getInstance().subscriptionValidation.setActiveInternetView(
            activity, title, "", message, getString(R.string.al_ok_btn), "", null, INFO_DIALOG_CODE
        )
    }

    private fun findHolder(videoId: String?): YtCatVideoListAdapter.CatVideoViewHolder? {
        // The index in the adapter's id list is used as the adapter position; an unknown id or no
        // adapter gives -1 and null, and a row not laid out also gives null.
        val position = mAdapter?.myPlaylistId?.indexOf(videoId) ?: -1
        if (position < 0) {
            return null
        }
        return mRecyclerView?.findViewHolderForAdapterPosition(position) as? YtCatVideoListAdapter.CatVideoViewHolder
    }

    private fun notifyRow(videoId: String?) {
        // Same lookup as findHolder; only ids in the shown category cause a rebind.
        val position = mAdapter?.myPlaylistId?.indexOf(videoId) ?: -1
        if (position >= 0) {
            mAdapter?.notifyItemChanged(position)
        }
    }
}
