/*
 * Draws the login screen's top bar, with the app name centered over a transparent container and
 * the action buttons supplied by LoginTopAppBarActions.
 */
package net.jaltatec.labeldesignandprint

import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource

class LoginTopAppBar (private val activity: LoginActivity) {
    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    fun Content() {
        CenterAlignedTopAppBar(
            title = { Text(text = stringResource(R.string.app_name)) },
            actions = { with(LoginTopAppBarActions(activity)) { Content() } },
            colors = TopAppBarDefaults.centerAlignedTopAppBarColors(containerColor = Color.Transparent)
        )
    }
}
