/*
 * Builds a row of icon tiles from a list of IconObj entries. Each tile stacks a picture, an
 * optional "new" badge and a text button, and tapping a tile wobbles its icon while reporting
 * start and end through AnimationCallback. Callers set the entries with setItems and the tile
 * height with setViewHeight before refresh, which rebuilds every child and then wires clicks
 * through enable(true). All icons share a single animator, so only one wobble runs at a time, and
 * destroy tears down entries, callback, animator and children together.
 */
package com.syvinor.tamilapp.customview

import android.animation.Animator
import android.animation.Animator.AnimatorListener
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.annotation.Keep
import com.syvinor.tamilapp.R
import com.syvinor.tamilapp.manager.CornerBackgroundManager
import com.syvinor.tamilapp.manager.LayoutParamsHelper
import com.syvinor.tamilapp.model.LanguageManager
import com.syvinor.tamilapp.utility.DeviceConfig
import com.syvinor.tamilapp.utility.SpotifyDataHolder
import localization.LanguageUtils
import logging.Logger

class CustomAnimatedView : LinearLayout, View.OnClickListener {
    /**
     * Receives the tile position and the IconObj tag string when a wobble starts and when it ends.
     */
    interface AnimationCallback {
        fun onIconAnimateStart(pos: Int, tag: String)
        fun onIconAnimateEnd(pos: Int, tag: String)
    }

    constructor(context: Context) : super(context)

    constructor(context: Context, attributeSet: AttributeSet) : super(
        context,
        attributeSet
    )

    /**
     * Source entries for refresh; changing this list does not touch existing child views until
     * refresh runs again.
     */
    val items = ArrayList<IconObj>()

    /**
     * Tile height in pixels that refresh derives every size from; while it is still 0, every
     * derived size is 0.
     */
    private var mItemHeight = 0
    /**
     * Shared by every tile, so a click on any tile is ignored while another tile's wobble is still
     * running.
     */
    private var mRotateAnim: ObjectAnimator? = null
    private var mCallback: AnimationCallback? = null

    fun init() {
    }

    /**
     * The callback is cleared before cancelling, so the end event that Animator.cancel dispatches
     * reaches no listener.
     */
    fun destroy() {
        items.clear()
        this.mCallback = null
        if (this.mRotateAnim != null) {
            this.mRotateAnim!!.cancel()
        }
        this.mRotateAnim = null
        removeAllViews()
    }

    fun setCallback(cb: AnimationCallback?) {
        this.mCallback = cb
    }

    /**
     * Replaces the entries rather than appending; a null or empty list leaves the view with no
     * entries.
     */
    fun setItems(list: ArrayList<IconObj>?) {
        this.items.clear()
        if (list == null || list.isEmpty()) {
            return
        }

        this.items.addAll(list)
    }

    /**
     * Each child is a tile built by refresh: child 0 is the icon stack and child 1 is the text
     * button, and both get a listener that rotates the icon stack. The position passed on is the
     * child index, which differs from the items index after a skipped entry, e.g. with MUSIC
     * skipped the third entry gets position 1.
     */
    fun enable(enable: Boolean) {
        if (this.childCount == 0) {
            return
        }
        for (i in 0 until this.childCount) {
            val linearLayout: LinearLayout? = getChildAt(i) as LinearLayout?
            val imageView = linearLayout?.getChildAt(0)
            val pp: LinearLayout? = getChildAt(i) as LinearLayout?
            pp?.getChildAt(0)?.setOnClickListener(if (enable) IconClickListener(i, imageView) else null)
            val ppp: LinearLayout? = getChildAt(i) as LinearLayout?
            ppp?.getChildAt(1)?.setOnClickListener(if (enable) IconClickListener(i, imageView) else null)
        }
    }

    fun setViewHeight(itemH: Int) {
        this.mItemHeight = itemH
    }

    /**
     * Drops all children first, so calling it repeatedly never duplicates tiles; with no entries
     * the row stays empty.
     */
    @SuppressLint("DefaultLocale")
    fun refresh(from: Int) {
        removeAllViews()
        if (items.isEmpty() || context == null) return

        val isTamil = LanguageUtils.getLocaleLanguage() == "ta"

        // Example with mItemHeight 200: itemWidth 170, textHeight 36, both paddings 10, so
        // iconHeight 200 - 36 - 10 - 10 = 144.
        val itemWidth = (this.mItemHeight * 0.85f).toInt()
        val textHeight = (this.mItemHeight * 0.18f).toInt()
        val viewPadding = (this.mItemHeight * 0.05f).toInt()
        val bottomPadding = (this.mItemHeight * 0.05f).toInt()
        val iconHeight = this.mItemHeight - textHeight - bottomPadding - viewPadding

        // Text size is set in pixels, e.g. 36 * 0.33 = 11.88 px for Tamil and 36 * 0.40 = 14.4 px
        // otherwise.
        val maxTextSize = textHeight * if (isTamil) 0.33f else 0.40f
        val textSpacing = if (isTamil) 1.1f else 1.05f

        for (icon in items) {
            Logger.log("OnClick111","item.str:: "+icon.str+", tag:: "+icon.tag)

            // Skip the music item when no Spotify data is available
            if (icon.tag == "MUSIC" && SpotifyDataHolder.spotifyData == null) {
                isBelowLollipop = true
                continue
            }
            if (isBelowLollipop && icon.tag == "PRO_APP")
                isBelowLollipop = false

            val iconLayout = LinearLayout(context)
            iconLayout.gravity = Gravity.CENTER
            iconLayout.orientation = VERTICAL
            val iconParams = LayoutParams(itemWidth, this.mItemHeight)
            // Only the FROM_SCREEN_CB layout gets side margins. With itemWidth 170 and DeviceRatio
            // at or below 1.9, the margin is 25 px for one or two entries and 1 px for more; above
            // 1.9 it is 34 px or 8 px. The count is items.size, so skipped entries still count
            // toward the more-than-two case.
            if (FROM_SCREEN_CB == from) {
                var horMargin = itemWidth * 0.15f

                if (DeviceConfig.DeviceRatio > 1.9) {
                    horMargin = itemWidth * 0.20f
                }
                var extraHorMargin = itemWidth * 0.01f
                if (DeviceConfig.DeviceRatio > 1.9) {
                    extraHorMargin = itemWidth * 0.05f
                }
                iconParams.leftMargin = if (items.size > 2) extraHorMargin.toInt() else horMargin.toInt()
                iconParams.rightMargin = if (items.size > 2) extraHorMargin.toInt() else horMargin.toInt()
            }
            iconLayout.layoutParams = iconParams

            val relativeLayout = RelativeLayout(context)
            relativeLayout.gravity = Gravity.CENTER
            relativeLayout.layoutParams =
                    LayoutParams(iconHeight, iconHeight)
            // This badge view is always added, but it gets an image only when the entry is flagged
            // new, so other tiles carry an empty view.
            val iconView = ImageView(context)
            val newIconSize = (iconHeight * 0.42).toInt()
            if (icon.new) {
                iconView.setImageResource(
                        if (LanguageUtils.getLocaleLanguage().equals(
                                        LanguageManager.getInstance().LocalizationCode[2], true)
                        ) R.drawable.learning_new_icon_es else R.drawable.learning_new_icon
                )
            }


            // The badge is 1.16 times as wide as it is tall, e.g. 60 x 51 px when newIconSize is
            // 51 from an iconHeight of 144, and it is pinned to the right edge over the picture.
            val newParam = RelativeLayout.LayoutParams((newIconSize * 1.16).toInt(), newIconSize)
            newParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
            iconView.layoutParams = newParam
            LayoutParamsHelper.padding(iconView, 0, viewPadding, 0, 0)
            Logger.log("OnClick111", "item.str "+icon.str)

            val image = ImageView(context)
            image.adjustViewBounds = true
            image.setImageResource(icon.resId)
            val params = LayoutParams(iconHeight, iconHeight)
            params.bottomMargin = bottomPadding
            image.layoutParams = params
            LayoutParamsHelper.padding(image, 0, viewPadding, 0, 0)
            Logger.log("OnClick111", "item.str "+icon.str)


            val button = CustomTextView(context)
            button.isDuplicateParentStateEnabled = false

            // Normal and pressed drawables are combined into a state list, so the button swaps
            // images while held.
            button.background = CornerBackgroundManager.stateListFromDrawableRes(
                    button.context, icon.btnResId,
                    icon.btnPressedResId, null, null
            )

            // A null label becomes empty text instead of failing.
            val str = if (null == icon.str) "" else icon.str
            button.text = str
            button.setLineSpacing(0f, textSpacing)
            button.setTextColor(Color.WHITE)
            button.gravity = Gravity.CENTER
            button.setShadow(Color.DKGRAY)
            button.setTextSize(TypedValue.COMPLEX_UNIT_PX, maxTextSize)
            button.tag = icon.tag


            // The button width is derived by the helper from the button drawable and textHeight,
            // so each label is as wide as its background image calls for.
            val textWidth =
                    LayoutParamsHelper.widthProportional(
                            button.context,
                            icon.btnResId,
                            textHeight
                    )
            val textParams = LayoutParams(textWidth, textHeight)
            button.layoutParams = textParams
            // The horizontal padding is 5% of the button width on each side. Tamil labels also get
            // a bottom inset of 15% of textHeight, e.g. 5 px when textHeight is 36.
            val padding = (textWidth * 0.05f).toInt()
            LayoutParamsHelper.padding(
                    button,
                    padding,
                    0,
                    padding,
                    if (isTamil)
                        (textHeight * 0.15f).toInt()
                    else 0
            )
            // The listener reads this tag and hands it to the callback as the tile's tag string.
            relativeLayout.tag = icon.tag
            relativeLayout.addView(image)
            relativeLayout.addView(iconView)

            iconLayout.addView(relativeLayout)
            iconLayout.addView(button)

            addView(iconLayout)
        }

        // Attaches click listeners only after all tiles exist, since enable walks the current
        // children.
        enable(true)
    }

    override fun onClick(v: View?) {
        Logger.log("OnClick111",v.toString())
        // Acts only on a LinearLayout that has a first child and an Int tag; any other view is
        // ignored.
        if (!(v is LinearLayout && v.getChildAt(0) != null && v.tag is Int)) return

        if (mRotateAnim?.isRunning == true) return

        // The rotation goes 0, -15, 15, -15, 15, 0 degrees over 400 ms with linear timing, so each
        // of the five segments takes 80 ms.
        mRotateAnim = ObjectAnimator.ofFloat(
                v.getChildAt(0),
                "rotation",
                0.0f,
                -15.0f,
                15.0f,
                -15.0f,
                15.0f,
                0.0f
        )
        mRotateAnim?.interpolator = LinearInterpolator()
        mRotateAnim?.duration = 400L
        mRotateAnim?.addListener(object : AnimatorListener {
            override fun onAnimationStart(animator: Animator) {
                if (mCallback != null) {
                    mCallback!!.onIconAnimateStart(v.id, v.tag.toString())
                }
            }

            override fun onAnimationEnd(animator: Animator) {
                if (mCallback != null) {
                    val pos = v.tag as Int
                    mCallback!!.onIconAnimateEnd(
                            pos,
                            v.tag.toString()
                    )
                }
            }

            override fun onAnimationCancel(p0: Animator) {}

            override fun onAnimationRepeat(p0: Animator) {}
        })
        mRotateAnim?.start()
    }

    /**
     * One instance per clickable view; it captures the tile position and the icon stack to rotate
     * and reuses the outer shared animator.
     */
    inner class IconClickListener(val pos: Int, val imageView: View?) :
            View.OnClickListener {
        inner class IconAnimatorListener : AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
                // A null imageView turns into the string "null" through toString.
                if (mCallback != null) {
                    mCallback!!.onIconAnimateStart(
                            pos,
                            imageView?.tag.toString()
                    )
                }
            }

            override fun onAnimationEnd(animation: Animator) {
                if (mCallback != null) {
                    mCallback!!.onIconAnimateEnd(
                            pos,
                            imageView?.tag.toString()
                    )
                }
            }

            override fun onAnimationCancel(animation: Animator) {}

            override fun onAnimationRepeat(animation: Animator) {}
        }

        override fun onClick(v: View?) {
            Logger.log("OnClick111",v.toString())
            // Same guard as the outer click handler, so taps during any running wobble are dropped
            // rather than queued.
            if (mRotateAnim?.isRunning == true) return
            mRotateAnim = ObjectAnimator.ofFloat(
                    imageView,
                    "rotation",
                    0.0f,
                    -15.0f,
                    15.0f,
                    -15.0f,
                    15.0f,
                    0.0f
            )
            mRotateAnim?.interpolator = LinearInterpolator()
            mRotateAnim?.duration = 400L
            mRotateAnim?.addListener(IconAnimatorListener())
            mRotateAnim?.start()
        }
    }

    /**
     * Kept from code shrinking so the class and its members survive release builds unchanged. The
     * entry's new flag selects whether the badge image is shown, and tag identifies the entry to
     * callbacks and click handling.
     */
    @Keep
    data class IconObj(
            val id: Int,
            val resId: Int,
            val btnResId: Int,
            val btnPressedResId: Int,
            val str: String?,
            var new: Boolean = false,
            val tag: String
    )

    companion object {

        /**
         * Returns the three home entries in display order learning, videos, music. The id values
         * 2, 0, 1 do not follow that order. Only learning is flagged new, and refresh drops music
         * when no Spotify data is loaded.
         */
        fun getHomeIcons(ctx: Context): ArrayList<IconObj> {
            val list = ArrayList<IconObj>()

            //List Items
            list.add(
                    IconObj(
                            2, R.drawable.ic_learning, R.drawable.ic_learning_btn_normal,
                            R.drawable.ic_learning_btn_active, ctx.getString(R.string.home_learning),
                            true,
                            "FUN_LEARNING"
                    )
            )
            list.add(
                    IconObj(
                            0, R.drawable.ic_videos, R.drawable.ic_videos_btn_normal,
                            R.drawable.ic_videos_btn_active, ctx.getString(R.string.home_videos),
                            tag = "VIDEO"
                    )
            )

            list.add(
                    IconObj(
                            1, R.drawable.ic_music, R.drawable.ic_music_btn_normal,
                            R.drawable.ic_music_btn_active, ctx.getString(R.string.home_music),
                            false,
                            "MUSIC"
                    )
            )


            return list
        }

        const val TAG = "CustomAnimatedView"

        /**
         * Only FROM_SCREEN_CB changes layout in refresh; any other value, this one included, gives
         * tiles without side margins.
         */
        val FROM_SCREEN_HOME = 0
        val FROM_SCREEN_CB = 1
    }

    private var isBelowLollipop = false

}
