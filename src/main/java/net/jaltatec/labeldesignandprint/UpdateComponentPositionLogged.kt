/*
 * Moves and resizes one component in the shared list, matching it by componentId, after logging
 * the new values at error level.
 */
package net.jaltatec.labeldesignandprint

import android.util.Log
import androidx.compose.runtime.MutableState

internal class UpdateComponentPositionLogged(
    private val componentList: MutableState<List<LabelDetail>>,
    private val component: LabelDetail,
) : Function4<Float, Float, Int, Int, Unit> {
    /**
     * A new list is assigned rather than edited in place, so the state holder sees a change; the
     * order and length of the list are kept.
     */
    override fun invoke(x: Float, y: Float, width: Int, height: Int) {
        // Every call is logged, even when no component in the list has the matching id.
        Log.e("Position Change Called", "$x $y $width $height")
        // Only the matching component gets the new position and size
        componentList.value =
            componentList.value.map{ componentDetail -> if (componentDetail.componentId == component.componentId) componentDetail.copy(offsetX = x, offsetY = y, width = width, height = height) else componentDetail }
    }
}
