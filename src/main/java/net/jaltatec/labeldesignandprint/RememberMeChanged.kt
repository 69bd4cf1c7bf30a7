/*
 * Handles the remember-me checkbox: stores the new value in Compose state so it redraws, and
 * copies it to activity.remember_user.
 */
package net.jaltatec.labeldesignandprint

import androidx.compose.runtime.MutableState

class RememberMeChanged(
    private val activity: LoginActivity,
    private val rememberMe: MutableState<Boolean>
) : Function1<Boolean, Unit> {
    override fun invoke(it: Boolean) {
        LoginScreenContent.writeRememberMe(rememberMe, it)
        activity.remember_user = it
    }
}
