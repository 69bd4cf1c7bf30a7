/*
 * Swaps dialogs when invoked: the component dialog's flag becomes false and the barcode dialog's
 * flag becomes true.
 */
package net.jaltatec.labeldesignandprint

import androidx.compose.runtime.MutableState

internal class OnCreateBarcodeDialogOpen(
	private val showComponentDialog: MutableState<Boolean>,
	private val showBarcodeDialog: MutableState<Boolean>
) : Function0<Unit> {
	override fun invoke() {
		showComponentDialog.value = false
		showBarcodeDialog.value = true
	}
}
