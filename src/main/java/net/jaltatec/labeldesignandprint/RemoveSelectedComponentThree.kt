/*
 * Deletes the selected component from the shared list, then clears the stored id and selected
 * object so no selection remains.
 */
package net.jaltatec.labeldesignandprint

import androidx.compose.runtime.MutableState
import kotlin.jvm.internal.Ref

internal class RemoveSelectedComponentThree(
    private val selectedComponent: Ref.ObjectRef<LabelDetail?>,
    private val componentList: MutableState<List<LabelDetail>>,
    private val selectedComponentId: MutableState<String>,
) : Function1<LabelDetail, Unit> {
    override fun invoke(it: LabelDetail) {
        // Removal matches on selectedComponentId, not on the passed argument; the id must be read
        // here before it is cleared below.
        componentList.value =
            componentList.value.filter { componentDetail -> componentDetail.componentId != selectedComponentId.value }
        selectedComponentId.value = ""
        selectedComponent.element = null
    }
}
