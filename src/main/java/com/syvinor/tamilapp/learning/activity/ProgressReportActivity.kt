/*
 * Shows a progress report for learning packs, one pack at a time, with a grid of the pack's
 * activities, a per-pack progress bar and an overall progress bar. On create it loads and sorts
 * the pack list from a plist file, builds the adapter and colour animators from the first pack's
 * theme, then on an IO coroutine reads new-activity ids and completed progress rows and returns to
 * the main thread to theme the current pack and total the progress. Next and prev taps or swipes
 * move mActPos and call refreshTheme, which animates every themed surface to the new pack's
 * colours, refills the shared activity list and recounts completion. An activity counts as done
 * when a progress row matches its activity, parent and unique ids. onDestroy cancels the scope and
 * releases the animators and swipe listeners.
 */
package com.syvinor.tamilapp.learning.activity

import swipe.RecyclerSwipeListener
import swipe.SwipeListener
import swipe.SwipeListener.Callback as SwipeCallback
import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.os.Bundle
import android.os.SystemClock
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.syvinor.tamilapp.R
import com.syvinor.tamilapp.activity.AppBaseActivity
import com.syvinor.tamilapp.animation.ColorAnimator
import com.syvinor.tamilapp.customview.CustomTextView
import com.syvinor.tamilapp.games.Utility.ViewVisibilityUtils
import com.syvinor.tamilapp.learning.adapter.ProgressAdapter
import com.syvinor.tamilapp.learning.customview.GlideImageView
import com.syvinor.tamilapp.learning.manager.LearningConstants
import com.syvinor.tamilapp.learning.model.LActGameObj
import com.syvinor.tamilapp.learning.model.LConfigObj
import com.syvinor.tamilapp.learning.model.LNewPackObj
import com.syvinor.tamilapp.learning.model.LearnActivityObj
import com.syvinor.tamilapp.learning.model.LearnPackObj
import com.syvinor.tamilapp.learning.model.PlistObj
import com.syvinor.tamilapp.learning.util.PackUtil
import com.syvinor.tamilapp.learning.viewmodel.LearningPackViewModel
import com.syvinor.tamilapp.manager.ActivityNavigator
import com.syvinor.tamilapp.manager.FileManager
import com.syvinor.tamilapp.manager.LayoutParamsHelper
import com.syvinor.tamilapp.model.VideoLibrary
import com.syvinor.tamilapp.roomdb.AppDatabase
import com.syvinor.tamilapp.roomdb.progressreportdb.ProgressReport
import com.syvinor.tamilapp.service.SoundService
import com.syvinor.tamilapp.utility.CornerMask
import com.syvinor.tamilapp.utility.DeviceConfig
import com.syvinor.tamilapp.utility.PreferenceData
import com.google.gson.Gson
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging.ActivityState
import logging.DrawableFactory
import logging.Logger
import localization.LanguageUtils
import ui.resources.ViewIds
import decoration.SpaceItemDecoration

class ProgressReportActivity : AppBaseActivity(), View.OnClickListener,
    SwipeCallback {

    /**
     * Filled by initNewPacks on the IO coroutine from the "latest_learning" preference; stays
     * empty when that key is absent.
     */
    private val newActivityIds = ArrayList<LNewPackObj>()
    /**
     * Base learning URL captured at init; onSaveInstanceState writes it out and initSavedState
     * puts it back into VideoLibrary before the next init.
     */
    private var _mTmpLearnBaseUrl: String? = null
    /**
     * Packs in the order returned by LearningPackViewModel.sortPacks; mActPos indexes into this
     * list.
     */
    private var mPackObjs = ArrayList<LearnPackObj>()
    /**
     * The same list instance is handed to ProgressAdapter, so refreshTheme clears and refills it
     * in place rather than replacing it, then notifies the adapter.
     */
    private val mActObjs = ArrayList<Any>()
    /**
     * Loaded once in the init coroutine; while it is null every completion check falls back to
     * false, so counts read zero.
     */
    var packCompletedList: List<ProgressReport>? = null
    var mAdapter: ProgressAdapter? = null
    /**
     * Index of the shown pack; next wraps it from the last pack back to 0, prev stops at 0.
     */
    var mActPos = 0
    /**
     * Time of the last accepted prev/next tap, used for a 300 ms debounce in onClick.
     */
    private var mLastClickedMillis: Long = 0
    /**
     * Each animator below is bound to one surface and one fixed index (0 to 8) of the theme colour
     * array, set in initAnimators and updated in refreshTheme.
     */
    private var cloudBgAnimator: ColorAnimator? = null
    private var rootBgAnimator: ColorAnimator? = null
    private var actTitleBgAnimator: ColorAnimator? = null
    private var contentBgAnimator: ColorAnimator? = null
    private var thumbBgAnimator: ColorAnimator? = null
    private var totalProgLyr1Animator: ColorAnimator? = null
    private var totalProgLyr2Animator: ColorAnimator? = null
    private var actProgLyr1Animator: ColorAnimator? = null
    private var actCountBgAnimator: ColorAnimator? = null
    private var mSwipeListener: SwipeListener? = null
    private var mRecyclerSwipeListener: RecyclerSwipeListener? = null
    /**
     * SupervisorJob keeps one failing child coroutine from cancelling the others; the whole scope
     * is cancelled in onDestroy.
     */
    private val mScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * Holds the latest per-pack count so a new pack selection can cancel it before a stale result
     * overwrites the new pack's bar and text.
     */
    private var actProgressJob: Job? = null

    /**
     * Returns the activity items the grid and the counters use. Free-draw packs give an empty
     * list. Mixed and CB packs are ordered by PackUtil.sortAlgorithmForMixedPack, while mixed-game
     * and tracing packs take the pack's activities as they are. Any other type adds nothing, so
     * the result is empty. The loop then keeps LActGameObj items and game-type LearnActivityObj
     * items unchanged, swaps every other LearnActivityObj for PackUtil.getDefActivityObj built
     * with the pack id, and drops objects of any other type.
     */
    private fun getActivities(packObj: LearnPackObj?): ArrayList<Any> {
        val finalList = ArrayList<Any>()
        val tempActivities = ArrayList<Any>()
        val type = packObj?.type
        if (PackUtil.isFreeDrawPack(type)) {
            Logger.verbose("tempActivities", "::==>" + "Mixed pack type -" + PackUtil.isFreeDrawPack(type))
            return finalList
        } else if (PackUtil.isMixedPack(type) || PackUtil.isCBPack(type)) {
            Logger.verbose("tempActivities", "::==>" + "Mixed pack type -" + type)
            tempActivities.addAll(
                    PackUtil.sortAlgorithmForMixedPack(
                            this@ProgressReportActivity,
                            LearningConstants.getLearningDir(this@ProgressReportActivity).absolutePath,
                            VideoLibrary.getInstance().getmBaseLearningUrl(),
                            packObj
                    )
            )
        } else if (PackUtil.isMixedGamePack(type)) {
            Logger.verbose("tempActivities", "::==>" + "Mixed Game pack type -" + type)
            packObj?.activities?.let { tempActivities.addAll(it) }
        } else if (PackUtil.isTracingPack(type)) {
            Logger.verbose("tempActivities", "::==>" + "Tracing pack type -" + type)
            packObj?.activities?.let { tempActivities.addAll(it) }
        }
        Logger.verbose("tempActivities", "::==>" + tempActivities.toString())
        var obj: Any
        for (i in tempActivities.indices) {
            obj = tempActivities[i]
            // && binds tighter than ||, so this reads as LActGameObj, or LearnActivityObj that
            // PackUtil.isGameActivity accepts.
            if (obj is LActGameObj || obj is LearnActivityObj && PackUtil.isGameActivity(obj)) {
                finalList.add(obj)
            } else if (obj is LearnActivityObj) {
                finalList.add(
                        PackUtil.getDefActivityObj(
                                this@ProgressReportActivity,
                                LearningConstants.getLearningDir(this@ProgressReportActivity).absolutePath,
                                VideoLibrary.getInstance().getmBaseLearningUrl(),
                                obj, packObj?.id
                        )
                )
            }
        }
        return finalList
    }

    /**
     * Order matters: initPackObjs must fill mPackObjs before initAnimators reads its first entry
     * and before the coroutine's refreshTheme and updateTotalProgress run.
     */
    private fun init() {
        _mTmpLearnBaseUrl = VideoLibrary.getInstance().getmBaseLearningUrl()
        initPackObjs()
        val d = LayoutParamsHelper
        d.backBtnParams(findViewById(ViewIds.back_btn))
        val mIconSize = d.iconSize()
        // Sizes scale from the icon size, e.g. iconSize 100 gives btnSize 175 and btnMargin (175 -
        // 76) = 99, so each arrow gets 49 px padding.
        val btnSize = (d.iconSize() * 1.75f).toInt()
        val btnMargin = (btnSize - d.iconSize() * 0.76f).toInt()
        d.initParams((findViewById<ImageView>(ViewIds.next_btn)), btnSize, btnSize)
        d.padding((findViewById<ImageView>(ViewIds.next_btn)), btnMargin / 2)
        d.initParams((findViewById<ImageView>(ViewIds.prev_btn)), btnSize, btnSize)
        d.padding((findViewById<ImageView>(ViewIds.prev_btn)), btnMargin / 2)
        d.initParams((findViewById<CustomTextView>(ViewIds.progress_title)), 0, (mIconSize * 0.65).toInt())
        d.initParams((findViewById<ProgressBar>(ViewIds.total_progress)), 0, (mIconSize * 0.25).toInt(), 0, (mIconSize * 0.10).toInt())
        val mActTitleTxt = (findViewById<CustomTextView>(ViewIds.progress_title))
        // Text sizes are a fraction of screen height in pixels, smaller below a 1.5 ratio: at
        // height 1080 that is 45.36 px versus 54 px.
        mActTitleTxt?.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                if (DeviceConfig.DeviceRatio < 1.5) DeviceConfig.Height * 0.042f else DeviceConfig.Height * 0.05f
        )
        val mTotProgTxt = (findViewById<CustomTextView>(ViewIds.activity_title))
        mTotProgTxt?.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                if (DeviceConfig.DeviceRatio < 1.5) DeviceConfig.Height * 0.04f else DeviceConfig.Height * 0.045f
        )
        val mActProgTxt = (findViewById<CustomTextView>(ViewIds.pack_progress_txt))
        mActProgTxt?.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                if (DeviceConfig.DeviceRatio < 1.5) DeviceConfig.Height * 0.025f else DeviceConfig.Height * 0.03f
        )
        val mActThumbImg = (findViewById<GlideImageView>(ViewIds.pack_thumb))
        // Rounds only the top corners of the pack thumbnail, with a radius of 0.7% of screen
        // width.
        mActThumbImg?.setCornerRadius(
                (DeviceConfig.Width * 0.007).toInt(),
                CornerMask.CornerMaskType.TOP
        )
        Logger.verbose("ProgressActivity", "::==>" + mActObjs)
        // The adapter starts with the empty mActObjs; it is filled later by refreshTheme.
        mAdapter = ProgressAdapter(this@ProgressReportActivity, mActObjs)

        (findViewById<RecyclerView>(ViewIds.recycler))?.addItemDecoration(
                SpaceItemDecoration(
                        this@ProgressReportActivity.resources.getDimensionPixelSize(R.dimen.space_4dp),
                        0,
                        this@ProgressReportActivity.resources.getDimensionPixelSize(
                                R.dimen.space_4dp
                        ),
                        this@ProgressReportActivity.resources.getDimensionPixelSize(
                                R.dimen.space_4dp
                        )
                )
        )

        (findViewById<RecyclerView>(ViewIds.recycler))?.adapter = mAdapter
       // Animators start at the first pack's colours; refreshTheme later only changes their end
       // colour and starts them.
       initAnimators(mPackObjs.firstOrNull())

        // Load new packs and completed progress off the main thread, then refresh the UI on it.
        mScope.launch {
            initNewPacks()
            val database = AppDatabase.getDatabase()
            // A null database or DAO leaves packCompletedList null, and every activity then counts
            // as not completed.
            packCompletedList = database?.daoProgress()?.getAllProgressReport()
            Logger.debug("ProgressReportActivity", "packCompletedList:: \n${Gson().toJson(packCompletedList)}")

            withContext(Dispatchers.Main) {
                 // The adapter receives the completed rows before refreshTheme triggers
                 // notifyDataSetChanged, so the first grid render can use them.
                 mAdapter?.setCompletedPackList(packCompletedList)
                refreshTheme(mActPos)
                updateTotalProgress()

            }

        }
        // Prev starts hidden because mActPos is 0; refreshTheme shows it again once mActPos moves
        // off 0.
        ViewVisibilityUtils.showHideView(findViewById<ImageView>(ViewIds.prev_btn), false)
        findViewById<ImageView>(ViewIds.next_btn).setOnClickListener(this)
        findViewById<ImageView>(ViewIds.prev_btn).setOnClickListener(this)
        findViewById<ImageView>(ViewIds.back_btn).setOnClickListener(this)
        findViewById<ImageView>(ViewIds.back_btn)?.bringToFront()
        findViewById<ImageView>(ViewIds.next_btn)?.bringToFront()
        findViewById<ImageView>(ViewIds.prev_btn)?.bringToFront()
        // Two swipe listeners are needed: one for touches on the root layout and one for touches
        // intercepted by the RecyclerView, so a swipe over the grid also changes pack through
        // onSwipeLeft or onSwipeRight.
        mSwipeListener = SwipeListener(this, this)
        mRecyclerSwipeListener = RecyclerSwipeListener(this, this)
        findViewById<RecyclerView>(ViewIds.recycler)?.addOnItemTouchListener(mRecyclerSwipeListener!!)
        findViewById<ConstraintLayout>(ViewIds.root)?.setOnTouchListener(mSwipeListener)
    }

    /**
     * Needs a theme array of at least nine colour strings that Color.parseColor accepts; it throws
     * IllegalArgumentException on a bad one. Backgrounds are first given solid base drawables,
     * then each surface gets an animator that starts from that same colour.
     */
    private fun initAnimators(obj: LearnPackObj?) {
        val bgRadius = (DeviceConfig.Width * 0.01).toFloat()
        val colors =
            PackUtil.getProgressThemeColors(
                this@ProgressReportActivity,
            obj?.progressReportColors
            )
        findViewById<CustomTextView>(ViewIds.activity_title_bg)?.background = DrawableFactory.createRadiiDrawable(
            Color.parseColor(colors[4]),
            0,
            0,
            floatArrayOf(bgRadius, bgRadius, bgRadius, bgRadius, 0f, 0f, 0f, 0f)
        )
        findViewById<View>(ViewIds.content_bg)?.background = DrawableFactory.createRoundedDrawable(
            Color.parseColor(colors[5]),
            0,
            0,
            bgRadius
        )
        findViewById<ConstraintLayout>(ViewIds.thumb_layout)?.background = DrawableFactory.createRoundedDrawable(
            Color.parseColor(colors[6]),
            0,
            0,
            (DeviceConfig.Width * 0.01).toFloat()
        )
        val totalProgBar =
            (findViewById<ProgressBar>(ViewIds.total_progress))
        // Both progress bars must use a LayerDrawable; layers 0 and 1 of the total bar and layer 0
        // of the pack bar are tinted separately.
        val layers = totalProgBar?.progressDrawable as LayerDrawable
        val progBg: Drawable = layers.getDrawable(0)
        val progSec: Drawable = layers.getDrawable(1)
        val actProgLay = findViewById<ProgressBar>(ViewIds.pack_progress)?.progressDrawable as LayerDrawable
        val actProgBgLay: Drawable = actProgLay.getDrawable(0)

        // Each ColorAnimator gets a target, its start colour and a property-name string; the same
        // index is used again in refreshTheme for that target.
        cloudBgAnimator = ColorAnimator.getInstance(
            (findViewById<AppCompatImageView>(ViewIds.cloud_bg)),
            Color.parseColor(colors[0]),
            "colorFilter"
        )
        rootBgAnimator = ColorAnimator.getInstance(
            (findViewById<ConstraintLayout>(ViewIds.root)),
            Color.parseColor(colors[1]),
            "backgroundColor"
        )
        totalProgLyr1Animator = ColorAnimator.getInstance(
            progBg,
            Color.parseColor(colors[2]),
            "drawableColorFilter"
        )
        totalProgLyr2Animator = ColorAnimator.getInstance(
            progSec,
            Color.parseColor(colors[3]),
            "drawableColorFilter"
        )
        actTitleBgAnimator = ColorAnimator.getInstance(
            (findViewById<CustomTextView>(ViewIds.activity_title_bg)),
            Color.parseColor(colors[4]),
            "bgColorFilter"
        )
        contentBgAnimator = ColorAnimator.getInstance(
            (findViewById<View>(ViewIds.content_bg)),
            Color.parseColor(colors[5]),
            "bgColorFilter"
        )
        thumbBgAnimator = ColorAnimator.getInstance(
            (findViewById<ConstraintLayout>(ViewIds.thumb_layout)),
            Color.parseColor(colors[6]),
            "bgColorFilter"
        )
        actProgLyr1Animator = ColorAnimator.getInstance(
            actProgBgLay,
            Color.parseColor(colors[7]),
            "drawableColorFilter"
        )
        actCountBgAnimator = ColorAnimator.getInstance(
            (findViewById<CustomTextView>(ViewIds.pack_progress_txt)),
            Color.parseColor(colors[8]),
            "backgroundColor"
        )
    }

    /**
     * Runs on the IO coroutine. It parses the JSON stored under "latest_learning" into LConfigObj
     * and appends its new activities, and does nothing when the key is missing.
     */
    private fun initNewPacks() {
        if (PreferenceData.getInstance().IsKeyContains("latest_learning")) {
            val newPackObj = Gson()
                    .fromJson(
                            PreferenceData.getInstance().getStringData("latest_learning"),
                            LConfigObj::class.java
                    )
            newPackObj.newActivities?.let { newActivityIds.addAll(it) }
            Logger.debug("LActivityVM", "initNewPacks:: ${Gson().toJson(newActivityIds)}")
        }
    }

    /**
     * On first run the raw learning_data resource is written to the learning file, and its
     * returned content is used. Later runs read the file instead. Either way the JSON text is
     * parsed into PlistObj and ordered by sortPacks with false as the third argument.
     */
    private fun initPackObjs() {
        var outMap = ""
        outMap = if (!FileManager.getInstance()
                .checkPlistIsAvailable(
                        this@ProgressReportActivity,
                        FileManager.getInstance().mLearningFileName
                )
        ) {
            FileManager.getInstance().writePlistFile(
                    this@ProgressReportActivity,
                    R.raw.learning_data,
                    FileManager.getInstance().mLearningFileName
            )
        } else {
            FileManager.getInstance().readPlistDataFromFile(
                this@ProgressReportActivity,
                FileManager.getInstance().mLearningFileName
            )
        }
        val mPlistObj: PlistObj? = Gson().fromJson(outMap, PlistObj::class.java)
        mPackObjs = LearningPackViewModel.sortPacks(
            this@ProgressReportActivity,
            mPlistObj,
            false
        )
    }

    /**
     * Restores the base URL into VideoLibrary before init reads it back into _mTmpLearnBaseUrl;
     * the key matches onSaveInstanceState.
     */
    private fun initSavedState(mSavedInstanceState: Bundle?) {
        if (mSavedInstanceState == null) return
        if (mSavedInstanceState.containsKey("com.syvinor.tamil.constant.key.string_id")) {
            VideoLibrary.getInstance().setmBaseLearningUrl(
                (mSavedInstanceState.getString("com.syvinor.tamil.constant.key.string_id")))
        }
    }

    /**
     * Applies pack actPos: title, adapter colours and type, grid columns, animated colours,
     * thumbnail, activity list and pack progress. An index outside 0 to size-1 does nothing. A
     * free-draw pack also returns early, leaving the previous pack's title, colours and grid on
     * screen.
     */
    @SuppressLint("NotifyDataSetChanged")
    fun refreshTheme(actPos: Int) {
        if (actPos >= 0 && actPos <= mPackObjs.size - 1) {
            val obj = mPackObjs[actPos]
            if(PackUtil.isFreeDrawPack(obj.type)) return

            val colors =PackUtil.getProgressThemeColors(this@ProgressReportActivity,obj.progressReportColors)
             (findViewById<CustomTextView>(ViewIds.activity_title))?.text = obj.title?.trim()
            mAdapter?.setColors(colors)
            mAdapter?.setActType((obj.type))

            (findViewById<RecyclerView>(ViewIds.recycler))?.layoutManager= if(PackUtil.isMixedPack(obj.type) || PackUtil.isCBPack(obj.type) || PackUtil.isShapePack(obj.type) || PackUtil.isMixedGamePack((obj.type)))
                GridLayoutManager(this@ProgressReportActivity,3) else GridLayoutManager(this@ProgressReportActivity,7)
            cloudBgAnimator?.setEndColor(Color.parseColor(colors[0]))?.start()
            rootBgAnimator?.setEndColor(Color.parseColor(colors[1]))?.start()
            totalProgLyr1Animator?.setEndColor(Color.parseColor(colors[2]))?.start()
            totalProgLyr2Animator?.setEndColor(Color.parseColor(colors[3]))?.start()
            actTitleBgAnimator?.setEndColor(Color.parseColor(colors[4]))?.start()
            contentBgAnimator?.setEndColor(Color.parseColor(colors[5]))?.start()
            thumbBgAnimator?.setEndColor(Color.parseColor(colors[6]))?.start()
            actProgLyr1Animator?.setEndColor(Color.parseColor(colors[7]))?.start()
            actCountBgAnimator?.setEndColor(Color.parseColor(colors[8]))?.start()

            findViewById<GlideImageView>(ViewIds.pack_thumb)?.load((PackUtil.getPackUrl(obj)))
            mActObjs.clear()
            mActObjs.addAll(getActivities(obj))
            // A copy is passed because the count runs on the IO thread, while mActObjs can be
            // cleared and refilled by the next refreshTheme on the main thread.
            updateActProgress(ArrayList(mActObjs),obj.type)
            mAdapter?.notifyDataSetChanged()
            // Visibility follows mActPos rather than the actPos argument; the two are equal for
            // every call shown.
            ViewVisibilityUtils.showHideView(
                findViewById<ImageView>(ViewIds.prev_btn), mActPos != 0
            )
        }
    }

    /**
     * Counts how many items in list have a matching progress row and shows that on the pack bar
     * and text. The packId argument receives the pack's type from refreshTheme, which is why it is
     * compared with type names such as "ALPHABET". Any earlier count is cancelled first. For
     * example, 10 activities with 3 matches set the bar to max 10 and progress 3, and the
     * non-Tamil text is formatted with 3 and 10 in that order.
     */
    private fun updateActProgress(list: ArrayList<Any>?=null, packId:String?) {
        var actCompletedCount = 0
        val totalActivityCount =list?.size?:0

        actProgressJob?.cancel()
        actProgressJob = mScope.launch {
            list?.forEach { result ->
                val isCompleted = packCompletedList?.any { progressItem ->
                    progressItem.activityId == PackUtil.getActivityId(result) &&
                            progressItem.parentId == PackUtil.getParentId(result) &&
                            progressItem.uniqueId == PackUtil.getUniqueId(result)
                } ?: false
                // Builds a debug dump of the ids compared for each item; it does not affect the
                // count.
                var s = ""
                s += "packId ${packId} \n"
                s += "activityId:: ${PackUtil.getActivityId(result)}" + "\n"
                s += "parentId:: ${PackUtil.getParentId(result)}" + "\n"
                s += "uniqueId:: ${PackUtil.getUniqueId(result)}" + "\n"
                s += "isCompleted:: ${isCompleted}" + "\n"
                Logger.debug("ProgressReportActivity", "updateActProgress\n${s}")
                if (isCompleted) {
                    actCompletedCount++
                }
            }
            withContext(Dispatchers.Main) {
                updateProgress(
                    (findViewById(ViewIds.pack_progress)),
                    totalActivityCount,
                    actCompletedCount
                )
                // Tamil builds the count sentence itself; other languages use the string resource.
                val progressCount = if (LanguageUtils.getLanguage() == "tamil") {
                    "$totalActivityCount ${
                        when (packId) {
                            "ALPHABET" -> if (totalActivityCount > 1) "எழுத்துக்களில்" else "எழுத்தில்"
                            "NUMBER" -> "எண்களில்"
                            "MIXED" -> "ஆட்டங்களில்"
                            "FUN COLORING" -> "வரைபடத்தாள்களில்"
                            else -> "இல்"
                        }
                    } $actCompletedCount முடிந்து விட்டது"
                } else {
                    String.format(this@ProgressReportActivity.getString(R.string.progress_completed_item_status),
                        actCompletedCount, totalActivityCount)
                }
                findViewById<CustomTextView>(ViewIds.pack_progress_txt)?.text = progressCount
            }
            // Rebuilt off the main thread only for the log line below, always from the string
            // resource whatever the language.
            val progressCount = String.format(this@ProgressReportActivity.getString(R.string.progress_completed_item_status),
                actCompletedCount, totalActivityCount)
            Logger.debug("ProgressReportActivity", "packprogress:string: $progressCount")
            Logger.debug("ProgressReportActivity", "pack progress:: $actCompletedCount of $totalActivityCount")
        }
    }

    /**
     * max is set before progress so the new value is not clamped by the previous maximum. The
     * animated setProgress(Int, Boolean) overload only exists from API 24, so older devices set
     * progress directly.
     */
    private fun updateProgress(progressBar: ProgressBar?, progressTotal: Int, progValue: Int) {
        progressBar?.max = progressTotal
        if (ActivityState.isAtLeastNougat()) {
            progressBar?.setProgress(progValue, true)
        } else {
            progressBar?.progress = progValue
        }
    }

    /**
     * Totals activities and completions across every pack, using the same matching as
     * updateActProgress; free-draw packs give no activities and add nothing. With no packs the bar
     * is left untouched. For example, packs of 5 and 7 activities with 2 and 3 done give 5 of 12.
     */
    private fun updateTotalProgress() {
        if (mPackObjs.isEmpty()) return
        var totalActivityCount = 0
        var totalCompletedCount = 0

        mScope.launch {
            // Iterates a copy so onDestroy clearing mPackObjs on the main thread does not disturb
            // this loop.
            for (obj in ArrayList(mPackObjs)) {
                val tempActivities = getActivities(obj)
                totalActivityCount += tempActivities.size
                tempActivities.forEach { result ->
                    val isCompleted = packCompletedList?.any { progressItem ->
                        progressItem.activityId == PackUtil.getActivityId(result) && progressItem.parentId == PackUtil.getParentId(
                            result
                        ) && progressItem.uniqueId == PackUtil.getUniqueId(result)
                    } ?: false

                    if (isCompleted) {
                        totalCompletedCount++
                    }
                }

            }
            withContext(Dispatchers.Main) {
                updateProgress(findViewById(ViewIds.total_progress), totalActivityCount, totalCompletedCount)
            }
            Logger.debug("ProgressReportActivity", "Total progress:: $totalCompletedCount of $totalActivityCount")
        }
    }

    /**
     * When a child returns result code 20184 and the user is not subscribed, that same code is
     * passed on through ActivityNavigator; other results are ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (20184 == resultCode) {
            if (!LanguageUtils.isSubscribedUser()) {
                ActivityNavigator.getInstance().setActivityResult(this, 20184, null)
            }
        }
    }

    /**
     * The click sound is started before super so it plays while the activity closes.
     */
    override fun onBackPressed() {
        SoundService.playSound(applicationContext,R.raw.game_click_game_home)
        super.onBackPressed()
    }

    /**
     * Prev and next share the 300 ms debounce and both do nothing with one pack or fewer. Prev
     * also stops at the first pack. Next wraps from the last pack to the first, e.g. with 4 packs
     * mActPos 3 becomes 0.
     */
    override fun onClick(view: View?) {
        when(view?.id) {
            R.id.back_btn -> onBackPressed()
            R.id.prev_btn -> {
                if (mActPos == 0 || mPackObjs.size <= 1 || SystemClock.elapsedRealtime() - mLastClickedMillis < 300) return
                mLastClickedMillis = SystemClock.elapsedRealtime()
                SoundService.playSound(applicationContext, R.raw.gamebuttonclicked)
                mActPos--
                refreshTheme(mActPos)
            }
            R.id.next_btn -> {
                if (mPackObjs.size <= 1 || SystemClock.elapsedRealtime() - mLastClickedMillis < 300) return
                mLastClickedMillis = SystemClock.elapsedRealtime()
                SoundService.playSound(applicationContext, R.raw.gamebuttonclicked)
                mActPos = if (mActPos >= mPackObjs.size - 1) 0 else ++mActPos
                refreshTheme(mActPos)
            }
        }
    }

    /**
     * setContentView must come before init's findViewById calls, and initSavedState before init so
     * the restored URL is the one captured.
     */
    override fun onCreate(mSavedInstanceState: Bundle?) {
        super.onCreate(mSavedInstanceState)
        setContentView(R.layout.activity_learn_progress_report)
        initSavedState(mSavedInstanceState)
        init()
    }

    /**
     * Cancelling the scope stops pending count coroutines, so they do not resume into their
     * main-thread steps after the views and lists are released. Animators are destroyed and swipe
     * listeners released before their fields are nulled.
     */
    override fun onDestroy() {
        super.onDestroy()
        mScope.cancel()
        mActObjs.clear()
        packCompletedList = null
        mPackObjs.clear()
        (findViewById<RecyclerView>(ViewIds.recycler))?.adapter = null
        mAdapter = null
        cloudBgAnimator?.destroy()
        rootBgAnimator?.destroy()
        actTitleBgAnimator?.destroy()
        contentBgAnimator?.destroy()
        thumbBgAnimator?.destroy()
        totalProgLyr1Animator?.destroy()
        totalProgLyr2Animator?.destroy()
        actProgLyr1Animator?.destroy()
        actCountBgAnimator?.destroy()
        cloudBgAnimator = null
        rootBgAnimator = null
        actTitleBgAnimator = null
        contentBgAnimator = null
        thumbBgAnimator = null
        totalProgLyr1Animator = null
        totalProgLyr2Animator = null
        actProgLyr1Animator = null
        actCountBgAnimator = null
        mRecyclerSwipeListener?.release()
        mSwipeListener?.release()
        mRecyclerSwipeListener = null
        mSwipeListener = null
    }

    /**
     * Saves the URL captured at init, not whatever VideoLibrary holds now.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putString("com.syvinor.tamil.constant.key.string_id", _mTmpLearnBaseUrl)
        super.onSaveInstanceState(outState)
    }

    /**
     * Swipes go through performClick, so they get the same debounce and bounds checks as taps;
     * this still works while prev is hidden, and the mActPos check stops it at 0.
     */
    override fun onSwipeLeft() {
        findViewById<ImageView>(ViewIds.next_btn)?.performClick()
    }

    /**
     * A right swipe maps to prev, going back one pack.
     */
    override fun onSwipeRight() {
        findViewById<ImageView>(ViewIds.prev_btn)?.performClick()
    }

    companion object {
        const val TAG = "ProgressReportActivity"
    }
}
