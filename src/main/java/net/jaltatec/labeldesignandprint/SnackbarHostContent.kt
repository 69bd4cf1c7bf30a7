/*
 * Composable slot that places a snackbar host bound to the home activity's shared snackbar state.
 */
package net.jaltatec.labeldesignandprint

import androidx.compose.material3.SnackbarHost
import androidx.compose.runtime.Composable

class SnackbarHostContent(private val activity: HomeActivity) {
    @Composable
    operator fun invoke() {
        SnackbarHost(activity.snackbarHostState)
    }
}
