/*
 * Closes the logout dialog first, then posts the same device info as a new-device login, but with
 * "1" as the last argument and a callback that does nothing.
 */
package net.jaltatec.labeldesignandprint

import androidx.compose.runtime.MutableState
import net.jaltatec.labeldesignandprint.utils.Globals

class LogoutConfirmAction(
    private val activity: LoginActivity,
    private val showLogoutDialog: MutableState<Boolean>
) : Function0<Unit> {
    override fun invoke() {
        showLogoutDialog.value = false
        activity.postDeviceInfo(activity.userEmail, activity.userPassword, "1", Globals.master_product_id, "", activity.resiteration.registrationCode, "1") {}
    }
}
