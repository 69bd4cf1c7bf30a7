package net.jaltatec.labeldesignandprint

import androidx.compose.runtime.MutableState
import java.util.Date
import kotlin.jvm.internal.Ref

internal class ImageConfirmAction(
    private val componentList: MutableState<List<LabelDetail>>,
    private val selectedComponent: Ref.ObjectRef<LabelDetail?>,
    private val showImageDialog: MutableState<Boolean>,
    private val selectedImageUri: MutableState<String?>
) : (String, Int, Int, Boolean) -> Unit {
    override fun invoke(imageUrl: String, width: Int, height: Int, isNew: Boolean) {
        if (isNew) {
            // The image location is stored in the value field, with the same time-based id as other
            // components.
            componentList.value =
                componentList.value + LabelDetail(
                    componentId = Date().time.toString(), componentType = "IMAGE",
                    value = imageUrl, width = width, height = height
                )
        } else {
            // A non-null selection is required; only value, width and height change.
            componentList.value =
                componentList.value.map { component ->
                    if (component.componentId == selectedComponent.element!!.componentId) {
                        component.copy(value = imageUrl, width = width, height = height)
                    } else {
                        component
                    }
                }
        }
        showImageDialog.value = false
        // The picked uri is cleared only on confirm, after the dialog is hidden.
        selectedImageUri.value = null
    }
}
