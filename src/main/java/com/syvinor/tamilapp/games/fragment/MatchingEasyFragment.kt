package com.syvinor.tamilapp.games.fragment

import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.Rect
import android.os.Bundle
import android.os.Handler
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout


import com.syvinor.tamilapp.R
import com.syvinor.tamilapp.customview.CustomTextView
import com.syvinor.tamilapp.fragment.BaseFragment
import com.syvinor.tamilapp.games.Utility.GameDbWorker
import com.syvinor.tamilapp.games.Utility.ParticleEffects
import com.syvinor.tamilapp.games.Utility.SoundPlayer
import com.syvinor.tamilapp.games.Utility.StarRatingLogic
import com.syvinor.tamilapp.games.Utility.TypewriterTextView
import com.syvinor.tamilapp.games.activity.MatchingGameActivity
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

import listeners.DialogButtonListener

import logging.Logger

import ui.resources.ViewIds

import java.util.Collections
import java.util.HashMap
import java.util.Locale

/**
 * Easy level of the matching game. The level's images stand in a row at the top, their tinted
 * shadows in a shuffled row below, and there is no timer. Dragging an image onto its own shadow
 * colours the shadow and plays the match sequence (MatchShakeAnimListener ->
 * CharacterSequenceAnimListener -> TranslateAnimListener); the level is won when every image has
 * found its shadow. Stars come from the number of wrong drops.
 */
class MatchingEasyFragment : BaseFragment(), View.OnTouchListener, DialogButtonListener {

    @JvmField
    var mBackEnable = true
    var isBackClicked = false
    var isPaused = false
    var isTouchable = true
    var isDragging = false
    var isGameWon = false
    private var isAnimPlaying = false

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
    private var height = 0
    var mImageWidth = 0
    var mImageHeight = 0
    var mTotalItems = 0
    var mCorrectCount = 0
    var mMatchFailedCount = 0
    var mNoOfStars = 0
    private var mAnimatedCount = 0

    private var mLevelNo = 0
    private var mNoOfLevels = 0
    private var mFbLevel = 0
    private var mFbCategory: String? = null
    var firstTime = true
    private var mDemoImages: ArrayList<String>? = null
    private var mMatchImageName: ArrayList<String>? = null
    private var mImage: ArrayList<String>? = null
    private var mVisibleObjectList: ArrayList<ImageView> = ArrayList()
    private var mShadowObjectList: ArrayList<ImageView> = ArrayList()
    private var mTouchSoundList: ArrayList<Int> = ArrayList()
    private var mId: Long? = 0

    private var touchedView: View? = null
    private var currentX = 0f
    private var currentY = 0f
    private var onDownX = 0f
    private var onDownY = 0f
    private var mActivePointer = 0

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
        activity?.intent?.getStringArrayListExtra("ImageList")?.let { mDemoImages?.addAll(it) }
        // "EASY" gives "Matching Easy Game".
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
     * Builds a level: picks its images, lays out the two rows and pops the cards in one by one.
     * z is true for the first round and for replays, z2 only for the very first round.
     */
    fun Initialize(z: Boolean, z2: Boolean) {
        try {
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
            Logger.log("MatchingEasy", "level $mLevelNo images $mImage")

            // Card size: two rows with half a card between them fit the board under the header,
            // and one row of mTotalItems cards with a quarter card gap fits the width. For a
            // 1920x1080 screen with a 130 px header and 5 items: min(339, 276) = 276.
            val header = LayoutParamsHelper.iconSize()
            val boardHeight = height - header
            mImageHeight = minOf((boardHeight / 2.8f).toInt(), (width * 0.9f / (mTotalItems * 1.25f)).toInt())
            mImageWidth = mImageHeight
            val gap = (width - mTotalItems * mImageWidth) / (mTotalItems + 1)
            val topRowY = header + ((boardHeight - mImageHeight * 2.5f) / 2).toInt()
            val bottomRowY = topRowY + (mImageHeight * 1.5f).toInt()

            val layout = RelativeLayout(activity)
            mViewsRLayout = layout
            mFullRLayout!!.addView(layout)
            // One finger at a time drags a card.
            layout.isMotionEventSplittingEnabled = false
            LayoutParamsHelper.initParams(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

            mVisibleObjectList = ArrayList()
            mShadowObjectList = ArrayList()
            for (name in mImage!!) {
                mVisibleObjectList.add(createCard(name, false))
                mShadowObjectList.add(createCard(name, true))
            }
            Collections.shuffle(mVisibleObjectList)
            Collections.shuffle(mShadowObjectList)
            for (i in 0 until mVisibleObjectList.size) {
                val left = gap + i * (mImageWidth + gap)
                LayoutParamsHelper.initParams(mVisibleObjectList[i], mImageWidth, mImageHeight, left, topRowY)
                LayoutParamsHelper.initParams(mShadowObjectList[i], mImageWidth, mImageHeight, left, bottomRowY)
            }
            isAnimPlaying = true
            // Cards pop in one after the other, 120 ms apart, from 600 ms on.
            val cards = ArrayList<ImageView>(mShadowObjectList)
            cards.addAll(mVisibleObjectList)
            for (k in cards.indices) {
                handler!!.postDelayed({
                    val card = cards[k]
                    card.visibility = View.VISIBLE
                    card.scaleX = 0f
                    card.scaleY = 0f
                    card.animate().scaleX(1.1f).scaleY(1.1f).setDuration(150).withEndAction {
                        card.animate().scaleX(1f).scaleY(1f).setDuration(100).start()
                    }.start()
                }, 600L + k * 120L)
            }
            if (cards.isNotEmpty()) {
                SoundService.playSound(activity, R.raw.matching_shuffle_sound)
            }
            mSetOnclickListenerAndStart(600L + cards.size * 120L + 400L)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    private fun createCard(name: String, isShadow: Boolean): ImageView {
        val imageView = ImageView(activity)
        imageView.setImageDrawable(gameItems?.mImagePath?.let { AssetFileManager.getDrawableFromFolder(name, it) })
        imageView.tag = name
        if (isShadow) {
            // Only the silhouette shows until the matching image is dropped on it.
            imageView.setColorFilter(Color.parseColor("#500e85"), PorterDuff.Mode.SRC_ATOP)
        }
        imageView.visibility = View.INVISIBLE
        mViewsRLayout!!.addView(imageView)
        return imageView
    }

    /**
     * After l ms the board is stored as the round's screenshot (without the back button) and the
     * images become draggable.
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
            isAnimPlaying = false
        }, l)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(view: View, motionEvent: MotionEvent): Boolean {
        if (!isTouchable) {
            return false
        }
        when (motionEvent.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                mBackEnable = false
                touchedView = view
                currentX = motionEvent.getX(motionEvent.actionIndex)
                currentY = motionEvent.getY(motionEvent.actionIndex)
                onDownX = view.x
                onDownY = view.y
                val index = mImage!!.indexOf(view.tag.toString())
                if (index >= 0) {
                    SoundPlayer.playSound(mTouchSoundList[index % mTouchSoundList.size])
                }
                mActivePointer = motionEvent.getPointerId(0)
                view.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.anim_shake_scale_infinite))
            }
            MotionEvent.ACTION_MOVE -> {
                val actionIndex = motionEvent.actionIndex
                if (motionEvent.getPointerId(actionIndex) == mActivePointer) {
                    isDragging = true
                    val dx = motionEvent.getX(actionIndex) - currentX
                    val dy = motionEvent.getY(actionIndex) - currentY
                    LayoutParamsHelper.setRelativeLayoutParams(
                        view, 0, 0, (view.x + dx).toInt(), (view.y + dy).toInt()
                    )
                    view.bringToFront()
                }
            }
            MotionEvent.ACTION_UP -> {
                mBackEnable = true
                isDragging = false
                view.clearAnimation()
                view.scaleX = 1f
                view.scaleY = 1f
                var matched = false
                val dragRect = Rect()
                view.getHitRect(dragRect)
                // Only the first shadow the image overlaps decides the result.
                for (shadow in mShadowObjectList) {
                    val hitRect = Rect()
                    shadow.getHitRect(hitRect)
                    if (Rect.intersects(hitRect, dragRect)) {
                        if (view.tag == shadow.tag) {
                            matched = true
                            onMatched(view as ImageView, shadow, hitRect)
                        } else {
                            SoundPlayer.playSound(R.raw.womansays_uh_oh)
                            mMatchFailedCount++
                        }
                        break
                    }
                }
                if (!matched) {
                    view.setOnTouchListener(null)
                    setAfterActionUP(view)
                }
            }
            MotionEvent.ACTION_POINTER_UP -> {
                // The dragging finger lifted while others stay down: the image goes back.
                if (motionEvent.getPointerId(motionEvent.actionIndex) == mActivePointer) {
                    view.clearAnimation()
                    view.scaleX = 1f
                    view.scaleY = 1f
                    view.setOnTouchListener(null)
                    isDragging = false
                    setAfterActionUP(view)
                }
            }
        }
        return true
    }

    /**
     * Sends the dragged image back to where it was picked up; the images take touches again once
     * it has arrived.
     */
    @SuppressLint("ClickableViewAccessibility")
    private fun setAfterActionUP(v: View) {
        mBackEnable = true
        v.animate().x(onDownX).y(onDownY).setDuration(200).setInterpolator(LinearInterpolator()).withEndAction {
            for (element in mVisibleObjectList) {
                if (element.parent != null) element.setOnTouchListener(this)
            }
        }
        LayoutParamsHelper.setRelativeLayoutParams(v, 0, 0, onDownX.toInt(), onDownY.toInt())
    }

    /**
     * The image leaves the board and colours its shadow; after 500 ms the big-image overlay (top
     * and bottom panels, centre image, word) slides in and MatchShakeAnimListener takes over.
     */
    @SuppressLint("ClickableViewAccessibility")
    private fun onMatched(view: ImageView, shadow: ImageView, hitRect: Rect) {
        isTouchable = false
        shadow.clearColorFilter()
        mViewsRLayout!!.removeView(view)
        view.setOnTouchListener(null)
        SoundPlayer.playSound(R.raw.color_fill)
        ParticleEffects.getInstance().particalFunction(shadow, activity)
        shadow.animate().scaleX(1.2f).scaleY(1.2f).setDuration(500).withEndAction {
            shadow.animate().scaleX(1f).scaleY(1f).setDuration(300)
        }.start()
        val imageName = shadow.tag.toString()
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
                MatchShakeAnimListener(
                    (width - (mImageWidth * 2)) / 2, shadow, imageName, hitRect.left, hitRect.top, this
                )
            )
        }, 500)
    }

    /**
     * Types the word over its coloured shadow, then counts the card as done.
     */
    fun setTranslateAnimation(str: String, view: ImageView) {
        val text = Regex("_").replace(str, " ")
        val writer = TypewriterTextView(activity)
        writer.text = text
        writer.setTextColor(Color.WHITE)
        writer.setTextSize(TypedValue.COMPLEX_UNIT_PX, view.height * 0.22f)
        writer.setCharacterDelay(80L)
        mFullRLayout!!.addView(writer)
        val rect = Rect()
        writer.paint.getTextBounds(text, 0, text.length, rect)
        LayoutParamsHelper.setRelativeLayoutParams(
            writer, 0, 0, (view.x + view.width / 2 - rect.width() / 2).toInt(), (view.y - view.height / 4).toInt()
        )
        writer.animateRemoverText(text, true)
        writer.setRevealAnimationListener {
            writer.visibility = View.INVISIBLE
            updateAnimCount()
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
        // The played images are saved; true marks the last level of the set.
        GameDbWorker.saveGameArray(gameObj!!.levelId, ArrayList(mImage!!), mLevelNo + 1 >= mNoOfLevels)
        activity?.setResult(-1)
        ActivityNavigator.getInstance().setCongratulation(activity, mNoOfStars, true)
    }

    /**
     * Stars of a won level from the wrong drops: up to 3 gives 3 stars, 4 or 5 gives 2, more
     * gives 1.
     */
    fun mStarLogic(failedCount: Int): Int {
        return when {
            failedCount <= 3 -> 3
            failedCount <= 5 -> 2
            else -> 1
        }
    }

    /**
     * Saves this round's screenshot with its stars, once per screenshot. Leaving early (z) scores
     * the round with the easy failure rule.
     */
    fun storeDataToDataBase(z: Boolean) {
        if (mId == null || mId != 0L) {
            if (mNoOfStars == 0 && z) {
                mNoOfStars = StarRatingLogic.starFailureLogicEasy(mCorrectCount, mMatchFailedCount)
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
        isDragging = false
        isTouchable = true
        mBackEnable = true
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
        activity?.setResult(-1)
        activity?.finish()
    }

    override fun onPause() {
        super.onPause()
        isPaused = true
    }

    /**
     * After a pause an image still held is sent back, and a level won meanwhile shows its result.
     */
    fun onGameResume() {
        if (isPaused) {
            isPaused = false
            if (isDragging) {
                touchedView?.let {
                    it.clearAnimation()
                    it.scaleX = 1f
                    it.scaleY = 1f
                    setAfterActionUP(it)
                }
                isDragging = false
            }
            if (!isGameWon) {
                mBackEnable = true
            } else if (mViewsRLayout?.childCount == mTotalItems) {
                // Won while paused: the result was not shown yet.
                showAlertDialog()
            }
        }
    }
}
