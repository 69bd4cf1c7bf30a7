/*
 * Closes the delete confirmation dialog by clearing the flag that shows it.
 */
package net.jaltatec.labeldesignandprint

import androidx.compose.runtime.MutableState

class HideDeleteDialog(
    private val showDeleteDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showDeleteDialog.value = false
    }
}
