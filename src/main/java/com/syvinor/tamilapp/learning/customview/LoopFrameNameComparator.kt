package com.syvinor.tamilapp.learning.customview

class LoopFrameNameComparator : Comparator<String> {
    override fun compare(o1: String?, o2: String?): Int {
        // Plain string order, so "10.png" sorts before "2.png".
        return compareValues(o1,o2)
    }
}
