/*
 * Callable object that starts ProfileActivity from the login activity each time it is invoked.
 */
package net.jaltatec.labeldesignandprint

import android.content.Intent

class OpenProfileAction (private val activity: LoginActivity): () -> Unit {
    override fun invoke() {
        val intent = Intent(activity, ProfileActivity::class.java)
        activity.startActivity(intent)
    }
}
