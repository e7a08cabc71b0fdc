/*
 * Orders file names through compareFrameNames: by last number first, then by text.
 */
package com.syvinor.tamilapp.learning.customview

class ActionFrameNameComparator : Comparator<String> {
    override fun compare(o1: String?, o2: String?): Int {
        return compareFrameNames(o1, o2)
    }
}
