/*
 * Adapts onDeleteLabel into a Label callback that ignores its argument and deletes labels[index]
 * instead.
 */
package net.jaltatec.labeldesignandprint

import net.jaltatec.labeldesignandprint.model.Label

class DeleteLabelAt(
    private val onDeleteLabel: (Label) -> Unit,
    private val labels: List<Label>,
    private val index: Int
) : (Label) -> Unit {
    override fun invoke(it: Label) {
        // An index outside labels throws IndexOutOfBoundsException here.
        onDeleteLabel(labels[index])
    }
}
