package com.syvinor.tamilapp.games.fragment

import android.app.Activity
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import com.syvinor.tamilapp.R
import com.syvinor.tamilapp.customview.CustomTextView
import com.syvinor.tamilapp.fragment.BaseFragment
import com.syvinor.tamilapp.games.Utility.GameDbWorker
import com.syvinor.tamilapp.learning.model.LActGameObj
import com.syvinor.tamilapp.learning.model.LGameItems
import com.syvinor.tamilapp.learning.model.LMatchingGameObj
import com.syvinor.tamilapp.learning.util.ActivityScreenshots
import com.syvinor.tamilapp.manager.ActivityNavigator
import com.syvinor.tamilapp.manager.AnalyticsManager
import com.syvinor.tamilapp.roomdb.progressreportdb.MyActivity
import com.syvinor.tamilapp.roomdb.progressreportdb.ProgressTrackingTask
import com.syvinor.tamilapp.utility.DeviceConfig
import listeners.DialogButtonListener
import ui.resources.ViewIds
import java.util.Collections
import java.util.HashMap
import java.util.Locale

/**
 * What the matching boards (MatchingEasyFragment, MatchingFragment) share: the level's images read
 * from the intent, the overlay's views that the match sequences read, and a level's end (result,
 * stars, screenshot record, analytics) with the result dialog's buttons.
 */
abstract class MatchingLevelFragment : BaseFragment(), DialogButtonListener {

    var isBackClicked = false
    var isPaused = false
    var isGameWon = false

    var mFullRLayout: RelativeLayout? = null
    var mViewsRLayout: RelativeLayout? = null
    var mAnimRLayout: RelativeLayout? = null
    var centerAnimImg: ImageView? = null
    var centerAnimTxt: CustomTextView? = null
    var centerAnimEngTxt: CustomTextView? = null
    var topImage: ImageView? = null
    var bottomImage: ImageView? = null
    var handler: Handler? = null

    var gameObj: LActGameObj? = null
    var gameItems: LGameItems? = null
    var mSpriteData: HashMap<String, String>? = null
    var value: String? = null

    var width = 0
    var height = 0
    var mImageWidth = 0
    var mImageHeight = 0
    var mTotalItems = 0
    var mCorrectCount = 0
    var mMatchFailedCount = 0
    var mNoOfStars = 0
    private var mAnimatedCount = 0

    protected var mLevelNo = 0
    private var mNoOfLevels = 0
    private var mFbLevel = 0
    private var mFbCategory: String? = null
    var firstTime = true
    private var mDemoImages: ArrayList<String>? = null
    private var mMatchImageName: ArrayList<String>? = null
    protected var mImage: ArrayList<String>? = null
    protected var mTouchSoundList: ArrayList<Int> = ArrayList()
    protected var mId: Long? = 0

    /** Builds a level; z is true for the first round and for replays, z2 only for the very first round. */
    abstract fun Initialize(z: Boolean, z2: Boolean)

    /**
     * Starts a level's round: counts and reports it, clears the board and picks the round's images
     * into mImage.
     */
    protected fun startLevel(z: Boolean, z2: Boolean) {
        mFbLevel++
        trackAnalytics(if (z && !z2) " Replay" else " Initiated")
        mFullRLayout?.removeAllViews()
        mImage!!.clear()
        // Past the end of the list, the list is reshuffled and play restarts from level 0.
        if ((mLevelNo + 1) * mTotalItems > mMatchImageName!!.size) {
            Collections.shuffle(mMatchImageName!!)
            mLevelNo = 0
        }
        var count = mLevelNo * mTotalItems
        // The demo images lead the list, so the first round starts after them.
        if (mDemoImages != null && mDemoImages!!.isNotEmpty() && z && firstTime) {
            for (name in mDemoImages!!) {
                if (mImage!!.size < mTotalItems) mImage!!.add(name)
            }
            count = mImage!!.size
        }
        while (mImage!!.size < mTotalItems && count < mMatchImageName!!.size) {
            val name = mMatchImageName!![count]
            if (!mImage!!.contains(name)) {
                mImage!!.add(name)
            }
            count++
        }
    }

    /** Stars of a won level from its failed moves. */
    abstract fun mStarLogic(failedCount: Int): Int

    /** Stars of a round left before it was won. */
    protected abstract fun leftEarlyStars(): Int

    /** Drops what a finger was doing on the board and lets back work again, for a new round. */
    protected abstract fun clearTouchState()

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        mFullRLayout = RelativeLayout(activity)
        handler = Handler()
        getTotalImages()
        width = DeviceConfig.Width
        height = DeviceConfig.Height
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return mFullRLayout
    }

    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)
        mFullRLayout!!.layoutParams = FrameLayout.LayoutParams(width, height)
        Initialize(true, true)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        handler?.removeCallbacksAndMessages(null)
    }

    /**
     * Reads the game object and the image lists from the intent: the demo images come first, then
     * the pack's other images (without those already played) in random order.
     */
    @Suppress("UNCHECKED_CAST")
    protected open fun getTotalImages() {
        mMatchImageName = ArrayList()
        mDemoImages = ArrayList()
        mImage = ArrayList()
        mTouchSoundList.clear()
        mTouchSoundList.add(R.raw.matching_touchobject0)
        mTouchSoundList.add(R.raw.matching_touchobject1)
        mTouchSoundList.add(R.raw.matching_touchobject2)
        mTouchSoundList.add(R.raw.matching_touchobject3)
        mTouchSoundList.add(R.raw.matching_touchobject4)
        mTouchSoundList.add(R.raw.matching_touchobject5)
        mTouchSoundList.add(R.raw.matching_touchobject6)
        gameObj = activity?.intent?.getSerializableExtra("learn_activity_obj") as? LActGameObj
        gameItems = gameObj?.mItemsDetails
        val mMatchingGameObj = gameObj?.gameType as LMatchingGameObj
        mTotalItems = mMatchingGameObj.totalImages
        mLevelNo = 0
        activity?.intent?.getStringArrayListExtra("ImageList")?.let { mDemoImages?.addAll(it) }
        // "EASY" gives "Matching Easy Game", "MEDIUM" "Matching Medium Game".
        mFbCategory =
            "Matching " + gameObj?.gameMode?.substring(0, 1)?.uppercase(Locale.getDefault()) + gameObj?.gameMode
                ?.substring(1)?.lowercase(Locale.getDefault()) + " Game"
        mDemoImages?.let { mMatchImageName?.addAll(it) }
        val mTempList: ArrayList<String> = ArrayList(gameItems?.mImageName!!)
        val mList = activity?.intent?.getStringArrayListExtra("UsedList")
        if (mDemoImages != null && mDemoImages!!.isNotEmpty()) {
            mTempList.removeAll(mDemoImages!!.toSet())
        }
        if (mList != null && mList.isNotEmpty()) {
            mTempList.removeAll(mList.toSet())
        }
        mFbLevel = (mList?.size ?: 0) / mTotalItems
        Collections.shuffle(mTempList)
        mMatchImageName?.addAll(mTempList)
        mNoOfLevels = (mMatchImageName?.size ?: 0) / mTotalItems
        try {
            val bundle = requireActivity().intent.extras
            if (bundle != null && bundle.containsKey("sprites_activity_obj")) {
                mSpriteData =
                    requireActivity().intent.getSerializableExtra("sprites_activity_obj") as HashMap<String, String>?
            }
        } catch (ex: Exception) {
        }
    }

    /**
     * One more card has finished its sequence. With every image placed (only the shadows are left
     * on the board) and every sequence finished, the level is won.
     */
    fun updateAnimCount() {
        mAnimatedCount++
        if (mViewsRLayout!!.childCount == mTotalItems && mAnimatedCount >= mTotalItems) {
            isGameWon = true
            showAlertDialog()
        }
    }

    protected fun showAlertDialog() {
        handler?.postDelayed({
            if (!isPaused && activity != null && activity?.isFinishing != true) {
                // The cleared board also marks the result as shown (see onGameResume).
                mViewsRLayout?.removeAllViews()
                mFullRLayout?.removeAllViews()
                showLevelCompleteDialog()
            }
        }, 100)
    }

    private fun showLevelCompleteDialog() {
        trackAnalytics(" Completed")
        if (mNoOfStars == 0) {
            mNoOfStars = mStarLogic(mMatchFailedCount)
        }
        storeDataToDataBase(false)
        // The played images are saved; true marks the last level of the set.
        GameDbWorker.saveGameArray(gameObj!!.levelId, ArrayList(mImage!!), mLevelNo + 1 >= mNoOfLevels)
        activity?.setResult(Activity.RESULT_OK)
        ActivityNavigator.getInstance().setCongratulation(activity, mNoOfStars, true)
    }

    /**
     * Saves this round's screenshot with its stars, once per screenshot. Leaving early (z) scores
     * the round with the board's failure rule (leftEarlyStars).
     */
    fun storeDataToDataBase(z: Boolean) {
        if (mId == null || mId != 0L) {
            if (mNoOfStars == 0 && z) {
                mNoOfStars = leftEarlyStars()
            }
            ActivityScreenshots.addToDataBase(
                MyActivity(
                    mId!!, gameObj!!.levelId, gameObj!!.parentId,
                    "\u0bae\u0bc7\u0b9f\u0bcd\u0b9a\u0bbf\u0b99\u0bcd \u0b86\u0b9f\u0bcd\u0b9f\u0bae\u0bcd",
                    mId.toString(), mNoOfStars, mId!!
                )
            )
            mId = 0L
        }
    }

    fun clickBackPressed() {
        trackAnalytics(" Partially Completed")
        isBackClicked = true
    }

    fun trackAnalytics(label: String) {
        AnalyticsManager.getInstance().setEventName("Learning_Activities")
            .setId(gameObj!!.levelId)
            .setCategory(mFbCategory + label).setVariant(gameObj!!.parentId).setItemName("Matching Game")
            .setLevel(mFbLevel).startTracking()
        if (label == " Completed" || label == " Initiated" || label == " Partially Completed") {
            ProgressTrackingTask().execute(gameObj!!.parentId, gameObj!!.levelId, gameObj!!.uniqueId, label)
        }
    }

    private fun resetGame(z: Boolean) {
        handler?.removeCallbacksAndMessages(null)
        mViewsRLayout?.removeAllViews()
        mFullRLayout?.removeAllViews()
        mAnimatedCount = 0
        mCorrectCount = 0
        mMatchFailedCount = 0
        mNoOfStars = 0
        isGameWon = false
        clearTouchState()
        // The last match blocked the window's touches; the new round takes them again.
        activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
        activity?.findViewById<View>(R.id.id_backbutton)?.visibility = View.VISIBLE
        activity?.findViewById<View>(ViewIds.id_game_header)?.alpha = 1f
        Initialize(z, false)
    }

    override fun OnNextButtonClick() {
        isPaused = false
        mLevelNo++
        firstTime = false
        // After the last level the full image list is used again, played images included.
        if (mLevelNo >= mNoOfLevels) {
            mLevelNo = 0
            mMatchImageName!!.clear()
            gameItems?.mImageName?.let { mMatchImageName?.addAll(it) }
            mNoOfLevels = mMatchImageName!!.size / mTotalItems
        }
        resetGame(false)
    }

    override fun OnRetryButtonClick() {
        isPaused = false
        handler?.postDelayed({ resetGame(true) }, 100)
    }

    override fun OnExitClicked() {
        activity?.setResult(Activity.RESULT_OK)
        activity?.finish()
    }

    override fun onPause() {
        super.onPause()
        isPaused = true
    }
}
