package com.syvinor.tamilapp.learning.customview

class SpriteFrameNameComparator : Comparator<String> {
    override fun compare(o1: String?, o2: String?): Int {
        return compareFrameNames(o1, o2)
    }
}

private val FRAME_NUMBER = Regex("\\d+")

/**
 * Frame file names by the last number in them, so "2.png" comes before "10.png"; names with the
 * same number, or none, keep plain string order. All the frame name comparators sort this way.
 */
internal fun compareFrameNames(o1: String?, o2: String?): Int =
    compareValuesBy(o1, o2, { it?.let { name -> FRAME_NUMBER.findAll(name).lastOrNull()?.value?.toBigInteger() } }, { it })
