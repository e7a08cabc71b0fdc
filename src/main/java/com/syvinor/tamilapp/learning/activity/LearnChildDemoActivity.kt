/*
 * Shows the activities of one learning pack as a thumbnail strip with a demo preview, and launches
 * whichever activity the child picks. init reads the LearnPackObj from the intent and adds
 * ThumbFragment and PackDownloadFragment. It then subscribes to LearnActivityViewModel LiveData
 * streams that add or replace thumbnail items, while PackFileWatcherViewModel closes the screen
 * when watched files are deleted. onItemClick sets the background and calls resetDemo, which puts
 * a matching demo fragment into demo_container or, for a single-activity pack, opens that activity
 * once straight away. onDemoPlayBtnClicked starts the tracing or game screens, shows the download
 * overlay or zooms into the colouring and free-draw editors, and onActivityResult uses request
 * codes 901 to 905 to restore the list and selection afterwards.
 */
package com.syvinor.tamilapp.learning.activity

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.os.SystemClock
import android.util.TypedValue
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import appstate.AppState
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.syvinor.tamilapp.R
import com.syvinor.tamilapp.activity.AppBaseActivity
import com.syvinor.tamilapp.coloringbook.utility.FreeDrawAreaHelper
import com.syvinor.tamilapp.customview.CircledBgLayout
import com.syvinor.tamilapp.customview.CustomTextView
import com.syvinor.tamilapp.games.Utility.GameDbWorker
import com.syvinor.tamilapp.games.Utility.SoundPlayer
import com.syvinor.tamilapp.games.Utility.ViewVisibilityUtils
import com.syvinor.tamilapp.learning.customview.CCircularLoaderView
import com.syvinor.tamilapp.learning.customview.GlideImageView
import com.syvinor.tamilapp.learning.fragment.PackDownloadFragment
import com.syvinor.tamilapp.learning.fragment.ThumbFragment
import com.syvinor.tamilapp.learning.fragment.demo.DemoCbFragment
import com.syvinor.tamilapp.learning.fragment.demo.DemoFreeDrawFragment
import com.syvinor.tamilapp.learning.fragment.demo.DemoGameFragment
import com.syvinor.tamilapp.learning.fragment.demo.DemoLoadingFragment
import com.syvinor.tamilapp.learning.fragment.demo.DemoMixedGameFragment
import com.syvinor.tamilapp.learning.fragment.demo.DemoTracingFragment
import com.syvinor.tamilapp.learning.fragment.demo.DemoTracingFragment2
import com.syvinor.tamilapp.learning.manager.LearningConstants
import com.syvinor.tamilapp.learning.model.DownloadObj
import com.syvinor.tamilapp.learning.model.LActCBObj
import com.syvinor.tamilapp.learning.model.LActFreeDrawObj
import com.syvinor.tamilapp.learning.model.LActGameObj
import com.syvinor.tamilapp.learning.model.LActMixedGameObj
import com.syvinor.tamilapp.learning.model.LActTracingObj
import com.syvinor.tamilapp.learning.model.LMatchingGameObj
import com.syvinor.tamilapp.learning.model.LMemoryGameObj
import com.syvinor.tamilapp.learning.model.LearnActivityObj
import com.syvinor.tamilapp.learning.model.LearnPackObj
import com.syvinor.tamilapp.learning.service.FileDownloadService
import com.syvinor.tamilapp.learning.util.BackgroundDrawer
import com.syvinor.tamilapp.learning.util.PackUtil
import com.syvinor.tamilapp.learning.viewmodel.LearnActivityViewModel
import com.syvinor.tamilapp.learning.viewmodel.PackFileWatcherViewModel
import com.syvinor.tamilapp.manager.ActivityNavigator
import com.syvinor.tamilapp.manager.AnalyticsManager
import com.syvinor.tamilapp.manager.LayoutParamsHelper
import com.syvinor.tamilapp.model.VideoLibrary
import com.syvinor.tamilapp.nativejnibridge.JniBitmapHolder
import com.syvinor.tamilapp.roomdb.progressreportdb.ProgressTrackingTask
import com.syvinor.tamilapp.service.SoundService
import com.syvinor.tamilapp.utility.DeviceConfig
import com.syvinor.tamilapp.utility.PreferenceData

import listeners.ItemClickListener
import localization.LanguageUtils
import ui.resources.ViewIds
import common.BitmapLoader
import logging.Logger

import java.io.File
import java.io.Serializable
import java.util.Locale

import kotlin.random.Random

class LearnChildDemoActivity : AppBaseActivity(), ItemClickListener<Any>, View.OnClickListener,
    DemoLoadingFragment.Callback {
    private val mTag = "LearningChildActivity"
    /**
     * Runs the delayed reopen, auto-navigation and automation callbacks; every pending one is
     * dropped on back, on item click and when the activity finishes.
     */
    private val mHandler: Handler = Handler()

    /**
     * The download overlay placed in download_container; "full screen visible" in this class means
     * that container is VISIBLE.
     */
    private val mPackDownloadFrag = PackDownloadFragment.instance

    /**
     * Set true by DemoAnimatorListener when a zoom-in starts and false when a zoom-out ends;
     * onDemoPlayBtnClicked ignores calls while it is true.
     */
    private var isZoomAnimating: Boolean = false
    /**
     * Counts the automated next presses made by runnable; it is only logged.
     */
    var count: Int = 0

    /**
     * Selection restored from saved state; addDataObserver reselects it once the list grows to
     * include that index.
     */
    private var _mSavedInstCurrPos = 0
    private var _mSavedInstBaseUrl: String? = null
    private lateinit var mThumbFragment: ThumbFragment
    private var zoomAnimSet: AnimatorSet? = null
    private var mPackWatchVM: PackFileWatcherViewModel? = null
    private var mActVM: LearnActivityViewModel? = null
    private var mDemoFragment: DemoLoadingFragment? = null
    /**
     * Timestamp used to debounce onBackPressed: presses within 500 ms of it are ignored. Set here
     * and by toggleViewsTouchable.
     */
    private var mBackDelayMillis: Long = 0

    private var mPackObj: LearnPackObj? = null
    /**
     * Index into freeDrawColorBg; onItemClick cycles it through 0..9, which must stay within the
     * list's ten entries.
     */
    var freeDrawClickPos: Int = 0
    private val freeDrawColorBg =
        listOf("#072e7c", "#3a30a5", "#ad4186", "#7530a1", "#20559c", "#008471",
            "#05a3e4", "#009966", "#8186e8", "#2f70a5")

    /**
     * Marks a demo refresh deferred to onResume, set when an update arrives while the app is in
     * the background or after request 905.
     */
    private var resetActWhenResume = false
    /**
     * Set once resetDemo auto-opens the only activity of a pack. It prevents a second auto-open,
     * makes the tracing screen replace this one, and lets a back press that closes the overlay
     * also finish the screen.
     */
    private var singleActivityAutoCall = false

    /**
     * Native bitmap holder that applyPattern passes each background bitmap through.
     */
    private val jniBitmapHolder = JniBitmapHolder()

    /**
     * Handles "action_download" broadcasts. Progress is copied to the current item only when its
     * download id matches. The completion and failure cases below run for every received download,
     * whichever item it belongs to.
     */
    private val mDownloadReceiver = object : BroadcastReceiver() {
        override fun onReceive(c: Context?, i: Intent?) {
            if (i == null) return
            when (i.action) {
                "action_download" -> {
                    val nDownloadObj = i.getSerializableExtra("download_obj") as DownloadObj?
                    if (nDownloadObj == null) return
                    // currPack may be any activity type; only LearnActivityObj carries a
                    // downloadObj.
                    var pack = mThumbFragment.currPack
                    if (pack is LearnActivityObj) {
                        val downloadObj = pack.downloadObj
                        if (downloadObj?.id == nDownloadObj.id) {
                            // Keeps the latest download snapshot on the item so later reads see
                            // the current state.
                            pack.downloadObj = nDownloadObj

                            if (isFullScreenVisible()) {
                                mPackDownloadFrag.updateProgress(nDownloadObj)
                            }
                            // resetDemo installs a DemoTracingFragment2 for LearnActivityObj
                            // items, so its progress view is updated alongside the overlay.
                            val demoFrag = mDemoFragment as DemoTracingFragment2?
                            demoFrag?.updateProgress(nDownloadObj)
                        }
                    }
                    // 104: download complete, 105: download failed
                    when(nDownloadObj.state){
                        104->{
                            Logger.debug("refreshactivity"
                                , "::DownloadObj.DOWNLOAD_COMPLETE")
                            // Asks the view model to rebuild the item whose download id just
                            // completed, using the full current list.
                            if (mActVM!=null) {
                                mActVM!!.refreshActivity(
                                    mThumbFragment.packs,
                                    nDownloadObj.id
                                )
                            }
                            AnalyticsManager.getInstance().setEventName("Learning_Download")
                                .setId(nDownloadObj.id).setCategory("Download Completed")
                                .setVariant(mPackObj?.id)
                                .setLocation("KidMode").startTracking()

                        }
                        105->{
                            AnalyticsManager.getInstance().setEventName("Learning_Download")
                                .setId(nDownloadObj.id).setItemName(nDownloadObj.getErrorMessage())
                                .setCategory("Download Failed")
                                .setVariant(mPackObj?.id)
                                .setLocation("KidMode").startTracking()
                        }
                    }
                }
            }
        }
    }

    /**
     * Adds a batch of items and picks the initial selection. In free-draw packs position 0 is the
     * "create new" item, so with several items the demo and selection go to position 1. For
     * example, three items give resetDemo(pack 1) and selPos 1, while a single item gives
     * resetDemo(pack 0). Other pack types select position 0 without building a demo here.
     */
    private val addDatasObserver = Observer<ArrayList<Any>> {
        Logger.info(TAG, "addDataObserver2:: $it")
        // An empty batch changes nothing, not even the arrows.
        if (it.isEmpty()) return@Observer
        mThumbFragment.addPacks(it, true)
        if(PackUtil.isFreeDrawPack(mPackObj?.type)){
            if (it.size == 1) {
                Logger.debug("resetdemo", "::addDatasObserver if" + mThumbFragment.getPack(0))
                resetDemo(mThumbFragment.getPack(0))
            } else {
                Logger.debug("resetdemo", "::addDatasObserver else" + mThumbFragment.getPack(1))
                resetDemo(mThumbFragment.getPack(1))
                mThumbFragment.thumbAdapter?.updateSelPos(1)
                mThumbFragment.thumbAdapter?.notifyItemChanged(1)
            }
        } else mThumbFragment.thumbAdapter?.setSelPos(0, false)
        refreshArrows()
        // Jumps to the start now, then smooth-scrolls after the next layout pass; the posted block
        // skips work if the activity is already finishing or destroyed.
        mThumbFragment.recycler?.scrollToPosition(0)
        mThumbFragment.recycler?.post {  if(!this.isFinishing && !this.isDestroyed) mThumbFragment.recycler?.smoothScrollToPosition(0) }
    }

    /**
     * Adds one item at the end unless an equal item is already in the list. If that item's index
     * equals the saved position (for example saved 2 and a third item arrives), it is reselected.
     * Items that are not LearnActivityObj get their files watched.
     */
    private val addDataObserver = Observer<Any> {
        Logger.info(TAG, "addDataObserverLCDA:: $it")
        if (mThumbFragment.packs.contains(it)) return@Observer
        if(isDestroyed) return@Observer
        mThumbFragment.addPack(it, false)
        // Restores the selection the activity had before being recreated, as soon as the list is
        // long enough.
        if (mThumbFragment.packs.size - 1 == _mSavedInstCurrPos) {
            mThumbFragment.thumbAdapter?.setSelPos(_mSavedInstCurrPos)
        }
        mThumbFragment.thumbAdapter?.notifyItemInserted(mThumbFragment.packs.size - 1)
        refreshArrows()

        if (it !is LearnActivityObj) mPackWatchVM?.watch(it)?.observe(this, onFileDeletedObserver)
    }


    /**
     * Forwards a single (position, object) update to updateActivity.
     */
    private val onUpdateObserver = Observer<Pair<Int, Any>> {
        var a="val onUpdateObserver"
        Logger.debug("updateActivity $a",":: it")
        updateActivity(it)
    }

    private val onUpdatesObserver= Observer<ArrayList<Pair<Int, Any>>> {
        updateActivities(it)
    }

    /**
     * Closes the screen when watched files vanish; detaching first keeps later emissions from
     * calling finish again.
     */
    private val onFileDeletedObserver = Observer<String> {
        Logger.info(TAG, "onFileDeletedObserver")
        val fileData = mPackWatchVM?.mFileData
        fileData?.removeObservers(this)
        finish()
    }

    private fun updateActivities(list: ArrayList<Pair<Int, Any>>?){
        if (list != null) {
            for (it in list){
                var a="fun updateActivities"
                Logger.debug("updateActivity $a",":: it")
                updateActivity(it)
            }
        }
    }

    /**
     * Replaces the item at it.first and watches its files. If that item is selected, the demo is
     * refreshed. With the overlay showing, it waits 1000 ms, checks again that the same position
     * is still selected, marks progress 100 and opens the item. Without the overlay it plays a
     * sound and rebuilds the demo. In either case, while the app is in the background the rest is
     * deferred to onResume through resetActWhenResume.
     */
    private fun updateActivity(it: Pair<Int, Any>?) {
        if (it == null || it.first == null) return
        // Updates for positions the strip does not hold are dropped.
        if (mThumbFragment.getPack(it.first) == null) return
        val pos = it.first
        val obj = it.second
        Logger.debug("updateActivityLCDA1", "::, obj -> $obj")
        val actId = PackUtil.getActivityId(obj)
        Logger.debug("updateActivityLCDA", "::$actId, obj -> $obj")
        mPackWatchVM?.watch(obj)?.observe(this, onFileDeletedObserver)
        Logger.info(TAG, "onUpdateObserver:: $pos")
        mThumbFragment.updatePack(pos, obj)
        val thumbAdapter = mThumbFragment.thumbAdapter

        if (thumbAdapter != null && thumbAdapter.selPos == pos) {
            Logger.info(TAG, "onUpdateObserver activityId:: $actId")
            Logger.info(TAG, "onUpdateObserver isFullScreenVisible:: ${isFullScreenVisible()}")
            if (isFullScreenVisible()) {
                // The delay lets the user move on; the block re-checks destroyed state and
                // selection before acting on a stale position.
                mHandler.postDelayed({
                    if (isDestroyed || isFinishing) {
                        return@postDelayed
                    }
                    val thumbAdapter1 = mThumbFragment.thumbAdapter
                    if (thumbAdapter1 != null && thumbAdapter1.selPos == pos) {
                        Logger.debug("resetdemo", "::updateActivity if$obj")
                        resetDemo(obj)
                        if (isFullScreenVisible()) {
                            // onResume picks this up: it rebuilds the demo and, if the overlay is
                            // still visible, reopens the item.
                            if (!AppState.IsAppInForeground) {
                                resetActWhenResume = true
                                return@postDelayed
                            }
                            val progressBar = mPackDownloadFrag.view!!.findViewById<CCircularLoaderView>(
                                    ViewIds.progress)
                            progressBar?.setProgress(100)
                            onDemoPlayBtnClicked(obj, true)
                        }
                    }
                }, 1000)
            } else {
                // Overlay hidden: nothing is played or rebuilt while the app is in the background;
                // onResume does it instead.
                if (!AppState.IsAppInForeground) {
                    resetActWhenResume = true
                    return
                }
                SoundService.playSound(
                    applicationContext,
                    R.raw.packplayselect
                )
                Logger.debug("resetdemo", "::updateActivity else$obj")
                resetDemo(obj)
            }
        }
    }

    /**
     * One automation step: presses next, counts it and schedules the next step through
     * automation(). The loop stops only when the activity finishes or the handler's callbacks are
     * cleared.
     */
    val runnable = Runnable {
        if (isFinishing || isDestroyed) return@Runnable

        val nextBtn = findViewById<ImageView>(ViewIds.next)
        nextBtn?.callOnClick()
        count++
        Logger.info(TAG, "automation count:: $count")
        automation()
    }

    /**
     * Pauses every download when the connection drops and re-queues the current LearnActivityObj
     * when it returns; with an empty list nothing happens.
     */
    override fun OnNetworkChanged(isConnected: Boolean) {
        super.OnNetworkChanged(isConnected)

        Logger.info(TAG, "OnNetworkChanged:: $isConnected")
        if (mThumbFragment.packs.isEmpty()) return
        if (!isConnected) FileDownloadService.stop(this)
        else {
            val pack = mThumbFragment.currPack
            if (pack is LearnActivityObj) downloadPack(pack)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // File watching is restarted for the whole list after every returning screen.
        mPackWatchVM?.watch(mThumbFragment.packs)

        when (requestCode) {
            // Whatever the outcome, the download overlay is hidden for these request codes before
            // the cases below.
            901, 902, 903, 904 -> hideLoadingFragment()
        }

        // Re-enables the thumbs and arrows that onDemoPlayBtnClicked disabled, and resets the
        // back-press debounce time.
        toggleViewsTouchable(true)
        Logger.info("onActivityResult", "requestCode:: $requestCode\tresultCode:: $resultCode")
        // Result codes are checked before request codes, so a 20184 or 5 result wins over any
        // request-specific handling below.
        if (resultCode == 20184) {
            if (!LanguageUtils.isSubscribedUser()) ActivityNavigator.getInstance()
                .setActivityResult(this, 20184, null)
        } else if (resultCode == 5) {//File delete
            Logger.info("FILE_DELETE_RESULT_CODE", "onFileDeletedObserver")
            finish()
        } else if (requestCode == 905) {
            resetActWhenResume = true
        } else if (requestCode == 902) {
            // Anything but RESULT_OK zooms back out, and the partial completion
            // is tracked only for packs that are not CB-type.
            if (resultCode != RESULT_OK) {
                val pack = mThumbFragment.currPack

                // Zooms the expanded image back from the full-height rect to the thumbnail rect.
                zoomAnim(false, pack, 0)
                // Partial completion is recorded only for CB activities inside packs that are not
                // CB packs.
                if (!PackUtil.isCBPack(mPackObj?.type)) {
                    if (pack is LActCBObj) {
                        AnalyticsManager.getInstance().setEventName("Learning_Activities").setId(pack.id)
                            .setCategory("Activity FloodFill Partially Completed")
                            .setVariant(mPackObj?.id).startTracking()
                        ProgressTrackingTask().execute(
                                pack.parentId,
                                pack.id,
                                pack.uniqueId,
                                " Partially Completed");
                    }
                }
                return
            }

            // The returning screen sends back the edited object, whose paths point at the saved
            // drawing.
            val obj = data?.getSerializableExtra("learn_activity_obj") ?: return
            if (obj is LActCBObj) {
                val pos = if (mThumbFragment.thumbAdapter != null) mThumbFragment.thumbAdapter!!.selPos else -1

                if (mThumbFragment.getPack(pos) == null) return
                // Uses the saved drawing's modification time, or the blank page's when nothing was
                // saved; zoomAnim uses it as the image's version key.
                obj.lastModified = File(obj.cbSavedPath ?: obj.cbBlankPath).lastModified()
                mThumbFragment.updatePack(pos, obj)

                mDemoFragment?.refresh(obj)
                // With -1, zoomAnim places the image at the enlarged rect first and animates it
                // back down to the thumbnail.
                zoomAnim(false, obj, -1)
                if (!PackUtil.isCBPack(mPackObj?.type)) {
                    AnalyticsManager.getInstance().setEventName("Learning_Activities").setId(obj.id)
                        .setCategory("Activity FloodFill Completed")
                        .setVariant(mPackObj?.id).startTracking()
                    ProgressTrackingTask().execute(
                            obj.parentId,
                            obj.id,
                            obj.uniqueId,
                            "Activity FloodFill Completed");
                }
            } else if (obj is LActFreeDrawObj) {
                // An edited free drawing moves to position 1, right after "create new". For
                // example, editing item 3 of [new, a, b, c] removes c and reinserts it, giving
                // [new, c, a, b].
                if (mThumbFragment.packs.isEmpty()) return
                obj.lastModified = File(obj.cbBlankPath ?: "").lastModified()
                mThumbFragment.recycler?.scrollToPosition(0)
                mThumbFragment.packs.removeAt(if (mThumbFragment.thumbAdapter != null) mThumbFragment.thumbAdapter!!.selPos else 0)
                mThumbFragment.packs.add(1, obj)
                mThumbFragment.thumbAdapter?.updateSelPos(1)
                mDemoFragment?.refresh(obj)
                // Positions 1 through the end may all have shifted, so the whole range after
                // "create new" is refreshed.
                mThumbFragment.thumbAdapter?.notifyItemRangeChanged(1, mThumbFragment.packs.size - 1)
                zoomAnim(false, obj, -1)
            }
        } else if (requestCode == 903) {
            // A cancelled new drawing zooms back out from the first item, the "create new" entry.
            if (resultCode != RESULT_OK) {
                val obj = mThumbFragment.packs.firstOrNull() ?: return
                zoomAnim(false, obj, 0)
                return
            }

            if (data == null) return
            val obj = data.getSerializableExtra("learn_activity_obj") ?: return
            if (obj is LActFreeDrawObj) {
                if (mThumbFragment.packs.isEmpty()) return

                obj.lastModified = File(obj.cbBlankPath ?: "").lastModified()
                // A new drawing goes to position 1 so the newest drawing always follows "create
                // new".
                mThumbFragment.addPack(1, obj)
                // Three items means "create new" plus two drawings, the first size at which the
                // next arrow must appear.
                if (mThumbFragment.packs.size == 3) {
                    refreshArrows()
                }
                mThumbFragment.thumbAdapter?.updateSelPos(1)
                mThumbFragment.recycler?.scrollToPosition(0)

                mDemoFragment?.refresh(obj)
                zoomAnim(false, obj, -1)
            }
        } else if (resultCode == RESULT_OK && requestCode == 901) {
            // Tracing result: the position comes from the extras and defaults to the current
            // selection; it is 0 when the result carries no extras.
            val pos = if (data != null && data.extras != null) data.extras!!.getInt(
                "position",
                if (mThumbFragment.thumbAdapter != null) mThumbFragment.thumbAdapter!!.selPos else 0
            ) else 0

            if (mThumbFragment.getPack(pos) == null) return
            removeDemoFragment()
            mThumbFragment.thumbAdapter?.setSelPos(pos)
            // When the tracing screen asked for the next item, the current item is opened again
            // right away without the zoom-in flag.
            val isTraceNextClicked = data != null && data.extras != null && data.extras!!.getBoolean("trace_next_clicked", false)
            if (isTraceNextClicked) {
                if (mThumbFragment.packs.isNotEmpty()) onDemoPlayBtnClicked(mThumbFragment.currPack, false)
            }
        } else if (resultCode == RESULT_OK && requestCode == 904) {
            // A finished game advances the selection, wrapping from the last item to 0; for
            // example, selPos 4 of 5 items gives 0.
            val isLastItem = if (mThumbFragment.thumbAdapter != null && mThumbFragment.thumbAdapter!!.selPos==mThumbFragment.packs.size-1) true else false
            var pos=0
            if(!isLastItem) pos=mThumbFragment.thumbAdapter!!.selPos!!+1

            // In packs that are not mixed packs, a downloadable next item shows the download
            // overlay at once.
            if (mThumbFragment.getPack(pos) is LearnActivityObj) {
                if(!PackUtil.isMixedPack(mPackObj?.type)){
                    showLoadingFragment(mThumbFragment.getPack(pos))
                }
            }
            removeDemoFragment()
            mThumbFragment.thumbAdapter?.setSelPos(pos)
        } else if (resultCode == RESULT_CANCELED && requestCode == 904) {
            val pos = if (mThumbFragment.thumbAdapter != null) mThumbFragment.thumbAdapter!!.selPos else 0
            if (mThumbFragment.packs.size > pos) {
                Logger.debug("resetdemo", ":: activityrestult")
                resetDemo(mThumbFragment.getPack(pos))
            }
        }
    }

    /**
     * Debounced by mBackDelayMillis. If the download overlay is showing, the first press only
     * hides it, unless the single activity was auto-opened, in which case the press goes on to
     * close the screen. Closing drops pending callbacks and stops downloads; super is not called.
     */
    override fun onBackPressed() {
        val isButtonClicked = SystemClock.elapsedRealtime() - mBackDelayMillis <= 500
        if (isButtonClicked) return
        SoundService.playSound(
            applicationContext,
            R.raw.game_click_game_home
        )
        val downloadContainer = findViewById<FrameLayout>(ViewIds.download_container)
        if (downloadContainer != null && downloadContainer.visibility == View.VISIBLE) {
            mBackDelayMillis = SystemClock.elapsedRealtime()
            hideLoadingFragment()
            if (!singleActivityAutoCall) return
        }
        mHandler.removeCallbacksAndMessages(null)
        FileDownloadService.stop(this)
        finish()
    }

    /**
     * Arrow handling. next wraps around and prev does not. Free-draw packs skip position 0, the
     * "create new" item, so they need more than two items to move; other packs need more than one.
     */
    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.next -> {
                Logger.info(TAG, "onClick:: next")
                GameDbWorker.destroy()

                val isLastItem: Boolean

                // Free-draw next wraps to 1. For example, with [new, a, b] and selPos 2, next
                // gives pos 1.
                val pos = if(mPackObj?.type == "FREEDRAW"){
                    if (mThumbFragment.packs.size <= 2) return
                    isLastItem = if (mThumbFragment.thumbAdapter != null && mThumbFragment.thumbAdapter!!.selPos == mThumbFragment.packs.size - 1) true else false
                    if (isLastItem) 1 else mThumbFragment.thumbAdapter!!.selPos!!+1
                }else{
                    if(mThumbFragment.packs.size<=1) return
                    isLastItem = if (mThumbFragment.thumbAdapter != null && mThumbFragment.thumbAdapter!!.selPos == mThumbFragment.packs.size - 1) true else false
                    if (isLastItem) 0 else mThumbFragment.thumbAdapter!!.selPos!!+1
                }

                // Downloadable items and colouring or free-draw packs play the button sound; other
                // activity types play the pack-select sound.
                if (mThumbFragment.getPack(pos) is LearnActivityObj) {
                    SoundService.playSound(
                        applicationContext,
                        R.raw.gamebuttonclicked
                    )
                } else {
                    if (PackUtil.isCBPack(mPackObj?.type)) {
                        SoundService.playSound(
                            applicationContext,
                            R.raw.gamebuttonclicked
                        )
                    } else if (PackUtil.isFreeDrawPack(mPackObj?.type)) {
                        SoundService.playSound(
                            applicationContext,
                            R.raw.gamebuttonclicked
                        )
                    } else {
                        SoundService.playSound(
                            applicationContext,
                            R.raw.packplayselect
                        )
                    }

                }
                Logger.info(TAG, "btn clicked next:: pos -> $pos")
                mThumbFragment.thumbAdapter?.setSelPos(pos)
                disablePreviousIcon(pos)
            }

            // prev stops at the first selectable item: 1 for free-draw packs and 0 otherwise.
            R.id.prev -> {
                if (mThumbFragment.packs.size <= 1) return
                GameDbWorker.destroy()
                Logger.info(TAG, "onClick:: prev")
                val pos = if(mPackObj?.type == "FREEDRAW"){
                    if (mThumbFragment.packs.size <= 2) return
                    if(mThumbFragment.thumbAdapter?.selPos!!<=1) return
                    mThumbFragment.thumbAdapter?.selPos!! - 1
                }else{
                    if(mThumbFragment.thumbAdapter != null && mThumbFragment.thumbAdapter!!.selPos==0) return
                    mThumbFragment.thumbAdapter?.selPos!! - 1
                }

                if (mThumbFragment.getPack(pos) is LearnActivityObj) {
                    SoundService.playSound(
                        applicationContext,
                        R.raw.gamebuttonclicked
                    )
                } else {
                    if (PackUtil.isCBPack(mPackObj?.type)) {
                        SoundService.playSound(
                            applicationContext,
                            R.raw.gamebuttonclicked)
                    } else if (PackUtil.isFreeDrawPack(mPackObj?.type)) {
                        SoundService.playSound(
                            getApplicationContext(),
                            R.raw.gamebuttonclicked
                        )
                    } else {
                        SoundService.playSound(
                            applicationContext,
                            R.raw.packplayselect
                        )
                    }
                }
                Logger.info(TAG, "btn clicked prev:: pos -> $pos")
                mThumbFragment.thumbAdapter?.setSelPos(pos)
                disablePreviousIcon(pos)
            }

            // A tap on the demo area is passed to the demo fragment and then opens the current
            // item without the zoom-in flag.
            R.id.invisibleView -> {
                mDemoFragment?.onClickedFromOutside()
                if (mThumbFragment.packs.isNotEmpty()) onDemoPlayBtnClicked(mThumbFragment.currPack, false)
            }

            R.id.back_btn -> onBackPressed()
        }
    }



    /**
     * Hides the prev arrow when pos is the first selectable position and shows it otherwise.
     */
    private fun disablePreviousIcon(pos: Int) {
        val prevBtn = findViewById<ImageView>(ViewIds.prev)
        // free-draw packs keep the "create new" item at position 0
        val isFreeDrawEnabled = if(mPackObj?.type=="FREEDRAW") true else false
        val value=if(isFreeDrawEnabled) 1 else 0
        ViewVisibilityUtils.showHideView(prevBtn, pos != value)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_learn_child_demo)

        // Saved state must be read before init, so that the restored position and base URL are in
        // place when the view model starts emitting items.
        initSavedState(savedInstanceState)
        init()

        disablePreviousIcon(if (mPackObj?.type == "FREEDRAW") 1 else 0)
    }

    /**
     * Wires up the whole screen: it reads the pack, adds the fragments, connects the view models
     * and their observers, sizes the arrows and side title, registers the download receiver and
     * sets the click handlers.
     */
    @SuppressLint("DefaultLocale")
    private fun init() {
        val i = intent
        // The exception is thrown only when extras exist without the pack key; with no extras at
        // all, mPackObj is null and setup continues.
        if (i?.extras != null && !i.extras!!.containsKey("learn_pack_obj")) {
            throw NullPointerException("Should pass LearnPackObj")
        }
        mPackObj = intent?.extras?.getSerializable("learn_pack_obj") as LearnPackObj?
        Logger.debug("LearnChildDemoActivitys","::$mPackObj")
        Logger.debug("LearnChildDemoActivitys","::totalActSize -> ${mPackObj?.totalActSize}")

        mThumbFragment = ThumbFragment.getInstance(mPackObj?.type, initialTotalSize = mPackObj?.totalActSize ?: 0)

        // commitAllowingStateLoss lets these commits go through even after the state has been
        // saved.
        supportFragmentManager.beginTransaction().replace(R.id.thumb_container, mThumbFragment).commitAllowingStateLoss()
        supportFragmentManager.beginTransaction().replace(R.id.download_container, mPackDownloadFrag).commitAllowingStateLoss()

        initBg()

        mActVM = ViewModelProvider(this).get(LearnActivityViewModel::class.java)
        mPackWatchVM = ViewModelProvider(this).get(PackFileWatcherViewModel::class.java)
        Logger.debug("initLCDA","::$mPackObj")
        // The base URL comes from VideoLibrary, which initSavedState may already have restored
        // from the saved bundle.
        mActVM?.init(mPackObj, LearningConstants.getLearningDir(this).absolutePath, VideoLibrary.getInstance().getmBaseLearningUrl())

        // Each stream feeds one of the observers above; all four are removed in onStop when the
        // activity finishes.
        mActVM?.addData?.observe(this, addDataObserver)
        mActVM?.addDatas?.observe(this, addDatasObserver)
        mActVM?.updateData?.observe(this, onUpdateObserver)
        mActVM?.updateDatas?.observe(this, onUpdatesObserver)

        // Arrows are twice the icon size, with padding spread over both sides. For example, an
        // icon size of 100 gives 200 px arrows with 124 px of padding, 62 px per side.
        val size = (LayoutParamsHelper.iconSize() * 2f).toInt()
        val padding = (size - LayoutParamsHelper.iconSize() * .76f).toInt()
        // For example, a height of 1080 with an arrow size of 200 gives 378 - 57.1, which is 320
        // px.
        val sideTitleHt = (DeviceConfig.Height * 0.35f - size / 3.5).toInt()
        val isMobile = resources?.getBoolean(R.bool.is_mobile) ?: true
        // The side title takes 19% of the width on wide phones (ratio above 2.0) or 20% on other
        // phones; on tablets it takes 16% below ratio 1.5 and 17% otherwise.
        val sideTitleWidth1 =
            (if(isMobile) DeviceConfig.Width * (if (DeviceConfig.DeviceRatio > 2.0) 0.19f else 0.2f)
            else DeviceConfig.Width * if (DeviceConfig.DeviceRatio < 1.5) 0.16f else 0.17f).toInt()
        // Text size is 3.8% of the height at ratio 1.5 or less, and 5% above.
        val sideTitleTextSize = (DeviceConfig.Height * if (DeviceConfig.DeviceRatio <= 1.5) 0.038 else 0.05).toFloat()

        LayoutParamsHelper.backBtnStandaloneParams(findViewById<ImageView>(ViewIds.back_btn))

        LayoutParamsHelper.initParams(findViewById<ImageView>(ViewIds.next), size, size)
        LayoutParamsHelper.padding(findViewById<ImageView>(ViewIds.next), padding / 2)
        LayoutParamsHelper.initParams(findViewById<ImageView>(ViewIds.prev), size, size)
        LayoutParamsHelper.padding(findViewById<ImageView>(ViewIds.prev), padding / 2)

        (findViewById<View>(ViewIds.side_title) as CustomTextView?)?.maxLines = 7
        mPackObj?.let {
            var title = it.title

            if(title!=null) {
                // One word per line, upper-cased. Titles with more than four words get a fixed box
                // and 65% text size; for example "A B C D E" gives 5 lines.
                title = title.replace(" ", "\n").uppercase(Locale.getDefault()).trim().toString()
                if (title.lines().size > 4) {
                    LayoutParamsHelper.initParams(
                        findViewById<CustomTextView>(ViewIds.side_title), sideTitleWidth1, sideTitleHt
                    )
                    findViewById<CustomTextView >(ViewIds.side_title)?.setTextSize(
                        TypedValue.COMPLEX_UNIT_PX,
                        sideTitleTextSize * 0.65f
                    )
                } else {
                    findViewById<CustomTextView>(ViewIds.side_title)?.setTextSize(
                        TypedValue.COMPLEX_UNIT_PX,
                        sideTitleTextSize
                    )
                }

                findViewById<CustomTextView?>(ViewIds.side_title)?.text = title
            }
        }

        // Unregistered in onStop when finishing, and otherwise in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(mDownloadReceiver, IntentFilter("action_download"))

        // zoomAnim's listeners detach and later reattach these same four handlers.
        findViewById<View>(ViewIds.next)?.setOnClickListener(this)
        findViewById<View>(ViewIds.prev)?.setOnClickListener(this)
        findViewById<View>(ViewIds.invisibleView)?.setOnClickListener(this)
        findViewById<View>(ViewIds.back_btn)?.setOnClickListener(this)
    }

    /**
     * Free-draw packs get a tiled pattern in the current palette colour. Other packs take a
     * background colour from the intent's integer extra, which defaults to 0.
     */
    private fun initBg() {
        if (PackUtil.isFreeDrawPack(mPackObj?.type)) {
            applyPattern(
                102,
                Color.parseColor(freeDrawColorBg[freeDrawClickPos]),
                R.drawable.free_draw_pattern
            )
        } else {
            val i = intent
            if (i != null) {
                val bgId = i.getIntExtra("com.syvinor.tamil.constant.key.integer_id", 0)
                try {
                    findViewById<CircledBgLayout>(ViewIds.bg)?.setBackgroundColor(
                        bgId
                    )
                } catch (e: Resources.NotFoundException) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Locks or unlocks the thumbs and arrows around a launch. It also resets mBackDelayMillis, so
     * back presses within 500 ms of any toggle are ignored.
     */
    private fun toggleViewsTouchable(nToggleViewsTouchable: Boolean) {
        mThumbFragment.isThumbsDisabled = !nToggleViewsTouchable
        mBackDelayMillis = SystemClock.elapsedRealtime()

        findViewById<ImageView>(ViewIds.prev)?.isEnabled = nToggleViewsTouchable
        findViewById<ImageView>(ViewIds.next)?.isEnabled = nToggleViewsTouchable
    }

    /**
     * Restores the base URL into the VideoLibrary singleton and the last position. It also removes
     * any demo fragment the fragment manager brought back and clears mDemoFragment, so a fresh
     * demo is built later.
     */
    private fun initSavedState(nSavedInstance: Bundle?) {
        if (nSavedInstance == null) return
        if (nSavedInstance.containsKey("com.syvinor.tamil.constant.key.string_id")) {
            VideoLibrary.getInstance().setmBaseLearningUrl(nSavedInstance.getString("com.syvinor.tamil.constant.key.string_id"))
            _mSavedInstBaseUrl = VideoLibrary.getInstance().getmBaseLearningUrl()
        }

        if (nSavedInstance.containsKey("position")) _mSavedInstCurrPos = nSavedInstance.getInt("position", _mSavedInstCurrPos)
        removeDemoFragment()

        Logger.info(TAG, "initSavedState _mSavedInstCurrPos:: $_mSavedInstCurrPos")
        Logger.info(TAG, "initSavedState _mSavedInstBaseUrl:: $_mSavedInstBaseUrl")
    }


    /**
     * Only the next arrow's visibility depends on list size; the prev arrow is handled by
     * disablePreviousIcon.
     */
    private fun refreshArrows() {
        val isFreeDrawnEnabled = mPackObj?.type=="FREEDRAW"
        if(isFreeDrawnEnabled){
            findViewById<ImageView>(ViewIds.next)?.visibility =
                if (mThumbFragment.packs.size > 2) View.VISIBLE else View.GONE
        }else{
            findViewById<ImageView>(ViewIds.next)?.visibility = if (mThumbFragment.packs.size > 1) View.VISIBLE else View.GONE
        }
    }

    private fun isFullScreenVisible(): Boolean {
        val downloadContainer = findViewById<FrameLayout?>(ViewIds.download_container)
        return downloadContainer != null && downloadContainer.visibility == View.VISIBLE
    }

    /**
     * Only LearnActivityObj items, which have downloads, show the overlay.
     */
    private fun showLoadingFragment(obj: Any?) {
        if (obj == null) return
        if (obj !is LearnActivityObj) return
        Logger.info(TAG, "showLoadingFragment")
        val downloadContainer = findViewById<FrameLayout?>(ViewIds.download_container)
        downloadContainer?.visibility = View.VISIBLE
        mPackDownloadFrag.refreshPack(obj)
    }

    private fun hideLoadingFragment(){
        mPackDownloadFrag.clearPack()
        val downloadContainer = findViewById<FrameLayout?>(ViewIds.download_container)
        downloadContainer?.visibility = View.GONE
    }

    private fun removeDemoFragment() {
        val frag = supportFragmentManager.findFragmentById(R.id.demo_container)
        if (frag != null) supportFragmentManager.beginTransaction().remove(frag).commit()
        mDemoFragment = null
    }

    /**
     * Animates the expanded image between a thumbnail-sized start rect and an enlarged rect.
     * nZoomIn grows it and fades the surrounding controls out; otherwise it shrinks back and
     * restores them. A ratio id of -1 means a return from an editor: the final rect is the smaller
     * on-screen preview, and the image is placed there before animating.
     */
    @SuppressLint("Recycle")
    private fun zoomAnim(nZoomIn: Boolean, obj: Any?, deviceHeight_DeviceWidth_RatioId: Int) {
        // Cancelling the previous set first keeps two sets from animating the same view properties
        // at once.
        zoomAnimSet?.cancel()

        isZoomAnimating = false
        var expandedImageView = findViewById<GlideImageView>(ViewIds.expanded_image)
        // The old image is cleared before the new one is decoded.
        expandedImageView?.setImageBitmap(null)
        if (obj is LActCBObj) {
            findViewById<GlideImageView>(ViewIds.expanded_image).setVersionKey(obj.lastModified)
            findViewById<GlideImageView>(ViewIds.expanded_image)?.setImageBitmap(
                BitmapLoader.decode(
                    obj.cbSavedPath
                        ?: obj.cbBlankPath, DeviceConfig.Width, DeviceConfig.Height
                )
            )
            // -1 is 0xFFFFFFFF, opaque white, behind the page.
            findViewById<GlideImageView>(ViewIds.expanded_image).setBackgroundColor(-1)
        } else if (obj is LActFreeDrawObj) {
            findViewById<GlideImageView>(ViewIds.expanded_image).setVersionKey(obj.lastModified)
            findViewById<GlideImageView>(ViewIds.expanded_image)?.setImageBitmap(
                BitmapLoader.decode(
                    obj.cbBlankPath, DeviceConfig.Width, DeviceConfig.Height
                )
            )
            findViewById<GlideImageView>(ViewIds.expanded_image).setBackgroundColor(-1)
        }
        val deviceHeight = DeviceConfig.Height.toFloat()
        val deviceWidth = DeviceConfig.Width.toFloat()
        val thumbMarginTop = DeviceConfig.Height * 0.025f

        // Work-area width over screen height, so multiplying any height by it gives the matching
        // free-draw width.
        val freeDrawWorkAreaRatio = FreeDrawAreaHelper.freeDrawWorkAreaWidth.toFloat() / DeviceConfig.Height

        // The start rect is a square of 0.65 of the height, centred, with 2.5% top margin. For
        // example, with 1920x1080 that is a 702 px side at left 609 and top 27.
        var startWidth = DeviceConfig.Height * 0.7f - thumbMarginTop * 2f
        var startHeight = startWidth
        var startLeft = (deviceWidth - startWidth) * 0.5f
        var startTop = thumbMarginTop
        var startRight = startLeft + startWidth
        var startBottom = thumbMarginTop + startWidth
        // The default end rect is a full-height square, centred; with 1920x1080 it sits at left
        // 420 and scales by 1080/702, about 1.54.
        var finalWidth = deviceHeight
        var finalHeight = deviceHeight
        var finalLeft = (deviceWidth - finalWidth) / 2f
        var finalTop = 0f
        var finalRight = finalLeft + finalWidth
        var finalBottom = deviceHeight
        if (obj is LActFreeDrawObj) {
            val startHeight1 = DeviceConfig.Height * 0.7f - DeviceConfig.Height * 0.025f * 2f
            // shrink the start height by 1.2% and move it down by half of that
            val heightReduction = 0.012f * startHeight1
            // For example, 702 - 8.4 gives a start height of 693.6, and the top moves down by 4.2
            // to 31.2.
            startHeight = startHeight1 - heightReduction
            startWidth = startHeight * freeDrawWorkAreaRatio
            startLeft = (deviceWidth - startWidth) * 0.5f
            startTop = heightReduction * 0.5f + thumbMarginTop
            finalWidth = deviceHeight * freeDrawWorkAreaRatio
            finalLeft = (deviceWidth - finalWidth) / 2f
            finalRight = finalLeft + finalWidth
            startRight = startLeft + startWidth
            startBottom = thumbMarginTop + startHeight
        }
        // The X scale uses the width because free-draw images are not square.
        var finalScaleX = finalWidth / startWidth
        var finalScaleY = deviceHeight / startHeight
        // Pivot values are in pixels, so 0.5 anchors scaling at the top-left corner and the X/Y
        // animators move that corner directly.
        findViewById<GlideImageView>(ViewIds.expanded_image)?.pivotX = 0.5f
        findViewById<GlideImageView>(ViewIds.expanded_image)?.pivotY = 0.5f
        if (deviceHeight_DeviceWidth_RatioId == -1) {
            // For example, with a height of 1080 the preview is 736.4 px tall, at top 37.3, with a
            // scale of about 1.05 for square pages.
            finalHeight = (DeviceConfig.Height * 0.75 / 1.1f).toFloat()
            finalWidth = if (obj is LActFreeDrawObj) freeDrawWorkAreaRatio * finalHeight else finalHeight
            finalTop = DeviceConfig.Height / 28.98f
            finalScaleX = finalWidth / startWidth
            finalScaleY = finalHeight / startHeight
            finalLeft = (deviceWidth - finalWidth) / 2f
            finalRight = finalLeft + finalWidth
            finalBottom = finalTop + finalHeight
            // The image is placed at the end rect now so the zoom-out starts from there.
            findViewById<GlideImageView>(ViewIds.expanded_image).x = finalLeft
            findViewById<GlideImageView>(ViewIds.expanded_image).y = finalTop
            findViewById<GlideImageView>(ViewIds.expanded_image).scaleX = finalScaleX
            findViewById<GlideImageView>(ViewIds.expanded_image).scaleY = finalScaleY
        } else {
            // Otherwise the view is sized to the start rect, and scaling from 1 grows it.
            LayoutParamsHelper.initParams(findViewById<GlideImageView>(ViewIds.expanded_image), startWidth.toInt(), startHeight.toInt())
            if (nZoomIn) findViewById<GlideImageView>(ViewIds.expanded_image).y = startTop
        }

        val startRect = RectF(startLeft, startTop, startRight, startBottom)
        val finalRect = RectF(finalLeft, finalTop, finalRight, finalBottom)
        Logger.info(TAG, "zoomAnim deviceWidth:: ${DeviceConfig.Width}")
        Logger.info(TAG, "zoomAnim deviceHeight:: ${DeviceConfig.Height}")
        Logger.info(TAG, "zoomAnim startWidth:: $startWidth")
        Logger.info(TAG, "zoomAnim startHeight:: $startHeight")
        Logger.info(TAG, "zoomAnim finalWidth:: $finalWidth")
        Logger.info(TAG, "zoomAnim finalHeight:: $finalHeight")
        Logger.info(TAG, "zoomAnim finalScaleX:: $finalScaleX")
        Logger.info(TAG, "zoomAnim finalScaleY:: $finalScaleY")
        Logger.info(TAG, "zoomAnim startRect:: $startRect")
        Logger.info(TAG, "zoomAnim finalRect:: $finalRect")
        // The set waits 100 ms, then runs for 300 ms.
        zoomAnimSet = AnimatorSet()
        zoomAnimSet?.setDuration(300)
        zoomAnimSet?.setStartDelay(100)

        // Zoom-in fades the back button, arrows and title out, slides the thumb strip below the
        // screen and grows the image to the end rect.
        if (nZoomIn) {
            zoomAnimSet?.let {
                it.play(ObjectAnimator.ofFloat(findViewById<View>(ViewIds.back_btn), View.ALPHA, 0f).setDuration(300))
                    .with(ObjectAnimator.ofFloat(findViewById<View>(ViewIds.thumb_container), View.TRANSLATION_Y, deviceHeight).setDuration(300))
                    .with(ObjectAnimator.ofFloat(findViewById<View>(ViewIds.prev), View.ALPHA, 0f).setDuration(300))
                    .with(ObjectAnimator.ofFloat(findViewById<View>(ViewIds.next), View.ALPHA, 0f).setDuration(300))
                    .with(ObjectAnimator.ofFloat(findViewById<View>(ViewIds.side_title), View.ALPHA, 0f).setDuration(300))
                    .with(ObjectAnimator.ofFloat(findViewById<View>(ViewIds.expanded_image), View.X, startRect.left, finalRect.left))
                    .with(ObjectAnimator.ofFloat(findViewById<View>(ViewIds.expanded_image), View.Y, startRect.top, finalRect.top))
                    .with(ObjectAnimator.ofFloat(findViewById<View>(ViewIds.expanded_image), View.SCALE_X, 1f, finalScaleX))
                    .with(ObjectAnimator.ofFloat(findViewById<View>(ViewIds.expanded_image), View.SCALE_Y, 1f, finalScaleY))
            }
            // The zoom-in ends by opening the colouring or free-draw page for obj.
            zoomAnimSet?.addListener(DemoAnimatorListener(obj, this))
        } else {
            // Zoom-out reverses every zoom-in change and scales the image back to 1.
            zoomAnimSet?.let {
                it.play(ObjectAnimator.ofFloat(findViewById<View>(ViewIds.expanded_image), View.X, finalRect.left, startRect.left))
                    .with(ObjectAnimator.ofFloat(findViewById<View>(ViewIds.expanded_image), View.Y, finalRect.top, startRect.top))
                    .with(ObjectAnimator.ofFloat(findViewById<View>(ViewIds.expanded_image), View.SCALE_X, 1f))
                    .with(ObjectAnimator.ofFloat(findViewById<View>(ViewIds.expanded_image), View.SCALE_Y, 1f))
                    .with(ObjectAnimator.ofFloat(findViewById<View>(ViewIds.back_btn), View.ALPHA, 1f).setDuration(300))
                    .with(ObjectAnimator.ofFloat(findViewById<View>(ViewIds.thumb_container), View.TRANSLATION_Y, 0f).setDuration(300))
                    .with(ObjectAnimator.ofFloat(findViewById<View>(ViewIds.next), View.ALPHA, 1f).setDuration(300))
                    .with(ObjectAnimator.ofFloat(findViewById<View>(ViewIds.prev), View.ALPHA, 1f).setDuration(300))
                    .with(ObjectAnimator.ofFloat(findViewById<View>(ViewIds.side_title), View.ALPHA, 1f).setDuration(300))
            }

            zoomAnimSet?.addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {
                    ViewVisibilityUtils.showInvisibleView(findViewById<GlideImageView>(ViewIds.expanded_image), true)
                }

                // Shows the demo again, hides the expanded image, clears the zoom lock and
                // restores the click handlers that DemoAnimatorListener removed.
                override fun onAnimationEnd(animation: Animator) {
                    ViewVisibilityUtils.showInvisibleView(mDemoFragment?.view, true)
                    mDemoFragment?.zoomIn()
                    ViewVisibilityUtils.showInvisibleView(findViewById<GlideImageView>(ViewIds.expanded_image), false)
                    findViewById<GlideImageView>(ViewIds.expanded_image).alpha = 1f
                    isZoomAnimating = false
                    findViewById<View>(ViewIds.invisibleView)?.setOnClickListener(this@LearnChildDemoActivity)
                    findViewById<View>(ViewIds.back_btn)?.setOnClickListener(this@LearnChildDemoActivity)
                    findViewById<View>(ViewIds.prev)?.setOnClickListener(this@LearnChildDemoActivity)
                    findViewById<View>(ViewIds.next)?.setOnClickListener(this@LearnChildDemoActivity)
                }

                override fun onAnimationCancel(animation: Animator) {

                }

                override fun onAnimationRepeat(animation: Animator) {

                }

            })
        }
        zoomAnimSet?.interpolator = AccelerateDecelerateInterpolator()
        zoomAnimSet?.start()
    }

    /**
     * Launches the given item by type. Calls are ignored during a zoom. Non-downloadable items
     * lock the controls until onActivityResult. A null obj plays a sound and matches no branch.
     */
    override fun onDemoPlayBtnClicked(obj: Any?, haveZoomInEffect: Boolean) {
        if (isZoomAnimating) return
        if (obj != null && obj !is LearnActivityObj) toggleViewsTouchable(false)

        val isLearningAct = obj is LearnActivityObj
        if (isLearningAct) SoundService.playSound(
            this,
            R.raw.gamebuttonclicked
        )
        else {
            if (PackUtil.isCBPack(mPackObj?.type)) SoundPlayer.playSound(R.raw.game_click_memory)
            else if (PackUtil.isFreeDrawPack(mPackObj?.type)) SoundPlayer.playSound(R.raw.game_click_memory)
            else SoundService.playSound(
                this,
                R.raw.packplayselect
            )
        }
        when {
            isLearningAct -> {
                Logger.info(TAG, "onDemoPlayBtnClicked -> LearnActivityObj")
                showLoadingFragment(obj)
            }

            obj is LActTracingObj -> {
                Logger.info(TAG, "onDemoPlayBtnClicked -> LActTracingObj ${mThumbFragment.packs.size}")
                // Sprite texts come from the pack's activity entry with the same id, or null when
                // there is none.
                var spritesMap: HashMap<String, String>? = null
                spritesMap = mPackObj?.activities?.firstOrNull { it.id == obj.id }?.spritesTextMap

                val intent = Intent(this, TracingViewActivity::class.java)
                intent.putExtra("position", if (mThumbFragment.thumbAdapter != null) mThumbFragment.thumbAdapter!!.selPos else 0)
                intent.putExtra("learn_activity_obj", obj as Serializable?)
                intent.putExtra("sprites_activity_obj", spritesMap)
                intent.putExtra("learn_activity_objs", mThumbFragment.packs)
                intent.putExtra("learn_pack_type", mPackObj?.type)
                intent.putExtra("learn_pack_id", mPackObj?.id)
                intent.putExtra("bounce_animation", haveZoomInEffect)

                // Brings an existing tracing screen to the front rather than stacking a new one.
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)

                // An auto-opened single activity replaces this screen, so backing out of tracing
                // leaves the pack entirely.
                if(singleActivityAutoCall) {
                    startActivity(intent)
                    finish()
                }else {
                    startActivityForResult(intent, 901)
                }
            }

            obj is LActGameObj -> {
                Logger.info(TAG, "onDemoPlayBtnClicked -> LActGameObj")
                val demoFrag = mDemoFragment
                // Games start only when a DemoGameFragment is showing, and they receive its random
                // and used image lists.
                if (demoFrag != null && demoFrag is DemoGameFragment) {
                    val randImg = demoFrag.randImages
                    val usedImg = demoFrag.usedImages
                    val spritesMap = mPackObj?.activities?.firstOrNull { it.id == obj.id }?.spritesTextMap

                    val gameObj = obj.gameType
                    if (gameObj is LMemoryGameObj) {
                        ActivityNavigator.getInstance().setMemoryGameActivity(this, obj, randImg, usedImg, spritesMap)
                    } else if (gameObj is LMatchingGameObj) {
                        ActivityNavigator.getInstance().setMatchingGameActivity(this, obj, randImg, usedImg, spritesMap)
                    }
                }
            }

            obj is LActCBObj -> {
                Logger.info(TAG, "onDemoPlayBtnClicked -> LActCBObj")
                zoomAnim(true, obj, 0)
                // Initiation is recorded only for CB activities inside packs that are not CB
                // packs.
                if (!PackUtil.isCBPack(mPackObj?.type)) {
                    AnalyticsManager.getInstance().setEventName("Learning_Activities").setId(obj.id)
                        .setCategory("Activity FloodFill Initiated")
                        .setVariant(mPackObj?.id).startTracking()
                    ProgressTrackingTask().execute(obj.parentId, obj.id, obj.uniqueId, "Activity FloodFill Initiated")
                }
            }

            obj is LActFreeDrawObj -> {
                Logger.info(TAG, "onDemoPlayBtnClicked -> LActFreeDrawObj")
                zoomAnim(true, obj, 0)
            }
        }
    }

    /**
     * Handles a thumbnail selection; pending delayed callbacks are dropped first. The "create new"
     * free-draw item zooms straight into the editor. Colouring and free-draw packs change the
     * background pattern and rebuild the demo. Learning packs set a game or activity background
     * and rebuild the demo.
     */
    override fun onItemClick(nActivityId: Int, pos: Int, obj: Any) {
        mHandler.removeCallbacksAndMessages(null)

        if (obj is LActFreeDrawObj && pos == 0) {
            Logger.info(TAG, "onItemClick:: LActFreeDrawObj Create New")
            toggleViewsTouchable(false)
            zoomAnim(true, obj, 0)
            AnalyticsManager.getInstance().setEventName("Fun_Coloring")
                .setId("Free Draw")
                .setCategory("Create New")
                .setLocation("KidMode")
                .startTracking()
        } else if (PackUtil.isCBPack(mPackObj?.type) || PackUtil.isFreeDrawPack(mPackObj?.type)) {
            // Colouring packs use the activity's own colour at alpha 65. Free-draw packs ignore it
            // and step through the palette at alpha 102.
            var bgColor = PackUtil.getActivityBgColor(this, obj)
            var alpha = 102
            val resId: Int

            if (PackUtil.isCBPack(mPackObj?.type)) {
                alpha = 65
                resId = R.drawable.fn_color_bg_pattern
            } else {
                // Cycles 0..9: for example 3 becomes 4 and 9 becomes 0.
                if (freeDrawClickPos >= 9) freeDrawClickPos = 0
                else freeDrawClickPos++
                bgColor = Color.parseColor(freeDrawColorBg[freeDrawClickPos])
                resId = R.drawable.free_draw_pattern
            }
            Logger.info(TAG, "onItemClick:: isCBPack or isFreeDrawPack")
            Logger.debug("resetdemo", "::onitemclick$obj")
            applyPattern(alpha, bgColor, resId)
            resetDemo(obj)

            disablePreviousIcon(pos)
        } else {
            Logger.info(TAG, "onItemClick:: learning")
            if (obj is LActGameObj) {
                // The game background is read from <learning
                // dir>/<id>/Assets/Android/<difficulty>/, for example …/EASY/MemoryBg2.png. Other
                // memory difficulties add no folder, and game_bg is used when the file is missing.
                var path = LearningConstants.getLearningDir(this).toString() + File.separator + obj.id + "/Assets/Android/"
                val gameObj = obj.gameType
                if (gameObj is LMemoryGameObj) {
                    when (gameObj.difficulty) {
                        "MEDIUM" -> path += "MEDIUM/"
                        "EASY" -> path += "EASY/"
                        "HARD" -> path += "HARD/"
                        "EXTREME" -> path += "EXTREME/"
                        else -> {}
                    }
                    path += "MemoryBg2.png"
                    if (File(path).exists()) findViewById<CircledBgLayout>(ViewIds.bg).background =
                        Drawable.createFromPath(path)
                    else findViewById<CircledBgLayout>(ViewIds.bg).background =
                        ContextCompat.getDrawable(
                            this,
                            R.drawable.game_bg
                        )
                } else if (gameObj is LMatchingGameObj) {
                    when (gameObj.difficulty) {
                        "MEDIUM" -> path += "MEDIUM/"
                        "EASY" -> path += "EASY/"
                        "HARD" -> path += "HARD/"
                    }

                    path += "MatchingBg2.png"
                    if (File(path).exists()) findViewById<CircledBgLayout>(ViewIds.bg).background =
                        Drawable.createFromPath(path)
                    else findViewById<CircledBgLayout>(ViewIds.bg).background =
                        ContextCompat.getDrawable(
                            this,
                            R.drawable.game_bg
                        )
                }

                resetDemo(obj)
            } else {
                // Non-game learning activities get a faint white pattern over the activity colour.
                applyPattern(
                    5,
                    PackUtil.getActivityBgColor(this, obj),
                    R.drawable.pattern_white
                )
                resetDemo(obj)
                AnalyticsManager.getInstance().setEventName("Learning_Activities")
                    .setId(PackUtil.getActivityId(obj))
                    .setCategory("Activity Selection")
                    .setVariant(mPackObj?.id).startTracking()
            }

            disablePreviousIcon(pos)
        }
    }

    /**
     * Builds the demo for obj and stops all downloads first. A colouring demo already on screen is
     * refreshed in place for a colouring item. Otherwise the single activity of a one-activity
     * pack is opened directly, once. Any other item gets the demo fragment that matches its type.
     */
    private fun resetDemo(obj: Any?) {
        if(obj==null) return
        FileDownloadService.stop(this)

        var fragment: DemoLoadingFragment? = null

        val containerFrag = supportFragmentManager.findFragmentById(R.id.demo_container)
        val demoFrag = mDemoFragment

        if (containerFrag is DemoCbFragment && demoFrag != null && obj is LActCBObj) {
            demoFrag.refresh(obj)
        } else {
            // True when the first activity's parentId equals the literal here and the item is
            // tracing, or is the downloadable item of a one-activity pack; such packs never
            // auto-open.
            val isLessThanThreeActivity = ((mPackObj?.totalActSize == 1 && obj is LearnActivityObj) ||
                    obj is LActTracingObj) && mPackObj?.activities?.get(0)?.parentId == "CCTVTLACT3"
            // For example, totalActSize 1 with a tracing item auto-opens on its first reset and
            // never again, because singleActivityAutoCall stays set.
            val canAutoOpenActivity = mPackObj?.totalActSize == 1 && (obj is LearnActivityObj ||
                    obj is LActTracingObj)

            if (canAutoOpenActivity && !singleActivityAutoCall && !isLessThanThreeActivity) {
                singleActivityAutoCall = true
                if (obj is LearnActivityObj) downloadPack(obj)
                onDemoPlayBtnClicked(obj, true)
                updateSideTitleShadow(obj)
                return
            } else {
                // An item of any other type yields no fragment; the container is left as it is,
                // but mDemoFragment becomes null.
                fragment = when (obj) {
                    is LActCBObj -> {
                        val mode = mPackObj?.type ?: ""
                        DemoCbFragment.getInstance(obj, mode)
                    }

                    is LActGameObj -> {
                        DemoGameFragment.getInstance(obj)
                    }

                    is LActTracingObj -> {
                        DemoTracingFragment.getInstance(obj)
                    }

                    is LActFreeDrawObj -> {
                        DemoFreeDrawFragment.getInstance(obj)
                    }
                    is LActMixedGameObj -> {
                        DemoMixedGameFragment.getInstance(obj)
                    }
                    is LearnActivityObj -> {
                        // Downloadable items start their download as soon as their demo is built.
                        downloadPack(obj)
                        DemoTracingFragment2.getInstance(obj)
                    }
                    else -> null
                }
                mDemoFragment = fragment
                fragment?.let {
                    supportFragmentManager.beginTransaction().replace(R.id.demo_container, it).commitAllowingStateLoss()
                }
            }
        }

        updateSideTitleShadow(obj)
    }

    /**
     * -16777216 is 0xFF000000, opaque black.
     */
    private fun updateSideTitleShadow(nObj: Any?) {
        val textView = findViewById<View>(ViewIds.side_title) as CustomTextView?
        textView?.setShadow(-16777216)
    }

    override fun onResume() {
        // Set before super.onResume runs.
        AppState.IsStartBgMusic = true
        super.onResume()
        // Completes a refresh deferred while in the background, and reopens the item if the
        // download overlay is still up.
        if (resetActWhenResume) {
            val any = mThumbFragment.currPack
            Logger.debug("resetdemo", "::onresume")
            resetDemo(any)
            resetActWhenResume = false
            if (isFullScreenVisible()) autoNavigateToNextActivity(any)
        }
    }

    /**
     * Opens obj after 100 ms unless the activity has been destroyed by then.
     */
    private fun autoNavigateToNextActivity(obj: Any?) {
        if(obj==null) return
        mHandler.postDelayed(
            {
                if (isDestroyed) return@postDelayed
                Logger.debug("onAnimationEnd1", "::autoNavigateToNextActivity")
                onDemoPlayBtnClicked(obj, true)
            }, 100
        )
    }

    /**
     * Both values are read back by initSavedState when the activity is recreated.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putString("com.syvinor.tamil.constant.key.string_id", VideoLibrary.getInstance().getmBaseLearningUrl())
        outState.putInt("position", mThumbFragment.currentPosition)
        super.onSaveInstanceState(outState)
    }

    override fun onStop() {
        super.onStop()

        // Teardown runs here only when the activity is really finishing, so a plain stop keeps the
        // receiver and observers.
        if(isFinishing) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mDownloadReceiver)
            mActVM?.updateData?.removeObservers(this)
            mActVM?.updateDatas?.removeObservers(this)
            mActVM?.addData?.removeObservers(this)
            mActVM?.addDatas?.removeObservers(this)
            mHandler.removeCallbacksAndMessages(null)
            mPackObj = null
            mDemoFragment = null
            mPackWatchVM?.mFileData?.removeObservers(this)
            mPackWatchVM?.stop()
            mPackWatchVM = null
            mActVM = null
            findViewById<CircledBgLayout>(ViewIds.bg)?.background = null
        }
    }

    override fun onDestroy() {
        // Also covers the case where onStop ran without isFinishing being true.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mDownloadReceiver)
        super.onDestroy()
    }

    /**
     * Queues the download. "Download Initiated" is recorded only when the preferences hold no key
     * for the item id, and any exception from queueing or tracking is swallowed.
     */
    private fun downloadPack(obj: LearnActivityObj){
        try {
            FileDownloadService.addToQueue(this, obj.downloadObj)
            if(!PreferenceData.getInstance().IsKeyContains(obj.id)){
                AnalyticsManager.getInstance().setEventName("Learning_Download").setId(obj.id)
                    .setCategory("Download Initiated")
                    .setVariant(mPackObj?.id).setLocation("KidMode").startTracking()
            }
        } catch (ignored: Exception) {}
    }

    /**
     * Random.nextLong(10) gives a delay from 0 to 9 ms.
     */
    private fun automation() {
        mHandler.postDelayed(runnable, Random.nextLong(10))
    }

    /**
     * Builds a screen-sized ARGB bitmap, hands it to the native holder and recycles the Java
     * bitmap. It then tiles pattern over bgColor at the given alpha as the background.
     */
    private fun applyPattern(alpha: Int, bgColor: Int, pattern: Int) {
        val bg = Bitmap.createBitmap(
            DeviceConfig.Width,
            DeviceConfig.Height, Bitmap.Config.ARGB_8888
        )
        // storeBitmap must run before recycle; tiles1 receives the bitmap from bitmapAndFree.
        jniBitmapHolder.storeBitmap(bg)
        bg.recycle()
        val frameLayout = findViewById<CircledBgLayout?>(ViewIds.bg)
        if (frameLayout != null) frameLayout.background = BackgroundDrawer.tiles1(
            alpha,
            this, bgColor, jniBitmapHolder.bitmapAndFree, pattern
        )
    }

    companion object {
        const val TAG = "LearnChildActivity111"
    }

  /**
   * Drives the zoom-in. At the start it sets isZoomAnimating, hides the demo, shows the expanded
   * image and removes the click handlers. At the end it opens the colouring screen, or the
   * free-draw editor with request 903 for the "NEW" item and 902 for existing drawings.
   */
  class DemoAnimatorListener(private val obj: Any?, private val activity: LearnChildDemoActivity) : Animator.AnimatorListener {
    override fun onAnimationRepeat(animation: Animator) {}
    override fun onAnimationEnd(animation: Animator) {
      if (obj is LActCBObj) {
        ActivityNavigator.getInstance().setLearnCbActivity(activity, activity.mPackObj?.type, obj)
      } else if (obj is LActFreeDrawObj) {
        if (obj.id == "NEW") ActivityNavigator.getInstance().setLearnFreeDrawActivity(activity, obj, 903) else ActivityNavigator.getInstance().setLearnFreeDrawActivity(activity, obj, 902)
      }

    }

    override fun onAnimationStart(animation: Animator) {
      activity.isZoomAnimating = true
      ViewVisibilityUtils.showInvisibleView(activity.mDemoFragment?.view, false)
      ViewVisibilityUtils.showHideView(activity.findViewById<GlideImageView>(ViewIds.expanded_image), true)
      // Without handlers, taps cannot start navigation mid-zoom; the zoom-out listener reattaches
      // them.
      activity.findViewById<View>(ViewIds.invisibleView)?.setOnClickListener(null)
      activity.findViewById<ImageView>(ViewIds.back_btn)?.setOnClickListener(null)
      activity.findViewById<ImageView>(ViewIds.prev)?.setOnClickListener(null)
      activity.findViewById<ImageView>(ViewIds.next)?.setOnClickListener(null)
    }

    override fun onAnimationCancel(animation: Animator) {}

  }
}
