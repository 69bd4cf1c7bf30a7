/*
 * Binds one label to onPrintClick as a no-argument callback that passes that stored label.
 */
package net.jaltatec.labeldesignandprint

import net.jaltatec.labeldesignandprint.model.Label

class PrintClickAction(
    private val onPrintClick: (Label) -> Unit,
    private val label: Label
) : () -> Unit {
    override fun invoke() {
        onPrintClick(label)
    }
}
