/*
 * Selects the component captured at construction: it clears the alignment string, then records
 * that component's id and object in the shared selection holders.
 */
package net.jaltatec.labeldesignandprint

import androidx.compose.runtime.MutableState
import kotlin.jvm.internal.Ref

internal class SelectComponentResetAlignmentOne(
    private val component: LabelDetail,
    private val selectedComponent: Ref.ObjectRef<LabelDetail?>,
    private val alignment: MutableState<String>,
    private val selectedComponentId: MutableState<String>,
) : Function1<LabelDetail, Unit> {
    /**
     * The argument is unused, so every call selects the same captured component.
     */
    override fun invoke(it: LabelDetail) {
        alignment.value = ""
        selectedComponentId.value = component.componentId
        selectedComponent.element = component
    }
}
