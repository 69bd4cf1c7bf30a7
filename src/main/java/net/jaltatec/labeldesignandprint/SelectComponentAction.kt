package net.jaltatec.labeldesignandprint

import androidx.compose.runtime.MutableState
import kotlin.jvm.internal.Ref

internal class SelectComponentAction(
    private val component: LabelDetail,
    private val selectedComponet: Ref.ObjectRef<LabelDetail?>,
    private val alignmentDelegate: MutableState<String>,
    private val selectedComponetIdDelegate: MutableState<String>
) : (LabelDetail) -> Unit {
    /**
     * The item argument is ignored and the bound component is selected. Alignment is reset to an
     * empty string, not null.
     */
    override fun invoke(item: LabelDetail) {
        alignmentDelegate.value = ""
        selectedComponetIdDelegate.value = component.componentId
        selectedComponet.element = component
    }
}
