/*
 * Callback for the text dialog that adds a new TEXT LabelDetail or updates the selected one in the
 * shared component list, logging the list along the way, and then hides the dialog. Edits find
 * their target by componentId and change only the value, font, size, bold, italic and
 * column-pairing fields.
 */
package net.jaltatec.labeldesignandprint

import android.util.Log
import androidx.compose.runtime.MutableState
import java.util.Date
import kotlin.jvm.internal.Ref

internal class TextConfirmAction(
    private val componentList: MutableState<List<LabelDetail>>,
    private val selectedComponent: Ref.ObjectRef<LabelDetail?>,
    private val showTextDialog: MutableState<Boolean>
) : (String, Int, Boolean, Boolean, Boolean, String, Boolean) -> Unit {
    override fun invoke(
        textValue: String,
        fontSize: Int,
        bold: Boolean,
        italic: Boolean,
        isColumnPaired: Boolean,
        font: String,
        isNew: Boolean
    ) {
        // A new component's id is the current time in milliseconds, and fields not passed, such as
        // offsets, width and height, take LabelDetail's defaults.
        if (isNew) {
            componentList.value =
                componentList.value + LabelDetail(
                    componentId = Date().time.toString(), componentType = "TEXT",
                    value = textValue, font = font, textSize = fontSize,
                    isBold = bold, isItalic = italic, isColumnPaired = isColumnPaired
                )
            // Logs the list after the append at error level under the tag componentList.
            Log.e("componentList", componentList.value.toString())
        } else {
            // Logs the list before the edit; with the log below, both the old and new states are
            // recorded.
            Log.e("componentList", componentList.value.toString())
            // Editing needs selectedComponent to be set; a null element throws before the list
            // changes. The list is replaced rather than mutated, so the state gets a new value.
            componentList.value =
                componentList.value.map { component ->
                    if (component.componentId == selectedComponent.element!!.componentId) {
                        // Offsets, width and height are kept from the existing item, so only the
                        // text attributes change.
                        component.copy(
                            value = textValue,
                            font = font,
                            textSize = fontSize,
                            isBold = bold,
                            isItalic = italic,
                            isColumnPaired = isColumnPaired
                        )
                    } else {
                        component
                    }
                }

            Log.e("componentList", componentList.value.toString())
        }
        // Reached after both branches, so a completed add or edit always hides the dialog.
        showTextDialog.value = false
    }
}
