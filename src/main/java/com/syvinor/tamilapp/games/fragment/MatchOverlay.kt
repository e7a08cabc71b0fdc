/*
 * Builds a full-screen overlay from the given width and height and hands its views out as public
 * properties, which callers copy into their own fields and animate further. The constructor
 * creates and positions everything; slideIn only moves the two panels and returns the running set,
 * so any listener is attached by the caller after the start. Sizes follow the height parameter,
 * while text size follows DeviceConfig.Height.
 */
package com.syvinor.tamilapp.games.fragment

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import com.syvinor.tamilapp.R
import com.syvinor.tamilapp.customview.CustomTextView
import com.syvinor.tamilapp.manager.DisplayHelper
import com.syvinor.tamilapp.manager.LayoutParamsHelper
import com.syvinor.tamilapp.utility.DeviceConfig

/**
 * The big-image overlay the matching boards slide in after a match: top and bottom panels, the
 * matched image (hidden until the listener shows it) in the upper half, its word under it and the
 * English word lower still.
 */
class MatchOverlay(context: Context, image: Drawable?, private val width: Int, height: Int) {
    val layout = RelativeLayout(context)
    val topImage = ImageView(context)
    val bottomImage = ImageView(context)
    val centerAnimImg = ImageView(context)
    /**
     * Must stay above the two word properties: initializers run in order, so word() would
     * otherwise read a textSize of 0.
     */
    private val textSize = DeviceConfig.Height * 0.07f
    val centerAnimTxt = word(context, 1.5f, 5.0f, ContextCompat.getColor(context, R.color.gradient_shadow_color))
    val centerAnimEngTxt = word(context, 3.0f, 0.0f, Color.BLACK)

    init {
        // -1 is MATCH_PARENT, so the overlay covers its parent.
        LayoutParamsHelper.setRelativeLayoutParams(layout, -1, -1)
        topImage.setImageResource(R.drawable.topimage)
        bottomImage.setBackgroundResource(R.drawable.bottomimagetab)
        centerAnimImg.visibility = View.INVISIBLE
        // Order sets drawing order: the bottom panel covers the centre image, and both words draw
        // above the panels.
        layout.addView(topImage)
        layout.addView(centerAnimImg)
        layout.addView(bottomImage)
        layout.addView(centerAnimTxt)
        layout.addView(centerAnimEngTxt)
        centerAnimImg.setImageDrawable(image)
        LayoutParamsHelper.setRelativeLayoutParams(topImage, -1, -1)
        // Full width and 58.5% of the height, pinned to the bottom below.
        LayoutParamsHelper.setRelativeLayoutParams(bottomImage, width, (height * 0.9 * 0.65).toInt())
        // For a 1080 px phone height: imageTop 216 and imageHeight 388, so the word sits at
        // (216+388)*1.15 = 694 and the English word at 604*1.32 = 797.
        val imageTop = if (DisplayHelper.isTablet()) (height * 0.4 * 0.45).toInt() else (height * 0.4 * 0.5).toInt()
        val imageHeight = (height * 0.6 * 0.6).toInt()
        // One and a half text sizes, so the shadows have room; a DeviceConfig.Height of 1080 gives
        // 113 px.
        val textHeight = (1.5 * textSize).toInt()
        LayoutParamsHelper.setRelativeLayoutParams(
            centerAnimImg, (width * 0.5 * 0.5).toInt(), imageHeight, 0, imageTop, 0, 0, RelativeLayout.CENTER_HORIZONTAL
        )
        LayoutParamsHelper.setRelativeLayoutParams(
            centerAnimTxt, width, textHeight, 0, ((imageTop + imageHeight) * 1.15f).toInt(), 0, 0,
            RelativeLayout.CENTER_HORIZONTAL
        )
        LayoutParamsHelper.setRelativeLayoutParams(
            centerAnimEngTxt, (width * 0.3).toInt(), textHeight, 0, ((imageTop + imageHeight) * 1.32f).toInt(), 0, 0,
            RelativeLayout.CENTER_HORIZONTAL
        )
        val topPadding = (textSize * 0.075).toInt()
        LayoutParamsHelper.padding(centerAnimTxt, 0, topPadding, 0, 0)
        LayoutParamsHelper.padding(centerAnimEngTxt, 0, topPadding, 0, 0)
        LayoutParamsHelper.addRule(topImage, RelativeLayout.ALIGN_PARENT_TOP)
        LayoutParamsHelper.addRule(bottomImage, RelativeLayout.ALIGN_PARENT_BOTTOM)
        topImage.scaleType = ImageView.ScaleType.CENTER_CROP
        bottomImage.scaleType = ImageView.ScaleType.CENTER_CROP
    }

    /**
     * The main word gets a soft coloured shadow offset 5 px; the English word gets a black halo
     * with no offset.
     */
    private fun word(context: Context, radius: Float, offset: Float, shadowColor: Int) = CustomTextView(context).apply {
        setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
        setTextColor(Color.WHITE)
        setTypeface(ResourcesCompat.getFont(context, R.font.vagroundedblackssibold), Typeface.BOLD)
        setShadowLayer(radius, offset, offset, shadowColor)
        gravity = Gravity.CENTER_HORIZONTAL
    }

    /** Starts the panels' 500 ms slide in from above and below; the caller adds its listener. */
    fun slideIn(): AnimatorSet {
        val animatorSet = AnimatorSet()
        // The top panel starts half a width above its place and the bottom panel a full width
        // below, both meeting at zero together.
        val anim1 = ObjectAnimator.ofFloat(topImage, "translationY", -(width / 2).toFloat(), 0.0f)
        anim1.duration = 500
        val anim2 = ObjectAnimator.ofFloat(bottomImage, "translationY", width.toFloat(), 0.0f)
        anim2.duration = 500
        animatorSet.playTogether(anim1, anim2)
        animatorSet.start()
        return animatorSet
    }
}
