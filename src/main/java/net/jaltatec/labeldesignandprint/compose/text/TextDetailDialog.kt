/*
 * Shows a dialog for adding or editing one text element of a label, seeding every field from an
 * existing LabelDetail, or from defaults when detail is null. Each field lives in remembered
 * Compose state: an autocomplete text input with column-name suggestions, a size field shown only
 * when adding, a font dropdown, and bold and italic checkboxes. Confirming hands the current
 * values, plus whether this is a new element, to onAddText unless the text is empty. Cancel or an
 * outside dismiss only calls onDismissRequest.
 */
package net.jaltatec.labeldesignandprint.compose.text

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Checkbox
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import net.jaltatec.labeldesignandprint.FontDropdownMenu
import net.jaltatec.labeldesignandprint.LabelDetail
import net.jaltatec.labeldesignandprint.compose.AutoCompleteText

@Composable
fun TextDetailDialog(
    context: Context,
    detail: LabelDetail?,
    onDismissRequest: () -> Unit,
    onAddText: (String, Int, Boolean, Boolean, Boolean, String, Boolean) -> Unit,
    columnNames: List<String>,
) {
    // remember has no keys, so these values are read from detail once and are not refreshed if a
    // different detail arrives while the dialog stays composed.
    val textValue = remember { mutableStateOf(detail?.value ?: "") }
    val isColumnPaired = remember { mutableStateOf(detail?.isColumnPaired ?: false) }
    // The size is held as a string so the field can show what is typed, and it defaults to "18"
    // when detail is null.
    val textSize = remember { mutableStateOf(detail?.textSize?.toString() ?: "18") }
    val isBold = remember { mutableStateOf(detail?.isBold ?: false) }
    val isItalic = remember { mutableStateOf(detail?.isItalic ?: false) }
    val font = remember { mutableStateOf(detail?.font ?: "default") }
    // This flag sets the confirm label, decides whether the size field appears, and is passed as
    // the last argument of onAddText.
    val isNew = remember { mutableStateOf(detail == null) }
    val focusManager = LocalFocusManager.current

    AlertDialog(onDismissRequest = onDismissRequest,
        confirmButton = {
            TextButton(
                onClick = {
                    if (textValue.value.isEmpty()) {
                        // Only an empty string is rejected, so whitespace-only text passes.
                        // Neither branch dismisses the dialog here.
                        Toast.makeText(context, "Please enter text", Toast.LENGTH_SHORT).show()
                    } else {
                        // Arguments follow the lambda's order: text, size, bold, italic, paired,
                        // font, isNew. toInt does not throw on edited input because onValueChange
                        // stores only parsable numbers, for example "2a" is stored as "0", so 0 is
                        // sent.
                        onAddText(
                            textValue.value,
                            textSize.value.toInt(),
                            isBold.value,
                            isItalic.value,
                            isColumnPaired.value,
                            font.value,
                            isNew.value
                        )
                    }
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
        title = { Text(text = "Text") },
        text = {
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // The text changes through typing, clearing or choosing an option; choosing a
                // column name pairs the text with that column, typing unpairs it.
                AutoCompleteText(
                    label = "Text Value",
                    value = textValue.value,
                    allSuggestions = columnNames,
                    onDoneActionClick = {
                        focusManager.clearFocus()
                    },
                    onClearClick = {
                        textValue.value = ""
                    },
                    onValueChanged = { option, isFromColumn ->
                        textValue.value = option
                        isColumnPaired.value = isFromColumn
                    }
                )
                // The size is editable only when adding, so an update passes back the size the
                // dialog was seeded with.
                if (isNew.value) {
                    Spacer(modifier = Modifier.height(16.dp))
                    OutlinedTextField(
                        // A size of 0 is shown as an empty field
                        value = if (textSize.value.toIntOrNull() != null && textSize.value.toInt() != 0) {
                            textSize.value
                        } else {
                            ""
                        },
                        onValueChange = {
                            textSize.value = it.toIntOrNull()?.toString() ?: "0"
                        },
                        label = { Text("Text Size") },
                        keyboardOptions = KeyboardOptions.Default.copy(
                            keyboardType = KeyboardType.Number,
                            imeAction = ImeAction.Done
                        ),
                        keyboardActions = KeyboardActions(onDone = {
                            focusManager.clearFocus()
                        })
                    )
                }
                Spacer(modifier = Modifier.height(16.dp))
                // getFontList is called again on every recomposition, and the chosen font only
                // updates local state until confirm.
                FontDropdownMenu(
                    font = font.value,
                    fonts = getFontList(),
                    onFontSelected = { selectedFont -> font.value = selectedFont }
                )
                Spacer(modifier = Modifier.height(8.dp))
                Row(
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(text = "Bold")
                    // Checkbox changes write straight into local state. They leave the dialog only
                    // through onAddText on confirm, and cancelling drops them.
                    Checkbox(
                        checked = isBold.value, onCheckedChange = {
                            isBold.value = it
                        }
                    )
                }
                Row(
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(text = "Italic")
                    Checkbox(
                        checked = isItalic.value, onCheckedChange = {
                            isItalic.value = it
                        }
                    )
                }
            }
        })
}
