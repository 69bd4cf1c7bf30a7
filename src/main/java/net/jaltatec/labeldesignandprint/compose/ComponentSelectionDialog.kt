/*
 * Shows a modal dialog that offers three component kinds (text, barcode and image) as centred
 * buttons. Each button passes its click straight to the caller's callback. Tapping outside,
 * pressing back and pressing Close all go to onDismissRequest. The dialog keeps no state and a
 * selection does not close it, so the caller decides whether to hide it after a choice.
 */
package net.jaltatec.labeldesignandprint.compose

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign

@Composable
fun ComponentSelectionDialog(
    onDismissRequest: () -> Unit,
    onTextSelected: () -> Unit,
    onBarcodeSelected: () -> Unit,
    onImageSelected: () -> Unit
) {
    AlertDialog(
        onDismissRequest = onDismissRequest,
        confirmButton = {
            TextButton(onClick = onDismissRequest) {
                // The confirm slot holds only a dismiss action, so the dialog has no separate
                // accept step.
                Text("Close")
            }
        },
        title = {
            Text(text = "Select Component", textAlign = TextAlign.Center)
        },
        text = {
            Box (
                modifier = Modifier.fillMaxWidth(),
                contentAlignment = Alignment.Center
            ){
                // The full-width Box centres this column, so the buttons stay in the middle of the
                // dialog whatever their label widths.
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    TextButton(onClick = onTextSelected) {
                        Text("Text")
                    }
                    TextButton(onClick = onBarcodeSelected) {
                        Text("Barcode")
                    }
                    TextButton(onClick = onImageSelected) {
                        Text("Image")
                    }
                }
            }
        }
    )
}
