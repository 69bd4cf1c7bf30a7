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

/**
 * Holds the raw API response and the chosen array key so the selection callbacks can read them
 * back from the activity.
 */
class SettingActivity : ComponentActivity() {

    var databaseHandler: DatabaseHandler? = null
    lateinit var database: SQLiteDatabase

    /**
     * SelectKeyHandler re-parses this as a JSON object, so it must hold one by the time a key is
     * picked.
     */
    var apiResponse = ""

    var selectedKey = ""


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // This replaces the process-wide default handler, so it catches uncaught exceptions on
        // every thread, not only this screen's.
        Thread.setDefaultUncaughtExceptionHandler(ucaught(this))

        enableEdgeToEdge()

        databaseHandler = DatabaseHandler(this)
        // Assigned before setContent because the lateinit database must be set before the UI can
        // reach it.
        database = databaseHandler!!.writableDatabase

        setContent {

            LabelDesignAndPrintTheme {
                SettingActivityOnCreate(this@SettingActivity)
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Listen for Bluetooth disconnects when the ML80 printer is in use
        if (Globals.settings.printerType == "ML80"){
            val filter = IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECTED)
            registerReceiver(Globals.bluetoothReceiver, filter)
        }
        Log.d("MainActivity", "onStart called")
    }


    public override fun onBackPressed() {
        super.onBackPressed()
        // Back returns by starting HomeActivity and finishing this one, matching the top bar's
        // back button.
        startActivity(Intent(this, HomeActivity::class.java))
        finish()
    }

    /**
     * Never throws, because every parse failure is caught. For example, {"items":[1]} reports key
     * items, [] reports an empty array, and "" fails both parses.
     */
    fun checkApiResponse(response: String): String {
        return try {
            // Attempt to parse the response as a JSON object
            val jsonObject = JSONObject(response)

            // If the JSON object is not empty
            if (jsonObject.length() > 0) {
                // Only direct values are checked, so an array nested inside a child object is not
                // listed.
                val arrayKeys = jsonObject.keys().asSequence().filter { key ->
                    jsonObject.get(key) is JSONArray
                }.toList()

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
                // Reached only when the text is not a JSON object, for example [1,2].
                val jsonArray = JSONArray(response)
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
