/*
 * String callback that stores each new last name in the shared Compose state the Ref points to,
 * replacing the old value.
 */
package net.jaltatec.labeldesignandprint

import androidx.compose.runtime.MutableState

import kotlin.jvm.internal.Ref

internal class LastNameSetter(private val lastName: Ref.ObjectRef<MutableState<String>>) :
    (String) -> Unit {
    override fun invoke(it: String) {
        lastName.element.value = it
    }
}
