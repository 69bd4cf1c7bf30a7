/*
 * Shows the given message string as plain Text with default styling.
 */
package net.jaltatec.labeldesignandprint

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
fun ConfirmationMessage(
    message: String
) {
    Text(text = message)
}
