/*
 * Hides the text dialog by clearing its shared visibility flag, whether called as dismiss() or as
 * a function.
 */
package net.jaltatec.labeldesignandprint

import androidx.compose.runtime.MutableState

internal class CloseTextDialogAction(
    private val showTextDialog: MutableState<Boolean>
) : () -> Unit {
    fun dismiss() {
        showTextDialog.value = false
    }
    override fun invoke() = dismiss()
}
