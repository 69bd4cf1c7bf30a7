/*
 * Forwards each edited API address string into the shared state that holds it.
 */
package net.jaltatec.labeldesignandprint

import androidx.compose.runtime.MutableState

class ApiUpdateHandler(private val api: MutableState<String>) : (String) -> Unit {
    override fun invoke(it: String) {
        api.value = it
    }
}
