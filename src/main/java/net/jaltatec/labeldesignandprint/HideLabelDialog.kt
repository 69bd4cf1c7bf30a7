/*
 * Closes the new-label dialog by clearing the flag that keeps it shown.
 */
package net.jaltatec.labeldesignandprint

import androidx.compose.runtime.MutableState

class HideLabelDialog(
    private val showLabelDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showLabelDialog.value = false
    }
}
