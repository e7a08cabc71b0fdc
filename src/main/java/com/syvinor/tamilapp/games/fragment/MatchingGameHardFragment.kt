/*
 * Runs the hard matching game: the level's images appear as draggable cards and as tinted shadow
 * targets, plus mDup decoy shadows, on a five-by-three grid. onCreate reads the run's image list
 * from the intent. onViewCreated builds the board through Initialize, which creates the views,
 * runs three animated shuffle rounds and then enables dragging and a two-minute countdown thread.
 * A card dropped on the shadow with the same tag starts nested animator listeners that show the
 * item large with text and audio and then restore the board. Pause, resume, back and dialog
 * callbacks share isPaused, isCountdownRunning, isAnimPlaying and the main handler.
 */
package com.syvinor.tamilapp.games.fragment

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.TimeInterpolator
import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.Rect
import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.media.MediaPlayer
import android.os.Bundle
import android.os.Handler
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.OrientationEventListener
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import android.view.animation.OvershootInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.widget.TextViewCompat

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
import com.syvinor.tamilapp.manager.AnalyticsManager
import com.syvinor.tamilapp.manager.AssetFileManager
import com.syvinor.tamilapp.manager.DisplayHelper
import com.syvinor.tamilapp.manager.LayoutParamsHelper
import com.syvinor.tamilapp.manager.ActivityNavigator
import com.syvinor.tamilapp.manager.SharedComponentsManager
import com.syvinor.tamilapp.roomdb.progressreportdb.MyActivity
import com.syvinor.tamilapp.roomdb.progressreportdb.ProgressTrackingTask
import com.syvinor.tamilapp.service.SoundService
import com.syvinor.tamilapp.utility.BackgroundMusicPlayer
import com.syvinor.tamilapp.utility.DeviceConfig
import com.syvinor.tamilapp.utility.PreferenceData
import com.syvinor.tamilapp.utility.TamilFontEncoding

import logging.Logger

import listeners.DialogButtonListener
import listeners.GameCompletionListener

import callbacks.BaseListener

import ui.resources.ViewIds

import java.util.Collections
import java.util.HashMap
import java.util.Locale
import java.util.Random
import java.util.concurrent.TimeUnit

import kotlin.jvm.JvmField

/**
 * The same instance is passed as the listener to the card views, the resume dialog and the
 * time-over dialog, so all of their callbacks land here.
 */
class MatchingGameHardFragment : BaseFragment(), View.OnTouchListener, MediaPlayer.OnCompletionListener,
    DialogButtonListener, GameCompletionListener, BaseListener {
    /**
     * Slot coordinates on the grid, indexed by slot and not by card. rearrangeAllViewPositions
     * fills them, and every shuffle or snap-back moves the card at list index i to slot i.
     * Initialize sizes them (mTotalItems * 2) + mDup, for example 15 when mTotalItems is 7.
     */
    private lateinit var mAllImagesLeftMargin: FloatArray
    private lateinit var mAllImagesTopMargin: FloatArray

    /**
     * All shadow and visible cards together. The list order is the slot order, so shuffling the
     * list and re-animating the cards to the margin arrays rearranges the board.
     */
    private var mAllObjectsList: ArrayList<ImageView?>? = null
    var mAnimRLayout: RelativeLayout? = null
    /**
     * Counts placed cards whose label animation has finished; updateAnimCount compares it with
     * mTotalItems to detect the end of a level.
     */
    private var mAnimatedCount = 0
    /**
     * Cleared while a card is held and set again on release or on a rotation during a drag;
     * JvmField exposes it as a plain field.
     */
    @JvmField
    var mBackEnable = true
    var mCorrectCount = 0
    /**
     * Remaining milliseconds as last reported by the timer thread through updateProgress. The
     * resume paths copy it back into mCountDownTime, and mStarLogic rates it.
     */
    private var mCountDownPauseTime: Long = 0
    /**
     * Milliseconds left on the running countdown; the thread started by startTimer lowers it by
     * 1000 each second.
     */
    private var mCountDownTime: Long = 0
    private var mCountdownSound: MediaPlayer? = null
    var mDemoImages: ArrayList<String>? = null
    /**
     * Number of shadows beyond mTotalItems. A level is complete once mViewLayout holds only the
     * mTotalItems + mDup shadows.
     */
    private val mDup = 1
    private var mFbCategory: String? = null
    private var mFbLevel = 0
    var mFullRLayout: RelativeLayout? = null
    private var mImage: ArrayList<String>? = null
    var mImageHeight = 0
    var mImageWidth = 0
    private var mLevelNo = 0
    /**
     * Wrong drops in the current level. resetGame clears it, and storeDataToDataBase feeds it to
     * StarRatingLogic together with mCorrectCount.
     */
    private var mMatchFailedCount = 0
    /**
     * Every image name for the run: demo images first, then the remaining item images shuffled.
     * Level n takes indices n * mTotalItems up to, but not including, (n + 1) * mTotalItems.
     */
    private var mMatchImageName: ArrayList<String>? = null
    private var mNoOfColumns = 0
    private var mNoOfLevels = 0
    var mNoOfStars = 0
    private var mNumOfRows = 0
    private var mPlacedImg: ImageView? = null
    private var mRLayout: RelativeLayout? = null
    /**
     * Drop targets: tinted copies of the level's images plus the decoys. onTouch matches a dropped
     * card against the first shadow it overlaps, by tag.
     */
    private var mShadowObjectList: ArrayList<ImageView?>? = null
    /**
     * Playback position of the countdown sound saved on a pause; 0 means there is nothing to
     * resume.
     */
    private var mSoundPos = 0
    var mSpriteData: HashMap<String, String>? = null
    private var mTimerThread: Thread? = null
    private var mTopMargin = 0
    /**
     * Touch sounds, indexed by a card's position in mVisibleObjectList.
     */
    private var mTouchSoundList: ArrayList<Int>? = null
    /**
     * Draggable cards, one per image of the level. A placed card leaves mViewLayout but stays in
     * this list.
     */
    private var mVisibleObjectList: ArrayList<ImageView?>? = null
    private var count = 0
    private var currentX = 0f
    private var currentY = 0f
    private var delay = 0f
    var handler: Handler? = null
    private var height = 0
    var isAnimPlaying = false
    var isDragging = false
    var isGameWon = false
    var isTimeOver = false

    /**
     * Pointer id from the event that picked a card up; events from any other pointer are ignored.
     */
    private var mActivePointer = 0
    /**
     * Holds every card view, and its child count is how completion is measured: 2 * mTotalItems +
     * mDup children at the start, mTotalItems + mDup once every visible card has been removed.
     */
    private var mViewLayout: RelativeLayout? = null
    private var myOrientationEventListener: OrientationEventListener? = null

    /**
     * Card position when it was picked up; setAfterActionUP and onOrientationRotate return the
     * card here.
     */
    private var onDownX = 0f
    private var onDownY = 0f
    /**
     * Last orientation band seen: 1 or 0, or -1 before any band has been reached.
     */
    private var orientation = 0
    /**
     * Shuffle rounds done so far; shuffleTheCardsAnimation stops after three.
     */
    private var shuffleCount = 0
    private var width = 0
    @JvmField
    var isBackClicked: Boolean = false
    var isPaused: Boolean = false
    var gameObj: LActGameObj? = null

    private var gameItems: LGameItems? = null
    private var mTotalItems = 0

    /**
     * True only for the first level after launch; Initialize puts the demo images in front only
     * then.
     */
    var firstTime = true
    var value: String? = null
    var isCountdownRunning = false

    private var myView: View? = null
    /**
     * Wait before each pulse in scaleInScaleOutAnim: 750 ms for the first, 40 ms once count is
     * above zero.
     */
    private var delayTime = 750
    /**
     * Card from the latest touch event. setAfterActionUP moves it back, and the speech step logs
     * its position.
     */
    private var v: View? = null
    /**
     * Wait before the next shuffle round: 1000 ms before the first, 400 ms after that. resetGame
     * restores 1000.
     */
    private var shuffleTime: Long = 1000
    /**
     * Screenshot id from storeScreenshot. storeDataToDataBase writes a record for it and then sets
     * it to 0.
     */
    private var mId: Long? = 0
    /**
     * False from a correct drop until ImageRestoreAnimListener ends, so no card can be moved while
     * the match display runs.
     */
    var isTouchable = true

    /**
     * Card picked up last, kept so that a rotation in the middle of a drag can put it back.
     */
    private var TouchedView: View? = null
    var bmpDrawable: BitmapDrawable? = null
    var timerText: TextView? = null
    var centerAnimImg: ImageView? = null
    var centerAnimTxt: CustomTextView? = null
    var centerAnimEngTxt: CustomTextView? = null
    var topImage: ImageView? = null
    var bottomImage: ImageView? = null
    /**
     * Pending delayed step that ends the item display. It is kept here so that, after the pause
     * path clears the handler, onGameResume can post it again.
     */
    private var mSpeechStep: Runnable? = null

    /**
     * Writes slot i's position both to the card's left and top and, through LayoutParamsHelper, to
     * its layout params, so the layout position agrees with where the glide animation leaves the
     * card.
     */
    private fun arrangeAfterAnimation(i: Int) {
        mAllObjectsList!![i]!!.left = mAllImagesLeftMargin[i].toInt()
        mAllObjectsList!![i]!!.top = mAllImagesTopMargin[i].toInt()
        LayoutParamsHelper.initParams(
            mAllObjectsList!![i],
            0,
            0,
            mAllImagesLeftMargin[i].toInt(),
            mAllImagesTopMargin[i].toInt()
        )
    }

    /**
     * Watches the device angle and calls onOrientationRotate only when a different band is
     * entered: 85 to 95 degrees sets orientation 1, and 265 to 275 sets 0. Angles outside both
     * bands change nothing. Because orientation starts at -1, the first band reached always
     * triggers a call.
     */
    private fun checkRotation() {
        val listener: OrientationEventListener = object : OrientationEventListener(activity, 3) {
            override fun onOrientationChanged(i: Int) {
                if (85 <= i && i < 96) {
                    if (orientation != 1) {
                        onOrientationRotate()
                    }
                    orientation = 1
                } else if (265 <= i && i < 276) {
                    if (orientation != 0) {
                        onOrientationRotate()
                    }
                    orientation = 0
                }
            }
        }
        this.myOrientationEventListener = listener
        // When the device cannot report its orientation the listener stays disabled, and rotation
        // handling never runs.
        if (listener.canDetectOrientation()) {
            listener.enable()
        }
    }

    private fun finishActivity() {
        activity?.setResult(Activity.RESULT_OK)
        activity?.finish()
    }

    /**
     * Builds the run's image list from the launch intent: demo names first, then the item images
     * that are neither demo nor used, shuffled. mNoOfLevels counts whole levels only: 23 names at
     * 7 per level give 3, and the leftover 2 names are not counted. mFbLevel starts at the used
     * count divided by mTotalItems, so 14 used names at 7 per level give 2.
     */
    @SuppressLint("DefaultLocale")
    private fun getTotalImages() {
        mMatchImageName = ArrayList()
        mDemoImages = ArrayList()
        mImage = ArrayList()
        mTouchSoundList = ArrayList()
        // Reading this property fills mTouchSoundList, so it must come after the list is created
        // above.
        this.touchSound
        gameObj = activity?.intent?.getSerializableExtra("learn_activity_obj") as? LActGameObj
        gameItems = gameObj?.mItemsDetails
        val mMatchingGameObj = gameObj?.gameType as LMatchingGameObj
        mTotalItems = mMatchingGameObj.component1()
        mLevelNo = 0
        activity?.intent?.getStringArrayListExtra("ImageList")?.let {
            mDemoImages?.addAll(it)
        }
        // Only the first letter of gameMode is capitalised and the rest lowercased, so a mode of
        // "HARD" gives "Matching Hard Game"; trackAnalytics appends its label to this.
        mFbCategory =
            "Matching " + gameObj?.gameMode?.substring(0, 1)?.uppercase(Locale.getDefault()) + gameObj?.gameMode
                ?.substring(1)?.lowercase(Locale.getDefault()) + " Game"
        mDemoImages?.let { mMatchImageName?.addAll(it) }
        Logger.log("TeddyBear", "mDemoImages:" + mDemoImages?.size)
        val list = gameItems?.mImageName
        val mTempList: ArrayList<String> = ArrayList(list!!)
        Logger.log("TeddyBear", "mTempList:" + mTempList.size)
        val mList = activity?.intent?.getStringArrayListExtra("UsedList")
        Logger.log("TeddyBear", "mList:" + mList?.size)
        // Demo names and already used names are taken out of the pool, so that each appears at
        // most once. The demo names were already put at the head of mMatchImageName.
        if (mDemoImages != null && !mDemoImages!!.isEmpty()) {
            mTempList.removeAll(mDemoImages!!.toSet())
        }
        if (mList != null && !mList.isEmpty()) {
            mTempList.removeAll(mList)
        }
        mFbLevel = (mList?.size ?: 0) / mTotalItems
        Collections.shuffle(mTempList)
        mMatchImageName?.addAll(mTempList)
        Logger.log(
            "TeddyBear",
            "mMatchImageName size :" + mMatchImageName?.size
        )
        val mTempLevel = (mMatchImageName?.size ?: 0) / mTotalItems
        mNoOfLevels = mTempLevel
        // Sprite data is optional. Any failure while reading it leaves mSpriteData null, and
        // SpeechAnimListener then shows no second line.
        try {
            val bundle = requireActivity().intent.extras
            if (bundle != null) {
                if (bundle.containsKey("sprites_activity_obj")) {
                    mSpriteData =
                        requireActivity().intent.getSerializableExtra("sprites_activity_obj") as HashMap<String, String>?
                }
            }
        } catch (ex: Exception) {
        }
    }

    /**
     * A property whose getter has side effects: each read appends the sound ids again.
     */
    private val touchSound: Unit
        get() {
            mTouchSoundList!!.add(R.raw.matching_touchobject0)
            mTouchSoundList!!.add(R.raw.matching_touchobject1)
            mTouchSoundList!!.add(R.raw.matching_touchobject2)
            mTouchSoundList!!.add(R.raw.matching_touchobject3)
            mTouchSoundList!!.add(R.raw.matching_touchobject4)
            mTouchSoundList!!.add(R.raw.matching_touchobject5)
            mTouchSoundList!!.add(R.raw.matching_touchobject6)
        }

    /**
     * Stops the countdown by interrupting the thread. The thread's sleep then throws, and the
     * catch outside its loop ends the thread, leaving mCountDownTime at the last value it reached.
     */
    private fun interruptTimerThread() {
        if (mTimerThread != null) {
            if (!mTimerThread!!.isInterrupted) {
                mTimerThread!!.interrupt()
            }
        }
    }

    /**
     * Schedules two steps on the main handler. After 3000 ms it screenshots the board with the
     * back button hidden, keeps the id in mId and snaps every card to its slot. After l ms it
     * makes the visible cards draggable, starts the timer if z is true and no countdown is
     * running, and ends the animation phase. Initialize passes 3800 ms, which leaves room for the
     * shuffle rounds (1000 + 400 + 400 ms plus a 700 ms glide).
     */
    @SuppressLint("ClickableViewAccessibility")
    private fun mSetOnclickListenerAndStart(l: Long, z: Boolean) {
        handler!!.postDelayed({
            (activity as MatchingGameActivity?)!!.mBackButton.visibility = View.GONE
            mId = ActivityScreenshots.storeScreenshot(
                ActivityScreenshots.takescreenshot(activity?.findViewById<View>(R.id.rlyt_main)), 0
            )
            (activity as MatchingGameActivity?)!!.mBackButton.visibility = View.VISIBLE
            val size = mAllObjectsList!!.size
            for (i2 in 0 until size) {
                mAllObjectsList?.get(i2)?.animate()?.x(
                    mAllImagesLeftMargin[i2]
                )?.y(mAllImagesTopMargin[i2])?.setDuration(700)?.setDuration(700)?.setInterpolator(
                    LinearInterpolator()
                )?.start()
                arrangeAfterAnimation(i2)
            }
        }, 3000)
        handler!!.postDelayed({
            for (view in mVisibleObjectList!!) {
                view!!.setOnTouchListener(this)
            }
            if (z && !isCountdownRunning) {
                startTimer()
            }
            isAnimPlaying = false
        }, l)
    }

    /**
     * Cancels a drag when the device turns: stops the shake on every card, puts the held card back
     * at its pick-up spot and re-enables back.
     */
    private fun onOrientationRotate() {
        try {
            if (isDragging) {
                for (view in mVisibleObjectList!!) {
                    view!!.clearAnimation()
                    view.scaleX = 1f
                    view.scaleY = 1f
                }
                val view = TouchedView
                if (view != null) {
                    LayoutParamsHelper.setRelativeLayoutParams(
                        view,
                        0,
                        0,
                        onDownX.toInt(),
                        onDownY.toInt()
                    )
                }
                isDragging = false
            }
            mBackEnable = true
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * One step of a pulse chain: after delayTime the card grows to 2.2 times its size and back, in
     * two 80 ms phases. Only then does setAnimation start the next index, so the pulses run one
     * after another.
     */
    private fun scaleInScaleOutAnim(list: ArrayList<ImageView>, view: ImageView, z: Boolean, i: Int) {
        val i2 = i + 1
        handler!!.postDelayed({
            view.animate().scaleX(2.2f).scaleY(2.2f).setDuration(80).withEndAction {
                view.animate().scaleX(1.0f).scaleY(1.0f).setDuration(80).withEndAction {
                    setAnimation(list, z, i2)
                }.start()
            }.start()
            if (count > 0) {
                delayTime = 40
            }
            count += 1
        }, delayTime.toLong())
    }

    /**
     * Shows the item name as typewriter text over a placed shadow. Underscores become spaces, so
     * "red_apple" shows "red apple". The text size is 22% of the card height, and the text is
     * centred on the card and placed a quarter of a card height above it.
     */
    fun setTranslateAnimation(str: String, view: ImageView?) {
        val replaceAll = Regex("_").replace(str, " ")
        val writer = TypewriterTextView(activity)
        writer.text = replaceAll
        writer.setTextColor(-0x1)
        writer.setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            view!!.height * 0.22f
        )
        writer.setCharacterDelay(80L)
        mFullRLayout!!.addView(writer)
        val rect = Rect()
        writer.paint.getTextBounds(replaceAll, 0, replaceAll.length, rect)
        LayoutParamsHelper.setRelativeLayoutParams(
            writer, 0, 0, (view.x + view.width / 2 - rect.width() / 2).toInt(),
            (view.y - view.height / 4).toInt()
        )
        view.animate().scaleX(1.2f).scaleY(1.2f).setDuration(800).withEndAction {
            view.animate().scaleX(1.0f).scaleY(1.0f).setDuration(500)
        }
        writer.animateRemoverText(replaceAll, true)
        // On the normal path this listener is what reports the card as done, so the level cannot
        // finish until the text reveal ends.
        writer.setRevealAnimationListener {
            writer.visibility = View.INVISIBLE
            updateAnimCount(view)
        }
    }

    /**
     * Ends the level once every card is placed and time has not run out: stops the countdown sound
     * and thread, then after 100 ms, unless the game is paused, clears all three layouts and shows
     * the completion screen. If the game is paused, onGameResume calls this again, because the
     * child count still shows completion.
     */
    fun showAlertDialog() {
        // The child count equals mTotalItems + mDup only after every visible card has been
        // removed; with 7 items it falls from 15 to 8.
        if (!isTimeOver && mViewLayout != null && mViewLayout!!.childCount == mTotalItems + mDup) {
            if (mCountdownSound != null && mCountdownSound!!.isPlaying) {
                mCountdownSound!!.stop()
                mCountdownSound!!.release()
            }
            isGameWon = true
            mAnimatedCount = 0
            interruptTimerThread()
            isCountdownRunning = false
            handler?.postDelayed({
                if (!isPaused) {
                    mViewLayout?.removeAllViews()
                    mRLayout?.removeAllViews()
                    mFullRLayout?.removeAllViews()
                    mAllObjectsList?.clear()
                    showLevelCompleteDialog()
                }
            }, 100)
        }
    }

    /**
     * Runs three shuffle rounds, each posted after shuffleTime. Each round shuffles the card order
     * and glides every card for 700 ms to the slot of its new position, so the board visibly
     * mixes. The sound plays in round 0 only. Each round schedules the next one, and the chain
     * stops once shuffleCount reaches 3.
     */
    private fun shuffleTheCardsAnimation() {
        if (shuffleCount < 3) {
            handler!!.postDelayed({
                mAllObjectsList?.let { Collections.shuffle(it) }
                if (shuffleCount == 0) {
                    SoundService.playSound(activity, R.raw.matching_shuffle_sound)
                }
                val size = mAllObjectsList!!.size
                for (i2 in 0 until size) {
                    if (shuffleCount == 2) {
                        // last round moves the cards back to their grid slots
                        mAllObjectsList!![i2]!!.animate().x(
                            mAllImagesLeftMargin[i2]
                        ).y(mAllImagesTopMargin[i2]).setDuration(700).setDuration(700).setInterpolator(
                            LinearInterpolator()
                        ).start()
                    } else {
                        shuffleAnimateCards(i2, LinearInterpolator())
                    }
                }
                // Later rounds start 400 ms after the previous one, so each overlaps the previous
                // round's 700 ms glide.
                shuffleCount++
                shuffleTime = 400
                shuffleTheCardsAnimation()
            }, shuffleTime)
        }
    }

    /**
     * The running thread is interrupted first, so only one thread counts down. The new thread
     * lowers mCountDownTime by 1000 ms, reports it to updateProgress and sleeps for a second,
     * until the time reaches 0 or the thread is interrupted. The tick from 15000 down to 14000
     * starts the countdown sound if the game sound setting is on.
     */
    private fun startTimer() {
        interruptTimerThread()
        val thread: Thread = object : Thread() {
            override fun run() {
                try {
                    while (mCountDownTime > 0) {
                        // Set from this worker thread; the UI-thread paths read it to decide
                        // whether a countdown is active.
                        isCountdownRunning = true
                        mCountDownTime -= 1000
                        if (mCountDownTime / 1000 == 14L) {
                            val booleanData =
                                PreferenceData.getInstance()
                                    .getBooleanData("Game_sound_key")
                            if (booleanData) {
                                mCountdownSound!!.start()
                            }
                        }
                        updateProgress(mCountDownTime)
                        sleep(1000)
                    }
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                }
            }
        }
        mTimerThread = thread
        thread.start()
    }

    /**
     * Freezes the countdown for the item display: stops the thread and, unless the level is won,
     * pauses the countdown sound and saves its position for onTimerRestart.
     */
    private fun timerPause() {
        interruptTimerThread()
        if (!isGameWon) {
            if (mCountdownSound!!.isPlaying) {
                mSoundPos = mCountdownSound!!.currentPosition
                mCountdownSound!!.pause()
            }
        }
    }

    /**
     * Called once a placed card's label has finished. The expression mTotalItems + mDup -
     * (childCount - mTotalItems) equals the number of cards placed so far: with 7 items and 11
     * children it gives 8 - 4 = 4. The count rises only while it lags behind that number. The
     * level ends when all cards are placed and the count reaches mTotalItems.
     */
    fun updateAnimCount(view: ImageView?) {
        // The view passed in is the matched shadow, left at half opacity as the mark of a placed
        // card.
        view!!.alpha = 0.5f
        val i2: Int = mTotalItems + mDup
        if (i2 - (mViewLayout!!.childCount - mTotalItems) != mAnimatedCount) {
            mAnimatedCount++
        }
        if (mViewLayout!!.childCount == mTotalItems + mDup && mAnimatedCount == mTotalItems) {
            isGameWon = true
            showAlertDialog()
        }
    }

    /**
     * Runs on the timer thread. It stores the remaining time and then formats it on the UI thread
     * as whole minutes and the leftover seconds, so 75000 ms gives "01" and "15". Reaching 0
     * clears isCountdownRunning and, unless the level is already won, marks the time as over and
     * opens the time-over dialog.
     */
    @SuppressLint("DefaultLocale")
    fun updateProgress(mCountDownPauseTime: Long) {
        this.mCountDownPauseTime = mCountDownPauseTime
        activity?.runOnUiThread {
            timerText!!.text = String.format(
                getString(R.string.txt_time_min_sec),
                String.format("%02d", TimeUnit.MILLISECONDS.toMinutes(mCountDownPauseTime)),
                String.format(
                    "%02d",
                    TimeUnit.MILLISECONDS.toSeconds(mCountDownPauseTime) -
                            TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(mCountDownPauseTime))
                )
            )
            if (mCountDownPauseTime == 0L) {
                isCountdownRunning = false
                if (!isGameWon) {
                    isTimeOver = true
                    showTimeOverDialog()
                }
            }
        }
    }

    /**
     * Builds one level from scratch. z and z2 choose the analytics label: " Replay" only when z is
     * true and z2 is false, which is resetGame(true) from retry or play again; onViewCreated's
     * (true, true) and the next level's (false, false) report " Initiated". It refills mImage,
     * recreates the countdown player, the timer text and every card view, then starts the shuffle
     * and schedules touch and the timer. Exceptions are caught and printed.
     */
    fun Initialize(z: Boolean, z2: Boolean) {
        try {
            // Each level start raises the analytics level by one on top of the base set in
            // getTotalImages.
            mFbLevel++
            trackAnalytics(if (z && !z2) " Replay" else " Initiated")
            mSoundPos = 0
            mCountDownPauseTime = 0
            mCountdownSound?.release()
            mCountdownSound = MediaPlayer.create(activity, R.raw.countdown)
            // Only a rebuilt level finds children here; on the first call the root layout is still
            // empty.
            if (mFullRLayout != null && mFullRLayout!!.childCount > 0) {
                mFullRLayout!!.removeAllViews()
                mImage!!.clear()
                mAllObjectsList!!.clear()
            }
            // If the current level would run past the list, it is reshuffled and play restarts at
            // level 0. For example, level 3 with 7 items needs 28 names, but only 23 exist.
            if ((mLevelNo + 1) * mTotalItems > mMatchImageName!!.size) {
                Collections.shuffle(mMatchImageName)
                mLevelNo = 0
            }
            var count = mLevelNo * mTotalItems
            Logger.log("TeddyBear", "count:$count")
            Logger.log(
                "TeddyBear",
                "mDemoImages 11111:" + mDemoImages?.size
            )
            // On the first level with demo images, mImage starts with the demo names and count
            // skips past them. Since those names head mMatchImageName, the loop then adds only the
            // rest of level 0: 3 demo names with 7 items leave indices 3 to 6 to copy.
            if (mDemoImages != null && !mDemoImages!!.isEmpty() && z && firstTime) {
                mDemoImages?.let { mImage?.addAll(it) }
                count = mDemoImages?.size ?: 0
            }
            // fills mImage with the images of the current level
            while (true) {
                // The loop stops once count leaves the current level's range, for example indices
                // 7 to 13 for level 1 with 7 items.
                if (count < mLevelNo * mTotalItems || count >= (mLevelNo + 1) * mTotalItems) {
                    break
                }
                Logger.log("TeddyBear", "count:: " + count + ", mMatchImageName:: " + mMatchImageName?.size)
                if (mImage?.contains(mMatchImageName?.get(count)) != true) {
                    mMatchImageName?.get(count)?.let { mImage?.add(it) }
                    count++
                }
            }

            Logger.log(
                "TeddyBear",
                " mImage:: " + mImage?.size
            )
            // One slot per shadow and per visible card: 7 items give 8 + 7 = 15, which is exactly
            // the 5 by 3 grid set below.
            mAllImagesLeftMargin = FloatArray((mTotalItems * 2) + mDup)
            mAllImagesTopMargin = FloatArray((mTotalItems * 2) + mDup)
            // Each level starts with two minutes.
            mCountDownTime = 120000
            // The board area is the screen divided by 1.3 in each direction, and a card's side is
            // that area's height divided by 3.5. With a screen height of 1000, i3 is 769 and cards
            // are 219 pixels square.
            val i2 = (width.toFloat() / 1.3f).toInt()
            val i3 = (height.toFloat() / 1.3f).toInt()
            mNumOfRows = 3
            mNoOfColumns = 5
            mImageWidth = (i3.toFloat() / (3.0f + 0.5f)).toInt()
            mImageHeight = mImageWidth
            // Centres three rows of 1.2 card heights vertically and adds a quarter card: a height
            // of 1000 and a card of 219 give (1000 - 788.4) / 2 + 54.75, about 160.
            mTopMargin = ((height - mImageWidth * 3 * 1.2f) / 2 + mImageWidth * 0.5f / 2).toInt()
            // The timer text goes into the activity's rlyt_main, not this fragment's layout, so
            // resetGame and onDestroyView remove it from there.
            timerText = CustomTextView(activity)
            (activity?.findViewById<View>(R.id.rlyt_main) as ViewGroup).addView(timerText)
            TextViewCompat.setTextAppearance(timerText!!, R.style.CustomTextStyle)
            timerText?.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                LayoutParamsHelper.iconSize() * 0.37f
            )
            timerText?.gravity = Gravity.CENTER
            val string = getString(R.string.txt_game_time)
            timerText?.text = string
            timerText?.setTextColor(-0x1)
            val rect = Rect()
            timerText?.paint?.getTextBounds(string, 0, string.length, rect)
            val i5 = rect.height()
            val i6 = rect.width()
            LayoutParamsHelper.setRelativeLayoutParams(
                timerText,
                (i6 * 1.7f).toInt(),
                0,
                0,
                LayoutParamsHelper.iconSize() / 4,
                0,
                0,
                11,
                10
            )
            mFullRLayout!!.addView(mRLayout)
            LayoutParamsHelper.setRelativeLayoutParams(
                mRLayout,
                i2,
                i3,
                (width - i2) / 2,
                (i5 - i3) / 2
            )
            mShadowObjectList = ArrayList()
            mVisibleObjectList = ArrayList()
            mAllObjectsList = ArrayList()
            mViewLayout = RelativeLayout(activity)
            mFullRLayout!!.addView(mViewLayout)
            // With splitting off, every pointer of a gesture goes to the card touched first
            // instead of to other cards.
            mViewLayout!!.isMotionEventSplittingEnabled = false
            LayoutParamsHelper.initParams(
                mViewLayout,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            // Order matters here. Shadows join mAllObjectsList before the visible cards, and
            // allViewsCreation then shuffles them all into slots. mSetOnclickListenerAndStart
            // comes last because its delays assume the shuffle chain has just started.
            shadowViewsCreation()
            visibleViewsCreation()
            allViewsCreation()
            isAnimPlaying = true
            shuffleTheCardsAnimation()
            mSetOnclickListenerAndStart(3800, true)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Dialog-button callback; onGameResume passes this fragment to the resume dialog. It clears
     * isResumed so the dialog can appear again on a later pause. If time was saved, a countdown is
     * active and no shuffle is running, it restarts the timer from the saved time and resumes the
     * countdown sound. Otherwise it enables the cards and starts a timer, as if the shuffle had
     * just ended.
     */
    override fun OnDialogDownloadBtnClickListener(i2: Int) {
        MatchingGameHardFragment.isResumed = false
        if (mCountDownPauseTime > 0 && isCountdownRunning && !isAnimPlaying) {
            mCountDownTime = mCountDownPauseTime
            if (mSoundPos > 0) {
                val booleanData =
                    PreferenceData.getInstance()
                        .getBooleanData("Game_sound_key")
                if (booleanData) {
                    mCountdownSound!!.seekTo(mSoundPos)
                    mCountdownSound!!.start()
                    mSoundPos = 0
                }
            }
            startTimer()
            return
        }
        mSetOnclickListenerAndStart(0, true)
    }

    /**
     * Moves on after the completion screen, hiding the overlay views first. After the last level,
     * the list is rebuilt from all item images, without the demo-first order or the used-list
     * filter, and the level count is recomputed, so 23 names at 7 per level give 3 again.
     */
    override fun OnNextButtonClick() {
        isPaused = false
        mLevelNo++
        firstTime = false
        centerAnimImg?.visibility = View.GONE
        centerAnimImg?.setImageDrawable(null)
        centerAnimTxt?.visibility = View.GONE
        centerAnimEngTxt?.visibility = View.GONE
        topImage?.visibility = View.GONE
        bottomImage?.visibility = View.GONE
        if (mLevelNo >= mNoOfLevels) {
            mLevelNo = 0
            mMatchImageName!!.clear()
            gameItems?.mImageName?.let { mMatchImageName?.addAll(it) }
            mNoOfLevels = mMatchImageName!!.size / mTotalItems
        }
        resetGame(false)
    }

    /**
     * Retry waits 100 ms before resetting and reports a replay to analytics, because resetGame
     * passes true on to Initialize.
     */
    override fun OnRetryButtonClick() {
        isPaused = false
        centerAnimImg?.visibility = View.GONE
        centerAnimImg?.setImageDrawable(null)
        centerAnimTxt?.visibility = View.GONE
        centerAnimEngTxt?.visibility = View.GONE
        topImage?.visibility = View.GONE
        bottomImage?.visibility = View.GONE
        handler?.postDelayed({ resetGame(true) }, 100)
    }

    /**
     * Shuffles every card and lays them out column by column. The left margin is half of what
     * remains after five double card widths, plus the card width divided by 0.55: a width of 2000
     * and a card of 219 give (2000 - 2190) / 2 + 398, about 303.
     */
    fun allViewsCreation() {
        Collections.shuffle(mAllObjectsList)
        val i2 =
            ((width.toFloat() - (mNoOfColumns * mImageWidth * 2.0f)) / 2 + mImageWidth * 1.0f / 0.55).toInt()
        mAllObjectsList = rearrangeAllViewPositions(mAllObjectsList, i2)
    }

    /**
     * Creates mItems invisible cards, adds each one to mViewLayout and to the given list, and
     * returns that list. The first seven cards take mImage's names in order as both image and tag,
     * and the tags are what onTouch compares. Every shadow is tinted with a solid colour filter.
     * The list is reshuffled after each add, so its order does not follow mImage.
     */
    fun createViews(
        imageViewCollection: ArrayList<ImageView?>?,
        isShadowImage: Boolean,
        mItems: Int
    ): ArrayList<ImageView?>? {
        var i4 = 0
        for (i3 in 0 until mItems) {
            val imageView = ImageView(activity)
            var drawable: Drawable? = null
            if (i3 < 7) {
                drawable = mImage?.get(i3)?.let { name ->
                    gameItems?.mImagePath?.let { AssetFileManager.getDrawableFromFolder(name, it) }
                }
                Color.parseColor("#09249b")
                Color.parseColor("#043483")
                imageView.setImageDrawable(drawable)
                imageView.tag = mImage!![i3]
            }
            if (isShadowImage) {
                if (i3 > 6) {
                    // extra shadow card: an image not on the board and not the previous extra pick
                    val rand = Random()
                    var nextInt = rand.nextInt(mMatchImageName!!.size)
                    // A decoy's name must be outside mImage and must not be at the index picked
                    // for the previous decoy, which starts at 0. The draw repeats until it finds
                    // such a name, so mMatchImageName must hold one.
                    while (mImage!!.contains(mMatchImageName!![nextInt]) || i4 == nextInt) {
                        nextInt = rand.nextInt(mMatchImageName!!.size)
                    }
                    drawable = mMatchImageName?.get(nextInt)?.let { name ->
                        gameItems?.mImagePath?.let { AssetFileManager.getDrawableFromFolder(name, it) }
                    }
                    imageView.setImageDrawable(drawable)
                    imageView.tag = mMatchImageName!![nextInt]
                    i4 = nextInt
                }
                imageView.setColorFilter(
                    Color.parseColor("#1831cf"), PorterDuff.Mode.SRC_ATOP
                )
            }
            imageView.visibility = View.INVISIBLE
            imageViewCollection!!.add(imageView)
            Collections.shuffle(imageViewCollection)
            mViewLayout!!.addView(imageView)
        }
        return imageViewCollection
    }

    /**
     * This property is read only for its side effect: it copies DeviceConfig's size into the width
     * and height that every layout size here derives from.
     */
    val screenSize: Unit
        get() {
            width = DeviceConfig.Width
            height = DeviceConfig.Height
        }

    /**
     * Sizes the root to the screen and creates mRLayout; both views are given the same
     * LayoutParams object. Initialize later adds mRLayout to the root and sets its own size and
     * position.
     */
    fun initializeLayout() {
        val layoutParams = FrameLayout.LayoutParams(width, height)
        mFullRLayout!!.layoutParams = layoutParams
        val layout = RelativeLayout(activity)
        mRLayout = layout
        layout.layoutParams = layoutParams
    }

    /**
     * Stops the countdown when back is pressed: reports partial completion and sets isBackClicked,
     * which keeps onGameResume from showing its dialog. It also interrupts the timer and saves the
     * countdown sound position. onQuitDialogCancelClicked undoes this.
     */
    fun onBackButtonClicked() {
        trackAnalytics(" Partially Completed")
        isBackClicked = true
        isCountdownRunning = true
        interruptTimerThread()
        if (!isGameWon) {
            if (mCountdownSound!!.isPlaying) {
                mSoundPos = mCountdownSound!!.currentPosition
                mCountdownSound!!.pause()
            }
        }
    }

    /**
     * Sets up what onViewCreated depends on: the root layout that onCreateView returns, a Handler
     * on the calling thread's looper that every delayed step uses, the run's image list and the
     * screen size. orientation -1 makes the first rotation band always count as a change.
     */
    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        mFullRLayout = RelativeLayout(activity)
        orientation = -1
        handler = Handler()
        myView = mFullRLayout
        getTotalImages()
        screenSize
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return myView
    }

    /**
     * Tears down what would outlive the view: the timer text in the activity's layout, pending
     * handler steps, the orientation listener, the timer thread and the countdown player.
     */
    @SuppressLint("UseRequireInsteadOfGet")
    override fun onDestroyView() {
        super.onDestroyView()
        if (timerText != null) {
            val viewGroup = activity!!.findViewById<View>(R.id.rlyt_main) as ViewGroup
            viewGroup.removeView(timerText)
        }
        handler?.removeCallbacksAndMessages(null)
        myOrientationEventListener?.disable()
        interruptTimerThread()
        mCountdownSound?.release()
    }

    /**
     * Undoes onNotificationDialogShown when isPaused is set: posts the speech step again, cancels
     * a drag and finishes a level that was completed during the pause. Unless the game is won,
     * back was pressed, time is over or the dialog is already open, it also asks through a dialog
     * whether to resume. If the pause cut the shuffle short, the cards are snapped to their slots
     * and made draggable without starting the timer; the dialog callback starts it.
     */
    fun onGameResume() {
        if (isPaused) {
            isPaused = false
            // A speech step cancelled by the pause is scheduled again.
            mSpeechStep?.let { handler?.postDelayed(it, 2000) }
            if (isDragging) {
                for (imageView in mVisibleObjectList!!) {
                    imageView!!.clearAnimation()
                    imageView.scaleX = 1.0f
                    imageView.scaleY = 1.0f
                }
                setAfterActionUP()
                isDragging = false
            }
            mBackEnable = true
            if (mViewLayout!!.childCount == mTotalItems + mDup) {
                showAlertDialog()
            }
            // The companion isResumed flag allows only one resume dialog at a time; both dialog
            // callbacks clear it.
            if (!(isGameWon || isBackClicked || isTimeOver || MatchingGameHardFragment.isResumed)) {
                MatchingGameHardFragment.isResumed = true
                SharedComponentsManager.getInstance().subscriptionValidation
                    .setActiveInternetView(
                        activity,
                        getString(R.string.al_resume_game_title),
                        "",
                        getString(R.string.al_resume_game_content),
                        getString(R.string.al_no_btn),
                        getString(R.string.al_yes_btn),
                        this,
                        10008
                    )
            }
            if (isAnimPlaying) {
                val size = mAllObjectsList!!.size
                for (i2 in 0 until size) {
                    arrangeAfterAnimation(i2)
                    mAllObjectsList!![i2]!!.animate().x(
                        mAllImagesLeftMargin[i2]
                    ).y(mAllImagesTopMargin[i2]).setDuration(700).setDuration(700).setInterpolator(
                        LinearInterpolator()
                    ).start()
                }
                mSetOnclickListenerAndStart(0, false)
            }
        }
    }

    /**
     * Pauses everything. Clearing the handler drops pending shuffle rounds, the delayed enabling,
     * the speech step and other queued steps. The timer thread is stopped and the countdown sound
     * position is saved. mAnimatedCount is set to the number of cards placed so far, since a label
     * step cancelled here would never report to updateAnimCount. isPaused tells onGameResume that
     * there is state to restore.
     */
    fun onNotificationDialogShown() {
        try {
            handler!!.removeCallbacksAndMessages(null)
            if (mPlacedImg != null) {
                mPlacedImg!!.alpha = 0.5f
            }
            if (mTotalItems + mDup - (mViewLayout!!.childCount - mTotalItems) != mAnimatedCount) {
                mAnimatedCount =
                    mTotalItems + mDup - (mViewLayout!!.childCount - mTotalItems)
            }
            interruptTimerThread()
            if (!isGameWon) {
                if (mCountdownSound!!.isPlaying) {
                    mSoundPos = mCountdownSound!!.currentPosition
                    mCountdownSound!!.pause()
                }
            }
            isPaused = true
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Every lifecycle pause goes through the same path as a notification dialog.
     */
    override fun onPause() {
        super.onPause()
        onNotificationDialogShown()
    }

    /**
     * Resumes after back was cancelled. Unless the shuffle is still running, it restores the
     * countdown sound and restarts the timer, from the saved time if there is one and otherwise
     * from mCountDownTime as it stands. Both flags set by onBackButtonClicked are cleared either
     * way.
     */
    fun onQuitDialogCancelClicked() {
        if (!isAnimPlaying) {
            isCountdownRunning = false
            isBackClicked = false
            if (mSoundPos > 0) {
                val booleanData =
                    PreferenceData.getInstance().getBooleanData("Game_sound_key")
                if (booleanData) {
                    mCountdownSound!!.seekTo(mSoundPos)
                    mCountdownSound!!.start()
                    mSoundPos = 0
                }
            }
            if (mCountDownPauseTime <= 0) {
                startTimer()
                return
            }
            mCountDownTime = mCountDownPauseTime
            startTimer()
            return
        }
        isCountdownRunning = false
        isBackClicked = false
    }

    /**
     * Restarts the countdown after an item display from mCountDownPauseTime, the last value
     * reported before timerPause, for example 83000 ms. If nothing has been reported yet, it
     * counts on from mCountDownTime. The sound resumes only if it was paused mid-play and the
     * sound setting is on.
     */
    fun onTimerRestart() {
        if (mSoundPos > 0) {
            val booleanData =
                PreferenceData.getInstance().getBooleanData("Game_sound_key")
            if (booleanData) {
                mCountdownSound!!.seekTo(mSoundPos)
                mCountdownSound!!.start()
                mSoundPos = 0
            }
        }
        if (mCountDownPauseTime <= 0) {
            startTimer()
            return
        }
        mCountDownTime = mCountDownPauseTime
        startTimer()
    }

    /**
     * Drag and drop for the visible cards. The branch for actionMasked 0 records the touch point
     * and the card's position, plays its touch sound and starts a shake. Branch 2 makes the card
     * follow the pointer. Branch 1 tests the card against the shadows: a matching tag starts the
     * match display, and anything else sends the card back. Branch 6 sends it back when its
     * pointer lifts. Every event that is not blocked returns true.
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(view: View, motionEvent: MotionEvent): Boolean {
        val actionMasked = motionEvent.actionMasked
        v = view
        // Blocks all cards while a match display runs.
        if (!isTouchable) {
            return false
        }
        if (actionMasked == 2) {
            val actionIndex = motionEvent.actionIndex
            // Only the pointer that picked the card up moves it. getX and getY are relative to the
            // card, so shifting the card by the offset from currentX and currentY keeps the same
            // spot under the finger, and those fields need no update.
            if (motionEvent.getPointerId(actionIndex) == mActivePointer) {
                val x = motionEvent.getX(actionIndex)
                val y = motionEvent.getY(actionIndex)
                val f2 = x - currentX
                val f3 = y - currentY
                isDragging = true
                LayoutParamsHelper.setRelativeLayoutParams(
                    view, 0, 0, (view.x + f2).toInt(), (view.y + f3).toInt()
                )
                view.bringToFront()
            }
        } else if (actionMasked == 0) {
            mBackEnable = false
            val actionIndex = motionEvent.actionIndex
            val x = motionEvent.getX(actionIndex)
            val y = motionEvent.getY(actionIndex)
            TouchedView = view
            currentX = x
            currentY = y
            onDownX = view.x
            onDownY = view.y
            // The touch sound is chosen by the card's position among the visible cards, found by
            // tag.
            for (i2 in mVisibleObjectList!!.indices) {
                if (mVisibleObjectList!![i2]!!.tag.toString() == TouchedView!!.tag.toString()) {
                    SoundPlayer.playSound(mTouchSoundList!![i2])
                }
            }
            // The gesture's first pointer becomes the only one that may move or release the card.
            mActivePointer = motionEvent.getPointerId(0)
            view.startAnimation(
                AnimationUtils.loadAnimation(
                    activity,
                    R.anim.anim_shake_scale_infinite
                )
            )
        } else if (actionMasked == 1) {
            mBackEnable = true
            view.clearAnimation()
            view.scaleX = 1f
            view.scaleY = 1f
            var z = false
            // only the first shadow the dragged card overlaps decides the result
            for (imageView in mShadowObjectList!!) {
                val hitRect = Rect()
                imageView!!.getHitRect(hitRect)
                val hitRect2 = Rect()
                view.getHitRect(hitRect2)
                val intersects = Rect.intersects(hitRect, hitRect2)
                if (intersects) {
                    // Tags hold image names, and decoys take names outside mImage, so a decoy
                    // shadow never matches any card.
                    if (view.tag == imageView.tag) {
                        // Removing the card from mViewLayout is what advances the completion
                        // count, and the shadow loses its tint to become the placed image.
                        isTouchable = false
                        imageView.clearColorFilter()
                        mViewLayout!!.removeView(view)
                        particleEffectAnim(imageView)
                        val i3 = (width - mImageHeight) / 2
                        val i4 = (width - (mImageWidth * 2)) / 2
                        view.setOnTouchListener(null)
                        imageView.setOnTouchListener(null)
                        val imageName = imageView.tag.toString()
                        // After 500 ms this builds a full-screen overlay: the header fades out,
                        // the timer hides, the top and bottom panels slide in, and the matched
                        // image is prepared at large size. It is posted on a new Handler rather
                        // than this.handler, so clearing the fragment's handler does not cancel
                        // it; the check for a lost activity guards it instead.
                        Handler().postDelayed({
                            if (activity == null) {
                                return@postDelayed
                            }
                            val layout = RelativeLayout(context)
                            mAnimRLayout = layout
                            LayoutParamsHelper.setRelativeLayoutParams(
                                layout, -1,
                                -1
                            )
                            val header =
                                activity?.findViewById<RelativeLayout>(ViewIds.id_game_header)
                            val objectAnimator =
                                ObjectAnimator.ofFloat(header, "alpha", 1.0f, 0.0f)
                            objectAnimator.setDuration(300)
                            objectAnimator.start()
                            timerText?.visibility = View.GONE
                            topImage = ImageView(context)
                            topImage!!.setImageResource(R.drawable.topimage)
                            bottomImage = ImageView(context)
                            bottomImage!!.setBackgroundResource(R.drawable.bottomimagetab)
                            val animTxt = CustomTextView(context)
                            centerAnimTxt = animTxt
                            val f1 = DeviceConfig.Height * 0.07f
                            animTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, f1)
                            centerAnimTxt?.setTextColor(-0x1)
                            centerAnimTxt?.setTypeface(
                                ResourcesCompat.getFont(requireContext(), R.font.vagroundedblackssibold),
                                Typeface.BOLD
                            )
                            centerAnimTxt?.setShadow(ContextCompat.getColor(requireContext(), R.color.gradient_shadow_color))
                            centerAnimTxt?.gravity = Gravity.CENTER_HORIZONTAL
                            centerAnimEngTxt = CustomTextView(context)
                            centerAnimEngTxt!!.setTextColor(-0x1)
                            centerAnimEngTxt?.setTextSize(TypedValue.COMPLEX_UNIT_PX, f1)
                            centerAnimEngTxt?.setTypeface(
                                ResourcesCompat.getFont(requireContext(), R.font.vagroundedblackssibold),
                                Typeface.BOLD
                            )
                            centerAnimTxt?.setShadowLayer(
                                1.5f,
                                5.0f,
                                5.0f,
                                ContextCompat.getColor(requireContext(), R.color.gradient_shadow_color)
                            )
                            centerAnimEngTxt?.setShadowLayer(3.0f, 0.0f, 0.0f, -0x1000000)
                            centerAnimEngTxt?.gravity = Gravity.CENTER_HORIZONTAL
                            centerAnimImg = ImageView(context)
                            centerAnimImg!!.visibility = View.INVISIBLE
                            mAnimRLayout!!.addView(topImage)
                            mAnimRLayout!!.addView(centerAnimImg)
                            mAnimRLayout!!.addView(bottomImage)
                            mAnimRLayout!!.addView(centerAnimTxt)
                            mAnimRLayout!!.addView(centerAnimEngTxt)
                            mFullRLayout?.addView(mAnimRLayout)
                            val temp =
                                AssetFileManager.getDrawableFromFolder(
                                    imageView.tag.toString(),
                                    gameItems!!.mImagePath!!
                                )
                            centerAnimImg?.setImageDrawable(temp)
                            LayoutParamsHelper.setRelativeLayoutParams(
                                topImage, -1, -1
                            )
                            LayoutParamsHelper.setRelativeLayoutParams(
                                bottomImage, width, (height * 0.9 * 0.65).toInt()
                            )
                            val i5: Int
                            val f2: Float
                            val f3: Float
                            // Images wider than they are tall sit lower by half the height they
                            // lack once scaled to card width. A card of 219 and a 400 by 200 image
                            // give 219 - 109 = 110, so on a phone with a height of 1000 the top is
                            // 145 + 55 = 200 and the text top is 560 * 1.12, about 627.
                            if (temp!!.intrinsicWidth > temp.intrinsicHeight) {
                                Logger.log(
                                    "CenterImage",
                                    "imageName IF::::" + imageView.tag
                                )
                                val i6 =
                                    mImageHeight - (mImageWidth.toFloat() / temp.intrinsicWidth * temp.intrinsicHeight).toInt()
                                i5 = if (DisplayHelper.isTablet()) {
                                    (height * 0.4 * 0.45).toInt() + i6 / 2
                                } else {
                                    (height * 0.31 * 0.47).toInt() + i6 / 2
                                }
                                f2 = ((height * 0.6 * 0.6).toInt() + i5).toFloat()
                                f3 = 1.12f
                            } else {
                                Logger.log("CenterImage", "imageName ELSE:::::::" + imageView.tag + "\"")
                                // Other images use a fixed top: at a height of 1000 that is 200,
                                // with the text at (360 + 200) * 1.15, about 644.
                                i5 = (height * 0.4 * 0.5).toInt()
                                f2 = ((height * 0.6 * 0.6).toInt() + i5).toFloat()
                                f3 = 1.15f
                            }
                            val textTop = (f2 * f3).toInt()
                            LayoutParamsHelper.setRelativeLayoutParams(
                                centerAnimImg,
                                (width * 0.5 * 0.5).toInt(),
                                (height * 0.6 * 0.6).toInt(),
                                0,
                                i5,
                                0,
                                0,
                                14
                            )
                            // Text boxes are 1.5 times the text size, and f1, the text size, is 7%
                            // of the screen height. At a height of 1000 that is about 70 pixels of
                            // text in a 105-pixel box, with 5 pixels of top padding.
                            val textHeight = (1.5 * f1).toInt()
                            LayoutParamsHelper.setRelativeLayoutParams(
                                centerAnimTxt,
                                width,
                                textHeight,
                                0,
                                textTop,
                                0,
                                0,
                                14
                            )
                            val topPadding = (f1 * 0.075).toInt()
                            LayoutParamsHelper.padding(
                                centerAnimTxt!!,
                                0,
                                topPadding,
                                0,
                                0
                            )
                            // The second text line sits below the first, at 1.32 times the image's
                            // top plus its height; for example 560 * 1.32, about 739.
                            LayoutParamsHelper.setRelativeLayoutParams(
                                centerAnimEngTxt,
                                (width * 0.3).toInt(),
                                textHeight,
                                0,
                                (((height * 0.6 * 0.6).toInt() + i5) * 1.32f).toInt(),
                                0,
                                0,
                                14
                            )
                            LayoutParamsHelper.padding(
                                centerAnimEngTxt!!,
                                0,
                                topPadding,
                                0,
                                0
                            )
                            LayoutParamsHelper.addRule(topImage, 10)
                            topImage!!.scaleType = ImageView.ScaleType.CENTER_CROP
                            bottomImage!!.scaleType = ImageView.ScaleType.CENTER_CROP
                            LayoutParamsHelper.addRule(centerAnimTxt, 14)
                            LayoutParamsHelper.addRule(bottomImage, 12)
                            LayoutParamsHelper.addRule(centerAnimImg, 14)
                            val i7 = (width - mImageHeight) / 2
                            val i8 = (width - (mImageWidth * 2)) / 2
                            // The shadow's hit rect, taken when the card was dropped, is where the
                            // image flies back to at the end of the display.
                            val top = hitRect.top
                            val left = hitRect.left
                            topImage?.visibility = View.VISIBLE
                            bottomImage?.visibility = View.VISIBLE
                            val animatorSet = AnimatorSet()
                            val anim1 = ObjectAnimator.ofFloat(
                                topImage,
                                "translationY",
                                -(width / 2).toFloat(),
                                0.0f
                            )
                            anim1.setDuration(500)
                            val anim2 = ObjectAnimator.ofFloat(
                                bottomImage,
                                "translationY", width.toFloat(), 0.0f
                            )
                            anim2.setDuration(500)
                            animatorSet.playTogether(anim1, anim2)
                            animatorSet.start()
                            // The countdown stops for the whole display; ImageRestoreAnimListener
                            // restarts it through onTimerRestart.
                            timerPause()
                            animatorSet.addListener(
                                ZoomInAnimListener(
                                    this,
                                    i8,
                                    imageView,
                                    imageName,
                                    left,
                                    top
                                )
                            )
                        }, 500)
                        z = true
                        break
                    }
                    // The first overlapping shadow with another tag ends the check as a miss, even
                    // if a later shadow would match.
                    SoundPlayer.playSound(R.raw.womansays_uh_oh)
                    mMatchFailedCount++
                    z = false
                    break
                }
            }
            // A miss, or a drop that overlaps no shadow, sends the card back. Its listener is
            // removed here, and setAfterActionUP gives every visible card its listener back when
            // the return move ends.
            if (!z) {
                view.setOnTouchListener(null)
                setAfterActionUP()
                mBackEnable = true
            }
        } else if (actionMasked == 6) {
            val actionIndex = motionEvent.actionIndex
            // Lifting the pointer that holds the card cancels the drag in the same way a miss
            // does.
            if (motionEvent.getPointerId(actionIndex) == mActivePointer) {
                view.clearAnimation()
                view.scaleX = 1f
                view.scaleY = 1f
                view.setOnTouchListener(null)
                setAfterActionUP()
            }
        }
        return true
    }

    /**
     * The layout must exist before Initialize adds the board to it, and rotation tracking starts
     * only after the first board is built.
     */
    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)
        initializeLayout()
        Initialize(true, true)
        checkRotation()
    }

    /**
     * Placement feedback on the shadow: a sound, a particle burst and a bounce to 1.2 times its
     * size.
     */
    @SuppressLint("UseRequireInsteadOfGet")
    fun particleEffectAnim(view: ImageView?) {
        SoundPlayer.playSound(R.raw.color_fill)
        ParticleEffects.getInstance().particalFunction(view, activity)
        view!!.animate().scaleX(1.2f).scaleY(1.2f).setDuration(500).withEndAction {
            view.animate().scaleX(1f).scaleY(1f).setDuration(
                300
            )
        }.start()
    }

    /**
     * Places the cards column by column, three per column across five columns, with slots 1.3 card
     * sizes apart. With a card of 219, index 4 lands in column 1, row 1, at x = leftMargin + 219 *
     * 1.3. Each slot's position goes into the margin arrays and its card becomes visible; cards
     * beyond the last slot stay hidden.
     */
    fun rearrangeAllViewPositions(
        imageViewCollections: ArrayList<ImageView?>?,
        leftMargin: Int
    ): ArrayList<ImageView?>? {
        var i3 = 0
        for (i4 in 0 until mNoOfColumns) {
            for (i5 in 0 until mNumOfRows) {
                if (i3 >= imageViewCollections!!.size) {
                    break
                }
                val i6 = (leftMargin.toFloat() + (mImageWidth.toFloat() * i4.toFloat() * 1.3f)).toInt()
                val i7 = (mTopMargin.toFloat() + (mImageHeight.toFloat() * i5.toFloat() * 1.3f)).toInt()
                LayoutParamsHelper.initParams(
                    imageViewCollections[i3], mImageWidth, mImageHeight, i6,
                    i7
                )
                imageViewCollections[i3]!!.visibility = View.VISIBLE
                mAllImagesLeftMargin[i3] = i6.toFloat()
                mAllImagesTopMargin[i3] = i7.toFloat()
                i3++
            }
        }
        return imageViewCollections
    }

    /**
     * Clears the board, the timer text, all counters and flags, and pending handler steps. It
     * re-enables the back button and window touches, then rebuilds through Initialize, passing z
     * on to choose the replay label.
     */
    fun resetGame(z: Boolean) {
        mViewLayout?.removeAllViews()
        mImage?.clear()
        mFullRLayout?.removeAllViews()
        (requireActivity().findViewById<View>(R.id.rlyt_main) as ViewGroup).removeView(
            timerText
        )
        mRLayout?.removeAllViews()
        mAllObjectsList?.clear()
        interruptTimerThread()
        shuffleTime = 1000
        isTimeOver = false
        mAnimatedCount = 0
        mCorrectCount = 0
        mMatchFailedCount = 0
        orientation = -1
        shuffleCount = 0
        val imageView = view!!.findViewById<ImageView>(ViewIds.id_backbutton)
        if (imageView != null) {
            imageView.visibility = View.VISIBLE
        }
        // Undoes the setFlags(16, 16) made when the last card was placed, so the new board takes
        // touches again.
        activity?.window?.clearFlags(16)
        isGameWon = false
        isDragging = false
        mBackEnable = true
        handler?.removeCallbacksAndMessages(null)
        mNoOfStars = 0
        Initialize(z, false)
    }

    /**
     * Returns the last touched card, v, to its pick-up position over 200 ms and writes that
     * position to its layout straight away. Only when the move ends do the visible cards get their
     * touch listener back.
     */
    @SuppressLint("ClickableViewAccessibility")
    fun setAfterActionUP() {
        mBackEnable = true
        v!!.animate().x(onDownX).y(onDownY).setDuration(200).setInterpolator(LinearInterpolator()).withEndAction {
            for (element in mVisibleObjectList!!) {
                element!!.setOnTouchListener(this)
            }
        }
        v!!.left = onDownX.toInt()
        v!!.top = onDownY.toInt()
        LayoutParamsHelper.setRelativeLayoutParams(
            v, 0, 0, onDownX.toInt(),
            onDownY.toInt()
        )
    }

    /**
     * Picks the next card for the pulse chain, front to back when z is true and back to front
     * otherwise; with 5 cards, step 1 is index 1 or index 3. The chain ends once i2 passes the
     * last index.
     */
    fun setAnimation(mViewsList: ArrayList<ImageView>, z: Boolean, i2: Int) {
        val imageView: ImageView
        val mMax = mViewsList.size - 1
        delay += 0.35f
        if (i2 <= mMax) {
            if (z) {
                imageView = mViewsList[i2]
            } else {
                imageView = mViewsList[mMax - i2]
            }
            scaleInScaleOutAnim(mViewsList, imageView, z, i2)
            delay += 0.35f
        }
    }

    /**
     * There are mTotalItems + mDup shadows, so the decoys come from the extra-name branch in
     * createViews.
     */
    fun shadowViewsCreation() {
        mShadowObjectList = createViews(mShadowObjectList, true, mTotalItems + mDup)
        mAllObjectsList!!.addAll(mShadowObjectList!!)
    }

    /**
     * Records the finished level: stars from the remaining time, the screenshot record and this
     * level's images saved under levelId, then opens the congratulation screen. On the last level
     * the stored list is replaced instead of extended; with 3 levels, mLevelNo 2 passes isClear as
     * true.
     */
    fun showLevelCompleteDialog() {
        trackAnalytics(" Completed")
        mNoOfStars = mStarLogic(mCountDownPauseTime)
        storeDataToDataBase(false)
        if (mLevelNo + 1 >= mNoOfLevels) {
            GameDbWorker.saveGameArray(gameObj!!.levelId, mImage!!, true)
        } else {
            GameDbWorker.saveGameArray(gameObj!!.levelId, mImage!!, false)
        }
        activity?.setResult(Activity.RESULT_OK)
        ActivityNavigator.getInstance().setCongratulation(activity, mNoOfStars, true)
    }

    fun showTimeOverDialog() {
        val gameUpDialogFragment = GameUpDialogFragment()
        gameUpDialogFragment.show(childFragmentManager, "GameUpDialogFragment")
        gameUpDialogFragment.setGameUpListener(this)
    }

    /**
     * Adds one activity record per screenshot id: afterwards mId is 0, and later calls do nothing
     * until a new screenshot sets it. With z true and no stars yet, the stars come from
     * StarRatingLogic using the correct and failed drops. The completion path passes false and
     * keeps mStarLogic's result.
     */
    fun storeDataToDataBase(z: Boolean) {
        if (mId == null || mId != 0L) {
            if (mNoOfStars == 0 && z) {
                mNoOfStars = StarRatingLogic.starFailureLogicHard(mCorrectCount, mMatchFailedCount)
            }
            // The record uses mId both as its id and as the screenshot reference, with a fixed
            // name string.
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

    /**
     * Sends an analytics event whose category is mFbCategory plus label, for example "Matching
     * Hard Game Completed", with mFbLevel as the level. Only the three progress labels also start
     * a ProgressTrackingTask; " Replay" goes to analytics only.
     */
    fun trackAnalytics(label: String) {
        val category = mFbCategory + label
        AnalyticsManager.getInstance().setEventName("Learning_Activities")
            .setId(gameObj!!.levelId)
            .setCategory(category).setVariant(gameObj!!.parentId).setItemName("Matching Game").setLevel(
            mFbLevel
        ).startTracking()
        if (label == " Completed" || label == " Initiated" || label == " Partially Completed") {
            ProgressTrackingTask().execute(
                gameObj!!.parentId,
                gameObj!!.levelId,
                gameObj!!.uniqueId,
                label
            )
        }
    }

    fun visibleViewsCreation() {
        mVisibleObjectList = createViews(mVisibleObjectList, false, mTotalItems)
        mAllObjectsList!!.addAll(mVisibleObjectList!!)
    }

    /**
     * Rates the remaining time: 80000 ms or more gives 3 stars, 40000 to 79999 gives 2, and
     * anything less gives 1, so 95000 gives 3 and 40000 gives 2. It also stops the timer thread.
     */
    private fun mStarLogic(mTimer: Long): Int {
        val mStars: Int
        interruptTimerThread()
        if (mTimer in 40000..79999) {
            mStars = 2
        } else if (mTimer >= 80000) {
            mStars = 3
        } else {
            mStars = 1
        }
        return mStars
    }

    /**
     * Leaves the game from the resume dialog, clearing isResumed first.
     */
    override fun OnCancelBtnClickListener(i2: Int) {
        MatchingGameHardFragment.isResumed = false
        activity?.finish()
    }

    override fun OnExitClicked() {
        finishActivity()
    }

    /**
     * Releases whichever player reports that it has finished.
     */
    override fun onCompletion(mp: MediaPlayer) {
        mp.release()
    }

    override fun onGameBackToLevelsButtonClick() {
        finishActivity()
    }

    override fun onGameUpPlayAgainClick() {
        resetGame(true)
    }

    /**
     * Glides card i for 700 ms to slot i's stored position.
     */
    fun shuffleAnimateCards(i: Int, interpolator: TimeInterpolator?) {
        mAllObjectsList!![i]!!.animate().x(
            mAllImagesLeftMargin[i]
        ).y(mAllImagesTopMargin[i]).setDuration(700).setInterpolator(
            interpolator
        ).start()
    }

    /**
     * Continues once the overlay panels have slid in. leftM sets how far below its place the
     * centre image starts: width minus (width - 2 cards) / 2, so a width of 2000 and a card of 219
     * give 2000 - 781 = 1219. leftM2 and topM2 are the shadow's position, handed on for the return
     * flight.
     */
    internal class ZoomInAnimListener(
        private val fragment: MatchingGameHardFragment,
        private val leftM: Int,
        private val imageView: ImageView,
        private val imageName: String,
        private val leftM2: Int,
        private val topM2: Int
    ) : Animator.AnimatorListener {

        override fun onAnimationStart(animation: Animator) {

        }

        /**
         * Slides the image up into place while it grows to 1.4 times its size with an overshoot.
         * After 400 ms the matched shadow hides and the image starts a repeating shake.
         * SpeechAnimListener takes over when this set ends.
         */
        override fun onAnimationEnd(animation: Animator) {
            fragment.centerAnimImg?.visibility = View.VISIBLE
            val animatorSet = AnimatorSet()
            val translateAnim = ObjectAnimator.ofFloat(
                fragment.centerAnimImg,
                "translationY",
                (fragment.width - this.leftM).toFloat(),
                0f
            )
            translateAnim.duration = 500
            val scaleXAnim: ObjectAnimator = ObjectAnimator.ofFloat(fragment.centerAnimImg, "scaleX", 1.4f)
            scaleXAnim.duration = 800
            val scaleYAnim: ObjectAnimator = ObjectAnimator.ofFloat(fragment.centerAnimImg, "scaleY", 1.4f)
            scaleYAnim.duration = 800

            SoundPlayer.playSound(R.raw.cb_download_complete)

            fragment.handler?.postDelayed(Runnable {
                fragment.activity ?: return@Runnable
                imageView.visibility = View.INVISIBLE
                fragment.centerAnimImg?.visibility = View.VISIBLE
                fragment.centerAnimImg?.bringToFront()
                fragment.centerAnimImg!!.requestLayout()
                val anim = AnimationUtils.loadAnimation(fragment.activity, R.anim.anim_shake_repeat)
                fragment.centerAnimImg!!.startAnimation(anim)
            }, 400)

            animatorSet.playTogether(translateAnim, scaleXAnim, scaleYAnim)
            val interpolator = OvershootInterpolator();
            animatorSet.interpolator = interpolator

            animatorSet.start()
            animatorSet.addListener(
                SpeechAnimListener(
                    imageView,
                    fragment,
                    imageName,
                    leftM2,
                    topM2
                )
            )
        }

        /**
         * If the panel slide is cancelled, the header is shown again.
         */
        override fun onAnimationCancel(animation: Animator) {
            fragment.activity?.findViewById<RelativeLayout>(ViewIds.id_game_header)?.visibility = View.VISIBLE
        }

        override fun onAnimationRepeat(animation: Animator) {
        }

        /**
         * Shows the item's text and plays its audio, then after 2000 ms runs mSpeechStep, which
         * reverses the overlay and flies the image back to the shadow.
         */
        private class SpeechAnimListener(
            private val imageView: ImageView,
            private val fragment: MatchingGameHardFragment,
            private val imageName: String,
            private val leftM: Int,
            private val topM: Int
        ) : Animator.AnimatorListener {

            override fun onAnimationStart(animation: Animator) {

            }

            /**
             * Background music pauses for the spoken audio until ImageRestoreAnimListener resumes
             * it.
             */
            override fun onAnimationEnd(animation: Animator) {
                BackgroundMusicPlayer.getInstance().pauseMusic()
                imageView.clearAnimation()
                fragment.centerAnimTxt?.text = imageView.tag.toString()
                fragment.centerAnimTxt?.visibility = View.VISIBLE
                var sChar = false
                // Names that are not a single character get a second line from mSpriteData when it
                // has an entry for them; sChar records this so the speech step can remove that
                // line.
                if (!TamilFontEncoding.isSingleCharacter(imageView.tag.toString())) {
                    val s_char = imageView.tag.toString()
                    fragment.mSpriteData?.let {
                        if (it.containsKey(s_char)) {
                            fragment.value = it[s_char]
                            Logger.log("matchingTextEnglish", "isSingleCharacter")
                            fragment.centerAnimEngTxt?.text = fragment.value.toString()
                            fragment.centerAnimEngTxt?.visibility = View.VISIBLE
                            sChar = true
                        }
                    }

                }
                val audio1 = AssetFileManager.getAudioFile(
                    imageName,
                    fragment.gameItems!!.mAudioPath!!
                )
                SoundPlayer.playSound(audio1)
                fragment.mSpeechStep = Runnable {
                    // Cleared first, so that onGameResume, which reposts any stored step, cannot
                    // run it a second time.
                    fragment.mSpeechStep = null
                    fragment.activity ?: return@Runnable
                    if (sChar) {
                        fragment.value = ""
                        fragment.centerAnimEngTxt?.text = fragment.value.toString()
                        fragment.centerAnimEngTxt?.visibility = View.GONE
                        fragment.mAnimRLayout!!.removeView(fragment.centerAnimEngTxt!!)
                    }
                    fragment.centerAnimImg?.clearAnimation()
                    fragment.centerAnimTxt?.text = null
                    fragment.centerAnimTxt?.visibility = View.VISIBLE
                    val animatorSet = AnimatorSet()

                    val anim1 = ObjectAnimator.ofFloat(
                        fragment.topImage,
                        "translationY",
                        0f,
                        -(fragment.width / 2).toFloat()
                    )
                    anim1.duration = 500
                    val anim2: ObjectAnimator = ObjectAnimator.ofFloat(
                        fragment.bottomImage,
                        "translationY",
                        0f,
                        fragment.width.toFloat()
                    )
                    anim2.duration = 500
                    // Shrinks the image back to normal scale before it is resized to card size and
                    // sent to the shadow's left and top.
                    fragment.centerAnimImg?.animate()
                        ?.scaleX(1.0f)
                        ?.scaleY(1.0f)
                        ?.setDuration(300)
                        ?.withEndAction {
                            val mHeader = fragment.activity?.findViewById<RelativeLayout>(ViewIds.id_game_header)
                            ObjectAnimator.ofFloat(
                                mHeader,
                                "alpha", 0.0f, 1.0f
                            ).apply { duration = 300 }.start()
                        }
                        ?.start()
                    LayoutParamsHelper.initParams(
                        fragment.centerAnimImg,
                        fragment.mImageWidth, fragment.mImageHeight
                    )

                    SoundPlayer.playSound(R.raw.cb_download_complete)
                    fragment.centerAnimImg?.animate()
                        ?.x(leftM.toFloat())
                        ?.y(topM.toFloat())
                        ?.setDuration(500)
                        ?.setInterpolator(LinearInterpolator())
                        ?.withEndAction {
                            fragment.activity?.findViewById<RelativeLayout>(ViewIds.id_game_header)?.visibility = View.VISIBLE
                            fragment.timerText?.visibility = View.VISIBLE
                        }
                        ?.start()
                    Logger.log(
                        "CENTERRRR",
                        "left:::::" + fragment.v!!.left
                    )
                    Logger.log(
                        "CENTERRRR",
                        "Top:::" + fragment.v!!.top
                    )
                    // ImageRestoreAnimListener starts once the panels have slid out.
                    animatorSet.playTogether(anim1, anim2)
                    animatorSet.start()
                    animatorSet.addListener(
                        ImageRestoreAnimListener(
                            fragment,
                            imageView,
                            imageName
                        )
                    )
                }
                fragment.handler!!.postDelayed(fragment.mSpeechStep!!, 2000)
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationRepeat(animation: Animator) {
            }

            /**
             * Finishes a match: music resumes, touches are allowed again and mCorrectCount rises.
             * The overlay is removed and the timer restarted 500 ms later, and the label animation
             * runs 800 ms later. When the last card is placed, the window stops taking touches. If
             * the label animation throws, updateAnimCount is called directly, so the card still
             * counts toward the end of the level.
             */
            private class ImageRestoreAnimListener(
                private val fragment: MatchingGameHardFragment,
                private val imageView: ImageView,
                private val imageName: String
            ) : Animator.AnimatorListener {

                override fun onAnimationStart(animation: Animator) {

                }

                override fun onAnimationEnd(animation: Animator) {
                    BackgroundMusicPlayer
                        .getInstance()
                        .resumeMusic(fragment.context)
                    fragment.centerAnimImg?.clearAnimation()
                    fragment.centerAnimImg?.visibility = View.VISIBLE
                    // The shadow reappears, now without its tint, as the placed card.
                    fragment.handler!!.postDelayed(Runnable {
                        imageView.visibility = View.VISIBLE
                        fragment.mAnimRLayout?.removeAllViews()
                        fragment.centerAnimImg?.setImageDrawable(null)
                        fragment.mFullRLayout?.removeView(fragment.mAnimRLayout)
                        fragment.onTimerRestart()
                    }, 500)
                    fragment.isTouchable = true
                    fragment.mCorrectCount++
                    if (fragment.mViewLayout!!.childCount == fragment.mTotalItems + fragment.mDup) {
                        fragment.mBackEnable = false
                        // every item is placed: stop the window from taking touches
                        fragment.activity?.window?.setFlags(16, 16)
                    }
                    fragment.handler?.postDelayed({
                        fragment.activity ?: return@postDelayed
                        try {
                            fragment.setTranslateAnimation(imageName, imageView)
                        } catch (e: Exception) {
                            e.printStackTrace()
                            fragment.updateAnimCount(imageView)
                        }
                    }, 800)

                }

                override fun onAnimationCancel(animation: Animator) {
                }

                override fun onAnimationRepeat(animation: Animator) {
                }
            }
        }
    }

    /**
     * isResumed is shared by every instance and survives level resets; while it is set,
     * onGameResume opens no further resume dialog.
     */
    companion object {
        const val TAG: String = "MatchingGameHardFragment"
        private var isResumed = false
    }
}
