/*
 * Checks strings against regular expressions and returns either the checked value or a caller's
 * fallback, with special handling for hex colors.
 */
package com.syvinor.tamilapp.utility

import android.graphics.Color
import androidx.annotation.ColorInt
import java.util.regex.Pattern

object RegexValidator
{
    const val PATTERN_HEXADECIMAL_COLOR = "#([0-9a-fA-F]{3}|[0-9a-fA-F]{6}|[0-9a-fA-F]{8})"

    // Returns str only when the whole of it matches regex, otherwise opt.
    fun returnValid(regex: String, str: String?, opt: String): String
    {
         if(isValid(str, regex))
            return str!!
        return opt
    }

    @ColorInt
    fun returnValidColor(colorStr: String?,
                         @ColorInt opt: Int): Int
    {
        if(isValid(colorStr, PATTERN_HEXADECIMAL_COLOR))
            // Color.parseColor does not take the three-digit form, so "#abc" is expanded by
            // doubling each digit to "#aabbcc". Six- and eight-digit values pass unchanged.
            return Color.parseColor(if(colorStr!!.length == 4) colorStr.substring(1).fold("#") { acc, c -> "$acc$c$c" } else colorStr)
        return opt
    }

    // Null or empty input is always invalid. matches() requires the entire string to fit the
    // pattern, and the pattern is compiled again on every call.
    fun isValid(str: String?, regex: String): Boolean
    {
        str ?: return false
        if(str.isEmpty())
            return false
        val compiledPattern = Pattern.compile(regex)
        return compiledPattern.matcher(str).matches()
    }
}
