/*
 * Receives the outcome of update_profile. On "success" it reloads the registration from the
 * activity's database into the shared state so the screen recomposes, and it ignores every other
 * status.
 */
package net.jaltatec.labeldesignandprint

import androidx.compose.runtime.MutableState

import net.jaltatec.labeldesignandprint.model.Registration

internal class UpdateProfileCallbackImpl(
    private val activity: ProfileActivity,
    private val registrationState: MutableState<Registration?>,
) :
    ProfileUpdateCallback {
    override fun onProfileUpdate(status: String) {
        if (status == "success") {
            registrationState.value =
                Registration.getRegistration(activity.applicationContext, activity.database!!)
        }
    }
}
