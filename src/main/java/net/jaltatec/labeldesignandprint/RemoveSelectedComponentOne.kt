/*
 * Removes the selected component from the shared list, then clears both selection holders so
 * nothing still refers to the removed item.
 */
package net.jaltatec.labeldesignandprint

import androidx.compose.runtime.MutableState
import kotlin.jvm.internal.Ref

internal class RemoveSelectedComponentOne(
    private val selectedComponent: Ref.ObjectRef<LabelDetail?>,
    private val componentList: MutableState<List<LabelDetail>>,
    private val selectedComponentId: MutableState<String>,
) : Function1<LabelDetail, Unit> {
    override fun invoke(it: LabelDetail) {
        // The filter reads selectedComponentId before it is reset below; swapping the order would
        // filter by the empty id instead. The argument is not read.
        componentList.value =
            componentList.value.filter { componentDetail -> componentDetail.componentId != selectedComponentId.value }
        selectedComponentId.value = ""
        selectedComponent.element = null
    }
}
