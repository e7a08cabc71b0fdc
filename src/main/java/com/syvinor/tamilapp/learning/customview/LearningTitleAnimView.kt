/*
 * Animates a title as round letter tiles: each letter cluster gets a tile that flies in from a
 * random point off screen and settles with a wobble into centred rows, one row per word. The tiles
 * then shrink and slide into one compact, overlapping final row, small bubbles appear between
 * them, and everything bobs up and down without end. initPoints fills three position maps keyed by
 * random view ids, and initViewsInStartPosition builds the tiles from those maps. The animation
 * chain is animateToCentre, then animateToTop, then addBubbles and startFloating. Callers
 * configure the view through setText and the setters, call startAnimation, and later use stop,
 * start or destroy.
 */
package com.syvinor.tamilapp.learning.customview

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Color
import android.util.ArrayMap
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.AccelerateInterpolator
import android.widget.RelativeLayout
import androidx.annotation.RawRes
import appstate.AppState
import com.syvinor.tamilapp.R
import com.syvinor.tamilapp.animation.ColorAnimator
import com.syvinor.tamilapp.animation.DampedCosineInterpolator
import com.syvinor.tamilapp.customview.CustomTextView
import com.syvinor.tamilapp.manager.CornerBackgroundManager
import com.syvinor.tamilapp.service.SoundService
import com.syvinor.tamilapp.utility.DeviceConfig
import logging.Logger
import java.util.Random
import java.util.regex.Pattern

class LearningTitleAnimView : RelativeLayout {
    /**
     * Set true by startFloating and false by stopFloating; together with isBouncing it makes
     * start() a no-op while animators are running.
     */
    private var isFloating = false

    companion object {
        const val TAG = "LearningTitleAnimView"
        /**
         * Tiles are drawn at 1.5x during the fly-in and centre phases and shrink back to 1x on the
         * move to the top.
         */
        const val SCALING_RATIO = 1.5f
        /**
         * Default wait before the tiles leave the centre rows; setAnimateTopDelay can override it.
         */
        const val ANIMATE_TOP_DELAY = 1500L
        const val DURATION_BG_TRANSITION = 500L
    }

    interface AnimationCallback {
        fun postEnterAnimation()
    }

    /**
     * Base y of the final row; initPoints reads it, so it must be set before startAnimation.
     */
    private var mFinalYOffset = 0
    private var mCallback : AnimationCallback ?= null

    private val mWidth = DeviceConfig.Width
    private val mHeight = DeviceConfig.Height

    private var mTxt: String? = null

    @RawRes
    private var mTxtSound: Int = 0

    /**
     * mIds and mChars are parallel lists in reading order: index i holds the view id and cluster
     * text of the i-th tile, and the three position maps are keyed by those same ids.
     */
    private val mIds = arrayListOf<Int>()
    private val mChars = arrayListOf<String>()

    /**
     * Each map holds a top-left (x, y) per tile id: the off-screen start, the place in the centred
     * rows, and the place in the final row.
     */
    private val mStartTranslateValues = ArrayMap<Int, Pair<Int, Int>>()
    private val mCenterTranslateValues = ArrayMap<Int, Pair<Int, Int>>()
    private val mEndTranslateValues = ArrayMap<Int, Pair<Int, Int>>()
    private val mBubbles = arrayListOf<View>()
    /**
     * Kept so stopFloating can cancel the endless bobbing animators.
     */
    private val mCharAnimators = arrayListOf<ObjectAnimator>()
    private val mBubbleAnimators = arrayListOf<ObjectAnimator>()

    /**
     * Starts true, so start() does nothing until startFloating first clears it.
     */
    private var isBouncing = true

    private var animateTopDelay = ANIMATE_TOP_DELAY

    /**
     * Tile edge is 8% of the screen height, or 8.5% when DeviceRatio is at least 1.5; for example,
     * a height of 2000 at ratio 2.0 gives 170 px, and 255 px once scaled.
     */
    private var mViewSize = (mHeight * (if (DeviceConfig.DeviceRatio < 1.5) .08 else .085)).toInt()
    private var mScaledViewSize = (mViewSize * SCALING_RATIO).toInt()

    private lateinit var mColors: IntArray

    /**
     * Animates this view's backgroundColor starting from white; it fades to transparent when the
     * tiles head for the top.
     */
    private lateinit var mBgAnimator: ColorAnimator

    /**
     * Both constructors run the same setup, so a change here must be made in both.
     */
    constructor(context: Context) : super(context) {
        Logger.d(TAG, "mWidth: $mWidth")
        Logger.d(TAG, "mHeight: $mHeight")
        mColors =  resources.getIntArray(R.array.fun_learning_colors)
        mBgAnimator = ColorAnimator.getInstance(this, Color.WHITE, "backgroundColor")
        mBgAnimator.setDuration(DURATION_BG_TRANSITION)
        mBgAnimator.updateEndValue()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        Logger.d(TAG, "mWidth: $mWidth")
        Logger.d(TAG, "mHeight: $mHeight")
        mColors =  resources.getIntArray(R.array.fun_learning_colors)
        mBgAnimator = ColorAnimator.getInstance(this, Color.WHITE, "backgroundColor")
        mBgAnimator.setDuration(DURATION_BG_TRANSITION)
        mBgAnimator.updateEndValue()
    }

    /**
     * Adds a circle at the right edge of each tile except the last tile of each word, so bubbles
     * only appear between letters of the same word; it needs the final positions from initPoints.
     */
    private fun addBubbles() {
        if (mIds.isEmpty()) return

        val mBubbleSize = (mViewSize * .4).toInt()
        val bubbleColors = resources.getIntArray(R.array.fun_learning_colors_bubbles)
        // Every bubble uses the first tile's final y rather than its own tile's zigzag y, so the
        // bubbles follow one shared baseline.
        val topCharTranslate = mEndTranslateValues[mIds[0]]?.second ?: 0
        var step = 0

        // Splits with the same space split and getUnicodeText as initPoints, so step stays equal
        // to each tile's index in mIds.
        mTxt?.split(" ")?.forEachIndexed { _, s ->
            val characters = s.getUnicodeText()

            characters.forEachIndexed { j, _ ->
                if ((characters.size -1) != j) {
                    val char = findViewById<View>(mIds[step])
                    val m = mEndTranslateValues[char.id]!!
                    val l = RelativeLayout.LayoutParams(mBubbleSize, mBubbleSize)
                    val v = View(context)
                    v.layoutParams = l
                    // Example: with mViewSize 170 the bubble is 68 px, so a tile at final x 300
                    // gets a bubble at x 300 + 170 − 68 = 402.
                    val newX: Int = m.first + mViewSize - mBubbleSize * 1
                    // Even j puts the bubble near the bottom of the row (top + 170 − 40 = top +
                    // 130 for a 68 px bubble), odd j near the top (top + 6).
                    val newY: Int = if (j % 2 == 0)
                        (topCharTranslate + mViewSize - mBubbleSize * .6).toInt()
                    else
                        (topCharTranslate + mBubbleSize * .1).toInt()
                    v.x = newX.toFloat()
                    v.y = newY.toFloat()
                    v.scaleX = 0f
                    v.scaleY = 0f
                    v.setLayerType(View.LAYER_TYPE_HARDWARE, null)
                    Logger.d(TAG, "AddingmBubbles $step")
                    // The colour is picked by the global tile index step without wrapping, so the
                    // bubble colour array needs more entries than the index of the last tile that
                    // gets a bubble.
                    v.background =
                        CornerBackgroundManager.circle(
                            bubbleColors[step],
                            (mViewSize * .07).toInt(),
                            resources.getColor(R.color.circleStroke)
                        )
                    mBubbles.add(v)
                    Logger.d(TAG, "Adding mBubbles")
                    addView(v)

                    v.animate()
                        .scaleX(1f)
                        .scaleY(1f)
                        .setDuration(500L)
                        .setStartDelay(300L)
                        .setInterpolator(AccelerateDecelerateInterpolator())
                        .start()
                }
                step++
            }
        }

        // Bubbles were added after the tiles, so the tiles are raised to draw on top of them.
        mIds.forEachIndexed { _, id ->
            findViewById<View>(id)?.bringToFront()
        }
    }

    /**
     * Plays the title sound only while the app is in the foreground, then moves every tile to its
     * centred-row position.
     */
    private fun animateToCentre() {
        if (AppState.IsAppInForeground) {
            SoundService.playSound(context, mTxtSound)
        }
        mIds.forEachIndexed { i, id ->
            val m = mCenterTranslateValues[id]!!
            val char = findViewById<CustomTextView>(id)
            if (char != null) {
                char.animate()
                    .x(m.first.toFloat())
                    .y(m.second.toFloat())
                    .setDuration(1000)
                    .setStartDelay(100)
                    .setInterpolator(DampedCosineInterpolator(.12, 15.0))
                    .withEndAction {
                        val lastIndex = mIds.size -1
                        // Every tile shares the same duration and delay, so the last tile's end
                        // action starts the next phase once.
                        if (i == lastIndex) {
                            animateToTop()
                        }
                    }
                    .start()
            }
        }
    }

    /**
     * With animate false the tiles snap straight to their final positions and bubbles and floating
     * start at once; this skips the callback and the background fade.
     */
    private fun animateToTop(animate: Boolean = true) {
        if (animate) {
            mIds.forEachIndexed { i, id ->
                val m = mEndTranslateValues[id]!!
                val char = findViewById<CustomTextView>(id)
                if (char != null) {
                    char.animate()
                        .x(m.first.toFloat())
                        .y(m.second.toFloat())
                        .scaleX(1f)
                        .scaleY(1f)
                        .setDuration(300)
                        .setStartDelay(animateTopDelay)
                        .setInterpolator(AccelerateInterpolator())
                        .withStartAction {
                            // Only the first tile fires the callback and the background fade, so
                            // they run once per title.
                            if (i == 0) {
                                mCallback?.postEnterAnimation()
                                mBgAnimator.setEndColor(Color.TRANSPARENT)
                                mBgAnimator.start()
                            }
                        }
                        .withEndAction {
                            val lastIndex = mIds.size -1
                            // Only the last tile's end action adds the bubbles and starts
                            // floating, so they are set up once per run.
                            if (i == lastIndex) {
                                addBubbles()
                                startFloating()
                            }
                        }
                        .start()
                }
            }
        } else {
            mIds.forEach { id ->
                val m = mEndTranslateValues[id]!!
                val char = findViewById<CustomTextView>(id)
                if (char != null) {
                    char.scaleX = 1f
                    char.scaleY = 1f
                    char.x = m.first.toFloat()
                    char.y = m.second.toFloat()
                }
            }
            addBubbles()
            startFloating()
        }
    }

    /**
     * Each match is one tile: either a Tamil-block character followed by a character in
     * U+0BBE–U+0BCD or U+0BD7 plus an optional mark, or any letter plus an optional mark. Anything
     * else, such as digits or punctuation, is dropped; for example "ab1c" gives a, b, c.
     */
    private fun String.getUnicodeText(): ArrayList<String> {
        val arrayList = arrayListOf<String>()
        val r = Pattern.compile("[\\u0B80-\\u0BFF][\\u0BBE-\\u0BCD\\u0BD7]\\p{M}?|\\p{L}\\p{M}?")
        val m = r.matcher(this)
        while (m.find()) {
            arrayList.add(m.group())
        }
        return arrayList
    }

    /**
     * Computes all three positions for each tile and appends a fresh random id and its text to
     * mIds and mChars; it does nothing when mTxt is null.
     */
    private fun initPoints() {
        val lines = mTxt?.split(" ")
        if (mTxt != null && lines != null) {
            val r = Random()

            // Tile count; spaces get no tile. For example, 3 words with 10 tiles give s = 10.
            val s = mTxt!!.getUnicodeText().size
            // Width of the final row: each tile advances 0.8 of a tile edge, the last tile is a
            // full edge wide, and each gap between words adds 0.6. Example: mViewSize 100, 2 words
            // and 5 tiles gives 4·80 + 100 + 60 = 480, so the row starts at width/2 − 240.
            val finalTotalTxtSize = (s - 1) * (mViewSize * .8f).toInt() + mViewSize +
                    (lines.size -1) * (mViewSize * 0.6f).toInt().toFloat()

            var finalLineStartX = ((mWidth / 2) - (finalTotalTxtSize / 2)).toInt()
            val finalLineStartY = mFinalYOffset

            Logger.d(TAG, "finalTotalTxtSize:: $finalTotalTxtSize")
            Logger.d(TAG, "finalLineStartX:: $finalLineStartX")

            //Centre location y of the current line, kept across lines
            var animateToYLocation = 0

            lines.forEachIndexed { i, line ->
                val characters = line.getUnicodeText()

                //Centre location x of the current character
                var animateToXLocation : Int

                if (0 == i) {
                    // Example: width 1080, scaled size 150 and 4 clusters gives 540 − 300 = 240,
                    // plus 3·150·0.02 = 9, for x = 249; each later tile then adds 150 + 3.
                    animateToXLocation  = (mWidth / 2) - ((mScaledViewSize * characters.size ) / 2)
                    //Slight letter spacing
                    animateToXLocation += ((characters.size - 1) * mScaledViewSize * 0.02).toInt()

                    // The first word's row sits one scaled tile above the screen's vertical
                    // centre; each later word drops by 1.2 scaled tiles.
                    animateToYLocation = (mHeight / 2) - mScaledViewSize

                } else {
                    animateToXLocation = (mWidth / 2) - ((mScaledViewSize * characters.size ) / 2)
                    //Slight letter spacing
                    animateToXLocation += ((characters.size - 1) * mScaledViewSize * 0.02).toInt()
                    animateToYLocation += (mScaledViewSize * 1.2).toInt() // 1.2 row height multiplier

                    //Gap between words in the final row
                    finalLineStartX += (mViewSize * 0.6f).toInt()
                }

                characters.forEachIndexed { j, character ->

                    //Slight letter spacing
                    if (j != 0) animateToXLocation += mScaledViewSize + (mScaledViewSize * 0.02).toInt()

                    Logger.d(TAG, "finalLineStartX:: characters-> $finalLineStartX")

                    //Animator start location x,y
                    val animateFromXLocation : Int
                    val animateFromYLocation : Int

                    // On a coin flip a tile starts either above or below the screen at a random x,
                    // or left or right of it at a random y.
                    if (r.nextBoolean()) {

                        /**
                         * Start out of bounds at a random x, above the top or below the bottom of the screen
                         *  ---------
                         *  | . . . | <--- top of the screen
                         *  |       |
                         *  | . . . | <--- bottom of the screen
                         * */
                        animateFromXLocation = r.nextInt(mWidth + (mViewSize * .5f).toInt())
                        animateFromYLocation = if (r.nextBoolean()) {
                            -mScaledViewSize
                        } else {
                            mHeight + (mViewSize * .5f).toInt()
                        }

                    } else {

                        /**
                         * Start out of bounds at a random y, beyond the left or right edge of the screen
                         * left equals x -> -(scaled view size), right equals x -> (mWidth + half view size)
                         * ------------
                         * | .  |   . |
                         * ------------
                         */
                        animateFromXLocation = if (r.nextBoolean()) {
                            -mScaledViewSize
                        } else {
                            mWidth + (mViewSize * .5f).toInt()
                        }
                        animateFromYLocation = r.nextInt(mHeight + (mViewSize * .5f).toInt())
                    }

                    var id = 0

                    // Ids are drawn from 0 to 9999 and redrawn until they are unused among this
                    // view's tiles; they become the tile views' ids for findViewById.
                    do {
                        id = r.nextInt(10000)
                    } while (mIds.contains(id))

                    mIds.add(id)
                    mChars.add(character)
                    mStartTranslateValues[id] = Pair(animateFromXLocation, animateFromYLocation)
                    //Animate to centre of the screen
                    mCenterTranslateValues[id] = Pair(animateToXLocation, animateToYLocation)

                    // Alternating y by position in the word makes a zigzag; with mViewSize 100,
                    // even tiles sit at offset − 10 and odd tiles at offset + 10.
                    val yTransition = if (j % 2 == 0) -(mViewSize * .1).toInt() else (mViewSize * .1).toInt()
                    mEndTranslateValues[id] = Pair(finalLineStartX, yTransition + finalLineStartY)

                    // Advancing 0.8 of an edge makes neighbouring tiles overlap by 20%.
                    finalLineStartX += (mViewSize * .8f).toInt() //slight overlap between characters
                }
            }
        }
    }

    /**
     * Creates one tile per id at its start point, drawn at 1.5x scale. Colours cycle through
     * mColors, so 3 colours across 5 tiles give the colour indexes 0, 1, 2, 0, 1.
     */
    private fun initViewsInStartPosition() {
        var colorIndex = 0
        mIds.forEachIndexed { i, id ->
            val character = mChars[i]
            if (colorIndex > mColors.size -1) {
                colorIndex = 0
            }
            val color = mColors[colorIndex]
            val m = mStartTranslateValues[id]
            val v = CustomTextView(context)
            v.id = id
            v.setLayerType(View.LAYER_TYPE_HARDWARE, null)
            // Text size is 57% of the tile edge, in pixels.
            v.setTextSize(TypedValue.COMPLEX_UNIT_PX, mViewSize * .57f)
            v.setTextColor(Color.parseColor("#ffffff"))
            v.x = m?.first?.toFloat() ?: 0f
            v.y = m?.second?.toFloat() ?: 0f
            v.setPadding((mViewSize * .08).toInt(), (mViewSize * .08).toInt(), (mViewSize * .08).toInt(),
                (mViewSize * .08).toInt())
            v.background = CornerBackgroundManager.circle(
                color,
                (mViewSize * .05).toInt(),
                resources.getColor(R.color.circleStroke)
            )
            v.text = character
            v.gravity = Gravity.CENTER

            val l = RelativeLayout.LayoutParams(mViewSize, mViewSize)
            v.layoutParams = l

            v.scaleX = SCALING_RATIO
            v.scaleY = SCALING_RATIO

            addView(v)
            colorIndex += 1
        }
    }

    private fun removeBubbles() {
        mBubbles.forEach { removeView(it) }
        mBubbles.clear()
    }

    /**
     * Gives every tile and bubble an endless up-and-down bob of 8% of the tile edge. Random delays
     * of 1–2 s and sweeps of 1–2 s (1.5–2.5 s for bubbles) keep the tiles out of step with each
     * other.
     */
    private fun startFloating() {
        isBouncing = false
        isFloating = true

        mCharAnimators.clear()
        mBubbleAnimators.clear()

        mIds.forEachIndexed { index, id ->
            val rand = Random()
            Logger.d(TAG, "startFloating:: view")
            val view = findViewById<CustomTextView>(id)
            // The bob range is measured from the view's y when floating starts, so the tiles must
            // already be at their final positions.
            val animator = ObjectAnimator.ofFloat(view, View.Y, view.y, view.y + (mViewSize * .08).toFloat())
            animator.startDelay = 1000L + rand.nextInt(1000)
            animator.duration = 1000L + rand.nextInt(1000)
            animator.repeatMode = ValueAnimator.REVERSE
            animator.repeatCount = ValueAnimator.INFINITE
            animator.start()

            mCharAnimators.add(animator)
        }

        mBubbles.forEach { view ->
            Logger.d(TAG, "startFloating:: bubble")
            val rand = Random()
            val animator = ObjectAnimator.ofFloat(view, View.Y, view.y, view.y + (mViewSize * .08).toFloat())
            animator.startDelay = 1000L + rand.nextInt(1000)
            animator.duration = 1500L + rand.nextInt(1000)
            animator.repeatMode = ValueAnimator.REVERSE
            animator.repeatCount = ValueAnimator.INFINITE
            animator.start()

            mBubbleAnimators.add(animator)
        }
    }

    /**
     * Cancelling leaves each view wherever its animator stopped.
     */
    private fun stopFloating() {
        isFloating = false
        mCharAnimators.forEach { it.cancel() }
        mBubbleAnimators.forEach { it.cancel() }
        mCharAnimators.clear()
        mBubbleAnimators.clear()
    }

    /**
     * Releases the background animator, forgets the text, callback and positions, stops floating
     * and removes the bubbles.
     */
    fun destroy() {
        mBgAnimator.destroy()
        mTxt = null
        mCallback = null
        mIds.clear()
        mChars.clear()
        mStartTranslateValues.clear()
        mCenterTranslateValues.clear()
        mEndTranslateValues.clear()
        stopFloating()
        removeBubbles()
    }

    /**
     * Only stores the text and sound; they take effect at the next startAnimation. Returns this
     * for chaining.
     */
    fun setText(txt: String, @RawRes txtSound: Int) : LearningTitleAnimView {
        mTxt = txt
        mTxtSound = txtSound
        return this
    }

    /**
     * Restores the resting state: it snaps the tiles to their final row, rebuilds the bubbles and
     * restarts floating, using positions from an earlier startAnimation.
     */
    fun start() {
        if (isBouncing || isFloating) return
        removeBubbles()
        animateToTop(animate = false)
    }

    /**
     * Returns early only for an empty string. With isBouncing true it runs the full fly-in; with
     * false it sets the background's end colour through updateEndValue without calling start(),
     * then snaps the tiles into place.
     */
    fun startAnimation(isBouncing: Boolean = true) {
        if (mTxt != null && mTxt!!.isEmpty()) return
        initPoints()
        initViewsInStartPosition()
        this.isBouncing = isBouncing
        if (isBouncing) {
            animateToCentre()
        } else {
            mBgAnimator.setEndColor(Color.TRANSPARENT)
            mBgAnimator.updateEndValue()
            animateToTop(animate = false)
        }
    }

    /**
     * Always stops the sound, but cancels animators only while floating; the fly-in animations are
     * left running.
     */
    fun stop() {
        SoundService.stopSound(context, mTxtSound)
        if (!isFloating) return
        stopFloating()
    }

    /**
     * Read when the move to the top is scheduled, so it must be set before animateToCentre
     * finishes.
     */
    fun setAnimateTopDelay(delay: Long) : LearningTitleAnimView {
        animateTopDelay = delay
        return this
    }

    fun setCallback(callback: AnimationCallback?) : LearningTitleAnimView {
        mCallback = callback
        return this
    }

    /**@param y: base y position of the characters when the animation ends
     * */
    fun setViewFinalYOffset(y: Int) : LearningTitleAnimView {
        // Read only by initPoints, so the offset must be set before startAnimation.
        mFinalYOffset = y
        return this
    }

}
