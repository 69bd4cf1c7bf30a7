/*
 * Shows the rows of the item table and lets the user load new rows from a CSV file.
 * ItemListActivity opens one writable database in onCreate and keeps it for the screen's life, and
 * ItemListContent reads from it on first composition and again after each import. An import goes
 * from the Import button through the GetContent launcher to readCsvFromUri, and then the list
 * state is queried again. When the printer type is ML80, the activity also registers a Bluetooth
 * disconnect receiver on start, and it releases the printer receiver on every stop.
 */
package net.jaltatec.labeldesignandprint

import android.bluetooth.BluetoothDevice
import android.content.Intent
import android.content.IntentFilter
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.os.Bundle
import android.util.Log

import androidx.activity.ComponentActivity
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.FileUpload
import androidx.compose.material3.Divider
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.opencsv.CSVReader

import java.io.InputStream
import java.io.InputStreamReader

import net.jaltatec.labeldesignandprint.database.DatabaseHandler
import net.jaltatec.labeldesignandprint.ui.theme.LabelDesignAndPrintTheme
import net.jaltatec.labeldesignandprint.utils.Globals
import net.jaltatec.labeldesignandprint.utils.ucaught

import org.json.JSONArray
import org.json.JSONObject

class ItemListActivity : ComponentActivity() {
    /**
     * Assigned in onCreate before setContent, because ItemListContent reads it during its first
     * composition; it is reassigned after each CSV import.
     */
    lateinit var database: SQLiteDatabase
    /**
     * Kept so that readCsvFromUri can get a fresh writable database after closing the old one.
     */
    var databaseHandler: DatabaseHandler? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()

        // Install the global uncaught exception handler
        Thread.setDefaultUncaughtExceptionHandler(ucaught(this))
        // Open the database
        databaseHandler = DatabaseHandler(this)
        // Opened after the uncaught exception handler is installed, so a failure while opening
        // reaches that handler.
        database = databaseHandler!!.writableDatabase
        // Set the content
        setContent {
            LabelDesignAndPrintTheme {
                // Passes the activity itself so the content can reach its database, ItemRow and
                // navigation.
                ItemListContent(this) // Use the ItemList content
            }
        }
    }
    override fun onStart() {
        super.onStart()
        // Bluetooth setup applies only to the ML80 printer type; for any other type onStart just
        // logs.
        if (Globals.settings.printerType=="ML80") {
            // Register the Bluetooth receiver
            val filter = IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECTED)
            registerReceiver(Globals.bluetoothReceiver, filter)
            Globals.connectPrinter(this)
        }
        Log.d("MainActivity", "onStart called")
    }

    override fun onStop() {
        super.onStop()
        // Called on every stop, whatever printer type onStart saw.
        Globals.releasePrinterReceiver(this)
    }


    /**
     * Back always starts a new HomeActivity and finishes this one, rather than simply returning to
     * the previous screen.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        // Create an Intent to start the HomeActivity
        val intent = Intent(this, HomeActivity::class.java)
        startActivity(intent)
        finish()
    }
    private fun getDataFromCloud() {
        val api = Globals.settings.api
        if (api.isNotEmpty()){

        }

    }


    /**
     * Loads a user-chosen CSV file into the item table: the first row names the columns and each
     * later row is one record. For example, a file with the lines name,price and A,1 gives
     * columnNames [name, price] and dataRows [[A, 1]].
     */
    fun readCsvFromUri(uri: Uri) {
        // Open the input stream from the Uri
        val inputStream: InputStream? = contentResolver.openInputStream(uri)

        // Read the CSV data using OpenCSV
        val csvReader = CSVReader(InputStreamReader(inputStream))
        // use closes the reader even if readAll throws; each String array row becomes a List for
        // the DatabaseHandler calls.
        val allData = csvReader.use { it.readAll() }.map { it.toList() }

        // An empty file returns here, before the table or the database connection is touched.
        if (allData.isEmpty()) {
            Log.e("CSV", "The CSV file is empty")
            return
        }

        // Assuming the first line contains the header (column names)
        val columnNames = allData.first()
        // The columns come from the header, so this call must come before the insert that uses the
        // same columnNames.
        DatabaseHandler.createTableWithColumns(columnNames, database)

        // Prepare the data for insertion into the database
        val dataRows = allData.drop(1) // Drop the header row for data insertion
        Log.i("CSV dataRows",dataRows.toString())
        DatabaseHandler.insertDataIntoTable(columnNames, dataRows, database)
        // The table was rebuilt: reopen the database, since its cached "SELECT * FROM item" still names the old columns.
        database.close()
        // Reassigns the field that ItemListContent queries right after this method returns.
        database = databaseHandler!!.writableDatabase

        // Log the data
        Log.i("CSV Data", allData.toString())
    }

    /**
     * Draws one record as one bold key line per column, in the map's iteration order, with spacing
     * above and below and a divider at the end.
     */
    @Composable
    fun ItemRow(item: Map<String, String>) {
        Column(modifier = Modifier
            .fillMaxWidth()
            .padding(start = 8.dp, end = 8.dp)) {
            Spacer(modifier = Modifier.height(8.dp))
            item.forEach { (key, value) ->
                Row{
                    Text(
                        text = "$key: ",
                        style = MaterialTheme.typography.bodyMedium.copy(
                            fontWeight = FontWeight.Bold
                        ),
                        color = MaterialTheme.colorScheme.primary
                    )
                    Text(
                        text = value,
                        style = MaterialTheme.typography.bodyMedium
                    )
                }
            }
            Spacer(modifier = Modifier.height(8.dp))
            Divider()
        }
    }
    /**
     * Classifies a response string by trying JSONObject first and falling back to JSONArray only
     * when the object parse throws. For example, {"a":[1]} gives the contains-array message, {}
     * the empty-object message, [] the empty-array message and abc the last message.
     */
    fun checkApiResponse(response: String): String {
        return try {
            // Try to parse the response as a JSONObject
            val jsonObject = JSONObject(response)
            if (jsonObject.length() > 0) {
                val iterator = jsonObject.keys()
                // Check for any key that contains an array
                for (key in iterator.asSequence()) {
                    if (jsonObject.get(key) is JSONArray) {
                        return "The response is a JSON object that contains at least one array."
                    }
                }
                "The response is a JSON object that does not contain any arrays."
            } else {
                "The response is an empty JSON object."
            }
        } catch(e: Exception) {
            try {
                // Try to parse the response as a JSONArray
                val jsonArray = JSONArray(response)
                if (jsonArray.length() > 0) {
                    "The response is a JSON array."
                } else {
                    "The response is an empty JSON array."
                }
            } catch(e: Exception) {
                "The response is neither a valid JSON array nor a JSON object."
            }
        }
    }


}

/** The item table screen: a top bar with back and Import, then one ItemRow per stored row. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ItemListContent(activity: ItemListActivity) {
    // remember keeps this list across recompositions, so it changes only when the import callback
    // assigns a new value.
    val itemList = remember { mutableStateOf(DatabaseHandler.getAllItems(activity.database, "")) }
    // The callback receives null when the user cancels the picker, and then nothing is read.
    val getContent = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri: Uri? ->
        if (uri != null) {
            activity.readCsvFromUri(uri)
            // Must run after readCsvFromUri returns, because that call replaces activity.database
            // with a reopened one.
            itemList.value = DatabaseHandler.getAllItems(activity.database, "")
        }
    }
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Item List") },
                navigationIcon = { NavigationIconContent(activity) },
                actions = { ImportActionContent(getContent) }
            )
        }
    ) { innerPadding ->
        LazyColumn(modifier = Modifier.padding(innerPadding)) {
            // Reads itemList.value, so assigning a new list recomposes the column with the new
            // rows.
            items(itemList.value.size) {
                activity.ItemRow(itemList.value[it])
            }
        }
    }
}

@Composable
fun ItemListBackIcon() {
    Icon(imageVector = Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
}

/**
 * Drawn inside ImportActionContent's IconButton; the content description is what accessibility
 * services announce.
 */
@Composable
fun ItemListImportIcon() {
    Icon(imageVector = Icons.Filled.FileUpload, contentDescription = "Import")
}
