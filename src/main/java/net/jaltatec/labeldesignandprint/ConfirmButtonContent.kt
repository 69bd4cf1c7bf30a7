/*
 * Renders a Confirm button whose click runs both callbacks in a fixed order.
 */
package net.jaltatec.labeldesignandprint

import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
fun ConfirmButtonContent(
    onConfirm: () -> Unit,
    onDismiss: () -> Unit
) {
    Button(
        onClick = {
            onConfirm()
            onDismiss()
        }
    ) {
        Text("Confirm")
    }
}
