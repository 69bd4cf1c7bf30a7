/*
 * Hides the barcode dialog by clearing its shared visibility flag, whether called as dismiss() or
 * as a function.
 */
package net.jaltatec.labeldesignandprint

import androidx.compose.runtime.MutableState

internal class CloseBarcodeDialogAction(
    private val showBarcodeDialog: MutableState<Boolean>
) : () -> Unit {
    fun dismiss() {
        showBarcodeDialog.value = false
    }
    override fun invoke() = dismiss()
}
