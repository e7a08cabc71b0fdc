/*
 * A full-screen dialog fragment that makes a grown-up solve a random arithmetic question on an
 * on-screen keypad before a guarded action goes on. In onViewCreated it loads the drawables that
 * set the panel size, binds the views, and sizes every child from that panel. About 10 ms later it
 * picks a question type, builds one input box per answer digit and fills in the hint. Keypad taps
 * go through onClick to assignValue, which gathers digits until the last box is filled and then
 * compares them with the stored answer. A correct answer dismisses the dialog and calls the
 * SubmitListener; a wrong one shakes the boxes and clears them.
 */
package com.syvinor.tamilapp.dialog

import android.content.DialogInterface
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.FragmentManager

import com.syvinor.tamilapp.R
import com.syvinor.tamilapp.application.AppController
import com.syvinor.tamilapp.customview.CustomTextView
import com.syvinor.tamilapp.games.Utility.SoundPlayer
import com.syvinor.tamilapp.manager.LayoutParamsHelper
import com.syvinor.tamilapp.utility.DeviceConfig
import com.syvinor.tamilapp.utility.GeneralUtils
import appstate.AppState
import localization.LanguageUtils
import logging.Logger

import java.util.ArrayList
import java.util.Random

class ParentalControlDialog : BaseDialogFragment(), View.OnClickListener {

    private var mRootView: View? = null
    private var mTotalDigitsLayout: LinearLayout? = null
    private var mTotalLockerLayout: RelativeLayout? = null
    private var mEnterTxtLayout: RelativeLayout? = null
    private var mAccessInfoTxtLayout: LinearLayout? = null
    private var mGrownUpsLayout: LinearLayout? = null
    private var mEnterTxtInnerLyt: LinearLayout? = null
    private var mHintTxt:CustomTextView? = null
    private var mBgViewsImg:ImageView? = null
    private var mBgViewsLyt:RelativeLayout?=null
    private var mTotalDigitsInnerLayout: LinearLayout? = null
    private var mAccessText: CustomTextView? = null
    private var mForgotPin: CustomTextView? = null
    private var mCloseBtn:ImageButton? = null
    private var mParentBackBtn:ImageView? = null
    /**
     * Pixel sizes of the central panel. initializeDrawable computes them, and every set...Param
     * method scales its views from them, so initializeDrawable must run first.
     */
    private var mViewsBgWidth = 0
    private var mEnterInnerTxtLytWidth = 0
    private var mEnterTxtLytHeight = 0
    private var mViewsBgHeight = 0
    /**
     * Screen height left over after the panel, clamped at zero; setGrownupsLayoutParam passes half
     * of it as a margin.
     */
    private var mRemainHeight = 0
    private var mFullBgDrawable: Drawable? = null
    /**
     * Guards show() against adding the fragment twice; onDismiss sets it back to false.
     */
    private var isShown = false
    private val log = "ParentalControlDialog"
    /**
     * The answer digit boxes in left-to-right order, rebuilt by setAnswerParams each time a new
     * question is set.
     */
    private var mEditText  = ArrayList<CustomTextView>()
    private var mDeleteDigitsDrawable: Drawable? = null
    private var mDigitsList: ArrayList<String>? = null
    private var mDialogListener: SubmitListener? = null
    var mDialogTag:String="ParentalControlDialog"
    private var numberList: Array<String>?=null
    /**
     * Index of the next empty answer box, which is also the number of digits entered so far.
     */
    private var mCount = 0
    /**
     * Digits entered so far, in entry order; assignValue compares it with mFourDigit once the last
     * box is filled.
     */
    private var combine: String = ""
    private val mHandler: Handler = Handler()
    private var mFromScreenCode: Int = 0
    /**
     * The expected answer as a decimal string; its length decides how many boxes setAnswerParams
     * creates.
     */
    private var mFourDigit:String?=null
    /**
     * Question kind: 1 subtracts, 2 adds and 3 multiplies, as the when blocks in getAnswerValue
     * and setParentalType show.
     */
    private var mType:Int=0
    /**
     * Operands of the current question, kept in fields so setParentalType can format them into the
     * hint text.
     */
    private var xRandomValue:Int=0
    private var yRandomValue:Int=0
    /**
     * Callback for a correct answer; assignValue calls it with !!, so it must be set through
     * setDialogListener before the user can finish a question.
     */
    interface SubmitListener {
        fun onSubmitBtnClickListener()
    }
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        mRootView = inflater.inflate(R.layout.parental_control_view, container, false)
        return mRootView

    }

    /**
     * The order matters: initializeDrawable fills the panel sizes, setUpView binds the views and
     * fills mDigitsList, and only then can setLayoutParams size everything and build the keypad.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        numberList = resources.getStringArray(R.array.zero_to_nine_num_text)
        initializeDrawable()
        setUpView()
        setLayoutParams()
        // Runs after setLayoutParams has stored mEnterInnerTxtLytWidth and mEnterTxtLytHeight,
        // which setAnswerParams needs to size the answer boxes.
        mHandler.postDelayed({
            mType=getType()
            setParentalType()
        },10)
        // The dialog is made non-cancelable in onStart, so the back key is caught here and closes
        // the dialog through the same delayed dismiss as the back and close buttons; returning
        // true consumes the key.
        dialog?.setOnKeyListener { _, keyCode, _ ->
            if(keyCode==KeyEvent.KEYCODE_BACK) {
                setFinishScreen()
                true
            } else {
                false
            }
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        isShown = false
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_FRAME, R.style.MY_DIALOG)

    }

    /**
     * Window animations are turned off before super.onStart shows the window. The window then gets
     * a transparent background and stretches to fill the screen; any exception is only printed.
     */
    override fun onStart() {
        try {
            dialog?.window!!.setWindowAnimations(0)
            super.onStart()
            dialog?.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialog?.setCancelable(false)
            if (dialog != null) {
                val width = ViewGroup.LayoutParams.MATCH_PARENT
                val height = ViewGroup.LayoutParams.MATCH_PARENT
                dialog?.window!!.setLayout(width, height)
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    /**
     * A second call while the dialog is showing returns early, and isShown is set only after
     * super.show succeeds.
     */
    override fun show(manager: FragmentManager, s: String?) {
        try {
            if (isShown) return
            super.show(manager, s)
            isShown = true
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    /**
     * setNumberButtonsParam adds the keypad rows here. setEnterTextLayoutParam must run before the
     * posted setAnswerParams, because it stores the box sizes.
     */
    private fun setLayoutParams() {
        setGrownupsLayoutParam()
        setParentalControlBgParam()
        setNumberButtonsParam()
        setTotalLockerLayoutParam()
        setAccessInfoLayoutParam()
        setEnterTextLayoutParam()
        setCloseButtonLayoutParam()
        setParentBackButtonLayoutParam()

    }

    /**
     * With a panel 1800 px wide and 1000 px high, the entry area is 1800/2.05 = 878 px wide and
     * 1000/3.21 = 311 px high. Its inner digit row is 878/2.19 = 400 px wide and 311/3.19 = 97 px
     * high.
     */
    private fun setEnterTextLayoutParam() {

        val enterTxtLytWidth = (mViewsBgWidth / 2.05f).toInt()
        mEnterTxtLytHeight = (mViewsBgHeight / 3.21f).toInt()

        LayoutParamsHelper.setRelativeParams(mEnterTxtLayout!!,
                enterTxtLytWidth, mEnterTxtLytHeight)

        mEnterInnerTxtLytWidth = ((enterTxtLytWidth / 2.19f).toInt())
        val enterTxtInnerLytHeight = ((mEnterTxtLytHeight / 3.19f).toInt())
        LayoutParamsHelper.setRelativeParams(mEnterTxtInnerLyt!!,
                mEnterInnerTxtLytWidth, enterTxtInnerLytHeight,
                ((enterTxtLytWidth / 4.52f).toInt())
                , ((mEnterTxtLytHeight - enterTxtInnerLytHeight) / 2.10f).toInt())

        // the delete button keeps the aspect ratio of its drawable
        var mDeleteDigitsImagBtnWidth = ((enterTxtLytWidth / 8.81f).toInt())
        var mDeleteDigitsImagBtnHeight = ((mDeleteDigitsImagBtnWidth / mDeleteDigitsDrawable!!.intrinsicWidth.toFloat() * mDeleteDigitsDrawable!!.intrinsicHeight.toFloat()).toInt())
        // Child 1 of the entry layout is used as the delete button. Its left offset sits past two
        // thirds of the entry width, and it is centred vertically by the height difference divided
        // by 2.25.
        LayoutParamsHelper.setRelativeParams(mEnterTxtLayout!!.getChildAt(1),
                mDeleteDigitsImagBtnWidth, mDeleteDigitsImagBtnHeight
                , (enterTxtLytWidth / 1.48f + (mDeleteDigitsImagBtnWidth / 2.4f).toInt()).toInt()
                , ((mEnterTxtLytHeight - mDeleteDigitsImagBtnHeight) / 2.25f).toInt())


    }

    /**
     * The height comes from LayoutParamsHelper.iconSize, and the width scales with the drawable's
     * own width-to-height ratio. The margins passed are a tenth of the height.
     */
    private fun setCloseButtonLayoutParam(){
        var mDrawable = ResourcesCompat.getDrawable(AppController.getInstance().resources, R.drawable.selector_clear_btn, null)
        var mHeight = LayoutParamsHelper.iconSize()
        var mWidth =  ((mHeight/GeneralUtils.setDrawableHeight(mDrawable).toFloat()*GeneralUtils.setDrawableWidth(mDrawable)).toInt())
        var mMargin = ((mHeight*0.1).toInt())
        LayoutParamsHelper.setRelativeParams(mCloseBtn!!,mWidth,mHeight,0,mMargin,mMargin,0)
    }

    private fun setParentBackButtonLayoutParam(){
        LayoutParamsHelper.backBtnParams(mParentBackBtn)
    }

    /**
     * Text sizes follow the panel height, for example 0.05 × 1000 = 50 px for the hint. Below a
     * device ratio of 1.5 the access label uses auto-sizing instead of a fixed size.
     */
    private fun setAccessInfoLayoutParam() {

        LayoutParamsHelper.setRelativeParams(mAccessInfoTxtLayout!!,
                (mViewsBgWidth / 2.05f).toInt(), (mViewsBgHeight / 3.0f).toInt())


        mHintTxt!!.setTextSize(TypedValue.COMPLEX_UNIT_PX, mViewsBgHeight * 0.05f)
        mForgotPin!!.setTextSize(TypedValue.COMPLEX_UNIT_PX, mViewsBgHeight * 0.04f)
        LayoutParamsHelper.setLinearLayoutParams(mHintTxt!!, 0, (mViewsBgHeight / 3.0f).toInt() / 2, 0, ((mViewsBgHeight / 3.0f / 20).toInt()))
        mHintTxt!!.setPadding((mViewsBgWidth * 0.02).toInt(), 0, (mViewsBgWidth * 0.02).toInt(), 0)

        if (DeviceConfig.DeviceRatio < 1.5) {
            mAccessText?.setAutoTextSize(TypedValue.COMPLEX_UNIT_PX, (mViewsBgHeight / 4f * 0.25f).toInt().toFloat())
        } else {
            mAccessText?.setTextSize(TypedValue.COMPLEX_UNIT_PX, (mViewsBgHeight / 3f * 0.15f).toInt().toFloat())
        }

        // For these screen codes the arithmetic hint is hidden. The label asks to enter a PIN when
        // a parent PIN exists, and then shows the underlined forgot-PIN link; otherwise it asks to
        // set one and hides the link.
        if(mFromScreenCode== 1800 || mFromScreenCode== 1802 || mFromScreenCode== 1801 ||mFromScreenCode==1805) {
            mHintTxt!!.visibility = View.GONE
            when(LanguageUtils.isParentModePinExist()){
                true -> {
                    mForgotPin!!.setPaintFlags(mForgotPin!!.getPaintFlags() or Paint.UNDERLINE_TEXT_FLAG)
                    mAccessText!!.text = getString(R.string.enter_pin)
                    mForgotPin!!.visibility = View.VISIBLE
                }

                false -> {
                    mAccessText!!.text = getString(R.string.set_pin)
                    mForgotPin!!.visibility = View.GONE
                }
            }

        }
    }

    /**
     * The title strip is 1/4.37 of the panel height. The limit text and the title each get 1/2.5
     * of that height, with auto-sized text at 35% and 30% of the strip height.
     */
    private fun setGrownupsLayoutParam() {
        var mGrwUpsHeight=(mViewsBgHeight / 4.37f).toInt()
        LayoutParamsHelper.setRelativeParams(mGrownUpsLayout!!
                , ((mViewsBgWidth*0.8f).toInt()), mGrwUpsHeight,0,(mRemainHeight/2.0f).toInt())
        var tv= mRootView!!.findViewById<CustomTextView>(R.id.id_grownups_txt)
        tv.text = getString(R.string.parent_login_title)

        if(mFromScreenCode== 1800 || mFromScreenCode== 1802 || mFromScreenCode== 1801 ||mFromScreenCode== 1805) {
            var text = getString(R.string.parent_login_title)
            tv.text = text
        }
        var limitText=mRootView!!.findViewById<CustomTextView>(R.id.id_limit_txt)
        LayoutParamsHelper.setLinearLayoutParams(limitText,((mViewsBgWidth*0.8f).toInt()),(mGrwUpsHeight/2.5f).toInt())
        limitText.setAutoTextSize(TypedValue.COMPLEX_UNIT_PX, (mGrwUpsHeight*0.35f).toInt().toFloat())
        LayoutParamsHelper.setLinearLayoutParams(tv,0,(mGrwUpsHeight/2.5f).toInt())
        tv.setAutoTextSize(TypedValue.COMPLEX_UNIT_PX, (mGrwUpsHeight*0.3f).toInt().toFloat())
        tv.visibility=View.VISIBLE
    }

    /**
     * The keypad column starts at 1/1.64 of the panel width. Its inner grid is 1/4.54 of the panel
     * width, the same divisor setNumberButtonsParam uses for button size, so three buttons fill
     * one row.
     */
    private fun setParentalControlBgParam() {
        LayoutParamsHelper.setRelativeParams(mBgViewsLyt!!
                , mViewsBgWidth, mViewsBgHeight
        )
        LayoutParamsHelper.setRelativeParams(mTotalDigitsLayout!!
                , (mViewsBgWidth / 3.69f).toInt(), (mViewsBgHeight / 1.74f).toInt(),
                (mViewsBgWidth / 1.64f).toInt(), (mViewsBgHeight / 3.76f).toInt()
        )
        LayoutParamsHelper.setLinearLayoutParams(mTotalDigitsInnerLayout!!
                , (mViewsBgWidth / 4.54f).toInt(), (mViewsBgHeight / 1.91f).toInt()
                , (mViewsBgWidth / 3.69f / 13.19f).toInt(), (mViewsBgHeight / 1.74f / 21.37f).toInt())
    }

    /**
     * Draws two operands in [min, max], combines them according to mType, and calls itself again
     * until the result is below maxAns. For type 3 with range 4 to 10, 10 × 10 = 100 is not below
     * 100, so it is drawn again.
     */
    private fun getAnswerValue(min: Int, max: Int, maxAns: Int): Int {
        var ans = 0
        val random = Random()
        xRandomValue = random.nextInt((max - min) + 1) + min
        yRandomValue = random.nextInt((max - min) + 1) + min
        if(mType==1) {
            // subtraction: the subtrahend never exceeds the minuend
            val mRan1 = random.nextInt((xRandomValue - min) + 1) + min
            xRandomValue *= 10
            yRandomValue = mRan1 * 5
        }
        // Example for type 1 with min 3 and max 10: x = 7 and mRan1 = 4 give 70 - 20 = 50, so the
        // answer is "50" and two boxes are built.
        when (mType) {
            1 -> {
                ans = xRandomValue - yRandomValue
            }
            2 -> {
                ans = xRandomValue + yRandomValue
            }
            3 -> {
                ans = xRandomValue * yRandomValue
            }

        }
        if(ans<maxAns)
        {
            return ans;
        }
        return getAnswerValue(min,max,maxAns);
    }

    /**
     * Random.nextInt(3) + 1 gives 1, 2 or 3 with equal chance.
     */
    private fun getType():Int {
        val random=Random()
        return random.nextInt(3) + 1

    }

    /**
     * Sets the answer and the hint template for the chosen type, then fills the template with the
     * operands. It runs again when the forgot-PIN link is tapped, so each call also rebuilds the
     * boxes through setAnswerParams.
     */
    private fun setParentalType()
    {
        when(mType)
        {
            1->{
                mFourDigit=getAnswerValue(3,10,100).toString();
                mHintTxt!!.setText(R.string.al_num_sub_of_msg)
            }
            2->{
                mFourDigit = getAnswerValue(5, 100, 200).toString()
                mHintTxt!!.setText(R.string.al_num_sum_of_msg)
            }
            3->{
                mFourDigit = getAnswerValue(4, 10, 100).toString()
                mHintTxt!!.setText(R.string.al_num_multiple_of_msg)
            }
        }
        Logger.log(log, "setParentalType:" + mFourDigit)
        // The string resource set above is used as a format string, and its first two placeholders
        // take xRandomValue and yRandomValue.
        mHintTxt!!.setText(String.format(mHintTxt!!.text.toString(), xRandomValue,yRandomValue))
        setAnswerParams()
    }

    private fun setTotalLockerLayoutParam(){
        LayoutParamsHelper.setRelativeParams(mTotalLockerLayout!!,(mViewsBgWidth / 2.04f).toInt()
                , (mViewsBgHeight / 1.55f).toInt()
                ,(mViewsBgWidth / 8.24f).toInt()
                , (mViewsBgHeight / 4.35f).toInt())
    }

    /**
     * Removes the boxes of any earlier question and resets mCount, combine and mEditText, so entry
     * always starts at box 0. Each box is a vertical cell holding a digit text and an underline
     * image, sized from mEnterInnerTxtLytWidth/7 and mEnterTxtLytHeight/3.19.
     */
    private fun setAnswerParams()
    {
        var mAnsCharArray=mFourDigit!!.toCharArray()

        if (mEnterTxtInnerLyt!!.childCount > 0) {
            mEnterTxtInnerLyt!!.removeAllViews()
        }

        Logger.log(log, "setParentalType mAns:" + mAnsCharArray.size)
        mCount = 0
        combine = ""

        if (mEditText.size > 0) {
            mEditText.clear()
        }
        // one input box with an underline per digit of the answer
        for (i in mAnsCharArray) {
            var mLytView = LinearLayout(activity)
            mEnterTxtInnerLyt!!.addView(mLytView)
            mLytView!!.orientation = LinearLayout.VERTICAL
            mLytView!!.gravity = Gravity.CENTER
            LayoutParamsHelper.setLinearLayoutParams(mLytView!!, (mEnterInnerTxtLytWidth / 7f).toInt()
                    , (mEnterTxtLytHeight / 3.19f).toInt(), (mEnterInnerTxtLytWidth * 0.04f).toInt(), 0, (mEnterInnerTxtLytWidth * 0.04f).toInt())
            var numText = CustomTextView(activity)
            numText!!.setTextColor(ContextCompat.getColor(activity!!, R.color.access_txt_color))
            numText!!.setTextSize(TypedValue.COMPLEX_UNIT_PX, ((mEnterTxtLytHeight / 3.19f) * 0.60f).toFloat())
            mLytView!!.addView(numText)
            LayoutParamsHelper.setLinearLayoutParams(numText!!, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            mEditText.add(numText)

            var mLine = ImageView(activity)
            mLytView!!.addView(mLine)
            LayoutParamsHelper.setLinearLayoutParams(mLine!!, ((mEnterInnerTxtLytWidth / 3f).toInt()), ViewGroup.LayoutParams.WRAP_CONTENT, 0, 0, 0, 0, 0x51)
            mLine!!.setImageDrawable(ContextCompat.getDrawable(activity!!, R.drawable.ic_parental_line))
        }

    }

    /**
     * Each button cell is widthDigB square scaled to 80%, with 9% margins on each side. For a
     * panel 1800 px wide, widthDigB = 1800/4.54/3 = 132, so each cell is 105 px with 11 px
     * margins.
     */
    private fun setNumberButtonsParam() {
        val widthDigB = (mViewsBgWidth / 4.54f / 3).toInt()

        var digLayout: LinearLayout? = null

        // keypad rows of three digits each
        for (i in mDigitsList!!.indices) {
            // A new row starts at every index divisible by three, so with ten digits the rows are
            // 1–3, 4–6 and 7–9, and 0 sits alone in a fourth row.
            if (i % 3 == 0) {
                digLayout = LinearLayout(activity)
                digLayout!!.orientation = LinearLayout.HORIZONTAL
                digLayout!!.gravity = Gravity.CENTER
                mTotalDigitsInnerLayout!!.addView(digLayout)
                LayoutParamsHelper.setLinearLayoutParams(digLayout!!, widthDigB * 3, widthDigB)
            }
            val relativeLayout = RelativeLayout(activity)
            relativeLayout!!.setBackground(ResourcesCompat.getDrawable(AppController.getInstance().resources, R.drawable.selector_parental_digits_bg, null))
            if (digLayout != null) {
                digLayout!!.addView(relativeLayout)
                LayoutParamsHelper.setLinearLayoutParams(relativeLayout!!, (widthDigB * 0.80f).toInt(), (widthDigB * 0.80f).toInt(), (widthDigB * 0.09f).toInt(), (widthDigB * 0.09f).toInt(), (widthDigB * 0.09f).toInt(), (widthDigB * 0.09f).toInt())
            }

            // The digit is stored as the view tag, and onClick passes any non-null tag to
            // assignValue.
            relativeLayout.setOnClickListener(this)
            relativeLayout.tag=mDigitsList!!.get(i)
            val numText = CustomTextView(activity)
            numText.text = mDigitsList!!.get(i)
            numText.setTextColor(Color.WHITE)
            numText.setTextSize(TypedValue.COMPLEX_UNIT_PX, widthDigB * 0.40f)
            relativeLayout.addView(numText)
            LayoutParamsHelper.setRelativeLayoutParams(numText, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,  0, 0, 0, 0, RelativeLayout.CENTER_IN_PARENT)
        }


    }

    /**
     * Binds the views and sets the backgrounds, using mFullBgDrawable from initializeDrawable, and
     * registers this class as click listener for the delete, close, back and forgot-PIN views.
     */
    private fun setUpView() {
        mTotalDigitsLayout=mRootView!!.findViewById(R.id.id_total_digits_llyt)
        mTotalLockerLayout=mRootView!!.findViewById(R.id.id_total_locker_text_rlyt)
        mEnterTxtLayout=mRootView!!.findViewById(R.id.id_enter_txt__rlyt)
        mRootView!!.findViewById<View>(R.id.id_delete_digits_img_btn).setOnClickListener(this)
        mRootView!!.findViewById<View>(R.id.id_parental_close_btn).setOnClickListener(this)
        mRootView!!.findViewById<View>(R.id.id_parental_back_btn).setOnClickListener(this)
        mRootView!!.findViewById<View>(R.id.id_parental_full_bg_rlyt).setBackground(mFullBgDrawable)
        mBgViewsImg=mRootView!!.findViewById(R.id.id_parental_views_bg_img)
        mBgViewsImg!!.setBackground(ContextCompat.getDrawable(activity!!, R.drawable.ic_parental_views_bg))
        mBgViewsLyt=mRootView!!.findViewById(R.id.id_parental_views_bg_lyt)
        mBgViewsLyt!!.setBackground(ContextCompat.getDrawable(activity!!, R.drawable.ic_parental_views_bg))
        mGrownUpsLayout=mRootView!!.findViewById(R.id.id_growns_ups_rlyt)
        mAccessInfoTxtLayout=mRootView!!.findViewById(R.id.id_access_txt_rlyt)
        mHintTxt=mRootView!!.findViewById(R.id.id_numbers_txt)
        mEnterTxtInnerLyt=mRootView!!.findViewById(R.id.id_enter_txt_inner_lyt)
        mTotalDigitsInnerLayout=mRootView!!.findViewById(R.id.id_total_digits_inner_llyt)
        mAccessText=mRootView!!.findViewById(R.id.id_info_access_txt)
        mForgotPin=mRootView!!.findViewById(R.id.id_forgot_pin)
        mForgotPin!!.setOnClickListener(this)
        mCloseBtn=mRootView!!.findViewById(R.id.id_parental_close_btn)
        mParentBackBtn=mRootView!!.findViewById(R.id.id_parental_back_btn)
        // The list is cleared before filling, so calling this again does not repeat the digits;
        // its order is the keypad order built by setNumberButtonsParam.
        if(mDigitsList==null)
            mDigitsList=ArrayList()
        mDigitsList!!.clear()
        mDigitsList!!.add("1")
        mDigitsList!!.add("2")
        mDigitsList!!.add("3")
        mDigitsList!!.add("4")
        mDigitsList!!.add("5")
        mDigitsList!!.add("6")
        mDigitsList!!.add("7")
        mDigitsList!!.add("8")
        mDigitsList!!.add("9")
        mDigitsList!!.add("0")
    }

    /**
     * Example: a background drawable 1000 px wide and 600 px high on a screen 1080 px tall, fitted
     * by height, gives a width of 1080/600 × 1000 = 1800 px.
     */
    private fun initializeDrawable() {
        mFullBgDrawable = ContextCompat.getDrawable(activity!!, R.drawable.ic_parental_bg)
        var viewsBgDrawable = ContextCompat.getDrawable(activity!!, R.drawable.ic_parental_views_bg)
         mDeleteDigitsDrawable=ContextCompat.getDrawable(activity!!,R.drawable.ic_delete_active)
        // fit the background to the screen height or width, keeping its aspect ratio
        if (DeviceConfig.mDefaultRatio < DeviceConfig.DeviceRatio) {
            mViewsBgHeight = DeviceConfig.Height
            mViewsBgWidth = ((mViewsBgHeight / viewsBgDrawable?.intrinsicHeight!!.toFloat() * viewsBgDrawable!!.intrinsicWidth.toFloat()).toInt())
        } else {
            mViewsBgWidth = DeviceConfig.Width
            mViewsBgHeight = ((mViewsBgWidth / viewsBgDrawable?.intrinsicWidth!!.toFloat() * viewsBgDrawable!!.intrinsicHeight.toFloat()).toInt())

        }

        // When the panel is fitted by width, its height can exceed the screen height, so a
        // negative remainder is clamped to zero.
        mRemainHeight = (DeviceConfig.Height - mViewsBgHeight)
        if (mRemainHeight < 0) {
            mRemainHeight = 0
        }

    }

    /**
     * Every click plays a sound, and the back button has a different sound from the others.
     */
    override fun onClick(v: View) {
        if(v.id==R.id.id_parental_back_btn)
            SoundPlayer.playSound(R.raw.game_click_game_home)
        else
            SoundPlayer.playSound(R.raw.gamebuttonclicked)

        // A tag is set only on keypad cells in this class, so this branch handles digit entry; the
        // when below handles the named controls.
        if(v.tag!=null)
            assignValue(v.tag.toString())
        when(v.id)
        {
            R.id.id_delete_digits_img_btn->{
                clearTextsOnClickDelete()
            }
            // Tapping forgot-PIN does not reset any PIN here: it picks a new question type and
            // rebuilds the question and the empty boxes.
            R.id.id_forgot_pin->{
                mType=getType()
                setParentalType()
            }
            R.id.id_parental_back_btn->{
                setFinishScreen()
            }
            R.id.id_parental_close_btn->{
                Logger.log("Navigation manager","ConstantData.isTimesUpScreenCalled Parent "+AppState.isTimesUpScreenCalled)
                setFinishScreen()
            }
        }
    }

    /**
     * With the answer "50", tapping 5 fills box 0, sets mCount to 1 and combine to "5". Tapping 0
     * then meets the last-box condition, fills box 1, makes combine "50" and compares it. Because
     * dismissal is posted, the listener runs before the dialog closes.
     */
    private fun assignValue(text:String) {
        if (text.isNotEmpty()) {

            // the last box completes the answer, so it is checked here
            if(mCount>=mEditText.size-1)
            {
                mEditText[mCount].setText(text)

               combine+=text;


                if(mFourDigit!!.trim { it <= ' ' } == combine.trim { it <= ' ' })
                {

                    setFinishScreen()
                    mDialogListener!!.onSubmitBtnClickListener()
                }
                else {
                    // A wrong answer shakes the digit row; clearText empties the boxes and resets
                    // the count 50 ms later.
                    mEnterTxtInnerLyt!!.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.anim_shake))
                    clearText()
                }
            }
            else {
                mEditText.get(mCount).setText(text)
                mCount++
                combine+=text.trim { it <= ' ' };
            }
        }
    }

    /**
     * Removes the most recent digit: box mCount-1 is emptied, the count steps back and the last
     * character of combine is dropped. Nothing happens when no digit has been entered.
     */
    private fun clearTextsOnClickDelete() {
        if (mCount > 0) {
            if (mEditText.get(mCount - 1).length() > 0) {
                mEditText.get(mCount - 1).setText("")
                mCount--
                combine = combine.substring(0, combine.length - 1)
            }
        }


    }
    /**
     * The reset is posted 50 ms later on a new Handler, so the wrong last digit shows briefly
     * alongside the shake.
     */
    private fun clearText() {
        Handler().postDelayed({
            for (index in mEditText) {
                index.setText("")
            }
            mCount = 0
            combine = ""
        }, 50)

    }

    /**
     * Must be called before a correct answer can be entered, because assignValue calls the
     * listener with !!.
     */
    fun setDialogListener(listener: SubmitListener){
        mDialogListener = listener
    }

    /**
     * Dismissal is posted 20 ms later, so code after this call, such as the listener call in
     * assignValue, runs while the dialog is still showing.
     */
    private fun setFinishScreen() {
        Handler().postDelayed({
            dismiss()
            Logger.log(log,"test parental control Activity test id_parental_close_btn ")
        },20)
    }
    /**
     * The code is compared with fixed values in setGrownupsLayoutParam and
     * setAccessInfoLayoutParam. Those run during onViewCreated, so it must be set before the view
     * is created.
     */
    fun setFromScreen(from:Int){
        mFromScreenCode=from
    }
}
