/*
 * Stores the label chosen for deletion and sets the flag that shows the delete confirmation
 * dialog.
 */
package net.jaltatec.labeldesignandprint

import androidx.compose.runtime.MutableState

import net.jaltatec.labeldesignandprint.model.Label

class DeleteLabelRequest(
    private val labelToDelete: MutableState<Label?>,
    private val showDeleteDialog: MutableState<Boolean>
) :
    (Label) -> Unit {
    override fun invoke(label: Label) {
        // The label is set before the flag so it is already there when the dialog appears.
        labelToDelete.value = label
        showDeleteDialog.value = true
    }
}
