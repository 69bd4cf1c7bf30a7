/*
 * Shows the given title string as plain Text with default styling.
 */
package net.jaltatec.labeldesignandprint

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
fun ConfirmationTitle(
    title: String
) {
    Text(text = title)
}
