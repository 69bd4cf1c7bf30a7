/*
 * Moves and resizes one component in the shared list, matching it by componentId, without logging
 * anything.
 */
package net.jaltatec.labeldesignandprint

import androidx.compose.runtime.MutableState

internal class UpdateComponentPositionSilently(
    private val componentList: MutableState<List<LabelDetail>>,
    private val component: LabelDetail,
) : Function4<Float, Float, Int, Int, Unit> {
    /**
     * map keeps the list's length and order; any entry sharing the id gets the copied values, and
     * an unmatched id leaves all entries as they were.
     */
    override fun invoke(x: Float, y: Float, width: Int, height: Int) {
        // Only the matching component gets the new position and size
        componentList.value = componentList.value.
            map { componentDetail -> if (componentDetail.componentId == component.componentId) componentDetail.copy(offsetX = x, offsetY = y, width = width, height = height) else componentDetail }
    }
}
