/*
 * String callback that stores each new company name in the shared Compose state the Ref points to,
 * replacing the old value.
 */
package net.jaltatec.labeldesignandprint

import androidx.compose.runtime.MutableState

import kotlin.jvm.internal.Ref

internal class CompanyNameSetter(private val companyName: Ref.ObjectRef<MutableState<String>>) :
    (String) -> Unit {
    override fun invoke(it: String) {
        companyName.element.value = it
    }
}
