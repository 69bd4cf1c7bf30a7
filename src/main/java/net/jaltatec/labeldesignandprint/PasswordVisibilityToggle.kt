/*
 * Draws an eye icon button that flips the shared passwordVisible flag. The same flag is read by
 * the login content to choose how the password is shown. The icon follows the flag on each
 * recomposition: ic_eye while the password is visible and ic_eye_off while it is hidden.
 */
package net.jaltatec.labeldesignandprint

import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.painterResource

class PasswordVisibilityToggle(
    private val passwordVisible: MutableState<Boolean>
) {
    @Composable
    operator fun invoke() {
        // onClick reads the current flag and writes its negation, so each tap switches between the
        // two states.
        IconButton(
            onClick = { LoginScreenContent.writePasswordVisible(passwordVisible, !LoginScreenContent.readPasswordVisible(passwordVisible)) },
            content = {
                val image = if (LoginScreenContent.readPasswordVisible(passwordVisible)) R.drawable.ic_eye else R.drawable.ic_eye_off
                val iconPainter = painterResource(id = image)
                Icon(painter = iconPainter, contentDescription = "Password")
            }
        )
    }
}
