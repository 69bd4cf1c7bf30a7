package net.jaltatec.labeldesignandprint

import androidx.compose.runtime.MutableState

/**
 * Opens the text dialog; selection state is left unchanged. Built with the component picker's
 * flag, it swaps dialogs, closing the component picker as the text dialog opens.
 */
internal class ShowTextDialogAction(
    private val showTextDialog: MutableState<Boolean>,
) : Function0<Unit> {
    private var showComponentDialog: MutableState<Boolean>? = null

    constructor(showComponentDialog: MutableState<Boolean>, showTextDialog: MutableState<Boolean>) : this(showTextDialog) {
        this.showComponentDialog = showComponentDialog
    }

    override fun invoke() {
        showComponentDialog?.value = false
        showTextDialog.value = true
    }
}
