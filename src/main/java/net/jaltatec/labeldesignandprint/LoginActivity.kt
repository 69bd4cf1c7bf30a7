/*
 * Runs the login screen. On creation it loads the app version, opens the SQLite database, reads
 * the stored registration and any remembered credentials from the "Login" preferences, then shows
 * the themed login UI. Two Volley POST flows back it. postDeviceInfo sends credentials and device
 * codes to the device-login endpoint and, on success, replaces the device table with the returned
 * record. postDeviceCheckLicense asks the license endpoint whether this device is active and in
 * use. Both flows show a progress dialog, save or clear the remembered credentials according to
 * remember_user, and on success open HomeActivity and finish this activity.
 */
package net.jaltatec.labeldesignandprint

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import android.app.ProgressDialog
import android.content.Intent
import android.database.sqlite.SQLiteDatabase
import android.os.Bundle
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import com.android.volley.AuthFailureError
import com.android.volley.NetworkError
import com.android.volley.NoConnectionError
import com.android.volley.Response
import com.android.volley.ServerError
import com.android.volley.TimeoutError
import com.android.volley.toolbox.Volley
import net.jaltatec.labeldesignandprint.database.DatabaseHandler
import net.jaltatec.labeldesignandprint.model.Device
import net.jaltatec.labeldesignandprint.model.Registration
import net.jaltatec.labeldesignandprint.ui.theme.LabelDesignAndPrintTheme
import net.jaltatec.labeldesignandprint.utils.Globals
import net.jaltatec.labeldesignandprint.utils.JavaEncryption
import net.jaltatec.labeldesignandprint.utils.ucaught
import org.json.JSONObject

/**
 * Yes runs onConfirm and then onDismiss, so the dialog closes after confirming. No and any outside
 * dismissal run only onDismiss, so the caller decides whether the dialog stays composed.
 */
@Composable
fun myAlertDialog(onConfirm: () -> Unit, onDismiss: () -> Unit) {
            AlertDialog(
                onDismissRequest = onDismiss,
                confirmButton = {
                    Button(onClick = { onConfirm(); onDismiss() }) {
                        Text("Yes")
                    }
                },
                dismissButton = {
                    Button(onClick = onDismiss) {
                        Text("No")
                    }
                },
                title = { Text("Log out already logged-in user.") },
                text = { Text("User is already logged in to another device,\n Do you want to log out existing logged-user?") },
            )
}


class LoginActivity : ComponentActivity() {
    lateinit var versionName : String
    lateinit var databaseHandler: DatabaseHandler
    lateinit var database: SQLiteDatabase
    /**
     * Loaded from the "Login" preferences in onCreate and written back after a successful login.
     * When it is false, the stored email and password are overwritten with empty strings.
     */
    var remember_user = false
    var userEmail = ""
    var userPassword = ""
    lateinit var resiteration: Registration

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Installs ucaught as the default handler for uncaught exceptions on any thread that has
        // no handler of its own, before the rest of the setup can throw.
        Thread.setDefaultUncaughtExceptionHandler(ucaught(this))
        enableEdgeToEdge()
        setContent {
            // Setup Global Variables
            val packageInfo = applicationContext.packageManager.getPackageInfo(applicationContext.packageName, 0)
            // If the package has no version name, toString on the null value stores the text
            // "null" rather than throwing.
            versionName = packageInfo.versionName.toString()
            databaseHandler = DatabaseHandler(this)
            // writableDatabase opens or creates the database through the handler, and both network
            // callbacks reuse this connection for their device-table writes.
            database = databaseHandler.writableDatabase
            // The !! throws NullPointerException when no registration is returned, and that
            // exception then reaches the uncaught handler installed above.
            resiteration = Registration.getRegistration(applicationContext,database)!!

            // Setup "Remember Me" remember_user status
            val sharedPreferences = getSharedPreferences("Login", MODE_PRIVATE)
            remember_user = sharedPreferences.getBoolean("remember_user",false)
            // Credentials are read back only when remember_user is true; otherwise userEmail and
            // userPassword keep their empty defaults. The ?: "" keeps them non-null if a stored
            // value is missing.
            if(remember_user){
                userEmail = sharedPreferences.getString("userEmail", "") ?: ""
                userPassword = sharedPreferences.getString("userPassword", "") ?: ""
            }

            // Set Theme
            LabelDesignAndPrintTheme(darkTheme = false, dynamicColor = false) {
                // LoginScreenContent is called with this activity and its result is invoked at
                // once inside the theme, which is fixed to light, non-dynamic colours.
                LoginScreenContent(this)()
            }
        }
    }
    /**
     * Posts the registration code and license customer id, plus the system codes that
     * PostDeviceCheckLicenseRequest adds, to the license endpoint and routes the app by the reply.
     * Each call builds its own Volley queue and a progress dialog that a tap outside cannot close,
     * and both listeners dismiss that dialog.
     */
    fun postDeviceCheckLicense(registrationCode: String, licenseCustomerId: String) {
        val MyRequestQueue = Volley.newRequestQueue(this)
        val pd = ProgressDialog(this)
        pd.setMessage(getString(R.string.loggingin))
        pd.setCanceledOnTouchOutside(false)
        pd.show()
        val postURL =Globals.app_Lic_Base_URL+ "/index.php?route=api/license_product_3/get_device_details"
        Globals.appLogWrite("$postURL")
        val postResponseListener = Response.Listener<String>{
            response ->
            pd.dismiss()
            Globals.appLogWrite("$response")
            // JSONObject and getBoolean throw JSONException on malformed text or on a missing or
            // non-boolean status.
            val jsonObj = JSONObject(response)
            val success = jsonObj.getBoolean("status")
            if (success) {
                val result_jsonObject = jsonObj.getJSONObject("result")
                val is_active = result_jsonObject.getString("is_active")
                val is_use = result_jsonObject.getString("is_use")
                // is_active and is_use are compared as strings. "1" and "1" logs the user in,
                // while an active device with any other is_use value is marked OUT.
                if (is_active == "1") {
                    if (is_use == "1") {
                        // Persists the remember-me choice. When it is set, the current email and
                        // password are stored; when it is not, both are blanked so onCreate loads
                        // nothing next time.
                        if (remember_user) {
                            val sharedPreferences =
                                getSharedPreferences("Login", MODE_PRIVATE)
                            val editor = sharedPreferences.edit()
                            editor.putBoolean("remember_user", remember_user)
                            editor.putString("userEmail", userEmail)
                            editor.putString("userPassword", userPassword)
                            editor.apply()
                        } else {
                            val sharedPreferences =
                                getSharedPreferences("Login", MODE_PRIVATE)
                            val editor = sharedPreferences.edit()
                            editor.putBoolean("remember_user", remember_user)
                            editor.putString("userEmail", "")
                            editor.putString("userPassword", "")
                            editor.apply()
                        }
                        val i = Intent(this, HomeActivity::class.java)
                        startActivity(i)
                        // finish removes the login screen from the back stack, so Back from
                        // HomeActivity does not return here.
                        finish()
                    } else {
                        // With no WHERE clause, every row of the device table is marked OUT.
                        database.execSQL("update device set status='OUT' ")
                        Toast.makeText(applicationContext, "Device is not active", Toast.LENGTH_SHORT).show()
                    }
                }
            } else {
                // A false status also marks every device row OUT and reports the logout.
                database.execSQL("update device set status='OUT'")
                Toast.makeText(applicationContext, "Device Logout", Toast.LENGTH_SHORT).show()
            }

        }
        val postErrorListener = Response.ErrorListener {
            error ->
            pd.dismiss()
            Globals.appLogWrite("$error")
            // Shows the raw VolleyError text, whereas postDeviceInfo maps error types to short
            // messages.
            Toast.makeText(applicationContext,error.toString(), Toast.LENGTH_SHORT).show()
        }
        val MyStringRequest = PostDeviceCheckLicenseRequest(postURL,registrationCode,licenseCustomerId, postResponseListener, postErrorListener)
        MyRequestQueue.add(MyStringRequest)
    }
    /**
     * Sends the login form through PostDeviceInfoRequest and, on success, stores the returned
     * device and opens HomeActivity. callAlertDialog runs only when the server refuses with
     * exactly "Purchase more device"; every other refusal shows "Login Denied".
     */
    fun postDeviceInfo(
        email: String,
        password: String,
        isUse: String,
        masterProductId: String,
        licCustomerLicenseid: String,
        registrationCode: String,
        defaultLogout: String,
        callAlertDialog: () -> Unit
    ) {
        val MyRequestQueue = Volley.newRequestQueue(this)
        val pd = ProgressDialog(this)
        pd.setMessage("Logging In....")
        pd.setCanceledOnTouchOutside(false)
        pd.show()
        val postURL = Globals.app_Lic_Base_URL + "/index.php?route=api/license_product_1/device_login"
        // The outer catch hands any parsing failure to the local showError, which logs it,
        // dismisses the dialog and toasts the exception text.
        val postResponseListener = Response.Listener<String> { response ->
            fun showError(e: Exception) {
                pd.dismiss()
                Globals.appLogWrite("Login response error $e")
                pd.dismiss()
                Toast.makeText(applicationContext, e.toString(), Toast.LENGTH_LONG).show()
            }
            try {
                val jsonObj = JSONObject(response)
                Globals.appLogWrite("Login response $response")
                // status is read with getString, so a JSON boolean true also becomes "true" and
                // matches the first branch. A value that is neither "true" nor "false" matches no
                // branch.
                val status = jsonObj.getString("status")
                val message = jsonObj.getString("message")
                when(status){
                    "true" -> {
                        // optJSONObject yields null when result is absent. The getString call
                        // below then throws outside the inner try, and the outer catch reports it
                        // through showError.
                        val resultJsonObj = jsonObj.optJSONObject("result")
                        var jsonres = resultJsonObj.getString("expiry_date")
                        val javaEncryption = JavaEncryption()
                        // The expiry date is encrypted with Globals.key before it is stored, so
                        // the Device record holds the encrypted text rather than the plain date.
                        jsonres = javaEncryption.encrypt(jsonres, Globals.key)
                        try{
                            // The table is emptied first so that only the new device row, with
                            // status IN, remains. If building or inserting the Device throws, the
                            // table stays empty.
                            database.execSQL("delete from device")
                            val device = Device(
                                resultJsonObj.getString("lic_customer_license_id"), resultJsonObj.getString("device_code"),
                                resultJsonObj.getString("device_name"), jsonres,
                                resultJsonObj.getString("device_symbol"), resultJsonObj.getString("location_id"),
                                resultJsonObj.getString("lic_customer_license_id"), resultJsonObj.getString("lic_code"),
                                resultJsonObj.getString("license_key"), resultJsonObj.getString("license_type"),
                                "IN", applicationContext)
                            device.insertDevice(database)
                            pd.dismiss()
                            // Same remember-me persistence as in postDeviceCheckLicense, done only
                            // after the device row is saved.
                            if (remember_user) {
                                val sharedPreferences = getSharedPreferences("Login", MODE_PRIVATE)
                                val editor = sharedPreferences.edit()
                                editor.putBoolean("remember_user", remember_user)
                                editor.putString("userEmail", userEmail)
                                editor.putString("userPassword", userPassword)
                                editor.apply()
                            } else {
                                val sharedPreferences = getSharedPreferences("Login", MODE_PRIVATE)
                                val editor = sharedPreferences.edit()
                                editor.putBoolean("remember_user", remember_user)
                                editor.putString("userEmail", "")
                                editor.putString("userPassword", "")
                                editor.apply()
                            }
                            val i = Intent(this, HomeActivity::class.java)
                            startActivity(i)
                            finish()
                        }catch (e : Exception) {
                            pd.dismiss()
                            e.printStackTrace()
                        }
                    }
                    "false" -> {
                        pd.dismiss()
                        // The comparison is exact and case-sensitive; any other wording falls to
                        // the "Login Denied" toast.
                        if (message == "Purchase more device"){
                            callAlertDialog()
                        }else{
                            Toast.makeText(applicationContext,"Login Denied",Toast.LENGTH_LONG).show()
                        }
                        return@Listener
                    }
                }
            }catch (e : Exception) {

                showError(e)

            }
        }
        // Order matters here. In Volley, NoConnectionError is a subclass of NetworkError, and it
        // and TimeoutError are checked first. The later NetworkError case catches only the
        // remaining network failures, and anything else gets the generic text.
        val postErrorListener = Response.ErrorListener { error ->
            pd.dismiss()
            val message = when {
                error is TimeoutError || error is NoConnectionError -> "Internet not available"
                error is AuthFailureError -> "Authentication issue"
                error is ServerError -> "Server not available"
                error is NetworkError -> "Internet not available"
                else -> "An error occurred"
            }
            Toast.makeText(applicationContext, message, Toast.LENGTH_LONG).show()
            Globals.appLogWrite("Login response $error")
        }
        // The request goes onto a fresh queue. Volley delivers both listeners on the main thread,
        // so they can touch the dialog and show toasts directly.
        val MyStringRequest = PostDeviceInfoRequest(postURL, email, password, isUse, masterProductId, licCustomerLicenseid, registrationCode, defaultLogout, postResponseListener, postErrorListener)
        MyRequestQueue.add(MyStringRequest)
    }
}
