/*
 * Forwards each edited auth key string into the shared state that holds it.
 */
package net.jaltatec.labeldesignandprint

import androidx.compose.runtime.MutableState

class AuthKeyUpdateHandler(private val authKey: MutableState<String>) : (String) -> Unit {
    override fun invoke(it: String) {
        authKey.value = it
    }
}
