/*
 * Handles password edits: stores the new text in the screen's Compose state and copies it to the
 * activity, which the submit and logout actions read.
 */
package net.jaltatec.labeldesignandprint

import androidx.compose.runtime.MutableState

class LoginPasswordChanged(
    private val activity: LoginActivity,
    private val userPassword: MutableState<String>
) : Function1<String, Unit> {
    override fun invoke(it: String) {
        LoginScreenContent.writeUserPassword(userPassword, it)
        activity.userPassword = it
    }
}
