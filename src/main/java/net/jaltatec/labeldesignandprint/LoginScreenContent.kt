/*
 * Builds the login screen and owns its five state holders. The email, password and remember-me
 * holders start from the activity's values and are kept in step by the change handlers. The
 * visibility and dialog flags start false and exist only in Compose state. Every holder goes to
 * LoginContent, which receives the Scaffold's inner padding.
 */
package net.jaltatec.labeldesignandprint

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color

class LoginScreenContent(private val activity: LoginActivity) {
    @Composable
    operator fun invoke() {
        // remember creates each holder once and keeps it across recompositions, so the activity's
        // values are only read the first time this screen is composed.
        val userEmail = remember { mutableStateOf(activity.userEmail) }
        val userPassword = remember { mutableStateOf(activity.userPassword) }
        val passwordVisible = remember { mutableStateOf(false) }
        val rememberMe = remember { mutableStateOf(activity.remember_user) }
        // This flag is shared: LoginSubmitAction sets it true, and both logout actions set it back
        // to false.
        val showLogoutDialog = remember { mutableStateOf(false) }

        // The gradient runs from the theme's surface colour to a fixed dark blue; the top bar
        // comes from LoginTopAppBar, built with the same activity.
        Scaffold(
            modifier = Modifier
                .fillMaxSize()
                .background(
                    brush = Brush.linearGradient(
                        colors = listOf(MaterialTheme.colorScheme.surface, Color(0xFF0B182B))
                    )
                ),
            topBar = { LoginTopAppBar(activity).Content() },
            content = { innerPadding ->
                LoginContent(
                    showLogoutDialog = showLogoutDialog,
                    user = userEmail,
                    activity = activity,
                    password = userPassword,
                    passwordVisible = passwordVisible,
                    rememberMe = rememberMe
                )(innerPadding)
            }
        )
    }

    // Read and write helpers for the state holders created by this screen.
    companion object {
        /**
         * Each helper only gets or sets value, so a write through any of them triggers
         * recomposition of whatever reads that holder.
         */
        fun readUserEmail(state: MutableState<String>): String = state.value

        fun writeUserEmail(state: MutableState<String>, value: String) {
            state.value = value
        }

        fun readUserPassword(state: MutableState<String>): String = state.value

        fun writeUserPassword(state: MutableState<String>, value: String) {
            state.value = value
        }

        fun readPasswordVisible(state: MutableState<Boolean>): Boolean = state.value

        fun writePasswordVisible(state: MutableState<Boolean>, value: Boolean) {
            state.value = value
        }

        fun readRememberMe(state: MutableState<Boolean>): Boolean = state.value

        fun writeRememberMe(state: MutableState<Boolean>, value: Boolean) {
            state.value = value
        }

        fun readShowLogoutDialog(state: MutableState<Boolean>): Boolean = state.value

        fun writeShowLogoutDialog(state: MutableState<Boolean>, value: Boolean) {
            state.value = value
        }
    }
}
