/*
 * Provides the top bar's Import button: a tap launches the given content picker with an any-type
 * filter, and the picked Uri is handled by whoever created the launcher.
 */
package net.jaltatec.labeldesignandprint

import android.net.Uri

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

@Composable
fun RowScope.ImportActionContent(getContent: ManagedActivityResultLauncher<String, Uri?>) {
    IconButton(onClick = {
        getContent.launch("*/*") // Pick a file of any MIME type
    }) {
        ItemListImportIcon()
    }
}
