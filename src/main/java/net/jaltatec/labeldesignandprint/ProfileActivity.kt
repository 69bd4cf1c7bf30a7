/*
 * Shows the stored registration on a Compose screen and lets the user refresh it from the server.
 * onCreate opens a writable database, loads the registration into remembered state, and wires the
 * refresh button to UpdateProfileAction, which calls update_profile. update_profile posts fields
 * of the current registration, and on a "true" status it replaces the registration table's rows
 * with the returned record before reporting "success" to the callback. The callback then reloads
 * the state, so the screen recomposes. The database field is shared by the composable,
 * update_profile and the callback, so onCreate must set it before any of them run.
 */
package net.jaltatec.labeldesignandprint

import android.app.ProgressDialog
import android.bluetooth.BluetoothDevice
import android.content.ContentValues.TAG
import android.content.IntentFilter
import android.database.sqlite.SQLiteDatabase
import android.os.Bundle
import android.util.Log
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest
import net.jaltatec.labeldesignandprint.database.DatabaseHandler
import net.jaltatec.labeldesignandprint.model.Registration
import net.jaltatec.labeldesignandprint.ui.theme.LabelDesignAndPrintTheme
import net.jaltatec.labeldesignandprint.utils.Globals
import net.jaltatec.labeldesignandprint.utils.JavaEncryption
import org.json.JSONException
import org.json.JSONObject

class ProfileActivity : ComponentActivity() {
    var databaseHandler: DatabaseHandler? = null
    /**
     * Read with !! by the composable, update_profile and UpdateProfileCallbackImpl, so it must be
     * assigned in onCreate before the content is set.
     */
    var database: SQLiteDatabase? = null

    @OptIn(ExperimentalMaterial3Api::class)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        databaseHandler = DatabaseHandler(this)
        database = databaseHandler!!.writableDatabase

        setContent {
            LabelDesignAndPrintTheme {
                // remember keeps the loaded registration across recompositions. It changes only
                // when UpdateProfileCallbackImpl assigns a new value after a successful refresh.
                val registration = remember {
                    mutableStateOf(Registration.getRegistration(this, database!!))
                }

                Scaffold(modifier = Modifier
                    .fillMaxSize()
                    .background(MaterialTheme.colorScheme.surface),
                    topBar = {
                        CenterAlignedTopAppBar(
                            title = {
                                Text(
                                    text = "Profile",
                                    style = MaterialTheme.typography.titleLarge
                                )
                            },
                            navigationIcon = {
                                IconButton(onClick = { finish() }) {
                                    Icon(
                                        imageVector = Icons.Filled.ArrowBack,
                                        contentDescription = null
                                    )
                                }
                            },
                            // Asks the licence server for the registration again
                            actions = {
                                IconButton(onClick = UpdateProfileAction(this@ProfileActivity, registration)) {
                                    Icon(imageVector = Icons.Filled.Refresh, contentDescription = "Refresh")
                                }
                            },
                            colors = TopAppBarDefaults.centerAlignedTopAppBarColors(
                                containerColor = MaterialTheme.colorScheme.primaryContainer
                            )
                        )
                    },
                    content = { innerPadding -> ProfileActivityOnCreateContent(innerPadding, registration, this@ProfileActivity) })
            }
        }
    }

    override fun onStart() {
        super.onStart()

        // Only the ML80 printer type gets the ACL_DISCONNECTED receiver, and it is registered each
        // time the activity starts.
        if (Globals.settings.printerType == "ML80") {
            val filter = IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECTED)
            registerReceiver(Globals.bluetoothReceiver, filter)
        }
        Log.d("MainActivity", "onStart called")
    }

    override fun onStop() {
        super.onStop()
        // Runs on every stop, whether or not onStart registered the receiver.
        Globals.releasePrinterReceiver(this)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }

    /**
     * Posts a form built from registration and reports through callback: "success" once the stored
     * registration has been replaced, "error" when the status is not "true" or when parsing,
     * encryption or the database throws. A network error only shows a toast and closes the dialog.
     */
    fun update_profile(registration: Registration, callback: ProfileUpdateCallback) {
        val progressDialog = ProgressDialog(this)
        // The dialog is shown through runOnUiThread, so this method can be called off the main
        // thread. Because it is not cancelable, it stays up until a listener dismisses it.
        runOnUiThread {
            progressDialog.setTitle("Updating Profile")
            progressDialog.setMessage("please wait")
            progressDialog.setCancelable(false)
            progressDialog.show()
        }
        val queue = Globals.singleRequestQueue(this)

        val myposturl = Globals.app_Lic_Base_URL + "/index.php?route=api/license_product_3/get_detail"
        val ctx = this
        val responseListener = Response.Listener<String> { response ->
            try {
                val obj = JSONObject(response)
                val status = obj.getString("status")
                // The status is compared as text, so only the exact string "true" counts as
                // success. Anything else, including "false" or an empty value, goes to the else
                // branch.
                if (status == "true") {
                    // getString throws JSONException for any missing key. That exception lands in
                    // the outer catch and reports "error" before the database is touched.
                    val item = obj.getJSONObject("result")
                    val registration_code = item.getString("registration_code")
                    val is_cloud = item.getString("is_cloud")
                    val product_name = item.getString("product_name")
                    val product_type = item.getString("product_type")
                    val lic_product_id = item.getString("lic_product_id")
                    val customer_id = item.getString("customer_id")
                    val name = item.getString("name")
                    val company_name = item.getString("company_name")
                    val email = item.getString("email")
                    val phone = item.getString("phone")
                    val country_id = item.getString("country_id")
                    val password = item.getString("password")
                    val expiry_date = item.getString("expiry_date")
                    val total_device = item.getString("total_device")
                    val version_type = item.getString("version_type")
                    val lic_key = item.getString("license_key")
                    val lic_code = item.getString("lic_code")
                    val city = item.getString("city")
                    val zone = item.getString("zone")
                    val zone_id = item.getString("zone_id")
                    val iso_code_2 = item.getString("iso_code_2")
                    val country = item.getString("country")
                    val address = item.getString("address")
                    val c_image = item.getString("image")
                    val site_name = item.getString("site_name")
                    val currency_symbol = item.getString("currency_symbol")
                    val currency_place = item.getString("currency_place")
                    val decimal_place = item.getString("decimal_place")
                    val scale = item.getString("scale")
                    val hostNameFrom = item.getString("hostname")
                    val userNameFrom = item.getString("username")
                    val passwordFrom = item.getString("db_password")
                    val databaseFrom = item.getString("database")
                    val portFrom = item.getString("port")

                    // The expiry date is stored encrypted
                    val j = JavaEncryption()
                    val encroptedExpiryDate = j.encrypt(expiry_date, Globals.key)
                    // The argument order differs from the read order. The hostname, username,
                    // db_password, database and port values go right after country_id, and the
                    // encrypted expiry date follows password.
                    val registration = Registration(
                        registration_code,
                        is_cloud,
                        product_name,
                        product_type,
                        lic_product_id,
                        customer_id,
                        name,
                        company_name,
                        email,
                        phone,
                        country_id,
                        hostNameFrom,
                        userNameFrom,
                        passwordFrom,
                        databaseFrom,
                        portFrom,
                        password,
                        encroptedExpiryDate,
                        total_device,
                        version_type,
                        lic_key,
                        lic_code,
                        city,
                        zone,
                        zone_id,
                        iso_code_2,
                        country,
                        address,
                        c_image,
                        site_name,
                        currency_symbol,
                        currency_place,
                        decimal_place,
                        scale,
                        ctx
                    )

                    // Replace the stored registration with the one returned by the server
                    database!!.execSQL("delete from registration")
                    // Deleting every row first leaves the table holding only this one registration
                    // after the insert.
                    registration.insertRegistration(database!!)

                    ctx.runOnUiThread {
                        progressDialog.dismiss()
                        Toast.makeText(ctx, "profile Update", Toast.LENGTH_LONG).show()
                    }
                    // The callback reloads the registration from the table that was just written.
                    callback.onProfileUpdate("success")
                } else {
                    ctx.runOnUiThread {
                        try {
                            progressDialog.dismiss()
                            // The response is parsed again here with optString. Missing status or
                            // message fields therefore show up in the toast as empty text instead
                            // of throwing.
                            val jsonObject = JSONObject(response)
                            val status = jsonObject.optString("status")
                            val message = jsonObject.optString("message")
                            Toast.makeText(
                                ctx,
                                "Status - $status\nMessage - $message",
                                Toast.LENGTH_LONG
                            ).show()
                            callback.onProfileUpdate("error")
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }
                    }
                }
            } catch (e: Exception) {
                // Any exception thrown from parsing, encryption, building the registration or the
                // database write ends up here.
                e.printStackTrace()
                progressDialog.dismiss()
                callback.onProfileUpdate("error")
            }
        }
        val errorListener = Response.ErrorListener { error: VolleyError? ->
            ctx.runOnUiThread {
                Log.i(TAG, "run: $error")
                ctx.runOnUiThread {
                    Toast.makeText(ctx, error.toString(), Toast.LENGTH_LONG).show()
                }
                if (progressDialog.isShowing) {
                    progressDialog.dismiss()
                }
            }
        }

        // Volley sends the map returned by getParams as the URL-encoded form body of this POST.
        val stringRequest = object : StringRequest(Request.Method.POST, myposturl, responseListener, errorListener) {
            override fun getParams(): MutableMap<String, String> {
                val params = HashMap<String, String>()
                // The values come from the registration passed in, which is the one currently held
                // in the screen's state.
                params["hostname"] = registration.hostname
                params["port"] = registration.port
                params["database"] = registration.databaseName
                params["username"] = registration.username
                params["password"] = registration.dbPassword
                params["email"] = registration.email
                params["phone"] = registration.phone
                params["address"] = registration.address
                params["city"] = registration.city
                params["country_id"] = registration.countryId
                params["zone_id"] = registration.zoneId
                params["name"] = registration.name
                return params
            }
        }

        queue.add(stringRequest)
    }
}
