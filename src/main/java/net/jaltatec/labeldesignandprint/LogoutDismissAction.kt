/*
 * Closes the logout dialog without sending anything to the server.
 */
package net.jaltatec.labeldesignandprint

import androidx.compose.runtime.MutableState

class LogoutDismissAction(
    private val showLogoutDialog: MutableState<Boolean>
) : Function0<Unit> {
    override fun invoke() {
        showLogoutDialog.value = false
    }
}
