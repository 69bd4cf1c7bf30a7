/*
 * Resets selection when invoked: selected id and alignment become empty strings, and the shared
 * selected-component reference is set to null.
 */
package net.jaltatec.labeldesignandprint

import androidx.compose.runtime.MutableState
import kotlin.jvm.internal.Ref

internal class OnCreateAlignmentReset(
	private val selectedComponent: Ref.ObjectRef<LabelDetail?>,
	private val selectedComponentId: MutableState<String>,
	private val alignment: MutableState<String>
) : Function0<Unit> {
	override fun invoke() {
		selectedComponentId.value = ""
		selectedComponent.element = null
		alignment.value = ""
	}
}
