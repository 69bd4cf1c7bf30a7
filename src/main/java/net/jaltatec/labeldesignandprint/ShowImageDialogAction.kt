/*
 * Opens the image dialog by setting its shared flag to true; calling it again changes nothing.
 */
package net.jaltatec.labeldesignandprint

import androidx.compose.runtime.MutableState

internal class ShowImageDialogAction(
    private val showImageDialog: MutableState<Boolean>,
) : Function0<Unit> {
    override fun invoke() {
        showImageDialog.value = true
    }
}
