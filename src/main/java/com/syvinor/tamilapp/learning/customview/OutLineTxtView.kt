/*
 * Draws its text centred horizontally as outlined glyphs, token by token. Unlike the layout
 * variant, it makes no tokens for spaces, and its colours depend on the activity object. onDraw
 * tokenises with getUnicodeText, strokes each token with a 7 px outline, fills it at the same
 * position, and moves right by the token's width plus 4 px. setFillColor gives the highlight
 * colour and the string to match, and typeMethod stores the LActTracingObj whose type and
 * tracingType feed PackUtil.isNumberActivity. The centring width comes from onSizeChanged or
 * setWidthHeight, whichever ran last.
 */
package com.syvinor.tamilapp.learning.customview

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.util.Log
import androidx.core.content.res.ResourcesCompat
import com.syvinor.tamilapp.R
import com.syvinor.tamilapp.customview.CustomTextView
import com.syvinor.tamilapp.learning.model.LActTracingObj
import com.syvinor.tamilapp.learning.util.PackUtil
import java.util.regex.Pattern
import logging.Logger

class OutLineTxtView :
    CustomTextView {
    private var mHeight = 0
    private var mActType: String? = null
    private var mActId: String? = null
    private var mActObj: LActTracingObj? = null
    private var mTextColor = 0
    private var mCharIndex = 0

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context) : super(context)

    private var mFillColor = 0
    private var mWidth = 0
    private var mTxt = ""
    private var highlightChar = ""


    /**
     * A Tamil letter is grouped with its following sign and optional mark, and any other letter
     * takes one optional mark. Characters that match neither, such as spaces, digits and
     * punctuation, are skipped, so they are neither drawn nor move the pen right.
     */
    private fun getUnicodeText(text: String): ArrayList<String> {
        val arrayListOf = arrayListOf<String>()
        var p = Pattern.compile(
            "[\u0b80-\u0bff][\u0bbe-\u0bcd\u0bd7]\\p{M}?" + // tamil
                    "|\\p{L}\\p{M}?"                     // everything

        )
        val m = p.matcher(text)
        while (m.find()) {
            arrayListOf.add(m.group())
        }
        return arrayListOf
    }

    /**
     * super.onDraw is never called, so the TextView's own text is not painted; only the calls
     * below draw.
     */
    override fun onDraw(canvas: Canvas) {
        val mTxts = getUnicodeText(text.toString())
        Logger.log(
            "OutLineTxtView",
            "::=>${text.toString()}, mTxts=>$mTxts"
        )
        mTxt = text.toString()
        // Centring measures the whole string with the paint's current typeface, while tokens
        // advance by their own widths plus 4 px each. With mWidth 400 and a measured width of 200,
        // drawing starts at 99.75.
        var startX = (mWidth - (paint.measureText(mTxt) + 0.5f)) / 2
        var startY = baseline
        for (text in mTxts.withIndex()) {
            paint.strokeWidth = 7f
            paint.style = Paint.Style.STROKE
            // Tokens that are exactly "j" or "t" use the arlrdbd font, and all others use
            // vagroundedblackssibold; the font is reset before each token.
            paint.typeface =
                if (text.value == "j" || text.value == "t")
                    ResourcesCompat.getFont(
                        context,
                        R.font.arlrdbd
                    )
                else
                    ResourcesCompat.getFont(
                        context,
                        R.font.vagroundedblackssibold
                    )

            // Highlighting matches the whole token text, not mCharIndex, which is only logged. A
            // matching token gets a white outline. Any other token gets a white outline when
            // PackUtil.isNumberActivity holds for the stored object's type and tracingType, and a
            // half-transparent black outline when it does not.
            paint.color = if (text.value == highlightChar)
                Color.WHITE
            else {
                if (PackUtil.isNumberActivity(mActObj?.type, mActObj?.tracingType))
                    Color.WHITE
                else
                    Color.argb(128, 0, 0, 0)
            }

            Logger.log(
                "OutLineTxtView",
                "::${text.value}, length=>${text.value.length}," +
                        " charIndex=>$mCharIndex, index =>${text.index}, " +
                        "startX=>$startX, startY=>$startY, speechWord=>$highlightChar, it=>${text.value}"
            )
            canvas.drawText("" + text.value, 0, text.value.length, startX, startY.toFloat(), paint)
            // The fill follows the same test: mFillColor for the highlighted token and for every
            // token in a number activity, so there all tokens look alike; white otherwise.
            paint.color =
                when {
                    text.value == highlightChar -> {
                        mFillColor
                    }
                    PackUtil.isNumberActivity(mActObj?.type, mActObj?.tracingType) -> {
                        mFillColor
                    }
                    else -> {
                        Color.WHITE
                    }
                }

            paint.style = Paint.Style.FILL
            canvas.drawText("" + text.value, 0, text.value.length, startX, startY.toFloat(), paint)
            startX += paint.measureText("" + text.value) + 4f
        }

    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        mWidth = w
        mHeight = h
        Log.v("OutLineTxt1", "mWidth = $mWidth, mHeight = $mHeight")
        super.onSizeChanged(w, h, oldw, oldh)
    }

    /**
     * Does not request a redraw; the new highlight shows on the next onDraw.
     */
    fun setFillColor(fillColor: Int, charIndex: Int, speechWord: String) {
        mFillColor = fillColor
        mCharIndex = charIndex
        highlightChar = speechWord
    }

    fun setWidthHeight(width: Int, height: Int) {
        mWidth = width
        mHeight = height
    }

    /**
     * Stores the object read on every draw; until this is called, mActObj is null and
     * isNumberActivity receives two nulls.
     */
    fun typeMethod(mActObj: LActTracingObj) {
        this.mActObj = mActObj
    }


}
