/*
 * String callback that stores each new city text in the shared Compose state the Ref points to,
 * replacing the old value.
 */
package net.jaltatec.labeldesignandprint

import androidx.compose.runtime.MutableState

import kotlin.jvm.internal.Ref

internal class CitySetter(private val city: Ref.ObjectRef<MutableState<String>>) : (String) -> Unit {
    override fun invoke(it: String) {
        city.element.value = it
    }
}
