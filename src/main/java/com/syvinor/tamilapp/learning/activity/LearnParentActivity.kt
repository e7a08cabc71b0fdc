/*
 * Shows the learning-pack screen by swapping two fragments in R.id.container: a PackListFragment
 * added once in init, and a LearnParentFragment for one pack that onItemClick pushes onto the back
 * stack. For the free-draw pack type, the pack's activity list is rebuilt from saved drawings on
 * disk before its fragment opens. The pack fragment reports downloads through
 * onDownloadStateChanged, which enables, dims or hides the download bar, and a click on that bar
 * tells the fragment to queue everything. Back presses are debounced, ask for confirmation while
 * packs are downloading, and pop back to the list. The base learning URL is kept in the instance
 * state across recreation.
 */
package com.syvinor.tamilapp.learning.activity

import android.content.Intent
import android.os.Bundle
import android.os.SystemClock
import android.util.TypedValue
import android.view.View
import android.widget.LinearLayout

import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import androidx.fragment.app.DialogFragment

import com.syvinor.tamilapp.R
import com.syvinor.tamilapp.activity.AppBaseActivity
import com.syvinor.tamilapp.coloringbook.utility.LastModifiedComparator
import com.syvinor.tamilapp.customview.CircledBgLayout
import com.syvinor.tamilapp.customview.CustomTextView
import com.syvinor.tamilapp.games.Utility.ViewVisibilityUtils
import com.syvinor.tamilapp.learning.customview.LearningHeaderView
import com.syvinor.tamilapp.learning.fragment.LearnParentFragment
import com.syvinor.tamilapp.learning.fragment.PackListFragment
import com.syvinor.tamilapp.learning.model.LearnActivityObj
import com.syvinor.tamilapp.learning.model.LearnPackObj
import com.syvinor.tamilapp.manager.ActivityNavigator
import com.syvinor.tamilapp.manager.FileManager
import com.syvinor.tamilapp.manager.LayoutParamsHelper
import com.syvinor.tamilapp.manager.SharedComponentsManager
import com.syvinor.tamilapp.model.LanguageManager
import com.syvinor.tamilapp.model.VideoLibrary
import com.syvinor.tamilapp.service.SoundService
import com.syvinor.tamilapp.utility.DeviceConfig

import java.io.File
import java.util.Locale

import callbacks.BaseListener
import listeners.ItemClickListener
import localization.LanguageUtils
import logging.DrawableFactory
import logging.Logger
import ui.resources.ViewIds

class LearnParentActivity :
    AppBaseActivity(),
    LearningHeaderView.BackButtonListener,
    ItemClickListener<LearnPackObj>,
    LearnParentFragment.OnPackDownloadCallback,
    View.OnClickListener {

    /**
     * Copy of the VideoLibrary base learning URL taken in init. onSaveInstanceState stores it, and
     * initSavedState puts it back into VideoLibrary before init reads it again, so the value
     * survives recreation.
     */
    private var _mTmpLearnBaseUrl: String? = null
    /**
     * elapsedRealtime of the last back press that was handled; onBackPressed drops any press
     * within 500 ms of it.
     */
    private var mLastBackClickMillis: Long = 0

    /**
     * Builds one LearnActivityObj per regular file in the saved-drawing directory, keeping the
     * order that LastModifiedComparator.LAST_MODIFIED_REVERSE gives. The file name without its
     * extension fills both of the first two constructor arguments, parentId ties each item to the
     * clicked pack, and the absolute path is passed as the content. Subdirectories are skipped.
     */
    private fun initChildFreeDraw(parentId: String): ArrayList<LearnActivityObj> {
        val childList = ArrayList<LearnActivityObj>()
        val drawingDir = FileManager.getInstance().getAppRootPath(
            this,
            FileManager.getInstance().CB_SavedDrawing
        )
        val freeDrawDir = File(drawingDir)
        // A missing directory, or a plain file at that path, gives an empty list, so the pack
        // opens with no activities.
        if (!freeDrawDir.exists() || !freeDrawDir.isDirectory) return childList

        // The array is sorted in place before the loop, so the order of childList follows the
        // comparator.
        val files = freeDrawDir.listFiles()!!.apply {
            java.util.Arrays.sort(this, LastModifiedComparator.LAST_MODIFIED_REVERSE)
        }
        for (file in files) {
            if (file.isFile) {
                val fileName = file.name
                // Joining the directory and the name gives the same location as file itself, as an
                // absolute path.
                val path = File(freeDrawDir, fileName).absolutePath
                childList.add(
                    LearnActivityObj(
                        file.nameWithoutExtension,
                        file.nameWithoutExtension,
                        parentId,
                        "FREE DRAW",
                        path,
                        null,
                        null,
                        null,
                        null,
                        "FREEDRAW",
                        "#f8c944",
                        null,
                        false,
                        false,
                        null,
                        null,
                        null
                    )
                )
                // Logs each added drawing with its last-modified time, which is the sort key
                // above.
                Logger.debug("FreeDrawDir", "::->name  -> ${file.name}, ${file.lastModified()}")
            }
        }
        return childList
    }

    /**
     * A null bundle means a fresh launch, so VideoLibrary keeps its current URL. The key must
     * match the one written in onSaveInstanceState. This runs before init, which copies the
     * restored URL into _mTmpLearnBaseUrl.
     */
    private fun initSavedState(savedInstanceState: Bundle?) {
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("com.syvinor.tamil.constant.key.string_id")) {
                VideoLibrary.getInstance().setmBaseLearningUrl(
                    savedInstanceState.getString("com.syvinor.tamil.constant.key.string_id")
                )
            }
        }
    }

    /**
     * Returns from a pack to the pack list. The fragment's callback is cleared first so it can no
     * longer change the download bar, and the bar is hidden. The back stack is popped
     * synchronously, and the header then gets the list title back.
     */
    private fun popActFragment(fragment: LearnParentFragment?) {
        fragment?.callback = null
        ViewVisibilityUtils.showHideView(findViewById<LinearLayout>(ViewIds.download_layout), false)
        supportFragmentManager.popBackStackImmediate()
        // Lifts the title width cap that onItemClick sets for pack titles.
        findViewById<LearningHeaderView>(ViewIds.header)?.findViewById<CustomTextView>(ViewIds.title)
            ?.maxWidth = Int.MAX_VALUE
        findViewById<LearningHeaderView>(ViewIds.header)?.setTitle(
            getString(R.string.manage_learning_packs_title).uppercase(Locale.getDefault()),
            findViewById<LearningHeaderView>(ViewIds.header)?.getCommentHeader() ?: 0
        )
    }

    /**
     * Runs once from onCreate after setContentView and initSavedState. It draws the background,
     * sets up the header, sizes and hides the download bar, and adds the pack list when the
     * container is empty.
     */
    fun init() {
        _mTmpLearnBaseUrl = VideoLibrary.getInstance().getmBaseLearningUrl()
        // -0x1 is 0xFFFFFFFF, opaque white as an ARGB int. The third colour is the language's
        // primary colour with alpha 15 out of 255, about 6 % opaque.
        findViewById<CircledBgLayout>(ViewIds.bg).drawDefaultBg(
            -0x1,
            -0x1,
            ColorUtils.setAlphaComponent(
                ContextCompat.getColor(
                    this,
                    LanguageManager.getInstance().mLangPrimaryColor
                ), 15
            )
        )

        findViewById<LearningHeaderView>(ViewIds.header)?.let {
            it.init(this)
            it.setTitle(
                getString(R.string.manage_learning_packs_title).uppercase(Locale.getDefault()),
                findViewById<LearningHeaderView>(ViewIds.header)?.getCommentHeader() ?: 0
            )
            it.setBackgroundColor(
                ContextCompat.getColor(
                    this,
                    R.color.clr_flag_english_header
                )
            )
        }

        // Margins and paddings scale with the header height. For a 100 px header, the bar gets 70
        // px left and right margins, 25 px top and bottom margins, 20/10 px padding, and its text
        // gets a 10 px start padding.
        val headerHt = LayoutParamsHelper.headerHeight()
        LayoutParamsHelper.initParams(
            findViewById<LinearLayout>(ViewIds.download_layout),
            0,
            mLeftMargin = (headerHt * .70f).toInt(),
            mTopMargin = (headerHt * .25f).toInt(),
            mRightMargin = (headerHt * .70f).toInt(),
            mBottomMargin = (headerHt * .25f).toInt()
        )

        LayoutParamsHelper.padding(
            findViewById<LinearLayout>(ViewIds.download_layout),
            padding_Start = (headerHt * .20f).toInt(),
            padding_Top = (headerHt * .10f).toInt(),
            padding_End = (headerHt * .20f).toInt(),
            padding_Bottom = (headerHt * .10f).toInt()
        )

        LayoutParamsHelper.padding(
            findViewById<CustomTextView>(ViewIds.download_txt),
            padding_Start = (headerHt * .10f).toInt(),
            padding_Top = 0,
            padding_End = 0,
            padding_Bottom = 0
        )
        findViewById<CustomTextView>(ViewIds.download_txt)
            ?.setTextSize(TypedValue.COMPLEX_UNIT_PX, LayoutParamsHelper.secondaryTxtSize())

        // Corner radius equals the secondary text size in px, so the bar's roundness follows the
        // text scale.
        findViewById<LinearLayout>(ViewIds.download_layout)?.background =
            DrawableFactory.createRoundedDrawable(
                ContextCompat.getColor(
                    this,
                    R.color.header_menu_bg_color
                ),
                LayoutParamsHelper.secondaryTxtSize().toInt()
            )
        // The bar stays hidden until a pack fragment reports its state through
        // onDownloadStateChanged.
        ViewVisibilityUtils.showHideView(findViewById<LinearLayout>(ViewIds.download_layout), false)
        findViewById<LinearLayout>(ViewIds.download_layout)?.setOnClickListener(this)

        // After recreation the fragment manager restores the fragment it had, so a second pack
        // list is added only when the container is empty.
        if (supportFragmentManager.findFragmentById(R.id.container) == null)
            supportFragmentManager.beginTransaction().replace(R.id.container, PackListFragment.instance).commit()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Result code 20184 from a child is passed on to this activity's caller, but only for
        // users who are not subscribed.
        if (20184 == resultCode) {
            if (!LanguageUtils.isSubscribedUser())
                ActivityNavigator.getInstance().setActivityResult(this, 20184, null)
        }
    }

    override fun onBackPressed() {
        // ignore back presses that follow the previous one within 500 ms
        if (SystemClock.elapsedRealtime() - mLastBackClickMillis <= 500) return
        SoundService.playSound(applicationContext, R.raw.game_click_game_home)
        mLastBackClickMillis = SystemClock.elapsedRealtime()
        // An empty back stack means the pack list is showing, so back leaves the activity.
        if (supportFragmentManager.backStackEntryCount == 0) {
            finish()
            return
        }
        // A container that holds some other fragment finishes the activity. A null fragment with a
        // non-empty back stack falls through with learnFragment null, which popActFragment
        // accepts.
        val currFragment = supportFragmentManager.findFragmentById(R.id.container)
        if (currFragment !is LearnParentFragment) {
            if (currFragment != null) {
                finish()
                return
            }
        }
        // While packs are downloading, back only opens a yes/no dialog through the subscription
        // validation component. The pop happens in its listener, so the press itself changes
        // nothing.
        val learnFragment = currFragment as LearnParentFragment?
        if (learnFragment?.isPacksDownloading() == true) {
            SharedComponentsManager.getInstance().subscriptionValidation.setActiveInternetView(
                this, getString(
                    R.string.al_alert_title
                ),
                "",
                getString(R.string.al_stop_download_msg),
                getString(R.string.al_yes_btn),
                getString(R.string.al_no_btn),
                object : BaseListener {
                    override fun OnCancelBtnClickListener(value: Int) {}

                    override fun OnDialogDownloadBtnClickListener(value: Int) {
                        // This listener callback pops the pack fragment. The cancel callback is
                        // empty, so choosing it leaves the fragment and its download as they are.
                        popActFragment(currFragment as LearnParentFragment?)
                    }
                },
                150
            )
            return
        } else {
            // A dialog fragment tagged "Dialog" may be on screen, for example one opened by the
            // pack fragment.
            val dialog = supportFragmentManager.findFragmentByTag("Dialog") as DialogFragment?
            val dialogObj = dialog?.dialog
            // Pops only when that dialog is neither showing nor being removed. Otherwise the press
            // is consumed and nothing changes.
            if ((dialogObj == null || !dialogObj.isShowing) && (dialog == null || !dialog.isRemoving)) {
                popActFragment(currFragment as LearnParentFragment?)
                return
            }
        }
    }

    /**
     * Registered in init on the download bar. Clicks are ignored unless a pack fragment is in the
     * container, which then queues all of its items.
     */
    override fun onClick(v: View?) {
        val currFragment = supportFragmentManager.findFragmentById(R.id.container)
        if (currFragment !is LearnParentFragment) return
        SoundService.playSound(this, R.raw.gamebuttonclicked)
        currFragment.queueAll()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_learn_parent)
        initSavedState(savedInstanceState)
        init()
    }

    /**
     * The header is destroyed while its views can still be found, before the base class tears the
     * activity down.
     */
    override fun onDestroy() {
        findViewById<LearningHeaderView>(ViewIds.header)?.destroy()
        super.onDestroy()
    }

    /**
     * Example: (true, false) leaves the bar visible but disabled at 50 % alpha; (false, true)
     * hides it, though it is enabled and opaque.
     */
    override fun onDownloadStateChanged(isDownloading: Boolean, isToHideDownloadAll: Boolean) {
        findViewById<LinearLayout>(ViewIds.download_layout)?.isEnabled = !isDownloading
        findViewById<LinearLayout>(ViewIds.download_layout)?.alpha = if (!isDownloading) 1.0f else 0.5f
        ViewVisibilityUtils.showHideView(
            findViewById<LinearLayout>(ViewIds.download_layout),
            !isToHideDownloadAll
        )
    }

    /**
     * Written under the same key that initSavedState reads.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putString("com.syvinor.tamil.constant.key.string_id", _mTmpLearnBaseUrl)
        super.onSaveInstanceState(outState)
    }

    /**
     * Opens a pack: caps the header title width, shows the pack title, refreshes free-draw
     * content, then pushes a LearnParentFragment for the pack onto the back stack.
     */
    override fun onItemClick(listType: Int, position: Int, obj: LearnPackObj) {
        findViewById<LearningHeaderView>(ViewIds.header)?.findViewById<CustomTextView>(ViewIds.title)?.let {
            // The cap is half the screen width when DeviceRatio is below 1.5, and 55 % otherwise.
            // For example, 1920 px at ratio 1.78 gives 1056 px.
            val wdt = DeviceConfig.Width * if (DeviceConfig.DeviceRatio < 1.5) .5f else .55f
            it.maxWidth = wdt.toInt()
        }
        findViewById<LearningHeaderView>(ViewIds.header)?.setTitle(
            obj.title?.trim(),
            findViewById<LearningHeaderView>(ViewIds.header)?.getDownloadAllHeader() ?: 0
        )
        // Free-draw packs take their items from disk each time they are opened, so new or deleted
        // drawings show up.
        if (obj.type == "FREEDRAW") {
            val appActList: ArrayList<LearnActivityObj> = ArrayList()
            // Clearing first stops repeat clicks from piling up duplicates. When activities is
            // null, nothing is added.
            obj.activities?.clear()
            initChildFreeDraw(obj.id).let(appActList::addAll)
            obj.activities?.addAll(appActList)
        }
        // commitAllowingStateLoss lets the transaction run even after the state has been saved.
        // The back-stack entry is what onBackPressed later pops.
        supportFragmentManager.beginTransaction().replace(R.id.container, LearnParentFragment.getInstance(obj)).addToBackStack(null)
            .commitAllowingStateLoss()
    }

    /**
     * The header's back button shares the same debounce and confirmation as the system back.
     */
    override fun onBackButtonClicked() {
        onBackPressed()
    }

    companion object {
        const val TAG: String = "LearnParentActivity111"
    }
}
