/*
 * Plays a looping, self-running demonstration of a card mini-game inside a RelativeLayout: a hand
 * image moves to one card and then to its partner, the pair is revealed with a particle effect,
 * and the board shrinks away and is rebuilt. setAttributes stores the AnimProperty and calls
 * createAnimView, which lays out cards for the type code, picks the demo pair and parks the hand;
 * the end of the scale-in animation starts the hand through setAnimation. The steps then chain
 * through three listener paths: the hand animator, the anim1/anim2 flip halves for memory cards,
 * and HandHelpLineView's onAnimEnd for the medium matching game. Each path ends by posting
 * createView, whose shrink animation leads back to createAnimView, while isDemoStopped, set by
 * clearHandler, breaks the loop. A separate countdown text can be added with startTimer or
 * startMemoryTimer and removed with clearCounter.
 */
package com.syvinor.tamilapp.learning.customview

import android.animation.Animator
import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.os.CountDownTimer
import android.os.Handler
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import android.view.animation.ScaleAnimation
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.Keep
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.widget.TextViewCompat
import com.syvinor.tamilapp.R
import com.syvinor.tamilapp.customview.CircleImageLayout
import com.syvinor.tamilapp.customview.CustomTextView
import com.syvinor.tamilapp.games.Utility.ParticleEffects
import com.syvinor.tamilapp.learning.manager.LearningConstants
import com.syvinor.tamilapp.learning.model.LGameItems
import com.syvinor.tamilapp.manager.AssetFileManager
import com.syvinor.tamilapp.manager.DisplayHelper
import com.syvinor.tamilapp.manager.LayoutParamsHelper
import com.syvinor.tamilapp.utility.DeviceConfig
import com.syvinor.tamilapp.utility.GeneralUtils
import com.syvinor.tamilapp.utility.TamilFontEncoding
import logging.Logger
import java.io.File
import java.util.Random
import java.util.concurrent.TimeUnit
import org.json.JSONObject

/**
 * Implements three listener interfaces so one instance receives hand animator ends, help-line ends
 * and view animation ends; several callbacks share a name, so the parameter type (Animator versus
 * Animation) decides which one runs.
 */
class LearningAnimView : RelativeLayout,
    Animator.AnimatorListener,
    HandHelpLineView.AnimationEndListener,
    Animation.AnimationListener {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)


    /**
     * Set by setAttributes; nearly every method force-unwraps it, so setAttributes must run before
     * createAnimView or any layout step.
     */
    private var animProperty: AnimProperty? = null

    /**
     * Per-card top and left positions in layout pixels, indexed in the same order as mImageArray
     * and mImages; reallocated to mTotal entries by each createAnimView.
     */
    private var mImageTop: IntArray? = null
    private var mImageLeft: IntArray? = null

    /**
     * Size of one card, recomputed by each game's builder before arrangeImages reads it.
     */
    private var mImageWidth: Int = 0
    private var mImageHeight: Int = 0

    private var mHandWidth: Int = 0
    private var mHandHeight: Int = 0

    /**
     * Row start offset and top of the first row, left over from the last arrangeImages pass.
     */
    private var mTempLeft: Int = 0
    private var mTempTop: Int = 0

    /**
     * Phase flag for the demo: false while the hand heads for the first card, true once the first
     * card has been handled; the listener callbacks branch on it and flip it back.
     */
    private var isFirstCardClicked: Boolean = false
    /**
     * Handler created in setAttributes; used to post and remove the createView restart.
     */
    private var handler: Handler? = null
    /**
     * Set by clearHandler; the restart and callback paths check it so a stopped demo does not
     * rebuild itself.
     */
    private var isDemoStopped: Boolean = false
    /**
     * Card views in layout order: plain ImageViews for types 0 and 3, CircleImageLayout for type
     * 1, RelativeLayout containers for type 2; the casts in the callbacks rely on this per type.
     */
    private var mImageArray: ArrayList<Any>? = ArrayList()
    /**
     * Only filled by the medium game, so onAnimEnd can find a card's index and reset its color.
     */
    private var imageViewCollection: ArrayList<CircleImageLayout>? = ArrayList()

    private var mHandImage: ImageView? = null

    /**
     * The demo pair chosen in setAnimatingView; typed Any because the concrete view class differs
     * by game type.
     */
    private var toAnimView: Any? = null
    private var fromAnimView: Any? = null

    /**
     * Memory-card flip halves loaded in memoryGameView: anim1 (to_middle) turns the back away,
     * anim2 (from_middle) turns the face in; onAnimationEnd tells them apart by identity.
     */
    private var anim1: Animation? = null
    private var anim2: Animation? = null

    /**
     * Face backgrounds for flipped memory cards; the Txt variant is used when the card carries a
     * word rather than a single character.
     */
    private var mWhiteToSetTxt: Drawable? = null
    private var mWhiteToSet: Drawable? = null

    /**
     * True when the chosen first card's entry is not a single character; selects mWhiteToSetTxt
     * over mWhiteToSet for both flipped cards.
     */
    var txtImage: Boolean = false

    /**
     * When true, the end of the board's scale-in animation does not start the hand demo.
     */
    var isHandAnimPlaying: Boolean = false

    /**
     * Layout positions of the target and source cards, copied from mImageLeft and mImageTop in
     * setAnimatingView.
     */
    private var toX: Int = 0
    private var toY: Int = 0

    private var fromX: Int = 0
    private var fromY: Int = 0

    /**
     * Handler and runnable for the countdown text; both are released by clearCounter.
     */
    private var mHandler: Handler? = null
    private var runnableTask: CountdownRunnable? = null
    var timerText: CustomTextView? = null

    /**
     * Notified after each rebuild of the board, once the shrink animation has ended.
     */
    private var mListener: DemoGameListener? = null

    interface DemoGameListener {
        fun onDemoGameViewCreate()
    }

    /**
     * Listener for the shrink animation started by createView; on its end the board is rebuilt
     * from the same AnimProperty and the listener is told, unless the demo was stopped in the
     * meantime.
     */
    inner class ViewCreateCallback : Animation.AnimationListener {
        override fun onAnimationRepeat(animation: Animation?) {
        }

        override fun onAnimationEnd(animation: Animation?) {
            if (isDemoStopped) return
            createAnimView()
            mListener?.onDemoGameViewCreate()

        }

        override fun onAnimationStart(animation: Animation?) {
        }
    }

    fun setListener(mListener: DemoGameListener) {
        this.mListener = mListener
    }

    // Computes the left/top position of every card in two rows
    private fun arrangeImages(scale: Float) {
        // Cards are numbered row by row: counter runs across both rows, so row 0 holds the first
        // count indices and row 1 continues from there. Example for type 0 with width 1000, height
        // 500 and mTotal 4: cards are 200, each row holds 2, free width is 600, padding 600 * 0.25
        // = 150, one gap, so mTempLeft = (600 - 150) / 2 = 225 and the lefts are 225 and 575,
        // leaving 225 on each side.
        var counter = 0

        for (j in 0..1) {



            // Skips the second row once all mTotal slots have been filled.
            if (counter < animProperty!!.mTotal) {
                val isMatchingGameHard = animProperty?.type == 3
                // For type 3 the second row holds one card more than the first, e.g. mTotal 5
                // gives rows of 2 and 3.
                val count = if (isMatchingGameHard) (animProperty!!.mTotal / 2) +
                        j else animProperty!!.mTotal / 2

                // Space between neighbouring cards: the row's unused width times scale.
                val padding =
                    if (j != 0 && animProperty?.type == 3
                    ) (animProperty!!.width -
                            (mImageWidth * ((animProperty!!.mTotal / 2) + 1))) * scale else
                        (animProperty!!.width - (mImageWidth * (animProperty!!.mTotal / 2))) * scale
                // The same unused width without the scale; what remains after the gaps is split
                // evenly to the left and right of the row.
                val scalePadding =
                    if (j != 0 && animProperty?.type == 3
                    ) (animProperty!!.width - (mImageWidth *
                            (animProperty!!.mTotal / 2 + 1))).toFloat() else
                        (animProperty!!.width - (mImageWidth * (animProperty!!.mTotal / 2))).toFloat()
                // Number of gaps between the cards of this row, one less than its card count.
                val gap = if (j != 0 && animProperty?.type == 3
                ) (animProperty!!.mTotal / 2)
                else (animProperty!!.mTotal / 2) - 1

                mTempLeft = ((scalePadding - padding * gap) / 2).toInt()
                // Centers the two rows plus a gap of 15% of a card height between them, e.g. (500
                // - 400 - 30) / 2 = 35 for 200-pixel cards in a 500-pixel view.
                mTempTop = ((animProperty!!.height - mImageHeight * 2 -
                        (mImageHeight * 0.15f)) / 2).toInt()

                for (i in 0 until count) {
                    mImageLeft!![counter] = (mImageWidth * i + padding * i + mTempLeft).toInt()
                    // The memory game adds a further card height / 19.5 between its rows on top of
                    // the 1.15 step; other types step down by 1.15 card heights, so with the
                    // numbers above row 1 starts at 230 + 35 = 265.
                    if (animProperty?.type == 2) {
                        mImageTop!![counter] = (mImageHeight * 1.15f * j + mTempTop + (mImageHeight /
                                19.5f) * j).toInt()
                    } else {
                        mImageTop!![counter] = (mImageHeight * 1.15f).toInt() * j + mTempTop
                    }
                    counter++
                }

            }
        }
    }

    /**
     * Rebuilds the board from scratch, both for the first setup and for every loop of the demo.
     * Removing all views and clearing both collections first keeps indices in mImageArray aligned
     * with mImageTop, mImageLeft and mImages.
     */
    fun createAnimView() {
        removeAllViews()
        isDemoStopped = false
        isFirstCardClicked = false
        mImageArray?.clear()
        imageViewCollection?.clear()
        visibility = View.INVISIBLE
        mImageTop = IntArray(animProperty!!.mTotal)
        mImageLeft = IntArray(animProperty!!.mTotal)
        // The hand is added before the cards, so each builder later calls bringToFront on it to
        // draw it above them.
        setHandImage()
        Logger.log("LearningAnimView", "createAnimView" + animProperty?.type)
            // 0: matching easy, 1: matching medium, 2: memory game, 3: matching hard
            when (animProperty?.type) {
                0 -> {
                    matchingGameEasyAndHardView()
                }
                1 -> {
                    matchingGameMediumView()
                }
                2 -> {
                    memoryGameView()
                }
                3 -> {
                    matchingGameEasyAndHardView()
                }
            }




        }

    /**
     * Drops any animation still on the card before attaching and starting the given flip half,
     * whose end is reported to this view's onAnimationEnd(Animation).
     */
    private fun mCardAnimation(viewToAnimate: ViewGroup, mAnim: Animation) {
        viewToAnimate.clearAnimation()
        viewToAnimate.animation = mAnim
        viewToAnimate.startAnimation(mAnim)
    }

    //Matching Game - Easy and Hard view
    private fun matchingGameEasyAndHardView() {
        // Cards are square, each 40% of the view height (height / 2.5); hard matching uses a
        // smaller gap scale because its second row holds an extra card.
        mImageHeight = ((animProperty!!.height / 2.5f).toInt())
        mImageWidth = mImageHeight
        val isMatchingGameHard = animProperty?.type == 3
        val scale = if (isMatchingGameHard) 0.15f else 0.25f
        arrangeImages(scale)
        for (i in 0 until animProperty!!.mTotal) {
            val mImage = ImageView(context)
            addView(mImage)
            mImage.setImageDrawable(
                AssetFileManager
                    .getDrawableFromFolder(animProperty!!.mImages[i],
                        animProperty!!.mItemDetails?.mImagePath!!)
            )
            // Cards from index 2 onward are tinted with a solid color over their opaque pixels, so
            // they show as silhouettes until the matched target's filter is cleared in
            // onAnimationEnd.
            if (i > 1) {
                when (animProperty?.type) {
                    0 -> {
                        mImage.setColorFilter(
                            Color.parseColor("#500e85"),
                            PorterDuff.Mode.SRC_ATOP
                        )
                    }
                    3 -> {
                        mImage.setColorFilter(
                            Color.parseColor("#1831cf"),
                            PorterDuff.Mode.SRC_ATOP
                        )}
                }
            }
            // The ImageView itself is the card entry, which is why the type 0 and 3 callbacks cast
            // toAnimView and fromAnimView to ImageView.
            mImageArray?.add(mImage)
            LayoutParamsHelper.setRelativeLayoutParams(
                mImage,
                mImageWidth,
                mImageWidth,
                mImageLeft!![i],
                mImageTop!![i]
            )
        }
        // Same finishing sequence in every builder: start the scale-in (its end launches the
        // hand), choose the demo pair, then park the hand at the horizontal center on the bottom
        // edge (y equals the full height).
        showView()
        setAnimatingView()
        val oneCardSpace = (animProperty!!.width / 2) - (mHandWidth / 2)
        val heightDivider = animProperty!!.height
        setHandView(oneCardSpace.toFloat(), heightDivider.toFloat())
    }


    //Matching Game - Medium view
    private fun matchingGameMediumView() {
        mImageHeight = ((animProperty!!.height / 2.5f).toInt())
        mImageWidth = mImageHeight
        arrangeImages(0.25f)
        // The picture fills 70% of the circle and is centered by equal margins, e.g. a 200-pixel
        // card gives a 140-pixel picture with 30-pixel margins.
        val newImageSize = (mImageWidth * 0.7).toInt()
        val marginSize = (mImageWidth / 2) - (newImageSize / 2)
        // colorDetails is a JSON object keyed by card entry; each value is JSON text whose
        // coloCode field holds the card's color. The parsed object is kept in shortcutList so
        // onAnimEnd can look the color up again.
        shortcutList = JSONObject(animProperty?.colorDetails.toString())
        for (i in 0 until animProperty!!.mTotal) {
            val mImage: Int
            // Entries without a color fall back to the app's primary color.
            if(shortcutList.has(animProperty?.mImages!![i])){
                val colorDetails = JSONObject(shortcutList.getString(
                    animProperty?.mImages!![i]).toString())
                mImage = Color.parseColor(colorDetails.getString("coloCode"))
            }else{
                mImage = ContextCompat.getColor(context, R.color.primary_color)
            }


            // Cards from index 2 onward start in a dark fill with setBlackColor; the others show
            // their own color. onAnimEnd restores the target's color once it is matched.
            val baseView = if (i > 1) CircleImageLayout(
                context,
                mImageWidth,
                mImageWidth, Color.parseColor("#3b0058"), true
            )else CircleImageLayout(
                context,
                mImageWidth,
                mImageWidth, mImage, true
            )
            addView(baseView)
            imageViewCollection?.add(baseView)
            if (i > 1) baseView.setBlackColor()
            baseView.setImageDraw(AssetFileManager.getDrawableFromFolder(animProperty!!.mImages[i],
                animProperty!!.mItemDetails?.mImagePath!!))
            mImageArray!!.add(baseView)
            // Child 1 of the circle layout is sized as the picture slot; onAnimEnd likewise treats
            // child 1 as the ImageView whose filter it clears.
            LayoutParamsHelper.setRelativeLayoutParams(
                baseView.getChildAt(1),
                newImageSize,
                newImageSize,
                marginSize,
                marginSize
            )
            LayoutParamsHelper.setRelativeLayoutParams(
                baseView,
                mImageWidth,
                mImageWidth,
                mImageLeft!![i],
                mImageTop!![i]
            )
        }
        showView()
        setAnimatingView()
        val oneCardSpace = (animProperty!!.width / 2) - (mHandWidth / 2)
        val heightDivider = animProperty!!.height
        setHandView(oneCardSpace.toFloat(), heightDivider.toFloat())
    }

    //Hand start After the 1st Card pressed
    private fun matchingGameStartDrag() {
        // Marks the second phase, so when the hand's move (listener this) ends, onAnimationEnd
        // finishes the match instead of calling this again. The hand goes to the target card's
        // center, and the dragged card is reset to its start position and moved to the target's
        // position over the same 2000 ms, so card and hand travel together.
        isFirstCardClicked = true
        mHandImage?.animate()
            ?.translationX((toX + mImageWidth / 2).toFloat())
            ?.translationY(((toY + mImageHeight / 2).toFloat()))
            ?.setDuration(2000)
            ?.setListener(this)
            ?.start()

        (fromAnimView as ImageView).x = fromX.toFloat()
        (fromAnimView as ImageView).y = fromY.toFloat()
        (fromAnimView as ImageView).animate()
            .x(toX.toFloat())
            .y(toY.toFloat())
            .setDuration(2000)
            .start()
    }


    /**
     * Parsed color map of the medium game, filled in matchingGameMediumView and read by onAnimEnd.
     */
    var shortcutList: JSONObject = JSONObject()
    /**
     * Builds the face-down memory cards. Card art comes from a per-item folder under the learning
     * directory, with a subfolder for MEDIUM, EXTREME, EASY or HARD; any other gameType uses the
     * Android folder itself.
     */
    private fun memoryGameView() {
        // Both flip halves report to this view, whose onAnimationEnd(Animation) drives the reveal
        // steps.
        anim1 = AnimationUtils.loadAnimation(context, R.anim.to_middle)
        anim1?.setAnimationListener(this)
        anim2 = AnimationUtils.loadAnimation(context, R.anim.from_middle)
        anim2?.setAnimationListener(this)

        var texturePath =
            LearningConstants.getLearningDir(context).toString() +
                    File.separator + animProperty?.id + "/Assets//Android/"
        when (animProperty?.gameType) {
            "MEDIUM" -> {
                texturePath += "MEDIUM/"
            }
            "EXTREME" -> {
                texturePath += "EXTREME/"
            }
            "EASY" -> {
                texturePath += "EASY/"
            }
            "HARD" -> {
                texturePath += "HARD/"
            }
        }

        // CardBack.png is preferred for the back and CardBg.png used otherwise; the faces fall
        // back to bundled drawables when CardEmpty2.png or CardEmpty1.png is missing.
        val mBackDrawable: Drawable? = if(File("${texturePath}CardBack.png").exists()) {
            Drawable.createFromPath("${texturePath}CardBack.png")
        }else{
            Drawable.createFromPath("${texturePath}CardBg.png")
        }
        mWhiteToSet = if(File("${texturePath}CardEmpty2.png").exists()) {
            Drawable.createFromPath("${texturePath}CardEmpty2.png")
        }else{
            ResourcesCompat.getDrawable(resources, R.drawable.memory_whitecard_shadow, null)
        }
        mWhiteToSetTxt = if(File("${texturePath}CardEmpty1.png").exists()) {
            Drawable.createFromPath("${texturePath}CardEmpty1.png")
        }else{
            ResourcesCompat.getDrawable(resources, R.drawable.memory_whitecard_txt, null)
        }
        // Boards of 12 or more cards and devices with DeviceRatio below 1.5 get a larger divider,
        // hence smaller cards; e.g. height 500, 8 cards and ratio 1.6 give 500 / 2.3 = 217.
        var divider = if (animProperty!!.mTotal >= 12)
            2.8f else 2.3f
        if (DeviceConfig.DeviceRatio < 1.5) {
            divider = if (animProperty!!.mTotal >= 12)
                3.0f else 2.5f
        }
        mImageHeight = (animProperty!!.height / divider).toInt()
        // Card width scales the card height by the ratio of the two sizes GeneralUtils reports for
        // the back drawable.
        mImageWidth = (mImageHeight.toFloat() / GeneralUtils.setDrawableHeight(mBackDrawable) *
                GeneralUtils.setDrawableWidth(mBackDrawable)).toInt()
        arrangeImages(0.15f)

        val rootLayoutSize = mImageWidth
        // Each card is a RelativeLayout whose child 0 is the picture and child 1 the caption;
        // onAnimationEnd reveals them by those indices, so the add order must stay.
        for (i in 0 until animProperty!!.mTotal) {
            val rootLayout = RelativeLayout(context)
            addView(rootLayout)
            rootLayout.background = mBackDrawable

            val mImage = ImageView(context)
            rootLayout.addView(mImage)
            val charText = CustomTextView(context)
            rootLayout.addView(charText)

            val imageDrawable =  AssetFileManager.getDrawableFromFolder(
                animProperty!!.mImages[i],
                animProperty!!.mItemDetails?.mImagePath!!)
            // Picture and caption stay hidden while the card shows its back and become visible
            // after the first flip half.
            mImage.visibility = View.GONE
            mImage.setImageDrawable(imageDrawable)
            mImageArray?.add(rootLayout)

            val imageWidth: Int
            val imageHeight: Int
            // The picture's longer side is fitted to card size / 1.9 and the other side follows
            // the picture's own ratio; e.g. a 400 x 200 picture on a 162-pixel-wide card becomes
            // 85 x 42.
            if (imageDrawable!!.intrinsicWidth > imageDrawable.intrinsicHeight) {
                // If image width is bigger than height
                imageWidth = (mImageWidth / 1.9f).toInt()
                imageHeight = (imageWidth / imageDrawable.intrinsicWidth.toFloat()
                        * imageDrawable.intrinsicHeight).toInt()
            } else {
                // If image height is bigger than width
                imageHeight = (mImageHeight / (1.9f)).toInt()
                imageWidth = (imageHeight / imageDrawable.intrinsicHeight.toFloat()
                        * imageDrawable.intrinsicWidth).toInt()
            }
            charText.visibility = View.GONE
            // Single-character entries get a blank caption; otherwise the entry itself is shown
            // beneath the picture.
            if (TamilFontEncoding.isSingleCharacter(animProperty!!.mImages[i]))
                charText.text = " "
            else
                charText.text = animProperty!!.mImages[i]
            // Caption size is a fraction of 30% of the card height, chosen by difficulty, word
            // length and tablet check; e.g. a 217-pixel card with a short MEDIUM word on a phone
            // gives 217 * 0.3 * 0.35 = 22.8 px. HARD and EXTREME switch to the long-word size
            // above 4 characters, the others above 5.
            val textLength = mImageHeight * 0.3f
            val text =  animProperty!!.mImages[i].length
            when (animProperty?.gameType) {
                "HARD", "EXTREME" -> {
                    if (text > 4) {
                        if(DisplayHelper.isTablet()){
                            charText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textLength * 0.2f)
                        }else{
                            // Unlike the other branches, this phone size is based on 18% of the
                            // card height rather than on textLength.
                            charText.setTextSize(TypedValue.COMPLEX_UNIT_PX,(mImageHeight * (0.18f)) * 0.235f)
                        }

                    } else {
                        if(DisplayHelper.isTablet()){
                            charText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textLength *(0.25f))
                        }else{
                            charText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textLength * (0.35f))
                        }


                    }
                }
                "MEDIUM" -> {
                    if (text > 5) {
                        if(DisplayHelper.isTablet()){
                            charText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textLength * 0.2f)
                        }else{
                            charText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textLength * 0.235f)
                        }

                    } else {
                        if(DisplayHelper.isTablet()){
                            charText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textLength * (0.25f))
                        }else{
                            charText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textLength * (0.35f))
                        }

                    }
                }
                else -> {
                    if (text > 5) {
                        if(DisplayHelper.isTablet()){
                            charText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textLength * 0.18f)
                        }else{
                            charText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textLength * 0.235f)
                        }

                    } else {
                        if(DisplayHelper.isTablet()){
                            charText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textLength * (0.25f))
                        }else{
                            charText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textLength * (0.35f))
                        }

                    }
                }
            }

            // The caption sits along the bottom of the card, 95% of its width and 20% of its
            // height.
            LayoutParamsHelper.addRule(charText, RelativeLayout.ALIGN_PARENT_BOTTOM)
            LayoutParamsHelper.setRelativeLayoutParams(
                charText, (mImageWidth * (0.95)).toInt(), (mImageHeight * 0.2).toInt(), 0, 0, 0,
                (mImageHeight * 0.2 * 0.2).toInt(), RelativeLayout.CENTER_IN_PARENT
            )
            // Captions longer than 9 characters may wrap onto two lines.
            if (charText.text.length > 9) {
                charText.maxLines = 2
            } else {
                charText.maxLines = 1
            }
            charText.gravity = Gravity.CENTER_HORIZONTAL
            charText.textAlignment = TextView.TEXT_ALIGNMENT_CENTER
            charText.setTextColor(Color.parseColor("#ffffff"))
            charText.maxLines = if (charText.text.length > 9) 2 else 1
            charText.typeface = Typeface.defaultFromStyle(Typeface.BOLD)


            // The picture is centered horizontally; its offset is mImageHeight / 1.12 / 2 minus
            // half its height, e.g. a 217-pixel card and a 114-pixel picture give 96 - 57 = 39.
            LayoutParamsHelper.setRelativeLayoutParams(mImage, imageWidth, imageHeight,  0,
                (mImageHeight / (1.12f) / 2).toInt() - imageHeight / 2, 0, 0,
                RelativeLayout.CENTER_HORIZONTAL)

            // The container is rootLayoutSize (the card width) wide and a full card tall, placed
            // at the slot computed by arrangeImages.
            LayoutParamsHelper.setRelativeLayoutParams(
                rootLayout, rootLayoutSize,
                mImageHeight, mImageLeft!![i], mImageTop!![i]
            )
        }
        showView()
        setAnimatingView()
        val oneCardSpace = (animProperty!!.width / 2) - (mHandWidth / 2)
        val heightDivider = animProperty!!.height
        setHandView(oneCardSpace.toFloat(), heightDivider.toFloat())
    }

    /**
     * Combines the rotation and a slide into one set sharing its interpolator
     * (AnimationSet(true)), so both run together on a matched card.
     */
    private fun setAnimRotateTrans(
        rotateAnim: Animation,
        mAnimTrans: Animation
    ): AnimationSet {
        val s = AnimationSet(true)
        s.addAnimation(rotateAnim)
        s.addAnimation(mAnimTrans)
        return s
    }

    // Picks a random card in the first half and its mirrored partner for the demo
    private fun setAnimatingView() {
        // Needs mTotal of at least 2, since Random.nextInt requires a positive bound. The partner
        // is the mirrored index, e.g. with 4 cards index 0 pairs with 3 and index 1 with 2; for
        // type 3, index 1 pairs with 2 instead.
        val fromIndex: Int
        val toIndex: Int
        val random = Random()
        fromIndex = random.nextInt((animProperty!!.mTotal) / 2)
        toIndex = if (animProperty?.type == 3 && fromIndex == 1) {
            2
        } else {
            (animProperty!!.mTotal) - 1 - fromIndex
        }
        // txtImage is taken from the first card only, and the same face is used for both cards of
        // the pair.
        txtImage = !TamilFontEncoding.isSingleCharacter(animProperty!!.mImages[fromIndex])
        fromAnimView = mImageArray!![fromIndex]
        toAnimView = mImageArray!![toIndex]
        fromX = mImageLeft!![fromIndex]
        fromY = mImageTop!![fromIndex]
        toX = mImageLeft!![toIndex]
        toY = mImageTop!![toIndex]
    }

    /**
     * The hand is 12% of the view height wide and keeps the drawable's ratio; it is added before
     * any card of the board.
     */
    private fun setHandImage() {
        mHandImage = ImageView(context)
        val d: Drawable? =
            ContextCompat.getDrawable(context, R.drawable.ic_baby_hand_final)
        mHandWidth = (animProperty!!.height * 0.12).toInt()
        mHandHeight = ((mHandWidth.toFloat()) / d!!.intrinsicWidth *
                d.intrinsicHeight).toInt()
        addView(mHandImage)
        mHandImage?.setImageDrawable(
            ContextCompat.getDrawable(
                context,
                R.drawable.ic_baby_hand_final
            )
        )
        LayoutParamsHelper.setRelativeLayoutParams(
            mHandImage!!, mHandWidth,
            mHandHeight
        )
    }

    /**
     * Places the hand at its resting point; later moves animate translation from here, and
     * bringToFront keeps it above the cards added after it.
     */
    private fun setHandView(oneCardSpace: Float, heightDivider: Float) {
        mHandImage?.bringToFront()
        mHandImage?.x = oneCardSpace
        mHandImage?.y = heightDivider
    }

    /**
     * Grows the whole board from nothing to full size about its center in 500 ms. fillAfter keeps
     * the final scale, and its end reaches onAnimationEnd(Animation) as neither anim1 nor anim2,
     * which starts setAnimation.
     */
    private fun showView() {
        val mAnim = ScaleAnimation(
            0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f
        )
        mAnim.interpolator = LinearInterpolator()
        mAnim.duration = 500
        mAnim.fillAfter = true
        mAnim.setAnimationListener(this)
        startAnimation(mAnim)
    }

    /**
     * Moves the hand over 1000 ms to (x, y). Its end reaches onAnimationEnd(Animator) through
     * setListener; for the medium game that method has no branch, and the end action instead hides
     * the hand and draws a help line from below the first card to the top of the target, whose
     * completion arrives in onAnimEnd.
     */
    private fun startHandAnimation(x: Float, y: Float) {
        mHandImage?.bringToFront()
        mHandImage?.animate()
            ?.translationX(x)
            ?.translationY(y)
            ?.setDuration(1000)
            ?.setListener(this)
            ?.withEndAction {
                if (animProperty?.type == 1 && !isDemoStopped) {
                    mHandImage?.visibility = View.GONE

                    val mHandLine = HandHelpLineView(context)
                    addView(mHandLine)
                    mHandLine.setListener(this)


                    val pointXY = floatArrayOf(
                            (fromX.toFloat() + (mImageWidth / 2)),
                            fromY.toFloat() + mImageHeight,
                            toX.toFloat() + (mImageWidth / 2),
                            toY.toFloat(),
                            mHandWidth.toFloat(),
                            mHandHeight.toFloat()
                    )
                    mHandLine.initializeHelpLine(
                        pointXY[0],
                            pointXY[1],
                            pointXY[2],
                            pointXY[3],
                            pointXY[4].toInt(),
                            pointXY[5].toInt())
                }
            }
            ?.start()
    }

    /**
     * Stops the countdown, drops any queued start, removes the timer text and releases the
     * handler; a later start call creates fresh ones.
     */
    fun clearCounter() {
        if (runnableTask != null) {
            runnableTask!!.cancelTimer()
            mHandler?.removeCallbacks(runnableTask)
        }
        if (timerText != null) {
            removeView(timerText)
        }
        timerText = null
        mHandler = null

    }

    /**
     * Stops the demo loop: the flag blocks restarts in the callbacks, the hand animator no longer
     * reports to this view, and a queued createView is removed. setAnimation clears the flag
     * again.
     */
    fun clearHandler() {
        isDemoStopped = true
        mHandImage?.animate()?.setListener(null)
        handler?.removeCallbacks(createView)
    }

    /**
     * Shrinks the board to nothing over 500 ms; ViewCreateCallback rebuilds it when the shrink
     * ends. Posted by each path once a pair has been shown.
     */
    private var createView: Runnable = Runnable {
        val mAnim = ScaleAnimation(
            1f, 0f, 1f, 0f, Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f
        )
        mAnim.duration = 500
        mAnim.interpolator = LinearInterpolator()
        mAnim.fillAfter = true
        mAnim.setAnimationListener(ViewCreateCallback())
        startAnimation(mAnim)
    }


    /**
     * Called by HandHelpLineView once its line is drawn, in the medium game only. Clears the
     * filter on child 1 of the target, hides the hand and resets the circle to its color from
     * shortcutList, or the primary color if absent. Any exception during that lookup is caught and
     * ignored, so the particle burst and the restart still happen.
     */
    override fun onAnimEnd() {

        (((toAnimView) as ViewGroup).getChildAt(1) as ImageView).clearColorFilter()
        mHandImage?.visibility = View.GONE
        val isGameMedium = animProperty?.type == 1
        val index: Int?
        val shadowMark: String
        var color: Int

        if (isGameMedium) {
            try {
                index = imageViewCollection?.indexOf(toAnimView)
                shadowMark = animProperty?.mImages!![index!!].toString()

                if(shortcutList.has(shadowMark)){
                    val colorDetails = JSONObject(shortcutList.getString(
                        shadowMark).toString())
                   color = Color.parseColor(colorDetails.getString("coloCode"))
                }else{
                    color = ContextCompat.getColor(context, R.color.primary_color)
                }

                imageViewCollection?.get(index)?.resetLayout(color)
            } catch (e: java.lang.Exception) {
            }
        }
        // Particles are emitted from child 0 of the target circle and need an Activity context.
        ParticleEffects.getInstance().particalFunction(
            ((toAnimView) as ViewGroup).getChildAt(0) as ImageView,
            context as Activity, this
        )
        if (!isDemoStopped) handler?.postDelayed(
            createView,
            1000
        )

    }

    /**
     * Receives the end of each hand move. For matching easy and hard, the first end (hand on the
     * source card) starts the drag, and the second (hand and card on the target) clears the tint,
     * plays particles and schedules a rebuild in 1 s. For the memory game the first end flips the
     * source card and the second, after the hand has moved to the target, flips the target; the
     * flip halves continue in onAnimationEnd(Animation).
     */
    override fun onAnimationEnd(p0: Animator) {
        when (animProperty?.type) {
                0,
                3 -> {
                    if (isFirstCardClicked) {
                        isFirstCardClicked = false
                        (toAnimView as ImageView).clearColorFilter()
                        mHandImage?.visibility = View.GONE
                        // For these types the particle source is the target image itself.
                        ParticleEffects.getInstance().particalFunction(
                            toAnimView as ImageView,
                            context as Activity, this
                        )
                        handler?.postDelayed(
                            createView,
                            1000
                        )
                    } else {
                        matchingGameStartDrag()
                    }
                }
            2 -> {
                    if (isFirstCardClicked) {
                        isFirstCardClicked = false
                        mCardAnimation((toAnimView as ViewGroup), anim1!!)
                    } else {
                        isFirstCardClicked = true
                        mCardAnimation((fromAnimView as ViewGroup), anim1!!)
                    }
                }

            }


    }


    /**
     * Starts the hand toward the source card; it runs when the scale-in ends, and because it
     * clears isDemoStopped it also resumes a demo stopped by clearHandler. Targets are
     * card-relative: the center for types 0, 2 and 3, and for type 1 the bottom edge a quarter
     * hand width left of center, where the help line begins.
     */
    fun setAnimation() {
            isDemoStopped = false
            when(animProperty?.type) {
                0,
                3 -> {
                        (fromAnimView as ImageView).bringToFront()
                        startHandAnimation(
                            (fromX.toFloat() + (mImageWidth / 2)),
                            (fromY.toFloat() + (mImageHeight / 2))
                        )
                    }
                1 -> {
                        startHandAnimation(
                            ((fromX.toFloat() + (mImageWidth / 2)) - (mHandWidth / 4)),
                            fromY.toFloat() + mImageHeight
                        )
                    }
                2 -> {
                        startHandAnimation(
                           (fromX.toFloat() + (mImageWidth / 2)),
                            (fromY.toFloat() + (mImageHeight / 2))
                        )
                    }

            }

    }


    override fun onAnimationCancel(p0: Animator) {
    }

    override fun onAnimationStart(p0: Animator) {
        /**
         * Method will not implement
         */
    }
    override fun onAnimationRepeat(p0: Animator) {
        /**
         * Method will not implement
         */
    }

    override fun onAnimationStart(animation: Animation?) {
        /**
         * Method will not implement
         */
    }

    /**
     * Receives view animation ends: the two flip halves and the board's scale-in (the shrink uses
     * ViewCreateCallback). After anim1 the card is half turned, so its background is swapped to
     * the face and its picture and caption shown before anim2 turns it back into view. After anim2
     * on the source card the hand moves to the target; after anim2 on the target the pair rotates
     * and slides out and a rebuild is posted. Any other animation starts the hand.
     */
    override fun onAnimationEnd(p0: Animation) {
        if (isDemoStopped) return
        if (p0 == anim1) {
            if (isFirstCardClicked) {
                (fromAnimView as ViewGroup).background =
                    if (txtImage) mWhiteToSetTxt else mWhiteToSet
                (fromAnimView as ViewGroup).getChildAt(0).visibility = VISIBLE
                (fromAnimView as ViewGroup).getChildAt(1).visibility = VISIBLE
                mCardAnimation(((fromAnimView) as ViewGroup), anim2!!)
            } else {
                (toAnimView as ViewGroup).background =
                    if (txtImage) mWhiteToSetTxt else mWhiteToSet
                (toAnimView as ViewGroup).getChildAt(0).visibility = VISIBLE
                (toAnimView as ViewGroup).getChildAt(1).visibility = VISIBLE
                mCardAnimation(((toAnimView) as ViewGroup), anim2!!)
            }

        } else if (p0 == anim2) {
            if (isFirstCardClicked) {

                // The hand is placed on the source card's center, using the target's size since
                // all cards share one size, and animated to the target's center over 2000 ms; its
                // end returns to onAnimationEnd(Animator) with isFirstCardClicked still true,
                // which flips the target.
                mHandImage?.x = (fromX + ((toAnimView as ViewGroup).width / 2)).toFloat()
                mHandImage?.y = (fromY + ((toAnimView as ViewGroup).height / 2)).toFloat()
                mHandImage?.animate()
                    ?.setStartDelay(0)
                    ?.translationX((toX + ((toAnimView as ViewGroup).width / 2)).toFloat())
                    ?.translationY(((toY + ((toAnimView as ViewGroup).height / 2)).toFloat()))
                    ?.setDuration(2000)
                    ?.setListener(this)
                    ?.start()
            } else {
                val animSlideRight = AnimationUtils.loadAnimation(
                    context.applicationContext,
                    R.anim.translate_anim_right
                )
                val animSlideLeft = AnimationUtils.loadAnimation(
                    context.applicationContext,
                    R.anim.translate_anim_left
                )
                mHandImage?.visibility = GONE
                (fromAnimView as ViewGroup).bringToFront()
                (toAnimView as ViewGroup).bringToFront()
                val rotateAnim = AnimationUtils.loadAnimation(
                    context.applicationContext,
                    R.anim.match_rotate_anim
                )
                (fromAnimView as ViewGroup).startAnimation(
                    setAnimRotateTrans(
                        rotateAnim,
                        animSlideLeft
                    )
                )
                (toAnimView as ViewGroup).startAnimation(
                    setAnimRotateTrans(
                        rotateAnim,
                        animSlideRight
                    )
                )
                (fromAnimView as ViewGroup).visibility = INVISIBLE
                (toAnimView as ViewGroup).visibility = INVISIBLE
                // The pair is marked invisible as soon as its exit animations start; the rebuild
                // follows 2 s later.
                handler?.postDelayed(
                    createView,
                    2000
                )
            }
        } else if (!isHandAnimPlaying) {
            setAnimation()
        }
    }

    override fun onAnimationRepeat(animation: Animation?) {
        /**
         * Method will not implement
         */
    }

    /**
     * Entry point: stores the configuration, creates the restart handler on the calling thread's
     * looper and builds the first board.
     */
    fun setAttributes(animProperty: AnimProperty) {
        this.animProperty = animProperty
        handler = Handler()
        createAnimView()
    }

    // The timer is only shown for difficulties other than EASY, MEDIUM and HARD
    fun startMemoryTimer(context: Context?, mDifficulty: String, millis: Long) {
        // MEDIUM, EASY and HARD add nothing; any other difficulty replaces an existing timer
        // through clearCounter and counts down from millis. The top margin is 4.5% of half the
        // device height, against 5% in startTimer.
        when (mDifficulty) {
            "MEDIUM", "EASY", "HARD" -> {
            }
            else -> {
                clearCounter()
                timerText = CustomTextView(context)
                addView(timerText)

                mHandler = Handler()
                LayoutParamsHelper.addRule(timerText, RelativeLayout.ALIGN_PARENT_END)
                val topMargin = (DeviceConfig.Height * 0.5 * 0.045).toInt()
                LayoutParamsHelper.setRelativeParams(timerText, 0, 0, 0, topMargin)
                TextViewCompat.setTextAppearance(timerText!!, R.style.CustomTextStyle)
                timerText?.apply {
                    // Text size is a quarter of the header height on devices with DeviceRatio
                    // below 1.5, and 35% of it otherwise.
                    setTextSize(
                        TypedValue.COMPLEX_UNIT_PX,
                        (LayoutParamsHelper.headerHeight() * (if (DeviceConfig.DeviceRatio < 1.5) 0.25f else 0.35f))
                    )
                    setTextColor(Color.WHITE)
                    text = context?.getString(R.string.txt_game_time)
                }
                timerText?.visibility = VISIBLE
                // Without a context the label gets no text and no countdown starts.
                if (context != null) {
                    val timerString = context.getString(R.string.txt_time_min_sec)
                    runnableTask = CountdownRunnable(millis, timerText, timerString)
                    mHandler?.post(runnableTask!!)
                }
            }
        }
    }

    // The timer is only shown for difficulties other than EASY and MEDIUM
    fun startTimer(context: Context?, mDifficulty: String, millis: Long) {
        // Runs for every difficulty except EASY and MEDIUM, so unlike startMemoryTimer it also
        // shows a timer for HARD.
        if (mDifficulty != "EASY" && mDifficulty != "MEDIUM") {
            clearCounter()
            timerText = CustomTextView(context)
            addView(timerText)

            mHandler = Handler()
            LayoutParamsHelper.addRule(timerText, RelativeLayout.ALIGN_PARENT_END)
            val topMargin = (DeviceConfig.Height * 0.5 * 0.05).toInt()
            LayoutParamsHelper.setRelativeParams(timerText, 0, 0, 0, topMargin)
            TextViewCompat.setTextAppearance(timerText!!, R.style.CustomTextStyle)
            timerText?.apply {
                setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    (LayoutParamsHelper.headerHeight() * (if (DeviceConfig.DeviceRatio < 1.5) 0.25f else 0.35f))
                )
                setTextColor(Color.WHITE)
                text = context?.getString(R.string.txt_game_time)
            }
            timerText?.visibility = VISIBLE
            if (context != null) {
                val timerString = context.getString(R.string.txt_time_min_sec)
                runnableTask = CountdownRunnable(millis, timerText, timerString)
                mHandler?.post(runnableTask!!)
            }
        }
    }

    /**
     * Posted once to a handler; run creates and starts a CountDownTimer ticking every second that
     * writes the remaining time into timerText, using text as a format with two string arguments,
     * minutes then seconds.
     */
    class CountdownRunnable(
        msInLong: Long,
        private val timerText: TextView? = null,
        private val text: String
    ) : Runnable {

        private var cTimer: CountDownTimer? = null
        /**
         * Last value reported by onTick; stays 0 until the first tick.
         */
        var remainingMS: Long = 0
        private val ms: Long = msInLong

        /**
         * Runs the timer's onFinish directly, then cancels it; does nothing before run has created
         * the timer.
         */
        fun cancelTimer() {
            cTimer?.onFinish()
            cTimer?.cancel()
        }

        override fun run() {
            cTimer = object : CountDownTimer(ms, 1000) {

                override fun onTick(millisUntilFinished: Long) {
                    // Seconds are the remainder after whole minutes, e.g. 125000 ms gives minutes
                    // 02 and seconds 125 - 120 = 05.
                    remainingMS = millisUntilFinished
                    timerText?.text = String.format(
                        text,
                        String.format(
                            "%02d",
                            TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)
                        ),
                        String.format(
                            "%02d",
                            TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) -
                                    TimeUnit.MINUTES.toSeconds(
                                        TimeUnit.MILLISECONDS.toMinutes(
                                            millisUntilFinished
                                        )
                                    )
                        ))
                }

                // Only cancels the timer, so the label keeps the value written by the last tick.
                override fun onFinish() {

                    cancel()
                }
            }
            cTimer?.start()
        }
    }


    @Keep
    data class AnimProperty(
        val width: Int,
        val height: Int,
        val mImages: ArrayList<String>,
        val type: Int?,
        val mTotal: Int,
        val id: String?,
        val mItemDetails: LGameItems?,
        val gameType: String?,
        val colorDetails: String?
    )


}
