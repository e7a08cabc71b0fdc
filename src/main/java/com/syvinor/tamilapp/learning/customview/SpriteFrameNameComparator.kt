package com.syvinor.tamilapp.learning.customview

class SpriteFrameNameComparator : Comparator<String> {
    override fun compare(o1: String?, o2: String?): Int {
        // Frames sort by the last number in their names, so "2.png" comes before "10.png"; names
        // with the same number, or none, keep plain string order.
        return compareValuesBy(o1, o2, { it?.let { name -> Regex("\\d+").findAll(name).lastOrNull()?.value?.toBigInteger() } }, { it })
    }
}
