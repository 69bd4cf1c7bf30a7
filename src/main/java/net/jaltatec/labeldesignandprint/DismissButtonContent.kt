/*
 * Renders a Cancel button whose click calls onDismiss directly, with no confirm step.
 */
package net.jaltatec.labeldesignandprint

import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
fun DismissButtonContent(
    onDismiss: () -> Unit
) {
    Button(onClick = onDismiss) {
        Text("Cancel")
    }
}
