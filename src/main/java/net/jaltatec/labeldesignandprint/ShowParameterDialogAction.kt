/*
 * Sets the add-new-parameter dialog flag to true; nothing here sets it back to false.
 */
package net.jaltatec.labeldesignandprint

import androidx.compose.runtime.MutableState

class ShowParameterDialogAction(private val showAddNewParameterDialog: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        showAddNewParameterDialog.value = true
    }
}
