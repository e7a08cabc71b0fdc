/*
 * A vertical colour palette sidebar for a colouring screen. setAttributes stores the sizes and the
 * mode, then builds from top to bottom: a save icon, a divider, an up arrow, a scrollable column
 * of colour circles, a down arrow and, in colouring mode only, another divider and a hint icon
 * with a caption. The colours come from a string array of colour names resolved through
 * ColorResolver, and colouring mode drops the names in an exclusion array. Taps on circles, save
 * and hint go to a PaletteCallback, which must be set before the first tap. setSelection, getColor
 * and the save and hint setters read views and lists built by setAttributes, so they must not run
 * before it.
 */
package com.syvinor.tamilapp.coloringbook.customview

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import androidx.annotation.Keep
import com.syvinor.tamilapp.R
import com.syvinor.tamilapp.customview.CustomTextView
import com.syvinor.tamilapp.games.Utility.SoundPlayer
import com.syvinor.tamilapp.utility.DeviceConfig
import com.syvinor.tamilapp.utility.GeneralUtils
import resourceutil.DrawableHelper.ColorResolver

class ColorPalettes : RelativeLayout, View.OnClickListener, View.OnLongClickListener,
    View.OnTouchListener {
    /**
     * Fixed ids for the four control views. Colour circles use their palette index as id, and
     * onClick treats every other id as a colour, so palette indices must stay below 1001 to avoid
     * clashing with these.
     */
    private val UP_ARROW_ID = 1001
    private val DOWN_ARROW_ID = 1002
    private val SAVE_BTN = 1003
    private val HINT_BTN = 1004
    private var mContext: Context
    private var mPaletteWidth = 0
    private var mScroll: ScrollView? = null
    private var mColorParentLayout: LinearLayout? = null
    private var mSaveImg: ImageView? = null
    private var saveImageAvailable = false
    /**
     * Read only once, when the save icon's starting alpha is set.
     */
    private var colorChoosed = 0
    private var mSaveDrawable: Drawable? = null
    private var callbackListener: PaletteCallback? = null
    /**
     * Holds the icon width of the last visible colour and is used as the scroll step for both
     * arrows.
     */
    private var mColorListHeight = 0
    private var mScrollHeight = 0
    /**
     * Set by each setArrows call. scrollFunction runs after the up arrow is built, so it sees this
     * height.
     */
    private var mUpArrowHeight = 0
    private var cellHeight = 0
    private var mColorViewList: ArrayList<ColorCircleView> = ArrayList<ColorCircleView>()
    private var mColorPallette: ArrayList<CustomColors> = ArrayList<CustomColors>()
    private var isColoring = true
    private var mHintImg: ImageView? = null

    constructor(context: Context) : super(context) {
        mContext = context
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        mContext = context
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        mContext = context
    }

    /**
     * Must run after scrollFunction, because the column takes its height from mScrollHeight and is
     * added to mScroll.
     */
    private fun colorList() {
        mColorViewList = ArrayList<ColorCircleView>()
        val linearLayout = LinearLayout(mContext)
        linearLayout.orientation = LinearLayout.VERTICAL
        linearLayout.gravity = Gravity.CENTER_HORIZONTAL
        linearLayout.layoutParams = LinearLayout.LayoutParams(
            mPaletteWidth, mScrollHeight
        )
        val mColorListSize = mColorPallette.size
        for (index in 0 until mColorListSize) {
            if (mColorPallette[index].isVisible) {
                val radius: Int = mColorPallette[index].CircleRadius
                val colorwidth: Int = mColorPallette[index].ColorIconWidth
                mColorListHeight = colorwidth
                val colorDrawerView = ColorCircleView(mContext)
                colorDrawerView.setCircleRadius(radius.toFloat(), colorwidth)
                // The first circle starts selected, so the caller's selection is assumed to begin
                // at index 0.
                colorDrawerView.isSelected = index == 0
                colorDrawerView.setColor(mColorPallette[index].colorId)
                // The palette index becomes the view id, and onClick passes it to onSelectedClr.
                // Every entry is created visible, so this index also matches the circle's position
                // in mColorViewList.
                colorDrawerView.id = index
                mColorViewList.add(colorDrawerView)
                colorDrawerView.setOnClickListener(this)
                val dummy_xml = LinearLayout.LayoutParams(
                    colorwidth, colorwidth
                )
                dummy_xml.gravity = Gravity.CENTER
                // Worked example for a palette width of 120: radius 41 and icon width 82. 41 / 4.1
                // gives 10 px above and below, so each cell takes 102 px of the column.
                dummy_xml.topMargin = (radius / 4.1).toInt()
                dummy_xml.bottomMargin = dummy_xml.topMargin
                linearLayout.addView(colorDrawerView, dummy_xml)
            }
        }
        mScroll!!.addView(linearLayout)
    }

    /**
     * A getter with a side effect: each read appends the whole colour set to mColorPallette again.
     * initialize reads it once.
     */
    private val cBColorLists: Unit
        private get() {
            // maxrad becomes CircleRadius and minrad becomes ColorIconWidth. For a width of 120
            // these are 41 and 82.
            val maxrad = (mPaletteWidth / 2.9).toInt()
            val minrad = (mPaletteWidth / 1.45).toInt()
            val mCBColorNames: ArrayList<String> = getCBColorNames(R.array.CBColorNames)
            val mCBColorNamesExcludes: ArrayList<String> =
                getCBColorNames(R.array.CBColorNamesExcludes)
            for (i in mCBColorNames.indices) {
                val colorId = parseColor(mCBColorNames[i])
                // Exclusions apply only in colouring mode. In the other mode every listed name is
                // kept.
                if (isColoring && mCBColorNamesExcludes.contains(mCBColorNames[i])) {
                    continue
                } else {
                    val mColor = CustomColors(colorId, mCBColorNames[i], maxrad, minrad, true, false)
                    mColorPallette.add(mColor)
                }
            }
        }

    /**
     * The order matters. mSaveDrawable is needed by setSaveIconLayout, the palette must be filled
     * before colorList, and setArrows(1) must run before scrollFunction so that the arrow height
     * is known.
     */
    private fun initialize() {
        mSaveDrawable = parseDrawable("selector_done")
        cBColorLists
        mColorParentLayout = LinearLayout(mContext)
        mColorParentLayout!!.orientation = LinearLayout.VERTICAL
        mColorParentLayout!!.gravity = Gravity.CENTER
        // The parent column is as tall as DeviceConfig.Height. Its children are centred within it.
        val colorPaletteparams = RelativeLayout.LayoutParams(
            mPaletteWidth, DeviceConfig.Height
        )
        addView(mColorParentLayout, colorPaletteparams)
        setSaveIconLayout() // Top Save Icon
        setViewDivider() // Divider between save icon and arrows
        setArrows(1) // Arrows Up
        scrollFunction() // Color Palette
        colorList() // Color list
        setArrows(2) // Arrows down
        if (isColoring) {
            setViewDivider() // Divider between color list and hint
            setHintIconLayout() // Hint Icon
        }
    }

    private fun scrollFunction() {
        // The bottom area is reserved as two cell units in colouring mode (divider plus hint) and
        // one otherwise.
        val listCount = if (isColoring) 2 else 1
        // Example: Height 1000, arrow height 30 and cellHeight 100 in colouring mode give 1000 −
        // (60 + 240.4) = 699 px after truncation. The same values outside colouring mode give 819
        // px.
        mScrollHeight =
            (DeviceConfig.Height - (mUpArrowHeight * 2 + cellHeight * listCount * 1.202)).toInt()
        mScroll = ScrollView(mContext)
        mScroll!!.isVerticalScrollBarEnabled = true
        mScroll!!.setBackgroundColor(Color.TRANSPARENT)
        mScroll!!.overScrollMode = OVER_SCROLL_NEVER
        mScroll!!.isVerticalScrollBarEnabled = false
        mScroll!!.isHorizontalScrollBarEnabled = false
        mScroll!!.layoutParams = LinearLayout.LayoutParams(mPaletteWidth, mScrollHeight)
        mColorParentLayout!!.addView(
            mScroll
        )
    }

    /**
     * Both arrows use the same drawable. The down arrow is that image rotated 180 degrees. Any
     * value other than 1 builds the down arrow.
     */
    private fun setArrows(posOfArrow: Int) {
        val arrowsWidth = mPaletteWidth / 2
        val mImgArrow = ImageView(mContext)
        val arrowsDrawable = parseDrawable("ic_cb_work_dropdown")
        // Scales the half-palette width by the height-to-width ratio reported by GeneralUtils for
        // the drawable. For example, a width of 60 with a 40 × 20 drawable gives 30 px.
        val arrowHeight = (arrowsWidth.toFloat() / GeneralUtils.setDrawableWidth(arrowsDrawable) * GeneralUtils.setDrawableHeight(
            arrowsDrawable)).toInt()
        mUpArrowHeight = arrowHeight
        val layoutParams = LinearLayout.LayoutParams(arrowsWidth, arrowHeight)
        mImgArrow.background = arrowsDrawable
        if (posOfArrow == 1) {
            mImgArrow.id = UP_ARROW_ID
        } else {
            mImgArrow.rotation = 180f
            mImgArrow.id = DOWN_ARROW_ID
        }
        mImgArrow.setOnClickListener(this)
        mImgArrow.layoutParams = layoutParams
        mColorParentLayout!!.addView(mImgArrow, layoutParams)
    }

    /**
     * A 100 ms pop to 1.5 times size, followed by a 100 ms return to normal size.
     */
    private fun setColorViewScaleAnim(view: View) {
        view.animate().scaleX(1.5f).scaleY(1.5f)
            .setDuration(100)
            .withEndAction {
                view.animate().scaleX(1.0f).scaleY(1.0f)
                    .setDuration(100).start()
            }.start()
    }

    /**
     * The hint gets click, long-click and touch listeners. Its click branch does nothing, so long
     * press and release drive the callback.
     */
    private fun setHintIconLayout() {
        val hintImgWidth = (mPaletteWidth * 0.65).toInt()
        mHintImg = ImageView(mContext)
        val hintIconDrawable = parseDrawable("ic_cb_work_hint")
        val saveHeight = (hintImgWidth.toFloat() / GeneralUtils.setDrawableWidth(hintIconDrawable) * GeneralUtils.setDrawableHeight(
            hintIconDrawable)).toInt()
        mHintImg!!.setImageDrawable(hintIconDrawable)
        mHintImg!!.id = HINT_BTN
        mHintImg!!.setOnClickListener(this)
        mHintImg!!.setOnLongClickListener(this)
        mHintImg!!.setOnTouchListener(this)
        // The layout slot is the full palette width, while only its height comes from the 65 %
        // image width.
        val saveParams = LinearLayout.LayoutParams(mPaletteWidth, saveHeight)
        mColorParentLayout!!.addView(mHintImg, saveParams)
        val hintImgTxt = CustomTextView(mContext)
        hintImgTxt.gravity = Gravity.CENTER
        hintImgTxt.text = ColorResolver.getString(
            context,
            R.string.ic_cb_hint_title
        )
        hintImgTxt.setTextColor(parseColor("middleyellow"))
        // The caption size is 14 % of cellHeight in pixels, for example 14 px when cellHeight is
        // 100.
        hintImgTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, cellHeight * 0.14f)
        mColorParentLayout!!.addView(hintImgTxt)
    }

    private fun setSaveIconLayout() {
        val saveImgWidth = (mPaletteWidth * 0.65).toInt()
        val saveHeight = (saveImgWidth.toFloat() / GeneralUtils.setDrawableWidth(mSaveDrawable) * GeneralUtils.setDrawableHeight(
            mSaveDrawable)).toInt()
        mSaveImg = ImageView(mContext)
        mSaveImg!!.setImageDrawable(mSaveDrawable)
        mSaveImg!!.id = SAVE_BTN
        mSaveImg!!.setOnClickListener(this)
        // The icon is fully opaque only when a save image exists and at least one colour has been
        // chosen. canSave later reads this alpha back as the enabled state.
        if (saveImageAvailable && colorChoosed > 0) {
            mSaveImg!!.alpha = 1.0f
        } else {
            mSaveImg!!.alpha = 0.2f
        }
        val saveParams = LinearLayout.LayoutParams(saveImgWidth, saveHeight)
        mColorParentLayout!!.addView(mSaveImg, saveParams)
    }


    private fun setViewDivider() {
        val mDivider = View(mContext)
        mDivider.setBackgroundColor(parseColor("divider"))
        val mDividerParams = LinearLayout.LayoutParams(
            (mPaletteWidth * 0.8f).toInt(),
            (cellHeight * 0.015).toInt()
        )
        mDividerParams.apply {
            topMargin = (cellHeight * 0.1).toInt()
            bottomMargin = (cellHeight * 0.1).toInt()
        }
        mColorParentLayout!!.addView(mDivider, mDividerParams)
    }

    /**
     * A linear scan over palette colour values. It returns true on the first exact match and false
     * for an empty palette.
     */
    fun isColorAvailable(bitmapClr: Int): Boolean {
        for (i in mColorPallette.indices) {
            if (mColorPallette[i].colorId == bitmapClr) {
                return true
            }
        }
        return false
    }

    /**
     * Scratch values for arrow scrolling: X stays 0 and Y is set to one icon width before each
     * scroll.
     */
    internal var X = 0
    internal var Y = 0

    override fun onClick(v: View) {
        when (v.id) {
            UP_ARROW_ID -> {
                SoundPlayer.playSound(R.raw.gamebuttonclicked)
                X = 0
                // The step is one icon width without the cell margins. ScrollView clamps the
                // result, so repeated presses stop at the top.
                Y = mColorListHeight
                if (mScroll != null) {
                    mScroll!!.scrollBy(0, -Y)
                }
            }

            DOWN_ARROW_ID -> {
                SoundPlayer.playSound(R.raw.gamebuttonclicked)
                X = 0
                Y = mColorListHeight
                mScroll?.scrollTo(mScroll!!.scrollX, mScroll!!.scrollY)
                mScroll?.scrollBy(X, Y)
            }

            SAVE_BTN -> {
                callbackListener!!.onSaveBtnClicked()
            }

            HINT_BTN -> {
                // Hint presses are handled in onLongClick and onTouch
            }

            else -> {
                // Any id not matched above is taken to be a colour circle's palette index.
                val id = v.id
                callbackListener!!.onSelectedClr(id)
            }
        }
    }

    /**
     * Returns false, so the press is not consumed and the click listener still runs on release;
     * for the hint that click is a no-op.
     */
    override fun onLongClick(v: View): Boolean {
        when (v.id) {
            SAVE_BTN -> {
                callbackListener!!.onSaveBtnClicked()
            }

            HINT_BTN -> {
                callbackListener!!.onHintBtnClicked(1)
            }
        }
        return false
    }

    /**
     * Returns false so that click and long-click detection still receive the event.
     */
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        when (v.id) {
            SAVE_BTN -> {
                if (event.action == MotionEvent.ACTION_DOWN) {
                    v.alpha = 0.5f
                } else if (event.action == MotionEvent.ACTION_UP) {
                    v.alpha = 1.0f
                }
            }

            HINT_BTN -> {
                // Sends state 2 on every lift or cancel, including after a long press. A hold
                // therefore reports 1 and then 2.
                if (event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL) {
                    callbackListener!!.onHintBtnClicked(2)
                }
            }
        }
        return false
    }

    /**
     * The entry point that builds the whole view. It must be called once, before any other public
     * method.
     */
    fun setAttributes(
        mContext: Context, isColoring: Boolean, saveImageAvailable: Boolean,
        colorChoosed: Int, mPaletteWidth: Int, cellHeight: Int
    ) {
        this.mContext = mContext
        this.isColoring = isColoring
        this.saveImageAvailable = saveImageAvailable
        this.colorChoosed = colorChoosed
        this.mPaletteWidth = mPaletteWidth
        this.cellHeight = cellHeight
        initialize()
    }

    /**
     * Position 2 shows the active hint image. Any other value restores the normal one.
     */
    fun setHintSelection(pos: Int) {
        mHintImg!!.setImageDrawable(
            if (pos == 2) parseDrawable("ic_cb_work_hint_active")
            else parseDrawable("ic_cb_work_hint")
        )
    }

    /**
     * Both arguments are positions in mColorViewList; an index out of range throws. Invalidating
     * the old circle makes it redraw as unselected.
     */
    fun setSelection(oldPos: Int, newPos: Int) {
        mColorViewList[oldPos].isSelected = false
        mColorViewList[oldPos].invalidate()
        mColorViewList[newPos].isSelected = true
        setColorViewScaleAnim(mColorViewList[newPos])
        mColorViewList[newPos].invalidate()
    }

    /**
     * Copies the resource array into a mutable list in its original order.
     */
    private fun getCBColorNames(path: Int): ArrayList<String> =
        ArrayList(
            this.resources.getStringArray(path).toList()
        )

    private fun parseDrawable(formDrawableName: String): Drawable {
        return ColorResolver.getDrawableByName(context, formDrawableName)
    }

    /**
     * Enabled means an alpha of exactly 1.0, as set by setSaveIconLayout or
     * setSaveImageVisibility.
     */
    fun canSave(): Boolean = mSaveImg!!.alpha == 1.0f

    /**
     * pos is a palette index, the same value that onSelectedClr receives.
     */
    fun getColor(pos: Int): Int {
        return mColorPallette[pos].colorId
    }

    fun parseColor(formClrName: String): Int {
        return ColorResolver.getColorByName(context, formClrName)
    }

    fun setCallbackListener(callbackListener: PaletteCallback) {
        this.callbackListener = callbackListener
    }

    /**
     * The save icon is dimmed only when both flags are false. Either flag on its own enables it.
     */
    fun setSaveImageVisibility(savePreviewVisibility: Boolean, myArtVisibility: Boolean) {
        mSaveImg!!.alpha = if (!savePreviewVisibility && !myArtVisibility) 0.2f else 1.0f
    }


    /**
     * onHintBtnClicked receives 1 for a long press and 2 for a release or a cancel.
     */
    interface PaletteCallback {
        fun onSelectedClr(id: Int)
        fun onSaveBtnClicked()
        fun onHintBtnClicked(state: Int)
    }

    @Keep
    data class CustomColors(
        val colorId: Int,
        val colorName: String,
        val CircleRadius: Int,
        val ColorIconWidth: Int,
        val isVisible: Boolean,
        val isSelected: Boolean
    )
}
