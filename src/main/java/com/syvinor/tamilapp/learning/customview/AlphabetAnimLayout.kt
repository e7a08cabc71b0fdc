/*
 * Runs the tap-driven sprite animations for one tracing activity inside a RelativeLayout.
 * startAnimation stores the activity object and sizes one or two LFAImageView sprites (left_img,
 * right_img) from their bitmap bounds. It then hooks each sprite's frame controller and touch
 * input, and builds the background and helper views for that object. A tap goes through
 * onViewClicked, which starts the action animation, sound and any object-specific effect;
 * controller callbacks return through onFrameChanged, onFrameFinished and onFrameStopped, which
 * chain further stages or call lastFrameCall. lastFrameCall feeds checkClickCount, which either
 * reports completion to mListener or reschedules the tapping-hand hint. startAnimation must run
 * first, since most other methods dereference mActObj with !!.
 */
package com.syvinor.tamilapp.learning.customview

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.os.Handler
import android.util.AttributeSet
import android.util.Pair
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import com.syvinor.tamilapp.R
import com.syvinor.tamilapp.customview.CustomHandAnimation
import com.syvinor.tamilapp.customview.CustomTextView
import com.syvinor.tamilapp.learning.manager.LearningConstants
import com.syvinor.tamilapp.learning.model.LActTracingObj
import com.syvinor.tamilapp.learning.util.AnimationHelper
import com.syvinor.tamilapp.learning.util.FrameAnimationController
import com.syvinor.tamilapp.learning.util.PackUtil
import com.syvinor.tamilapp.learning.util.TracingUtilClass
import com.syvinor.tamilapp.manager.LayoutParamsHelper
import com.syvinor.tamilapp.player.PlayerManager
import com.syvinor.tamilapp.utility.DeviceConfig
import com.syvinor.tamilapp.utility.GeneralUtils
import com.syvinor.tamilapp.utility.PreferenceData
import callbacks.AnimationEventListener
import logging.BitmapCache
import logging.Logger
import ui.resources.ViewIds.left_img
import ui.resources.ViewIds.right_img
import ui.resources.ViewIds.support_layout
import ui.resources.ViewIds.support_view_1
import ui.resources.ViewIds.support_view_2
import java.io.File

/**
 * PlayerStateListener is implemented with empty bodies. ContinuousAnimCallback lets the hand view
 * ask, through docontinousAnimWithDelay, for the hint to be shown again later.
 */
class AlphabetAnimLayout : RelativeLayout, PlayerManager.PlayerStateListener, CustomHandAnimation.ContinuousAnimCallback {
    /**
     * Receives fileNotFound when a sprite directory, bitmap or video is missing, and
     * onAnimationPlayed from checkClickCount once both sprites have a clickCount of 0.
     */
    var mListener: AnimationEventListener? = null
    val TAG = "AlphabetLayout"

    /**
     * Set by startAnimation and read with !! by the click, frame, hint and pause/resume paths, so
     * none of them may run before it is set.
     */
    private var mActObj: LActTracingObj? = null
    /**
     * Horizontal offset that centres totalWidth inside the device width. For example, a device
     * width of 1920 and totalWidth 1600 give (1920 - 1600) / 2 = 160.
     */
    private var mLeft = 0
    /**
     * Told onRemoveCallBack(true) whenever an action starts, and onImageClicked on every
     * ACTION_DOWN on the layout, and on sprite taps in half-screen mode.
     */
    var callback: ActionCallback? = null
    fun setListener(callback: ActionCallback) {
        this.callback = callback
    }

    /**
     * Width of the area the sprites share. It is set by startAnimation and drives the two-sprite
     * layout and the "S", "l" and "h" helper views.
     */
    private var totalWidth = 0
    /**
     * When true, a sprite tap does not start any action animation. It only reports the tap through
     * onImageClicked and, for one activity id, schedules the hint.
     */
    private var isHalfScreen = false
    /**
     * Set from outside this class. While it is true, onViewClicked starts nothing in either
     * branch.
     */
    var isButtonClicked = false

    fun setHalfScreen(isHalfScreen: Boolean) {
        this.isHalfScreen = isHalfScreen
    }

    /**
     * Created lazily in startAnimation. It carries the 500 ms and 1000 ms delayed steps, and
     * clearView empties its whole queue.
     */
    var mHandler: Handler? = null

    /**
     * Built only for the "Z" object in setType3SupportView. onFrameStopped pauses it and clearView
     * stops it.
     */
    private var upperCaseZAnimation: ParallaxBackgroundView? = null
    /**
     * Read from the is_mobile boolean resource in both constructors. It chooses between the phone
     * and the larger-screen sizes and margins.
     */
    var isMobile = false
    /**
     * Supplies the anchor points the hand hint points at and the imageWidth used to size the video
     * frame. It may be null, in which case the hint is never placed.
     */
    private var tracingUtil: TracingUtilClass? = null
    /**
     * Behaviour hooks bound to objects defined outside this class. getInterval feeds setInterval,
     * isMultiObj picks the preference key, and showActionAnim gates the action animation.
     * needToPause is passed to pause/resume, playSound gates the sound, showLoopAnim gates the
     * loop animation, and isFullViewTouch moves tap handling from the sprite to the whole layout.
     */
    val getInterval: (ImageView, LActTracingObj) -> kotlin.Pair<Int, Int> = TracingSizeLookup
    val isMultiObj: (LActTracingObj) -> Boolean = HasSpecialSpriteAction
    val showActionAnim: (ImageView, LActTracingObj) -> Boolean = IsLeftImageTracingObject
    val needToPause: (ImageView, LActTracingObj) -> Boolean = ShouldHideTracingImage
    val playSound: (ImageView, LActTracingObj) -> Boolean = AlwaysVisibleFilter
    /**
     * The only hook constructed with a reference to this layout.
     */
    val showLoopAnim: (ImageView, LActTracingObj) -> Boolean = RightImageShakeFilter(this)
    val isFullViewTouch: (LActTracingObj) -> Boolean = IsSpecialTracingObject

    /**
     * Text labels created only for the "N" object. They start fully transparent and are faded in
     * and out by taps in type3onclickAnimation.
     */
    private var mNeckText: CustomTextView? = null
    private var mNoseText: CustomTextView? = null

    constructor(context: Context) : super(context) {
        val resources = context.resources
        // If resources is null, the layout falls back to the non-mobile sizing.
        isMobile = resources?.getBoolean(R.bool.is_mobile) ?: false
        init()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        val resources = context.resources
        isMobile = resources?.getBoolean(R.bool.is_mobile) ?: false
        init()
    }

    /**
     * Inflates the child views (left_img, right_img, support views) into this layout. Both
     * constructors call it.
     */
    fun init() {
        View.inflate(context, R.layout.alphabet_anim_layout, this)
        // Seeds the global "ActionFirstTime" flag to true only when it is absent, so a stored
        // false from an earlier tap survives. startAnimation reads this flag to decide whether
        // single-sprite activities show the hand at once.
        if (!PreferenceData.getInstance().IsKeyContains("ActionFirstTime")) PreferenceData.getInstance()
            .setBooleanData("ActionFirstTime", true)
    }

    /**
     * Puts the two sprites side by side, each horizontally centred in its half of totalWidth, and
     * derives each height from its bitmap's aspect ratio. Example: totalWidth 1600 and mLeft 160
     * with newWidth 648 give a left edge of 160 + 400 - 324 = 236 for the left sprite and 160 +
     * 800 + 400 - 324 = 1036 for the right one.
     */
    @SuppressLint("ResourceType")
    private fun alignAnimationView(
        view1: LFAImageView,
        view2: LFAImageView,
        newWidth: Int,
        actObj: LActTracingObj,
        bounds1: Pair<Int, Int>,
        bounds2: Pair<Int, Int>
    ) {
        // For this object the left sprite is scaled to 0.7 times the width and the right sprite to
        // 2.0 times. Both left edges are still computed from the unscaled newWidth, so only the
        // widths and heights change.
        if (actObj.tracingObject == "ஞ்") {

            val tamilNjMultiplier = 0.7f
            val newWidthTamilNj = newWidth * tamilNjMultiplier
            // Scale factor from bitmap width to view width, reused for the height. A 648 × 0.7 =
            // 453.6 px target over a 300 px wide bitmap gives k = 1.512, so a 400 px tall bitmap
            // becomes 604 px.
            var k = newWidthTamilNj / bounds1.first
            val newHeight = (k * bounds1.second.toFloat()).toInt()
            LayoutParamsHelper.setRelativeLayoutParams(
                view1,
                newWidthTamilNj.toInt(),
                newHeight,
                (mLeft + (totalWidth / 4 - newWidth / 2)),
                0,
                0,
                0,
                RelativeLayout.CENTER_VERTICAL
            )
            val newWidthHalf = newWidth * 2.0f
            k = newWidthHalf / bounds2.first
            val newHeighHalf = (k * bounds2.second.toFloat()).toInt()
            LayoutParamsHelper.setRelativeLayoutParams(
                view2,
                newWidthHalf.toInt(),
                newHeighHalf,
                (mLeft + totalWidth / 2 + (totalWidth / 4 - newWidth / 2)),
                0,
                0,
                0,
                RelativeLayout.CENTER_VERTICAL
            )
        } else {
            // Default case: both sprites get the same width, and each height follows its own
            // bitmap, so the two can differ in height.
            val k = newWidth / bounds1.first.toFloat()
            val newHeight = (k * bounds1.second).toInt()
            LayoutParamsHelper.setRelativeLayoutParams(
                view1,
                newWidth,
                newHeight,
                (mLeft + (totalWidth / 4 - newWidth / 2)),
                0,
                0,
                0,
                RelativeLayout.CENTER_VERTICAL
            )
            val k1 = newWidth / bounds2.first.toFloat()
            val newHeight1 = (k1 * bounds2.second).toInt()
            LayoutParamsHelper.setRelativeLayoutParams(
                view2,
                newWidth,
                newHeight1,
                (mLeft + totalWidth / 2 + (totalWidth / 4 - newWidth / 2)),
                0,
                0,
                0,
                RelativeLayout.CENTER_VERTICAL
            )
        }
    }

    /**
     * Places the single visible sprite. Sprite action type 3 is centred at the width computed by
     * the caller. Every other activity is laid out by its tracingObject, most of them filling the
     * device width and aligned to the parent's bottom.
     */
    private fun alignSingleView(
        imageView: LFAImageView,
        newWidth: Int,
        newHeight: Int,
        actObj: LActTracingObj,
        bounds: Pair<Int, Int>
    ) {
        // charObjs must be non-null with at least one element, otherwise this throws.
        if (actObj.charObjs!![0].spriteActionsType == 3) {
            LayoutParamsHelper.setRelativeLayoutParams(
                imageView,
                newWidth,
                newHeight,
                (DeviceConfig.Width - newWidth) / 2,
                0,
                0,
                0,
                RelativeLayout.CENTER_VERTICAL
            )
            // Resets any scale left from an earlier activity, so the size comes only from the
            // layout params.
            imageView.setScaleX(1.0f)
            imageView.setScaleY(1.0f)
            return
        }
        when (actObj.tracingObject) {
            "அ" -> {
                // Fills the device width and keeps the bitmap's aspect ratio for the height.
                val k1 = DeviceConfig.Width / bounds.first.toFloat()
                val actHeight = (k1 * bounds.second).toInt()
                // top is used only by the non-mobile branch; the mobile branch passes Height -
                // actHeight directly.
                val top = if (isMobile) (DeviceConfig.Height * 0.2 * 0.25).toInt() else DeviceConfig.Height - actHeight
                // On phones this negative bottom margin of 18% of the screen height pushes the
                // sprite below the bottom edge. For a 1080 px tall screen it is 1080 × 0.2 × 0.9 =
                // 194 px.
                val margin = if (isMobile) ((DeviceConfig.Height * 0.2 * 0.9f).toInt()) else 0
                if (isMobile) {
                    // The mobile left offset is based on 75% of newWidth. With a 1080 px width and
                    // newWidth 486: a = 364, and the offset is (1080 - 364) / 3.8 = 188.
                    val a = (newWidth * 0.75f).toInt()
                    LayoutParamsHelper.setRelativeLayoutParams(
                        imageView,
                        DeviceConfig.Width,
                        actHeight,
                        (((DeviceConfig.Width - a) / 3.8).toInt()),
                        DeviceConfig.Height - actHeight,
                        0,
                        -margin,
                        0,
                        RelativeLayout.ALIGN_PARENT_BOTTOM
                    )
                } else {
                    LayoutParamsHelper.setRelativeLayoutParams(
                        imageView,
                        DeviceConfig.Width,
                        actHeight,
                        0,
                        top,
                        0,
                        0,
                        0,
                        RelativeLayout.ALIGN_PARENT_BOTTOM
                    )
                }
            }

            "ஆ" -> {
                // The margin is 13% of the screen height on phones and 10% elsewhere. The sprite
                // is shrunk to 75% of newWidth, and x, a fraction of that width, is passed negated
                // next to the fixed 77%-of-width offset.
                val topMargin = if (isMobile) ((DeviceConfig.Height * 0.2 * 0.65f).toInt()) else ((DeviceConfig.Height * 0.2 * 0.5f).toInt())
                val scaledWidth = newWidth * 0.75f
                val width = scaledWidth.toInt()
                val x = if (isMobile) (width * 0.23f).toInt() else (width * 0.15f).toInt()
                Logger.log("margin", "TopMa:$topMargin,$scaledWidth")
                val k1 = width / bounds.first.toFloat()
                val actHeight = (k1 * bounds.second).toInt()
                LayoutParamsHelper.setRelativeLayoutParams(
                    imageView,
                    width,
                    actHeight,
                    (DeviceConfig.Width * 0.77f).toInt(),
                    0,
                    -x,
                    topMargin,
                    0,
                    RelativeLayout.ALIGN_PARENT_BOTTOM
                )
            }

            "இ" -> {
                // The width is doubled on phones and is the full device width elsewhere. The same
                // variable is then reused to hold the aspect-correct height.
                var newWidthGoli = (newWidth * 2.0f).toInt()
                val newWidthNew = if (isMobile) newWidthGoli.toFloat() else DeviceConfig.Width.toFloat()
                val ka = newWidthNew / bounds.first
                newWidthGoli = (ka * bounds.second).toInt()
                if (isMobile) LayoutParamsHelper.setRelativeLayoutParams(
                    imageView, newWidthNew.toInt(), newWidthGoli, 0, DeviceConfig.Height - newWidthGoli, 0, -(
                            (DeviceConfig.Height * 0.2 * 0.05f).toInt()
                            ), 0, RelativeLayout.ALIGN_PARENT_BOTTOM
                ) else LayoutParamsHelper.setRelativeLayoutParams(
                    imageView,
                    DeviceConfig.Width,
                    newWidthGoli,
                    0,
                    DeviceConfig.Height - newWidthGoli,
                    0,
                    0,
                    0,
                    RelativeLayout.ALIGN_PARENT_BOTTOM
                )
            }

            "ஈ" -> {
                // The height from scaling the bitmap's width to the screen height sets the top
                // margin, while the view itself is sized from the screen width. Example: height
                // 1080 and bitmap 1000×400 give k 1.08, otherHeight 432 and marginTop 1080 - 799 =
                // 280. The spear view in setType3SupportView uses the same formula, so both share
                // one top margin.
                val k = DeviceConfig.Height / bounds.first.toFloat()
                val otherHeight = (k * bounds.second).toInt()
                val marginTop = (DeviceConfig.Height - (otherHeight * 1.85)).toInt()
                Logger.log("EEEEE", Integer.toString(marginTop))
                val k1 = DeviceConfig.Width / bounds.first.toFloat()
                val newWidthMount = (k1 * bounds.second).toInt()
                LayoutParamsHelper.setRelativeLayoutParams(
                    imageView,
                    DeviceConfig.Width,
                    newWidthMount,
                    0,
                    marginTop,
                    0,
                    0,
                    RelativeLayout.ALIGN_PARENT_BOTTOM
                )
            }

            "ஒ" -> {
                // Same sizing as the "இ" case. On phones the doubled width is also shifted right
                // by (device width - doubleWidth) / 3.8.
                val doubleWidth = (newWidth * 2.0f).toInt()
                val newWidthmain = if (isMobile) doubleWidth.toFloat() else DeviceConfig.Width.toFloat()
                val ka = newWidthmain / bounds.first
                val newWidthNew = (ka * bounds.second).toInt()
                if (isMobile) LayoutParamsHelper.setRelativeLayoutParams(
                    imageView, doubleWidth, newWidthNew, ((DeviceConfig.Width - doubleWidth) / 3.8).toInt(), DeviceConfig.Height - newWidthNew, 0, -(
                            (DeviceConfig.Height * 0.2 * 0.05f).toInt()
                            ), 0, RelativeLayout.ALIGN_PARENT_BOTTOM
                ) else LayoutParamsHelper.setRelativeLayoutParams(
                    imageView,
                    DeviceConfig.Width,
                    newWidthNew,
                    0,
                    DeviceConfig.Height - newWidthNew,
                    0,
                    0,
                    0,
                    RelativeLayout.ALIGN_PARENT_BOTTOM
                )
            }

            "ஔ" -> {
                val k = DeviceConfig.Width / bounds.first.toFloat()
                // This local shadows the newWidth parameter and holds a height, not a width.
                val newWidth = (k * bounds.second).toInt()
                val marginTop = DeviceConfig.Height - newWidth
                LayoutParamsHelper.setRelativeLayoutParams(
                    imageView,
                    DeviceConfig.Width,
                    newWidth,
                    0,
                    marginTop,
                    0,
                    -(DeviceConfig.Height * 0.2 * 0.05f).toInt(),
                    0,
                    RelativeLayout.ALIGN_PARENT_BOTTOM
                )
            }

            "ப்" -> {
                val k = DeviceConfig.Width / bounds.first.toFloat()
                val newWidth = (k * bounds.second).toInt()
                // The sprite is pushed down by 14% of the screen height on phones and by 10%
                // elsewhere.
                val marginNext = (DeviceConfig.Height * 0.2 * if (isMobile) 0.7f else 0.5f).toInt()
                LayoutParamsHelper.setRelativeLayoutParams(
                    imageView,
                    DeviceConfig.Width,
                    newWidth,
                    0,
                    DeviceConfig.Height - newWidth,
                    0,
                    -marginNext,
                    0,
                    RelativeLayout.ALIGN_PARENT_BOTTOM
                )
            }

            "ண்" -> {
                val k = DeviceConfig.Width / bounds.first.toFloat()
                val newWidth = (k * bounds.second).toInt()
                val marginNext = (DeviceConfig.Height * 0.2 * 0.2f).toInt()
                LayoutParamsHelper.setRelativeLayoutParams(
                    imageView,
                    DeviceConfig.Width,
                    newWidth,
                    0,
                    DeviceConfig.Height - newWidth,
                    0,
                    -marginNext,
                    0,
                    RelativeLayout.ALIGN_PARENT_BOTTOM
                )
            }

            "ட்" -> {
                val k = DeviceConfig.Width / bounds.first.toFloat()
                val newWidth = (k * bounds.second).toInt()
                // margin is only logged. The layout uses bottomMargin, which pushes the sprite
                // down by 14% of the screen height.
                val margin = (DeviceConfig.Height * 0.2 * 0.25).toInt()
                Logger.log("Pati", margin.toString())
                val bottomMargin = -(DeviceConfig.Height * 0.2 * 0.7f).toInt()
                Logger.log("Pati", bottomMargin.toString())
                LayoutParamsHelper.setRelativeLayoutParams(
                    imageView,
                    DeviceConfig.Width,
                    newWidth,
                    0,
                    DeviceConfig.Height - newWidth,
                    0,
                    bottomMargin,
                    0,
                    RelativeLayout.ALIGN_PARENT_BOTTOM
                )
            }

            "ஃ", "க்", "ங்", "ச்", "ஞ்", "த்", "ந்", "ன்", "ம்", "ய்", "ர்", "ற்", "ல்", "ள்", "ழ்", "வ்", "உ", "ஓ", "ஏ", "எ" -> {
                // These objects share one layout: full device width, aspect-correct height, and a
                // top margin that puts the sprite's bottom at the screen's bottom.
                val k = DeviceConfig.Width / bounds.first.toFloat()
                val newWidth = (k * bounds.second).toInt()
                val marginNext = DeviceConfig.Height - newWidth
                LayoutParamsHelper.setRelativeLayoutParams(
                    imageView,
                    DeviceConfig.Width,
                    newWidth,
                    0,
                    marginNext,
                    0,
                    0,
                    0,
                    RelativeLayout.ALIGN_PARENT_BOTTOM
                )
            }

            else -> {
                // Starts at 1.4 times newWidth. If the height would pass 90% of the screen, the
                // height is capped and the width recomputed to keep the ratio. Example: newWidth
                // 700 and bounds 500×600 give 980×1176; on a 1080 px tall screen this is capped to
                // 972 high and 810 wide, with a left edge of (1920 - 810) / 2 = 555.
                var otherWidth = (newWidth * 1.4f).toInt()
                var otherHeight = (otherWidth / bounds.first.toFloat() * bounds.second).toInt()
                if (otherHeight > DeviceConfig.Height * 0.9f) {
                    otherHeight = (DeviceConfig.Height * 0.9f).toInt()
                    otherWidth = (otherHeight / bounds.second.toFloat() * bounds.first).toInt()
                }
                LayoutParamsHelper.setRelativeLayoutParams(
                    imageView, otherWidth, otherHeight, (DeviceConfig.Width - otherWidth) / 2, 0, 0, 0,
                    RelativeLayout.CENTER_VERTICAL
                )
                Logger.log(
                    "AlphabetAeni",
                    "alignSingleView::  otherWidth::" + otherWidth + ", DeviceMatrix.Width::" + DeviceConfig.Width + ", otherHeight::" + otherHeight + ", left:: " + (
                            (DeviceConfig.Width - otherWidth) / 2
                            ) + ")"
                )
            }
        }
    }

    /**
     * Per-frame hook from the action controller. Only "S" reacts: when the right sprite reaches
     * frame 30, support_view_2 fades out over 600 ms.
     */
    private fun onFrameChanged(id: Int, frame: Int, obj: LActTracingObj) {
        when (obj.tracingObject) {
            "S" -> {
                if (frame == 30 && id == R.id.right_img) {
                    val view = findViewById<ImageView>(support_view_2)
                    view.animate().alpha(0f).setDuration(600).start()
                }
            }
        }
    }

    /**
     * Called when a sprite's action animation run ends. For objects that chain stages,
     * isSequenceAnimation together with isAnimating tells a mid-sequence end from the final one.
     */
    private fun onFrameFinished(imageView: LFAImageView, obj: LActTracingObj) {

        when (obj.tracingObject) {
            "ஐ" -> if (!imageView.isSequenceAnimation && imageView.isAnimating) {
                imageView.isSequenceAnimation = true
                mHandler?.postDelayed({ imageView.actionAnimController.start() }, 1000)
            } else {
                imageView.actionAnimController.stop()
                lastFrameCall(imageView)
            }

            "ஆ" -> if (!imageView.isSequenceAnimation && imageView.isAnimating) {
                val tracingAction = imageView.animationName
                if (tracingAction == "Set1") {
                    imageView.animationName = "Set2"
                    imageView.sprite1Animations(obj.id, "ActionAnimation" + File.separator + "Set2")
                    startAnimating(obj)
                } else if (tracingAction == "Set2") {
                    imageView.isSequenceAnimation = true
                    imageView.animationName = "Set3"
                    imageView.sprite1Animations(obj.id, "ActionAnimation" + File.separator + "Set3")
                }
                imageView.actionAnimController.reset()
                imageView.actionAnimController.setLooping(false)
                imageView.actionAnimController.start()
            } else {
                imageView.animationName = "Set1"
                imageView.sprite1Animations(obj.id, "ActionAnimation" + File.separator + "Set1")
                if (AnimationHelper.goatCount == 1) {
                    AnimationHelper.viewx = 0f
                    AnimationHelper.goatCount = 3
                    println("jgafgjfgjhgfjhfgajhgf  " + AnimationHelper.goatCount)
                    // Puts the sprite's horizontal translation back to 0 at once, with no
                    // animation.
                    imageView.animate().translationX(0f).setDuration(0).start()
                    lastFrameCall(imageView)
                } else {
                    AnimationHelper.goatCount = AnimationHelper.goatCount - 1
                    imageView.isSequenceAnimation = false
                    imageView.actionAnimController.reset()
                    imageView.actionAnimController.setLooping(false)
                    imageView.actionAnimController.start()
                }
            }

            "ஈ" -> if (!imageView.isSequenceAnimation && imageView.isAnimating) {
                val tracingAction = imageView.animationName
                if (tracingAction == "Start") {
                    imageView.animationName = "Move"
                    imageView.sprite1Animations(obj.id, "ActionAnimation" + File.separator + "Move")
                    startAnimating(obj)
                } else if (tracingAction == "Move") {
                    imageView.isSequenceAnimation = true
                    imageView.animationName = "Idle"
                    imageView.sprite1Animations(obj.id, "ActionAnimation" + File.separator + "Idle")
                }
                imageView.actionAnimController.reset()
                imageView.actionAnimController.setLooping(false)
                imageView.actionAnimController.start()
            } else {
                // After Idle, support_layout becomes visible and this sprite is hidden. The frames
                // go back to Start and the left sprite is re-laid out from its bounds. If the
                // bounds are missing, it returns before startAnimating.
                supportVisiblity()
                imageView.animationName = "Start"
                imageView.sprite1Animations(obj.id, "ActionAnimation" + File.separator + "Start")
                imageView.setVisibility(GONE)
                val bitmap = getBounds(imageView.findViewById<LFAImageView>(left_img))
                if (bitmap == null) return
                LayoutParamsHelper.setRelativeLayoutParams(
                    imageView.findViewById<LFAImageView>(left_img),
                    DeviceConfig.Width,
                    (DeviceConfig.Width.toFloat() / bitmap.first * bitmap.second.toFloat()).toInt(),
                    DeviceConfig.Width,
                    0,
                    0,
                    0,
                    0,
                    RelativeLayout.ALIGN_PARENT_BOTTOM
                )
                startAnimating(obj)
            }
            else -> {
                startAnimating(obj)
                lastFrameCall(imageView)
                animateReverse(imageView, obj)
            }
        }
    }


    /**
     * Tells whether the action frames play backwards. For "z" only the right sprite does; for "ஐ"
     * every sprite does.
     */
    private fun animateReverse(
        imageView: LFAImageView,
        actObj: LActTracingObj
    ): Boolean {
        when (actObj.tracingObject) {
            "z" -> return imageView.getId() == R.id.right_img
            "ஐ" -> return true

            else -> return false
        }
    }

    /**
     * Only "Z" reacts when its controller stops. It switches to the non-looping "Stop" frames,
     * pauses the parallax background and restarts the controller from the beginning.
     */
    private fun onFrameStopped(imageView: LFAImageView, obj: LActTracingObj) {
        if (obj.tracingObject == "Z") {
            imageView.isSequenceAnimation = true
            imageView.animationName = "Stop"
            imageView.actionAnimController.setLooping(false)
            imageView.sprite1Animations(obj.id, "Stop")
            if (upperCaseZAnimation != null) upperCaseZAnimation!!.pauseAnimation()
            imageView.actionAnimController.reset()
            imageView.actionAnimController.start()
        }
    }


    /**
     * Last computed hint position in this layout's coordinates. It is written inside the posted
     * runnable of setHandAnimation.
     */
    private var handX = 0
    private var handY = 0
    /**
     * Shows a tapping hand over the next sprite still waiting for a tap. It returns at once when
     * both clickCounts are 0, meaning nothing is pending. The hand is created once and reused
     * until removeHandAnimation clears it.
     */
    private fun setHandAnimation() {
        Logger.log(
            TAG,
            "onViewClicked:: left_img?.clickCount:: " + findViewById<LFAImageView?>(left_img)?.clickCount + ", right_img?.clickCount:: " + findViewById<LFAImageView?>(
                right_img
            )?.clickCount
        )
        if (findViewById<LFAImageView?>(left_img)?.clickCount == 0 && findViewById<LFAImageView?>(right_img)?.clickCount == 0) return
        Logger.log(TAG, "onViewClicked:: setHandAnimation")
        if (mHandTap == null) {
            mHandTap = CustomHandAnimation(context)
            addView(mHandTap)
        }
        // Sizing and placement are posted so they run after layout, when the sprites' width,
        // height, left and top are real.
        mHandTap?.post(Runnable {
            val mDrawableHand = ContextCompat.getDrawable(context, R.drawable.ic_baby_hand_final)
            mHandTap?.handanim?.setBackground(mDrawableHand)
            // The hand height is a quarter of the screen on phones and a fifth elsewhere, and the
            // width keeps the drawable's ratio at 90%. On a 1080 px tall tablet with a 200×300
            // drawable: height 216, ka 0.72, width 144, laid out at 129.
            val handHeight = if (isMobile) DeviceConfig.Height / 4 else DeviceConfig.Height / 5
            var ka = handHeight / mDrawableHand!!.intrinsicHeight.toFloat()
            val handWidth = ka * mDrawableHand.intrinsicWidth
            LayoutParamsHelper.setRelativeLayoutParams(
                mHandTap?.handanim,
                (handWidth * 0.9).toInt(),
                handHeight,
                0,
                0
            )
            // For this activity id the hand is smaller on non-phones and gets side offsets of 10%
            // of the device width.
            if (mActObj?.id == "TLACT2_ING") {
                val handHeightNg = if (isMobile) DeviceConfig.Height / 4 else DeviceConfig.Height / 6
                ka = handHeightNg / mDrawableHand.intrinsicHeight.toFloat()
                val handWidthNg = ka * mDrawableHand.intrinsicWidth
                LayoutParamsHelper.setRelativeLayoutParams(
                    mHandTap?.handanim,
                    (handWidthNg * 0.9).toInt(),
                    handHeightNg,
                    (DeviceConfig.Width * 0.1).toInt(),
                    0,
                    (DeviceConfig.Width * 0.1).toInt()
                )
            }
            // Registers this layout for docontinousAnimWithDelay, so the hand can ask for a
            // delayed repeat.
            mHandTap?.setFrameCalllBack(this@AlphabetAnimLayout)
            mHandTap?.RemoveRule()
            tracingUtil?.let {
                val points = it.getAnchorPoints()
                if (points != null) {
                    // The right sprite's anchor (points[1]) is used only when the left is done and
                    // the right still needs one tap. Every other case uses the left anchor
                    // (points[0]).
                    if (findViewById<LFAImageView?>(left_img)?.clickCount == 0 && findViewById<LFAImageView?>(right_img)?.clickCount == 1) {
                        Logger.log("SetHandAnim", "rightCLick")
                        // If the action frames are missing for a sprite that should play them, no
                        // hint is placed.
                        if (findViewById<LFAImageView>(right_img).isActionDirectoryNotExist() && showActionAnim(
                                findViewById<LFAImageView>(right_img), mActObj!!)
                        ) return@Runnable
                        val bitmap = getBounds(findViewById<LFAImageView>(right_img))
                        if (bitmap == null) return@Runnable
                        // Maps the anchor from bitmap pixels to view pixels. A 600 px wide view of
                        // a 1200 px bitmap gives k 0.5, so anchor x 400 becomes 200. The hand is
                        // then moved left by a third of its width and up by a sixth of its height
                        // from that point.
                        val k = findViewById<LFAImageView>(right_img).width.toFloat() / bitmap.first
                        val x = (k * points[1].x).toInt()
                        val y = (findViewById<LFAImageView>(right_img).height.toFloat() / bitmap.second * points[1].y).toInt()
                        handX = findViewById<LFAImageView>(right_img).left + x - handWidth.toInt() / 3
                        handY = findViewById<LFAImageView>(right_img).top + y - handHeight / 6
                    } else {
                        Logger.log("SetHandAnim", "single")
                        if (findViewById<LFAImageView>(left_img).isActionDirectoryNotExist() && showActionAnim(
                                findViewById<LFAImageView>(left_img), mActObj!!)
                        ) {
                            return@Runnable
                        }
                        val bitmap = getBounds(findViewById<LFAImageView>(left_img))
                        if (bitmap == null) return@Runnable
                        val k = findViewById<LFAImageView>(left_img).width.toFloat() / bitmap.first
                        val x = (k * points[0].x).toInt()
                        val y = (findViewById<LFAImageView>(left_img).height.toFloat() / bitmap.second * points[0].y).toInt()
                        // For this id the hand sits at a fixed 4.5% of the device width and is
                        // rotated 55 degrees instead of following the anchor's x.
                        if (mActObj?.id == "TLACT2_ING") {
                            handX = (DeviceConfig.Width * 0.045f).toInt()
                            handY = findViewById<LFAImageView>(left_img).top + y - handHeight / 6
                            mHandTap?.handanim?.setRotation(55f)
                        } else {
                            handX = findViewById<LFAImageView>(left_img).left + x - handWidth.toInt() / 3
                            handY = findViewById<LFAImageView>(left_img).top + y - handHeight / 6
                        }
                    }
                    mHandTap?.setX(handX.toFloat())
                    mHandTap?.setY(handY.toFloat())
                    mHandTap?.setScaleAnimation3(false)
                }
            }
        })
    }

    /**
     * Ends a sprite's tap. clickCount is cleared at once, so checkClickCount counts this sprite as
     * done. After 500 ms the flags are cleared, isAnimating going false before checkClickCount so
     * that the hint branch can fire, and the action controller is reset.
     */
    fun lastFrameCall(imageView: LFAImageView) {
        imageView.clickCount = 0
        mHandler?.postDelayed(Runnable {
            imageView.isAnimating = false
            checkClickCount()
            imageView.isSequenceAnimation = false
            imageView.actionAnimController.reset()
        }, 500)
        // The loop animation restarts at once, before the 500 ms step runs.
        if (showLoopAnim(imageView, mActObj!!)) imageView.loopAnimController.start()
    }

    /**
     * Builds the background and helper views for the current object. startAnimation calls it last,
     * after the sprites are laid out, because several cases read sprite bounds or positions.
     */
    @SuppressLint("ResourceType")
    private fun setType3SupportView(obj: LActTracingObj) {
        when (obj.tracingObject) {
            "rectangle" -> {
            }

            "c" -> {
                // Road background: a full-width band 20% of the screen tall in support_view_1.
                // Seven divider images go into support_layout.
                val width = DeviceConfig.Width
                val height = (DeviceConfig.Height * 0.20f).toInt()
                val supportView1 = findViewById<ImageView?>(support_view_1)
                supportView1?.setVisibility(View.VISIBLE)
                val mRoadBg = findViewById<ImageView>(support_view_1)
                mRoadBg.setBackground(
                    BitmapDrawable(
                        resources, BitmapCache.decodeBitmap(
                            PackUtil.getBitmapFolder(obj.charObjs!![0].tracingDrawablePath!!, "Road.png"),
                            width,
                            height
                        )
                    )
                )
                val mLineDivider = BitmapDrawable(
                    resources, BitmapCache.decodeBitmap(
                        PackUtil.getBitmapFolder(obj.charObjs!![0].tracingDrawablePath!!, "DividerLine.png"),
                        width,
                        height
                    )
                )
                // layoutWidth is the divider width, 15% of the device width. The divider height
                // follows the line image's aspect ratio.
                layoutWidth = (width * 0.15f).toInt()
                val k = layoutWidth.toFloat() / mLineDivider.intrinsicWidth * mLineDivider.intrinsicHeight
                val layoutHeight = k.toInt()
                LayoutParamsHelper.setRelativeLayoutParams(
                    findViewById<ImageView>(support_view_1),
                    width,
                    height,
                    0,
                    DeviceConfig.Height / 2 + layoutHeight,
                    0,
                    0,
                    RelativeLayout.CENTER_HORIZONTAL
                )
                LayoutParamsHelper.setRelativeLayoutParams(
                    findViewById<RelativeLayout>(support_layout),
                    DeviceConfig.Width,
                    layoutHeight,
                    0,
                    DeviceConfig.Height / 2 + layoutHeight + height / 2,
                    0,
                    0, RelativeLayout.CENTER_HORIZONTAL
                )
                // Dividers are spaced one layoutWidth plus 10% of the device width apart, centred
                // on 0. On a 1920 px screen that is 288 + 192 = 480 px, giving offsets -1440,
                // -960, -480, 0, 480, 960, 1440. startAnimating and stopAnimatingCar move children
                // 0–6, so they depend on these seven being the first children of support_layout.
                val fl1 = DeviceConfig.Width * .10f
                for (i in 0..6) {
                    val mLine = ImageView(context)
                    findViewById<RelativeLayout>(support_layout).addView(mLine)
                    mLine.setBackground(mLineDivider)
                    LayoutParamsHelper.setRelativeLayoutParams(
                        mLine,
                        layoutWidth,
                        layoutHeight,
                        (-(3 * (layoutWidth + fl1)) + i * (layoutWidth + fl1)).toInt()
                    )
                }
                findViewById<RelativeLayout?>(support_layout)?.setVisibility(View.VISIBLE)
            }

            "ட்", "ப்" -> {
                // The background image file is named after the activity id. It fills the width, is
                // stretched 1.2 times vertically, and its top margin makes its bottom meet the
                // screen's bottom.
                val bg = BitmapDrawable(
                    resources, BitmapCache.decodeBitmap(
                        PackUtil.getBitmapFolder(obj.charObjs!![0].tracingDrawablePath!!, obj.id + "_BG.jpg"),
                        DeviceConfig.Width,
                        DeviceConfig.Height
                    )
                )
                findViewById<ImageView>(support_view_1).setBackground(bg)
                findViewById<ImageView?>(support_view_1)?.setVisibility(View.VISIBLE)

                val k = DeviceConfig.Width.toFloat() / bg.intrinsicWidth * bg.intrinsicHeight
                val actHeight = k.toInt()
                findViewById<ImageView>(support_view_1).setScaleY(1.2f)
                val marginTop = DeviceConfig.Height - actHeight
                Logger.log("bg", marginTop.toString())
                LayoutParamsHelper.initParams(
                    findViewById<ImageView>(support_view_1),
                    DeviceConfig.Width,
                    actHeight,
                    0,
                    marginTop,
                    0,
                    0
                )
            }

            "ஈ" -> {
                // This layout is widened to twice the device width. The background is scaled to
                // the screen height and offset by device width - bgWidth.
                val bg = BitmapDrawable(
                    resources, BitmapCache.decodeBitmap(
                        PackUtil.getBitmapFolder(obj.charObjs!![0].tracingDrawablePath!!, obj.id + "_BG.jpg"),
                        DeviceConfig.Width,
                        DeviceConfig.Height
                    )
                )
                findViewById<ImageView>(support_view_1).setBackground(bg)
                findViewById<ImageView?>(support_view_1)?.setVisibility(View.VISIBLE)
                val bgWidth = (DeviceConfig.Height.toFloat() / bg.intrinsicHeight * bg.intrinsicWidth).toInt()
                LayoutParamsHelper.initParams(this, DeviceConfig.Width * 2, 0, 0, 0, DeviceConfig.Width * 2)
                LayoutParamsHelper.initParams(
                    findViewById<ImageView>(support_view_1),
                    bgWidth,
                    DeviceConfig.Height,
                    DeviceConfig.Width - bgWidth
                )
                // An extra image is built from one frame of the Idle stage in Sprite1 and added to
                // support_layout. The layout stays hidden until onFrameFinished calls
                // supportVisiblity after the Idle stage.
                val spearView = ImageView(context)
                val sprite1 = File(
                    LearningConstants.getLearningDir(context).absolutePath + File.separator
                            + obj.id + File.separator + "Sprite1"
                )
                val idleFrame = "ActionAnimation" + File.separator + "Idle" + File.separator + obj.id + "_0055.png"
                spearView.setImageDrawable(
                    BitmapDrawable(
                        resources, BitmapCache.decodeBitmap(
                            File(sprite1, idleFrame).toString(),
                            DeviceConfig.Width,
                            DeviceConfig.Height
                        )
                    )
                )
                spearView.setId(100)
                findViewById<RelativeLayout>(support_layout).addView(spearView)
                findViewById<RelativeLayout>(support_layout).setVisibility(View.GONE)
                val bounds = getBounds(findViewById<LFAImageView>(left_img)) ?: return
                findViewById<RelativeLayout>(support_layout).bringToFront()
                width
                LayoutParamsHelper.setRelativeLayoutParams(
                    findViewById<RelativeLayout>(support_layout),
                    DeviceConfig.Width * 2,
                    DeviceConfig.Height
                )
                // Same top-margin formula as the "ஈ" case of alignSingleView, so this image lines
                // up with the sprite it replaces.
                val otherHeight = (DeviceConfig.Height.toFloat() / bounds.first * bounds.second).toInt()
                val marginTop = (DeviceConfig.Height - otherHeight * 1.85).toInt()
                Logger.log("EEEEE", marginTop.toString())
                LayoutParamsHelper.setRelativeLayoutParams(
                    spearView,
                    DeviceConfig.Width,
                    (DeviceConfig.Width.toFloat() / bounds.first * bounds.second).toInt(),
                    0,
                    marginTop,
                    0,
                    0,
                    RelativeLayout.ALIGN_PARENT_BOTTOM
                )
            }

            "Z" -> {
                findViewById<View>(support_view_2)?.setVisibility(View.VISIBLE)
                findViewById<ImageView>(support_view_1).bringToFront()
                findViewById<ImageView>(support_view_2).bringToFront()
                findViewById<ImageView?>(support_view_1)?.setVisibility(View.VISIBLE)
                val bitmapSize =
                    BitmapCache.getImageSize(PackUtil.getBitmapFolder(obj.charObjs!![0].tracingDrawablePath!!, "Z BG_Gate.png"))
                val mGateHeight: Int
                // The gate height depends on the screen's aspect ratio. Below 1.5 it is height /
                // 1.65, from 2.0 up it is height / 1.30, and in between it is height / 1.35. For a
                // 1080 px tall screen at 1.78 that is 800 px, and the width follows the gate
                // image's ratio.
                mGateHeight = if (DeviceConfig.DeviceRatio < 1.5f) {
                    (DeviceConfig.Height / 1.65f).toInt()
                } else if (DeviceConfig.DeviceRatio >= 2.0f) {
                    (DeviceConfig.Height / 1.30f).toInt()
                } else {
                    (DeviceConfig.Height / 1.35f).toInt()
                }
                val w = (mGateHeight.toFloat() / bitmapSize.second * bitmapSize.first).toInt()
                val bitmap = BitmapCache.decodeBitmap(
                    PackUtil.getBitmapFolder(obj.charObjs!![0].tracingDrawablePath!!, "Z BG_Gate.png"),
                    w,
                    mGateHeight
                )
                val gate = BitmapDrawable(resources, bitmap)
                // Both support views get the same gate drawable and the same size and offsets.
                // startAnimating's parallax then moves the pair.
                findViewById<ImageView>(support_view_2).setBackground(gate)
                findViewById<ImageView>(support_view_1).setBackground(gate)
                LayoutParamsHelper.setRelativeLayoutParams(
                    findViewById<ImageView>(support_view_2),
                    w,
                    mGateHeight,
                    (-(w / 5.2f)).toInt(),
                    0,
                    (-(w / 5.3f)).toInt(),
                    0,
                    RelativeLayout.ALIGN_PARENT_BOTTOM
                )
                LayoutParamsHelper.setRelativeLayoutParams(
                    findViewById<ImageView>(support_view_1),
                    w,
                    mGateHeight,
                    (-(w / 5.2f)).toInt(),
                    0,
                    (-(w / 5.3f)).toInt(),
                    0,
                    RelativeLayout.ALIGN_PARENT_BOTTOM
                )
                // The parallax background is inserted at index 0, behind every other child.
                upperCaseZAnimation = ParallaxBackgroundView(context)
                addView(upperCaseZAnimation, 0)
                upperCaseZAnimation?.init(obj)
            }

            "S" -> {
                val gate = BitmapDrawable(
                    resources, PackUtil.getBitmapFromFile(
                        obj.charObjs!![0].tracingDrawablePath!!,
                        "ACT1_S_Rays.png"
                    )
                )
                findViewById<ImageView>(support_view_1).setBackground(
                    BitmapDrawable(
                        resources,
                        BitmapCache.decodeBitmap(
                            PackUtil.getBitmapFolder(obj.charObjs!![0].tracingDrawablePath!!, "ACT1_S_BG.jpg"),
                            DeviceConfig.Width,
                            DeviceConfig.Height
                        )
                    )
                )
                findViewById<ImageView?>(support_view_1)?.setVisibility(View.VISIBLE)

                // bottomWidth is 40% of totalWidth, and bottomHeight divides it by 1.33. Both only
                // set the offsets of the rays view below.
                val bottomWidth = (totalWidth * 0.4f).toInt()
                val bottomHeight = (bottomWidth / 1.33f).toInt()
                // -1 equals ViewGroup.LayoutParams.MATCH_PARENT, so the background fills the
                // layout.
                LayoutParamsHelper.setRelativeLayoutParams(
                    findViewById<ImageView>(support_view_1),
                    -1,
                    -1
                )
                findViewById<ImageView>(support_view_2).bringToFront()
                findViewById<ImageView>(support_view_2).setBackground(gate)
                val k = DeviceConfig.Width.toFloat() / gate.intrinsicWidth * gate.intrinsicHeight
                val bgHeight = k.toInt()
                LayoutParamsHelper.setRelativeLayoutParams(
                    findViewById<ImageView>(support_view_2),
                    DeviceConfig.Width,
                    bgHeight,
                    mLeft + (bottomWidth / 4),
                    bottomHeight / 4,
                    -bottomHeight / 4,
                    -bottomHeight / 2
                )
            }

            "l" -> {
                // If the bitmap is missing, the listener is told and nothing is resized. Otherwise
                // the left sprite is set to totalWidth × 0.5 / 1.6 wide (500 px for 1600) and
                // centred vertically.
                val mLadyBug = PackUtil.getBitmapFromFile(obj.charObjs!![0].tracingDrawablePath!!, "Lady Bug.png")
                if (mLadyBug == null) mListener?.fileNotFound()
                else {
                    val mLadyBugMatrixWidth = (totalWidth * 0.5 / 1.6f).toInt()
                    val mLadyBugMatrixHeight =
                        (mLadyBugMatrixWidth.toFloat() / mLadyBug.getWidth() * mLadyBug.getHeight()).toInt()
                    LayoutParamsHelper.setRelativeLayoutParams(
                        findViewById<LFAImageView>(left_img),
                        mLadyBugMatrixWidth,
                        mLadyBugMatrixHeight,
                        mLeft,
                        DeviceConfig.Height / 2 - mLadyBugMatrixHeight / 2
                    )
                }
            }

            "O" -> {
                val flipImage = BitmapDrawable(
                    resources, BitmapCache.decodeBitmap(
                        PackUtil.getBitmapFolder(obj.charObjs!![0].tracingDrawablePath!!, "ACT1_O_BG.jpg"),
                        DeviceConfig.Width, DeviceConfig.Height
                    )
                )
                findViewById<ImageView>(support_view_1).setBackground(flipImage)
                findViewById<ImageView?>(support_view_1)?.setVisibility(View.VISIBLE)
                // The background is a square as wide as the device. Negative offsets of (width -
                // height) / 2 centre it vertically: on 1920×1080 it is shifted by 420, putting its
                // centre at 960 - 420 = 540.
                val left = (DeviceConfig.Width - DeviceConfig.Height) / 2
                LayoutParamsHelper.setRelativeLayoutParams(
                    findViewById<ImageView>(support_view_1),
                    DeviceConfig.Width,
                    DeviceConfig.Width,
                    0,
                    -left,
                    0,
                    -left
                )
                val mBubble = BitmapDrawable(
                    resources, PackUtil.getBitmapFromFile(
                        obj.charObjs!![0].tracingDrawablePath!!,
                        "ACT1_O_Bubbles.png"
                    )
                )
                // Two bubble views share one drawable, and the upper one is mirrored. Each moves
                // to and fro over 1000 ms by 5% of the screen height, up for one and down for the
                // other.
                var mBubbleUp = ImageView(context)
                findViewById<RelativeLayout>(support_layout).addView(mBubbleUp)
                mBubbleUp.setImageDrawable(mBubble)
                var mBubbleDown = ImageView(context)
                findViewById<RelativeLayout>(support_layout).addView(mBubbleDown)
                mBubbleDown.setImageDrawable(mBubble)
                val k = DeviceConfig.Width.toFloat() / mBubble.intrinsicWidth * mBubble.intrinsicHeight
                val height = k.toInt()
                LayoutParamsHelper.initParams(mBubbleUp, DeviceConfig.Width, height)
                LayoutParamsHelper.initParams(mBubbleDown, DeviceConfig.Width, height)
                mBubbleUp.setScaleX(-1f)
                findViewById<RelativeLayout?>(support_layout)?.setVisibility(View.VISIBLE)
                AnimationHelper.moveToAndFro(
                    mBubbleUp,
                    1000,
                    (mBubbleUp.top - DeviceConfig.Height * 0.05).toFloat()
                )
                AnimationHelper.moveToAndFro(
                    mBubbleDown,
                    1000,
                    (mBubbleDown.top + DeviceConfig.Height * 0.05).toFloat()
                )
            }

            "h" -> {
                val helicopterDrawable = BitmapCache.getDrawableSize(context, R.drawable.helicopter_shade)
                // The shadow is totalWidth × 0.45 / 1.40 wide, with its height from the drawable's
                // ratio.
                val helicopterWidth = (totalWidth * 0.45f / 1.40f).toInt()
                val k = helicopterWidth.toFloat() / helicopterDrawable!!.first
                val helicopterHeight = (k * helicopterDrawable.second).toInt()
                findViewById<ImageView?>(support_view_1)?.let {
                    it.setImageBitmap(
                        BitmapCache.decodeResource(
                            context, R.drawable.helicopter_shade, helicopterWidth, helicopterHeight
                        )
                    )
                }
                val bitmap = getBounds(findViewById<LFAImageView>(right_img))
                if (bitmap == null) return
                // shadowTop is the top of the right sprite if its 45%-of-totalWidth height were
                // centred vertically. Adding that height / 1.28 puts the shadow near the sprite's
                // lower part. The left edge is inside the right half, offset by half / 8.33.
                val shadowTop = (DeviceConfig.Height - (totalWidth * 0.45f / bitmap.first * bitmap.second).toInt()) / 2
                val shadowBottom = (totalWidth * 0.45f / bitmap.first * bitmap.second / 1.28f).toInt()
                LayoutParamsHelper.setRelativeLayoutParams(
                    findViewById<ImageView>(support_view_1),
                    helicopterWidth,
                    helicopterHeight,
                    (mLeft + totalWidth * 0.5 + totalWidth * 0.5 / 8.33f).toInt(),
                    (shadowTop + shadowBottom)
                )
                findViewById<ImageView?>(support_view_1)?.setVisibility(View.VISIBLE)
            }

            "N" -> {
                // Posted to the left sprite so its bottom and left are known. Each label sits just
                // below its sprite at left + width / 2.5, is 18% of the device width wide, and
                // uses a pixel text size of 4.5% or 4% of the device width.
                findViewById<LFAImageView>(left_img).post {
                    mNeckText = CustomTextView(context)
                    mNeckText!!.setText("Neck")
                    mNeckText!!.setAlpha(0f)
                    mNeckText!!.setTextColor(Color.WHITE)
                    mNeckText!!.setTextSize(
                        TypedValue.COMPLEX_UNIT_PX, DeviceConfig.Width * 0.045f
                    )
                    val layoutParams = RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT
                    )
                    layoutParams.width = (DeviceConfig.Width * 0.18).toInt()
                    layoutParams.topMargin = findViewById<LFAImageView>(left_img).bottom
                    layoutParams.leftMargin =
                        (findViewById<LFAImageView>(left_img).left + findViewById<LFAImageView>(
                            left_img
                        ).width / 2.5).toInt()
                    mNeckText!!.setLayoutParams(layoutParams)
                    addView(mNeckText, layoutParams)
                    mNoseText = CustomTextView(context)
                    mNoseText!!.setAlpha(0f)
                    mNoseText!!.setText("Nose")
                    mNoseText!!.setTextColor(Color.WHITE)
                    mNoseText!!.setTextSize(
                        TypedValue.COMPLEX_UNIT_PX, DeviceConfig.Width * 0.040f
                    )
                    val layoutParams2 = RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT
                    )
                    layoutParams2.width = (DeviceConfig.Width * 0.18).toInt()
                    layoutParams2.topMargin = findViewById<LFAImageView>(right_img).bottom
                    layoutParams2.leftMargin =
                        (findViewById<LFAImageView>(right_img).left + findViewById<LFAImageView>(
                            right_img
                        ).width / 2.5).toInt()
                    mNoseText!!.setLayoutParams(layoutParams2)
                    addView(mNoseText, layoutParams2)
                }
            }

            else -> {
                // Default background: the image named after the activity id is scaled to the
                // device width and bottom-aligned with a top margin of height - actHeight.
                val bgDrawable = BitmapDrawable(
                    resources, BitmapCache.decodeBitmap(
                        PackUtil.getBitmapFolder(obj.charObjs!![0].tracingDrawablePath!!, obj.id + "_BG.jpg"),
                        DeviceConfig.Width,
                        DeviceConfig.Height
                    )
                )
                findViewById<ImageView>(support_view_1).setImageDrawable(bgDrawable)
                findViewById<ImageView?>(support_view_1)?.setVisibility(View.VISIBLE)
                val k = DeviceConfig.Width.toFloat() / bgDrawable.intrinsicWidth * bgDrawable.intrinsicHeight
                val actHeight = k.toInt()
                Logger.log("margin", actHeight.toString())
                Logger.log("margin w", DeviceConfig.Width.toString())
                Logger.log("margin h", DeviceConfig.Height.toString())

                LayoutParamsHelper.initParams(
                    findViewById<ImageView>(support_view_1),
                    DeviceConfig.Width,
                    actHeight,
                    0,
                    DeviceConfig.Height - actHeight
                )
            }
        }
    }

    /**
     * Secondary motion for each object, started from onFrameFinished when an action ends or a
     * chained stage advances.
     */
    private fun startAnimating(obj: LActTracingObj) {
        when (obj.tracingObject) {
            "S" -> {
                // For "S", half a second later the left sprite is marked done and idle and the
                // rays view is hidden.
                mHandler?.postDelayed({
                    findViewById<LFAImageView>(left_img).clickCount = 0
                    findViewById<LFAImageView>(left_img).isAnimating = false
                    findViewById<ImageView>(support_view_2).setVisibility(View.GONE)
                }, 500)
            }

            "Z" -> {
                AnimationHelper.parallaxRunning(
                    this, findViewById<ImageView>(support_view_1),
                    findViewById<ImageView>(support_view_2), 2500, 0
                )
            }

            "c" -> {
                // Moves each of the seven divider lines by one device width over 1000 ms, using
                // their current x as the base.
                for (i in 0..6) AnimationHelper.playRoadTranslate(
                    findViewById<RelativeLayout>(
                        support_layout
                    ).getChildAt(i),
                    1000,
                    (findViewById<RelativeLayout>(support_layout).getChildAt(i).x + DeviceConfig.Width).toInt()
                )
            }

            "ஆ" -> AnimationHelper.goatViewAnimation(findViewById<LFAImageView>(left_img))

            "ஈ" -> AnimationHelper.spearViewAnimation(
                findViewById<RelativeLayout>(support_layout),
                findViewById<LFAImageView>(left_img), this,
                findViewById<ImageView>(support_view_1)
            )
        }
    }

    /**
     * Called from onFrameFinished after the "ஈ" Idle stage, to reveal the image added to
     * support_layout.
     */
    fun supportVisiblity() {
        findViewById<RelativeLayout>(support_layout).setVisibility(View.VISIBLE)
    }

    /**
     * Moves the first seven children of support_layout back by one device width, the opposite of
     * the target startAnimating gives them.
     */
    private fun stopAnimatingCar() {
        AnimationHelper.stopRoadAnim()
        for (i in 0..6) findViewById<RelativeLayout>(support_layout)
            .getChildAt(i).x = (findViewById<RelativeLayout>(support_layout).getChildAt(i)
            .x - DeviceConfig.Width)
    }

    /**
     * Runs the tap effect for the current object after onViewClicked has started the sprite's
     * action and sound. It first tells the callback that playback is starting.
     */
    @SuppressLint("NewApi")
    private fun type3onclickAnimation(view: LFAImageView, actObj: LActTracingObj) {
        callback?.onRemoveCallBack(true)
        when (actObj.tracingObject) {
            "rectangle" -> {
                // When the first character has a sprite name, the tap plays that name's .mp4 in a
                // new video view over the framed area. Otherwise the tap completes at once.
                if (actObj.charObjs!![0].sprites != null && !GeneralUtils.isNullOrEmpty(actObj.charObjs!![0].sprites!![0])) {
                    val imageWidth = tracingUtil?.imageWidth!!
                    tvView = FullSizeVideoView(context)
                    addView(tvView)
                    val bounds = getBounds(findViewById<LFAImageView>(left_img)) ?: return
                    // frameHeight is the left sprite scaled to imageWidth. The video is
                    // frameHeight / 2.11 tall and sits frameHeight / 4.26 below the frame's top
                    // when the frame is centred. Example: imageWidth 1200 and bounds 1000×800 give
                    // frameHeight 960, tvHeight 454, tvWidth 807, left 556 and top 60 + 225 = 285.
                    val frameHeight = (imageWidth.toFloat() / bounds.first * bounds.second).toInt()
                    val tvHeight = (frameHeight / 2.11f).toInt()
                    // the video keeps a 1920x1080 aspect ratio
                    val tvWidth = (tvHeight / 1080.0f * 1920.0f).toInt()
                    val tvLeft = (DeviceConfig.Width - tvWidth) / 2
                    LayoutParamsHelper.setRelativeLayoutParams(
                        tvView!!,
                        tvWidth,
                        tvHeight,
                        tvLeft,
                        (DeviceConfig.Height - frameHeight) / 2 + (frameHeight / 4.26f).toInt(),
                        0,
                        0
                    )
                    tvView?.setVisibility(View.VISIBLE)
                    findViewById<LFAImageView>(left_img).clickCount = 0
                    val videoPath = PackUtil.getVideoFolder(
                        actObj.charObjs!![0].tracingDrawablePath!!,
                        actObj.charObjs!![0].sprites!![0] + ".mp4"
                    )
                    if (videoPath == null) {
                        mListener?.fileNotFound()
                        return
                    }
                    tvView?.setVideoPath(videoPath)
                    tvView?.start()
                    // When the video finishes, the player is reset, the view removed, and the left
                    // sprite marked done so checkClickCount can report or reschedule.
                    tvView?.setOnCompletionListener { player ->
                        player?.reset()
                        removeView(tvView)
                        findViewById<LFAImageView>(left_img).clickCount = 0
                        findViewById<LFAImageView>(left_img).isAnimating = false
                        checkClickCount()
                    }
                    return
                }
                findViewById<LFAImageView>(left_img).clickCount = 0
                findViewById<LFAImageView>(left_img).isAnimating = false
                checkClickCount()
            }

            "ஆ" -> {
                // Seeds the three-pass countdown that onFrameFinished uses for this object.
                AnimationHelper.viewx = 0f
                AnimationHelper.goatCount = 3
            }

            "z" -> if (view.getId() == R.id.right_img) {
                findViewById<LFAImageView>(right_img).clearAnimation()
                AnimationHelper.stopObjectAnim()
                findViewById<LFAImageView>(right_img).rotation = 0f
            }

            "l" -> if (view.getId() == R.id.left_img) {
                val leftImage = findViewById<LFAImageView>(left_img)
                leftImage.animate().y(
                    leftImage.top - DeviceConfig.Height * 0.2f
                ).setDuration(1000).withEndAction(Runnable {
                    leftImage.animate().y(
                        leftImage.top.toFloat()
                    ).setDuration(1000)
                        .withEndAction(Runnable {
                            leftImage.isAnimating = false
                            view.clickCount = 0
                            checkClickCount()
                        }).start()
                }).start()
            }
            "h" -> if (view.getId() == R.id.right_img) {
                // The right sprite's action loops while it and its shadow (support_view_1) move up
                // by 20% of the screen height.
                view.actionAnimController.setLooping(true)
                AnimationHelper.onclickUpAnimation(
                    view, findViewById<ImageView>(
                        support_view_1
                    ), -(DeviceConfig.Height * 0.2f)
                )
            }

            "a" -> if (view.getId() == R.id.left_img) AnimationHelper.airPlaneAnim(
                this, view,
                findViewById<ImageView>(support_view_2), -(DeviceConfig.Width * 0.2f)
            )

            "S" -> {
                // Shows the rays at full alpha. The right sprite's action starts from any tap,
                // only when it is not already animating.
                findViewById<ImageView>(support_view_2).setVisibility(View.VISIBLE)
                findViewById<ImageView>(support_view_2).setAlpha(1f)
                val rightImage = findViewById<LFAImageView>(right_img)
                if (!rightImage.isAnimating) {
                    if (showActionAnim(rightImage, actObj)) {
                        rightImage.loopAnimController.stop()
                        rightImage.actionAnimController.start()
                        rightImage.actionAnimController.setLooping(false)
                        rightImage.actionAnimController.setReverse(animateReverse(rightImage, actObj))
                    }
                    rightImage.isAnimating = true
                }
            }

            "N" -> {
                // Each tapped sprite's label animates its alpha to 0, then to 1, then to 0, 800 ms
                // per step.
                if (view.getId() == R.id.left_img) {
                    mNeckText?.animate()?.alpha(0f)?.setDuration(800)?.withEndAction {
                        mNeckText?.animate()?.alpha(1f)
                            ?.setDuration(800)?.withEndAction {
                                mNeckText?.animate()?.alpha(0f)
                                    ?.setDuration(800)
                            }
                    }
                } else if (view.getId() == R.id.right_img) {
                    mNoseText?.animate()?.alpha(0f)?.setDuration(800)
                        ?.withEndAction {
                            mNoseText?.animate()?.alpha(1f)
                                ?.setDuration(800)?.withEndAction {
                                    mNoseText?.animate()?.alpha(0f)
                                        ?.setDuration(800)
                                }
                        }
                }
            }
        }
    }

    /**
     * Grows the view from zero scale to full size over one second.
     */
    private fun zoomAnimation(ball: LFAImageView) {
        ball.setScaleX(0f)
        ball.setScaleY(0f)
        ball.animate().scaleX(1f).scaleY(1f).setDuration(1000).withEndAction {
        }.start()
    }

    /**
     * Decides what follows a finished step. When both clickCounts are 0, multi-object activities
     * store the per-id flag as false, the hint is removed and the listener is told. When taps
     * remain and neither sprite is animating, the hint is scheduled after 1000 ms.
     */
    fun checkClickCount() {
        if (findViewById<LFAImageView>(left_img).clickCount == 0 && findViewById<LFAImageView>(right_img).clickCount == 0) {
            if (isMultiObj(mActObj!!)) PreferenceData.getInstance()
                .setBooleanData("ActionFirstTime" + mActObj?.id, false)
            removeHandAnimation()
            if (mListener != null) mListener!!.onAnimationPlayed()
        } else if (!findViewById<LFAImageView>(left_img).isAnimating && !findViewById<LFAImageView>(right_img).isAnimating) {
            val isFirstTIme: Boolean
            isFirstTIme =
                if (isMultiObj(mActObj!!)) PreferenceData.getInstance()
                    .getBooleanData("ActionFirstTime" + mActObj?.id, true)
                else true
            if (isFirstTIme) setFiveSecAnim(1000.toLong())
            else setFiveSecAnim(1000)
        }
    }

    /**
     * The video resumes only while the left sprite is still in its tap. Each sprite's media then
     * resumes with the needToPause flag for that sprite.
     */
    fun resumeTvView() {
        if (tvView != null && findViewById<LFAImageView>(left_img).isAnimating) {
            tvView?.start()
        }

        if (findViewById<LFAImageView?>(left_img) == null || findViewById<LFAImageView?>(right_img) == null || mActObj == null) return

        findViewById<LFAImageView?>(left_img)?.resumeMediaPlayer(
            needToPause(findViewById<LFAImageView>(left_img), mActObj!!))
        findViewById<LFAImageView?>(right_img)?.resumeMediaPlayer(
            needToPause(findViewById<LFAImageView>(right_img), mActObj!!))

    }

    /**
     * Pauses the video if it is playing, then each sprite's media with the same flags resumeTvView
     * uses.
     */
    fun pauseTvView() {
        if (tvView != null && tvView!!.isPlaying()) tvView?.pause()
        if (findViewById<LFAImageView?>(left_img) == null || findViewById<LFAImageView?>(right_img) == null || mActObj == null) return

        findViewById<LFAImageView?>(left_img)?.pauseMediaPlayer(
            needToPause(findViewById<LFAImageView>(left_img), mActObj!!))
        findViewById<LFAImageView?>(right_img)?.pauseMediaPlayer(
            needToPause(findViewById<LFAImageView>(right_img), mActObj!!))
    }

    /**
     * Created anew on each "rectangle" tap that has a video, and removed from the layout when
     * playback completes.
     */
    private var tvView: FullSizeVideoView? = null
    private var layoutWidth = 0
    fun stopTvView() {
        if (tvView != null && tvView!!.isPlaying()) tvView?.stopPlayback()
    }

    /**
     * Teardown in this order: remove the hint, drop every pending mHandler step so delayed
     * callbacks do not touch destroyed sprites, stop the parallax, destroy both sprites, release
     * the support drawables and remove support_layout's children.
     */
    fun clearView() {
        removeHandAnimation()
        mHandler?.removeCallbacksAndMessages(null)
        if (upperCaseZAnimation != null) upperCaseZAnimation!!.stopAnimation()
        AnimationHelper.stopParallax()
        findViewById<LFAImageView?>(left_img)?.destroy()
        findViewById<LFAImageView?>(right_img)?.destroy()
        findViewById<ImageView>(support_view_1).setBackground(null)
        findViewById<ImageView>(support_view_2).setBackground(null)
        findViewById<ImageView>(support_view_1).setImageBitmap(null)
        findViewById<ImageView>(support_view_2).setImageBitmap(null)
        findViewById<RelativeLayout>(support_layout).removeAllViews()
    }

    /**
     * Returns the (loop, action) frame directories under a sprite folder. For objects whose
     * onFrameFinished chain reads animationName, it also sets the starting stage name. Example:
     * "ஆ" gives (dir/LoopAnimation, dir/ActionAnimation/Set1) with animationName "Set1".
     */
    fun getDirectoryPath(image: LFAImageView, dir: File, mActObj: LActTracingObj): kotlin.Pair<File, File> {
        when (mActObj.tracingObject) {
            "S" -> return if (image.id == R.id.left_img) kotlin.Pair(File(dir, "LoopAnimation"), File(dir, "LoopAnimation"))
            else kotlin.Pair(File(dir, "LoopAnimation"), File(dir, "ActionAnimation"))

            "Z" -> {
                image.animationName = "Start"
                return kotlin.Pair(File(dir, "Idle"), File(dir, "Start"))
            }

            "a" -> return if (image.id == R.id.right_img) kotlin.Pair(File(dir, "Idle"), File(dir, "Start"))
            else kotlin.Pair(File(dir, "Idle"), File(dir, "Idle"))

            "c" -> {
                image.animationName = "Roar"
                return kotlin.Pair(File(dir, "LoopAnimation"), File(dir, "Roar"))
            }

            "ஆ" -> {
                image.animationName = "Set1"
                return kotlin.Pair(
                    File(dir, "LoopAnimation"),
                    File(dir, "ActionAnimation" + File.separator + "Set1")
                )
            }

            "ஈ" -> {
                image.animationName = "Start"
                return kotlin.Pair(
                    File(dir, "LoopAnimation"),
                    File(dir, "ActionAnimation" + File.separator + "Start")
                )
            }
        }
        return kotlin.Pair(File(dir, "LoopAnimation"), File(dir, "ActionAnimation"))
    }

    /**
     * Prepares one sprite: frame directories, sound, interval and initial frame, then the
     * controller callbacks, the touch handler and the loop animation. setDirectory must come
     * before the directory checks and init. If action frames are missing where needed, it returns
     * before any listener is attached.
     */
    private fun loopAnimation(imageView: LFAImageView?, theFile: File, mObj: LActTracingObj) {
        if (imageView != null) {
            imageView.setDirectory(getDirectoryPath(imageView, theFile, mObj))
            if (imageView.isActionDirectoryNotExist() && showActionAnim(imageView, mObj)) {
                mListener?.fileNotFound()
                return
            }
            val path = File(theFile, "Sound/ActionSound.mp3").toString()
            imageView.initializeSound(path)
            val width = getInterval(imageView, mObj)
            imageView.setInterval(width)
            imageView.init(0)
            // Without loop frames, the first action frame is drawn so the sprite shows something.
            // getBounds then reads the action controller.
            if (imageView.isLoopDirectoryNotExist()) {
                imageView.actionAnimController.drawInitialFrame()
            }
            imageView.actionAnimController
                .setOnAnimationListener(object : FrameAnimationController.FrameAnimationListener {
                    override fun onFrameAnimChanged(frame: Int) {
                        onFrameChanged(imageView.getId(), frame, mObj)
                    }

                    override fun onFrameAnimEnd() {
                        onFrameFinished(imageView, mObj)
                    }

                    override fun onFrameAnimStopped() {
                        onFrameStopped(imageView, mObj)
                    }
                })
            if (!isFullViewTouch(mObj)) {
                // Taps on the sprite are handled here unless the object takes taps on the whole
                // layout. Returning false leaves the event unconsumed by this listener.
                imageView.setOnTouchListener { view, event ->
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        if (isHalfScreen) callback?.onImageClicked(imageView.isAnimating, true)
                        onViewClicked(imageView, mObj)
                    }
                    false
                }
            }
            if (showLoopAnim(imageView, mObj)) imageView.loopAnimController.start()
        }
    }

    /**
     * Bitmap size (width, height) of the controller the sprite displays: the action controller
     * when there are no loop frames, the loop controller otherwise. It returns null when no bounds
     * are available, and callers stop on null. The view itself must not be null.
     */
    fun getBounds(imageView: LFAImageView?): Pair<Int, Int>? {
        val bitmap = if (imageView!!.isLoopDirectoryNotExist()) imageView.actionAnimController.getbitmapBounds()
        else imageView.loopAnimController.getbitmapBounds()
        return bitmap ?: return null
    }

    override fun OnPlayerStateIdle() {}
    override fun OnPlayerStateReady() {}
    override fun OnPlayerStateEnd() {}
    override fun OnPlayerStateBuffering() {}

    fun removeHandAnimation() {
        // Only the hint that setFiveSecAnim posted is cancelled; other work on the window's
        // handler and posts on mHandler are untouched.
        handler?.removeCallbacks(mHintRunnable)
        mHandTap?.clearAnimation()
        removeView(mHandTap)
        mHandTap = null
    }

    private var mHandTap: CustomHandAnimation? = null

    /**
     * Handles a tap on a sprite. For single-object activities the first tap clears the global
     * "ActionFirstTime" flag, so later starts wait before showing the hint. The hint is removed on
     * every tap.
     */
    private fun onViewClicked(imageView: LFAImageView, obj: LActTracingObj) {
        if (!isMultiObj(obj)) PreferenceData.getInstance().setBooleanData("ActionFirstTime", false)
        removeHandAnimation()
        if (!isHalfScreen && !imageView.isAnimating && !isButtonClicked) {
            if (showActionAnim(imageView, obj)) {
                var animCount = 1
                // The repeat count comes from actionAnimationCount, index 0 for the left sprite
                // and 1 for the right. It stays 1 when that list is null or empty, and a null
                // entry gives 0. Example: ["2","3"] on the right sprite gives 3.
                if (obj.charObjs?.get(0)?.actionAnimationCount != null && (obj.charObjs!![0].actionAnimationCount?.size ?: 0) > 0) {
                    animCount =
                        (obj.charObjs!![0].actionAnimationCount?.get(if (imageView.getId() == R.id.left_img) 0 else 1)
                            ?: "0").toInt()
                }
                imageView.loopAnimController.stop()
                imageView.actionAnimController.start()
                imageView.actionAnimController.setLooping(false)
                callback?.onRemoveCallBack(true)
                imageView.actionAnimController.setAnimCount(animCount)
                imageView.actionAnimController.setReverse(animateReverse(imageView, obj))
            }
            if (playSound(imageView, obj)) imageView.playSound()
            imageView.isAnimating = true
            type3onclickAnimation(imageView, obj)
        }
        // In half-screen mode, only this activity id marks the left sprite as waiting for a tap
        // and schedules the hint after 1 s.
        if (isHalfScreen && !imageView.isAnimating && !isButtonClicked) {
            Logger.log(TAG, "onViewClicked:: isHalfScreen:: $isHalfScreen, isButtonClicked:: $isButtonClicked, isAnimating:: ${AnimatedRelativeLayout.isAnimating}, mActObj.id:: ${obj.id}")
            if (obj.id == "TLACT2_IT") {
                val leftImage: LFAImageView? = imageView.findViewById<LFAImageView?>(left_img)
                leftImage?.clickCount = 1
                setFiveSecAnim(1000)
            }
        }
    }

    /**
     * Called back by the hand view. It removes the current hand and shows a new one after 5 s.
     */
    override fun docontinousAnimWithDelay() {
        removeHandAnimation()
        setFiveSecAnim(5000.toLong())
    }

    /**
     * Stops only the left sprite's action controller.
     */
    fun stopZAnimation() {
        findViewById<LFAImageView>(left_img).actionAnimController.stop()
    }

    /**
     * True while either sprite is in the middle of a tap.
     */
    fun isViewAnimating(): Boolean {
        return findViewById<LFAImageView>(left_img).isAnimating || findViewById<LFAImageView>(right_img).isAnimating
    }

    /**
     * True for the objects listed, which are the ones with a dedicated branch in startAnimating or
     * getDirectoryPath.
     */
    private fun doNotAnimate(): Boolean {
        when (mActObj?.tracingObject) {
            "S", "Z", "a", "c", "h", "ஆ", "ஈ" -> return true
        }
        return false
    }

    /**
     * Entry point: stores the activity object, tracing helper and width, lays out the sprites,
     * wires touch input, chooses how the hint starts, and then builds the support views.
     */
    @SuppressLint("ClickableViewAccessibility")
    fun startAnimation(totalWidth: Int, mActObj: LActTracingObj, tracingUtil: TracingUtilClass?) {
        this.mActObj = mActObj
        this.tracingUtil = tracingUtil
        this.totalWidth = totalWidth
        mLeft = (DeviceConfig.Width - totalWidth) / 2
        // Each sprite gets 45% of totalWidth; action type 3 uses the full totalWidth instead.
        val newWidth = (totalWidth * 0.45f).toInt()
        // Handler() with no arguments binds to the looper of the thread that calls this method.
        if (mHandler == null) mHandler = Handler()
        val width = if (mActObj.charObjs!![0].spriteActionsType == 3) totalWidth else newWidth
        // Every ACTION_DOWN on the layout reports the left sprite's animating state with
        // stopOnlyButton false. For full-view-touch objects it also counts as a tap on the left
        // sprite.
        this.setOnTouchListener { v, event ->
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                findViewById<LFAImageView?>(left_img)?.let {
                    callback?.onImageClicked(it.isAnimating, false)
                }
                if (isFullViewTouch(mActObj))
                    onViewClicked(findViewById<LFAImageView>(left_img), mActObj)
            }
            false
        }
        val sprite1 = File(
            LearningConstants.getLearningDir(context).absolutePath + File.separator
                    + mActObj.id + File.separator
                    + "Sprite1"
        )
        val sprite2 = File(
            LearningConstants.getLearningDir(context).absolutePath + File.separator
                    + mActObj.id + File.separator
                    + "Sprite2"
        )
        val sAct = mActObj.charObjs!![0].spriteActionsType
        // These action types show only the left sprite. Setting the right clickCount to 0 leaves
        // checkClickCount waiting on the left alone. The first-run check uses the global key, and
        // the two-sprite branch uses a per-id key.
        if (sAct == 4 || sAct == 5 || sAct == 1 || sAct == 3 || sAct == 8 || sAct == 10) {
            findViewById<LFAImageView>(left_img).setVisibility(View.VISIBLE)
            findViewById<LFAImageView>(right_img).clickCount = 0
            loopAnimation(findViewById<LFAImageView>(left_img), sprite1, mActObj)
            // Without bounds for the left sprite, layout, hint and support views are all skipped.
            val pair1 = getBounds(findViewById<LFAImageView>(left_img)) ?: return
            val k1 = width / pair1.first.toFloat()
            val newHeight = (k1 * pair1.second).toInt()
            alignSingleView(
                findViewById<LFAImageView>(left_img),
                width,
                newHeight,
                mActObj,
                pair1
            )
            if (PreferenceData.getInstance().getBooleanData("ActionFirstTime", true)) setHandAnimation()
            else {
                Logger.log(TAG, "startAnimation:: $mActObj")
                if (mActObj.id == "TLACT2_IT") setFiveSecAnim(1000)
                else setFiveSecAnim(1000)
            }
        } else {
            findViewById<LFAImageView>(left_img).setVisibility(View.VISIBLE)
            findViewById<LFAImageView>(right_img).setVisibility(View.VISIBLE)
            loopAnimation(findViewById<LFAImageView>(left_img), sprite1, mActObj)
            loopAnimation(findViewById<LFAImageView>(right_img), sprite2, mActObj)
            val pair1 = getBounds(findViewById<LFAImageView>(left_img)) ?: return
            val pair2 = getBounds(findViewById<LFAImageView>(right_img)) ?: return
            // Two-sprite activities use 90% of each half-width. With totalWidth 1600: 720 × 0.9 =
            // 648.
            val animationWidth = (width * 0.9f).toInt()
            alignAnimationView(
                findViewById<LFAImageView>(left_img),
                findViewById<LFAImageView>(right_img),
                animationWidth,
                mActObj,
                pair1,
                pair2
            )
            val isFirstTIme = PreferenceData.getInstance()
                .getBooleanData("ActionFirstTime" + mActObj.id, true)
            if (isFirstTIme) {
                setHandAnimation()
            } else {
                setFiveSecAnim(1000)
            }
        }
        setType3SupportView(mActObj)
    }

    /**
     * Posts the hint on the handler of this view's window. Before attachment getHandler() returns
     * null and nothing is scheduled.
     */
    fun setFiveSecAnim(interval: Long) {
        getHandler()?.postDelayed(mHintRunnable, interval)
    }

    /**
     * A single Runnable instance, so removeHandAnimation's removeCallbacks can cancel every
     * pending post of it.
     */
    private val mHintRunnable = Runnable {
        setHandAnimation()
    }

    /**
     * Callbacks to the host screen. onImageClicked receives the left or tapped sprite's
     * isAnimating and whether the tap came from a sprite in half-screen mode (true) or from the
     * layout (false). onRemoveCallBack(true) is sent each time an action starts.
     */
    interface ActionCallback {
        fun onImageClicked(stopTracing: Boolean, stopOnlyButton: Boolean)

        fun onRemoveCallBack(isPlaying: Boolean)
    }
}
