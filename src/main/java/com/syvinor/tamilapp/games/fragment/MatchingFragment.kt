package com.syvinor.tamilapp.games.fragment

import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import androidx.core.content.ContextCompat

import com.syvinor.tamilapp.R
import com.syvinor.tamilapp.customview.CircleImageLayout
import com.syvinor.tamilapp.games.Utility.ParticleEffects
import com.syvinor.tamilapp.games.Utility.SoundPlayer
import com.syvinor.tamilapp.games.Utility.StarRatingLogic
import com.syvinor.tamilapp.games.Utility.TypewriterTextView
import com.syvinor.tamilapp.games.activity.MatchingGameActivity
import com.syvinor.tamilapp.learning.customview.HandHelpLineView
import com.syvinor.tamilapp.learning.util.ActivityScreenshots
import com.syvinor.tamilapp.manager.AssetFileManager
import com.syvinor.tamilapp.manager.LayoutParamsHelper
import com.syvinor.tamilapp.service.SoundService
import com.syvinor.tamilapp.utility.PreferenceData


import logging.Logger

import org.json.JSONObject

import ui.resources.ViewIds

import java.util.Collections

/**
 * Medium level of the matching game (MatchingMediumFragment adds the match sequence). The
 * level's images stand in coloured circles in the top row and their dark shadows in a shuffled
 * row below. The child draws a line from an image down to its shadow; a right match colours the
 * shadow and plays the sequence (CenterAnimStartListener -> MoveWordListener ->
 * ResumeGameListener), after which the word is typed over the circle. A help line shows the first
 * move until the child has made a match once ("help_line" preference).
 */
open class MatchingFragment : MatchingLevelFragment(), View.OnTouchListener {

    var mBackEnable = true
    /** True while a match sequence plays; the circles take no touches then. */
    var onVerify = false
    private var isDrawing = false

    /** Shadows matched so far, in order; i is the one whose sequence plays. */
    var mTouchedShadowObjectList: ArrayList<CircleImageLayout>? = ArrayList()
    var i = 0

    private var mVisibleObjectList: ArrayList<CircleImageLayout> = ArrayList()
    private var mShadowObjectList: ArrayList<CircleImageLayout> = ArrayList()
    private var mColors: JSONObject = JSONObject()

    private var mDragLine: DragLineView? = null
    private var mHelpLine: HandHelpLineView? = null

    /**
     * Adds to the level data the circle colours: the game's colorDetails, a JSON object keyed by
     * image name whose values are JSON text with a "coloCode".
     */
    override fun getTotalImages() {
        super.getTotalImages()
        try {
            if (!gameObj?.colorDetails.isNullOrEmpty()) {
                mColors = JSONObject(gameObj!!.colorDetails!!)
            }
        } catch (e: Exception) {
            Logger.error("MatchingFragment", "colorDetails: " + e.message)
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
    override fun Initialize(z: Boolean, z2: Boolean) {
        try {
            startLevel(z, z2)
            mTouchedShadowObjectList?.clear()
            i = 0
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
     * Stars of a won level from the wrong lines: up to 4 gives 3 stars, 5 or 6 gives 2, more
     * gives 1.
     */
    override fun mStarLogic(failedCount: Int): Int {
        return when {
            failedCount <= 4 -> 3
            failedCount <= 6 -> 2
            else -> 1
        }
    }

    override fun leftEarlyStars(): Int = StarRatingLogic.starFailureLogicMedium(mCorrectCount)

    override fun clearTouchState() {
        mDragLine = null
        mHelpLine = null
        isDrawing = false
        mBackEnable = true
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
