/*
 * Tells whether a string holds at most one visible letter, counting Tamil consonant-plus-sign
 * clusters as one.
 */
package com.syvinor.tamilapp.utility

import java.util.regex.Pattern

class TamilFontEncoding
{
    companion object
    {
        const val BAMINI = 0
        const val TSCII = 1
        const val ANJAL = 2
        const val TAB = 3
        const val TAM = 4

        fun isSingleCharacter(s: String): Boolean
        {
            // The first branch takes a Tamil-block character followed by a vowel sign, virama or
            // length mark, so "கா" counts as one unit. Other letters count with one optional mark.
            val pattern = Pattern.compile("[\u0B80-\u0BFF][\u0BBE-\u0BCD\u0BD7]\\p{M}?|\\p{L}\\p{M}?")
            val matcher = pattern.matcher(s)
            val characters = ArrayList<String>()
            // Stops at the second match. Digits, spaces and punctuation are never matched, so ""
            // or "1 2" also return true.
            while (matcher.find())
            {
                characters.add(matcher.group())
                if (characters.size > 1)
                    return false
            }
            return true
        }
    }
}
