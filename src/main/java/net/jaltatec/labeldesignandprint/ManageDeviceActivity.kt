/*
 * Shows the devices tied to a license registration and lets the user log one out, talking to the
 * license server through a shared Volley queue. onCreate opens the writable database and loads the
 * stored Registration before composing the screen, so a registration must already exist.
 * getDeviceList and logOutDevice each build a request, enqueue it and parse a JSON reply holding a
 * boolean status and a message, reporting failures by toast. DeviceItem wraps
 * DeviceItemCardContent in a card whose Logout button hands the device back to the caller's
 * onLogout.
 */
package net.jaltatec.labeldesignandprint

import android.app.ProgressDialog
import android.database.sqlite.SQLiteDatabase
import android.os.Bundle
import android.widget.Toast

import androidx.activity.ComponentActivity
import androidx.activity.enableEdgeToEdge
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.foundation.layout.Spacer
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.android.volley.toolbox.StringRequest

import org.json.JSONObject

import net.jaltatec.labeldesignandprint.R
import net.jaltatec.labeldesignandprint.database.DatabaseHandler
import net.jaltatec.labeldesignandprint.model.Registration
import net.jaltatec.labeldesignandprint.ui.theme.LabelDesignAndPrintTheme
import net.jaltatec.labeldesignandprint.utils.DeviceItem
import net.jaltatec.labeldesignandprint.utils.Globals

class ManageDeviceActivity : ComponentActivity() {

    /**
     * These are set in onCreate before setContent, so code running from the composed UI can use
     * them; reading them any earlier throws UninitializedPropertyAccessException.
     */
    lateinit var databaseHandler: DatabaseHandler
    lateinit var database: SQLiteDatabase
    lateinit var resiteration: Registration

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()

        databaseHandler = DatabaseHandler(this)
        database = databaseHandler.writableDatabase
        // The !! makes onCreate throw a NullPointerException when no registration is stored, so
        // the screen cannot open without one.
        resiteration = Registration.getRegistration(applicationContext, database)!!

        setContent {
            LabelDesignAndPrintTheme {
                // ManageDeviceContent is built from this activity, and the value it returns is
                // invoked at once as the screen's content.
                ManageDeviceContent(this)()
            }
        }
    }

    @Composable
    fun DeviceItem(device: DeviceItem, onLogout: (DeviceItem) -> Unit) {
        Card(
            modifier = Modifier.fillMaxWidth(),
            colors = CardDefaults.cardColors(
                containerColor = MaterialTheme.colorScheme.surfaceVariant
            )
        ) {
            DeviceItemCardContent(device = device, onLogout = onLogout)
        }
        // The spacer comes after every card, so consecutive devices are separated by 20 dp,
        // including after the last one.
        Spacer(modifier = Modifier.height(20.dp))
    }

    /**
     * Callers get results only through callbacks. onResponse receives the parsed list when the
     * server reports success. onError runs on a false status, a parse exception, a network error,
     * or an exception while building or enqueuing the request, and each failure also shows a
     * toast.
     */
    fun getDeviceList(registrationCode: String, onResponse: (List<DeviceItem>) -> Unit, onError: () -> Unit) {
        val queue = Globals.singleRequestQueue(this)
        val url = "${Globals.app_Lic_Base_URL}/index.php?route=api/license_product_3/get_device_detail"

        try {
            Globals.appLogWrite("Request URL: $url")

            val request: StringRequest = DeviceListStringRequest(url, registrationCode, { response ->
                try {
                    Globals.appLogWrite("Response: $response")
                    val jsonObject = JSONObject(response)
                    // The message is read before the status is checked, so a reply lacking either
                    // key throws and goes to the parse-error branch instead of the success path.
                    val status = jsonObject.getBoolean("status")
                    val message = jsonObject.getString("message")

                    if (status) {
                        val jsonArray = jsonObject.getJSONArray("result")
                        val deviceList = mutableListOf<DeviceItem>()

                        for (i in 0 until jsonArray.length()) {
                            val deviceObject = jsonArray.getJSONObject(i)
                            val deviceId = deviceObject.getString("lic_customer_license_id")
                            val deviceName = deviceObject.getString("device_name")
                            val deviceAddress = deviceObject.getString("sys_code_2")
                            // Only the exact string "1" yields true; "0", "true" or an empty value
                            // all give false.
                            val isAvailable = deviceObject.getString("is_use") == "1"
                            val deviceCode = deviceObject.getString("device_code")

                            deviceList.add(DeviceItem(deviceId, deviceName, deviceAddress, isAvailable, deviceCode))
                        }
                        // An empty result array still counts as success and delivers an empty
                        // list.
                        onResponse(deviceList)
                    } else {
                        Toast.makeText(applicationContext, "Something Wrong: $message", Toast.LENGTH_SHORT).show()
                        onError()
                    }
                } catch (e: Exception) {
                    // Because onResponse runs inside this try, an exception thrown by the caller's
                    // callback also lands here and triggers onError.
                    Globals.appLogWrite("Error parsing response: ${e.message}")
                    onError()
                    Toast.makeText(applicationContext, "Error parsing response", Toast.LENGTH_SHORT).show()
                }
            }, { error ->
                Globals.appLogWrite(error.toString())
                onError()
                Toast.makeText(applicationContext, "Something Wrong", Toast.LENGTH_SHORT).show()
            })

            // Enqueueing returns immediately; the listeners above run later, when the request
            // completes.
            queue.add(request)
        } catch (e: Exception) {
            // This catches only exceptions raised synchronously while building or enqueuing the
            // request; later failures go to the error listener instead.
            Globals.appLogWrite("Error in request: ${e.message}")
            onError()
            Toast.makeText(applicationContext, "Something went wrong with the request", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Unlike getDeviceList, this has no failure callback. onResponse is called with the same
     * device only when the status is true, and every other outcome just shows a toast, so callers
     * get no signal when a logout fails.
     */
    fun logOutDevice(registrationCode: String, device: DeviceItem, onResponse: (DeviceItem) -> Unit) {
        val queue = Globals.singleRequestQueue(this)
        val pDialog = ProgressDialog(this)
        pDialog.setMessage(getString(R.string.loggingin))
        // Taps outside the dialog do not close it; both listeners dismiss it first, so it closes
        // even when parsing then fails.
        pDialog.setCanceledOnTouchOutside(false)
        pDialog.show()

        val url = "${Globals.app_Lic_Base_URL}/index.php?route=api/license_product_1/device_logout"
        Globals.appLogWrite(url)

        val stringRequest: StringRequest = LogOutDeviceStringRequest(url, registrationCode, device, { response ->
            pDialog.dismiss()
            Globals.appLogWrite(response.toString())
            try {
                val jsonObject = JSONObject(response)
                val status = jsonObject.getBoolean("status")
                val message = jsonObject.getString("message")

                if (status) {
                    onResponse(device)
                } else {
                    Toast.makeText(applicationContext, "Something Wrong $message", Toast.LENGTH_SHORT).show()
                }
            } catch (e: Exception) {
                Globals.appLogWrite("Error parsing response: ${e.message}")
                Toast.makeText(applicationContext, "Error parsing response", Toast.LENGTH_SHORT).show()
            }
        }, { error ->
            pDialog.dismiss()
            Globals.appLogWrite(error.toString())
            // Here the raw Volley error text is shown to the user, whereas getDeviceList shows a
            // generic message.
            Toast.makeText(applicationContext, error.toString(), Toast.LENGTH_SHORT).show()
        })

        queue.add(stringRequest)
    }
}

/**
 * Body of one device card: name, model (sys_code_2), login state and a Logout button, enabled
 * while the device is logged in.
 */
@Composable
fun DeviceItemCardContent(device: DeviceItem, onLogout: (DeviceItem) -> Unit) {
    Column(modifier = Modifier.padding(16.dp)) {
        Text(text = device.deviceName, style = MaterialTheme.typography.titleMedium)
        Text(text = device.deviceAddress)
        Text(text = if (device.isLoggedIn) "Logged in" else "Logged out")
        // The button is disabled for logged-out devices, so onLogout can only fire for a device
        // shown as logged in, and it receives that same DeviceItem instance.
        Button(onClick = { onLogout(device) }, enabled = device.isLoggedIn) {
            Text("Logout")
        }
    }
}
