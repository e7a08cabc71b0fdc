/*
 * Shows the activities of one learning pack in a grid and drives their downloads through a bound
 * download service. The pack arrives as a serialized argument, and a view model built in onCreate
 * streams activity items into the list through LiveData. A local broadcast receiver applies
 * progress updates from the service to the matching row. A map of pending downloads is kept in
 * step with these events, and each change is reported to the host activity, which must implement
 * OnPackDownloadCallback. Binding starts when the view is created; unbinding, list clearing and
 * observer removal happen in onDestroyView.
 */
package com.syvinor.tamilapp.learning.fragment

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.syvinor.tamilapp.R
import com.syvinor.tamilapp.customview.CustomTextView
import com.syvinor.tamilapp.fragment.BaseFragment
import com.syvinor.tamilapp.learning.adapter.ParentActivityAdapter
import com.syvinor.tamilapp.learning.manager.LearningConstants
import com.syvinor.tamilapp.learning.model.DownloadObj
import com.syvinor.tamilapp.learning.model.LearnActivityObj
import com.syvinor.tamilapp.learning.model.LearnPackObj
import com.syvinor.tamilapp.learning.service.FileDownloadService
import com.syvinor.tamilapp.learning.viewmodel.LearnActivityViewModel
import com.syvinor.tamilapp.manager.AnalyticsManager
import com.syvinor.tamilapp.manager.SharedComponentsManager
import com.syvinor.tamilapp.model.VideoLibrary
import com.syvinor.tamilapp.service.SoundService
import com.syvinor.tamilapp.utility.DeviceConfig
import com.syvinor.tamilapp.utility.NetworkUtils
import com.syvinor.tamilapp.utility.PreferenceData
import callbacks.BaseListener
import resourceutil.DrawableHelper
import logging.Logger
import decoration.SpaceItemDecoration
import listeners.ItemClickListener
import java.io.File

/**
 * Serves as the adapter's click listener and as a dialog listener; its own dialog callbacks are
 * empty, so dialogs given this fragment as listener just close.
 */
internal class LearnParentFragment : BaseFragment(), ItemClickListener<LearnActivityObj>,
    BaseListener {

    /**
     * Read from the arguments in onCreate and set to null in onDestroy; initRecyclerView asserts
     * it is non-null.
     */
    private var packObj: LearnPackObj? = null
    private var mAdapter: ParentActivityAdapter? = null
    private var mFreeDrawMsg: CustomTextView? = null
    /**
     * Set only while the service is connected; the observer and isPacksDownloading reach it
     * through null-checked calls, so a disconnected service is skipped.
     */
    private var mDownloadService: FileDownloadService? = null
    /**
     * True only between onServiceConnected and onServiceDisconnected, while mBindRequested records
     * that a bind was issued so onDestroyView unbinds just once per bind.
     */
    private var mIsBound = false
    private var mBindRequested = false
    /**
     * Public because DeleteConfirmListener reaches removePack through it.
     */
    var vm: LearnActivityViewModel? = null

    // Public Listeners
    var callback: OnPackDownloadCallback? = null
    /**
     * Backing list shared with the adapter: every add, replace or remove here is followed by the
     * matching notify call, so indexes must stay aligned with adapter positions.
     */
    private var learnActivities: ArrayList<LearnActivityObj> = ArrayList()

    // Pending Download List
    private val mPendDownloadMap = linkedMapOf<String, DownloadObj>()


    /**
     * Appends each activity the view model emits; values that are not LearnActivityObj or have no
     * downloadObj are dropped. Every other item is marked pending unless its state is 104, so a
     * pack with 3 of 5 items incomplete ends with 3 map entries.
     */
    private val onDataAddObserver = Observer<Any> {
        if (it is LearnActivityObj && it.downloadObj != null) {
            mFreeDrawMsg?.visibility = View.GONE
            learnActivities.add(it)
            // 104: download complete
            if (it.downloadObj?.state != 104) {
                updateDownloadBtn(it.downloadObj, true)
            }
            // Notified after the add, so the inserted position is the new last index.
            mAdapter?.notifyItemInserted(learnActivities.size - 1)
        }
    }

    /**
     * Receives a position and a replacement item after a pack is removed. The row is replaced, its
     * id is dropped from the service's recent downloads, and the item goes back into the pending
     * map because it must be downloaded again.
     */
    private val onPackRemovedObserver = Observer<Pair<Int, Any>> {
        val position = it.first
        val learnActivityObj = it.second
        if (learnActivityObj is LearnActivityObj) {
            // The position must be a valid index into learnActivities; an index out of range
            // throws.
            learnActivities[position] = learnActivityObj
            mDownloadService?.mRecentDownloads?.remove(learnActivityObj.id)
            mAdapter?.notifyUpdates(position, learnActivityObj)
            updateDownloadBtn(learnActivityObj.downloadObj, true)
            Logger.log(TAG, "updateDownloadBtn onPackDeleted:: " + learnActivityObj.id)
            AnalyticsManager.getInstance()
                .setEventName("Learning_Download")
                .setId(learnActivityObj.id)
                .setCategory("Download Deleted")
                .setVariant(packObj?.id)
                .setLocation("ParentMode")
                .startTracking()
        }
    }

    /**
     * Bridges the asynchronous bind started in init: until onServiceConnected runs,
     * mDownloadService stays null and isPacksDownloading returns false.
     */
    private val mConnection: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            Logger.log("LearnParentActivity111", "onServiceConnected")
            // A binder of any other type leaves the fragment unbound.
            val binder = (service as? FileDownloadService.LocalBinder) ?: return
            // mIsBound only turns true after connecting, so isPacksDownloading waits for this.
            mIsBound = true
            mDownloadService = binder.service
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            Logger.log("LearnParentActivity111", "onServiceDisconnected")
            mIsBound = false
            mDownloadService = null
        }
    }

    /**
     * Runs from onViewCreated, because initRecyclerView needs requireView. The observers are tied
     * to the fragment rather than the view lifecycle, so onDestroyView removes them by hand.
     */
    @SuppressLint("FragmentLiveDataObserve")
    private fun init() {
        initRecyclerView()
        vm?.addData?.observe(this, onDataAddObserver)
        vm?.updateData?.observe(this, onPackRemovedObserver)
        FileDownloadService.bindService(context, mConnection)
        mBindRequested = true

        // Calling equals on a nullable type gives false when the type is null, so no message is
        // shown then.
        if(packObj?.type.equals("FREEDRAW")){
            showFreeDrawMsg()
        }
    }


    /**
     * Looks the RecyclerView up again for each step; if the id is missing, each step is skipped,
     * but the adapter is still built over learnActivities.
     */
    private fun initRecyclerView() {
        val spanCount = resources.getInteger(R.integer.learn_parent_card_count)
        Logger.debug("pinitRecyclerView ","::->"+this.learnActivities)
        mAdapter = ParentActivityAdapter(requireActivity(), learnActivities, this)
        requireView().findViewById<RecyclerView>(R.id.recycler)?.let {
            it.layoutManager = GridLayoutManager(activity, spanCount)
        }
        requireView().findViewById<RecyclerView>(R.id.recycler)?.let {
            val launcherIconSpace = resources.getDimensionPixelSize(R.dimen.space_4dp)
            // Vertical gap is 2% of device height, so a height of 800 gives 16px.
            val vSpace = (DeviceConfig.Height * 0.02).toInt()
            val topSpace = resources.getDimensionPixelSize(R.dimen.space_4dp)
            val bottomSpace = 0
            val itemDecoration = SpaceItemDecoration(
                launcherIconSpace,
                vSpace,
                topSpace,
                bottomSpace
            )
            it.addItemDecoration(itemDecoration)

        }
        requireView().findViewById<RecyclerView>(R.id.recycler)?.let {
            // With the animator off, the frequent row updates from download broadcasts redraw in
            // place.
            it.itemAnimator = null
        }
        mAdapter?.let {
            // Card width is the screen width minus gaps, divided by the span count. Example: width
            // 1000, height 600, 3 spans, space_4dp of 8px gives 15 + 24 + 30 removed, 931 left,
            // and 310 per card after integer division.
            val minInterItemSpace = (DeviceConfig.Height * 0.025).toInt()
            val marginSpace = resources.getDimensionPixelSize(R.dimen.space_4dp) * spanCount
            val screenOffset = (DeviceConfig.Width * 0.03).toInt()
            var rowItemWidth = DeviceConfig.Width
            rowItemWidth -= minInterItemSpace
            rowItemWidth -= marginSpace
            rowItemWidth -= screenOffset
            val spanItemWidth = rowItemWidth / spanCount

            it.setItemSize(packObj!!.type, spanItemWidth)
        }
        requireView().findViewById<RecyclerView>(R.id.recycler)?.let {
            it.setHasFixedSize(true)
        }
        requireView().findViewById<RecyclerView>(R.id.recycler)?.let {
            it.adapter = mAdapter
        }
    }

    /**
     * Deletes the drawing's thumbnail file first and drops the row only when the delete succeeds;
     * a missing file or failed delete leaves the list unchanged. The position must be the item's
     * current index.
     */
    fun removeFreeDrawActivity(position: Int, learnActivity: LearnActivityObj?) {
        val imgFile = File(learnActivity?.thumb!!)
        if (imgFile.exists()) {
            if(!imgFile.delete()) return
            learnActivities.remove(learnActivity)
            mAdapter?.notifyItemRemoved(position)
        }
    }

    /**
     * Sends the Download Initiated event only when the item's id is not stored as a preference key
     * and its download is paused; if either check fails, nothing is sent.
     */
    private fun trackDownloadInitiated(obj: LearnActivityObj) {
        if (PreferenceData.getInstance().IsKeyContains(obj.id)) return
        if (obj.downloadObj == null || !obj.downloadObj!!.isPaused()) return

        // For Download Initiated Event
        AnalyticsManager.getInstance()
            .setEventName("Learning_Download")
            .setId(obj.id)
            .setCategory("Download Initiated")
            .setVariant(packObj?.id)
            .setLocation("ParentMode")
            .startTracking()
    }


    /** Updates the pending download map and reports the download state to the callback */
    private fun updateDownloadBtn(obj: DownloadObj?, pending: Boolean) {
        if (obj == null) return
        if (pending) {
            mPendDownloadMap.put(obj.id, obj)
        } else {
            mPendDownloadMap.remove(obj.id)
        }

        Logger.log(TAG, "updateDownloadBtn:: mPendDownloadMap:: size " + mPendDownloadMap.size)

        // True when any activity is not yet in state 104, so !isLastPacks tells the host that
        // every activity is complete. An empty list makes any return false, so all-complete is
        // reported.
        val isLastPacks = learnActivities.any {
            it.downloadObj?.state != 104
        }

        // Free-draw packs still update the map but never notify the host.
        if(packObj?.type.equals("FREEDRAW")) return
        callback?.onDownloadStateChanged(mPendDownloadMap.isEmpty(), !isLastPacks)
    }

    /**
     * The host activity must implement OnPackDownloadCallback; otherwise the cast fails and is
     * rethrown with a message naming the interface.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            callback = context as OnPackDownloadCallback
        } catch (e: ClassCastException) {
            throw ClassCastException("Must implement \"OnPackDownloadCallback\" interface...")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The cast is to a non-null type, so missing arguments throw here; create the fragment
        // through getInstance.
        packObj = arguments?.getSerializable("learn_pack_obj") as LearnPackObj
        Logger.debug("onBindViewHolder LParentAct","::"+packObj)
        vm = ViewModelProvider(this)[LearnActivityViewModel::class.java]
        vm?.init(packObj, LearningConstants.getLearningDir(requireActivity())
            .absolutePath, VideoLibrary.getInstance().getmBaseLearningUrl(), false)

        // Registered here and unregistered in onDestroy, so broadcasts can still arrive after
        // onDestroyView; by then the list is cleared and the receiver finds no match.
        LocalBroadcastManager.getInstance(requireActivity())
            .registerReceiver(mDownloadReceiver, IntentFilter("action_download"))
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_learn_parent_activity, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mFreeDrawMsg = view.findViewById(R.id.id_draw_empty_msg)
        init()

    }

    private fun showFreeDrawMsg(){
        // Screens with a ratio below 1.5 use 4% of the height for the text size, others 4.8%; a
        // height of 800 gives 32px or 38.4px.
        if(DeviceConfig.DeviceRatio < 1.5) {
            mFreeDrawMsg?.setAutoTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                DeviceConfig.Height * 0.040f
            )
        }else{
            mFreeDrawMsg?.setAutoTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                DeviceConfig.Height * 0.048f
            )
        }
        mFreeDrawMsg?.visibility = View.VISIBLE
    }

    /**
     * Unregisters the receiver registered in onCreate, matching that lifetime rather than the
     * view's.
     */
    override fun onDestroy() {
        super.onDestroy()
        LocalBroadcastManager.getInstance(requireActivity())
            .unregisterReceiver(mDownloadReceiver)
        packObj = null
    }

    override fun onDetach() {
        super.onDetach()
        callback = null
    }

    /**
     * Closes a visible dialog tagged "Dialog", unbinds and stops the download service, then clears
     * the list state, observers and adapter, so nothing holds the destroyed view.
     */
    override fun onDestroyView() {
        super.onDestroyView()

        val activity = activity
        val dialog = activity?.supportFragmentManager?.findFragmentByTag("Dialog") as DialogFragment?
        if (dialog != null) {
            Logger.log(TAG, "onBackPress:: dialog not null")
            if (dialog.dialog?.isShowing == true) {
                Logger.log(TAG, "onBackPress:: dismiss()")
                dialog.dialog?.dismiss()
            }
        }

        // Unbinding happens whenever a bind was requested. The service is stopped either way.
        if (mBindRequested) FileDownloadService.unbindService(context, mConnection)
        mBindRequested = false
        // Stopped whether or not a bind was requested.
        FileDownloadService.stop(activity)
        // List state is cleared, so late broadcasts or observer calls find no activities to match.
        learnActivities.clear()
        mPendDownloadMap.clear()
        // Also clears addDatas, which init never observes, so removing it does nothing here.
        vm?.apply {
            addData?.removeObservers(this@LearnParentFragment)
            addDatas?.removeObservers(this@LearnParentFragment)
            updateData?.removeObservers(this@LearnParentFragment)
        }
        vm = null
        mAdapter = null

        // The view still exists in onDestroyView, so requireView works and the adapter is detached
        // from the RecyclerView.
        requireView().findViewById<RecyclerView>(R.id.recycler)?.let {
            it.adapter = null
        }
    }

    /**
     * Queue all paused downloads
     */
    fun queueAll() {
        // Without a connection, shows the internet dialog and queues nothing. Otherwise it
        // collects each paused download and sends an initiated event per item. If at least one
        // download is found, it clears the pending map, tells the host that nothing is pending and
        // not all are complete, and passes the batch to the service.
        val context = activity
        if (!NetworkUtils.getInstance()
                .checkInternetConnection(context)
        ) {
            SharedComponentsManager.getInstance().subscriptionValidation.setActiveInternetView(
                context,
                getString(R.string.al_act_internet_req_title), "",
                getString(R.string.al_internet_req_try_again_msg),
                getString(R.string.al_ok_btn), "", null, 1029
            )
            return
        }

        val downloads = arrayListOf<DownloadObj>()
        learnActivities.filter {
            it.downloadObj?.isPaused() == true
        }.forEach {
            it.downloadObj?.let { download ->
                downloads.add(download)
                trackDownloadInitiated(it)
            }
        }
        if (downloads.isEmpty()) return
        // Later broadcasts for paused or failed items put their entries back.
        mPendDownloadMap.clear()
        callback?.onDownloadStateChanged(true, false)

        FileDownloadService.addToQueues(activity, downloads)

        AnalyticsManager.getInstance()
            .setEventName("Learning_Download")
            .setCategory("Download All Initiated")
            .setVariant(packObj?.id)
            .setLocation("ParentMode")
            .startTracking()
    }

    /**
     * Handles service broadcasts: the matching row gets the new DownloadObj and is redrawn, then
     * the state decides the map update, analytics, and for errors a dialog.
     */
    private val mDownloadReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // return on null intent
            if (intent == null) return

            Logger.log(TAG, "onReceive:: " + intent.action)
            when (intent.action) {
                "action_download" -> {
                    // return on null download obj
                    val r_download = (intent.getSerializableExtra("download_obj") as DownloadObj?)
                        ?: return

                    Logger.log(
                        TAG,
                        "onItemClick:: mDownloadReceiver:: downloadState:: " + r_download.state + ":: progress:: " + r_download.progress
                    )
                    var downloadedActivity = -1
                    // Scans every row; when ids repeat, the last match wins.
                    learnActivities.mapIndexed { index, activity ->
                        if (r_download.id == activity.id) downloadedActivity = index
                    }

                    // Return if no activity found
                    if (downloadedActivity == -1) return

                    val learnActivity = learnActivities[downloadedActivity]
                    // The broadcast copy replaces the row's download object, so later clicks see
                    // its state.
                    learnActivity.downloadObj = r_download
                    mAdapter?.notifyUpdates(downloadedActivity, learnActivity)

                    when(r_download.state){
                        // download complete
                        104 -> {
                            Logger.log(TAG, "DOWNLOAD_COMPLETE")
                            // Completion is the only state that removes the entry from the pending
                            // map.
                            updateDownloadBtn(r_download, false)
                            // For Download Completed Event
                            AnalyticsManager.getInstance()
                                .setEventName("Learning_Download")
                                .setId(learnActivity.id)
                                .setCategory("Download Completed")
                                .setVariant(packObj?.id)
                                .setLocation("ParentMode")
                                .startTracking()
                        }
                        // download paused
                        101 -> {
                            Logger.log(TAG, "DOWNLOAD_PAUSED")
                            updateDownloadBtn(r_download, true)
                        }
                        // download error
                        105 -> {
                            updateDownloadBtn(r_download, true)
                            Logger.log(TAG, "DOWNLOAD_ERROR:: " + r_download.id)
                            AnalyticsManager.getInstance()
                                .setEventName("Learning_Download")
                                .setId(learnActivity.id)
                                .setItemName(r_download.getErrorMessage())
                                .setCategory("Download Failed")
                                .setVariant(packObj?.id)
                                .setLocation("ParentMode")
                                .startTracking()
                            // Shown through the base class handler after 100 ms. The checks inside
                            // the runnable mean a fragment that is removing or detached by then
                            // shows nothing, and a visible "Dialog" is not stacked over.
                            mUiHandler?.postDelayed({
                                if (isRemoving || isDetached) return@postDelayed
                                val dialog = activity?.supportFragmentManager?.findFragmentByTag("Dialog") as DialogFragment?
                                if (dialog?.dialog?.isShowing == true) {
                                    return@postDelayed
                                }
                                // Without an errorObj, no dialog is shown; error types other than
                                // those listed also show nothing.
                                if (r_download.errorObj != null) {
                                    when (r_download.errorObj?.errorType) {
                                        2 -> {
                                            Logger.log(TAG, "DOWNLOAD_ERROR_ACTION:: ERROR_TYPE_SPACE")
                                            // A missing spaceNeeded is formatted as 0.
                                            val neededDriveSpace = r_download.errorObj?.spaceNeeded ?: 0L
                                            SharedComponentsManager.getInstance().subscriptionValidation.setActiveInternetView(
                                                activity,
                                                getString(R.string.al_low_space_title), "",
                                                String.format(
                                                    getString(R.string.al_low_storage_msg), neededDriveSpace
                                                ), getString(R.string.al_ok_btn), "",
                                                this@LearnParentFragment, 1029
                                            )
                                        }
                                        4, 3 -> {
                                            Logger.log(TAG, "DOWNLOAD_ERROR_ACTION:: ERROR_TYPE_OTHER")
                                            SharedComponentsManager.getInstance().subscriptionValidation.setActiveInternetView(
                                                activity, getString(R.string.al_sorry_title),
                                                "", getString(R.string.al_learn_download_prob_msg),
                                                getString(R.string.al_ok_btn),
                                                "", this@LearnParentFragment, 1032
                                            )
                                        }
                                        1 -> {
                                            Logger.log(TAG, "DOWNLOAD_ERROR_ACTION:: ERROR_TYPE_INTERNET")
                                            SharedComponentsManager.getInstance().subscriptionValidation.setActiveInternetView(
                                                activity, getString(R.string.al_act_internet_req_title),
                                                "", getString(R.string.al_internet_req_try_again_msg),
                                                getString(R.string.al_ok_btn), "",
                                                this@LearnParentFragment, 1032
                                            )
                                        }
                                    }
                                }
                            }, 100)
                        }
                    }
                }
            }
        }
    }

    /**
     * Handles clicks on the whole card, reported as id 0, or on the download icon, and clicks on
     * the delete button; other ids are ignored.
     */
    override fun onItemClick(id: Int, pos: Int, obj: LearnActivityObj) {
        if (id == 0 || id == R.id.download_icon) {
            // The sound gets a null context when the fragment is not attached.
            val mClickSound = if (activity != null) requireActivity().applicationContext else null
            SoundService.playSound(mClickSound, R.raw.gamebuttonclicked)
            // Items with no download object or in state 104 or 103 are not queued; they only show
            // a snackbar naming the pack, unless one is already showing.
            if (obj.downloadObj == null || obj.downloadObj?.state == 104 ||
                obj.downloadObj?.state == 103
            ) {
                if (!isSnackBarShowing) {
                    val notifyMsg = String.format(
                        getString(R.string.notify_access_activity_msg), packObj?.title?.trim() ?: ""
                    )

                    val clrgreenEng = DrawableHelper.ColorResolver.getColor(
                        activity,
                        R.color.clr_flag_english_gradient
                    )
                    showSnackBar(notifyMsg,clrgreenEng)
                }
                return
            }

            // Without a connection, shows the internet dialog and neither queues nor changes the
            // pending map.
            if (!NetworkUtils.getInstance()
                    .checkInternetConnection(activity)
            ) {
                SharedComponentsManager.getInstance().subscriptionValidation.setActiveInternetView(
                    activity,
                    getString(R.string.al_act_internet_req_title), "",
                    getString(R.string.al_internet_req_try_again_msg),
                    getString(R.string.al_ok_btn), "", null, 1029
                )
                return
            }
            Logger.log(
                TAG,
                "onItemClick:: downloadState:: " + obj.downloadObj?.state
            )
            val downloadIntent = Intent(requireActivity(), FileDownloadService::class.java)
            downloadIntent.action = "add_to_queue"
            downloadIntent.putExtra("download_obj", obj.downloadObj)
            // Marks the item pending only when a download object exists and is not paused;
            // otherwise its entry is removed.
            updateDownloadBtn(obj.downloadObj, obj.downloadObj != null && !obj.downloadObj!!.isPaused())
            // Starts the service with the add_to_queue action; the result comes back through
            // mDownloadReceiver.
            activity?.startService(downloadIntent)
            trackDownloadInitiated(obj)
        }else if(id == R.id.delete_btn){
            val mClickSound = if (activity != null) requireActivity().applicationContext else null
            SoundService.playSound(mClickSound, R.raw.gamebuttonclicked)
            // Nothing is removed until the user confirms in this dialog.
            SharedComponentsManager.getInstance().subscriptionValidation.setActiveInternetView(
                activity, getString(R.string.al_alert_title), "",
                getString(R.string.al_delete_msg), getString(R.string.al_yes_btn),
                getString(R.string.al_no_btn), DeleteConfirmListener(obj, this, pos), 150
            )
        }
    }

    /**
     * Keeps the item, fragment and position until the user confirms. FREEDRAW items have their
     * thumbnail deleted locally; all other items go to the view model's removePack. Cancelling
     * does nothing.
     */
    class DeleteConfirmListener(
        val learnActivity: LearnActivityObj,
        private val fragment: LearnParentFragment,
        private val position: Int
    ) : BaseListener {
        override fun OnDialogDownloadBtnClickListener(reqCode: Int) {
            if (learnActivity.type == "FREEDRAW") {
                fragment.removeFreeDrawActivity(position, learnActivity)
            } else {
                fragment.vm?.removePack(position, learnActivity)
            }
        }

        override fun OnCancelBtnClickListener(reqCode: Int) {

        }
    }

    /** Callbacks to parent interface **/
    interface OnPackDownloadCallback {
        /**
         * Reports whether no downloads are pending and whether all activities are downloaded
         */
        fun onDownloadStateChanged(pendingEmpty: Boolean, allCompleted: Boolean)
    }

    /**
     * Empty, so dialogs given this fragment as listener only close.
     */
    override fun OnCancelBtnClickListener(reqCode: Int) {

    }

    override fun OnDialogDownloadBtnClickListener(reqCode: Int) {

    }

    companion object {
        const val TAG = "LParentActFragment"

        /* Creates a new instance for the given pack */
        fun getInstance(obj: LearnPackObj): LearnParentFragment {
            // Stores the pack under the same key that onCreate reads, so the fragment can be
            // recreated from its arguments.
            val fragment = LearnParentFragment()
            val args = Bundle()
            args.putSerializable("learn_pack_obj", obj)
            Logger.debug("pinitRecyclerView comp obj","::->"+obj)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Returns false until the service connects; after that, true while the service's tasks
     * collection is not empty.
     */
    fun isPacksDownloading(): Boolean {
        return if (mIsBound) {
            val binder = mDownloadService
            binder?.tasks?.isNotEmpty() == true
        } else false
    }
}
