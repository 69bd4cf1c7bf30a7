/*
 * Three Compose dropdown pickers share one pattern: a read-only outlined text field anchors an
 * exposed dropdown menu, and a local expanded flag flips on each tap of the box and clears on
 * dismiss or pick. Each picker keeps a remembered selection and updates the field's text before
 * calling the caller's callback. They report a pick differently: the Zone object, the list index,
 * or the font string. Only the zone picker wraps itself in the app theme.
 */
package net.jaltatec.labeldesignandprint

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import net.jaltatec.labeldesignandprint.ui.theme.LabelDesignAndPrintTheme

/**
 * Shows each zone by its toString() in both the field and the list, so two zones with equal
 * strings look alike, but the caller still receives the Zone object itself.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ZoneDropdownMenu(zones: List<Zone>, onClick: (Zone) -> Unit) {
    // This flag has no remember key, so the menu's open state carries over when a new zones list
    // arrives.
    var expanded by remember { mutableStateOf(false) }
    // The selection lives only here; it starts empty, shows "Select Zone", and resets whenever
    // this leaves composition or gets another country's zones.
    var selectedZone: Zone? by remember(zones) { mutableStateOf(null) }

    LabelDesignAndPrintTheme {
        ExposedDropdownMenuBox(
            expanded = expanded,
            onExpandedChange = { expanded = !expanded },
        ) {
            OutlinedTextField(
                readOnly = true,
                value = selectedZone?.toString() ?: "Select Zone",
                onValueChange = { },
                label = { Text("Select Zone") },
                trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = expanded) },
                modifier = Modifier
                    .menuAnchor()
                    .fillMaxWidth()
            )
            ExposedDropdownMenu(
                expanded = expanded,
                onDismissRequest = { expanded = false }
            ) {
                // A click stores the zone, then calls onClick, then closes the menu; with an empty
                // zones list the menu opens with no entries.
                zones.forEach { zone ->
                    DropdownMenuItem(
                        text = { Text(text = zone.toString()) },
                        onClick = {
                            selectedZone = zone
                            onClick(zone)
                            expanded = false
                        }
                    )
                }
            }
        }
    }
}

/**
 * Reports the picked position in items rather than the string, so the caller can tell duplicate
 * strings apart; the field reads "Select " plus the label until a pick is made.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SimpleTextSpinner(
    label: String,
    items: List<String>,
    onClick: (Int) -> Unit
) {
    var expanded by remember { mutableStateOf(false) }
    // Unlike the zone picker, this selection has no remember key, so it keeps showing the old
    // string after items changes, until the composable leaves composition.
    var selectedItem: String? by remember { mutableStateOf(null) }

    ExposedDropdownMenuBox(
        expanded = expanded,
        onExpandedChange = { expanded = !expanded },
    ) {
        OutlinedTextField(
            readOnly = true,
            value = selectedItem ?: "Select $label",
            onValueChange = { },
            label = { Text(label) },
            trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = expanded) },
            modifier = Modifier
                .menuAnchor()
                .fillMaxWidth()
        )
        ExposedDropdownMenu(
            expanded = expanded,
            onDismissRequest = { expanded = false }
        ) {
            // The index is the position in the current items list; for example, picking the third
            // entry calls onClick(2).
            items.forEachIndexed { index, item ->
                DropdownMenuItem(
                    text = { Text(text = item) },
                    onClick = {
                        selectedItem = item
                        onClick(index)
                        expanded = false
                    }
                )
            }
        }
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun FontDropdownMenu(font: String, fonts: List<String>, onFontSelected: (String) -> Unit) {
    var expanded by remember { mutableStateOf(false) }
    // The font argument seeds the selection only on first composition; later changes to it do not
    // update the field, because remember has no key.
    var selectedFont: String? by remember { mutableStateOf(font) }

    ExposedDropdownMenuBox(
        expanded = expanded,
        onExpandedChange = { expanded = !expanded },
    ) {
        OutlinedTextField(
            readOnly = true,
            value = selectedFont ?: "Default",
            onValueChange = { },
            label = { Text("Select Font") },
            trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = expanded) },
            modifier = Modifier
                .menuAnchor()
                .fillMaxWidth()
        )
        ExposedDropdownMenu(
            expanded = expanded,
            onDismissRequest = { expanded = false }
        ) {
            // Picking an entry updates the shown font and passes the name to onFontSelected before
            // the menu closes.
            fonts.forEach { item ->
                DropdownMenuItem(
                    text = { Text(text = item) },
                    onClick = {
                        selectedFont = item
                        onFontSelected(item)
                        expanded = false
                    }
                )
            }
        }
    }
}
