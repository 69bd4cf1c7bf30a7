/*
 * Callback that opens EmailActivationScreen and then finishes the registration activity, so Back
 * does not return to the form.
 */
package net.jaltatec.labeldesignandprint

import android.content.Intent

internal class ShowEmailActivation(private val activity: NewRegistrationActivity) : () -> Unit {
    override fun invoke() {
        activity.startActivity(
            Intent(
                activity,
                EmailActivationScreen::class.java
            )
        )
        activity.finish()
    }
}
