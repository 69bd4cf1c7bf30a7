package net.jaltatec.labeldesignandprint

import androidx.compose.runtime.MutableState
import java.util.Date
import kotlin.jvm.internal.Ref

internal class ImageConfirmAction(
    private val componentListDelegate: MutableState<List<LabelDetail>>,
    private val selectedComponet: Ref.ObjectRef<LabelDetail?>,
    private val showImageDialogDelegate: MutableState<Boolean>,
    private val selectedImageUriDelegate: MutableState<String?>
) : (String, Int, Int, Boolean) -> Unit {
    override fun invoke(imageUrl: String, width: Int, height: Int, isNew: Boolean) {
        if (isNew) {
            // The image location is stored in the value field, with the same time-based id as other
            // components.
            componentListDelegate.value =
                componentListDelegate.value + LabelDetail(
                    componentId = Date().time.toString(), componentType = "IMAGE",
                    value = imageUrl, width = width, height = height
                )
        } else {
            // A non-null selection is required; only value, width and height change.
            componentListDelegate.value =
                componentListDelegate.value.map { component ->
                    if (component.componentId == selectedComponet.element!!.componentId) {
                        component.copy(value = imageUrl, width = width, height = height)
                    } else {
                        component
                    }
                }
        }
        showImageDialogDelegate.value = false
        // The picked uri is cleared only on confirm, after the dialog is hidden.
        selectedImageUriDelegate.value = null
    }
}
