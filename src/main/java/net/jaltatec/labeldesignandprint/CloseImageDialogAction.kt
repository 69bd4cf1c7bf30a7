package net.jaltatec.labeldesignandprint

import androidx.compose.runtime.MutableState

/**
 * Hides the image dialog but, unlike confirm, keeps selectedImageUriDelegate as it was.
 */
internal class CloseImageDialogAction(
    private val showImageDialogDelegate: MutableState<Boolean>
) : () -> Unit {
    fun dismiss() {
        showImageDialogDelegate.value = false
    }
    override fun invoke() = dismiss()
}
