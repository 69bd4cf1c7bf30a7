/*
 * Validates the login form and then picks one of three outcomes. The typed credentials must match
 * those stored in activity.resiteration, and an internet connection must be available. A device
 * already marked "IN" has its encrypted expiry date checked before the license check is posted.
 * Any other device posts its device info, with a callback that opens the logout dialog. Each
 * rejection shows a short toast and stops.
 */
package net.jaltatec.labeldesignandprint

import android.widget.Toast
import androidx.compose.runtime.MutableState
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import net.jaltatec.labeldesignandprint.model.Device
import net.jaltatec.labeldesignandprint.utils.Globals
import net.jaltatec.labeldesignandprint.utils.JavaEncryption

class LoginSubmitAction(
    private val activity: LoginActivity,
    private val showLogoutDialog: MutableState<Boolean>
) : Function0<Unit> {
    override fun invoke() {
        // Empty fields are checked before the email format, so a blank form reports the missing
        // input rather than an invalid email.
        if (activity.userPassword.isEmpty() || activity.userEmail.isEmpty()) {
            Toast.makeText(activity.applicationContext, "Please enter email and password", Toast.LENGTH_SHORT).show()
            return
        }
        // The only format check is the presence of "@": "a@b" passes and "ab" fails.
        if (!activity.userEmail.contains("@")) {
            Toast.makeText(activity.applicationContext, "Please enter valid email", Toast.LENGTH_SHORT).show()
            return
        }

        // The device record is read before the credential check, but it is only used once the
        // credentials match.
        val device = Device.getDevice(activity.applicationContext, activity.database)
        // Credentials are compared with the stored registration values, not checked against a
        // server; a mismatch in either field gives the same toast.
        if (activity.resiteration.email == activity.userEmail && activity.resiteration.password == activity.userPassword) {
            if (!Globals.isInternetAvailable(activity.applicationContext)) {
                Toast.makeText(activity.applicationContext, "No internet connection", Toast.LENGTH_SHORT).show()
                return
            }

            // A device that is already logged in only needs its license checked against the stored expiry date.
            if (device != null && device.status == "IN") {
                // The stored expiry date is decrypted with Globals.key and then parsed with the
                // pattern given below.
                val decrpt = JavaEncryption().decrypt(activity.resiteration.expiryDate, Globals.key)
                val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
                val exptyDtObj: Date? = sdf.parse(decrpt)
                val currentDate = Date()
                // The expiry instant itself counts as expired, because before is strict; a null
                // parse result also shows the expired toast.
                if (exptyDtObj != null && currentDate.before(exptyDtObj)) {
                    activity.postDeviceCheckLicense(activity.resiteration.registrationCode, device.licenseCustomerId)
                } else {
                    Toast.makeText(activity.applicationContext, "License expired on $decrpt", Toast.LENGTH_SHORT).show()
                }
            } else {
                // Apart from its callback, this call differs from the one in LogoutConfirmAction
                // only in the last argument: "0" here and "1" there.
                activity.postDeviceInfo(activity.userEmail, activity.userPassword, "1", Globals.master_product_id, "", activity.resiteration.registrationCode, "0") {
                    showLogoutDialog.value = true
                }
            }
        } else {
            Toast.makeText(activity.applicationContext, "Invalid email or password", Toast.LENGTH_SHORT).show()
        }
    }
}
