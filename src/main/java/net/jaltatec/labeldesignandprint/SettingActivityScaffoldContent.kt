/*
 * Draws the settings screen body as one scrolling column: a printer type picker, cloud API fields,
 * an editable parameter map, and buttons that fetch parameters and set up the database. Every
 * value lives in MutableState or SnapshotStateMap holders passed in by the caller. The UI reads
 * them to draw and writes them from callbacks, so each write causes a recomposition. The Add icon
 * opens the add dialog, which writes into the map. A key picked in the selection dialog is stored
 * in the activity and in selectedList, and it reveals Setup DB, which hides itself after its
 * action runs.
 */
package net.jaltatec.labeldesignandprint

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import kotlin.jvm.internal.Ref
import net.jaltatec.labeldesignandprint.utils.Globals

    /**
     * Owns no state of its own and only keeps references to holders created by the caller, so
     * edits made here are visible to whoever built them. The parameter map sits inside a
     * Ref.ObjectRef, and every read and write goes through element, so the map currently held
     * there is the one used.
     */
    internal class SettingActivityScaffoldContent(
        private val scrollState: ScrollState,
        private val printerTypes: List<String>,
        private val selectedPrinter: MutableState<String>,
        private val api: MutableState<String>,
        private val apiType: MutableState<String>,
        private val authKey: MutableState<String>,
        private val showAddNewParameterDialog: MutableState<Boolean>,
        private val activity: SettingActivity,
        private val showSelectionDialog: MutableState<Boolean>,
        private val parameterList: Ref.ObjectRef<SnapshotStateMap<String, String>>,
        private val arrayKeys: MutableState<List<String>>,
        private val selectedList: MutableState<String>,
        private val showDbSetupButton: MutableState<Boolean>) {
        /**
         * Being an operator invoke, an instance is called like a composable function, for example
         * content(innerPadding) inside a Scaffold.
         */
        @Composable
        operator fun invoke(innerPadding: PaddingValues) {
            // Modifier order matters: the Scaffold's innerPadding comes first so content clears
            // the bars, then the scroll, then the inner 16dp padding, which scrolls with the
            // content rather than staying fixed.
            Column(
                modifier =
                    Modifier
                        .padding(innerPadding)
                        .fillMaxSize()
                        .verticalScroll(scrollState)
                        // Add 16.dp padding all around
                        .padding(16.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // 1) Printer type selection
                PrinterTypeDropdown(
                    printerTypes = printerTypes,
                    selectedPrinter = selectedPrinter.value,
                    onPrinterSelected =
                        remember(selectedPrinter) {
                            { selectedPrinter.value = it }
                        },
                )
                // Separates the printer picker from the cloud section.
                Spacer(modifier = Modifier.height(16.dp))

                // 2) Cloud Settings Section
                Text(text = "Cloud Settings")
                // Gap below the section title.
                Spacer(modifier = Modifier.height(16.dp))

                // --- API Input ---
                OutlinedTextField(
                    value = api.value,
                    onValueChange =
                        remember(api) {
                            { api.value = it }
                        },
                    label = { Text("API") },
                    modifier = Modifier.fillMaxWidth(),
                )

                // Smaller 8dp gaps keep the three cloud fields visually grouped.
                Spacer(modifier = Modifier.height(8.dp))

                // --- API Type Selection ---
                ApiTypeSelection(
                    apiType = apiType.value,
                    onApiTypeChange =
                        remember(apiType) {
                            { apiType.value = it }
                        },
                )

                // Same 8dp gap before the auth key field.
                Spacer(modifier = Modifier.height(8.dp))

                // --- Auth Key Input ---
                OutlinedTextField(
                    value = authKey.value,
                    onValueChange =
                        remember(authKey) {
                            { authKey.value = it }
                        },
                    label = { Text("Auth Key") },
                    modifier = Modifier.fillMaxWidth(),
                )

                // --- Key-Value Pairs Section ---
                Spacer(modifier = Modifier.height(16.dp))
                // Row:  Key Value Pair Title | Add Button
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Title
                    Text(text = "Parameter List")
                    // The click lambda is remembered with the state holder as key, so one lambda
                    // instance is reused across recompositions as long as the same holder is
                    // passed in.
                    IconButton(
                        onClick =
                            remember(showAddNewParameterDialog) {
                                {
                                    // Only raises the flag; the dialog appears when the check
                                    // further down reads it on the next recomposition.
                                    showAddNewParameterDialog.value =
                                        true // Show a dialog to add a new key-value pair
                                }
                            },
                    ) {
                        // The contentDescription gives screen readers a label for the icon-only
                        // button.
                        Icon(Icons.Default.Add, contentDescription = "Add")
                    }
                }

                // LazyColumn to display the list of key-value pairs List can be edited
                LazyColumn(
                    modifier =
                        Modifier
                            .height(150.dp)
                            .fillMaxWidth()
                            .clip(RoundedCornerShape(8.dp))
                            // Add border stroke
                            .border(1.dp, MaterialTheme.colorScheme.primary, RoundedCornerShape(8.dp)),
                ) {
                    // The LazyColumn above has a fixed 150dp height because a lazy list cannot
                    // take unbounded height inside a vertically scrolling parent. The entries are
                    // copied to a list on each recomposition and keyed by map key. Example: with
                    // {a=1, b=2}, typing in b's field stores b's new value through its lambda.
                    // Deleting a removes only that key, and b's item keeps its identity because
                    // keys, not positions, drive the list. The per-item lambdas are remembered by
                    // key, so they stay fixed while the key stays the same.
                    items(
                        parameterList.element.entries.toList(),
                        key = { entry -> entry.key },
                    ) { entry ->
                        KeyValuePairItem(
                            key = entry.key,
                            value = entry.value,
                            onValueChange =
                                remember<Function1<String, Unit>>(entry.key) {
                                    { newValue -> parameterList.element[entry.key] = newValue }
                                },
                            onDelete =
                                remember(entry.key) {
                                    { parameterList.element.remove(entry.key) }
                                },
                            modifier = Modifier,
                        )
                    }
                }

                // The dialog is part of composition only while the flag is true. Its onAdd lambda
                // is not remembered, so a new one is made on each recomposition. An empty key is
                // skipped, a repeated key overwrites the existing value, and only the key is
                // logged.
                if (showAddNewParameterDialog.value) {
                    // The dialog receives the application context rather than the activity itself.
                    ShowAddNewParameterDialog(
                        onDismiss =
                            remember(showAddNewParameterDialog) {
                                {
                                    // Clearing the flag drops the dialog from composition on the
                                    // next recomposition.
                                    showAddNewParameterDialog.value = false
                                }
                            }, // Dismiss the dialog
                        onAdd =
                            { key, value ->
                                Globals.appLogWrite("Adding new key-value pair: key=$key")
                                // Add a new key-value pair to the list
                                if (key.isNotEmpty()) parameterList.element[key] = value
                            }, // Add the key-value pair to the map
                        context = activity.applicationContext,
                    )
                }

                // Show selection dialog
                if (showSelectionDialog.value) {
                    // Inside this branch the flag is always true at composition, so
                    // showSelectionDialog is true here.
                    ShowKeySelectionDialog(
                        showSelectionDialog = showSelectionDialog.value,
                        arrayKeys = arrayKeys.value,
                        onDismiss =
                            remember(showSelectionDialog) { { showSelectionDialog.value = false } },
                        onKeySelected =
                            { selectedKey ->
                                activity.selectedKey =
                                    selectedKey // Store the selected key in the activity
                                selectedList.value = selectedKey // Update the selected list UI
                                showDbSetupButton.value = true // Show the "Setup DB" button
                            },
                        context = activity.applicationContext,
                    )
                }

                // Show Selected List
                Spacer(modifier = Modifier.height(16.dp))
                // Horizontal Row with two buttons first get the parameters from cloud then show the selected one and setup data base
                Row(
                    modifier = Modifier,
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top,
                ) {
                    // A new ApiCallLauncher is built on every click and called at once. It gets
                    // the same state holders that the key-selection dialog and the Setup DB button
                    // read.
                    Button(
                        onClick =
                            {
                                // Fetch the parameters from the cloud, then let the user pick the list key
                                ApiCallLauncher(activity, showDbSetupButton, selectedList, arrayKeys, showSelectionDialog)()
                            },
                    ) { Text("Get Parameters") }
                    // Fixed 20dp gap between the two buttons; it is kept even when Setup DB is
                    // hidden.
                    Spacer(modifier = Modifier.width(20.dp))
                    // Setup DB button, shown once a list key has been selected
                    if (showDbSetupButton.value) {
                        // The flag is cleared only after DbSetupAction returns. If that call
                        // throws, the flag stays true and the button remains visible.
                        Button(
                            onClick =
                                {
                                    // Set up the data base with the selected key and hide the button
                                    DbSetupAction(activity, selectedList, showDbSetupButton)()
                                    showDbSetupButton.value = false
                                },
                        ) { Text("Setup DB") }
                    }
                }
                // The chosen list key is shown as plain text under the buttons and is
                // empty-looking until a key is selected.
                Spacer(modifier = Modifier.height(16.dp))
                // Selected list
                Text(text = selectedList.value)
            }
        }
    }
