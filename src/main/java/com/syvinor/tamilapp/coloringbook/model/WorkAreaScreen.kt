/*
 * Carries the work area's 24 string values. Most of them come in pairs of a plain value and an
 * Active value, such as Undo and UndoActive. Because the class is Serializable, Java serialization
 * can write the whole set.
 */
package com.syvinor.tamilapp.coloringbook.model

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class WorkAreaScreen(
    val CrayonActive: String,
    val Crayon: String,
    val ClearActive: String,
    val Clear: String,
    val BackActive: String,
    val Back: String,
    val PaintBrush: String,
    val PaintBrushActive: String,
    val Eraser: String,
    val EraserActive: String,
    val Undo: String,
    val UndoActive: String,
    val Redo: String,
    val RedoActive: String,
    val Done: String,
    val DoneActive: String,
    val DropDown: String,
    val Hint: String,
    val HintActive: String,
    val DropDownIphone: String,
    val SliderBackground: String,
    val SliderMask: String,
    val SliderRound: String,
    val ShareDone: String,
) : Serializable
