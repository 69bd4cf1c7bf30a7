/*
 * Makes the captured component the current selection and raises the text dialog flag, leaving
 * alignment and the list untouched.
 */
package net.jaltatec.labeldesignandprint

import androidx.compose.runtime.MutableState
import kotlin.jvm.internal.Ref

internal class SelectComponentShowTextDialog(
    private val component: LabelDetail,
    private val selectedComponent: Ref.ObjectRef<LabelDetail?>,
    private val selectedComponentId: MutableState<String>,
    private val showTextDialog: MutableState<Boolean>,
) : Function1<LabelDetail, Unit> {
    /**
     * The argument is not read; the component captured at construction is selected on each call.
     */
    override fun invoke(it: LabelDetail) {
        selectedComponentId.value = component.componentId
        selectedComponent.element = component
        showTextDialog.value = true
    }
}
