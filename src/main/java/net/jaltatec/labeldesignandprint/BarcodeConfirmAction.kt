package net.jaltatec.labeldesignandprint

import androidx.compose.runtime.MutableState
import java.util.Date
import kotlin.jvm.internal.Ref

/**
 * Adds or edits a BARCODE component: the value is kept in text and the type string in barcodeType.
 */
internal class BarcodeConfirmAction(
    private val componentListDelegate: MutableState<List<LabelDetail>>,
    private val selectedComponet: Ref.ObjectRef<LabelDetail?>,
    private val showBarcodeDialogDelegate: MutableState<Boolean>
) : (String, String, Int, Int, Boolean, Boolean) -> Unit {
    override fun invoke(
        barcodeValue: String,
        type: String,
        width: Int,
        height: Int,
        showValue: Boolean,
        isNew: Boolean
    ) {
        if (isNew) {
            // Barcodes store their show-value flag in the same field text uses for underline
            componentListDelegate.value =
                componentListDelegate.value + LabelDetail(
                    componentId = Date().time.toString(), type = "BARCODE",
                    text = barcodeValue, barcodeType = type,
                    width = width, height = height, underline = showValue
                )
        } else {
            // A non-null selection is required. Every entry with the selected id is rebuilt, and
            // all others pass through unchanged.
            componentListDelegate.value =
                componentListDelegate.value.map { component ->
                    if (component.componentId == selectedComponet.element!!.componentId) {
                        component.copy(
                            text = barcodeValue,
                            barcodeType = type,
                            width = width,
                            height = height,
                            underline = showValue
                        )
                    } else {
                        component
                    }
                }
        }
        // Closes on both paths, after the list has been replaced.
        showBarcodeDialogDelegate.value = false
    }
}
