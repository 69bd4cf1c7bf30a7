/*
 * Binds one label to onLabelClick as a no-argument callback that passes that stored label.
 */
package net.jaltatec.labeldesignandprint

import net.jaltatec.labeldesignandprint.model.Label

class LabelClickAction(
    private val onLabelClick: (Label) -> Unit,
    private val label: Label
) : () -> Unit {
    override fun invoke() {
        onLabelClick(label)
    }
}
