/*
 * Marks the captured component as selected, by id and by object, then sets the flag that opens the
 * barcode dialog.
 */
package net.jaltatec.labeldesignandprint

import androidx.compose.runtime.MutableState
import kotlin.jvm.internal.Ref

internal class SelectComponentShowBarcodeDialog(
    private val component: LabelDetail,
    private val selectedComponent: Ref.ObjectRef<LabelDetail?>,
    private val selectedComponentId: MutableState<String>,
    private val showBarcodeDialog: MutableState<Boolean>,
) : Function1<LabelDetail, Unit> {
    /**
     * The passed LabelDetail is ignored; selection always comes from the captured component.
     */
    override fun invoke(it: LabelDetail) {
        selectedComponentId.value = component.componentId
        selectedComponent.element = component
        showBarcodeDialog.value = true
    }
}
