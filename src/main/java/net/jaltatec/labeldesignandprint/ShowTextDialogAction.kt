package net.jaltatec.labeldesignandprint

import androidx.compose.runtime.MutableState

/**
 * Only opens the text dialog; selection state is left unchanged.
 */
internal class ShowTextDialogAction(
    private val showTextDialog: MutableState<Boolean>,
) : Function0<Unit> {
    override fun invoke() {
        showTextDialog.value = true
    }
}
