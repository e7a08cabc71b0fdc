package com.syvinor.tamilapp.games.fragment

import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.os.Bundle
import android.os.Handler
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.core.content.ContextCompat

import com.syvinor.tamilapp.R
import com.syvinor.tamilapp.customview.CircleImageLayout
import com.syvinor.tamilapp.customview.CustomTextView
import com.syvinor.tamilapp.fragment.BaseFragment
import com.syvinor.tamilapp.games.Utility.GameDbWorker
import com.syvinor.tamilapp.games.Utility.ParticleEffects
import com.syvinor.tamilapp.games.Utility.SoundPlayer
import com.syvinor.tamilapp.games.Utility.StarRatingLogic
import com.syvinor.tamilapp.games.Utility.TypewriterTextView
import com.syvinor.tamilapp.games.activity.MatchingGameActivity
import com.syvinor.tamilapp.learning.customview.HandHelpLineView
import com.syvinor.tamilapp.learning.model.LActGameObj
import com.syvinor.tamilapp.learning.model.LGameItems
import com.syvinor.tamilapp.learning.model.LMatchingGameObj
import com.syvinor.tamilapp.learning.util.ActivityScreenshots
import com.syvinor.tamilapp.manager.ActivityNavigator
import com.syvinor.tamilapp.manager.AnalyticsManager
import com.syvinor.tamilapp.manager.AssetFileManager
import com.syvinor.tamilapp.manager.LayoutParamsHelper
import com.syvinor.tamilapp.roomdb.progressreportdb.MyActivity
import com.syvinor.tamilapp.roomdb.progressreportdb.ProgressTrackingTask
import com.syvinor.tamilapp.service.SoundService
import com.syvinor.tamilapp.utility.DeviceConfig
import com.syvinor.tamilapp.utility.PreferenceData

import listeners.DialogButtonListener

import logging.Logger

import org.json.JSONObject

import ui.resources.ViewIds

import java.util.Collections
import java.util.HashMap
import java.util.Locale

/**
 * Medium level of the matching game (MatchingMediumFragment adds the match sequence). The
 * level's images stand in coloured circles in the top row and their dark shadows in a shuffled
 * row below. The child draws a line from an image down to its shadow; a right match colours the
 * shadow and plays the sequence (CenterAnimStartListener -> MoveWordListener ->
 * ResumeGameListener), after which the word is typed over the circle. A help line shows the first
 * move until the child has made a match once ("help_line" preference).
 */
open class MatchingFragment : BaseFragment(), View.OnTouchListener, DialogButtonListener {

    var mBackEnable = true
    var isBackClicked = false
    var isPaused = false
    var isGameWon = false
    /** True while a match sequence plays; the circles take no touches then. */
    var onVerify = false
    private var isDrawing = false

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

    /** Shadows matched so far, in order; i is the one whose sequence plays. */
    var mTouchedShadowObjectList: ArrayList<CircleImageLayout>? = ArrayList()
    var i = 0

    private var mLevelNo = 0
    private var mNoOfLevels = 0
    private var mFbLevel = 0
    private var mFbCategory: String? = null
    var firstTime = true
    private var mDemoImages: ArrayList<String>? = null
    private var mMatchImageName: ArrayList<String>? = null
    private var mImage: ArrayList<String>? = null
    private var mVisibleObjectList: ArrayList<CircleImageLayout> = ArrayList()
    private var mShadowObjectList: ArrayList<CircleImageLayout> = ArrayList()
    private var mTouchSoundList: ArrayList<Int> = ArrayList()
    private var mColors: JSONObject = JSONObject()
    private var mId: Long? = 0

    private var mDragLine: DragLineView? = null
    private var mHelpLine: HandHelpLineView? = null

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
     * the pack's other images (without those already played) in random order. The circle colours
     * come from the game's colorDetails, a JSON object keyed by image name whose values are JSON
     * text with a "coloCode".
     */
    @Suppress("UNCHECKED_CAST")
    private fun getTotalImages() {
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
        try {
            if (!gameObj?.colorDetails.isNullOrEmpty()) {
                mColors = JSONObject(gameObj!!.colorDetails!!)
            }
        } catch (e: Exception) {
            Logger.error("MatchingFragment", "colorDetails: " + e.message)
        }
        activity?.intent?.getStringArrayListExtra("ImageList")?.let { mDemoImages?.addAll(it) }
        // "MEDIUM" gives "Matching Medium Game".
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

    /** Circle colour of an image: its "coloCode" in colorDetails, else the primary colour. */
    private fun colorOf(name: String): Int {
        try {
            if (mColors.has(name)) {
                return Color.parseColor(JSONObject(mColors.getString(name)).getString("coloCode"))
            }
        } catch (e: Exception) {
            Logger.error("MatchingFragment", "coloCode of $name: " + e.message)
        }
        return ContextCompat.getColor(requireContext(), R.color.primary_color)
    }

    /**
     * Builds a level: picks its images, lays out the two rows of circles and pops them in. z is
     * true for the first round and for replays, z2 only for the very first round.
     */
    fun Initialize(z: Boolean, z2: Boolean) {
        try {
            mFbLevel++
            trackAnalytics(if (z && !z2) " Replay" else " Initiated")
            mFullRLayout?.removeAllViews()
            mImage!!.clear()
            mTouchedShadowObjectList?.clear()
            i = 0
            if ((mLevelNo + 1) * mTotalItems > mMatchImageName!!.size) {
                Collections.shuffle(mMatchImageName!!)
                mLevelNo = 0
            }
            var count = mLevelNo * mTotalItems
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
            Logger.log("MatchingMedium", "level $mLevelNo images $mImage")

            // Circle size: two rows with a circle's height between them (room for the line) fit
            // under the header, and mTotalItems circles with a quarter circle gap fit the width.
            val header = LayoutParamsHelper.iconSize()
            val boardHeight = height - header
            mImageHeight = minOf((boardHeight / 3.2f).toInt(), (width * 0.9f / (mTotalItems * 1.25f)).toInt())
            mImageWidth = mImageHeight
            val gap = (width - mTotalItems * mImageWidth) / (mTotalItems + 1)
            val topRowY = header + ((boardHeight - mImageHeight * 3f) / 2).toInt()
            val bottomRowY = topRowY + mImageHeight * 2

            val layout = RelativeLayout(activity)
            mViewsRLayout = layout
            mFullRLayout!!.addView(layout)
            layout.isMotionEventSplittingEnabled = false
            LayoutParamsHelper.initParams(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

            mVisibleObjectList = ArrayList()
            mShadowObjectList = ArrayList()
            for (name in mImage!!) {
                mVisibleObjectList.add(createCircle(name, false))
                mShadowObjectList.add(createCircle(name, true))
            }
            Collections.shuffle(mVisibleObjectList)
            Collections.shuffle(mShadowObjectList)
            for (k in 0 until mVisibleObjectList.size) {
                val left = gap + k * (mImageWidth + gap)
                LayoutParamsHelper.initParams(mVisibleObjectList[k], mImageWidth, mImageHeight, left, topRowY)
                LayoutParamsHelper.initParams(mShadowObjectList[k], mImageWidth, mImageHeight, left, bottomRowY)
            }
            val circles = ArrayList<CircleImageLayout>(mVisibleObjectList)
            circles.addAll(mShadowObjectList)
            for (k in circles.indices) {
                handler!!.postDelayed({
                    val circle = circles[k]
                    circle.visibility = View.VISIBLE
                    circle.scaleX = 0f
                    circle.scaleY = 0f
                    circle.animate().scaleX(1.1f).scaleY(1.1f).setDuration(150).withEndAction {
                        circle.animate().scaleX(1f).scaleY(1f).setDuration(100).start()
                    }.start()
                }, 600L + k * 120L)
            }
            if (circles.isNotEmpty()) {
                SoundService.playSound(activity, R.raw.matching_shuffle_sound)
            }
            onVerify = true
            mSetOnclickListenerAndStart(600L + circles.size * 120L + 400L)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * A circle with the image inside (70% of the circle, centred). Shadows are dark with a tinted
     * image until matched.
     */
    private fun createCircle(name: String, isShadow: Boolean): CircleImageLayout {
        val circle = CircleImageLayout(
            context, mImageWidth, mImageHeight,
            if (isShadow) Color.parseColor("#3b0058") else colorOf(name), true
        )
        mViewsRLayout!!.addView(circle)
        if (isShadow) circle.setBlackColor()
        circle.setImageDraw(gameItems?.mImagePath?.let { AssetFileManager.getDrawableFromFolder(name, it) })
        circle.tag = name
        val imageSize = (mImageWidth * 0.7).toInt()
        val margin = mImageWidth / 2 - imageSize / 2
        LayoutParamsHelper.setRelativeLayoutParams(circle.getChildAt(1), imageSize, imageSize, margin, margin)
        circle.visibility = View.INVISIBLE
        return circle
    }

    /**
     * After l ms the board is stored as the round's screenshot (without the back button), the top
     * circles take touches, and the help line plays if the child has not matched before.
     */
    @SuppressLint("ClickableViewAccessibility")
    private fun mSetOnclickListenerAndStart(l: Long) {
        handler!!.postDelayed({
            if (activity == null) return@postDelayed
            (activity as MatchingGameActivity?)!!.mBackButton.visibility = View.GONE
            mId = ActivityScreenshots.storeScreenshot(
                ActivityScreenshots.takescreenshot(activity?.findViewById<View>(R.id.rlyt_main)), 0
            )
            (activity as MatchingGameActivity?)!!.mBackButton.visibility = View.VISIBLE
            for (view in mVisibleObjectList) {
                view.setOnTouchListener(this)
            }
            onVerify = false
            if (!PreferenceData.getInstance().getBooleanData("help_line", false)) {
                drawAnimatedLine()
            }
        }, l)
    }

    /**
     * Shows the move once: a hand draws a line from the first image still in play down to its
     * shadow. It is skipped while a match plays or a line is already shown.
     */
    fun drawAnimatedLine() {
        if (activity == null || onVerify || mHelpLine != null || mFullRLayout == null) return
        val from = mVisibleObjectList.firstOrNull { it.parent != null } ?: return
        val to = mShadowObjectList.firstOrNull { it.tag == from.tag } ?: return
        val hand = ContextCompat.getDrawable(requireContext(), R.drawable.ic_baby_hand_final) ?: return
        // The hand is 12% of the screen height wide, its height following the drawable.
        val handWidth = (height * 0.12).toInt()
        val handHeight = (handWidth.toFloat() / hand.intrinsicWidth * hand.intrinsicHeight).toInt()
        val line = HandHelpLineView(requireContext())
        mHelpLine = line
        mFullRLayout!!.addView(line)
        LayoutParamsHelper.initParams(line, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        line.setListener(object : HandHelpLineView.AnimationEndListener {
            override fun onAnimEnd() {
                // Removed after the current draw pass, not during it.
                handler?.post {
                    mFullRLayout?.removeView(line)
                    if (mHelpLine == line) mHelpLine = null
                }
            }
        })
        line.initializeHelpLine(
            from.x + mImageWidth / 2f, from.y + mImageHeight,
            to.x + mImageWidth / 2f, to.y, handWidth, handHeight
        )
    }

    private fun removeHelpLine() {
        mHelpLine?.let { mFullRLayout?.removeView(it) }
        mHelpLine = null
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(view: View, motionEvent: MotionEvent): Boolean {
        if (onVerify) {
            return false
        }
        // Board coordinates: the circles' layout fills the board from its top left corner.
        val x = view.x + motionEvent.getX(motionEvent.actionIndex)
        val y = view.y + motionEvent.getY(motionEvent.actionIndex)
        when (motionEvent.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                removeHelpLine()
                mBackEnable = false
                isDrawing = true
                val index = mImage!!.indexOf(view.tag.toString())
                if (index >= 0) {
                    SoundPlayer.playSound(mTouchSoundList[index % mTouchSoundList.size])
                }
                val line = DragLineView(requireContext())
                mDragLine = line
                mFullRLayout!!.addView(line)
                LayoutParamsHelper.initParams(line, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                // The line starts at the bottom centre of the touched circle.
                line.setPoints(view.x + mImageWidth / 2f, view.y + mImageHeight, x, y)
            }
            MotionEvent.ACTION_MOVE -> {
                mDragLine?.setEnd(x, y)
            }
            MotionEvent.ACTION_UP -> {
                endDrawing()
                val target = mShadowObjectList.firstOrNull {
                    val rect = Rect()
                    it.getHitRect(rect)
                    rect.contains(x.toInt(), y.toInt())
                }
                if (target != null) {
                    if (target.tag == view.tag) {
                        onMatched(view as CircleImageLayout, target)
                    } else {
                        SoundPlayer.playSound(R.raw.womansays_uh_oh)
                        mMatchFailedCount++
                    }
                }
            }
            MotionEvent.ACTION_CANCEL -> endDrawing()
        }
        return true
    }

    private fun endDrawing() {
        mDragLine?.let { mFullRLayout?.removeView(it) }
        mDragLine = null
        isDrawing = false
        mBackEnable = true
    }

    /**
     * The image leaves the top row and its shadow takes its colours; after 500 ms the big-image
     * overlay slides in and CenterAnimStartListener takes over.
     */
    @SuppressLint("ClickableViewAccessibility")
    private fun onMatched(view: CircleImageLayout, shadow: CircleImageLayout) {
        onVerify = true
        mCorrectCount++
        // The child has found the move: no help line from now on.
        PreferenceData.getInstance().setBooleanData("help_line", true)
        view.setOnTouchListener(null)
        mViewsRLayout!!.removeView(view)
        val imageName = shadow.tag.toString()
        shadow.resetLayout(colorOf(imageName))
        shadow.setColorVisible()
        SoundPlayer.playSound(R.raw.color_fill)
        ParticleEffects.getInstance().particalFunction(shadow, activity)
        mTouchedShadowObjectList!!.add(shadow)
        activity?.findViewById<View>(R.id.id_backbutton)?.visibility = View.INVISIBLE
        val hitRect = Rect()
        shadow.getHitRect(hitRect)
        handler!!.postDelayed({
            if (activity == null) return@postDelayed
            val overlay = MatchOverlay(
                requireContext(), AssetFileManager.getDrawableFromFolder(imageName, gameItems!!.mImagePath!!), width, height
            )
            mAnimRLayout = overlay.layout
            topImage = overlay.topImage
            bottomImage = overlay.bottomImage
            centerAnimImg = overlay.centerAnimImg
            centerAnimTxt = overlay.centerAnimTxt
            centerAnimEngTxt = overlay.centerAnimEngTxt
            val header = activity?.findViewById<RelativeLayout>(ViewIds.id_game_header)
            ObjectAnimator.ofFloat(header, "alpha", 1.0f, 0.0f).apply { duration = 300 }.start()
            mFullRLayout?.addView(overlay.layout)
            overlay.slideIn().addListener(
                (this as MatchingMediumFragment).CenterAnimStartListener(
                    (width - (mImageWidth * 2)) / 2, imageName, hitRect.left, hitRect.top
                )
            )
        }, 500)
    }

    /**
     * Ends a match sequence: the overlay goes, the circle gets its image back and the word is
     * typed over it; then the card counts as done.
     */
    fun setTextTranslateAnimation(str: String, circle: CircleImageLayout) {
        mAnimRLayout?.removeAllViews()
        mFullRLayout?.removeView(mAnimRLayout)
        centerAnimImg?.setImageDrawable(null)
        circle.setImageDraw(gameItems?.mImagePath?.let { AssetFileManager.getDrawableFromFolder(circle.tag.toString(), it) })
        val text = Regex("_").replace(str, " ")
        val writer = TypewriterTextView(activity)
        writer.text = text
        writer.setTextColor(Color.WHITE)
        writer.setTextSize(TypedValue.COMPLEX_UNIT_PX, mImageHeight * 0.22f)
        writer.setCharacterDelay(80L)
        mFullRLayout!!.addView(writer)
        val rect = Rect()
        writer.paint.getTextBounds(text, 0, text.length, rect)
        LayoutParamsHelper.setRelativeLayoutParams(
            writer, 0, 0, (circle.x + mImageWidth / 2 - rect.width() / 2).toInt(), (circle.y + mImageHeight * 1.05f).toInt()
        )
        circle.animate().scaleX(1.2f).scaleY(1.2f).setDuration(800).withEndAction {
            circle.animate().scaleX(1.0f).scaleY(1.0f).setDuration(500)
        }
        writer.animateRemoverText(text, true)
        writer.setRevealAnimationListener {
            writer.visibility = View.INVISIBLE
            updateAnimCount()
        }
    }

    /**
     * One more card has finished its sequence. With every image matched (only the shadows are left
     * on the board) and every sequence finished, the level is won.
     */
    fun updateAnimCount() {
        mAnimatedCount++
        if (mViewsRLayout!!.childCount == mTotalItems && mAnimatedCount >= mTotalItems) {
            isGameWon = true
            showAlertDialog()
        }
    }

    private fun showAlertDialog() {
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
        GameDbWorker.saveGameArray(gameObj!!.levelId, ArrayList(mImage!!), mLevelNo + 1 >= mNoOfLevels)
        activity?.setResult(-1)
        ActivityNavigator.getInstance().setCongratulation(activity, mNoOfStars, true)
    }

    /**
     * Stars of a won level from the wrong lines: up to 4 gives 3 stars, 5 or 6 gives 2, more
     * gives 1.
     */
    fun mStarLogic(failedCount: Int): Int {
        return when {
            failedCount <= 4 -> 3
            failedCount <= 6 -> 2
            else -> 1
        }
    }

    /**
     * Saves this round's screenshot with its stars, once per screenshot. Leaving early (z) scores
     * the round with the medium failure rule.
     */
    fun storeDataToDataBase(z: Boolean) {
        if (mId == null || mId != 0L) {
            if (mNoOfStars == 0 && z) {
                mNoOfStars = StarRatingLogic.starFailureLogicMedium(mCorrectCount)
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
        mDragLine = null
        mHelpLine = null
        mViewsRLayout?.removeAllViews()
        mFullRLayout?.removeAllViews()
        mAnimatedCount = 0
        mCorrectCount = 0
        mMatchFailedCount = 0
        mNoOfStars = 0
        isGameWon = false
        isDrawing = false
        mBackEnable = true
        activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
        activity?.findViewById<View>(R.id.id_backbutton)?.visibility = View.VISIBLE
        activity?.findViewById<View>(ViewIds.id_game_header)?.alpha = 1f
        Initialize(z, false)
    }

    override fun OnNextButtonClick() {
        isPaused = false
        mLevelNo++
        firstTime = false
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
        activity?.setResult(-1)
        activity?.finish()
    }

    override fun onPause() {
        super.onPause()
        isPaused = true
    }

    /**
     * After a pause a line still being drawn is dropped, and a level won meanwhile shows its
     * result.
     */
    fun onGameResume() {
        if (isPaused) {
            isPaused = false
            if (isDrawing) {
                endDrawing()
            }
            if (isGameWon && mViewsRLayout?.childCount == mTotalItems) {
                // Won while paused: the result was not shown yet.
                showAlertDialog()
            }
        }
    }

    /**
     * The line the child draws: from the touched circle to the finger, with an arrow head.
     */
    private class DragLineView(context: Context) : View(context) {
        private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        private val arrow = Path()
        private var fromX = 0f
        private var fromY = 0f
        private var toX = 0f
        private var toY = 0f

        init {
            paint.color = Color.WHITE
            paint.strokeWidth = resources.getDimension(R.dimen.game_arrow_stroke_drag_width)
            paint.strokeCap = Paint.Cap.ROUND
        }

        fun setPoints(fromX: Float, fromY: Float, toX: Float, toY: Float) {
            this.fromX = fromX
            this.fromY = fromY
            setEnd(toX, toY)
        }

        fun setEnd(toX: Float, toY: Float) {
            this.toX = toX
            this.toY = toY
            invalidate()
        }

        override fun onDraw(canvas: Canvas) {
            super.onDraw(canvas)
            paint.style = Paint.Style.STROKE
            canvas.drawLine(fromX, fromY, toX, toY, paint)
            val length = Math.hypot((toX - fromX).toDouble(), (toY - fromY).toDouble()).toFloat()
            if (length < 1f) return
            // Arrow head: two sides three strokes long, 30 degrees off the line.
            val head = paint.strokeWidth * 3
            val angle = Math.atan2((toY - fromY).toDouble(), (toX - fromX).toDouble())
            arrow.reset()
            arrow.moveTo(toX, toY)
            arrow.lineTo(
                (toX - head * Math.cos(angle - Math.PI / 6)).toFloat(),
                (toY - head * Math.sin(angle - Math.PI / 6)).toFloat()
            )
            arrow.lineTo(
                (toX - head * Math.cos(angle + Math.PI / 6)).toFloat(),
                (toY - head * Math.sin(angle + Math.PI / 6)).toFloat()
            )
            arrow.close()
            paint.style = Paint.Style.FILL
            canvas.drawPath(arrow, paint)
        }
    }
}
