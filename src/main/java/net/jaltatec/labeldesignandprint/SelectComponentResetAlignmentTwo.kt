/*
 * Resets alignment to empty and makes the captured component the current selection in both the id
 * state and the object reference.
 */
package net.jaltatec.labeldesignandprint

import androidx.compose.runtime.MutableState
import kotlin.jvm.internal.Ref

internal class SelectComponentResetAlignmentTwo(
    private val component: LabelDetail,
    private val selectedComponent: Ref.ObjectRef<LabelDetail?>,
    private val alignment: MutableState<String>,
    private val selectedComponentId: MutableState<String>,
) : Function1<LabelDetail, Unit> {
    /**
     * Whatever LabelDetail is passed, the component fixed at construction is the one selected.
     */
    override fun invoke(it: LabelDetail) {
        alignment.value = ""
        selectedComponentId.value = component.componentId
        selectedComponent.element = component
    }
}
