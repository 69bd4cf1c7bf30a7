/*
 * String callback that stores each new password text in the shared Compose state the Ref points
 * to, replacing the old value.
 */
package net.jaltatec.labeldesignandprint

import androidx.compose.runtime.MutableState

import kotlin.jvm.internal.Ref

internal class PasswordSetter(private val password: Ref.ObjectRef<MutableState<String>>) :
    (String) -> Unit {
    override fun invoke(it: String) {
        password.element.value = it
    }
}
