/*
 * Selects the component given at construction: it sets both the Compose id state and the Ref and
 * clears alignment. The item argument is not read.
 */
package net.jaltatec.labeldesignandprint

import androidx.compose.runtime.MutableState
import kotlin.jvm.internal.Ref

internal class SelectComponentAction(
    private val component: LabelDetail,
    private val selectedComponent: Ref.ObjectRef<LabelDetail?>,
    private val alignment: MutableState<String>,
    private val selectedComponentId: MutableState<String>
) : (LabelDetail) -> Unit {
    override fun invoke(item: LabelDetail) {
        alignment.value = ""
        selectedComponentId.value = component.componentId
        selectedComponent.element = component
    }
}
