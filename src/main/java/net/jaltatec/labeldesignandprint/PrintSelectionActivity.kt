/*
 * Shows stored item rows, lets the user narrow them with a search text, tick rows, and sends the
 * ticked ids with the label code to BulkPrintActivity. onCreate opens a writable database and
 * loads the rows once as maps of column name to value. Each recomposition filters them by the
 * search text. One snapshot list of ids is shared by the header check box, each ItemRow check box
 * and the print button. The plain field isAllSelected is written while the header row composes and
 * read later by the print click. onStart and onStop pair the printer receiver work, and both back
 * paths open HomeActivity and finish this activity.
 */
package net.jaltatec.labeldesignandprint

import android.bluetooth.BluetoothDevice
import android.content.Intent
import android.content.IntentFilter
import android.database.sqlite.SQLiteDatabase
import android.os.Bundle
import android.util.Log
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.outlined.Print
import androidx.compose.material3.Checkbox
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import net.jaltatec.labeldesignandprint.database.DatabaseHandler
import net.jaltatec.labeldesignandprint.ui.theme.LabelDesignAndPrintTheme
import net.jaltatec.labeldesignandprint.utils.Globals

@OptIn(ExperimentalMaterial3Api::class)
class PrintSelectionActivity : ComponentActivity() {

    /**
     * Nullable and created in onCreate; onDestroy closes it through a safe call, so a missing
     * handler is skipped there.
     */
    var databaseHandler: DatabaseHandler? = null
    /**
     * lateinit: reading it before onCreate assigns it throws UninitializedPropertyAccessException.
     */
    lateinit var database: SQLiteDatabase

    /**
     * A plain field, not Compose state, so writing it does not trigger recomposition; it only
     * carries the header row's last computed value to the print button's click handler.
     */
    var isAllSelected = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        databaseHandler = DatabaseHandler(this)
        database = databaseHandler!!.writableDatabase

        // A missing extra becomes an empty string, which is passed on to BulkPrintActivity as is.
        val labelCode = intent.getStringExtra("labelCode") ?: ""
        setContent {
            LabelDesignAndPrintTheme {
                // Fetch items from the database
                val allItems = remember { mutableStateOf(DatabaseHandler.getAllItems(database, "")) }
                val selectedItems = remember { mutableStateListOf<String>() }
                val searchQuery = remember { mutableStateOf("") }
                val keyboardController = LocalSoftwareKeyboardController.current

                // A row is kept when any of its values contains the query, ignoring case; for
                // example the query "ab" keeps a row whose value is "Cable". An empty query keeps
                // every row that has at least one value.
                val filteredList = allItems.value.filter {
                    it.values.any { value ->
                        value.contains(searchQuery.value, ignoreCase = true)
                    }
                }

                Scaffold(
                    modifier = Modifier.fillMaxSize().background(MaterialTheme.colorScheme.surface),
                    topBar = {
                        CenterAlignedTopAppBar(
                            title = {
                                Text(
                                    text = stringResource(R.string.select_items),
                                    modifier = Modifier,
                                    color = colorResource(R.color.printer_status)
                                )
                            },
                            navigationIcon = {
                                IconButton(
                                    onClick = {
                                        val intent = Intent(this@PrintSelectionActivity, HomeActivity::class.java)
                                        startActivity(intent)
                                        finish()
                                    }
                                ) {
                                    Icon(
                                        imageVector = Icons.Filled.ArrowBack,
                                        contentDescription = "Back",
                                        tint = colorResource(R.color.printer_status)
                                    )
                                }
                            },
                            actions = {
                                IconButton(
                                    onClick = {
                                        if(selectedItems.size == 0 && !isAllSelected){
                                            // The handler stops here when no id is ticked.
                                            // Otherwise, with 10 stored rows, a search showing 3
                                            // and all 3 ticked, the extras are isAllSelected false
                                            // and a list of those 3 ids.
                                            Toast.makeText(applicationContext,"Please select items to print",Toast.LENGTH_SHORT).show()
                                            // Returns only from this click lambda, so the activity
                                            // stays open for another try.
                                            return@IconButton
                                        }
                                        val itemsList: ArrayList<String> = ArrayList(selectedItems) // Convert to ArrayList
                                        val intent = Intent(applicationContext, BulkPrintActivity::class.java)
                                        // isAllSelected is computed against the searched rows, while BulkPrintActivity
                                        // then prints every stored row, so it is passed on only when no row is left out.
                                        intent.putExtra("isAllSelected", isAllSelected && selectedItems.size == allItems.value.size) // Pass boolean
                                        intent.putStringArrayListExtra("selectedItems", itemsList) // Pass list
                                        intent.putExtra("labelCode", labelCode)
                                        startActivity(intent)
                                        finish()
                                    },
                                ) {
                                    Icon(
                                        imageVector = Icons.Outlined.Print,
                                        contentDescription = "print",
                                        tint = colorResource(R.color.printer_status)
                                    )
                                }
                            },
                            colors = TopAppBarDefaults.centerAlignedTopAppBarColors(containerColor = MaterialTheme.colorScheme.primaryContainer),
                        )
                    },
                ) { innerPadding ->
                    Column(modifier = Modifier.padding(innerPadding)) {
                        // Header row: the select-all check box and the search field side by side.
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(start = 28.dp, end = 28.dp)
                            ,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // Recomputed on every composition of this row, so the print button
                            // reads the value from the last one. True when every row shown is
                            // selected; an empty list always gives false. The ids go into a set
                            // once, so a long list is not searched once per row.
                            val selectedIds = selectedItems.toHashSet()
                            // Example: visible ids a, b and c with selection {a, b, c, d} gives
                            // true; selection {a, b} gives false. Ids ticked under an earlier
                            // search and hidden now do not affect the result.
                            isAllSelected = filteredList.isNotEmpty() && filteredList.all { it["Ai_Item_id"] in selectedIds }
                            Checkbox(
                                checked = isAllSelected,
                                onCheckedChange = { isChecked ->
                                    if(isChecked){
                                        // Ticking the header replaces the whole selection with the
                                        // ids of the rows now visible, so ids ticked earlier under
                                        // another search are dropped.
                                        selectedItems.clear()
                                        // Requires every visible row to carry Ai_Item_id; the !!
                                        // throws NullPointerException for a row without one.
                                        selectedItems.addAll( filteredList.map { it["Ai_Item_id"]!! })
                                    }else{
                                        // Unticking clears every id, including those of rows
                                        // hidden by the current search.
                                        selectedItems.clear()
                                    }
                                },
                                modifier = Modifier.padding(end = 10.dp)
                            )
                            // Each keystroke writes searchQuery, which recomposes the screen and
                            // filters the list again; the keyboard's search action only hides the
                            // keyboard, since filtering is already live.
                            TextField(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(end = 25.dp),
                                label = {
                                    Text(
                                        text = stringResource(R.string.Search_here),
                                        color = colorResource(R.color.printer_status)
                                    )
                                },
                                colors = TextFieldDefaults.colors(
                                    focusedContainerColor = Color.Transparent,
                                    unfocusedContainerColor = Color.Transparent,
                                ),
                                value = searchQuery.value,
                                onValueChange = { searchQuery.value = it },
                                keyboardOptions = KeyboardOptions.Default.copy(imeAction = ImeAction.Search),
                                keyboardActions = KeyboardActions(
                                    onSearch = {
                                        keyboardController?.hide()
                                    }
                                )
                            )
                        }
                        Spacer(modifier = Modifier.height(20.dp))
                        // With no matching rows the message is shown instead, and the header check
                        // box stays unticked because isAllSelected is false for an empty list.
                        if (filteredList.isNotEmpty()) {
                            LazyColumn(
                                modifier = Modifier
                                    .padding(start = 20.dp, end = 20.dp)
                            ) {
                                // Rows are addressed by index, and every row gets the same shared
                                // selection list, so ticking one recomposes the header's
                                // select-all state too.
                                items(filteredList.size) {
                                    ItemRow(item = filteredList[it], selectedItems = selectedItems)
                                }
                            }
                        } else {
                            Box(
                                modifier = Modifier
                                    .fillMaxSize().padding(innerPadding),
                                contentAlignment = Alignment.Center
                            ) {
                                Text("No Data Found")
                            }
                        }
                    }
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // The disconnect receiver is registered only for the "ML80" type, and each time the
        // activity starts.
        if (Globals.settings.printerType ==  "ML80"){
            // Register the receiver to listen for Bluetooth disconnect
            val filter = IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECTED)
            registerReceiver(Globals.bluetoothReceiver, filter)
            // Called on each start after the receiver is registered, for the "ML80" type only.
            Globals.connectPrinter(this)

        }
        Log.d("MainActivity", "onStart called")
    }

    override fun onStop() {
        super.onStop()
        // Runs on every stop for any printer type, while registration in onStart happens only for
        // "ML80".
        Globals.releasePrinterReceiver(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Closes the database that onCreate opened.
        databaseHandler?.close()
    }

    /**
     * Does the same as the top bar back button: after the default handling it opens HomeActivity
     * and finishes this activity.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        val intent = Intent(this@PrintSelectionActivity, HomeActivity::class.java)
        startActivity(intent)
        finish()
    }
}

/** One item row of the print selection: the check box adds or removes the row's Ai_Item_id. */
@Composable
fun ItemRow(item: Map<String, String>, selectedItems: SnapshotStateList<String>) {
    // Rows without Ai_Item_id all fall back to the same id, so their check boxes tick and untick
    // together.
    val id = item["Ai_Item_id"] ?: ""
    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        // Reads the shared snapshot list, so a change made by the header check box or another row
        // recomposes this check box as well.
        Checkbox(
            checked = selectedItems.contains(id),
            onCheckedChange = { isChecked ->
                if (isChecked) selectedItems.add(id) else selectedItems.remove(id)
            }
        )
        Column {
            // Shows every column of the row as key and value, in the map's iteration order.
            item.forEach { (key, value) ->
                Text(text = "$key: $value")
            }
        }
    }
    // The divider sits below the whole row, separating it from the next item in the list.
    HorizontalDivider()
}
