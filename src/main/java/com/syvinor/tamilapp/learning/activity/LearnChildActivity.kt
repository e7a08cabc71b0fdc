/*
 * Shows the grid or row of learning packs and, on a first visit when the intro is enabled, plays
 * an intro video with a matching intro sound before revealing the list. Pack data and per-pack
 * colours arrive from LearningPackViewModel LiveData into learnPacks and mInitialBgColors, and
 * each pack emission rebuilds the adapter and layout manager. In the intro path, the list and
 * header stay hidden until onVideoCompleted starts the title animation and postEnterAnimation
 * slides them in. The end of that reveal records isVideoAnimationFinished, which is saved with the
 * base learning URL across recreation. Lifecycle callbacks pause and release the player and title
 * animation, and onResume triggers a once-a-day activity upload.
 */
package com.syvinor.tamilapp.learning.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.media.MediaPlayer
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.learning.packmigration.PackMigrationLoader
import appstate.AppState
import callbacks.BaseListener
import com.syvinor.tamilapp.R
import com.syvinor.tamilapp.activity.AppBaseActivity
import com.syvinor.tamilapp.application.AppController
import com.syvinor.tamilapp.coloringbook.customview.IconClickListener
import com.syvinor.tamilapp.customview.CommonHeader
import com.syvinor.tamilapp.games.Utility.SoundPlayer
import com.syvinor.tamilapp.games.Utility.ViewVisibilityUtils
import com.syvinor.tamilapp.learning.adapter.LearnPackAdapter
import com.syvinor.tamilapp.learning.customview.LearningTitleAnimView
import com.syvinor.tamilapp.learning.customview.ZoomPlayerView_v2
import com.syvinor.tamilapp.learning.model.LearnPackObj
import com.syvinor.tamilapp.learning.service.FileDownloadService
import com.syvinor.tamilapp.learning.viewmodel.LearningPackViewModel
import com.syvinor.tamilapp.manager.ActivityNavigator
import com.syvinor.tamilapp.manager.AnalyticsManager
import com.syvinor.tamilapp.model.VideoLibrary
import com.syvinor.tamilapp.nativejnibridge.JniBitmapHolder
import com.syvinor.tamilapp.roomdb.progressreportdb.TrackActivityUploadTask
import com.syvinor.tamilapp.utility.BackgroundMusicPlayer
import com.syvinor.tamilapp.utility.DeviceConfig
import com.syvinor.tamilapp.utility.NetworkUtils
import com.syvinor.tamilapp.utility.PreferenceData
import com.google.android.exoplayer2.ui.StyledPlayerView
import logging.ActivityState
import logging.Logger
import localization.LanguageUtils
import listeners.ItemClickListener

class LearnChildActivity : AppBaseActivity(), ItemClickListener<LearnPackObj>,
    LoaderManager.LoaderCallbacks<Any>, IconClickListener, LearningTitleAnimView.AnimationCallback, CommonHeader.HeaderCallback,
    ZoomPlayerView_v2.VideoStateCallback, BaseListener {
    private val mTag: String = "LearningActivity"
    private var mPackVM: LearningPackViewModel? = null
    /**
     * Filled in place by mActsObserver, and this same list instance is passed to each new
     * LearnPackAdapter.
     */
    private var learnPacks: ArrayList<LearnPackObj> = ArrayList()
    /**
     * Copied from VideoLibrary in init and written to outState, so a recreated activity restores
     * it into VideoLibrary before init reads it again.
     */
    private var _mTmpLearnBaseUrl: String? = null
    private val jniBitmapHolder = JniBitmapHolder()
    /**
     * Indexed by pack position in onItemClick; entries are appended on every colour emission and
     * cleared only in onDestroy.
     */
    private var mInitialBgColors: ArrayList<Int> = ArrayList<Int>()
    private var mAdapter: LearnPackAdapter? = null
    /**
     * Intro sound kept in step with the video by the onVideo* callbacks; it stays null when the
     * intro is disabled.
     */
    private var mIntroSoundMP: MediaPlayer? = null
    /**
     * Read once at construction; initSavedState may overwrite it from saved state before init uses
     * it.
     */
    private var isVideoAnimationEnabled = LanguageUtils.isFunLearningAnimNeedToShow
    /**
     * Starts true when the intro is disabled, so the resume checks never touch the video and
     * onResume sets the music flag at once.
     */
    private var isVideoAnimationFinished = !isVideoAnimationEnabled

    /**
     * Launches the home screen in a new task, which backgrounds the app without finishing this
     * activity.
     */
    override fun OnDialogDownloadBtnClickListener(Btn_index: Int) {
        val intent = Intent(Intent.ACTION_MAIN)
        intent.addCategory(Intent.CATEGORY_HOME)
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
    }

    override fun OnCancelBtnClickListener(Btn_index: Int) {
    }

    override fun onBackPressed() {
        finish()
    }

    /**
     * initAnimViews shows the progress view before the LiveData observers are attached, and
     * mActsObserver hides it once packs arrive.
     */
    private fun init() {
        _mTmpLearnBaseUrl = VideoLibrary.getInstance().getmBaseLearningUrl()

        (findViewById<View?>(R.id.common_header_layout) as CommonHeader?)?.setLogoVisibility(true)
        (findViewById<View?>(R.id.common_header_layout) as CommonHeader?)?.setLeftIconVisibility(
            R.drawable.game_selector_backbutton
        )
        (findViewById<View?>(R.id.common_header_layout) as CommonHeader?)?.setRightIconVisibility(
            R.drawable.selector_progress_report,
            "",
            R.drawable.selector_my_activites,
            ""
        )

        initAnimViews()
        mPackVM = ViewModelProvider(this).get(LearningPackViewModel::class.java)
        mPackVM?.packDatas?.observe(this, mActsObserver);
        mPackVM?.bgColorDatas?.observe(this, mInitialColorsObserver)
        mPackVM?.loadActivities()
        // Starts loader id 200 with this activity as callbacks, so onCreateLoader supplies a
        // PackMigrationLoader.
        runOnUiThread { loader(200, null, this@LearnChildActivity) }

    }

    /**
     * Each emission hides the progress view, replaces the pack list (null becomes empty), and
     * rebuilds the adapter and layout manager.
     */
    private val mActsObserver = Observer<List<LearnPackObj>?> { data ->
        ViewVisibilityUtils.showHideView(findViewById(R.id.progress), false)
        learnPacks.clear();
        learnPacks.addAll(data.orEmpty())
        initChildModule()
    }

    /**
     * Appends rather than replaces, so colours from repeated emissions accumulate after earlier
     * ones.
     */
    private val mInitialColorsObserver = Observer<List<Int>?> { data ->
        mInitialBgColors.addAll(data.orEmpty())
    }

    @SuppressLint("ResourceType")
    private fun initAnimViews() {
        // is_mobile is a boolean resource; the value is null only if resources is null, which then
        // counts as not mobile.
        var mIsMobile: Boolean? = resources?.run { getBoolean(R.bool.is_mobile) }
        ViewVisibilityUtils.showHideView(findViewById(R.id.progress), true)
        // The final Y offset is a fraction of screen height, e.g. on mobile with ratio 2.1 and
        // Height 1080 it is 0.23 * 1080 = 248 px; on a tablet with ratio 1.33 and Height 1600 it
        // is 0.150 * 1600 = 240 px.
        findViewById<LearningTitleAnimView?>(R.id.titleAnimView)
            ?.setCallback(this)
            ?.setText(getString(R.string.bubble_anim_learn_title), 0)
            ?.setAnimateTopDelay(1300)
            ?.setViewFinalYOffset((DeviceConfig.Height * (if (mIsMobile == true) (if (DeviceConfig.DeviceRatio >= 2.0f) 0.23f else 0.245f) else if (DeviceConfig.DeviceRatio > 1.5) 0.225f else 0.150f)).toInt())

        // Intro path: the video is shown, the list and header are made invisible, and header
        // callbacks stay unset until postEnterAnimation ends, so header icons do nothing during
        // the intro.
        if (isVideoAnimationEnabled) {
            ViewVisibilityUtils.showHideView(findViewById<ZoomPlayerView_v2>(R.id.videoView), true)
            ViewVisibilityUtils.showInvisibleView(findViewById(R.id.childRecycler), false)
            ViewVisibilityUtils.showInvisibleView(findViewById(R.id.common_header_layout), false)
            // Pushes the list a full screen height down so postEnterAnimation can slide it back to
            // 0.
            findViewById<RecyclerView?>(R.id.childRecycler)?.translationY = DeviceConfig.Height.toFloat()
            // Hide the header parts until the intro video has finished
            findViewById<CommonHeader?>(R.id.common_header_layout)?.post {
                // The posted block runs after layout, when the header height is known, and may run
                // after the activity has gone, hence the check.
                if (!this@LearnChildActivity.isDestroyed && !this@LearnChildActivity.isFinishing) {
                    findViewById<CommonHeader?>(R.id.common_header_layout)?.findViewById<ImageView>(R.id.id_ch_back)?.alpha = 0f
                    // Moves the logo up by the header's height (0 if missing); postEnterAnimation
                    // animates it back to 0.
                    findViewById<CommonHeader?>(R.id.common_header_layout)?.findViewById<ImageView>(R.id.id_ch_logo)?.translationY = -(findViewById<CommonHeader?>(R.id.common_header_layout)?.height ?: 0).toFloat()
                    findViewById<CommonHeader?>(R.id.common_header_layout)?.findViewById<View>(R.id.id_ch_right)?.alpha = 0f
                    findViewById<CommonHeader?>(R.id.common_header_layout)?.findViewById<View>(R.id.id_ch_right_start)?.alpha = 0f
                    findViewById<View?>(R.id.progress)?.alpha = 0f
                }
            }

            // MediaPlayer.create can return null, and every later use of mIntroSoundMP is
            // null-safe.
            mIntroSoundMP = MediaPlayer.create(this, R.raw.fun_tamil_learning_intro)
            findViewById<ZoomPlayerView_v2>(R.id.videoView)?.zoom()
                ?.setVideoAssetName("fun_tamil_learning_video5.mp4")
                ?.setonCompletedListener(this@LearnChildActivity)
                ?.initPlayer()
                ?.play()
        } else {
            (findViewById<View?>(R.id.common_header_layout) as CommonHeader?)?.setCallbackListener(this)
            // Without the intro, header callbacks are set at once and the title animation starts
            // with false instead of waiting for onVideoCompleted.
            findViewById<LearningTitleAnimView?>(R.id.titleAnimView)?.startAnimation(false)
        }
    }

    private fun initChildModule() {
        mAdapter = LearnPackAdapter(this, learnPacks, this@LearnChildActivity)
        var mIsMobile: Boolean? = resources?.run { getBoolean(R.bool.is_mobile) }
        // Divisor for item size: e.g. Width 1920 on mobile gives 1920 / 2.680 = 716 px, and on a
        // tablet with ratio 1.33 gives 1920 / 3.150 = 609 px.
        val mSizeValue = if (mIsMobile == true || DeviceConfig.DeviceRatio > 1.5) 2.680 else 3.150
        var itemSize = (DeviceConfig.Width / mSizeValue).toInt();
        mAdapter?.setItemSize(itemSize, true)

        var layoutManager: LinearLayoutManager? = null
        // Mobile or wide screens get a single horizontal row; other screens get a two-row
        // horizontal grid.
        layoutManager = if (mIsMobile == true || DeviceConfig.DeviceRatio > 1.5) LinearLayoutManager(
            this,
            LinearLayoutManager.HORIZONTAL,
            false
        ) else GridLayoutManager(
            this,
            2, LinearLayoutManager.HORIZONTAL, false
        )

        findViewById<RecyclerView?>(R.id.childRecycler)?.setLayoutManager(layoutManager)
        findViewById<RecyclerView?>(R.id.childRecycler)?.setHasFixedSize(true)
        findViewById<RecyclerView?>(R.id.childRecycler)?.setAdapter(mAdapter)
        // The list is still bound while offline; only a snackbar warns the user.
        if (!NetworkUtils.getInstance().checkInternetConnection(AppController.getInstance()))
            showSnackBar(getString(R.string.no_internet_msg), ContextCompat.getColor(this, R.color.clr_flag_english_dd))
    }

    override fun onItemClick(resId: Int, clickPos: Int, data: LearnPackObj) {
        var color = 0;
        // Equivalent to clickPos being within the colour list; otherwise the colour stays 0, e.g.
        // 3 colours and clickPos 3 gives 0.
        if (!mInitialBgColors.isEmpty() && (mInitialBgColors.size - 1) >= clickPos)
            color = mInitialBgColors.get(clickPos)
        Logger.logDebug("LearnPackObj onItemClick", "::${data.type}")
        // Opens the pack screen with request code 20195; onActivityResult has no branch for that
        // code, so only a 1805 result code has an effect.
        ActivityNavigator.getInstance().setLearnChildPacksActivity(this, data, color, 20195)
    }

    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_learn_child)
        // Must run before init so init reads the restored base URL from VideoLibrary and a
        // finished intro is not replayed.
        initSavedState(savedInstanceState)
        init()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putString("com.syvinor.tamil.constant.key.string_id", _mTmpLearnBaseUrl)
        // This literal must match PARAM_IS_VIDEO_ANIMATION_FINISHED, which initSavedState reads
        // back.
        outState.putBoolean("com.syvinor.tamilapp.isVideoAnimationFinished", isVideoAnimationFinished)
        super.onSaveInstanceState(outState)
    }

    protected override fun onResume() {
        // Set before super.onResume, and stays false while the intro has not finished.
        AppState.IsStartBgMusic = isVideoAnimationFinished
        super.onResume()
        // onStart does the same restart when ActivityState reports active, so that flag decides
        // which callback restarts the title and video.
        if (!ActivityState.INSTANCE.isActive()) {
            findViewById<LearningTitleAnimView?>(R.id.titleAnimView)?.start()
            // initPlayer comes first because onPause or onStop released the player; it resumes
            // only for an unfinished, not yet completed intro.
            if (!this.isVideoAnimationFinished && (findViewById<ZoomPlayerView_v2?>(R.id.videoView)?.isCompleted == false)) findViewById<ZoomPlayerView_v2?>(R.id.videoView)?.initPlayer()?.resume()
        }
        // Runs on every resume; checkAndUpdateTrackActivityToServer throttles the upload itself.
        checkAndUpdateTrackActivityToServer()
    }

    override fun onStart() {
        super.onStart()
        if (ActivityState.INSTANCE.isActive()) {
            findViewById<LearningTitleAnimView?>(R.id.titleAnimView)?.start()
            if (!this.isVideoAnimationFinished && (findViewById<ZoomPlayerView_v2?>(R.id.videoView)?.isCompleted == false)) findViewById<ZoomPlayerView_v2?>(R.id.videoView)?.initPlayer()?.resume()
        }
    }

    protected override fun onPause() {
        super.onPause()
        // The intro sound pauses whatever the ActivityState value is, while the video is released
        // only in the branch matching that value.
        mIntroSoundMP?.pause()
        if (!ActivityState.INSTANCE.isActive()) {
            findViewById<ZoomPlayerView_v2?>(R.id.videoView)?.pause()?.releasePlayer()
            findViewById<LearningTitleAnimView?>(R.id.titleAnimView)?.stop()
        }
    }

    override fun onStop() {
        super.onStop()
        // Mirrors onPause: releases the player and stops the title here only when ActivityState
        // reports active.
        if (ActivityState.INSTANCE.isActive()) {
            findViewById<ZoomPlayerView_v2?>(R.id.videoView)?.pause()?.releasePlayer()
            findViewById<LearningTitleAnimView?>(R.id.titleAnimView)?.stop()
        }
    }



    override fun onCreateLoader(Id: Int, paramBundle: Bundle?): Loader<Any> {
        // The Id argument only appears in the log; every id gets a PackMigrationLoader.
        Logger.logInfo(mTag, "Loader timing:: onCreateLoader " + Id + " " + System.currentTimeMillis())
        return PackMigrationLoader(this)
    }

    override fun onLoaderReset(loader: Loader<Any>) {
    }

    override fun onLoadFinished(loader: Loader<Any>, data: Any?) {
    }

    protected override fun onDestroy() {
        super.onDestroy()
        jniBitmapHolder.freeBitmap()
        mIntroSoundMP?.release()
        mIntroSoundMP = null
        // Frees the title view's animation resources and stops FileDownloadService for this
        // context.
        findViewById<LearningTitleAnimView?>(R.id.titleAnimView)?.destroy()
        FileDownloadService.stop(this)
        (findViewById<View?>(R.id.bg) as ImageView?)?.background = null
        learnPacks.clear()
        mInitialBgColors.clear()
        mAdapter = null;
        findViewById<RecyclerView?>(R.id.childRecycler)?.setAdapter(null)
        _mTmpLearnBaseUrl = null
        // Detaches the pack observer and drops the view model reference; the colour observer stays
        // tied to this lifecycle.
        mPackVM?.packDatas?.removeObservers(this)
        mPackVM = null
    }

    /**
     * Used both for normal completion and by onVideoError; it releases the player and starts the
     * title animation with true.
     */
    override fun onVideoCompleted() {
        Logger.logInfo(mTag, "onVideoCompleted")
        findViewById<ZoomPlayerView_v2?>(R.id.videoView)?.releasePlayer()
        findViewById<LearningTitleAnimView?>(R.id.titleAnimView)?.bringToFront()
        // The same video view is reached through the StyledPlayerView API, and a transparent
        // shutter lets the background show once playback stops.
        findViewById<StyledPlayerView?>(R.id.videoView)?.setShutterBackgroundColor(Color.TRANSPARENT)
        findViewById<LearningTitleAnimView?>(R.id.titleAnimView)?.startAnimation(true)
    }

    override fun onVideoPaused() {
        mIntroSoundMP?.pause()
    }

    override fun onVideoResumed() {
        // Reads the player's current position in milliseconds, or 0 when there is no player; e.g.
        // video at 3200 ms makes the intro sound seek to 3200 ms so both resume together.
        val seekT: Int = (findViewById<StyledPlayerView?>(R.id.videoView)?.run { player }).let { player -> (if (player != null) player!!.getCurrentPosition() else 0).toInt() }
        mIntroSoundMP?.seekTo(seekT)
        mIntroSoundMP?.start()
    }

    override fun onVideoStarted() {
        mIntroSoundMP?.start()
        Logger.logInfo(mTag, "onVideoStarted")
    }

    /**
     * On error the intro sound is discarded and the flow continues as if the video had completed,
     * so the list is still revealed.
     */
    override fun onVideoError() {
        Logger.logInfo(mTag, "onVideoError")
        mIntroSoundMP?.stop()
        mIntroSoundMP?.release()
        mIntroSoundMP = null
        onVideoCompleted()
    }

    override fun onLeftStartIconClicked() {
        SoundPlayer.playSound(R.raw.gamebuttonclicked)
        onBackPressed()
    }

    override fun onLeftIconClicked() {
        onBackPressed()
    }

    override fun onRightEndIconClicked() {
        SoundPlayer.playSound(R.raw.gamebuttonclicked)
        // Opens the parental screen with code 1802; onRightIconClicked does the same.
        ActivityNavigator.getInstance().setParentalActivity(this@LearnChildActivity, false, 1802)
    }

    override fun onRightStartIconClicked() {
        SoundPlayer.playSound(R.raw.gamebuttonclicked)
        AnalyticsManager.getInstance().setEventName("Learning_UI_Action").setId("My Activity").setCategory("Fun Learning").startTracking()
        ActivityNavigator.getInstance().setMyActivities(this)
    }

    override fun onRightIconClicked() {
        SoundPlayer.playSound(R.raw.gamebuttonclicked)
        ActivityNavigator.getInstance().setParentalActivity(this@LearnChildActivity, false, 1802)
    }

    /**
     * Called once the intro video and title animation are done: it hides the video and fades or
     * slides the header parts, progress view and list into place over 500 ms after a 10 ms delay.
     */
    @SuppressLint("ResourceType")
    override fun postEnterAnimation() {
        ViewVisibilityUtils.showInvisibleView(findViewById<ZoomPlayerView_v2>(R.id.videoView), false)
        ViewVisibilityUtils.showInvisibleView(findViewById(R.id.childRecycler), true)
        ViewVisibilityUtils.showInvisibleView(findViewById(R.id.common_header_layout), true)
        // The progress view is shown again only if it was still marked visible, i.e. packs had not
        // yet arrived.
        if (ViewVisibilityUtils.WidgetVisible(findViewById(R.id.progress))) ViewVisibilityUtils.showInvisibleView(findViewById(R.id.progress), true)

        findViewById<RecyclerView?>(R.id.childRecycler)?.animate()?.translationY(0f)?.setDuration(500)?.setStartDelay(10)?.start()

        findViewById<CommonHeader?>(R.id.common_header_layout)
            ?.findViewById<ImageView>(R.id.id_ch_back)
            ?.animate()
            ?.alpha(1f)
            ?.setDuration(500)
            ?.setStartDelay(10)
            ?.start()

        findViewById<CommonHeader?>(R.id.common_header_layout)
            ?.findViewById<ImageView>(R.id.id_ch_logo)
            ?.animate()
            ?.translationY(0f)
            ?.setDuration(500)
            ?.setStartDelay(10)
            ?.start()

        findViewById<CommonHeader?>(R.id.common_header_layout)
            ?.findViewById<View>(R.id.id_ch_right)
            ?.animate()
            ?.alpha(1f)
            ?.setDuration(500)
            ?.setStartDelay(10)
            ?.start()

        findViewById<View?>(R.id.progress)
            ?.animate()
            ?.alpha(1f)
            ?.setDuration(500)
            ?.setStartDelay(10)
            ?.start()

        // Only this last animation carries the end action, so the finished flag and header
        // callbacks are set after the reveal completes.
        findViewById<CommonHeader?>(R.id.common_header_layout)
            ?.findViewById<View>(R.id.id_ch_right_start)
            ?.animate()
            ?.alpha(1f)
            ?.setDuration(500)
            ?.setStartDelay(10)
            ?.withEndAction(Runnable {
                this.isVideoAnimationFinished = true
                // Clears the shared LanguageUtils flag, so later openings of this screen start
                // with the intro disabled.
                LanguageUtils.isFunLearningAnimNeedToShow = !this.isVideoAnimationFinished
                if (AppState.IsAppInForeground) {
                    BackgroundMusicPlayer.getInstance().resumeMusic(this)
                }
                (findViewById<View?>(R.id.common_header_layout) as CommonHeader?)?.setCallbackListener(this)
            })?.start()
    }

    /**
     * getting request code and starting respective activity
     */

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Logger.logDebug(mTag, "onActivityResult LChild " + requestCode + ", resultCode -> " + resultCode + ", mlist ->" + learnPacks)
        // For request 20192, a 1802 result opens the progress report with an analytics event.
        if (requestCode == 20192 && resultCode != 1805
        ) {
            if (resultCode == 1802) {
                AnalyticsManager.getInstance().setEventName("Learning_UI_Action").setId("Progress Report").setCategory("Fun Learning").startTracking()
                ActivityNavigator.getInstance().setProgressActivity(this)
            }
        }
        Logger.logInfo("devuser" + requestCode, "success1805")
        // A 1805 result opens settings whatever the request code was.
        if (resultCode == 1805) {
            Logger.logInfo("devuser", "success")
            ActivityNavigator.getInstance().setSettingsActivity(this)
        }

    }


    /**
     * Runs only on recreation; restoring the finished flag also switches off
     * isVideoAnimationEnabled, so a recreated screen skips the intro once it has finished.
     */
    private fun initSavedState(paramBundle: Bundle?) {
        if (paramBundle == null) return
        if (paramBundle.containsKey("com.syvinor.tamil.constant.key.string_id")) VideoLibrary.getInstance().setmBaseLearningUrl(paramBundle.getString("com.syvinor.tamil.constant.key.string_id"))
        if (paramBundle.containsKey(PARAM_IS_VIDEO_ANIMATION_FINISHED)) {
            isVideoAnimationFinished = paramBundle.getBoolean(PARAM_IS_VIDEO_ANIMATION_FINISHED, false)
            LanguageUtils.isFunLearningAnimNeedToShow = !this.isVideoAnimationFinished
            isVideoAnimationEnabled = !this.isVideoAnimationFinished
        }
    }

    private fun checkAndUpdateTrackActivityToServer() {
        // Offline resumes neither upload nor change the stored timestamp.
        if (!NetworkUtils.getInstance().checkInternetConnection(this)) return
        val _mKeyTrackActivityUploadTime = "***trackactivitytimestamkey*&&&*"
        var isCanUpload = false
        if (PreferenceData.getInstance().IsKeyContains(_mKeyTrackActivityUploadTime)) {
            // Upload at most once a day
            val presentTime = System.currentTimeMillis()
            val lastUploadTime: Long = PreferenceData.getInstance().getTimeStamp(_mKeyTrackActivityUploadTime)
            // Integer division by one day, so this is true only after a full 24 hours, e.g. 23 h
            // since the last upload gives 0 and skips, and 25 h gives 1 and uploads.
            if ((presentTime - lastUploadTime) / (1000L * 60 * 60 * 24) > 0) {
                // Need to Upload
                PreferenceData.getInstance().setTimeStamp(_mKeyTrackActivityUploadTime, System.currentTimeMillis())
                isCanUpload = true
            }
        } else {
            // The first run with no stored timestamp always uploads and starts the daily window.
            PreferenceData.getInstance().setTimeStamp(_mKeyTrackActivityUploadTime, System.currentTimeMillis())
            isCanUpload = true
        }
        // upload the Data to server
        if (isCanUpload) {
            val task = TrackActivityUploadTask()
            task.execute()
        }
    }

    companion object {
        /**
         * Bundle key for the finished intro flag, read in initSavedState.
         */
        const val PARAM_IS_VIDEO_ANIMATION_FINISHED = "com.syvinor.tamilapp.isVideoAnimationFinished"
    }
}
