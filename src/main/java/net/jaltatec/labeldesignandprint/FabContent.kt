/*
 * Draws a floating add button whose click sets the shared flag that shows the new-label dialog.
 */
package net.jaltatec.labeldesignandprint

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

class FabContent(private val showLabelDialog: MutableState<Boolean>) {
    @Composable
    operator fun invoke() {
        // The click handler is remembered per state object, so recompositions reuse one handler
        // instead of building a new one each time.
        FloatingActionButton(
            onClick = remember(showLabelDialog) { ShowLabelDialogOnClick(showLabelDialog) },
            content = { Icon(Icons.Filled.Add, contentDescription = "Add") }
        )
    }
}
