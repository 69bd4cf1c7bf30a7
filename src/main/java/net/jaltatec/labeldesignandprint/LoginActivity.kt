package net.jaltatec.labeldesignandprint

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Yes runs onConfirm and then onDismiss, so the dialog closes after the action.
 */
@Composable
fun myAlertDialog(onConfirm: () -> Unit, onDismiss: () -> Unit) {
            // No and taps outside only dismiss.
            AlertDialog(
                onDismissRequest = onDismiss,
                confirmButton = {
                    Button(onClick = { onConfirm(); onDismiss() }) {
                        Text("Yes")
                    }
                },
                dismissButton = {
                    Button(onClick = onDismiss) {
                        Text("No")
                    }
                },
                title = { Text("Log out already logged-in user.") },
                text = { Text("User is already logged in to another device,\n Do you want to log out existing logged-user?") },
            )
}
