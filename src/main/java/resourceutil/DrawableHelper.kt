package resourceutil

import android.content.Context
import android.graphics.drawable.Drawable
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat

/**
 * Looks up drawables, colours, strings and raw files by resource id or by resource name.
 *
 * Kotlin reaches the lookups as `DrawableHelper.getDrawable(...)`, Java as
 * `DrawableHelper.Companion.getDrawable(...)`; the sizing helpers are also reachable through the
 * shared [instance] (`INSTANCE` from older Java code). [ColorResolver] holds the plain
 * id-to-value lookups for Java callers.
 */
class DrawableHelper {

    companion object {
        @JvmField
        val instance = DrawableHelper()

        @JvmField
        val INSTANCE = instance

        fun getDrawable(context: Context?, @DrawableRes resId: Int): Drawable? =
            ContextCompat.getDrawable(context!!, resId)

        /** The drawable named [name] (e.g. "ic_flag_1_oval"), null when there is none. */
        fun getDrawable(context: Context?, name: String): Drawable? {
            val resId = getDrawableResId(context, name)
            return if (resId == 0) null else getDrawable(context, resId)
        }

        fun resolveDrawable(context: Context?, @DrawableRes resId: Int): Drawable? = getDrawable(context, resId)

        fun getColor(context: Context?, @ColorRes resId: Int): Int = ContextCompat.getColor(context!!, resId)

        /** The colour named [name]; throws Resources.NotFoundException when there is none. */
        fun getColor(context: Context?, name: String): Int =
            getColor(context, context!!.resources.getIdentifier(name, "color", context.packageName))

        /** The value of a solid colour resource, for drawing a background with it. */
        fun getBackgroundSolidColor(context: Context?, @ColorRes resId: Int): Int = getColor(context, resId)

        fun getString(context: Context?, @StringRes resId: Int): String = context!!.getString(resId)

        /** The string named [name] (e.g. "path_about_htm_2"). */
        fun getStringByName(context: Context?, name: String): String =
            context!!.getString(context.resources.getIdentifier(name, "string", context.packageName))

        /** The id of the drawable named [name], 0 when there is none. */
        fun getDrawableResId(context: Context?, name: String?): Int =
            context!!.resources.getIdentifier(name, "drawable", context.packageName)

        fun getDrawableByName(context: Context?, name: String?): Int = getDrawableResId(context, name)

        /** The drawable with its bounds set to [width] x [height], ready for compound drawables. */
        fun getResizedDrawable(context: Context?, @DrawableRes resId: Int, width: Int, height: Int): Drawable? =
            getDrawable(context, resId)?.also { it.setBounds(0, 0, width, height) }

        fun loadDrawable(context: Context?, @DrawableRes resId: Int, width: Int, height: Int): Drawable? =
            getResizedDrawable(context, resId, width, height)

        /** Sets drawables that already have their bounds (see [getResizedDrawable]) around [textView]. */
        fun setCompoundDrawables(textView: TextView?, left: Drawable?, top: Drawable?, right: Drawable?, bottom: Drawable?) {
            textView?.setCompoundDrawables(left, top, right, bottom)
        }

        fun setDrawables(textView: TextView?, left: Drawable?, top: Drawable?, right: Drawable?, bottom: Drawable?) =
            setCompoundDrawables(textView, left, top, right, bottom)
    }

    fun getDrawable(context: Context?, @DrawableRes resId: Int): Drawable? = Companion.getDrawable(context, resId)

    fun convertDrawable(context: Context?, @DrawableRes resId: Int): Drawable? = Companion.getDrawable(context, resId)

    fun getDrawableId(context: Context?, name: String?): Int = getDrawableResId(context, name)

    fun createDrawable(context: Context?, @DrawableRes resId: Int, width: Int, height: Int): Drawable? =
        getResizedDrawable(context, resId, width, height)

    fun applyCompoundDrawables(textView: TextView?, left: Drawable?, top: Drawable?, right: Drawable?, bottom: Drawable?) =
        setCompoundDrawables(textView, left, top, right, bottom)

    /** Id and name lookups of colours, drawables, strings and raw files. */
    object ColorResolver {
        @JvmStatic
        fun getColor(context: Context?, @ColorRes resId: Int): Int = ContextCompat.getColor(context!!, resId)

        @JvmStatic
        fun resolveColor(context: Context?, @ColorRes resId: Int): Int = getColor(context, resId)

        /** The colour named [name] (e.g. "middleyellow"). */
        @JvmStatic
        fun getColorByName(context: Context?, name: String?): Int =
            getColor(context, context!!.resources.getIdentifier(name, "color", context.packageName))

        @JvmStatic
        fun colorFromName(context: Context?, name: String?): Int = getColorByName(context, name)

        @JvmStatic
        fun getDrawable(context: Context?, @DrawableRes resId: Int): Drawable? = ContextCompat.getDrawable(context!!, resId)

        @JvmStatic
        fun resolveDrawable(context: Context?, @DrawableRes resId: Int): Drawable? = getDrawable(context, resId)

        /** The drawable named [name]; throws Resources.NotFoundException when there is none. */
        @JvmStatic
        fun getDrawableByName(context: Context?, name: String?): Drawable =
            getDrawable(context, context!!.resources.getIdentifier(name, "drawable", context.packageName))!!

        @JvmStatic
        fun getString(context: Context?, @StringRes resId: Int): String = context!!.getString(resId)

        /** The string, or [defaultValue] when the resource is missing. */
        @JvmStatic
        fun getStringOrDefault(context: Context?, @StringRes resId: Int, defaultValue: String): String =
            try {
                context!!.getString(resId)
            } catch (e: android.content.res.Resources.NotFoundException) {
                defaultValue
            }

        /** The id of the raw file named [name] (e.g. "data"), 0 when there is none. */
        @JvmStatic
        fun getRawResourceId(context: Context?, name: String?): Int =
            context!!.resources.getIdentifier(name, "raw", context.packageName)
    }
}
