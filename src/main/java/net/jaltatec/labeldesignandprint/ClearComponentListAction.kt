/*
 * Empties the shared component list when invoked, as a no-argument callback that replaces the list
 * state.
 */
package net.jaltatec.labeldesignandprint

import androidx.compose.runtime.MutableState

internal class ClearComponentListAction(
    private val componentList: MutableState<List<LabelDetail>>,
) : Function0<Unit> {
    override fun invoke() {
        componentList.value = emptyList()
    }
}
