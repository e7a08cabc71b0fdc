/*
 * AnimationHelper is a singleton that runs animations for views on the learning screens, using
 * both the older View Animation classes and property animators. Some state is shared across calls.
 * The anim field is reused by the zoom and shake effects, and stopObjectAnim clears it before each
 * replacement. animList collects the road animators until stopRoadAnim ends them. One 0-to-1
 * animator drives the parallax background so it can be resumed and stopped from elsewhere. The
 * nested listener classes run the follow-up steps and detach listeners when an animation ends.
 */
package com.syvinor.tamilapp.learning.util

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.graphics.Path
import android.graphics.PathMeasure
import android.os.Handler
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.TranslateAnimation
import android.widget.ImageView
import android.widget.RelativeLayout
import com.syvinor.tamilapp.learning.customview.AlphabetAnimLayout
import com.syvinor.tamilapp.learning.customview.LFAImageView
import com.syvinor.tamilapp.manager.LayoutParamsHelper
import com.syvinor.tamilapp.utility.DeviceConfig
import callback.AnimEndCallback
import java.util.Random

object AnimationHelper {
    /**
     * Shared by playInfiniteZoomAnimation and shakeAnimation; each cancels the previous one
     * through stopObjectAnim first, so at most one of them is held here at a time.
     */
    var anim: ObjectAnimator? = null

    /**
     * Grows by one entry on every playRoadTranslate call and is emptied only by stopRoadAnim.
     */
    private val animList: MutableList<ObjectAnimator> = ArrayList()
    /**
     * Running total of the goat offset; each goatViewAnimation call adds goatTranslateValue to it.
     */
    var viewx: Float = 0.toFloat()
    /**
     * Computed once when the object is first used. With a screen width of 1000 px it is 378.5 px
     * per step.
     */
    private var goatTranslateValue = 0.3785f * DeviceConfig.Width
    var goatCount = 3


    /**
     * Undoes onclickUpAnimation: it moves the view back to translationY top and grows the shadow
     * from 0.2 back to full scale over the same 500 ms.
     */
    private fun downAnimation(imageView: ImageView, shadow: ImageView, top: Float) {
        imageView.animate().translationY(top).setDuration(500).start()
        shadow.animate().scaleX(1f).scaleY(1f).setDuration(500).start()
    }

    /**
     * First, the plane and its shadow slide by offset over 1000 ms. When that slide starts, the
     * AnimatorSet is started with a 425 ms delay, and then flies both off the left edge over 1700
     * ms while the plane climbs to 20% of the screen height and the shadow shrinks.
     * AirplaneAnimListener starts the tilt and, at the end, brings the plane back in from the
     * right.
     */
    fun airPlaneAnim(instance: AlphabetAnimLayout,
                     imageView: LFAImageView,
                     shadow: ImageView,
                     offset: Float) {

        val startTime = 425
        // Captured before any movement so AirplaneAnimListener can put the plane back at its
        // original y.
        val top = imageView.y

        val animatorSet = AnimatorSet()
        animatorSet.startDelay = startTime.toLong()
        // The start x estimates where the slide will be after 425 ms, assuming linear motion: with
        // offset 200 it is x + 200*425/1000 = x + 85. Both start x values are read from
        // imageView.x before the slide begins.
        animatorSet.play(ObjectAnimator.ofFloat(imageView, View.X,
                imageView.x + (offset * startTime) / 1000, -imageView.width.toFloat())).with(ObjectAnimator.ofFloat(shadow, View.SCALE_X, 1f, 0.2f)).with(ObjectAnimator.ofFloat(shadow, View.SCALE_Y, 1f, 0.2f)).with(ObjectAnimator.ofFloat(shadow, View.X, imageView.x + (offset * startTime) / 1000, -imageView.width.toFloat())).with(ObjectAnimator.ofFloat(imageView, View.Y, imageView.y, 0.2f * DeviceConfig.Height))

        animatorSet.duration = 1700
        animatorSet.interpolator = LinearInterpolator()
        val rotate = ObjectAnimator.ofFloat(imageView, View.ROTATION, 0f, 15f)
        rotate.startDelay = startTime.toLong()
        rotate.duration = 1000
        // The tilt runs once from 0 to 15 degrees; it is started by
        // AirplaneAnimListener.onAnimationStart, not here.
        rotate.addListener(RotateEndListener(rotate))

        animatorSet.addListener(AirplaneAnimListener(imageView, top, shadow, animatorSet, instance, rotate))

        shadow.animate().setStartDelay(0L)
                .translationX(offset)
                .setDuration(1000)
                .start()
        // withStartAction starts the set when this slide begins, so the set's 425 ms delay is
        // counted from the start of the slide.
        imageView.animate().setStartDelay(0L)
                .translationX(offset)
                .setDuration(1000)
                .withStartAction { animatorSet.start() }
                .start()
    }

    /**
     * startTime is used as the duration. The animation is attached with setAnimation rather than
     * started directly. Any exception is caught and ignored, and in that case callback is never
     * called.
     */
    fun alphaAnimation(callback: AnimEndCallback?, viewToAnimate: View, startTime: Long, from: Float, repeatCount: Int, mode: Int, to: Float) {

        try {
            val anim = AlphaAnimation(from, to)
            anim.duration = startTime
            anim.repeatMode = mode
            anim.repeatCount = repeatCount
            anim.setAnimationListener(AlphaEndListener(callback, anim))
            viewToAnimate.animation = anim
        } catch (e: Exception) {

        }
    }

    /**
     * Despite its name, this fades from fully opaque to alpha from. When the animation ends,
     * FadeOutListener hides the view with GONE. With an infinite repeat count it never ends, so
     * the view stays visible.
     */
    fun fadeInFadeOut(viewToAnimate: View, startTime: Long, from: Float, repeatCount: Int, mode: Int) {

        val anim = AlphaAnimation(1f, from)
        anim.duration = startTime
        anim.repeatMode = mode
        anim.repeatCount = repeatCount
        anim.setAnimationListener(FadeOutListener(anim, viewToAnimate))
        viewToAnimate.animation = anim
    }

    fun goatViewAnimation(goatImageView: LFAImageView) {

        // The offset accumulates: with a 1000 px width, the second call moves the view to
        // translationX -757.
        viewx = viewx + goatTranslateValue
        goatImageView.animate().translationX(-viewx).setDuration(500).start()
    }

    /**
     * The view slides to translationX from over 2 s. It then jumps to x equal to the screen width,
     * which is off the right edge, and slides back to its layout position over 2 s. Finally it
     * switches its frame animation to the non-looping Stop sequence for id.
     */
    fun slideAcrossAndStop(imageView: LFAImageView, from: Float, id: String) {

        imageView.animate().setStartDelay(0).translationX(from).setDuration(2000).withEndAction {
            imageView.x = DeviceConfig.Width.toFloat()
            imageView.animate().translationX(0f).setDuration(2000).withEndAction {
                imageView.actionAnimController.stop()
                imageView.actionAnimController.removeAllFrames()
                imageView.sprite2Animations(id, "Stop")
                imageView.actionAnimController.isLooping = false
                imageView.actionAnimController.start()
            }.start()
        }.start()
    }


    fun moveToAndFro(viewToAnimate: View, startTime: Long, to: Float) {

        // The delta is measured from the view's layout top, so the view swings between its place
        // and absolute y to in its parent. For example, top 300 and to 100 give -200.
        val move = TranslateAnimation(0f, 0f,
                0f, to - viewToAnimate.top)
        move.duration = startTime
        move.repeatMode = Animation.REVERSE
        move.repeatCount = Animation.INFINITE
        viewToAnimate.animation = move
    }

    /**
     * The view rises to translationY to while its shadow shrinks to 0.2. After the shadow
     * finishes, sprite looping is switched off at 1 s and downAnimation restores both at 1.5 s.
     * The no-argument Handler uses the calling thread's Looper, so this must be called on a thread
     * that has one.
     */
    fun onclickUpAnimation(imageView: LFAImageView,
                           shadow: ImageView,
                           to: Float) {

        imageView.animate()
                .translationY(to)
                .setDuration(500)
                .setStartDelay(0)
                .withStartAction {
                    shadow.animate()
                            .scaleX(0.2f).scaleY(0.2f)
                            .setDuration(500)
                            .withEndAction {

                                Handler().postDelayed({
                                    imageView.actionAnimController.isLooping = false
                                }, 1000)
                                Handler().postDelayed({
                                    downAnimation(imageView, shadow, 0f)
                                }, 1500)
                            }
                }
    }

    fun stopObjectAnim() {

        // Listeners are removed before cancel; cancel would otherwise fire ZoomEndListener, so a
        // manual stop never reports animEnd.
        anim?.repeatCount = 0
        anim?.removeAllListeners()
        anim?.removeAllUpdateListeners()
        anim?.cancel()
    }

    /**
     * Scales from the current scale to to and back. An odd repeatCount such as 1 ends at the
     * starting scale, while an even one ends at to. With an infinite count the end callback never
     * fires.
     */
    fun playInfiniteZoomAnimation(callback: AnimEndCallback?, viewToAnimate: View,
                                  to: Float,
                                  startTime: Long,
                                  repeatCount: Int
    ) {

        try {
            val pvhX = PropertyValuesHolder.ofFloat(View.SCALE_X, to)
            val pvhY = PropertyValuesHolder.ofFloat(View.SCALE_Y, to)
            // Stops whatever anim currently holds, including a shake, so the old animator is not
            // left running after this field is overwritten.
            stopObjectAnim()
            anim = ObjectAnimator.ofPropertyValuesHolder(viewToAnimate, pvhX, pvhY)
            anim?.repeatCount = repeatCount
            anim?.run { repeatMode = ObjectAnimator.REVERSE }
            anim?.duration = startTime
            anim?.addListener(ZoomEndListener(callback))
            anim?.start()
        } catch (e: Exception) {
        }
    }

    /**
     * X runs from its current value to to and then restarts from the beginning forever. Only
     * stopRoadAnim stops it, through animList.
     */
    fun playRoadTranslate(viewToAnimate: View,
                          startTime: Long,
                          to: Int) {

        val anim = ObjectAnimator.ofFloat(viewToAnimate, View.X, viewToAnimate.x, to.toFloat())
        animList.add(anim)
        anim.duration = startTime
        anim.setupStartValues()
        anim.interpolator = LinearInterpolator()
        anim.repeatCount = ObjectAnimator.INFINITE
        anim.start()
    }

    fun setTransitionYAnimation(value: Float, lower: Int, upper: Int): TranslateAnimation {

        // Duration falls in [lower, upper): lower 1000 and upper 1500 give 1000 to 1499 ms. upper
        // must exceed lower, otherwise nextInt throws IllegalArgumentException.
        val animTime = Random().nextInt(upper - lower) + lower

        val trans = TranslateAnimation(0f, 0f, 0f, value)
        trans.duration = animTime.toLong()
        trans.interpolator = AccelerateDecelerateInterpolator()
        trans.repeatCount = Animation.INFINITE
        trans.repeatMode = Animation.REVERSE

        // The animation is returned unattached; the caller decides which view runs it.
        return trans
    }

    /**
     * Rocks the view between -from and from degrees. It shares anim with the zoom, so starting a
     * shake stops any running zoom. No end listener is added.
     */
    fun shakeAnimation(viewSmallTag: View, startTime: Long, from: Float, repeatCount: Int, mode: Int) {
        stopObjectAnim()
        anim = ObjectAnimator.ofFloat(viewSmallTag, View.ROTATION, -from, from)
        anim?.duration = startTime
        anim?.repeatCount = repeatCount
        anim?.repeatMode = mode
        anim?.start()
    }

    fun stopParallax() {
        // end() jumps to the final value and fires ParallaxEndListener, which calls stopZAnimation
        // before the listeners are cleared here.
        animator.end()
        animator.cancel()
        animator.removeAllListeners()
        animator.removeAllUpdateListeners()
    }

    fun stopRoadAnim() {
        for (i in 0..animList.size - 1) {
            // end() snaps each view to its target x before the list is emptied.
            animList[i].end()
            animList[i].cancel()
        }
        animList.clear()
    }

    /**
     * A paused animator is resumed with its existing listeners. Otherwise the shared animator is
     * configured, given a new update and end listener, and started. These listeners build up on
     * the shared animator until ParallaxEndListener or stopParallax removes them.
     */
    fun parallaxRunning(
            instance: AlphabetAnimLayout,
            bgOne: View,
            bgTwo: View,
            startTime: Long,
            repeatCount: Int) {

        if (animator.isPaused) {
            animator.resume()
        } else {

            animator.repeatCount = repeatCount

            animator.interpolator = LinearInterpolator()
            animator.duration = startTime

            animator.addUpdateListener {
                // The two backgrounds tile edge to edge. With width 1080 and value 0.5, bgOne sits
                // at 540 and bgTwo at -540, so bgTwo fills the gap that bgOne leaves.
                val translationX = bgOne.width * (it.animatedValue as Float)
                bgOne.translationX = translationX
                bgTwo.translationX = translationX - bgOne.width
            }

            animator.addListener(ParallaxEndListener(instance))
            animator.start()
        }
    }

    @SuppressLint("NewApi")
    fun ovalAnimation(imageView: ImageView,
                      path: Path) {

        // The fraction from 0 to 1 maps to a distance along the path, over 2 s.
        val airAnimator = ValueAnimator.ofFloat(0f, 1f)
        airAnimator.duration = 2000

        // forceClosed is true, so the measured length includes the segment back to the path's
        // start.
        val pathMeasure = PathMeasure(path, true)
        airAnimator.addUpdateListener(PathUpdateListener(imageView, pathMeasure))

        airAnimator.addListener(PathEndListener(imageView, airAnimator))
        airAnimator.start()
    }

    /**
     * When view is at x 0, its 750 ms animation to translationX 0 only times the hand-off.
     * Meanwhile the layout's last child and imageView slide one screen width left. At the end the
     * layout is hidden, and imageView is resized to full width and bottom-aligned. In every other
     * case, view slides by its background width minus the screen width.
     */
    fun spearViewAnimation(layout: RelativeLayout,
                           imageView: LFAImageView,
                           parent: AlphabetAnimLayout, view: ImageView?) {

        try {
            val width = DeviceConfig.Width
            // This is null when view, its background or the bounds are missing.
            val currentObjectAnimationValue = view?.background?.bounds?.width()

            // A null view compares unequal to 0f, so it takes the else branch, where the safe
            // calls do nothing.
            if (view?.x == 0f) {

                view.animate()?.translationX(0f)?.setDuration(750)
                        ?.withStartAction {
                            imageView.loopAnimController.drawInitialFrame()
                            imageView.visibility = View.VISIBLE
                        }
                        ?.withEndAction {
                            layout.visibility = View.GONE
                            parent.lastFrameCall(imageView)

                            // Puts the child slid off during the hand-off back in place instantly,
                            // since duration is 0.
                            layout.getChildAt(layout.childCount - 1).animate()?.translationX(0f)?.setDuration(0)?.start()
                            val bounds = parent.getBounds(imageView)
                            val screenWidth = DeviceConfig.Width

                            // Height keeps the image's aspect ratio at full screen width
                            LayoutParamsHelper.setRelativeLayoutParams(imageView, screenWidth,
                                    (screenWidth.toFloat() / bounds?.first!! * bounds.second.toFloat()).toInt(),
                                    0, 0, DeviceConfig.Width, 0, 0, RelativeLayout.ALIGN_PARENT_BOTTOM)
                            LayoutParamsHelper.initParams(parent, DeviceConfig.Width)
                        }
                        ?.start()

                layout.getChildAt(layout.childCount - 1).animate()?.translationX(-DeviceConfig.Width.toFloat())?.setDuration(750)?.start()

                // Setting left to 0 before x makes translationX 0, so the slide of -Width moves
                // the view exactly one screen off the left.
                imageView.left = 0
                imageView.x = 0f
                imageView.right = DeviceConfig.Width
                imageView.animate()?.translationX(-DeviceConfig.Width.toFloat())?.setDuration(750)?.start()
            } else {
                // A background 3000 px wide on a 1080 px screen gives translationX 1920; with no
                // background the translation is 0.
                val translate = (view?.animate()?.translationX((currentObjectAnimationValue?.minus(DeviceConfig.Width)
                        ?: 0).toFloat())?.setDuration(1000))
                translate?.start()
            }
        } catch (e: Exception) {

        }
    }

    /**
     * Cancels after one run and drops its listeners. The view keeps its 15-degree tilt until
     * AirplaneAnimListener resets rotation.
     */
    class RotateEndListener(private val rotate: ObjectAnimator) : Animator.AnimatorListener {

        override fun onAnimationStart(animation: Animator) {}
        override fun onAnimationRepeat(animation: Animator) {}
        override fun onAnimationCancel(animation: Animator) {}
        override fun onAnimationEnd(animation: Animator) {
            rotate.cancel()
            rotate.removeAllListeners()
        }
    }

    class FadeOutListener(private val anim: AlphaAnimation, private val viewToAnimate: View) : Animation.AnimationListener {

        override fun onAnimationStart(animation: Animation?) {}

        override fun onAnimationEnd(animation: Animation?) {
            anim.repeatCount = 0
            anim.cancel()
            viewToAnimate.visibility = View.GONE
        }

        override fun onAnimationRepeat(animation: Animation?) {}
    }

    /**
     * Reports true to animEnd, while ZoomEndListener reports false, so a shared callback can tell
     * the two apart.
     */
    class AlphaEndListener(private val callback: AnimEndCallback?, private val anim: AlphaAnimation) : Animation.AnimationListener {

        override fun onAnimationStart(animation: Animation?) {}

        override fun onAnimationEnd(animation: Animation?) {

            callback?.animEnd(true)
            anim.repeatCount = 0
            anim.cancel()
        }

        override fun onAnimationRepeat(animation: Animation?) {}

    }

    /**
     * The cast requires the animated view to be an LFAImageView; any other ImageView throws
     * ClassCastException here.
     */
    class PathEndListener(private val imageView: ImageView, private val pathAnimator: ValueAnimator) : Animator.AnimatorListener {

        override fun onAnimationStart(animation: Animator) {}
        override fun onAnimationRepeat(animation: Animator) {}
        override fun onAnimationCancel(animation: Animator) {}
        override fun onAnimationEnd(animation: Animator) {
            imageView.rotationY = 0f
            (imageView as LFAImageView).isAnimating = false
            pathAnimator.cancel()
            pathAnimator.removeAllListeners()
            pathAnimator.removeAllUpdateListeners()
        }
    }

    /**
     * point is a reused buffer that getPosTan fills with the x and y coordinates.
     */
    class PathUpdateListener(private val imageView: ImageView, private val pathMeasure: PathMeasure) : ValueAnimator.AnimatorUpdateListener {

        var point = FloatArray(2)

        override fun onAnimationUpdate(animation: ValueAnimator) {

            val value = animation.animatedFraction
            // From halfway along the path the view is mirrored with rotationY, and PathEndListener
            // undoes this at the end.
            if (value >= 0.5f) {

                imageView.rotationY = 180f
            }
            pathMeasure.getPosTan(pathMeasure.length * value, point, null)
            imageView.x = point[0]
            // Centres the view vertically on the path: with height 100 and path y 400, the view's
            // y becomes 350. The left edge, not the centre, follows x.
            imageView.y = point[1] - imageView.height / 2
        }
    }

    class AirplaneAnimListener(private val imageView: LFAImageView,
                               private val top: Float,
                               private val shadow: ImageView,
                               private val animatorSet: AnimatorSet,
                               private val instance: AlphabetAnimLayout,
                               private val rotate: ObjectAnimator) : Animator.AnimatorListener {

        override fun onAnimationStart(p0: Animator) {
            rotate.start()
        }

        /**
         * Puts the plane and its shadow just off the right edge at full scale and no tilt, then
         * slides both back to translationX 0 over 1200 ms. Only after the plane arrives are the
         * flags reset and checkClickCount called.
         */
        override fun onAnimationEnd(p0: Animator) {
            imageView.x = DeviceConfig.Width.toFloat()
            imageView.y = top
            shadow.visibility = View.VISIBLE
            shadow.x = DeviceConfig.Width.toFloat()
            shadow.scaleX = 1f
            shadow.scaleY = 1f
            imageView.rotation = 0f

            imageView.animate()
                    .translationX(0f)
                    .setDuration(1200)
                    .withEndAction {

                        animatorSet.cancel()
                        animatorSet.removeAllListeners()

                        imageView.isAnimating = false
                        imageView.clickCount = 0
                        instance.checkClickCount()
                    }
                    .start()
            shadow.animate()
                    .translationX(0f)
                    .setDuration(1200)
                    .start()
        }

        override fun onAnimationCancel(p0: Animator) {}

        override fun onAnimationRepeat(p0: Animator) {}
    }

    class ZoomEndListener(private val viewAnimEnd: AnimEndCallback?) : Animator.AnimatorListener {

        override fun onAnimationRepeat(animation: Animator) {}

        override fun onAnimationEnd(animation: Animator) {
            // False here marks a zoom end, in contrast to the alpha fade's true.
            viewAnimEnd?.animEnd(false)
            // This acts on the animator that ended, not on the shared field.
            (animation as? ValueAnimator)?.repeatCount = 0
            animation.cancel()
            animation.removeAllListeners()
            (animation as? ValueAnimator)?.removeAllUpdateListeners()
        }

        override fun onAnimationCancel(animation: Animator) {}

        override fun onAnimationStart(animation: Animator) {}
    }

    class ParallaxEndListener(private val instance: AlphabetAnimLayout) : Animator.AnimatorListener {

        override fun onAnimationRepeat(animation: Animator) {}

        /**
         * Runs when a finite repeatCount runs out or when stopParallax calls end(). Stripping the
         * listeners lets the next parallaxRunning start with only its own listeners.
         */
        override fun onAnimationEnd(animation: Animator) {
            instance.stopZAnimation()
            animator.cancel()
            animator.removeAllListeners()
            animator.removeAllUpdateListeners()
        }

        override fun onAnimationCancel(animation: Animator) {}

        override fun onAnimationStart(animation: Animator) {}
    }

    /**
     * A single animator serves every parallaxRunning call, so its repeat count, duration and
     * paused state carry over between calls.
     */
    lateinit var animator: ValueAnimator
    init {
        animator = ValueAnimator.ofFloat(0f, 1f)
    }
}
