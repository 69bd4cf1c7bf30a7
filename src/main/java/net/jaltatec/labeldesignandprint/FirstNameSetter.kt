/*
 * String callback that stores each new first name in the shared Compose state the Ref points to,
 * replacing the old value.
 */
package net.jaltatec.labeldesignandprint

import androidx.compose.runtime.MutableState

import kotlin.jvm.internal.Ref

internal class FirstNameSetter(private val firstName: Ref.ObjectRef<MutableState<String>>) :
    (String) -> Unit {
    override fun invoke(it: String) {
        firstName.element.value = it
    }
}
