/*
 * Callback that writes a component's new offsets, font size, width and height back into the shared
 * list. It matches by the componentId of the component given at construction. It replaces the list
 * instead of mutating it, so the MutableState gets a new value and observers see the change.
 */
package net.jaltatec.labeldesignandprint

import androidx.compose.runtime.MutableState

internal class ComponentPositionUpdate(
    private val componentList: MutableState<List<LabelDetail>>,
    private val component: LabelDetail
) : (Float, Float, Int, Int, Int) -> Unit {
    override fun invoke(x: Float, y: Float, fontSize: Int, width: Int, height: Int) {
        componentList.value =
            componentList.value.map { comp ->
                if (comp.componentId == component.componentId) {
                    comp.copy(
                        offsetX = x,
                        offsetY = y,
                        textSize = fontSize,
                        width = width,
                        height = height
                    )
                } else {
                    comp
                }
            }
    }
}
