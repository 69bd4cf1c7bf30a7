/*
 * Label callback that ignores the label it receives and passes labels[index] to onPrintClick; an
 * out-of-range index throws.
 */
package net.jaltatec.labeldesignandprint

import net.jaltatec.labeldesignandprint.model.Label

class PrintLabelAt(
    private val onPrintClick: (Label) -> Unit,
    private val labels: List<Label>,
    private val index: Int
) : (Label) -> Unit {
    override fun invoke(it: Label) {
        onPrintClick(labels[index])
    }
}
