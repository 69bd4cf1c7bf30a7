/*
 * String callback that stores each new mobile text in the shared Compose state the Ref points to,
 * replacing the old value.
 */
package net.jaltatec.labeldesignandprint

import androidx.compose.runtime.MutableState

import kotlin.jvm.internal.Ref

internal class MobileSetter(private val mobile: Ref.ObjectRef<MutableState<String>>) :
    (String) -> Unit {
    override fun invoke(it: String) {
        mobile.element.value = it
    }
}
