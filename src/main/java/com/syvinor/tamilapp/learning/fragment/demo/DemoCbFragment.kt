/*
 * Runs a self-playing coloring demo on a square panel: it loads a line-art bitmap, moves a hand
 * image to random points on it, and fills each point with a random palette color. startDemo resets
 * the bitmap and hand, and generateClickPoints picks MAX_MOVE targets. automate then posts
 * mMoveHandRunnable. When the hand animation ends, a FloodFillTask starts, and its onPostExecute
 * shows the result and calls automate again, so one point is handled per pass. After the last
 * point the hand fades, and either the round restarts or a CustomHandAnimation tap-me hint
 * replaces it. mCurrBitmap is shared between the UI thread and the fill task, which changes it in
 * place.
 */
package com.syvinor.tamilapp.learning.fragment.demo

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.Rect
import android.os.AsyncTask
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.core.graphics.drawable.RoundedBitmapDrawable
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory

import com.syvinor.tamilapp.R
import com.syvinor.tamilapp.application.AppController
import com.syvinor.tamilapp.coloringbook.model.CppMethodCall
import com.syvinor.tamilapp.customview.CustomHandAnimation
import com.syvinor.tamilapp.learning.model.LActCBObj
import com.syvinor.tamilapp.learning.util.PackUtil
import com.syvinor.tamilapp.manager.LayoutParamsHelper
import com.syvinor.tamilapp.utility.DeviceConfig
import com.syvinor.tamilapp.utility.PreferenceData

import resourceutil.DrawableHelper

import logging.BitmapHelper
import logging.DrawableFactory
import logging.Logger

import ui.resources.ViewIds

import java.util.Arrays
import java.util.Random

import kotlin.math.abs
import kotlin.math.sqrt

class DemoCbFragment : DemoLoadingFragment(), CustomHandAnimation.ContinuousAnimCallback {

    /**
     * Item whose cbSavedPath and cbBlankPath feed initBitmap; refresh replaces it.
     */
    private lateinit var obj: LActCBObj
    private var mPackType: String? = null
    /**
     * Counts finished rounds; automate can switch to the tap-me hint only when this equals 1.
     */
    private var mDemoCount: Int = 0
    /**
     * Mutable ARGB_8888 bitmap of mPanelSize by mPanelSize pixels. The fill task paints into it,
     * isValidPixel reads it, and onDestroyView recycles it.
     */
    private var mCurrBitmap: Bitmap? = null
    /**
     * Index of the next target in mHandPoints and mClickPoints; it rises after each hand move and
     * resetUI sets it back to 0.
     */
    private var mCurrClickPointPos = 0
    /**
     * Resolved palette; it supplies the fill colors and is also the set of colors isValidPixel
     * accepts.
     */
    private val mColors = ArrayList<Int>()
    /**
     * Positions the hand image is animated to.
     */
    private val mHandPoints = ArrayList<PointF>()
    /**
     * Same y as the matching hand point, with x moved right by 0.27 of the hand width; fills are
     * applied here.
     */
    private val mClickPoints = ArrayList<PointF>()
    /**
     * Start position set in init: centered horizontally, just below the panel (1.05 times its
     * size).
     */
    private var mInitialHandXPos: Float = 0.toFloat()
    private var mInitialHandYPos: Float = 0.toFloat()
    private var mPanelSize: Int = 0
    private var mCorners: Float = 0.toFloat()
    private var mMoveHandWidth: Int = 0
    private var mMoveHandHeight: Int = 0
    private var mTapMeHandView: CustomHandAnimation? = null
    /**
     * Read from the "DemoFirstTime" preference, which defaults to true.
     */
    private var mTapMeNotClickedEver: Boolean = false
    /**
     * True only on first use with a mixed pack; while set, startDemo shows the tap-me hint instead
     * of automating, and stopDemo clears it.
     */
    private var mTapMeHelpEnabled: Boolean = false

    private val mMoveHandRunnable = Runnable {
        // Posted work can run after the fragment starts leaving, so it does nothing then.
        if (!isRemoving && !isDetached) {

            val end = mHandPoints[mCurrClickPointPos]
            val start: PointF
            // The first move starts from the initial hand position; later moves start from the
            // previous click point.
            if (mCurrClickPointPos == 0) {
                start = PointF(mInitialHandXPos, mInitialHandYPos)
            } else {
                start = mClickPoints[mCurrClickPointPos - 1]
            }
            val toFill = mClickPoints[mCurrClickPointPos]

            // Move it to mHandPoints
            val duration = (4 * distance(start.x, start.y, end.x, end.y)).toLong()
            requireView().findViewById<ImageView>(ViewIds.move_hand_img)?.animate()
                ?.x(end.x)
                ?.y(end.y)
                ?.setDuration(duration)
                ?.withEndAction {
                    // Incremented before the fill starts so the automate call after it sees the
                    // next index; after the third fill it is 3, which exceeds MAX_MOVE - 1 and
                    // ends the round.
                    mCurrClickPointPos++
                    val color = mColors[Random().nextInt(mColors.size)]
                    // Kept so stopDemo can cancel a fill that is still running.
                    floodFillTask = FloodFillTask(toFill, color).apply {
                        execute()
                    }
                }
                ?.start()
        }
    }

    private val mDelayedStartDemoRunnable = Runnable {
        if (!isRemoving && !isDetached) {
            startDemo()
        }
    }
    private var floodFillTask: FloodFillTask? = null

    private fun automate() {
        // All MAX_MOVE targets are filled, so the round ends: the hand fades out after a delay of
        // the same length.
        if (mCurrClickPointPos > MAX_MOVE - 1) {
            mDemoCount++
            requireView().findViewById<ImageView>(ViewIds.move_hand_img)?.animate()
                ?.alpha(0f)
                ?.setDuration(resources.getInteger(android.R.integer.config_mediumAnimTime).toLong())
                ?.setStartDelay(resources.getInteger(android.R.integer.config_mediumAnimTime).toLong())
                ?.withEndAction {
                    // The hint appears only after the first round, with the preference false and a
                    // mixed pack; otherwise a new round is posted.
                    if (mDemoCount == 1 && !mTapMeNotClickedEver && PackUtil.isMixedPack(mPackType)) {
                        initHelp()
                    } else {
                        mUiHandler?.postDelayed(mDelayedStartDemoRunnable, AUTOMATE_START_DELAY)
                    }
                }
                ?.start()

        } else {
            // Otherwise the next hand move is scheduled after a short delay.
            mUiHandler?.postDelayed(mMoveHandRunnable, AUTOMATE_INITIAL_DELAY)
        }
    }

    /**
     * Picks MAX_MOVE targets by rejection sampling, one per horizontal band. With mPanelSize 600,
     * the bands run y 30–200, 200–400 and 400 to 600 minus half the hand height. A candidate needs
     * x of at least half the hand width, must lie over 0.2 of the panel (120 px) from the previous
     * point on some axis, and must pass isValidPixel at its shifted x. The loop repeats until each
     * band yields an accepted point.
     */
    private fun generateClickPoints() {
        if (!mHandPoints.isEmpty()) {
            mHandPoints.clear()
        }
        val random = Random()
        var previousX = mInitialHandXPos
        var previousY = mInitialHandYPos
        val buffer = (0.2f * mPanelSize).toInt()

        var i = 0

        while (i < MAX_MOVE) {
            val area = Rect()
            area.left = mMoveHandWidth / 2

            // give offset for top move
            area.top = if (i == 0) (0.05f * mPanelSize).toInt() else i * mPanelSize / MAX_MOVE

            area.right = mPanelSize - mMoveHandWidth
            area.bottom = if (i == MAX_MOVE - 1) mPanelSize - mMoveHandHeight / 2 else (i + 1) * mPanelSize / MAX_MOVE

            // nextInt covers 0 up to the band edge, and contains() then rejects anything above the
            // band or left of area.left.
            val newX = random.nextInt(area.right)
            val newY = random.nextInt(area.bottom)

            if (area.contains(newX, newY)) {
                val newHandXAfterTransform = (newX + 0.27f * mMoveHandWidth).toInt()
                if (Math.abs(previousX - newHandXAfterTransform) > buffer || Math.abs(previousY - newY) > buffer) {
                    if (isValidPixel(newHandXAfterTransform, newY)) {
                        mHandPoints.add(PointF(newX.toFloat(), newY.toFloat()))
                        mClickPoints.add(PointF(newHandXAfterTransform.toFloat(), newY.toFloat()))
                        previousX = newX.toFloat()
                        previousY = newY.toFloat()
                        i++
                    }
                }
            }
        }
    }

    private fun init() {
        // Panel side is 0.65 of the device height, e.g. 650 px for a height of 1000; the hand is
        // 12% of that, 78 px wide.
        mPanelSize = (0.7f * DeviceConfig.Height - 0.025f * DeviceConfig.Height * 2).toInt()
        mCorners = if (PackUtil.isCBPack(mPackType)) 0.06f * mPanelSize else 0f
        mMoveHandWidth = (0.12 * mPanelSize).toInt()
        mMoveHandHeight = LayoutParamsHelper.heightProportional(
            context, R.drawable.ic_baby_hand_final,
            mMoveHandWidth.toFloat()
        )
        mInitialHandXPos = mPanelSize / 2.0f
        mInitialHandYPos = 1.05f * mPanelSize

        //Color Palette
        val colorNames = getCBColorNames(R.array.CBColorNames)
        val colorExcl = getCBColorNames(R.array.CBColorNamesExcludes)
        // Drops every excluded name before the names are resolved to colors.
        colorNames.removeAll { el -> colorExcl.contains(el) }

        for (colorName in colorNames) {
            mColors.add(DrawableHelper.ColorResolver.colorFromName(context, colorName))
        }

        // The play button is a square 12.5% of the device height.
        requireView().findViewById<ImageView>(ViewIds.demo_play_btn).apply {
            LayoutParamsHelper.initParams(
                this,
                (DeviceConfig.Height * 0.125).toInt(),
                (DeviceConfig.Height * 0.125).toInt()
            )
        }

        requireView().findViewById<ImageView>(ViewIds.move_hand_img).let {
            LayoutParamsHelper.initParams(it, mMoveHandWidth, mMoveHandHeight)
        }
    }

    /**
     * Prefers the saved, already colored image and falls back to the blank one. Any failed load,
     * copy or scale returns early and leaves mCurrBitmap unchanged.
     */
    private fun initBitmap() {
        val bitmap = BitmapHelper.loadBitmap(
            if (obj.cbSavedPath != null) {
                obj.cbSavedPath
            } else {
                obj.cbBlankPath
            }
        )?.let {
            val bitmapClone = it.copy(Bitmap.Config.ARGB_8888, true) ?: return

            val colored = bitmapClone
                ?.let {
                    Bitmap.createScaledBitmap(
                        it,
                        mPanelSize,
                        mPanelSize,
                        true
                    )
                } ?: return

            // The overlay always comes from the blank image, so the lines stay on top of the
            // fills.
            val embossBitmap = BitmapHelper.loadBitmap(obj.cbBlankPath)
            val embossBitmapClone = embossBitmap?.copy(Bitmap.Config.ARGB_8888, true) ?: return
            val scaledBM = embossBitmapClone
                .let {
                    Bitmap.createScaledBitmap(
                        it,
                        mPanelSize,
                        mPanelSize,
                        true
                    )
                } ?: return

            // The colored image is drawn over white, so transparent areas read as Color.WHITE in
            // isValidPixel.
            mCurrBitmap = Bitmap.createBitmap(mPanelSize, mPanelSize, Bitmap.Config.ARGB_8888)?.also {
                val canvas = Canvas(it)
                canvas.drawColor(Color.WHITE)
                val paint = Paint().apply {
                    isAntiAlias = true
                    isDither = true
                }
                canvas.drawBitmap(colored, 0f, 0f, paint)
            }
            refreshBitmap(mCurrBitmap)

            // Set Bitmap Emboss here
            requireView().findViewById<ImageView>(ViewIds.emboss_img)?.setImageDrawable(roundedDrawable(scaledBM, mCorners))
            // Its pixels now live in mCurrBitmap.
            colored.recycle()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            // The host activity must implement Callback; otherwise attaching fails.
            callback = context as Callback
        } catch (e: ClassCastException) {
            throw ClassCastException("Should implement DemoLoadingFragment.Callback")
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Throws if the arguments or the item key are missing.
        if (!arguments?.containsKey("learn_activity_obj")!!) {
            throw NullPointerException("Should pass LearningItemObj")
        }
        obj = arguments?.getSerializable("learn_activity_obj") as LActCBObj
        mPackType = arguments?.getString("learn_pack_type")

        mTapMeNotClickedEver = PreferenceData.getInstance().getBooleanData("DemoFirstTime", true)
        mTapMeHelpEnabled = mTapMeNotClickedEver && PackUtil.isMixedPack(mPackType)
        // Called in onCreate, before any FloodFillTask can call CppMethodCall.floodFill.
        CppMethodCall.constructor()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        init()
    }

    /**
     * Adds a tap-me hand to hand_anim_parent and registers this fragment for its callback. The
     * hand is half the panel tall, e.g. 325 px for a 650 px panel, and sits near the center.
     * setHandAnimation takes y before x.
     */
    private fun initHelp() {
        val mContext = AppController.getInstance().applicationContext
        mTapMeHandView = CustomHandAnimation(mContext)
        requireView().findViewById<RelativeLayout>(ViewIds.hand_anim_parent)?.addView(mTapMeHandView)

        val handHeight = (0.5f * mPanelSize).toInt()
        val handWidth = LayoutParamsHelper.widthProportional(
            context,
            R.drawable.ic_baby_hand_final,
            handHeight
        )
        val actualHeightOfImage = handWidth

        val initialHandXPos = mPanelSize / 2 - 0.25f * handWidth
        val initialHandYPos = (mPanelSize / 2 - 0.05f * actualHeightOfImage).toInt()

        mTapMeHandView?.setHandAnimation(
            initialHandYPos.toInt(),
            initialHandXPos.toInt(),
            R.drawable.ic_baby_hand_final,
            handHeight
        )
        mTapMeHandView?.setFrameCalllBack(this@DemoCbFragment)
        mTapMeHandView?.setScaleAnimation(mTapMeHelpEnabled)
    }


    /**
     * A pixel can be filled only if it is not black, not exactly RGB 236,236,236, and is either
     * white or a palette color, so line pixels are rejected and colored ones can be refilled.
     */
    private fun isValidPixel(x: Int, y: Int): Boolean {
        // The bound check lets x equal the width; getPixel then throws IllegalArgumentException,
        // which the catch below turns into false.
        if (mCurrBitmap == null || mCurrBitmap!!.isRecycled
            || x > mCurrBitmap?.width ?: 0 || y > mCurrBitmap?.height ?: 0) {
            Logger.log(TAG, "isValidPixel:: mCurrBitmap is null or recycled")
            return false
        }
        var color: Int = Color.BLACK
        try {
            color = mCurrBitmap?.getPixel(x, y) ?: Color.BLACK
        } catch (e: IllegalArgumentException) {
            return false
        } catch (e: IllegalStateException) {
            return false
        }
        val r = color shr 16 and 0xff
        val g = color shr 8 and 0xff
        val b = color shr 0 and 0xff
        Logger.log(TAG, "isValidPixel:: Color.BLACK -> ${color == Color.BLACK}")
        Logger.log(TAG, "isValidPixel:: getRgbSameLessThan100 !rgb236 ${r != 236 || g != 236 || b != 236}")
        Logger.log(TAG, "isValidPixel:: getRgbSameLessThan100 Color.WHITE ${color == Color.WHITE}")
        Logger.log(TAG, "isValidPixel:: getRgbSameLessThan100 contains mColors ${mColors.contains(color)}")

        return !(color == Color.BLACK || !(r != 236 || g != 236 || b != 236)) && (color == Color.WHITE || mColors.contains(
                    color
                ))
    }

    /**
     * Euclidean distance truncated to Int, e.g. from (0,0) to (30,40) it is 50.
     */
    private fun distance(oldX: Float, oldY: Float, x: Float, y: Float): Int {
        return sqrt(Math.pow(abs(x - oldX).toDouble(), 2.0) + Math.pow(
            abs(y - oldY).toDouble(),
            2.0
        )).toInt()
    }

    /**
     * Inner class, so it holds the fragment. It checks for cancellation before and after the fill,
     * and passes Color.BLACK and 90 as the remaining fill arguments.
     */
    @SuppressLint("StaticFieldLeak")
    inner class FloodFillTask(val point: PointF, val color: Int) :
        AsyncTask<Void, Bitmap, Bitmap>() {

        override fun doInBackground(vararg voids: Void): Bitmap? {
            return if (isCancelled) {
                null
            } else {
                CppMethodCall.floodFill(
                    this@DemoCbFragment.mCurrBitmap,
                    point.x.toInt(),
                    point.y.toInt(),
                    color,
                    Color.BLACK,
                    90
                )
                if (isCancelled) {
                    null
                } else this@DemoCbFragment.mCurrBitmap
            }
        }

        /**
         * Only a live, uncancelled result continues the chain; otherwise automate is not called
         * and the round stops.
         */
        override fun onPostExecute(updatedBitmap: Bitmap?) {
            if (!isCancelled && updatedBitmap != null && !(updatedBitmap?.isRecycled == true)) {
                this@DemoCbFragment.refreshBitmap(updatedBitmap)
                this@DemoCbFragment.automate()
            }
        }
    }

    /**
     * Both layers use mCorners, so the white background matches the rounded image.
     */
    private fun refreshBitmap(bitmap: Bitmap?) {
        requireView().findViewById<ImageView>(ViewIds.img)?.background =
            DrawableFactory.roundedBackground(Color.WHITE, mCorners.toInt())
        requireView().findViewById<ImageView>(ViewIds.img)?.setImageDrawable(roundedDrawable(bitmap, mCorners)
        )
    }

    private fun roundedDrawable(bitmap: Bitmap?, corners: Float): RoundedBitmapDrawable {
        return RoundedBitmapDrawableFactory.create(resources, bitmap).apply {
            cornerRadius = corners
        }
    }

    /**
     * Starts the demo each time the fragment starts; onStop stops it.
     */
    override fun onStart() {
        super.onStart()
        startDemo()
    }

    /**
     * resetUI comes first, so every start reloads the image and discards earlier fills. A saved
     * image is shown as it is, without automation.
     */
    private fun startDemo() {
        resetUI()
        if (mTapMeHelpEnabled) {
            initHelp()
        } else {
            stopDemo()
            if (obj.cbSavedPath != null) {
               return
            }
            generateClickPoints()
            automate()
        }
    }

    /**
     * In hint mode it removes the tap-me hand and turns help off, so the next startDemo automates.
     * Otherwise it clears the targets and cancels the hand animation, posted runnables and the
     * pending fill.
     */
    private fun stopDemo() {
        if (mTapMeHelpEnabled && mTapMeHandView != null) {
            mTapMeHandView?.animate()?.cancel()
            requireView().findViewById<RelativeLayout>(ViewIds.hand_anim_parent)?.removeView(mTapMeHandView);
            mTapMeHelpEnabled = false
        } else {
            mTapMeHandView?.let { requireView().findViewById<RelativeLayout>(ViewIds.hand_anim_parent)?.removeView(it) }
            mClickPoints.clear()
            mHandPoints.clear()
            requireView().findViewById<ImageView>(ViewIds.move_hand_img)?.animate()?.cancel()
            mUiHandler?.removeCallbacks(mMoveHandRunnable)
            mUiHandler?.removeCallbacks(mDelayedStartDemoRunnable)
            floodFillTask?.cancel(true)
        }
    }

    /**
     * Moves the hand back to its start and makes it visible again after the end-of-round fade.
     */
    private fun resetUI() {
        initBitmap()
        mCurrClickPointPos = 0
        requireView().findViewById<ImageView>(ViewIds.move_hand_img)?.x = mInitialHandXPos
        requireView().findViewById<ImageView>(ViewIds.move_hand_img)?.y = mInitialHandYPos
        requireView().findViewById<ImageView>(ViewIds.move_hand_img)?.alpha = 1f
    }

    override fun onStop() {
        super.onStop()
        stopDemo()
    }

    /**
     * Clearing mColors is safe because onViewCreated runs init again and refills it.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        if (mCurrBitmap != null && !mCurrBitmap!!.isRecycled) {
            mCurrBitmap?.recycle()
        }
        mColors.clear()
        mHandPoints.clear()
        mClickPoints.clear()
    }

    override fun refresh(`object`: Any?) {
        if (`object` is LActCBObj) {
            obj = `object`
            startDemo()
        }
    }

    /**
     * CustomHandAnimation callback: stopDemo first turns off hint mode, so startDemo then runs the
     * automated demo.
     */
    override fun docontinousAnimWithDelay() {
        stopDemo()
        startDemo()
    }

    private fun getCBColorNames(arrayName: Int): ArrayList<String> {
        val strings = resources.getStringArray(arrayName)
        // Returns a mutable copy, so init's removeAll can change it.
        return ArrayList(Arrays.asList(*Arrays.copyOf(strings, strings.size)))
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_learn_demo_cb_v2, container, false)
    }

    companion object {

        const val TAG = "DemoCBFragment"
        /**
         * Number of fills per round and of horizontal bands in generateClickPoints.
         */
        const val MAX_MOVE = 3
        /**
         * Delays in milliseconds before the next hand move and before a new round.
         */
        const val AUTOMATE_INITIAL_DELAY = 100L
        const val AUTOMATE_START_DELAY = 100L

        /**
         * actType is stored with putSerializable and read back in onCreate with getString, which
         * works because a String is Serializable.
         */
        fun getInstance(obj: LActCBObj, actType: String = ""): DemoCbFragment {
            val fragment = DemoCbFragment()
            val args = Bundle(1).apply {
                putSerializable("learn_activity_obj", obj)
                putSerializable("learn_pack_type", actType)
            }
            fragment.arguments = args
            return fragment
        }
    }
}
