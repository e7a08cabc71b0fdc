package com.syvinor.tamilapp.learning.customview

class ActionFrameNameComparator : Comparator<String> {
    override fun compare(o1: String?, o2: String?): Int {
        // Plain string order; "10.png" comes before "2.png".
        return compareValues(o1,o2)
    }
}
