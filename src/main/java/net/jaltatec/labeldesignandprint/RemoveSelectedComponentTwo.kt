/*
 * Drops the component whose id is currently selected from the shared list and resets both
 * selection holders afterwards.
 */
package net.jaltatec.labeldesignandprint

import androidx.compose.runtime.MutableState
import kotlin.jvm.internal.Ref

internal class RemoveSelectedComponentTwo(
    private val selectedComponent: Ref.ObjectRef<LabelDetail?>,
    private val componentList: MutableState<List<LabelDetail>>,
    private val selectedComponentId: MutableState<String>,
) : Function1<LabelDetail, Unit> {
    override fun invoke(it: LabelDetail) {
        // The id is read here, so clearing it first would filter by the empty id; the LabelDetail
        // argument is ignored.
        componentList.value =
            componentList.value.filter { componentDetail -> componentDetail.componentId != selectedComponentId.value }
        selectedComponentId.value = ""
        selectedComponent.element = null
    }
}
