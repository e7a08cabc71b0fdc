/*
 * Shows a number of identical pictures in one or two rows, slides the rows in from off screen,
 * then wobbles each picture and reports back through AnimationEndCallback. The view inflates
 * R.layout.view_numbers_row into itself and works on the two row containers ViewIds.numbersRowOne
 * and ViewIds.numbersRowTwo found there. addRows rebuilds the rows and starts the slide. The end
 * of a slide calls shakeAnim for that row, and shakeAnim gives every child's rotation a shared
 * counter so that OnceAnimationEndListener calls callback once per row. The callback has to be set
 * before the shake ends, or that end goes unreported.
 */
package com.syvinor.tamilapp.learning.customview

import android.animation.Animator
import android.animation.Animator.AnimatorListener
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.BitmapFactory
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.RelativeLayout
import com.syvinor.tamilapp.R
import com.syvinor.tamilapp.utility.DeviceConfig
import kotlin.jvm.internal.Ref
import ui.resources.ViewIds

class NumbersLayout : RelativeLayout, AnimatorListener {
    interface AnimationEndCallback {
        fun onAnimationEnd()
    }

    /**
     * Receives the shake-end notice and is read by OnceAnimationEndListener; while it is null the
     * notice is dropped.
     */
    var callback: AnimationEndCallback? = null

    constructor(context: Context) : super(context) {
        initialize(context)
    }


    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initialize(context)
    }

    /**
     * Rebuilds both rows with actSize copies of the image decoded from the file at path, then
     * starts the entry slide. A repeat call first empties the rows and resets row one's top margin
     * to 0, because the four-or-fewer case below changes that margin.
     */
    fun addRows(
        path: String,
        actSize: Int,
        context: Context
    ) {
        val slideSize = actSize
        if (findViewById<RelativeLayout>(ViewIds.numbersRowOne).childCount > 0) {
            val param: RelativeLayout.LayoutParams =
                findViewById<RelativeLayout>(ViewIds.numbersRowOne).layoutParams as RelativeLayout.LayoutParams
            param.topMargin = 0
            findViewById<RelativeLayout>(ViewIds.numbersRowOne).layoutParams = param
            findViewById<RelativeLayout>(ViewIds.numbersRowOne).removeAllViews()
        }
        if (findViewById<RelativeLayout>(ViewIds.numbersRowTwo).childCount > 0) {
            findViewById<RelativeLayout>(ViewIds.numbersRowTwo).removeAllViews()
        }
        findViewById<RelativeLayout>(ViewIds.numbersRowOne).visibility = View.VISIBLE
        var rowOneImageSize = slideSize
        // More than four images are split across two rows, with the odd one on top: 7 gives 4 in
        // row one and 3 in row two, and 6 gives 3 and 3. With four or fewer, every image stays in
        // row one.
        if (slideSize > 4) {
            findViewById<RelativeLayout>(ViewIds.numbersRowTwo).visibility = View.VISIBLE
            if (slideSize % 2 != 0)
                rowOneImageSize = ((slideSize) / 2) + 1
            else
                rowOneImageSize = slideSize / 2
        }
        // Images are square and sized from screen height: a DeviceConfig.Height of 1000 gives 200
        // px images with 12 px side margins.
        val imageWidth: Int = (DeviceConfig.Height * 0.2).toInt()
        val imageMargin: Int = (imageWidth * 0.06).toInt()

        for (count: Int in 1..slideSize) {
            val hint_image = ImageView(context)
            // The file is decoded again for each image, so n images mean n decodes.
            hint_image.setImageBitmap(BitmapFactory.decodeFile(path))
            // Ids run from 1 to actSize, so each image can serve as the RIGHT_OF anchor for the
            // next one.
            hint_image.id = count
            hint_image.tag = count
            // id of the image to place this one to the right of; 0 for the first image in a row
            var ruleCount = 0
            if (count <= rowOneImageSize) {
                findViewById<RelativeLayout>(ViewIds.numbersRowOne).addView(hint_image)
                // The first child of a row gets no rule and sits at the row's left edge; each
                // later one sits right of the previous id. For 7 images, image 5 starts row two
                // and image 6 goes right of id 5.
                ruleCount =
                        if (findViewById<RelativeLayout>(ViewIds.numbersRowOne).childCount - 1 == 0)
                            0
                        else
                            count - 1
            } else {
                findViewById<RelativeLayout>(ViewIds.numbersRowTwo).addView(hint_image)
                ruleCount =
                        if (findViewById<RelativeLayout>(ViewIds.numbersRowTwo).childCount - 1 == 0)
                            0
                        else
                            count - 1
            }
            val para: RelativeLayout.LayoutParams =
                hint_image.layoutParams as RelativeLayout.LayoutParams
            para.leftMargin = imageMargin
            para.rightMargin = imageMargin
            para.width = imageWidth
            para.height = imageWidth
            if (ruleCount != 0) {
                para.addRule(RelativeLayout.RIGHT_OF, ruleCount)
            }
            hint_image.layoutParams = para
        }
        val animator: ObjectAnimator
        // Two rows slide in from opposite sides, each starting one screen width plus one image
        // past the edge. Each row shakes when its own slide ends: this view's listener handles row
        // one and the anonymous listener handles row two.
        if (actSize > 4) {
            animator = ObjectAnimator.ofFloat(
                findViewById<RelativeLayout>(ViewIds.numbersRowOne),
                "translationX",
                -(DeviceConfig.Width + imageWidth).toFloat(), 0F
            )
            animator.duration = 600
            animator.start()
            animator.addListener(this)

            val animator1: ObjectAnimator = ObjectAnimator.ofFloat(
                findViewById<RelativeLayout>(ViewIds.numbersRowTwo),
                "translationX",
                (DeviceConfig.Width + imageWidth).toFloat(), 0F
            )
            animator1.duration = 600
            animator1.start()
            animator1.addListener(object : AnimatorListener {
                override fun onAnimationStart(animation: Animator) {
                }

                override fun onAnimationEnd(animation: Animator) {
                    shakeAnim(findViewById<RelativeLayout>(ViewIds.numbersRowTwo))
                }

                override fun onAnimationCancel(animation: Animator) {
                }

                override fun onAnimationRepeat(animation: Animator) {
                }
            })
        } else {
            // A single row is pushed down by half an image and rises from 70% of the screen height
            // below its place.
            val para: RelativeLayout.LayoutParams =
                findViewById<RelativeLayout>(ViewIds.numbersRowOne).layoutParams as RelativeLayout.LayoutParams
            para.topMargin = (imageWidth * 0.5).toInt()
            findViewById<RelativeLayout>(ViewIds.numbersRowOne).layoutParams = para
            animator = ObjectAnimator.ofFloat(
                findViewById<RelativeLayout>(ViewIds.numbersRowOne),
                "translationY",
                (DeviceConfig.Height * 0.7).toFloat(), 0F
            )
            animator.duration = 600
            animator.start()
            animator.addListener(this)
        }
    }

    private fun initialize(context: Context) {
        inflate(
            context,
            R.layout.view_numbers_row, this
        );
    }

    override fun onAnimationStart(animation: Animator) {

    }

    /**
     * Only row-one slide animators get this listener, so their end shakes row one.
     */
    override fun onAnimationEnd(animation: Animator) {
        shakeAnim(findViewById<RelativeLayout>(ViewIds.numbersRowOne))
    }

    override fun onAnimationCancel(animation: Animator) {
    }

    override fun onAnimationRepeat(animation: Animator) {

    }

    /**
     * Rotates every child of layout through ±6 degrees over 2.5 s. All its animators share one
     * counter that starts at 0, so the callback fires once per call. An empty row starts nothing
     * and reports nothing, and with two rows each row's call reports separately.
     */
    private fun shakeAnim(layout: RelativeLayout) {
        val count : Ref.IntRef = Ref.IntRef()
        for (index in 0 until layout.childCount) {
            val animator: Animator = ObjectAnimator.ofFloat(
                layout.getChildAt(index),
                View.ROTATION,
                0f,
                -6f,
                6f,
                -6f,
                6f,
                0f
            );
            animator.interpolator = LinearInterpolator()
            animator.duration = 2500
            animator.addListener(
                OnceAnimationEndListener(
                    count,
                    this@NumbersLayout
                )
            )
            animator.start();
        }
    }

    /**
     * Has the same effect as assigning callback directly.
     */
    fun setListener(callback: AnimationEndCallback) {
        this.callback = callback
    }

}
