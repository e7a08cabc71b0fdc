/*
 * Builds a three-layer background from images in the character's drawable folder and slides two of
 * the layers sideways at different speeds. init() loads each layer, sizes it from the image's own
 * dimensions and assigns it to the views inflated by the constructors. startAnimation() then
 * creates one infinite animator per moving layer, each driving a view and its duplicate. It keeps
 * them in animList so that pauseAnimation() and stopAnimation() can reach them. The first layer
 * (bg1) is sized but never moved.
 */
package com.syvinor.tamilapp.learning.customview

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.RelativeLayout

import com.syvinor.tamilapp.R
import com.syvinor.tamilapp.learning.model.LActTracingObj
import com.syvinor.tamilapp.learning.util.PackUtil
import com.syvinor.tamilapp.manager.LayoutParamsHelper
import com.syvinor.tamilapp.utility.DeviceConfig

import logging.BitmapCache

import ui.resources.ViewIds

class ParallaxBackgroundView : RelativeLayout {

    /**
     * Both constructors inflate the same layout into this view, which supplies the ImageViews that
     * init() and startAnimation() look up by id.
     */
    constructor(context: Context) : super(context) {
        inflate(getContext(), R.layout.uppercasezlayout, this)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        inflate(getContext(), R.layout.uppercasezlayout, this)
    }

    /**
     * Runs forever with linear timing so the scroll speed stays constant; duration is the time
     * taken to move one full view width.
     */
    private fun parallaxRunning(bgOne: View, bgTwo: View, duration: Long, offSet: Int) {
        val animatorSetProp: ValueAnimator = ValueAnimator.ofFloat(0f, 1f);
        animatorSetProp.setRepeatCount(ValueAnimator.INFINITE);
        animatorSetProp.setInterpolator(LinearInterpolator());
        animatorSetProp.setDuration(duration);
        animatorSetProp.addUpdateListener { animation ->
            val progress = animation.getAnimatedValue() as Float
            // The width is read on every frame, while offSet is fixed when the animator is
            // created.
            val width = bgOne.getWidth();
            val translationX: Float = (width * progress)
            bgOne.setTranslationX(translationX);
            // With offSet equal to the width, bgTwo trails exactly one width to the left. For
            // width 800 and progress 0.25 this gives 200 and -600. At progress 1, bgTwo reaches 0,
            // where bgOne began, so each repeat continues without a visible jump.
            bgTwo.translationX = translationX - offSet;
        }
        animList.add(animatorSetProp)
        animatorSetProp.start();
    }

    /**
     * Animators created by startAnimation(). An empty list tells startAnimation() to create them,
     * and stopAnimation() empties it.
     */
    private var animList = ArrayList<ValueAnimator>()

    private fun setParams(view: ImageView, drawable: Drawable?, width: Int, height: Int) {
        view.background = drawable
        view.visibility = VISIBLE
        // The same negative value, width divided by 7.34, is passed in two of the margin
        // positions; for a width of 734 it is -100.
        val margin = (-(width / 7.34f)).toInt()

        LayoutParamsHelper.setRelativeLayoutParams(view, width, height, margin, 0, margin, 0, RelativeLayout.ALIGN_PARENT_BOTTOM)
    }



    /**
     * Requires charObjs to be non-null and non-empty and the first entry's tracingDrawablePath to
     * be non-null, otherwise !! throws. It must run before startAnimation() so the views have
     * their drawables and sizes.
     */
    fun init(mActObj: LActTracingObj) {
        val char = mActObj.charObjs!![0];
        val bitmapCache = BitmapCache
        // The bitmap is loaded scaled to the device size, while the layout size comes from the
        // image's own dimensions reported by getSize.
        val bitmap1 = bitmapCache.loadScaled(
            PackUtil.getBitmapFolder(
                char.tracingDrawablePath!!,
                "Z BG ground_L3.jpg"
            ), DeviceConfig.Width, DeviceConfig.Height
        );
        val drawable1 = BitmapDrawable(getResources(), bitmap1);


        val bgResolution1 = bitmapCache.getSize(
            PackUtil.getBitmapFolder(
                char.tracingDrawablePath!!,
                "Z BG ground_L3.jpg"
            )
        )
        // The first layer fills the device height and keeps the image's aspect ratio: a 2000x1000
        // image on a 1080-high screen gives ratio 1.08 and width 2160.
        val ratio1 = (DeviceConfig.Height / bgResolution1.second.toFloat())
        val wrapper1 = (ratio1 * bgResolution1.first).toInt()
        val height: Int = DeviceConfig.Height

        val bg1 = findViewById<ImageView>(ViewIds.mBg1)
        setParams(bg1, drawable1, wrapper1, height)

        val bitmap2 = bitmapCache.loadScaled(
            PackUtil.getBitmapFolder(
                char.tracingDrawablePath!!,
                "Z BG ground_L2.png"
            ), DeviceConfig.Width, DeviceConfig.Height
        );
        val drawable2 = BitmapDrawable(getResources(), bitmap2);
        val bgResolution2 = bitmapCache.getSize(
            PackUtil.getBitmapFolder(
                char.tracingDrawablePath!!,
                "Z BG ground_L2.png"
            )
        )
        // Layers two and three reuse that width and scale their own height to keep their aspect: a
        // 1000x200 image with width 2160 gives ratio 2.16 and height 432.
        val ratio2 = (wrapper1 / bgResolution2.first.toFloat())
        val heightRato2 = (ratio2 * bgResolution2.second).toInt()

        val bg2 = findViewById<ImageView>(ViewIds.mBg2)
        setParams(bg2, drawable2, wrapper1, heightRato2)

        // The duplicate gets the same drawable and size so it can fill the gap left as the
        // original slides.
        val bg2Duplicate = findViewById<ImageView>(ViewIds.mBg2Duplicate)
        setParams(bg2Duplicate, drawable2, wrapper1, heightRato2)

        val bitmap3 = bitmapCache.loadScaled(
            PackUtil.getBitmapFolder(
                char.tracingDrawablePath!!,
                "Z BG ground_L1.png"
            ), DeviceConfig.Width, DeviceConfig.Height
        );
        val drawable3 = BitmapDrawable(getResources(), bitmap3);

        val bgResolution3 = bitmapCache.getSize(
            PackUtil.getBitmapFolder(
                char.tracingDrawablePath!!,
                "Z BG ground_L1.png"
            )
        )
        val ratio3 = (wrapper1 / bgResolution3.first.toFloat())
        val heightRato3 = (ratio3 * bgResolution3.second).toInt()

        val bg3 = findViewById<ImageView>(ViewIds.mBg3)
        setParams(bg3, drawable3, wrapper1, heightRato3)

        val bg3Duplicate = findViewById<ImageView>(ViewIds.mBg3Duplicate)
        setParams(bg3Duplicate, drawable3, wrapper1, heightRato3)
    }

    /**
     * Pauses every stored animator; does nothing before the first startAnimation() or after
     * stopAnimation().
     */
    fun pauseAnimation() {
        if (!animList.isEmpty()) {
            for (i in 0 until animList.size) {
                animList.get(i).pause()
            }
        }
    }

    fun startAnimation() {
        if (!animList.isEmpty()) {
            for (i in 0 until animList.size) {
                // Paused animators resume where they stopped; others start again from the
                // beginning.
                if (animList.get(i).isPaused) {
                    animList.get(i).resume()
                } else {
                    animList.get(i).start()
                }
            }
        } else {
            // On the first call, layer two takes 20000 ms per width and layer three 2500 ms, so
            // layer three moves eight times faster. Offsets are sampled from getWidth() now, so
            // calling before layout gives 0 and each duplicate moves on top of its original.
            parallaxRunning(
                findViewById<ImageView>(ViewIds.mBg2),
                findViewById<ImageView>(ViewIds.mBg2Duplicate),
                20000,
                findViewById<ImageView>(ViewIds.mBg2).getWidth()
            )
            parallaxRunning(
                findViewById<ImageView>(ViewIds.mBg3),
                findViewById<ImageView>(ViewIds.mBg3Duplicate),
                2500,
                findViewById<ImageView>(ViewIds.mBg3).getWidth()
            )
        }
    }

    fun stopAnimation() {
        if (!animList.isEmpty()) {
            for (i in 0 until animList.size) {
                // Each animator is ended and cancelled. The list is then cleared so the next
                // startAnimation() builds new animators with fresh offsets.
                animList[i].end()
                animList[i].cancel()
            }
        }
        animList.clear();
    }
}
