package com.syvinor.tamilapp.coloringbook.utility

import com.syvinor.tamilapp.manager.LayoutParamsHelper
import com.syvinor.tamilapp.utility.DeviceConfig

/**
 * Calculates the width of the free-draw work area.
 */
object FreeDrawAreaHelper {

    /**
     * Recomputed on each read; width 1000, icon 100 gives 1000 - 260 = 740.
     */
    val freeDrawWorkAreaWidth: Int

        get() {
            // Screen width minus the tool columns on the left and right sides.
            return (DeviceConfig.Width - LayoutParamsHelper.iconSize() * 2 * 1.3f).toInt()
        }
}
