package net.jaltatec.labeldesignandprint

import androidx.compose.runtime.MutableState

/**
 * Hides the image dialog but, unlike confirm, keeps selectedImageUri as it was.
 */
internal class CloseImageDialogAction(
    private val showImageDialog: MutableState<Boolean>
) : () -> Unit {
    fun dismiss() {
        showImageDialog.value = false
    }
    override fun invoke() = dismiss()
}
