package sectioncallbacks

import com.syvinor.tamilapp.settings.obj.SectionObj

/**
 * A tap on a settings section tile: the section, its position in the grid and its settings id.
 */
interface SectionItemListener<T> {
    fun onGridClick(obj: SectionObj, position: Int, id: Int)
}
