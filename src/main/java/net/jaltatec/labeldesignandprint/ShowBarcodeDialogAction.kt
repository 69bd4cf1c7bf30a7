/*
 * Opens the barcode dialog by setting its shared flag to true; calling it again changes nothing.
 */
package net.jaltatec.labeldesignandprint

import androidx.compose.runtime.MutableState

internal class ShowBarcodeDialogAction(
    private val showBarcodeDialog: MutableState<Boolean>,
) : Function0<Unit> {
    override fun invoke() {
        showBarcodeDialog.value = true
    }
}
