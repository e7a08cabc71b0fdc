/*
 * A header bar that inflates a layout holding a back button and a title, and forwards back clicks
 * to a BackButtonListener. init stores the listener, sizes the bar and the back button, and sets
 * the title's text size in pixels, with an optional shadow. setTitle places the title by type.
 * With DOWNLOAD_ALL_HEADER (1), the title sits right of the back button. Any other type centres
 * it. destroy drops the listener so clicks stop reaching it.
 */
package com.syvinor.tamilapp.learning.customview

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import com.syvinor.tamilapp.R
import com.syvinor.tamilapp.customview.CustomTextView
import com.syvinor.tamilapp.manager.DisplayHelper
import com.syvinor.tamilapp.manager.LayoutParamsHelper
import ui.resources.ViewIds

class LearningHeaderView: RelativeLayout {

    constructor(context: Context) : super(context){
        initView()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs){
        initView()
    }

    /**
     * Stays null until init runs, and again after destroy. A click then does nothing.
     */
    private var listener: BackButtonListener?=null

    /**
     * The values callers pass as setTitle's type. Only 1 is tested, so any other value centres the
     * title.
     */
    private var COMMEN_HEADER=0
    private val DOWNLOAD_ALL_HEADER=1

    private fun initView() {
        View.inflate(context, R.layout.view_learning_header, this)
        findViewById<ImageView>(ViewIds.back_btn)?.setOnClickListener {
            listener?.onBackButtonClicked()
        }
    }

    fun init(listener: BackButtonListener?, withShadow:Boolean=false) {
        this.listener=listener
        LayoutParamsHelper.initParams(this, 0, LayoutParamsHelper.iconSize())
        LayoutParamsHelper.backBtnParams(findViewById<ImageView>(ViewIds.back_btn))
        val textSize=LayoutParamsHelper.headerTxtSize()
        findViewById<CustomTextView>(ViewIds.title)?.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
        if(withShadow)
            // The shadow scales with the text. At 40px text the radius is 0.8px and the downward
            // offset is 3px.
            findViewById<CustomTextView>(ViewIds.title)?.setShadowLayer(textSize*.02f, 0f, textSize*.075f, ContextCompat.getColor(context, R.color.shadow_black))
    }

    fun setTitle(title:String?,type:Int) {
        LayoutParamsHelper.headerTxtSize()
        if (type==DOWNLOAD_ALL_HEADER)
        {
            LayoutParamsHelper.addRule(
                findViewById<CustomTextView>(ViewIds.title),
                RelativeLayout.RIGHT_OF,
                findViewById<ImageView>(ViewIds.back_btn).id
            )
            // On non-tablets, 70 of left padding is added to the title.
            if(!DisplayHelper.isTablet()) {
                LayoutParamsHelper.padding(findViewById<CustomTextView>(ViewIds.title),70,0,0,0)
            }
        }else
        {
            // RIGHT_OF is removed first, so a rule left by an earlier type-1 call does not fight
            // the centring.
            LayoutParamsHelper.removeRule(findViewById<CustomTextView>(ViewIds.title),RelativeLayout.RIGHT_OF)
            LayoutParamsHelper.addRule(findViewById<CustomTextView>(ViewIds.title),CENTER_IN_PARENT)

        }
        // A null title shows as empty text.
        findViewById<CustomTextView>(ViewIds.title)?.text=title ?: ""
    }

    fun destroy() {
        listener=null
    }

    fun getCommentHeader(): Int? {
       return COMMEN_HEADER
    }

    fun getDownloadAllHeader(): Int? {
        return DOWNLOAD_ALL_HEADER
    }


    public interface BackButtonListener {
        fun onBackButtonClicked()
    }

}
