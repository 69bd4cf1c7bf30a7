/*
 * Adapts the refresh click to a function object. It passes the registration held in state to
 * update_profile, together with a callback that updates that same state.
 */
package net.jaltatec.labeldesignandprint

import androidx.compose.runtime.MutableState

import net.jaltatec.labeldesignandprint.model.Registration

internal class UpdateProfileAction(
    private val activity: ProfileActivity,
    private val registrationState: MutableState<Registration?>,
) : () -> Unit {
    override fun invoke() {
        val registration = registrationState.value
        activity.update_profile(
            registration!!,
            UpdateProfileCallbackImpl(
                activity,
                registrationState
            )
        )
    }
}
