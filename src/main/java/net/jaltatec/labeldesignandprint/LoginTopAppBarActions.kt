/*
 * Supplies the top bar's only action, an account icon button whose click runs OpenProfileAction
 * for the same activity.
 */
package net.jaltatec.labeldesignandprint

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountCircle
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

class LoginTopAppBarActions (private val activity: LoginActivity) {
    @Composable
    fun RowScope.Content() {
        IconButton(
            onClick = OpenProfileAction(activity),
            content = { Icon(imageVector = Icons.Filled.AccountCircle, contentDescription = null) }
        )
    }
}
