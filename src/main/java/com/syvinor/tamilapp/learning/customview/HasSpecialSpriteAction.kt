/*
 * Returns true when the first character object's sprite action type is 2, 7 or 9; charObjs must be
 * non-null and non-empty.
 */
package com.syvinor.tamilapp.learning.customview

import com.syvinor.tamilapp.learning.model.LActTracingObj

object HasSpecialSpriteAction : (LActTracingObj) -> Boolean {
    override fun invoke(actObj: LActTracingObj): Boolean {
        val spriteActionType: Int = actObj.charObjs!![0].spriteActionsType
        return spriteActionType == 2 || spriteActionType == 7 || spriteActionType == 9
    }
}
