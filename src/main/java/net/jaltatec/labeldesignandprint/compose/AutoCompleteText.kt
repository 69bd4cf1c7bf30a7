/*
 * Shows a single-line text field with an inline list of matching suggestions below it. The caller
 * owns the text, and every edit goes back through onValueChanged: the flag is false for typed text
 * and true for a picked suggestion. Two remembered flags decide whether the clear button and the
 * suggestion list appear. Typing, focus changes and picking a suggestion each update the list's
 * visibility.
 */
package net.jaltatec.labeldesignandprint.compose

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp

@Composable
fun AutoCompleteText(
    modifier: Modifier = Modifier,
    value: String,
    label: String,
    allSuggestions: List<String> = listOf(),
    onDoneActionClick: () -> Unit = {},
    onClearClick: () -> Unit = {},
    onValueChanged: (String, isSelected: Boolean) -> Unit,
) {
    // Follows focus only, so the button also shows when the field is empty.
    var showClearButton by remember { mutableStateOf(false) }
    // Set by typing, by focus changes and by selection, and kept across recompositions.
    var isSuggestionVisible by remember { mutableStateOf(false) }
    // Case-insensitive substring match against the current value
    val filteredSuggestions = allSuggestions.filter {
        // An empty value keeps every suggestion, because any string contains "". For example,
        // value "ab" keeps "Label" but drops "bar".
        it.contains(value, ignoreCase = true)
    }

    Column(modifier = modifier) {
        // onValueChange checks the new text directly because filteredSuggestions still holds the
        // old value until the caller passes the update back in.
        OutlinedTextField(
            value = value,
            onValueChange = {
                onValueChanged(it, false)
                isSuggestionVisible = allSuggestions.any { suggestion -> suggestion.contains(it, ignoreCase = true) }

            },
            modifier = Modifier
                .fillMaxWidth()
                .onFocusChanged { focusState ->
                    showClearButton = focusState.isFocused
                    // Gaining focus opens the list only if the current text already matches
                    // something, and losing focus always closes it.
                    isSuggestionVisible =
                        focusState.isFocused && filteredSuggestions.isNotEmpty()
                },
            textStyle = MaterialTheme.typography.bodyMedium,
            label = {
                Text(label)
            },
            trailingIcon = {
                if (showClearButton) {
                    // Only notifies the caller; clearing the text is up to onClearClick.
                    IconButton(
                        onClick = {
                            onClearClick()
                        },
                        content = {
                            Icon(imageVector = Icons.Default.Clear, contentDescription = "Clear")
                        }
                    )
                }
            },
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.Text,
                imeAction = ImeAction.Done
            ),
            keyboardActions = KeyboardActions(onDone = {
                onDoneActionClick()
            }),
            singleLine = true
        )
        // The list sits inside the Column, so it pushes any content below the field downward.
        if (isSuggestionVisible) {
            LazyColumn(modifier = Modifier.fillMaxWidth()) {
                // Picking an item hides the list, and it reopens on the next keystroke that
                // matches.
                items(filteredSuggestions) { suggestion ->
                    SuggestionItem(suggestion = suggestion, onClick = {
                        onValueChanged(suggestion, true)
                        isSuggestionVisible = false
                    })
                }
            }
        }
    }
}

/**
 * Because padding comes before clickable, the outer 8dp margin around each row does not respond to
 * clicks.
 */
@Composable
fun SuggestionItem(suggestion: String, onClick: () -> Unit) {
    Text(
        text = suggestion,
        modifier = Modifier
            .fillMaxWidth()
            .padding(8.dp)
            .clickable { onClick() },
        style = MaterialTheme.typography.bodyMedium

    )
}
