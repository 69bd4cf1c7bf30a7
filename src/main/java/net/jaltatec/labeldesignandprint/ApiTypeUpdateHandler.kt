/*
 * Forwards each edited API type string into the shared state that holds it.
 */
package net.jaltatec.labeldesignandprint

import androidx.compose.runtime.MutableState

class ApiTypeUpdateHandler(private val apiType: MutableState<String>) : (String) -> Unit {
    override fun invoke(it: String) {
        apiType.value = it
    }
}
