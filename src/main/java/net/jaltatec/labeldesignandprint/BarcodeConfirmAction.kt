/*
 * Callback for the barcode dialog: it either appends a new BARCODE LabelDetail to the shared
 * component list or rewrites the selected one, then hides the dialog by clearing its shared flag.
 */
package net.jaltatec.labeldesignandprint

import androidx.compose.runtime.MutableState
import java.util.Date
import kotlin.jvm.internal.Ref

/**
 * Adds or edits a BARCODE component: the value is kept in value and the type string in type.
 */
internal class BarcodeConfirmAction(
    private val componentList: MutableState<List<LabelDetail>>,
    private val selectedComponent: Ref.ObjectRef<LabelDetail?>,
    private val showBarcodeDialog: MutableState<Boolean>
) : (String, String, Int, Int, Boolean, Boolean) -> Unit {
    override fun invoke(
        barcodeValue: String,
        type: String,
        width: Int,
        height: Int,
        isColumnPaired: Boolean,
        isNew: Boolean
    ) {
        // isNew picks append or edit; a new id is the current time in milliseconds, so ids stay
        // distinct only while no two components are added in the same millisecond.
        if (isNew) {
            // The human-readable caption travels as the "H" suffix of type
            componentList.value =
                componentList.value + LabelDetail(
                    componentId = Date().time.toString(), componentType = "BARCODE",
                    value = barcodeValue, type = type,
                    width = width, height = height, isColumnPaired = isColumnPaired
                )
        } else {
            // Editing rebuilds the list with map and replaces only the item whose id matches
            // selectedComponent; a null element throws at the first comparison, so the list keeps
            // its old value.
            componentList.value =
                componentList.value.map { component ->
                    if (component.componentId == selectedComponent.element!!.componentId) {
                        // Fields not passed here, such as offsets and textSize, keep their
                        // existing values through copy.
                        component.copy(
                            value = barcodeValue,
                            type = type,
                            width = width,
                            height = height,
                            isColumnPaired = isColumnPaired
                        )
                    } else {
                        component
                    }
                }
        }
        // Runs after both branches, so either an add or an edit closes the dialog.
        showBarcodeDialog.value = false
    }
}
