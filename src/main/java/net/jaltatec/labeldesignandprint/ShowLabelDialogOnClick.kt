/*
 * Click handler that sets the flag showing the new-label dialog to true.
 */
package net.jaltatec.labeldesignandprint

import androidx.compose.runtime.MutableState

class ShowLabelDialogOnClick(private val showLabelDialog: MutableState<Boolean>) :
    () -> Unit {
    override fun invoke() {
        showLabelDialog.value = true
    }
}
