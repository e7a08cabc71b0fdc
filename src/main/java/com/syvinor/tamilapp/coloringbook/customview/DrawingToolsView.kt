/*
 * Builds a vertical column of tool buttons for a coloring screen and routes taps on them to a
 * callback. setData turns a list of tool names into DrawingToolData entries with resolved
 * drawables, colors, integer tags and a starting alpha, and initializeView then creates one tagged
 * RelativeLayout cell per entry. The setters later find a cell by name, then by tag, to swap its
 * icon or change its alpha, and that alpha decides whether onClick acts. Callers must set the
 * mode, the save flag and the cell size, then call setData and initializeView, and must register
 * the callback before any tap.
 */
package com.syvinor.tamilapp.coloringbook.customview

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.SystemClock
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.syvinor.tamilapp.application.AppController
import com.syvinor.tamilapp.customview.CustomTextView
import com.syvinor.tamilapp.utility.GeneralUtils
import logging.Logger
import resourceutil.DrawableHelper

class DrawingToolsView : LinearLayout, View.OnClickListener {
    private val logTag = DrawingToolsView::class.java.simpleName
    /**
     * One entry per tool, in display order; it is both the source for building cells and the
     * name-to-tag table used by the setters and onClick.
     */
    private val itemList: ArrayList<DrawingToolData> = ArrayList()
    private var itemNameList: ArrayList<String> = ArrayList()
    private var cellWidth: Int = 0
    private var cellHeight: Int = 0
    private var isFloodFillView: Boolean = false
    private var saveImageAvailable: Boolean = false
    /**
     * Must be set through setCallbackListener before a cell is tapped, or reading it throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var drawingToolsViewCallback: DrawingToolsViewCallback
    /**
     * Time of the last accepted tap, from elapsedRealtime.
     */
    private var mLastClickTime = 0L

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs, 0)
    constructor(context: Context) : super(context, null, 0)

    /**
     * Replaces the icon of the cell whose item name equals refName. The lookup goes from name to
     * refTag to view: findViewWithTag checks a group before its children, so the outer
     * RelativeLayout is found before the inner LinearLayout that has the same tag, and child 0 of
     * that inner layout is the icon. Needs initializeView to have run; first() throws if no item
     * has refName.
     */
    private fun setDrawable(drawableName: String, refName: String) {
        var drawingToolData: DrawingToolData

        val data = ArrayList<DrawingToolData>()
        for (mData in itemList) {
            drawingToolData = mData
            if (drawingToolData.name == refName) {
                data.add(drawingToolData) }
        }
        val ref = data.first().refTag
        val relLayout = findViewWithTag<View>(ref) as RelativeLayout
        val mainLayout = relLayout.getChildAt(0) as LinearLayout
        val child = mainLayout.getChildAt(0) as ImageView
        child.background = parseDrawable(drawableName)
    }

    /**
     * Sets both the stored alpha and the cell's alpha for the named tool; onClick ignores any cell
     * whose alpha is not exactly 1, so 0.2 disables the tool. The lookup and preconditions match
     * setDrawable.
     */
    private fun setViewEditable(refName: String, alphaValue: Float) {
        var drawingToolData: DrawingToolData
        val data = ArrayList<DrawingToolData>()
        for (mData in itemList) {
            drawingToolData = mData
            if (drawingToolData.name == refName) {
                data.add(drawingToolData)}
        }
        val ref = data.first().refTag
        Logger.debug(logTag, "setViewEditable Bfr " + data.first().alpha + ", " + data.first().refTag)
        data.first().alpha = alphaValue
        Logger.debug(logTag, "setViewEditable Afr " + data.first().alpha)
        val relLayout = findViewWithTag<View>(ref) as RelativeLayout
        relLayout.alpha = data.first().alpha
    }

    /**
     * Builds one cell per item in itemList and appends it to this layout, so setData and
     * setCellSize must run first.
     */
    fun initializeView() {
        var drawingToolData: DrawingToolData
        orientation = VERTICAL
        for (mData in itemList) {
            drawingToolData = mData
            val context = context
            Logger.debug(logTag, "mDrawingToolData.name " + drawingToolData.name)

            // Icon height is 65% and label text size 10% of the cell height; for cellHeight 200
            // that gives 130 px and 20 px.
            val imgHeight = ((cellHeight) * 0.65).toInt()
            val nameHeight = (cellHeight) * 0.10f
            // Applies to the drawable's width the ratio that maps its height to imgHeight; with
            // helper values of 50 high and 100 wide and an imgHeight of 130, factor is 2.6 and
            // imgWidth is 260.
            val factor = imgHeight.toFloat() / GeneralUtils.setDrawableHeight(drawingToolData.resDrawable)
            val perImgWidth = GeneralUtils.setDrawableWidth(drawingToolData.resDrawable)
            val imgWidth = (factor * perImgWidth).toInt()

            val mainLayout = LinearLayout(context)
            mainLayout.gravity = Gravity.CENTER
            mainLayout.orientation = VERTICAL
            mainLayout.tag = drawingToolData.refTag
            val mainParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
            mainParams.addRule(RelativeLayout.CENTER_IN_PARENT)

            val imgView = ImageView(context)
            imgView.background = drawingToolData.resDrawable
            val imgParams = LinearLayout.LayoutParams(imgWidth, imgHeight)
            mainLayout.addView(imgView, imgParams)

            val textView = CustomTextView(context)
            textView.gravity = Gravity.CENTER

            // PaintBrush is labelled from the Brush title; every other tool uses its own name.
            val title = if (drawingToolData.name == "PaintBrush") "Brush" else drawingToolData.name
            textView.text = setCBToolsTitle(title)
            textView.setTextColor(drawingToolData.textColor)
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, nameHeight)
            mainLayout.addView(textView)
            // The Back cell shows only its icon; GONE also removes the label's space.
            textView.visibility = if (drawingToolData.name == "Back") View.GONE else View.VISIBLE

            val relLayout = RelativeLayout(context)
            // Has the same tag as mainLayout; this RelativeLayout is both the clicked view and the
            // findViewWithTag result, so its tag and alpha are what onClick and the setters read.
            relLayout.tag = drawingToolData.refTag
            relLayout.addView(mainLayout, mainParams)

            val divider = View(context)
            divider.setBackgroundColor(drawingToolData.dividerColor)
            // The divider spans 80% of the cell width and 1.5% of its height, for example 80 px by
            // 3 px in a 100 by 200 cell, and sits at the bottom centre.
            val dividerParams = RelativeLayout.LayoutParams((cellWidth * 0.80f).toInt(), (cellHeight * 0.015).toInt())
            dividerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
            dividerParams.addRule(RelativeLayout.CENTER_HORIZONTAL)
            relLayout.addView(divider, dividerParams)

            divider.visibility = if (drawingToolData.divider) View.VISIBLE else View.INVISIBLE
            // INVISIBLE rather than GONE keeps a hidden tool's cell in place within the column.
            relLayout.visibility = if (drawingToolData.visibility) View.VISIBLE else View.INVISIBLE
            relLayout.alpha = drawingToolData.alpha

            val params = ViewGroup.LayoutParams(cellWidth, cellHeight)
            relLayout.setOnClickListener(this@DrawingToolsView)
            addView(relLayout, params)
        }
    }

    override fun onClick(view: View?) {
        // Drops taps that come within 300 ms of the previous accepted one; the timestamp is
        // updated before the alpha check, so a tap on a dimmed tool also starts a new window.
        if (SystemClock.elapsedRealtime() - mLastClickTime < 300) {
            return
        }
        mLastClickTime = SystemClock.elapsedRealtime()
        // dimmed tools (alpha below 1) ignore clicks
        if (view!!.alpha == 1f) {
            Logger.debug(logTag, "onClick view.tag " + view.tag.toString())
            // The tag is the item's refTag from initializeView; matching it back to itemList
            // yields the tool name that selects the callback.
            val viewTag = view.tag as Int
            val drawingToolData = ArrayList<DrawingToolData>()

            for (data in itemList) {
                if (data.refTag == viewTag) {
                    drawingToolData.add(data)
                }
            }

            Logger.debug(logTag, "onClick drawingToolData.first().name " + drawingToolData.first().name)

            // Names are matched exactly here, while setData compares them ignoring case.
            when (drawingToolData.first().name) {

                    "Undo" -> {
                        drawingToolsViewCallback.onUndoBtnClicked()
                    }

                    "Redo" -> {
                        drawingToolsViewCallback.onRedoBtnClicked()
                    }

                    "Clear" -> {
                        drawingToolsViewCallback.onClearBtnClicked()
                    }

                    "PaintBrush" -> {
                        drawingToolsViewCallback.onPaintBrushBtnClicked()
                    }

                    "Eraser" -> {
                        drawingToolsViewCallback.onEraserBtnClicked()
                    }

                    "Crayon" -> {
                        drawingToolsViewCallback.onCrayonBtnClicked()
                    }

                    "Back" -> {
                        drawingToolsViewCallback.onBackBtnClicked()
                    }
            }
        }
    }


    /**
     * Looks up a string resource named ic_cb_<lowercased name>_title in the app package;
     * getIdentifier returns 0 when there is none, and then the name itself is used. Either way the
     * result is upper-cased, so Brush with no resource gives BRUSH.
     */
    fun setCBToolsTitle(originalBtnName: String): String {
        val mBtnName = originalBtnName.toLowerCase()
        val mPName = "ic_cb_" + mBtnName + "_title"

        Logger.info("DrawingToolView ", "mPName " + mPName)
        val id = context.resources.getIdentifier(mPName, "string", AppController.getInstance().packageName)

        val toolTitle = id.takeIf {
            it != 0
        }?.let{
            context!!.getString(id)
        } ?: originalBtnName

        return toolTitle.toUpperCase()
    }

    /**
     * Size of each cell in pixels; read only by initializeView, so it must be set before that
     * call.
     */
    fun setCellSize(w: Int, h: Int) {
        cellWidth = w
        cellHeight = h
    }

    /**
     * Appends one itemList entry per name. Reads isFloodFillView and saveImageAvailable, so
     * setMode and setSaveImageAvailable must be called first.
     */
    fun setData(dataList: ArrayList<String>) {
        itemNameList = dataList
        // Counter for refTag; it is incremented before each use, so the first item gets 20191, the
        // second 20192 and so on.
        var sync = 20190

        var imgDrawable: Drawable?
        val divider = parseColor("divider")
        var divisible: Boolean

        for (i in 0 until dataList.size) {
            val itemName = dataList[i]
            Logger.debug(logTag, "itemName " + i + ", " + itemName)
            // Each tool's text color comes from a resource named color_<item name>.
            val textColor = parseColor("color_$itemName")
            // Back uses a selector drawable, PaintBrush its _active icon, and every other tool
            // ic_cb_work_<lowercased name>; a name that resolves to no drawable makes the !! below
            // throw.
            imgDrawable = when {
               itemName.equals("Back", true) -> {
                   parseDrawable("game_selector_backbutton")
               }
               itemName.equals("PaintBrush", true) -> {
                   parseDrawable("ic_cb_work_${itemName.toLowerCase()}_active")
               }
                else -> {
                    parseDrawable("ic_cb_work_${itemName.toLowerCase()}")
                }
            }
            // Every item except the last gets a visible divider.
            divisible = i != dataList.size - 1
            // In flood-fill mode positions 1, 2 and 3 are hidden whatever their names; otherwise
            // every item is visible.
            val visibility = if(isFloodFillView) i != 1 && i != 2  && i != 3 else true
            // Undo and Redo always start dimmed to 0.2, and so do Eraser and Clear when no saved
            // image is available; the visibility setters raise them to 1 later.
            val alphaValue = if ((itemName.equals("Eraser", true) && !saveImageAvailable) || (itemName.equals("Clear", true) && !saveImageAvailable)
                || itemName.equals("Undo", true)|| itemName.equals("Redo", true)) 0.2f else 1f
            sync++

            val data = DrawingToolData(sync, imgDrawable!!, itemName, textColor, false,
                    alphaValue, visibility ,divisible, divider)
            itemList.add(data) }
        Logger.debug(logTag, itemList.toString())
    }

    /**
     * Resolves a drawable by resource name through DrawableHelper; the result is nullable.
     */
    private fun parseDrawable(formDrawableName: String): Drawable? {
        val resolver = DrawableHelper
        return resolver.getDrawable(context, formDrawableName)
    }

    fun parseColor(formClrName: String): Int {
        val resolver = DrawableHelper
        return resolver.getColor(context, formClrName)
    }

    fun setCallbackListener(drawingToolsViewCallback: DrawingToolsViewCallback) {
        this.drawingToolsViewCallback = drawingToolsViewCallback
    }

    /**
     * Sets Clear to alpha 1, or dims it to 0.2 so that onClick ignores it; the other visibility
     * setters do the same for their own tools.
     */
    fun setClearVisibility(visibility: Boolean) {
        setViewEditable("Clear", if (visibility) 1f else 0.2f)
    }

    /**
     * Swaps the named cell's icon for the drawable resource called drawableType.
     */
    fun setCrayonDrawable(drawableType: String) {
        setDrawable(drawableType, "Crayon")
    }

    fun setEraserDrawable(drawableType: String) {
        setDrawable(drawableType, "Eraser")
    }

    fun setEraserVisibility(visibility: Boolean) {
        setViewEditable("Eraser", if (visibility) 1f else 0.2f)
    }

    /**
     * Read only in setData, so it must be called before setData.
     */
    fun setMode(floodFillView: Boolean) {
        isFloodFillView = floodFillView
    }

    fun setPaintBrushDrawable(drawableType: String) {
        setDrawable(drawableType, "PaintBrush")
    }

    fun setRedoVisibility(visibility: Boolean) {
        setViewEditable("Redo", if (visibility) 1f else 0.2f)
    }

    /**
     * Read only in setData, when Eraser and Clear get their starting alpha.
     */
    fun setSaveImageAvailable(saveImageAvailable: Boolean) {
        this.saveImageAvailable = saveImageAvailable
    }

    fun setUndoVisibility(visibility: Boolean) {
        setViewEditable("Undo", if (visibility) 1f else 0.2f)
    }

    /**
     * Receives one call per accepted tap, chosen in onClick by the tapped tool's name.
     */
    interface DrawingToolsViewCallback {
        fun onBackBtnClicked()

        fun onClearBtnClicked()

        fun onCrayonBtnClicked()

        fun onEraserBtnClicked()

        fun onPaintBrushBtnClicked()

        fun onRedoBtnClicked()

        fun onUndoBtnClicked()
    }
}
