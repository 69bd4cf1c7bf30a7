package net.jaltatec.labeldesignandprint

import androidx.compose.runtime.MutableState
import kotlin.jvm.internal.Ref

internal class SelectImageComponentAction(
    private val component: LabelDetail,
    private val selectedComponet: Ref.ObjectRef<LabelDetail?>,
    private val selectedComponetIdDelegate: MutableState<String>,
    private val showImageDialogDelegate: MutableState<Boolean>
) : (LabelDetail) -> Unit {
    /**
     * The item argument is ignored. The bound component is selected before the image dialog is
     * shown.
     */
    override fun invoke(item: LabelDetail) {
        selectedComponetIdDelegate.value = component.componentId
        selectedComponet.element = component
        showImageDialogDelegate.value = true
    }
}
