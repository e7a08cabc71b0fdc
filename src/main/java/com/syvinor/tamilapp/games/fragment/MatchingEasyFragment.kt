package com.syvinor.tamilapp.games.fragment

import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.Rect
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.RelativeLayout

import com.syvinor.tamilapp.R
import com.syvinor.tamilapp.games.Utility.ParticleEffects
import com.syvinor.tamilapp.games.Utility.SoundPlayer
import com.syvinor.tamilapp.games.Utility.StarRatingLogic
import com.syvinor.tamilapp.games.Utility.TypewriterTextView
import com.syvinor.tamilapp.games.activity.MatchingGameActivity
import com.syvinor.tamilapp.learning.util.ActivityScreenshots
import com.syvinor.tamilapp.manager.AssetFileManager
import com.syvinor.tamilapp.manager.LayoutParamsHelper
import com.syvinor.tamilapp.service.SoundService


import logging.Logger

import ui.resources.ViewIds

import java.util.Collections

/**
 * Easy level of the matching game. The level's images stand in a row at the top, their tinted
 * shadows in a shuffled row below, and there is no timer. Dragging an image onto its own shadow
 * colours the shadow and plays the match sequence (MatchShakeAnimListener ->
 * CharacterSequenceAnimListener -> TranslateAnimListener); the level is won when every image has
 * found its shadow. Stars come from the number of wrong drops.
 */
class MatchingEasyFragment : MatchingLevelFragment(), View.OnTouchListener {

    @JvmField
    var mBackEnable = true
    var isTouchable = true
    var isDragging = false
    private var isAnimPlaying = false

    private var mVisibleObjectList: ArrayList<ImageView> = ArrayList()
    private var mShadowObjectList: ArrayList<ImageView> = ArrayList()

    private var touchedView: View? = null
    private var currentX = 0f
    private var currentY = 0f
    private var onDownX = 0f
    private var onDownY = 0f
    private var mActivePointer = 0

    /**
     * Builds a level: picks its images, lays out the two rows and pops the cards in one by one.
     * z is true for the first round and for replays, z2 only for the very first round.
     */
    override fun Initialize(z: Boolean, z2: Boolean) {
        try {
            startLevel(z, z2)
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
     * Stars of a won level from the wrong drops: up to 3 gives 3 stars, 4 or 5 gives 2, more
     * gives 1.
     */
    override fun mStarLogic(failedCount: Int): Int {
        return when {
            failedCount <= 3 -> 3
            failedCount <= 5 -> 2
            else -> 1
        }
    }

    override fun leftEarlyStars(): Int = StarRatingLogic.starFailureLogicEasy(mCorrectCount, mMatchFailedCount)

    override fun clearTouchState() {
        isDragging = false
        isTouchable = true
        mBackEnable = true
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
