/*
 * Shows a dialog for adding a new barcode item or editing an existing one, starting from a given
 * LabelDetail or from 1D defaults when it is null. Local state holds the value, type, size,
 * human-readable flag and column pairing. The confirm button checks the value and passes all of
 * this to onAddBarcode, but it does not call onDismissRequest itself. The human-readable flag is
 * stored in the type string as a trailing "H", which is removed when loading and added back on
 * confirm.
 */
package net.jaltatec.labeldesignandprint.compose.barcode

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Checkbox
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import net.jaltatec.labeldesignandprint.LabelDetail
import net.jaltatec.labeldesignandprint.compose.AutoCompleteText

@Composable
fun BarcodeDetailDialog(
    context: Context,
    detail: LabelDetail?,
    onDismissRequest: () -> Unit,
    onAddBarcode: (String, String, Int, Int, Boolean, Boolean) -> Unit,
    columnNames: List<String>
) {
    // These states use remember without keys, so they keep their values for as long as the dialog
    // stays composed; passing a different detail later does not reset them.
    val barcodeValue = remember { mutableStateOf(detail?.value ?: "") }
    // A stored type such as "2DH" gives isReadable true here, and the next line reduces it to
    // "2D".
    val isReadable = remember { mutableStateOf(detail?.type?.contains("H") ?: false) }
    val barcodeType = remember { mutableStateOf(detail?.type?.removeSuffix("H") ?: "1D") }
    // The defaults of 400 by 50 match the preset that the 1D radio button applies.
    val barcodeWidth = remember { mutableStateOf(detail?.width ?: 400) }
    val barcodeHeight = remember { mutableStateOf(detail?.height ?: 50) }
    val isColumnPaired = remember { mutableStateOf(detail?.isColumnPaired ?: false) }
    // isNew is fixed when the dialog first composes. It picks the button label, is passed
    // unchanged to onAddBarcode, and controls whether the size fields appear.
    val isNew = remember { mutableStateOf(detail == null) }
    val focusManager = LocalFocusManager.current

    AlertDialog(
        onDismissRequest = onDismissRequest,
        confirmButton = {
            TextButton(
                onClick = {
                    if (barcodeValue.value.isEmpty()) {
                        // An empty value only shows a toast and returns, leaving the dialog open.
                        // Otherwise the type is rebuilt with the readability suffix, so "1D" with
                        // the box checked is sent as "1DH".
                        Toast.makeText(context, "Please enter text", Toast.LENGTH_SHORT).show()
                        return@TextButton
                    }
                    onAddBarcode(
                        barcodeValue.value,
                        if (isReadable.value) "${barcodeType.value}H" else barcodeType.value,
                        barcodeWidth.value,
                        barcodeHeight.value,
                        isColumnPaired.value,
                        isNew.value
                    )
                }
            ) {
                Text(if (isNew.value) "Add" else "Update")
            }
        },
        dismissButton = {
            TextButton(onClick = onDismissRequest) {
                Text("Cancel")
            }
        },
        title = {
            Text("Enter Barcode Value")
        },
        text = {
            Column {
                // Each edit reports both the text and whether it is paired with a column, and both
                // are stored together. Clearing resets only the text and leaves isColumnPaired as
                // it was.
                AutoCompleteText(
                    value = barcodeValue.value,
                    label = "Barcode Value",
                    allSuggestions = columnNames,
                    onDoneActionClick = {
                        focusManager.clearFocus()
                    },
                    onClearClick = {
                        barcodeValue.value = ""
                    },
                    onValueChanged = { text, isPaired ->
                        barcodeValue.value = text
                        isColumnPaired.value = isPaired
                    }
                )
                Spacer(modifier = Modifier.height(16.dp))
                Text(text = "Barcode Type")
                Row(
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Picking a type replaces the size with that type's preset: 400 by 50 for 1D,
                    // 100 by 100 for 2D. This also happens while editing, where the size fields
                    // are hidden, so switching type changes the size sent on confirm.
                    RadioButton(
                        selected = barcodeType.value == "1D",
                        onClick = {
                            barcodeType.value = "1D"
                            barcodeWidth.value = 400
                            barcodeHeight.value = 50
                        }
                    )
                    Text("1D", modifier = Modifier.padding(start = 8.dp))
                    Spacer(modifier = Modifier.width(16.dp))
                    RadioButton(
                        selected = barcodeType.value == "2D",
                        onClick = {
                            barcodeType.value = "2D"
                            barcodeWidth.value = 100
                            barcodeHeight.value = 100
                        }
                    )
                    Text("2D", modifier = Modifier.padding(start = 8.dp))
                }
                Spacer(modifier = Modifier.height(8.dp))
                Text(text = "Human Readable")
                // The checkbox only flips the flag; the "H" suffix is applied when the confirm
                // button is pressed.
                Checkbox(
                    checked = isReadable.value,
                    onCheckedChange = { isReadable.value = it },
                    enabled = true,
                    interactionSource = remember { MutableInteractionSource() }
                )
                Spacer(modifier = Modifier.height(8.dp))
                // Size can be typed in only for new items. When editing, the loaded size is kept
                // unless a type button replaces it.
                if (isNew.value) {
                    // A width of zero is shown as an empty field. Any input that does not parse,
                    // including an empty field, becomes 100, so deleting the digits of "400" makes
                    // the field show "100".
                    OutlinedTextField(
                        value = if (barcodeWidth.value != 0) barcodeWidth.value.toString() else "",
                        onValueChange = {
                            barcodeWidth.value = it.toIntOrNull() ?: 100
                        },
                        label = { Text(text = "Width") },
                        keyboardOptions = KeyboardOptions.Default.copy(
                            keyboardType = KeyboardType.Number,
                            imeAction = ImeAction.Next
                        )
                    )
                    Spacer(modifier = Modifier.height(16.dp))
                    // Height follows the same rule as width: zero is shown empty, and input that
                    // does not parse becomes 100.
                    OutlinedTextField(
                        value = if (barcodeHeight.value != 0) barcodeHeight.value.toString() else "",
                        onValueChange = {
                            barcodeHeight.value = it.toIntOrNull() ?: 100
                        },
                        label = { Text(text = "Height") },
                        keyboardOptions = KeyboardOptions.Default.copy(
                            keyboardType = KeyboardType.Number,
                            imeAction = ImeAction.Done
                        )
                    )
                }
            }
        }
    )
}
