/*
 * Handles email edits: stores the new text in the screen's Compose state so the field redraws, and
 * copies it to the activity, where LoginSubmitAction reads it.
 */
package net.jaltatec.labeldesignandprint

import androidx.compose.runtime.MutableState

class LoginEmailChanged(
    private val activity: LoginActivity,
    private val userEmail: MutableState<String>
) : Function1<String, Unit> {
    override fun invoke(it: String) {
        LoginScreenContent.writeUserEmail(userEmail, it)
        activity.userEmail = it
    }
}
