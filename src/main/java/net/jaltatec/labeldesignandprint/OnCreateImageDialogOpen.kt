/*
 * Shows the image dialog and hides the component dialog when invoked, by setting both flags in one
 * call.
 */
package net.jaltatec.labeldesignandprint

import androidx.compose.runtime.MutableState

internal class OnCreateImageDialogOpen(
	private val showImageDialog: MutableState<Boolean>,
	private val showComponentDialog: MutableState<Boolean>
) : Function0<Unit> {
	override fun invoke() {
		showImageDialog.value = true
		showComponentDialog.value = false
	}
}
