/*
 * Hosts the settings screen, where the printer type, API, request method, auth key and extra
 * key/value parameters are edited. SettingActivity opens the database, installs ucaught as the
 * default uncaught exception handler and sets SettingActivityOnCreate as its content. That
 * composable seeds state holders from Globals.settings and passes them to the top bar and the
 * scaffold content. The dialogs and pickers in this file hold no settings themselves: each
 * receives the current value and reports changes through callbacks. While the activity is started
 * with the ML80 printer type, it listens for Bluetooth disconnects and connects the printer.
 */
package net.jaltatec.labeldesignandprint

import android.bluetooth.BluetoothDevice
import android.content.Intent
import android.content.IntentFilter
import android.database.sqlite.SQLiteDatabase
import android.os.Bundle
import android.util.Log
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import net.jaltatec.labeldesignandprint.database.DatabaseHandler
import net.jaltatec.labeldesignandprint.ui.theme.LabelDesignAndPrintTheme
import net.jaltatec.labeldesignandprint.utils.Globals
import net.jaltatec.labeldesignandprint.utils.ucaught
import org.json.JSONArray
import org.json.JSONObject
import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlin.jvm.internal.Ref

/**
 * Holds the database opened in onCreate, the last API response text and the key chosen from it.
 * SelectKeyHandler writes selectedKey and reads apiResponse.
 */
class SettingActivity : ComponentActivity() {

    /**
     * Nullable, but assigned in onCreate and closed in onDestroy only if it was set.
     */
    var databaseHandler: DatabaseHandler? = null
    /**
     * Set in onCreate, so reading it any earlier throws UninitializedPropertyAccessException.
     */
    lateinit var database: SQLiteDatabase

    /**
     * SelectKeyHandler parses this as a JSON object and takes the array under selectedKey. It must
     * therefore hold object JSON with that key before a key is selected, or the lookup throws.
     */
    var apiResponse = ""

    /**
     * SelectKeyHandler assigns this just before the array lookup that uses it.
     */
    var selectedKey = ""


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Installed first, so failures in the rest of setup already reach the ucaught handler. The
        // JVM applies it to every thread that has no handler of its own.
        Thread.setDefaultUncaughtExceptionHandler(ucaught(this))

        enableEdgeToEdge()

        databaseHandler = DatabaseHandler(this)
        // The helper is kept so that onDestroy can close it, and the database it returns is held
        // in the lateinit field.
        database = databaseHandler!!.writableDatabase

        setContent {

            LabelDesignAndPrintTheme {
                // Passes the activity itself so the composables can read its fields and start or
                // finish activities.
                SettingActivityOnCreate(this@SettingActivity)
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Listen for Bluetooth disconnects when the ML80 printer is in use
        if (Globals.settings.printerType == "ML80"){
            // Runs on every onStart, so each return to this screen repeats the registration and
            // the connectPrinter call. onStop hands the cleanup to Globals.releasePrinterReceiver.
            val filter = IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECTED)
            registerReceiver(Globals.bluetoothReceiver, filter)
            Globals.connectPrinter(this)
        }
        Log.d("MainActivity", "onStart called")
    }

    override fun onStop() {
        super.onStop()
        Globals.releasePrinterReceiver(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Closes the database that onCreate opened.
        databaseHandler?.close()
    }


    public override fun onBackPressed() {
        super.onBackPressed()
        // After the default back handling, HomeActivity is started and this activity finished.
        // This is the same exit the top bar's back button takes.
        startActivity(Intent(this, HomeActivity::class.java))
        finish()
    }

    /**
     * Describes the shape of a response in one sentence. It first tries to parse a JSON object,
     * and only if that parse throws does it try a JSON array. For example,
     * {"items":[1],"name":"x"} yields the message listing keys: items, while [] fails as an object
     * and yields the empty-array message.
     */
    fun checkApiResponse(response: String): String {
        return try {
            // Attempt to parse the response as a JSON object
            val jsonObject = JSONObject(response)

            // If the JSON object is not empty
            if (jsonObject.length() > 0) {
                // Uses the same test as ArrayKeyFilter: a key qualifies only when its value is a
                // JSONArray, so nested objects, strings and numbers are skipped.
                val arrayKeys = jsonObject.keys().asSequence().filter { key ->
                    jsonObject.get(key) is JSONArray
                }.toList()

                // An object holding only scalars or nested objects gets the second message, and an
                // empty {} never reaches this check.
                if (arrayKeys.isNotEmpty()) {
                    "The response is a JSON object that contains arrays for keys: ${arrayKeys.joinToString(", ")}."
                } else {
                    "The response is a JSON object that does not contain any arrays."
                }
            } else {
                "The response is an empty JSON object."
            }
        } catch (e: Exception) {
            // Try to parse the response as a JSON array
            try {
                // Reached on any exception from the object branch, including input that is an
                // array such as [1,2].
                val jsonArray = JSONArray(response)
                // An empty array still parses and gets its own message, while text that is not
                // JSON fails both parses.
                if (jsonArray.length() > 0) {
                    "The response is a JSON array."
                } else {
                    "The response is an empty JSON array."
                }
            } catch (e: Exception) {
                "The response is neither a valid JSON array nor a JSON object."
            }
        }
    }
}


/**
 * Dialog that collects one new key and value. The texts live in remembered state local to the
 * dialog, so they start empty each time it enters composition.
 */
@Composable
fun ShowAddNewParameterDialog(
    onDismiss: () -> Unit,
    onAdd: (String, String) -> Unit,
    context: Context,
) {
    var newKey by remember { mutableStateOf("") }
    var newValue by remember { mutableStateOf("") }

    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            Button(
                onClick = {
                    if (newKey != "" && newValue != "") {
                        // Both fields must be non-empty, though whitespace alone passes this
                        // check. On success the pair goes to onAdd before onDismiss closes the
                        // dialog; otherwise a toast is shown and the dialog stays open.
                        onAdd(newKey, newValue)
                        onDismiss()
                    } else {
                        Toast.makeText(
                            context, "Please fill the empty fields", Toast.LENGTH_SHORT
                        ).show()
                    }
                },
            ) {
                Text("Add")
            }
        },
        dismissButton = {
            Button(
                onClick = onDismiss,
            ) {
                Text("Cancel")
            }
        },
        title = {
            Text("Add New Parameter")
        },
        text = {
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // Each keystroke writes straight into the dialog-local state.
                OutlinedTextField(
                    value = newKey,
                    onValueChange = { newKey = it },
                    label = { Text("Key") },
                    modifier = Modifier
                        .fillMaxWidth()
                )
                Spacer(modifier = Modifier.height(8.dp))
                OutlinedTextField(
                    value = newValue,
                    onValueChange = { newValue = it },
                    label = { Text("Value") },
                    modifier = Modifier
                        .fillMaxWidth()
                )
            }
        })
}


/**
 * Two radio buttons for the request method. The selection comes from comparing apiType with "GET"
 * and "POST", so any other value selects neither. Only the radio buttons respond to taps, not the
 * labels.
 */
@Composable
fun ApiTypeSelection(apiType: String, onApiTypeChange: (String) -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        RadioButton(
            selected = apiType == "GET", onClick = { onApiTypeChange("GET") })
        Text("GET")
        RadioButton(
            selected = apiType == "POST",
            onClick = { onApiTypeChange("POST") },
            modifier = Modifier.padding(start = 8.dp)
        )
        Text("POST")
    }
}


/**
 * Device type picker: the current name is shown in a card, and tapping anywhere on the padded box
 * opens a menu of printerTypes. The open flag is local. The choice is only reported through
 * onPrinterSelected, so the caller must update selectedPrinter for the shown text to change.
 */
@Composable
fun PrinterTypeDropdown(
    printerTypes: List<String>, selectedPrinter: String, onPrinterSelected: (String) -> Unit
) {
    var expanded by remember { mutableStateOf(false) }
    Text("Select Device Type:", modifier = Modifier)
    Spacer(modifier = Modifier.height(16.dp))
    Card(
        colors = CardDefaults.cardColors(
            containerColor = MaterialTheme.colorScheme.primaryContainer
        )
    ) {
        Box(modifier = Modifier
            .fillMaxWidth()
            .clickable { expanded = true }
            .padding(16.dp), contentAlignment = Alignment.TopStart) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Takes the remaining width so the arrow stays at the end. It shows
                // selectedPrinter as given, even if that name is not in printerTypes.
                Text(
                    text = selectedPrinter,
                    modifier = Modifier.weight(1f),
                    style = MaterialTheme.typography.bodyMedium
                )
                Icon(
                    imageVector = Icons.Filled.ArrowDropDown, contentDescription = null
                )
            }
            // Picking an item reports it and closes the menu, while dismissing outside closes it
            // without a report.
            DropdownMenu(expanded = expanded,
                onDismissRequest = { expanded = false },
                content = {
                    printerTypes.forEach { printerType ->
                        DropdownMenuItem(
                            text = { Text(printerType) },
                            onClick = {
                                onPrinterSelected(printerType)
                                expanded = false
                            },
                        )
                    }
                })
        }
    }
}


/**
 * Shows a tappable list of array keys while showSelectionDialog is true. Tapping a key calls
 * onKeySelected and then onDismiss. Cancel or an outside tap calls only onDismiss, and there is no
 * confirm button.
 */
@Composable
fun ShowKeySelectionDialog(
    showSelectionDialog: Boolean,
    arrayKeys: List<String>,
    onDismiss: () -> Unit,
    onKeySelected: (String) -> Unit,
    context: Context,
) {
    if (showSelectionDialog) {
        if (arrayKeys.isNotEmpty()) {
            AlertDialog(
                onDismissRequest = { onDismiss() }, confirmButton = {},
                dismissButton = {
                    Button(onClick = { onDismiss() }, content = {
                        Text("Cancel")
                    })
                },
                title = {

                },
                text = {
                    Column() {
                        arrayKeys.forEach { key ->
                            Text(text = key,
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .clickable {
                                        onKeySelected(key)
                                        onDismiss()
                                    }
                                    .padding(16.dp))
                        }
                    }
                })
        } else {
            // With an empty key list no dialog is drawn and a toast is shown instead; the toast
            // call runs during composition.
            Toast.makeText(context, "No keys available", Toast.LENGTH_SHORT).show()
        }
    }
}


/**
 * The settings screen: the top bar (back, save) over the scaffold content, with every field seeded
 * from Globals.settings so that back leaves the saved settings as they were.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SettingActivityOnCreate(activity: SettingActivity) {
    // Every holder below is remembered, so it keeps its value across recompositions and is shared
    // by the top bar and the body.
    val scrollBehavior = TopAppBarDefaults.pinnedScrollBehavior()
    val scrollState = rememberScrollState()
    // "ML80" must match the value onStart checks before it turns on Bluetooth handling.
    val printerTypes = listOf("ML80", "PPT8523")
    // Seeded once from Globals.settings. Edits stay in these holders until the top bar's save
    // copies them back.
    val selectedPrinter = remember { mutableStateOf(Globals.settings.printerType) }
    val api = remember { mutableStateOf(Globals.settings.api) }
    val apiType = remember { mutableStateOf(Globals.settings.apiType) }
    val authKey = remember { mutableStateOf(Globals.settings.authkey) }
    val showAddNewParameterDialog = remember { mutableStateOf(false) }
    val showSelectionDialog = remember { mutableStateOf(false) }
    // The parameters are copied into a new observable map, so edits do not touch
    // Globals.settings.parameterList until save assigns this map to it. The Ref wrapper lets
    // whoever holds it reach the map through element.
    val parameterList = remember {
        Ref.ObjectRef<SnapshotStateMap<String, String>>().apply {
            element = mutableStateMapOf<String, String>().apply { putAll(Globals.settings.parameterList) }
        }
    }
    val arrayKeys = remember { mutableStateOf(listOf<String>()) }
    val selectedList = remember { mutableStateOf("") }
    val showDbSetupButton = remember { mutableStateOf(false) }

    // SettingActivityTopBarContent and SettingActivityScaffoldContent both return lambdas built
    // from the same state holders. The body lambda is invoked at once with the scaffold's
    // innerPadding.
    Scaffold(
        topBar = SettingActivityTopBarContent(scrollBehavior, activity, parameterList, selectedPrinter, api, apiType, authKey)
    ) { innerPadding ->
        SettingActivityScaffoldContent(
            scrollState, printerTypes, selectedPrinter, api, apiType, authKey, showAddNewParameterDialog, activity,
            showSelectionDialog, parameterList, arrayKeys, selectedList, showDbSetupButton
        )(innerPadding)
    }
}


/** One editable parameter row: the key, its value in a text field, and a delete button. */
@Composable
fun KeyValuePairItem(
    key: String,
    value: String,
    onValueChange: (String) -> Unit,
    onDelete: () -> Unit,
    modifier: Modifier = Modifier
) {
    // The weights split the width left after the delete button 1:2 between the key label and the
    // value field. The row keeps no text state, so the field changes only when the caller applies
    // the value passed to onValueChange.
    Row(modifier = modifier.fillMaxWidth().padding(horizontal = 8.dp), verticalAlignment = Alignment.CenterVertically) {
        Text(text = key, modifier = Modifier.weight(1f))
        OutlinedTextField(value = value, onValueChange = onValueChange, modifier = Modifier.weight(2f))
        IconButton(onClick = onDelete) {
            Icon(imageVector = Icons.Filled.Delete, contentDescription = "Delete")
        }
    }
}
