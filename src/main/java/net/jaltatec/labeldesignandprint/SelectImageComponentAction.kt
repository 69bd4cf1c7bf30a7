/*
 * Selects the component given at construction by id and Ref, then opens the image dialog.
 * Alignment is left unchanged, and the item argument is not read.
 */
package net.jaltatec.labeldesignandprint

import androidx.compose.runtime.MutableState
import kotlin.jvm.internal.Ref

internal class SelectImageComponentAction(
    private val component: LabelDetail,
    private val selectedComponent: Ref.ObjectRef<LabelDetail?>,
    private val selectedComponentId: MutableState<String>,
    private val showImageDialog: MutableState<Boolean>
) : (LabelDetail) -> Unit {
    override fun invoke(item: LabelDetail) {
        selectedComponentId.value = component.componentId
        selectedComponent.element = component
        showImageDialog.value = true
    }
}
