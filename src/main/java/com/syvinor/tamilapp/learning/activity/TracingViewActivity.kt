package com.syvinor.tamilapp.learning.activity

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.PointF
import android.graphics.Typeface
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.SystemClock
import android.util.TypedValue
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.ScaleAnimation
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import callback.AnimEndCallback
import appstate.AppState
import callbacks.AnimationEventListener
import com.syvinor.tamilapp.R
import com.syvinor.tamilapp.activity.AppBaseActivity
import com.syvinor.tamilapp.games.Utility.SoundPlayer
import com.syvinor.tamilapp.games.Utility.ViewVisibilityUtils
import com.syvinor.tamilapp.games.Utility.DampedCosineInterpolator
import com.syvinor.tamilapp.learning.customview.AlphabetAnimLayout
import com.syvinor.tamilapp.learning.customview.NumbersLayout
import com.syvinor.tamilapp.learning.customview.OutLineTextViewLayout
import com.syvinor.tamilapp.learning.customview.OutLineTxtView
import com.syvinor.tamilapp.learning.customview.PaintView
import com.syvinor.tamilapp.learning.fragment.ThumbFragment
import com.syvinor.tamilapp.learning.model.LActTracingCharObj
import com.syvinor.tamilapp.learning.model.LActTracingObj
import com.syvinor.tamilapp.learning.model.LearnActivityObj
import com.syvinor.tamilapp.learning.util.ActivityScreenshots
import com.syvinor.tamilapp.learning.util.BackgroundDrawer
import com.syvinor.tamilapp.learning.util.CircularRevealUtil
import com.syvinor.tamilapp.learning.util.FrameAnimationController
import com.syvinor.tamilapp.learning.util.PackUtil
import com.syvinor.tamilapp.learning.util.TracingUtilClass
import com.syvinor.tamilapp.learning.viewmodel.PackFileWatcherViewModel
import com.syvinor.tamilapp.learning.manager.LearningConstants
import com.syvinor.tamilapp.manager.AnalyticsManager
import com.syvinor.tamilapp.manager.ActivityNavigator
import com.syvinor.tamilapp.manager.DisplayHelper
import com.syvinor.tamilapp.manager.LayoutParamsHelper
import com.syvinor.tamilapp.nativejnibridge.JniBitmapHolder
import com.syvinor.tamilapp.partical.ParticleEmitter
import com.syvinor.tamilapp.roomdb.progressreportdb.MyActivity
import com.syvinor.tamilapp.roomdb.progressreportdb.ProgressTrackingTask
import com.syvinor.tamilapp.service.SoundService
import com.syvinor.tamilapp.utility.DeviceConfig
import com.syvinor.tamilapp.utility.GeneralUtils
import com.syvinor.tamilapp.utility.RegexValidator
import java.io.File
import java.lang.ref.WeakReference
import java.util.Locale
import java.util.Random
import listeners.ItemClickListener
import logging.BitmapCache
import logging.Logger
import localization.LanguageUtils
import ui.resources.ViewIds
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import java.util.Comparator

class TracingViewActivity : AppBaseActivity(), PaintView.Callback, AnimationEventListener,
    View.OnClickListener,
    ItemClickListener<Any>, AlphabetAnimLayout.ActionCallback {
    /**
     * Items of the current pack, indexed by nextSelPos. Entries need not be LActTracingObj;
     * CircularRevealListener checks the type before resetting in place.
     */
    var mTotalList: ArrayList<Any>? = null

    /**
     * Index into mRandomColors picked once in initialize and reused by CircularRevealListener to
     * repaint the background between items.
     */
    var mRndCol = 0

    /**
     * Current stage of the exercise flow. onPause and onResume read it to decide what to cancel
     * and what to restart. It is null until setInit first runs.
     */
    private var flowState: FlowState? = null

    private var mPackWatchVM: PackFileWatcherViewModel? = null

    private var mLastBackClickMillis: Long = 0
    /**
     * Id returned by storeScreenshot in captureScreen. Progress records are written only when it
     * is above 0, so nothing is saved before the first capture.
     */
    private var mId: Long? = null
    /**
     * Progress score saved with each record: reset to 0 by setInit, 1 once the trace is done, 2
     * once the object or shape reward has shown, and 3 in onAnimationPlayed when the trace was
     * completed in this run.
     */
    private var rating = 0
    private var mThumbFragment: ThumbFragment? = null

    private var mImagePath: String? = null

    private var mActId: String? = null
    private var mActType: String? = null
    private var mActObj: LActTracingObj? = null
    /**
     * Character objects of mActObj. Entry 0 supplies the drawing path, sprites, sprite texts,
     * label and colour, so the list must not be empty. resetActivity rebuilds it for the next
     * item.
     */
    private var mPackObjList = ArrayList<LActTracingCharObj>()
    /**
     * Looked up by the shown sprite text to get the text for teachEngTxt. A missing key gives null
     * text and a highlight index of -1.
     */
    private var mSpriteData: HashMap<String, String>? = null

    /**
     * Queue of object image paths, consumed from the front by setObjectImageWidth; each finished
     * object removes one head from each of the three queues.
     */
    private val objectAnimList: ArrayList<String> = ArrayList()
    private val objectTextList: ArrayList<String> = ArrayList()
    /**
     * Voice file paths built in step with objectAnimList. A path may point to a file that does not
     * exist; setObjectImageWidth checks before playing.
     */
    private val soundList: ArrayList<String> = ArrayList()
    /**
     * Label shown on teachTxt in number activities. It comes from the first char object's
     * objectLabel.
     */
    private var objectNumTextList: String? = null

    private var mBitmapImage: Bitmap? = null
    private var mediaPlayer: MediaPlayer? = null

    /**
     * Chooses how setNextImg leaves: false returns a result to the caller, and true starts
     * LearnChildActivity. setBackArrowParams sets it while the thumbnail panel is open, and
     * setBackCloseParams clears it.
     */
    var thumbVisible = false
    /**
     * Sent back to the caller as "trace_next_clicked".
     */
    var nextClicked = false
    /**
     * Set when the trace finishes; onAnimationPlayed turns it into rating 3 and clears it.
     */
    private var isTraceActivityCompleted = false
    /**
     * Set by onActivityResult for request 20199, so the next onResume returns early once without
     * restarting any stage.
     */
    private var isTimerScreen = false
    /**
     * Marks a sound that onPause paused, so that onResume starts it again.
     */
    private var audioPaused = false
    /**
     * Two-step toggle shared by two audioPlayer overloads: false while the first clip of a pair
     * plays, true while the second plays. Each chain sets it back to false at its end, and
     * onStartAnimation also resets it.
     */
    private var characterSoundBoolean = false

    /**
     * Holds the screen-size bitmap used for the tiled background; onDestroy frees it.
     */
    private val jniBitmapHolder = JniBitmapHolder()

    private var tracingUtil: TracingUtilClass? = null

    private var mDrawLayout: RelativeLayout? = null

    /**
     * Both flags make onAnimationPlayed ignore the end of the old alphabet animation while a reset
     * or move to the next item is in progress.
     */
    private var isResetClicked = false
    private var isNextClicked = false
    /**
     * Set once the alphabet animation stage starts, so pause and resume also stop and restart its
     * hand animation.
     */
    private var isHandFrame = false

    var mRandomColors: IntArray? = null

    /* handler */
    var handler = Handler()
    /**
     * Used only for callThumbViewRunnable, so clearing handler in onBackPressCall leaves it alone.
     * clearAnimation, callThumbView and onDestroy cancel its posts.
     */
    var thumbHandler = Handler()
    /**
     * Endless ±2° rotation wobble on the current object image, cancelled before the next object or
     * when leaving.
     */
    private var objAnimate: ObjectAnimator? = null

    /**
     * True after the first full animation in this round. It gates the one-time "Completed"
     * analytics, the "Partially Completed" event, and image clicks that toggle the thumbnail
     * panel.
     */
    private var isClickedOnce = false

    /**
     * Width of the object teaching panel: half the screen, for example 960 px on a 1920 px screen.
     * Text sizes in setObjectImageWidth are fractions of it.
     */
    var mWidth = (DeviceConfig.Width * 0.5).toInt()

    /**
     * Time of the last image click that toggled the panel; clicks less than 1 s later are ignored
     * while the panel is open.
     */
    private var mLastAnimatedTime: Long = 0
    /**
     * Index of the current item in mTotalList, taken from the "position" extra. Navigation moves
     * it forward with a wrap to 0 past the end, and it is returned to the caller as "position".
     */
    var nextSelPos = 0

    /**
     * These two flags each absorb one callback. When isAutoTraceStarted is set, onManualTraceStart
     * only clears it. When isManualTraceStarted is set, onFinishDrawing only clears it instead of
     * running the completion path.
     */
    private var isManualTraceStarted = false
    private var isAutoTraceStarted = false
    /**
     * While true, sound completion listeners and some animation end actions return without
     * advancing; onResume restarts the interrupted stage from flowState.
     */
    private var isPaused = false
    /**
     * From the "bounce_animation" extra. It makes setInit drop the drawing in from above instead
     * of scaling it up from zero.
     */
    private var isDownloadFullScreen = false
    /**
     * Set when the panel toggle fired while the activity was finishing or in the background;
     * onResume posts it again.
     */
    private var isThumbViewCalledInBg = false
    /**
     * True while the thumbnail panel is open. scaleAlphabetLayout sets it, and ThumbScaleListener
     * or resetActivity clear it.
     */
    var mIsThumbVisible = false
    /**
     * True only for the first panel opening after launch or a reset. That opening spins the replay
     * button, and later openings slide the button panel in instead.
     */
    private var countforBottomPanel = true
    /**
     * Locks onClick after one accepted click. Only setInit clears it, and the other click paths
     * finish the activity.
     */
    var isButtonClicked = false

    /**
     * Created by animateFrameAnimationView, then removed and set to null by clearAnimation. While
     * it is non-null, animateFrameAnimationView does not create another.
     */
    internal var alphabetLayout: AlphabetAnimLayout? = null

    /**
     * Delay in ms before the panel toggles after an image click or after the panel closes.
     */
    val viewDelay: Long = 3000
    /**
     * Delay in ms between the end of the alphabet animation and the panel opening.
     */
    private val afterAnimDelay: Long = 1000

    /**
     * Posted 1 s after each object by callNextMethod. If objects remain, it shrinks the current
     * image to zero, sets rating 2, captures the screen and fades the texts, then shows the next
     * object. If none remain, it raises rating to at least 2 and starts the alphabet animation.
     */
    private val callNextObject = Runnable {
        if (isFinishing) return@Runnable
        objAnimate?.cancel()
        objAnimate = null
        if (objectAnimList.isNotEmpty()) {
            findViewById<ImageView>(ViewIds.teachImg)?.clearAnimation()
            findViewById<ImageView>(ViewIds.teachImg)?.apply {
                animate()?.scaleX(0.0f)?.scaleY(0.0f)?.apply {
                    duration = 1000
                    interpolator = null
                    withStartAction {
                        rating = 2
                        captureScreen()
                        SoundPlayer.playSound(R.raw.objectout)
                        findViewById<OutLineTxtView>(ViewIds.teachTxt)?.animate()?.alpha(0.0f)?.apply {
                            duration = 1000
                        }
                        findViewById<OutLineTextViewLayout>(ViewIds.teachEngTxt)?.animate()?.alpha(0.0f)
                            ?.apply {
                                duration = 1000
                            }
                    }
                    withEndAction {
                        // The finished object's queue entries were removed in
                        // setObjectImageWidth's end action, so this call shows the next head.
                        setObjectImageWidth()
                    }
                }
            }
        } else {
            if (rating < 2) {
                rating = 2
                captureScreen()
            }
            animateFrameAnimationView(0)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_learn_tracing)
        initialize()
    }

    /**
     * Reads the launch extras. "sprites_activity_obj" may be missing (an activity without
     * sprite texts).
     */
    private fun initialize() {
        Logger.c("Tablet", (DisplayHelper.isTablet()).toString())
        // Pack type and id come from the caller. The exercise object, sprite map, item list and
        // position are read next, and mActObj must be present for the charObjs step below.
        mActType = intent.getStringExtra("learn_pack_type")
        mActId = intent.getStringExtra("learn_pack_id")
        mActObj = intent.getSerializableExtra("learn_activity_obj") as LActTracingObj?
        mActObj =
            intent.getSerializableExtra("learn_activity_obj") as LActTracingObj?
        mSpriteData =
            intent.getSerializableExtra("sprites_activity_obj") as HashMap<String, String>?
        mTotalList = intent?.getSerializableExtra("learn_activity_objs") as ArrayList<Any>?
        nextSelPos = intent.getIntExtra("position", 0)
        isDownloadFullScreen = intent.getBooleanExtra("bounce_animation", false)

        mDrawLayout = findViewById(R.id.totalparent)
        // The watcher's LiveData emits when the pack files are deleted; onFileDeletedObserver then
        // leaves with a delete result.
        mPackWatchVM = ViewModelProvider(this).get(PackFileWatcherViewModel::class.java)
        mPackWatchVM?.watch(mActObj)?.observe(this, onFileDeletedObserver)

        mRandomColors = resources.getIntArray(R.array.rnd_tracing_close)
        val rnd = Random()
        // Picks a random index into the colour array, 0 to size − 1; for 5 colours, 0 to 4.
        mRndCol = rnd.nextInt(mRandomColors?.size!!)
        findViewById<RelativeLayout>(ViewIds.container)?.setBackgroundColor(
            mRandomColors?.get(mRndCol)!!
        )

        // A NUMBER exercise whose tracingObject is "2" gets a flat background colour. All others
        // get tiles1 over a screen-size bitmap. Either way, an invalid bgColor falls back to
        // learn_root_bg.
        if (mActObj?.type == "NUMBER" && mActObj?.tracingObject == "2") {
            findViewById<ImageView>(ViewIds.bg)?.run {
                setBackgroundColor(
                    RegexValidator.returnValidColor(
                        mActObj?.bgColor,
                        ContextCompat.getColor(this@TracingViewActivity, R.color.learn_root_bg)
                    )
                )
            }
        } else {
            // The bitmap is recycled right after storeBitmap; tiles1 receives
            // jniBitmapHolder.bitmapAndFree instead.
            val bitmap = Bitmap.createBitmap(
                DeviceConfig.Width,
                DeviceConfig.Height,
                Bitmap.Config.ARGB_8888
            )
            jniBitmapHolder.storeBitmap(bitmap)
            bitmap.recycle()
            findViewById<ImageView>(ViewIds.bg)?.run {
                background = BackgroundDrawer.tiles1(
                    5,
                    this@TracingViewActivity,
                    RegexValidator.returnValidColor(
                        mActObj?.bgColor,
                        ContextCompat.getColor(this@TracingViewActivity, R.color.learn_root_bg)
                    ),
                    jniBitmapHolder.bitmapAndFree,
                    R.drawable.pattern_white
                )
            }
        }

        // charObjs must be non-null, and setInit reads entry 0, so it must also be non-empty.
        mPackObjList.addAll(mActObj?.charObjs!!)
        setBackBtn()
        findViewById<ImageView>(ViewIds.learn_back)?.run { setOnClickListener(this@TracingViewActivity) }
        findViewById<ImageView>(ViewIds.next_button_bg)?.run { setOnClickListener(this@TracingViewActivity) }
        findViewById<ImageView>(ViewIds.reset_button)?.run { setOnClickListener(this@TracingViewActivity) }
        // Starts the first round with "Initiated" analytics. The thumbnail fragment is only
        // created after this, and is attached later by addFragment.
        setInit(true)
        setThumbAdapter()
    }

    /**
     * Called when the exercise files are missing. It stops every animation and leaves as the
     * on-screen back button does.
     */
    override fun fileNotFound() {
        clearAnimation()
        onBackPressCall()
    }

    private fun clickNextPrev() {
        if ((mId ?: 0L) > 0)
            ActivityScreenshots.addToDataBase(
                MyActivity(
                    mId ?: 0L,
                    mActObj?.id ?: "",
                    mActObj?.parentId,
                    PackUtil.activityTitleAppendQuote(
                        mActObj?.type,
                        mActObj?.tracingType,
                        mActObj?.title
                    ),
                    mId.toString(),
                    rating,
                    mId ?: 0L
                )
            )

        SoundService.stop(this)
        alphabetLayout?.stopTvView()
        isNextClicked = true
        isResetClicked = false
        circularRevealActivity(true)
    }

    /**
     * Moves to the next item behind a two-phase circular reveal. With isNext true, the position
     * moves forward with a wrap: 3 in a list of 4 becomes 0. The inner container then closes from
     * the full radius to 0, and CircularRevealListener calls this again with false so it opens
     * from 0 to the full radius. Mixed packs leave through onBackPressCall instead, and the
     * position they return has already moved forward.
     */
    internal fun circularRevealActivity(isNext: Boolean) {
        if (isNext) {
            if (++nextSelPos > mTotalList?.size!! - 1) {
                nextSelPos = 0
            }
        }
        if (PackUtil.isMixedPack(mActType)) {
            onBackPressCall()
            return
        }
        if (isNext) {
            findViewById<ImageView>(ViewIds.learn_back)?.visibility = View.GONE
            findViewById<ImageView>(ViewIds.next_button)?.visibility = View.GONE
            findViewById<ImageView>(ViewIds.next_button_bg)?.visibility = View.GONE
            findViewById<ImageView>(ViewIds.reset_button)?.visibility = View.GONE
            findViewById<ImageView>(ViewIds.reset_replay)?.visibility = View.GONE
        }
        // Both phases are centred on the screen; for 1920×1080, centre (960, 540) and radius 1920.
        val centerX = DeviceConfig.Width / 2
        val centerY = DeviceConfig.Height / 2
        val startRadius: Int
        val endRadius: Int
        if (isNext) {
            startRadius = maxOf(DeviceConfig.Width, DeviceConfig.Height)
            endRadius = 0
        } else {
            endRadius = maxOf(DeviceConfig.Width, DeviceConfig.Height)
            startRadius = 0
        }
        // The animator is reachable only through this WeakReference, here and in the listener,
        // whose end handler removes all listeners.
        val revealAnim = WeakReference(
            CircularRevealUtil.createCircularReveal(
                findViewById<RelativeLayout>(ViewIds.inner_container),
                centerX, centerY, startRadius.toFloat(), endRadius.toFloat(), 1
            )
        )
        revealAnim.get()?.duration = 1500
        revealAnim.get()?.addListener(CircularRevealListener(isNext, this, revealAnim))
        findViewById<RelativeLayout>(ViewIds.container).visibility = View.VISIBLE
        revealAnim.get()?.start()
    }

    /**
     * Stops everything that can still run: hides the controls, moves the button panel left by its
     * width within 10 ms, cancels the pending panel toggle and all view animations, and detaches
     * the alphabet layout. Callers run this before resetActivity or before leaving, so that
     * animateFrameAnimationView can later build a fresh layout.
     */
    internal fun clearAnimation() {
        findViewById<ImageView>(ViewIds.learn_back)?.visibility = View.GONE
        findViewById<ImageView>(ViewIds.next_button)?.clearAnimation()
        ObjectAnimator.ofFloat(
            findViewById<ConstraintLayout>(ViewIds.button_parent),
            View.TRANSLATION_X,
            0f, -findViewById<ImageView>(ViewIds.next_button_bg).width.toFloat()
        ).setDuration(10).start()
        findViewById<ImageView>(ViewIds.next_button)?.visibility = View.GONE
        findViewById<ImageView>(ViewIds.next_button_bg)?.visibility = View.GONE
        findViewById<ImageView>(ViewIds.reset_button)?.visibility = View.GONE
        findViewById<ImageView>(ViewIds.reset_replay)?.clearAnimation()
        findViewById<ImageView>(ViewIds.reset_replay)?.visibility = View.GONE
        findViewById<ImageView>(ViewIds.next_img).visibility = View.GONE
        findViewById<ImageView>(ViewIds.prev_img).visibility = View.GONE
        thumbHandler.removeCallbacks(callThumbViewRunnable)
        mDrawLayout?.animate()?.interpolator = null
        mDrawLayout?.animate()?.cancel()
        mDrawLayout?.clearAnimation()
        findViewById<ImageView>(ViewIds.teachImg)?.clearAnimation()
        findViewById<ImageView>(ViewIds.teachImg)?.animate()?.cancel()
        objAnimate?.cancel()
        objAnimate = null
        findViewById<OutLineTxtView>(ViewIds.teachTxt)?.clearAnimation()
        findViewById<OutLineTxtView>(ViewIds.teachTxt)?.animate()?.cancel()
        findViewById<OutLineTextViewLayout>(ViewIds.teachEngTxt)?.clearAnimation()
        findViewById<OutLineTextViewLayout>(ViewIds.teachEngTxt)?.animate()?.cancel()
        alphabetLayout?.clearAnimation()
        alphabetLayout?.animate()?.cancel()
        alphabetLayout?.clearView()
        alphabetLayout?.stopTvView()
        if (alphabetLayout != null) {
            findViewById<RelativeLayout>(ViewIds.inner_container).removeView(alphabetLayout)
            alphabetLayout = null
        }
    }

    /**
     * Hands the traced points to PaintView. tracingUtil must already be set by setInit. Setting
     * both trace flags here makes the next onManualTraceStart and onFinishDrawing only clear them;
     * see the fields.
     */
    private fun initializePaintView() {
        isAutoTraceStarted = true
        isManualTraceStarted = true
        findViewById<PaintView>(ViewIds.id_paint_view)?.setIsAutoAnimating(false)
        // Shape mode is chosen by the pack type here, while elsewhere the object's type and
        // tracingType decide.
        if (mActType == "SHAPE" || mActType == "NUMBER") {
            findViewById<PaintView>(ViewIds.id_paint_view)?.setIsShapes(true)
        }

        findViewById<PaintView>(ViewIds.id_paint_view)
            ?.setWidthHeight(DeviceConfig.Width, DeviceConfig.Height)
        findViewById<PaintView>(ViewIds.id_paint_view)?.holderImage?.visibility = View.VISIBLE
        findViewById<PaintView>(ViewIds.id_paint_view)?.getPointsFromActivity(
            mPackObjList,
            true, tracingUtil!!
        )
    }

    /**
     * Bounces the drawing after a finished trace: it squashes Y to 0.85, springs back while rising
     * 30 px, then settles at y 0, each step 500 ms, 1.5 s in total. The reward then starts here
     * unless the activity is paused, or unless a voice file exists for a non-word exercise. In
     * that case the bell's completion in onFinishDrawing plays the voice, and audioPlayer(path,
     * -1) starts the reward.
     */
    private fun calltracingObject() {
        // Voice path sits beside the image. With the image at /p/A.png and voiceText "a", it is
        // /p/Sounds/a.mp3.
        val file = File(File(mImagePath!!).parent, "Sounds" + File.separator + mActObj?.voiceText + ".mp3")

        Logger.c("calltracingObject", "::->" + file.absoluteFile)
        // The pivot sits at 1/1.2 of the size; a 1080 px high layout squashes toward y 900.
        mDrawLayout?.pivotY = mDrawLayout?.height!! / 1.2f
        mDrawLayout?.pivotX = mDrawLayout?.width!! / 1.2f
        mDrawLayout?.let { layout ->
            layout.animate().scaleY(0.85f).setInterpolator(LinearInterpolator())
                .setDuration(500)
                .withEndAction {
                    layout.animate().scaleY(1.0f).setDuration(500).y(-30f)
                        .withEndAction {
                            val layoutAnim = layout.animate().y(0f)?.setDuration(500)
                            layoutAnim?.withEndAction {
                                if (isPaused) {
                                    return@withEndAction
                                }
                                if (file.exists()) {
                                    if (!PackUtil.isTracingWordActivity(mActObj!!)) {
                                        return@withEndAction
                                    }
                                }
                                setColorViewScaleAnim()
                            }?.start()
                        }.start()
                }
                .start()
        }
    }

    /**
     * The shared way out: removes the thumbnail fragment, and logs "Partially Completed" if no
     * full completion was counted but PaintView reports the trace finished. It captures a
     * screenshot when the flow is idle with rating at most 1, and saves the progress record if a
     * screenshot id exists. It then cancels handler posts, releases the player, watcher and
     * tracing util, detaches PaintView, and hands over to setNextImg, which sets the result and
     * finishes.
     */
    internal fun onBackPressCall() {
        releaseFragment()
        ViewVisibilityUtils.showInvisibleView(findViewById<FrameLayout>(ViewIds.thumb_container), false)
        if (!isClickedOnce && findViewById<PaintView>(ViewIds.id_paint_view)?.isTracingFinished == true) {
            trackAnalytics(" Partially Completed")
        }
        // For example, leaving mid-trace with rating 0 takes a fresh screenshot, so the saved
        // record shows the partial drawing.
        if (flowState == FlowState.IDLE && rating <= 1) {
            captureScreen()
        }
        if ((mId ?: 0L) > 0)
            ActivityScreenshots.addToDataBase(
                MyActivity(
                    mId ?: 0L,
                    mActObj?.id ?: "",
                    mActObj?.parentId,
                    PackUtil.activityTitleAppendQuote(
                        mActObj?.type,
                        mActObj?.tracingType,
                        mActObj?.title
                    ),
                    mId.toString(),
                    rating,
                    mId ?: 0L
                )
            )

        handler.removeCallbacks(callNextObject)
        // Clears every post on handler, including callNextObject and the delayed captures.
        // thumbHandler is not cleared here.
        handler.removeCallbacksAndMessages(null)
        AppState.isActivityStopped = true
        releaseMediaPlayer()
        mPackWatchVM?.stop()
        tracingUtil?.clearInstance()
        findViewById<PaintView>(ViewIds.id_paint_view)?.setCallBack(null)
        findViewById<PaintView>(ViewIds.id_paint_view).clearHolderAnimation()
        findViewById<PaintView>(ViewIds.id_paint_view).stopHandAnimTimer()
        setNextImg()
    }

    /**
     * Toggles the thumbnail panel by scaling the alphabet layout: when open, 0.7 → 1 closes it;
     * when closed, 1 → 0.7 opens it. When the activity is finishing or in the background, it only
     * leaves a flag for onResume.
     */
    private val callThumbViewRunnable = Runnable {
        if (isFinishing || !AppState.IsAppInForeground) {
            isThumbViewCalledInBg = true
        } else {
            if (mIsThumbVisible)
                scaleAlphabetLayout(0.7f, 1f)
            else
                scaleAlphabetLayout(1f, 0.7f)
        }
    }

    /**
     * Starts a round, or replays one when isInit is false. It resets the lock and the rating,
     * reads the drawing path from the first char object, lets TracingUtilClass size the character
     * views, attaches the PaintView callback and enters START. After the entry animation it
     * switches to IDLE, starts tracing and the voice, and captures the screen.
     */
    private fun setInit(isInit: Boolean) {
        trackAnalytics(if (isInit) " Initiated" else " Replay")
        isButtonClicked = false
        if (isNextClicked || isDownloadFullScreen)
            // y at minus the screen height puts the drawing just above the screen, where the
            // bounce animation below brings it down to 0.
            mDrawLayout?.y = -DeviceConfig.Height.toFloat()
        rating = 0
        mImagePath = mPackObjList[0].tracingDrawablePath
        tracingUtil = TracingUtilClass.getInstance()
        tracingUtil?.let { util ->
            util.setWordImageWidth(
                mActObj!!,
                findViewById<RelativeLayout>(R.id.id_character_parent),
                this,
                DeviceConfig.Height,
                DeviceConfig.Width
            )
        }

        Logger.c("setPointAngles:: setInit ", "::->  " + "mActObj?.parentId:: " + mActObj?.parentId)
        if (mActObj?.parentId == "CCTVTLACT2" || mActObj?.parentId == "CCTVTLACT3"
            || mActObj?.id == "TLACT4_EE"
        ) {
            findViewById<PaintView>(ViewIds.id_paint_view)?.setMaiyezhuthuBool(true, mActObj)
        }

        findViewById<PaintView>(ViewIds.id_paint_view)?.setCallBack(this@TracingViewActivity)
        flowState = FlowState.START
        // A move to the next item, or a launch with "bounce_animation", drops the drawing in with
        // a damped bounce over 1 s. Otherwise it scales up from 0 in 300 ms.
        if (isNextClicked || isDownloadFullScreen) {
            mDrawLayout?.animate()?.setInterpolator(DampedCosineInterpolator(0.2, 8.0))
                ?.y(0f)?.setDuration(1000)?.withEndAction {
                    flowState = FlowState.IDLE
                    initializePaintView()
                    callTraceAudio()
                    isNextClicked = false
                    isDownloadFullScreen = false
                    handler.postDelayed({
                        captureScreen()
                    }, 10)
                }?.start()
        } else {
            mDrawLayout?.apply {
                scaleX = 0f
                scaleY = 0f

                // post delays the scale-up until the view's pending work on the UI thread has run,
                // so it starts from the 0 scale set just above.
                post {
                    animate()?.scaleX(1f)?.scaleY(1f)?.apply {
                        duration = 300
                    }?.withEndAction {
                        flowState = FlowState.IDLE
                        // The 1 ms post runs before the 10 ms capture, so the screenshot is taken
                        // after tracing has been set up.
                        handler.postDelayed({
                            initializePaintView()
                            callTraceAudio()
                            isResetClicked = false
                        }, 1)
                        handler.postDelayed({
                            captureScreen()
                        }, 10)
                    }?.start()
                }
            }
        }
    }

    /**
     * Plays Sounds/<voiceText>.mp3 next to the drawing with audioType 1. The chain in
     * audioPlayer(rawId, path, audioType) then plays the tracing sound and calls
     * onFinishDrawing(1), which, arriving while isManualTraceStarted is set, only clears that
     * flag.
     */
    private fun callTraceAudio() {
        if (PackUtil.isShapeActivity(mActObj?.type, mActObj?.tracingType)) {
            audioPlayer(
                0,
                File(File(mImagePath!!).parent, "Sounds").toString() + File.separator + mActObj?.voiceText + ".mp3",
                1
            )
        } else {
            audioPlayer(
                0,
                File(File(mImagePath!!).parent, "Sounds").toString() + File.separator + mActObj?.voiceText + ".mp3",
                1
            )
        }
    }

    /**
     * When isManualTraceStarted is clear, this is the end of the trace: it marks the exercise
     * finished, removes the hand, plays the bell, sets rating 1, captures the screen, detaches the
     * callback and starts the bounce in calltracingObject. When the flag is set, the call only
     * clears it, and sets rating 1 if PaintView reports the trace finished.
     */
    override fun onFinishDrawing(currentindex: Int) {
        Logger.c(
            "onFinishDrawing",
            "=>Drawing finished$currentindex, isManualTraceStarted:: $isManualTraceStarted, tracingObject.size:: " + mActObj?.tracingObject?.toCharArray()?.size!! + ", " + mActObj?.tracingObject?.toCharArray()
        )
        if (!isManualTraceStarted) {
            val soundPath = File(File(mImagePath!!).parent, "Sounds")
            // Word activities whose Sounds folder holds the last letter's sound finish through
            // that sound. Its completion in audioPlayer(path, index) runs the same completion steps.
            if (PackUtil.isTracingWordActivity(mActObj!!) && soundPath.exists() && soundPath.listFiles().isNotEmpty()
                && File(soundPath, "${mActObj?.tracingObject?.lastOrNull()}.mp3").exists()) {
                // With tracingObject "cat", this plays Sounds/t.mp3 for index 2.
                onSingleLetterFinished(mActObj?.tracingObject?.toCharArray()?.size!! - 1)
                return
            }
            isTraceActivityCompleted = true
            flowState = FlowState.TRACE_FINISHED
            findViewById<PaintView>(ViewIds.id_paint_view)?.removeHandAnimation()
            // The bell player is a local, separate from mediaPlayer, and releases itself when it
            // completes.
            val mp = MediaPlayer.create(this, R.raw.tracing_bell)
            mp?.setOnCompletionListener { player ->
                player.release()
                val file = File(
                    File(mImagePath!!).parent,
                    "Sounds" + File.separator + mActObj?.voiceText + ".mp3"
                )
                Logger.c("calltracingObject", "2nsound::->" + file.absoluteFile)
                if (file.exists()) {
                    // For a non-word exercise with a voice file, index -1 makes that sound's
                    // completion start the reward. Word exercises get no second sound from here.
                    if (!PackUtil.isTracingWordActivity(mActObj!!)) {
                        audioPlayer(file.toString(), -1)
                    }
                }
            }
            mp?.start()
            mp?.setVolume(0f, 0f)
            rating = 1
            captureScreen()
            findViewById<PaintView>(ViewIds.id_paint_view)?.setCallBack(null)
            calltracingObject()
        } else {
            if (findViewById<PaintView>(ViewIds.id_paint_view).isTracingFinished)
                rating = 1

            isManualTraceStarted = false
        }
    }

    /**
     * When isAutoTraceStarted is set, this call only clears it. Otherwise the child started
     * tracing by hand: the voice plays again and PaintView ends its demo and shows the holder
     * image.
     */
    override fun onManualTraceStart() {
        Logger.c("onFinishDrawing", "=>onManualTraceStart =>")
        if (!isAutoTraceStarted) {
            isManualTraceStarted = true
            callTraceAudio()
            findViewById<PaintView>(ViewIds.id_paint_view)?.finishedDemoAnimation()
            findViewById<PaintView>(ViewIds.id_paint_view)?.setAutoAnimationValues()
            findViewById<PaintView>(ViewIds.id_paint_view)?.holderImage?.visibility = View.VISIBLE
        } else {
            isAutoTraceStarted = false
        }
    }

    /**
     * Plays one file and reacts to its end by currentindex. A negative index starts the reward.
     * For word exercises, the last letter's index runs the same completion steps as
     * onFinishDrawing; for tracingObject "cat", that is index 2. Other indexes do nothing further.
     * The call does nothing while finishing or in the background.
     */
    private fun audioPlayer(path: String, currentindex: Int = 0) {
        if (isFinishing || !AppState.IsAppInForeground) {
            return
        }
        releaseMediaPlayer()
        Logger.c("PaintView", "audioPlayer:: soundPath $path")
        mediaPlayer = MediaPlayer.create(this, Uri.fromFile(File(path)))

        mediaPlayer?.start()

        mediaPlayer?.setOnCompletionListener {
            if (isPaused) return@setOnCompletionListener
            if (currentindex < 0) {
                setColorViewScaleAnim()
                return@setOnCompletionListener
            } else if (PackUtil.isTracingWordActivity(mActObj!!) && currentindex == mActObj?.tracingObject?.toCharArray()?.size!! - 1) {
                isTraceActivityCompleted = true
                flowState = FlowState.TRACE_FINISHED
                rating = 1
                captureScreen()
                findViewById<PaintView>(ViewIds.id_paint_view)?.setCallBack(null)
                calltracingObject()
            }
        }
    }

    // A raw resource id of 0 plays the sound file at the given path instead.
    private fun audioPlayer(rawId: Int, path: String, audioType: Int) {
        // With audioType 1, the first clip's end plays the tracing sound from LearningConstants,
        // and that clip's end calls onFinishDrawing(1).
        if (!isFinishing && AppState.IsAppInForeground) {
            releaseMediaPlayer()
            mediaPlayer = if (rawId == 0) {
                MediaPlayer.create(this, Uri.fromFile(File(path)))
            } else {
                MediaPlayer.create(this, rawId)
            }
            mediaPlayer?.start()
            mediaPlayer?.setOnCompletionListener {
                if (isPaused) return@setOnCompletionListener
                if (!characterSoundBoolean) {
                    characterSoundBoolean = true
                    audioPlayer(LearningConstants.getTracingAudio(mActObj!!), "", 1)
                } else {
                    characterSoundBoolean = false
                    if (audioType == 0) {
                        findViewById<PaintView>(ViewIds.id_paint_view).setStartAnimating(true)
                        findViewById<PaintView>(ViewIds.id_paint_view)?.clearHolderAnimation()
                        if (!isAutoTraceStarted) {
                            isManualTraceStarted = true
                        } else {
                            isAutoTraceStarted = false
                        }
                    } else {
                        onFinishDrawing(1)
                    }
                }
            }
            return
        }
        // Sounds are skipped while finishing or in the background, but drawing completion is still
        // reported.
        onFinishDrawing(1)
    }

    /**
     * Starts the final alphabet animation, at most once per round, because alphabetLayout is
     * assigned before the delayed start. Shapes start at once at tracingUtil's image width and
     * hide the teaching panel after 100 ms. Other types start after initialDelay at 85 % of the
     * screen width, 1632 px on 1920, and also hide the drawing and the number rows.
     */
    internal fun animateFrameAnimationView(initialDelay: Long) {
        if (isFinishing || !AppState.IsAppInForeground) {
            return
        }
        if (alphabetLayout == null) {
            flowState = FlowState.ALPHABET_ANIM
            isHandFrame = true
            if (PackUtil.isShapeActivity(
                    mActObj?.type,
                    mActObj?.tracingType
                )
            ) {
                alphabetLayout = AlphabetAnimLayout(this).also { it.setListener(this) }
                findViewById<RelativeLayout>(ViewIds.inner_container).addView(alphabetLayout)
                alphabetLayout?.mListener = this
                alphabetLayout?.startAnimation(
                    tracingUtil?.imageWidth!!,
                    mActObj!!,
                    tracingUtil
                )
                handler.postDelayed({
                    findViewById<RelativeLayout>(ViewIds.teachlayout).visibility = View.GONE
                    findViewById<ImageView>(ViewIds.learn_back).bringToFront()
                    flowState = FlowState.IDLE
                }, 100)
            } else {
                alphabetLayout = AlphabetAnimLayout(this).also { it.setListener(this) }
                findViewById<RelativeLayout>(ViewIds.inner_container).addView(alphabetLayout)
                handler.postDelayed({
                    alphabetLayout?.mListener = this
                    alphabetLayout?.startAnimation(
                        (DeviceConfig.Width * 0.85f).toInt(), mActObj!!, tracingUtil
                    )

                    findViewById<RelativeLayout>(ViewIds.teachlayout).visibility = View.GONE
                    mDrawLayout?.visibility = View.GONE
                    findViewById<NumbersLayout>(ViewIds.numbersLayout).visibility = View.GONE
                    findViewById<ImageView>(ViewIds.learn_back).bringToFront()
                    flowState = FlowState.IDLE
                }, initialDelay)
            }
        }
    }

    /**
     * End of the alphabet animation, ignored during a reset or a move to the next item. A trace
     * completed in this run raises rating to 3, "Completed" is logged once per round, and the
     * panel opens after afterAnimDelay if it is closed.
     */
    override fun onAnimationPlayed() {
        if (!isNextClicked && !isResetClicked) {
            if (isTraceActivityCompleted) {
                rating = 3
                isTraceActivityCompleted = false
            }
            if (!isClickedOnce) {
                trackAnalytics(" Completed")
                isClickedOnce = true
            }
            if (!mIsThumbVisible) callThumbView(afterAnimDelay)
        }
    }

    /**
     * Image clicks only toggle the panel after the first completion. A closed panel opens after
     * viewDelay. An open one closes at once, unless the last toggle was under 1 s ago.
     */
    override fun onImageClicked(isRightOrWrong: Boolean, isResult: Boolean) {
        if (isRightOrWrong) return
        if (isClickedOnce) {
            if (mIsThumbVisible && SystemClock.elapsedRealtime() - mLastAnimatedTime < 1000) {
                return
            }
            mLastAnimatedTime = SystemClock.elapsedRealtime()
            callThumbView(if (!mIsThumbVisible) viewDelay else 0)
        }
    }

    /**
     * Nothing is scheduled before the alphabet layout exists or while it is still animating. A new
     * post replaces any pending one.
     */
    internal fun callThumbView(delayTime: Long) {
        if (alphabetLayout != null && !(alphabetLayout?.isViewAnimating()!!)) {
            thumbHandler.removeCallbacks(callThumbViewRunnable)
            thumbHandler.postDelayed(callThumbViewRunnable, delayTime)
        }
    }

    /**
     * Plays Sounds/<letter>.mp3 for the finished letter. With tracingObject "cat" and index 1,
     * that is Sounds/a.mp3. A missing Sounds folder or file plays nothing, and the flag stays as
     * it is.
     */
    override fun onSingleLetterFinished(letterIndex: Int) {
        Logger.c("onFinishDrawing", "=>onSingleLetterFinished =>$letterIndex")

        val tracePath = File(File(mImagePath!!).parent, "Sounds")
        val mTracelist = mActObj?.tracingObject?.toCharArray()

        if (tracePath.exists() && tracePath.listFiles().isNotEmpty()) {
            val path = "$tracePath/" + mTracelist?.get(letterIndex) + ".mp3"
            if (path.isNotEmpty() && File(path).exists()) {
                isManualTraceStarted = false
                audioPlayer(path, letterIndex)
            }
        }
    }

    /**
     * Cancels any pending panel toggle.
     */
    override fun onRemoveCallBack(isForRemove: Boolean) {
        thumbHandler.removeCallbacks(callThumbViewRunnable)
    }

    override fun onAutoTraceStart() {
        isAutoTraceStarted = true
    }

    override fun onTracingRestart() {}
    override fun onTracingRestartForAKKU() {}

    /**
     * The system back goes straight to onBackPressCall, without the clearAnimation step the
     * on-screen back button runs.
     */
    override fun onBackPressed() {
        SoundPlayer.playSound(R.raw.game_click_game_home)
        onBackPressCall()
    }

    /**
     * Accepts at most one click per second, and only while isButtonClicked is clear. Back, next
     * and the thumbnail arrows finish the activity through onBackPressCall with the new position.
     * Reset saves progress and replays the same item in place.
     */
    override fun onClick(view: View?) {
        if (SystemClock.elapsedRealtime() - mLastBackClickMillis > 1000 && !isButtonClicked) {
            mLastBackClickMillis = SystemClock.elapsedRealtime()
            isButtonClicked = true
            alphabetLayout?.isButtonClicked = true
            when (view?.id) {
                R.id.learn_back -> {
                    SoundPlayer.playSound(R.raw.game_click_game_home)
                    clearAnimation()
                    onBackPressCall()
                }

                R.id.next_button, R.id.next_button_bg -> {
                    // The following item only decides the click sound. With 5 items at position 4,
                    // the index 5 is out of range, so no sound plays.
                    val temp1 = if (mTotalList != null && mTotalList!!.isNotEmpty() && nextSelPos + 1 <= (mTotalList?.size ?: 0) - 1) {
                        mTotalList?.get(nextSelPos + 1)
                    } else {
                        null
                    }
                    if (temp1 is LearnActivityObj) {
                        SoundPlayer.playSound(R.raw.gamebuttonclicked)
                    }
                    // Moves the position forward with a wrap before leaving, so the caller
                    // receives the item to open.
                    checkListSize(true)
                    thumbVisible = false
                    nextClicked = true
                    clearAnimation()
                    onBackPressCall()
                }

                R.id.next_img -> {
                    val temp = if (mTotalList != null && mTotalList!!.isNotEmpty() && nextSelPos + 1 <= (mTotalList?.size ?: 0) - 1) {
                        mTotalList?.get(nextSelPos + 1)
                    } else {
                        null
                    }
                    if (temp is LearnActivityObj) {
                        SoundPlayer.playSound(R.raw.gamebuttonclicked)
                    } else {
                        SoundPlayer.playSound(R.raw.packplayselect)
                    }
                    // Same as the next button, but nextClicked is not set, so "trace_next_clicked"
                    // keeps its earlier value.
                    checkListSize(true)
                    thumbVisible = false
                    clearAnimation()
                    onBackPressCall()
                }

                R.id.prev_img -> {
                    val temp = if (mTotalList != null && mTotalList!!.isNotEmpty() && nextSelPos > 0 && nextSelPos - 1 <= (mTotalList?.size ?: 0) - 1) {
                        mTotalList?.get(nextSelPos - 1)
                    } else {
                        null
                    }
                    if (temp is LearnActivityObj) {
                        SoundPlayer.playSound(R.raw.gamebuttonclicked)
                    } else {
                        SoundPlayer.playSound(R.raw.packplayselect)
                    }
                    checkListSize(false)
                    thumbVisible = false
                    nextClicked = true
                    clearAnimation()
                    onBackPressCall()
                }

                R.id.reset_button, R.id.reset_replay -> {
                    SoundPlayer.playSound(R.raw.gamebuttonclicked)
                    // Saves the round's record before resetActivity sets rating back to 0.
                    if ((mId ?: 0L) > 0)
                        ActivityScreenshots.addToDataBase(
                            MyActivity(
                                mId ?: 0L,
                                mActObj?.id ?: "",
                                mActObj?.parentId,
                                PackUtil.activityTitleAppendQuote(
                                    mActObj?.type,
                                    mActObj?.tracingType,
                                    mActObj?.title
                                ),
                                mId.toString(),
                                rating,
                                mId ?: 0L
                            )
                        )

                    SoundService.stop(this)
                    isResetClicked = true
                    isNextClicked = false
                    isDownloadFullScreen = false
                    clearAnimation()
                    // The next panel opening after the reset spins the replay button again.
                    countforBottomPanel = true
                    resetActivity()
                }
            }
        }
    }

    /**
     * Object stage after a non-shape trace. It shrinks the drawing to the getScaleRatio size if
     * needed, moves it aside, fills the object, text and voice queues from the first char object,
     * and then shows the first object, or goes straight to the alphabet animation after 500 ms
     * when there is none.
     */
    private fun onStartAnimation() {
        if (isFinishing || !AppState.IsAppInForeground) {
            return
        }
        flowState = FlowState.OBJECT_ANIM
        characterSoundBoolean = false
        val scaleTo = getScaleRatio()
        if (mDrawLayout?.scaleX!! > scaleTo) {
            mDrawLayout?.scaleX = scaleTo
            mDrawLayout?.scaleY = scaleTo
        }
        if (PackUtil.isNumberActivity(
                mActObj?.type,
                mActObj?.tracingType
            )
        ) {
            Logger.c("NUmbers", "NumbersAni")
            // Number exercises move the drawing up by 20 % of the height, y −216 on 1080, to make
            // room for the number rows.
            mDrawLayout?.animate()?.setInterpolator(DampedCosineInterpolator(0.2, 9.0))
                ?.y((-(DeviceConfig.Height * 0.2)).toFloat())
                ?.setDuration(1000)
                ?.start()
            val file =
                File(File(mImagePath!!).parent, "Objects")
            var objectPath: String? = null
            // The loop runs only for its side effect. The last .png in the order File.list returns
            // wins.
            file.list()?.map { name ->
                if (name.endsWith(".png")) {
                    objectPath = "$file/$name"
                }
            }
            if (!GeneralUtils.isNullOrEmpty(objectPath)) {
                findViewById<NumbersLayout>(ViewIds.numbersLayout).visibility =
                    View.VISIBLE
                // Rows fill half the screen height, with a top margin of 55 % of the height.
                LayoutParamsHelper.setRelativeLayoutParams(
                    findViewById<NumbersLayout>(ViewIds.numbersLayout), DeviceConfig.Width,
                    (DeviceConfig.Height * 0.5).toInt(), 0,
                    (DeviceConfig.Height * 0.55).toInt()
                )

                val soundPath = File(File(mImagePath!!).parent, "Sounds")
                SoundService.playSound(this, R.raw.objectintro)
                // The first sprite text gives the row count and the voice file. "3" builds 3 rows
                // and plays Voice_3.mp3 after 1 s. Text that is not a number builds 1 row.
                val spritesCount = mPackObjList[0].spritesText?.first()
                Logger.c("NUmbers", "spritesCount:$spritesCount")
                findViewById<NumbersLayout>(ViewIds.numbersLayout).addRows(
                    objectPath!!, spritesCount?.toIntOrNull() ?: 1, this
                )
                if (soundPath.exists() && soundPath.listFiles().isNotEmpty()) {
                    val path = "$soundPath/Voice_$spritesCount.mp3"
                    if (path.isNotEmpty() && File(path).exists()) {
                        handler.postDelayed({
                            audioPlayer(path)
                        }, 1000)
                    }
                }
                // When the rows finish, rating becomes 2, the screen is captured and the alphabet
                // animation starts after 500 ms.
                findViewById<NumbersLayout>(ViewIds.numbersLayout).setListener(object :
                    NumbersLayout.AnimationEndCallback {
                    override fun onAnimationEnd() {
                        rating = 2
                        captureScreen()
                        animateFrameAnimationView(500)
                    }
                })
            }
        } else {
            Logger.c("NUmbers", "Alphabets")
            // Slides left by 10 % of the width plus a share of tracingUtil's mTempLeft: 0.8 for
            // word exercises when DeviceRatio is below 1.5, otherwise 0.45. For 1920 px, mTempLeft
            // 200 and ratio 1.78, x is −(192 + 90) = −282.
            mDrawLayout?.animate()?.setInterpolator(DampedCosineInterpolator(0.2, 9.0))
                ?.x(
                    -(((DeviceConfig.Width * 0.2f) / 2) + (tracingUtil?.mTempLeft!!
                        .toFloat() * if (DeviceConfig.DeviceRatio < 1.5f) if (PackUtil.isTracingWordActivity(
                            mActObj!!
                        )
                    ) 0.8f else 0.45f else 0.45f))
                )
                ?.setDuration(2000)
                ?.start()
        }

        val file =
            File(File(mImagePath!!).parent, "Objects")
        // Only sprites with a matching <name>.png in Objects are queued, so the texts and voices
        // may not line up with names that were skipped.
        mPackObjList[0].sprites?.forEach { item ->
            Logger.c("objectintro", "sprites")
            if (!file.list().isNullOrEmpty()) {
                if (file.list().contains("$item.png"))
                    objectAnimList.add("$file/$item.png")
            }
        }
        mPackObjList[0].spritesText?.forEach { item ->
            Logger.c("objectintro", "spritesText")
            objectTextList.add(item)
        }
        objectNumTextList = mPackObjList[0].objectLabel
        Logger.c("objectintro", "objectLabel:" + "objectLabel")

        val soundPath = File(File(mImagePath!!).parent, "Sounds")
        objectAnimList.forEach { item ->
            if (soundPath.exists() && soundPath.listFiles().isNotEmpty()) {
                // Voice path for Objects/apple.png is Sounds/Voice_apple.mp3. Voices are queued
                // only when the Sounds folder exists and is not empty.
                soundList.add("$soundPath/Voice_" + File(item).name.replace(".png", "") + ".mp3")
            }
        }

        if (objectAnimList.isNotEmpty()) {
            Logger.c("NUmbers", "If: objAAni")
            setObjectImageWidth()
        } else {
            Logger.c("NUmbers", "Else: objAAni")
            animateFrameAnimationView(500)
        }
    }

    /**
     * Target scale for the shrink and clamp. Numbers are checked first and get 0.5, then words get
     * 0.7 and shapes 0.8. Other types get 0.6 when DeviceRatio is below 1.5, else 0.7.
     */
    private fun getScaleRatio(): Float {
        return if (PackUtil.isNumberActivity(
                mActObj?.type,
                mActObj?.tracingType
            )
        ) 0.5f else if (PackUtil.isTracingWordActivity(mActObj!!)) 0.7f
        else if (PackUtil.isShapeActivity(
                mActObj?.type,
                mActObj?.tracingType
            )
        ) 0.8f else if (DeviceConfig.DeviceRatio < 1.5f) 0.6f else 0.7f
    }

    @SuppressLint("DefaultLocale")
    private fun setObjectImageWidth() {
        if (isFinishing || !AppState.IsAppInForeground) {
            return
        }
        // This state is kept while an object shows; onResume calls this method again to show the
        // same head, which is only removed when the scale-in ends.
        flowState = FlowState.OBJECT_ANIM_START
        releaseMediaPlayer()
        if (objectAnimList.isEmpty()) {
            animateFrameAnimationView(100)
            return
        }
        val path: String = objectAnimList[0]
        val audiopath: String = if (soundList.isEmpty()) "" else soundList[0]
        mBitmapImage = BitmapFactory.decodeFile(path)

        findViewById<ImageView>(ViewIds.teachImg)?.apply {
            setImageBitmap(mBitmapImage)
        }

        if (findViewById<RelativeLayout>(ViewIds.teachlayout).visibility == View.GONE) {
            LayoutParamsHelper.setRelativeLayoutParams(
                findViewById<RelativeLayout>(ViewIds.teachlayout), mWidth, DeviceConfig.Height,
                0, 0, 0, 0, RelativeLayout.ALIGN_PARENT_END
            )

            LayoutParamsHelper.setRelativeLayoutParams(
                findViewById<ImageView>(ViewIds.teachImg), (DeviceConfig.Width * 0.4f).toInt(),
                (DeviceConfig.Height * 0.65f).toInt(),
                0, 0, 0, 0, RelativeLayout.CENTER_IN_PARENT
            )

            if (PackUtil.isNumberActivity(
                    mActObj?.type,
                    mActObj?.tracingType
                )
            ) {
                Logger.c("NUmbers", "teachTxtLeft")
                LayoutParamsHelper.setRelativeLayoutParams(
                    findViewById<OutLineTxtView>(ViewIds.teachTxt),
                    mWidth, (mWidth * 0.2).toInt(), (mWidth * 0.4).toInt(),
                    (DeviceConfig.Height * 0.05).toInt(), 0, 0,
                    RelativeLayout.ALIGN_PARENT_TOP
                )
                LayoutParamsHelper.initParams(
                    findViewById<OutLineTextViewLayout>(ViewIds.teachEngTxt),
                    mWidth, (mWidth * 0.2).toInt(),
                    (mWidth * 0.4).toInt(),
                    (DeviceConfig.Height * 0.3).toInt()
                )
            } else {
                LayoutParamsHelper.setRelativeParams(
                    findViewById<OutLineTxtView>(ViewIds.teachTxt), mWidth, (mWidth * 0.2).toInt()
                )
                LayoutParamsHelper.setRelativeParams(
                    findViewById<OutLineTextViewLayout>(ViewIds.teachEngTxt), mWidth, (mWidth * 0.2).toInt(), 0,
                    (DeviceConfig.Height * 0.85).toInt()
                )
                LayoutParamsHelper.addRule(
                    findViewById<OutLineTextViewLayout>(ViewIds.teachEngTxt),
                    RelativeLayout.ALIGN_PARENT_BOTTOM
                )
            }

            if (PackUtil.isNumberActivity(
                    mActObj?.type,
                    mActObj?.tracingType
                )
            ) {
                findViewById<OutLineTxtView>(ViewIds.teachTxt)?.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    (mWidth * 0.13).toFloat()
                )
                findViewById<OutLineTextViewLayout>(ViewIds.teachEngTxt)?.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    (mWidth * 0.15).toFloat()
                )
            }

            // These sizes are set for every type. With mWidth 960, teachTxt gets about 134 px and
            // teachEngTxt about 86 px.
            findViewById<OutLineTxtView>(ViewIds.teachTxt)?.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                (mWidth * 0.14).toFloat()
            )
            findViewById<OutLineTextViewLayout>(ViewIds.teachEngTxt)?.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                (mWidth * 0.09).toFloat()
            )
            findViewById<OutLineTxtView>(ViewIds.teachTxt)?.setWidthHeight(
                mWidth,
                (mWidth * 0.2).toInt()
            )
            findViewById<OutLineTextViewLayout>(ViewIds.teachEngTxt)?.setWidthHeight(
                mWidth,
                (mWidth * 0.2).toInt()
            )

            // Bold only when the locale language is "ta"; the font is the same either way.
            if (LanguageUtils.getLocaleLanguage() != null && LanguageUtils.getLocaleLanguage() == "ta") {
                findViewById<OutLineTxtView>(ViewIds.teachTxt)?.setTypeface(
                    ResourcesCompat.getFont(this, R.font.vagroundedblackssibold),
                    Typeface.BOLD
                )
                findViewById<OutLineTextViewLayout>(ViewIds.teachEngTxt)?.setTypeface(
                    ResourcesCompat.getFont(this, R.font.vagroundedblackssibold),
                    Typeface.BOLD
                )
            } else {
                findViewById<OutLineTxtView>(ViewIds.teachTxt)?.setTypeface(
                    ResourcesCompat.getFont(this, R.font.vagroundedblackssibold),
                    Typeface.NORMAL
                )
                findViewById<OutLineTextViewLayout>(ViewIds.teachEngTxt)?.setTypeface(
                    ResourcesCompat.getFont(this, R.font.vagroundedblackssibold),
                    Typeface.NORMAL
                )
            }

            ViewVisibilityUtils.showHideView(
                findViewById<RelativeLayout>(ViewIds.teachlayout),
                true
            )
            // Word exercises show only the image, without either text.
            if (PackUtil.isTracingWordActivity(mActObj!!)) {
                ViewVisibilityUtils.showHideView(
                    findViewById<OutLineTxtView>(ViewIds.teachTxt),
                    false
                )
                ViewVisibilityUtils.showHideView(
                    findViewById<OutLineTextViewLayout>(ViewIds.teachEngTxt),
                    false
                )
            }
            ViewVisibilityUtils.showHideView(findViewById<ImageView>(ViewIds.teachImg), true)
            findViewById<ImageView>(ViewIds.teachImg)?.scaleX = 0.0f
            findViewById<ImageView>(ViewIds.teachImg)?.scaleY = 0.0f
        }
        objAnimate = null
        objAnimate =
            ObjectAnimator.ofFloat(findViewById<ImageView>(ViewIds.teachImg), View.ROTATION, -2f, 2f)
        objAnimate?.apply {
            duration = 1000
            repeatCount = ObjectAnimator.INFINITE
            repeatMode = ObjectAnimator.REVERSE
            startDelay = 10
            start()
        }

        // Label defaults to the image's file name without .png; ".../Objects/apple.png" gives
        // "apple", which also stays as audioName for the Object_ clip. A first sprite text, if
        // any, replaces the label.
        var temp = path.substring(path.lastIndexOf('/') + 1)
        temp = temp.replace(".png", "")
        val audioName = temp
        if (objectTextList.isNotEmpty()) {
            temp = objectTextList[0]
        }

        if (mActObj?.tracingType == "LOWERCASE") {
            temp = temp.lowercase(Locale.getDefault())
        }
        findViewById<OutLineTxtView>(ViewIds.teachTxt).typeMethod(mActObj!!)
        findViewById<OutLineTextViewLayout>(ViewIds.teachEngTxt).typeMethod(mActObj!!)
        // The highlight index is where tracingObject appears in the label. "apple" with
        // tracingObject "a" gives 0, and an absent letter gives -1.
        findViewById<OutLineTxtView>(ViewIds.teachTxt)?.let { txtView ->
            txtView.setFillColor(
                RegexValidator.returnValidColor(
                    mPackObjList[0].tracingColor,
                    Color.WHITE
                ), temp.indexOf(mActObj?.tracingObject ?: ""), mActObj?.tracingObject!!
            )
        }
        // This index is looked for in the mapped text, and a missing entry gives -1.
        findViewById<OutLineTextViewLayout>(ViewIds.teachEngTxt)?.let { txtView ->
            txtView.setFillColor(
                RegexValidator.returnValidColor(
                    mPackObjList[0].tracingColor,
                    Color.WHITE
                ), mSpriteData?.get(temp)?.indexOf(mActObj?.tracingObject ?: "") ?: -1, mActObj?.tracingObject!!
            )
        }
        if (PackUtil.isNumberActivity(
                mActObj?.type,
                mActObj?.tracingType
            )
        ) {
            // Number exercises set the texts directly, without the scale-in. Their pacing comes
            // from the NumbersLayout listener set in onStartAnimation.
            if (objectNumTextList!!.isNotEmpty()) {
                temp = objectNumTextList as String
                findViewById<OutLineTxtView>(ViewIds.teachTxt).text = temp
            }
            if (objectTextList.isNotEmpty()) {
                temp = objectTextList[0]
                findViewById<OutLineTextViewLayout>(ViewIds.teachEngTxt).text =
                    mSpriteData?.get(temp)
            }
        } else {
            // Damped bounce over 1.2 s. The texts are set and faded in as it starts.
            findViewById<ImageView>(ViewIds.teachImg)?.animate()?.scaleX(1.0f)?.scaleY(1.0f)?.setDuration(1200)
                ?.setInterpolator(DampedCosineInterpolator(0.2, 5.0))
                ?.withStartAction {
                    Logger.c("objectintro", "empty")
                    SoundPlayer.playSound(R.raw.objectintro)
                    findViewById<OutLineTxtView>(ViewIds.teachTxt).text = temp
                    findViewById<OutLineTextViewLayout>(ViewIds.teachEngTxt).text = mSpriteData?.get(temp)
                    Logger.c("Morgan", "::speechwordTeachText=>" + findViewById<OutLineTxtView>(ViewIds.teachTxt))
                    findViewById<OutLineTxtView>(ViewIds.teachTxt)?.animate()?.alpha(1.0f)?.setDuration(1200)
                    findViewById<OutLineTextViewLayout>(ViewIds.teachEngTxt)?.animate()?.alpha(1.0f)?.setDuration(1200)
                }
                ?.withEndAction {
                    // Heads are removed only once the scale-in is complete, so a pause before then
                    // leaves the same object to show again on resume.
                    if (objectAnimList.isNotEmpty()) {
                        objectAnimList.removeAt(0)
                    }
                    if (objectTextList.isNotEmpty()) {
                        objectTextList.removeAt(0)
                    }
                    if (soundList.isNotEmpty()) {
                        soundList.removeAt(0)
                    }
                    // The voice, then the Object_ clip if one exists, comes before the next
                    // object. Without a voice, the next object follows after 1 s.
                    if (audiopath.isNotEmpty() && File(audiopath).exists()) {
                        audioPlayer(audiopath, audioName)
                    } else {
                        callNextMethod()
                    }
                }?.start()
        }
    }

    /**
     * Plays an object's voice and then its Object_ clip, both ending in callNextMethod. temp is a
     * name on the first call and the Object_ path on the second, which is why create picks temp
     * once characterSoundBoolean is set.
     */
    private fun audioPlayer(path: String, temp: String) {
        if (isFinishing || !AppState.IsAppInForeground) {
            return
        }
        releaseMediaPlayer()
        mediaPlayer =
            MediaPlayer.create(this, Uri.fromFile(File(if (characterSoundBoolean) temp else path)))
        mediaPlayer?.start()
        mediaPlayer?.setOnCompletionListener {
            if (isPaused) return@setOnCompletionListener
            // Sounds/Voice_apple.mp3 becomes Sounds/Object_apple.mp3. When that file is missing,
            // the chain ends after the voice.
            val filePathObject = if (!characterSoundBoolean) {
                path.replace(
                    "Voice_$temp",
                    "Object_$temp"
                )
            } else {
                ""
            }
            if (!characterSoundBoolean && File(filePathObject).exists()) {
                characterSoundBoolean = true
                audioPlayer(path, filePathObject)
            } else {
                characterSoundBoolean = false
                callNextMethod()
            }
        }
    }

    /**
     * Star burst from the centre of the paint view. Large screens use speeds 0.4–0.6 and a 1600 ms
     * fade-out, others 0.2–0.4 and 500 ms; all other settings are the same.
     */
    private fun setParticles(emitterView: Int) {
        if (DeviceConfig.DeviceScreenSize == "large") {
            val bitmap =
                BitmapFactory.decodeResource(this.resources, R.drawable.rstar4)
            val emitter = ParticleEmitter(
                this, 200, bitmap,
                1800, emitterView, 2
            )
            emitter.setScaleRange(0.2f, 0.8f)
            emitter.setSpeedRange(0.4f, 0.6f)
            emitter.setRotationSpeedRange(90f, 180f)
            emitter.emit(
                findViewById<PaintView>(ViewIds.id_paint_view)?.width!! / 2,
                findViewById<PaintView>(ViewIds.id_paint_view)?.height!! / 2,
                100, 1800
            )
            emitter.setFadeOut(1600, AccelerateInterpolator())
        } else {
            val bitmap =
                BitmapFactory.decodeResource(this.resources, R.drawable.rstar4)
            val emitter = ParticleEmitter(
                this, 200, bitmap,
                1800, emitterView, 2
            )
            emitter.setScaleRange(0.2f, 0.8f)
            emitter.setSpeedRange(0.2f, 0.4f)
            emitter.setRotationSpeedRange(90f, 180f)
            emitter.emit(
                findViewById<PaintView>(ViewIds.id_paint_view)?.width!! / 2,
                findViewById<PaintView>(ViewIds.id_paint_view)?.height!! / 2, 100, 1800
            )
            emitter.setFadeOut(500, AccelerateInterpolator())
        }
    }

    /**
     * Non-shape types wait 1 s and then show the next object. Shapes finish through
     * setObjectForShapes and its frame animation instead.
     */
    private fun callNextMethod() {
        if (!PackUtil.isShapeActivity(
                mActObj?.type,
                mActObj?.tracingType
            )
        ) {
            handler.postDelayed(callNextObject, 1000)
        }
    }

    /**
     * The category is "Activity Tracing" plus the action, for example "Activity Tracing
     * Initiated". " Replay" is only sent to analytics and starts no ProgressTrackingTask.
     */
    private fun trackAnalytics(action: String) {
        AnalyticsManager.getInstance()
            .setEventName("Learning_Activities")
            .setId(mActObj?.id)
            .setCategory("Activity Tracing$action")
            .setVariant(mActObj?.parentId)
            .startTracking()

        if (action == " Completed" || action == " Initiated" || action == " Partially Completed") {
            ProgressTrackingTask().execute(
                mActObj?.parentId,
                mActObj?.id, mActObj?.uniqueId, action
            )
        }
    }

    /**
     * Shape reward. It looks for PNG frames in <learning dir>/<id>/Sprite1/Appearance. If any
     * exist, it fades the drawing out, fades in a frame animation of them, shows particles, sets
     * rating 2, captures the screen, pulses the image with a clap sound and plays the frames.
     * Their end starts the alphabet animation through FrameAnimListener. Without frames, it fades
     * out and starts the alphabet animation.
     */
    private fun setObjectForShapes() {
        flowState = FlowState.OBJECT_ANIM
        val learnDir = LearningConstants.getLearningDir(
            this
        )
        val path = ("" + learnDir.absolutePath + File.separator + mActObj?.id + File.separator + "Sprite1"
                + File.separator + "Appearance")
        val file = File(path)
        if (file.exists() && !(file.listFiles()?.isEmpty()!!) &&
            (file.list()?.filter { item ->
                item.endsWith("png")
            })?.size!! >= 1
        ) {
            if (findViewById<RelativeLayout>(ViewIds.teachlayout).visibility == View.GONE) {
                LayoutParamsHelper.setRelativeLayoutParams(
                    findViewById<RelativeLayout>(ViewIds.teachlayout), DeviceConfig.Width, DeviceConfig.Height,
                    0, 0, 0, 0, RelativeLayout.CENTER_IN_PARENT
                )
                LayoutParamsHelper.removeRule(
                    findViewById<ImageView>(ViewIds.teachImg),
                    RelativeLayout.CENTER_IN_PARENT
                )
                // Image height follows the first PNG's DecodeDimen result, scaled by second over
                // first. With imageWidth 800 and 400×300, that gives 800×600 and, on 1920 px, a
                // left margin of 560.
                val dimen = BitmapCache.DecodeDimen(File(file, file.list()?.filter { it.endsWith("png") }?.get(0)).absolutePath)
                LayoutParamsHelper.setRelativeLayoutParams(
                    findViewById<ImageView>(ViewIds.teachImg),
                    tracingUtil?.imageWidth!!,
                    (tracingUtil?.imageWidth!!.toFloat() / dimen.first * dimen.second).toInt(),
                    (DeviceConfig.Width - tracingUtil?.imageWidth!!) / 2,
                    0, 0, 0, RelativeLayout.CENTER_VERTICAL
                )

                ViewVisibilityUtils.showHideView(
                    findViewById<RelativeLayout>(ViewIds.teachlayout),
                    true
                )
                ViewVisibilityUtils.showHideView(findViewById<ImageView>(ViewIds.teachImg), true)
                findViewById<ImageView>(ViewIds.teachImg)?.alpha = 0.0f
            }

            mDrawLayout?.animate()?.alpha(0f)?.setDuration(500)?.withStartAction {
                val frameAnimation = FrameAnimationController()
                frameAnimation.init(findViewById<ImageView>(ViewIds.teachImg), 0)
                // Frames are ordered by plain string comparison, so "10.png" comes before "2.png".
                // Each is added with 40 as its duration value.
                file.list()?.sortedWith(StringComparator())?.forEach { item ->
                    if (item.endsWith("png")) {
                        frameAnimation.addFrame(
                            File(
                                file,
                                item
                            ).absolutePath, 40
                        )
                    }
                }
                frameAnimation.drawInitialFrame()
                // The image fades in over 1 s, then pulses to 1.1 over 2.5 s and back over 200 ms
                // before the frames start.
                findViewById<ImageView>(ViewIds.teachImg)?.animate()?.alpha(1.0f)?.setDuration(1000)
                    ?.withEndAction {
                        setParticles(R.id.particle_container)
                        rating = 2
                        captureScreen()
                        findViewById<ImageView>(ViewIds.teachImg)?.animate()?.setStartDelay(0)
                            ?.scaleX(1.1f)?.scaleY(1.1f)?.setDuration(2500)
                            ?.withStartAction {
                                SoundService.playSound(
                                    this@TracingViewActivity,
                                    R.raw.learning_clap_sound
                                )
                            }?.withEndAction {
                                findViewById<ImageView>(ViewIds.teachImg)?.animate()
                                    ?.setStartDelay(0)?.scaleX(1f)?.scaleY(1f)?.setDuration(200)
                                    ?.start()
                                frameAnimation.start()
                            }?.start()
                        frameAnimation.setOnAnimationListener(FrameAnimListener(this@TracingViewActivity))
                    }
            }
        } else {
            mDrawLayout?.animate()?.alpha(0f)?.setDuration(500)?.withEndAction {
                animateFrameAnimationView(0)
            }
        }
    }

    /**
     * With the panel closed, the caller gets RESULT_OK with the position and whether next was
     * chosen. With it open, LearnChildActivity is started instead. The finish is posted after
     * handler was cleared in onBackPressCall, so it still runs 10 ms later.
     */
    private fun setNextImg() {
        if (!thumbVisible) {
            val data = Intent()
            data.putExtra("position", nextSelPos)
            data.putExtra("trace_next_clicked", nextClicked)
            setResult(RESULT_OK, data)
        } else {
            startActivity(Intent(this, LearnChildActivity::class.java))
        }

        handler.postDelayed({
            finish()
        }, 10)
    }

    /**
     * Shapes get the object intro sound and other types a clap, before the reward animation.
     */
    private fun setColorViewScaleAnim() {
        if (PackUtil.isShapeActivity(mActObj?.type, mActObj?.tracingType)) {
            SoundPlayer.playSound(R.raw.objectintro)
        } else {
            SoundService.playSound(this, R.raw.learning_clap_sound)
        }
        shapeAnimation()
    }

    /**
     * Starts the reward after the bounce, from the centre pivot. Shapes go to setObjectForShapes.
     * Other types get particles and shrink to getScaleRatio over 3 s before the object stage,
     * unless paused, in which case onResume restarts from TRACE_ANIM.
     */
    private fun shapeAnimation() {
        Logger.c("onFinishDrawing", "::=>shapeAnimation")
        if (!AppState.IsAppInForeground) {
            return
        }
        flowState = FlowState.TRACE_ANIM
        mDrawLayout?.pivotY = (mDrawLayout?.height!! / 2).toFloat()
        mDrawLayout?.pivotX = (mDrawLayout?.width!! / 2).toFloat()
        if (PackUtil.isShapeActivity(
                mActObj?.type,
                mActObj?.tracingType
            )
        ) {
            Logger.c("onFinishDrawing", "::=>shapeAnimation if")
            setObjectForShapes()
        } else {
            Logger.c("onFinishDrawing", "::=>shapeAnimation else")
            setParticles(R.id.inner_container)
            val scaleTo = getScaleRatio()
            mDrawLayout?.animate()?.also { anim ->
                anim.scaleX(scaleTo)?.scaleY(scaleTo)?.setDuration(3000)?.withEndAction(Runnable {
                    if (isPaused) return@Runnable
                    onStartAnimation()
                })?.start()
            }
        }
    }

    /**
     * Any emission stops observing and hands the result to ActivityNavigator, so a deleted pack is
     * handled only once.
     */
    private val onFileDeletedObserver = Observer<String> {
        tracingUtil?.clearInstance()
        mPackWatchVM?.mFileData?.removeObservers(this)
        ActivityNavigator.getInstance().setPackDeleteResult(this)
    }

    /**
     * Forward moves wrap past the last index to 0: size 3 at position 2 gives 0.
     */
    private fun checkListSize(next: Boolean) {
        if (next) (nextSelPos++) else nextSelPos--
        nextSelPos = if (nextSelPos > mTotalList?.size!! - 1) 0 else nextSelPos
    }

    /**
     * A thumbnail tap jumps to nPos and leaves with "trace_next_clicked" true, so the caller opens
     * that item.
     */
    override fun onItemClick(tempInd: Int, nPos: Int, t: Any) {
        thumbVisible = false
        nextSelPos = nPos
        nextClicked = true
        clearAnimation()
        onBackPressCall()
    }

    /**
     * Replays or loads the item at nextSelPos in place. It restores the drawing's transforms and
     * visibility, clears the texts, character views and object queues, loads the new object,
     * resets PaintView and runs setInit(false). The item must be an LActTracingObj, which
     * CircularRevealListener checks before calling.
     */
    internal fun resetActivity() {
        mDrawLayout?.x = 0f
        mDrawLayout?.y = 0f
        mDrawLayout?.alpha = 1f
        mDrawLayout?.scaleX = 1f
        mDrawLayout?.scaleY = 1f

        isClickedOnce = false
        mDrawLayout?.visibility = View.VISIBLE
        findViewById<ImageView>(ViewIds.learn_back)?.visibility = View.VISIBLE
        findViewById<OutLineTxtView>(ViewIds.teachTxt)?.text = ""
        findViewById<OutLineTextViewLayout>(ViewIds.teachEngTxt)?.text = ""
        findViewById<RelativeLayout>(ViewIds.id_character_parent).removeAllViews()
        mPackObjList.clear()
        soundList.clear()
        objectTextList.clear()
        objectAnimList.clear()
        mActObj = mTotalList!![nextSelPos] as LActTracingObj
        mPackObjList.addAll(mActObj?.charObjs!!)
        // A move to the next item places the drawing above the screen and applies the item's
        // background, so setInit can drop it in.
        if (isNextClicked) {
            mDrawLayout?.y = -DeviceConfig.Height.toFloat()
            findViewById<ImageView>(ViewIds.bg)?.run {
                setBackgroundColor(
                    RegexValidator.returnValidColor(mActObj?.bgColor,
                        ContextCompat.getColor(this@TracingViewActivity, R.color.learn_root_bg)
                    )
                )
            }
        }

        findViewById<PaintView>(ViewIds.id_paint_view)?.resetPaintView()
        setInit(false)
        setBackCloseParams()
        // releaseFragment must run before mIsThumbVisible is cleared, because it only removes the
        // fragment while that flag is set.
        releaseFragment()
        mIsThumbVisible = false
        ViewVisibilityUtils.showInvisibleView(findViewById<FrameLayout>(ViewIds.thumb_container), false)
    }

    /**
     * The fragment is removed only while the panel is open. The "testfragment" tag matches
     * addFragment.
     */
    internal fun releaseFragment() {
        if (mIsThumbVisible && mThumbFragment != null) {
            val fragment = supportFragmentManager.findFragmentByTag("testfragment")
            if (fragment != null) {
                supportFragmentManager.beginTransaction().remove(fragment).commit()
            }
        }
    }

    /**
     * Builds the thumbnail fragment once, with the list and current position, and attaches it
     * later in addFragment. The panel is 30 % of the screen height and starts moved one screen
     * height down, off-screen.
     */
    private fun setThumbAdapter() {
        if (mThumbFragment == null) {
            mThumbFragment = ThumbFragment.getInstance(
                mActType, nextSelPos, mTotalList,
                mTotalList?.size ?: 0
            )
            LayoutParamsHelper.initParams(
                findViewById<FrameLayout>(ViewIds.thumb_container), 0,
                (DeviceConfig.Height * 0.3f).toInt()
            )
            enablePrevNext()
            ViewVisibilityUtils.showHideView(findViewById<ImageView>(ViewIds.prev_img), false)
            ViewVisibilityUtils.showHideView(findViewById<ImageView>(ViewIds.next_img), false)
            findViewById<FrameLayout>(ViewIds.thumb_container)?.translationY = DeviceConfig.Height.toFloat()
        }
    }

    private fun setBackBtn() {
        setBackCloseParams()
        // Buttons are 1.5 icon sizes. An 80 px icon gives 120 px with 14 px padding, and 24 px for
        // next_button. The negative right margin of one size holds the button panel until it
        // slides in.
        val size = (LayoutParamsHelper.iconSize() * 1.5f).toInt()
        LayoutParamsHelper.initParams(
            findViewById<ImageView>(ViewIds.next_button_bg),
            size, size
        )
        val padding = (0.12f * size).toInt()
        LayoutParamsHelper.padding(findViewById<ImageView>(ViewIds.next_button_bg), padding)
        LayoutParamsHelper.initParams(
            findViewById<ImageView>(ViewIds.next_button),
            size, size
        )
        LayoutParamsHelper.padding(
            findViewById<ImageView>(ViewIds.next_button),
            (size * 0.2f).toInt()
        )
        LayoutParamsHelper.initParams(
            findViewById<ImageView>(ViewIds.reset_button),
            size, size
        )
        LayoutParamsHelper.padding(findViewById<ImageView>(ViewIds.reset_button), padding)
        LayoutParamsHelper.initParams(
            findViewById<ImageView>(ViewIds.reset_replay), size, size
        )
        LayoutParamsHelper.padding(findViewById<ImageView>(ViewIds.reset_replay), padding)
        LayoutParamsHelper.initParams(
            findViewById<ConstraintLayout>(ViewIds.button_parent), mRightMargin = -size
        )
    }

    /**
     * The close icon means leaving returns a result, because setNextImg checks thumbVisible.
     */
    private fun setBackCloseParams() {
        thumbVisible = false
        LayoutParamsHelper.backBtnParams(findViewById<ImageView>(ViewIds.learn_back))
        findViewById<ImageView>(ViewIds.learn_back)
            .setImageResource(R.drawable.selector_clear_btn)
    }

    /**
     * The back-arrow icon, shown while the panel is open, makes leaving start LearnChildActivity.
     */
    private fun setBackArrowParams() {
        thumbVisible = true
        LayoutParamsHelper.backBtnParams(findViewById<ImageView>(ViewIds.learn_back))
        findViewById<ImageView>(ViewIds.learn_back)
            .setImageResource(R.drawable.game_selector_backbutton)
    }

    /**
     * onBackPressCall sets this flag when leaving, and the activity clears it again when it
     * starts.
     */
    override fun onStart() {
        super.onStart()
        AppState.isActivityStopped = false
    }

    /**
     * Pauses sound and animations. isPaused stops completion listeners from advancing, and
     * onResume restarts the stage from flowState.
     */
    override fun onPause() {
        super.onPause()
        isPaused = true
        try {
            if (mediaPlayer!!.isPlaying) {
                audioPaused = true
                mediaPlayer?.pause()
            }
        } catch (e: Exception) {
            Logger.a("TracingViewActivity", "execption in backpressed")
        }

        SoundService.stop(this)
        if (isHandFrame) {
            alphabetLayout?.removeHandAnimation()
        }
        alphabetLayout?.pauseTvView()
        // The entry animation in START is left running. Cancelling it would skip its end action,
        // which sets IDLE and starts tracing.
        if (flowState != FlowState.START) {
            mDrawLayout?.animate()?.cancel()
        }
        findViewById<ImageView>(ViewIds.teachImg).clearAnimation()
        findViewById<ImageView>(ViewIds.teachImg).animate().cancel()
    }

    override fun onResume() {
        AppState.IsStartBgMusic = false
        super.onResume()
        // Returning from request 20199 skips the stage restart once, and isPaused keeps its value.
        if (isTimerScreen) {
            isTimerScreen = false
            return
        }
        isPaused = false
        try {
            if (audioPaused) {
                audioPaused = false
                mediaPlayer?.start()
            }
        } catch (e: Exception) {
        }

        if (AppState.IsAppInForeground && isHandFrame) {
            alphabetLayout?.setFiveSecAnim(1000)
        }

        alphabetLayout?.resumeTvView()
        // Restarts the interrupted stage. An object stage sets rating 2 and shows the next object,
        // or the alphabet animation for shapes. A finished trace starts the reward unless a sound
        // is still playing. Other states only post a panel toggle left from the background.
        when (flowState) {
            FlowState.OBJECT_ANIM -> {
                rating = 2
                if (PackUtil.isShapeActivity(
                        mActObj?.type,
                        mActObj?.tracingType
                    )
                ) {
                    animateFrameAnimationView(0)
                } else {
                    setObjectImageWidth()
                }
            }

            FlowState.OBJECT_ANIM_START -> {
                rating = 2
                setObjectImageWidth()
            }

            FlowState.TRACE_FINISHED -> {
                if (mediaPlayer?.isPlaying != true) setColorViewScaleAnim()
            }

            FlowState.ALPHABET_ANIM -> {
                animateFrameAnimationView(0)
            }

            FlowState.TRACE_ANIM -> {
                onStartAnimation()
            }

            else -> {
                if (isThumbViewCalledInBg) {
                    isThumbViewCalledInBg = false
                    callThumbView(0)
                }
            }
        }
        // Clears any pending notification video id when the screen returns.
        runOnUiThread {
            Logger.c("LearnThumbAdapter", "Home Screen OnResume ConstantData.isAppLaunching1 ")
            if (!GeneralUtils.isNullOrEmpty(AppState.LocalNotificationVideoId)) {
                Logger.c("LearnThumbAdapter", "Home Screen OnResume ConstantData.isAppLaunching2 ")
                AppState.LocalNotificationVideoId = null
            }
        }
    }

    /**
     * Arrows are 15 % of the height, with a top margin of 35 % and padding of 2.5 %; on 1080 px,
     * 162, 378 and 27 px. The previous arrow only shows after the first item.
     */
    private fun enablePrevNext() {
        val imgSize = (DeviceConfig.Height * 0.15).toInt()
        val imgTop = (DeviceConfig.Height * 0.7).toInt() / 2
        val padding = (DeviceConfig.Height * 0.025).toInt()
        LayoutParamsHelper.initParams(
            findViewById<ImageView>(ViewIds.next_img), imgSize, imgSize,
            mTopMargin = imgTop
        )
        LayoutParamsHelper.padding(findViewById<ImageView>(ViewIds.next_img), padding)
        LayoutParamsHelper.initParams(
            findViewById<ImageView>(ViewIds.prev_img), imgSize, imgSize,
            mTopMargin = imgTop
        )
        LayoutParamsHelper.padding(findViewById<ImageView>(ViewIds.prev_img), padding)
        ViewVisibilityUtils.showHideView(findViewById<ImageView>(ViewIds.next_img), true)
        findViewById<ImageView>(ViewIds.next_img).bringToFront()
        findViewById<ImageView>(ViewIds.prev_img).visibility = if (nextSelPos > 0) {
            findViewById<ImageView>(ViewIds.prev_img).bringToFront()
            View.VISIBLE
        } else {
            View.GONE
        }
        findViewById<ImageView>(ViewIds.next_img).setOnClickListener(this)
        findViewById<ImageView>(ViewIds.prev_img).setOnClickListener(this)
    }

    override fun setHandAnimationForAKKU(
        drawable: Int,
        oldPoint: PointF,
        point: PointF,
        animEnd: AnimEndCallback
    ) {
    }

    override fun onOneShotStop() {}

    /**
     * Frees the native bitmap and clears both handlers, the player, the wobble and the PaintView
     * bitmap. It also stops the file watcher so no delete result arrives after the activity is
     * gone.
     */
    override fun onDestroy() {
        jniBitmapHolder.freeBitmap()
        handler.removeCallbacks(callNextObject)
        handler.removeCallbacksAndMessages(null)

        thumbHandler.removeCallbacksAndMessages(null)
        releaseMediaPlayer()
        objAnimate?.cancel()
        objAnimate = null

        findViewById<PaintView>(ViewIds.id_paint_view).clearBitmap()
        findViewById<PaintView>(ViewIds.id_paint_view).removeAllViews()
        mPackWatchVM?.mFileData?.removeObservers(this)
        mPackWatchVM?.stop()
        mPackWatchVM = null
        super.onDestroy()
    }

    private fun releaseMediaPlayer() {
        // Every new MediaPlayer.create in this class runs after this, so mediaPlayer refers to at
        // most one player at a time. release and the reset to null happen even when stop or reset
        // throws.
        if (mediaPlayer != null) {
            try {
                // isPlaying can throw in some player states, so stop and reset are inside the
                // try.
                if (mediaPlayer?.isPlaying!!) mediaPlayer?.stop()
                mediaPlayer?.reset()
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                mediaPlayer?.release()
                mediaPlayer = null
            }
        }
    }

    /**
     * Stores a screenshot of the inner container. The returned id becomes mId, and every saved
     * progress record refers to it. Nothing happens in the background.
     */
    private fun captureScreen() {
        if (AppState.IsAppInForeground) {
            mId = ActivityScreenshots.storeScreenshot(
                ActivityScreenshots.takescreenshot(
                    findViewById<RelativeLayout>(
                        ViewIds.inner_container
                    )
                ), 0
            )
        }
    }

    @SuppressLint("Recycle")
    private fun scaleAlphabetLayout(from: Float, to: Float) {
        val scale = ScaleAnimation(
            from, to,
            from, to,
            Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.0f
        ).apply {
            fillAfter = true
            duration = 700
        }
        alphabetLayout?.startAnimation(scale)
        Logger.c("onFinishDrawing", "=>scaleAlphabetLayout =>$from, $to")
        AnimatorSet().also { set ->
            if (from == 1f) {
                mIsThumbVisible = true

                ViewVisibilityUtils.showHideView(findViewById<FrameLayout>(ViewIds.thumb_container), true)
                addFragment()

                alphabetLayout?.setHalfScreen(true)

                if (nextSelPos > 0) {
                    ViewVisibilityUtils.showHideView(
                        findViewById<ImageView>(ViewIds.prev_img),
                        true
                    )
                    findViewById<ImageView>(ViewIds.prev_img).bringToFront()
                }

                ViewVisibilityUtils.showHideView(
                    findViewById<ImageView>(ViewIds.next_img),
                    true
                )
                findViewById<ImageView>(ViewIds.next_img).bringToFront()

                ViewVisibilityUtils.showHideView(
                    findViewById<ImageView>(ViewIds.reset_button),
                    true
                )

                ViewVisibilityUtils.showHideView(findViewById<ImageView>(ViewIds.reset_replay), true)

                // The panel is open from here, so leaving now starts LearnChildActivity.
                setBackArrowParams()

                (if (countforBottomPanel) {
                    set.play(
                        ObjectAnimator.ofFloat(
                            findViewById<FrameLayout>(ViewIds.thumb_container),
                            View.TRANSLATION_Y,
                            (DeviceConfig.Height * 0.7).toFloat(),
                            0f
                        )
                    )
                        .with(
                            ObjectAnimator.ofFloat(
                                findViewById<ImageView>(ViewIds.reset_replay),
                                View.ROTATION,
                                0f, 360f
                            ).setDuration(
                                1000
                            )
                        )
                } else {
                    set.play(
                        ObjectAnimator.ofFloat(
                            findViewById<FrameLayout>(ViewIds.thumb_container),
                            View.TRANSLATION_Y,
                            (DeviceConfig.Height * 0.7).toFloat(),
                            0f
                        )
                    )
                        .with(
                            ObjectAnimator.ofFloat(
                                findViewById<ConstraintLayout>(ViewIds.button_parent),
                                View.TRANSLATION_X,
                                -findViewById<ImageView>(ViewIds.next_button_bg).width.toFloat(),
                                0f
                            )
                        )
                }).also { countforBottomPanel = false }
            } else {
                ViewVisibilityUtils.showHideView(findViewById<ImageView>(ViewIds.prev_img), false)
                ViewVisibilityUtils.showHideView(findViewById<ImageView>(ViewIds.next_img), false)
                ViewVisibilityUtils.showHideView(findViewById<ImageView>(ViewIds.next_button), true)
                ViewVisibilityUtils.showHideView(findViewById<ImageView>(ViewIds.next_button_bg), true)

                findViewById<ImageView>(ViewIds.next_button_bg).bringToFront()
                findViewById<ImageView>(ViewIds.next_button).bringToFront()

                setBackCloseParams()

                // Slides the panel down by 70 % of the height and the buttons out to the left.
                set.play(
                    ObjectAnimator.ofFloat(
                        findViewById<FrameLayout>(ViewIds.thumb_container),
                        View.TRANSLATION_Y,
                        0f,
                        (DeviceConfig.Height * 0.7).toFloat()
                    )
                ).with(
                    ObjectAnimator.ofFloat(
                        findViewById<ConstraintLayout>(ViewIds.button_parent),
                        View.TRANSLATION_X,
                        0f, -findViewById<ImageView>(ViewIds.next_button_bg).width.toFloat()
                    )
                )
            }

            // The listener is added after start; its end handler still runs when the 800 ms set
            // ends.
            set.apply {
                duration = 800
                start()
                addListener(ThumbScaleListener(from, this@TracingViewActivity))
            }
        }
    }

    private fun addFragment() {
        if (mThumbFragment != null) {
            supportFragmentManager.beginTransaction()
                .add(R.id.thumb_container, mThumbFragment!!, "testfragment")
                .commit()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (20184 == resultCode && !LanguageUtils.isSubscribedUser()) {
            ActivityNavigator.getInstance().setActivityResult(this, 20184, null)
            return
        }
        if (20199 == requestCode) {
            isTimerScreen = true
        }
    }

    /**
     * Stages that onPause and onResume act on: START during entry, IDLE while tracing or waiting,
     * TRACE_FINISHED after the bell, TRACE_ANIM during the shrink, OBJECT_ANIM and
     * OBJECT_ANIM_START during objects, ALPHABET_ANIM before the alphabet layout is placed.
     */
    internal enum class FlowState {
        START, IDLE, TRACE_FINISHED,
        TRACE_ANIM,
        OBJECT_ANIM,
        OBJECT_ANIM_START,
        ALPHABET_ANIM
    }

    /**
     * Handles both reveal phases. The closing phase (isFirst) ends by hiding the alphabet layout,
     * painting the random colour and starting the opening phase. The opening phase paints the next
     * item's colour as it starts. When it ends, an LActTracingObj item is reset in place, and
     * anything else is left to the caller through onBackPressCall.
     */
    class CircularRevealListener(
        private val isFirst: Boolean,
        private val activity: TracingViewActivity,
        private val circularRevealRef: WeakReference<Animator>
    ) : AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator) {
            // Listeners are removed at the end, so this animator does not call back again.
            circularRevealRef.get()?.removeAllListeners()
            super.onAnimationEnd(animation)
            if (isFirst) {
                activity.alphabetLayout?.visibility = View.GONE
                activity.findViewById<ImageView>(ViewIds.bg)
                    ?.setBackgroundColor(activity.mRandomColors?.get(activity.mRndCol)!!)
                activity.circularRevealActivity(false)
                return
            }
            val list = activity.mTotalList!!
            // A list that is empty, an index past its end, or an item of another type all leave
            // the screen with the position for the caller to open.
            if (list.isEmpty() || list.size <= activity.nextSelPos || list[activity.nextSelPos] !is LActTracingObj)
                activity.onBackPressCall()
            else {
                activity.clearAnimation()
                activity.resetActivity()
            }
        }

        override fun onAnimationStart(animation: Animator) {
            super.onAnimationStart(animation)
            if (!isFirst) {
                val list = activity.mTotalList!!
                // No next item: the end leaves the screen, there is no colour to show.
                if (list.size <= activity.nextSelPos) return
                // Items of other types take their colour from PackUtil, and tracing items from
                // bgColor with learn_root_bg as the fallback.
                if (list[activity.nextSelPos] !is LActTracingObj) {
                    val nextItem = list[activity.nextSelPos]
                    activity.findViewById<ImageView>(ViewIds.bg)
                        ?.setBackgroundColor(PackUtil.getActivityBgColor(activity, nextItem))
                } else {
                    val tmpModel = list[activity.nextSelPos] as LActTracingObj
                    activity.findViewById<ImageView>(ViewIds.bg)?.setBackgroundColor(
                        RegexValidator.returnValidColor(
                            tmpModel.bgColor,
                            ContextCompat.getColor(
                                activity,
                                R.color.learn_root_bg
                            )
                        )
                    )
                }
            }
        }
    }

    /**
     * Acts only at the end of a close, when fromScale is 0.7. It removes the fragment, clears the
     * visible flag, hides the panel, returns the alphabet layout to full screen and posts the
     * toggle again, so the panel reopens after viewDelay.
     */
    class ThumbScaleListener(
        private val fromScale: Float,
        private val activity: TracingViewActivity
    ) : Animator.AnimatorListener {
        override fun onAnimationStart(animation: Animator) {

        }

        override fun onAnimationEnd(animation: Animator) {
            // Exact float comparison holds because scaleAlphabetLayout receives the same 0.7f
            // literal.
            if (fromScale == .7f) {
                activity.releaseFragment()
                activity.mIsThumbVisible = false
                ViewVisibilityUtils.showInvisibleView(
                    activity.findViewById<FrameLayout>(ViewIds.thumb_container),
                    false
                )
                activity.alphabetLayout?.setHalfScreen(false)
                activity.callThumbView(activity.viewDelay)
            }
        }

        override fun onAnimationCancel(animation: Animator) {
        }

        override fun onAnimationRepeat(animation: Animator) {
        }
    }

    /**
     * The end of the shape frame animation starts the alphabet animation after 500 ms.
     */
    class FrameAnimListener(private val activity: TracingViewActivity) :
        FrameAnimationController.FrameAnimationListener {
        override fun onFrameAnimEnd() {
            activity.animateFrameAnimationView(500)
        }

        override fun onFrameAnimChanged(frameNo: Int) {

        }

        override fun onFrameAnimStopped() {

        }

    }

    /**
     * Compares the file names as plain strings, so "10.png" sorts before "2.png"; non-String
     * values fail the cast.
     */
    class StringComparator<T : Any?> : Comparator<T> {
        override fun compare(a: T, b: T): Int = compareValues(a as String, b as String)
    }
}
