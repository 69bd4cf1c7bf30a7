/*
 * Runs account registration in two chained server calls. The form data goes to postRegisterInfo.
 * If the server replies with status "true", the returned reg_code goes to emailActivation.
 * emailActivation fetches the full account record, encrypts its expiry date with JavaEncryption
 * and Globals.key, and stores the record with Registration.insertRegistration in the SQLite
 * database opened in onCreate, then opens LoginActivity. getProductList is a separate lookup: it
 * posts a country id and returns the products for that country through callbacks. The shared
 * pDialog is shown at the start of the chain and stays up through both requests until a final
 * reply or an error dismisses it; failures are shown as toasts and logged with
 * Globals.appLogWrite.
 */
package net.jaltatec.labeldesignandprint

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import android.app.ProgressDialog
import android.content.ContentValues.TAG
import android.content.Intent
import android.database.sqlite.SQLiteDatabase
import android.os.Bundle
import android.util.Log
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import com.android.volley.AuthFailureError
import com.android.volley.DefaultRetryPolicy
import com.android.volley.NetworkError
import com.android.volley.NoConnectionError
import com.android.volley.ParseError
import com.android.volley.Response
import com.android.volley.ServerError
import com.android.volley.TimeoutError
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest
import net.jaltatec.labeldesignandprint.database.DatabaseHandler
import net.jaltatec.labeldesignandprint.model.Registration
import net.jaltatec.labeldesignandprint.ui.theme.LabelDesignAndPrintTheme
import net.jaltatec.labeldesignandprint.utils.Globals
import net.jaltatec.labeldesignandprint.utils.JavaEncryption
import net.jaltatec.labeldesignandprint.utils.ucaught
import org.json.JSONArray
import org.json.JSONObject

/**
 * Stateless field: the caller owns value and must write the text from onValueChange back to its
 * own state, or typing shows nothing. isPassword masks the text with PasswordVisualTransformation.
 * isLast chooses the keyboard action: Done for the final field and Next for every other one.
 */
@Composable
fun RegistrationTextField(
  hint: String,
  value: String,
  onValueChange: (String) -> Unit,
  keyboardType: KeyboardType = KeyboardType.Text,
  isPassword: Boolean = false,
  isLast: Boolean = false
) {
  OutlinedTextField(
    value = value,
    onValueChange = onValueChange,
    label = { Text(hint) },
    modifier = Modifier
      .fillMaxWidth()
      .padding(vertical = 8.dp),
    visualTransformation = if (isPassword) PasswordVisualTransformation() else VisualTransformation.None,
    keyboardOptions = KeyboardOptions.Default.copy(
      keyboardType = keyboardType,
      imeAction = if (isLast) ImeAction.Done else ImeAction.Next
    )
  )
}


/**
 * The lateinit fields pDialog, database and databaseHandler are set only in onCreate, so
 * postRegisterInfo and emailActivation must not run before onCreate has finished.
 */
class NewRegistrationActivity : ComponentActivity() {
    /**
     * Holds the last array a successful getProductList returned. It stays null until the first
     * success, and each later success replaces it outright.
     */
    var productListJson: JSONArray? = null
    /**
     * Three country names. Each one has its own zone list field below: uaeZone, kuwaitZones and
     * indiaZones.
     */
    val countrys = listOf(
        "India",
        "UAE",
        "Kuwait"
    )

    /**
     * Seven entries that all share the same second argument and differ only in the first argument
     * and the name.
     */
    val uaeZone = listOf<Zone>(
        Zone(
            "3506",
            "221",
            "Abu Dhabi"
        ),
        Zone(
            "3507",
            "221",
            "'Ajman"
        ),
        Zone(
            "3508",
            "221",
            "Al Fujayrah"
        ),
        Zone(
            "3509",
            "221",
            "Ash Shariqah"
        ),
        Zone(
            "3510",
            "221",
            "Dubai"
        ),
        Zone(
            "3511",
            "221",
            "R'as al Khaymah"
        ),
        Zone(
            "3512",
            "221",
            "Umm al Qaywayn"
        )
    )

    /**
     * Five entries that all share the same second argument. Their first arguments run in sequence
     * from 1788 to 1792.
     */
    val kuwaitZones = listOf<Zone>(
        Zone(
            "1788",
            "114",
            "Al Asimah"
        ),
        Zone(
            "1789",
            "114",
            "Al Ahmadi"
        ),
        Zone(
            "1790",
            "114",
            "Al Farwaniyah"
        ),
        Zone(
            "1791",
            "114",
            "Al Jahra"
        ),
        Zone(
            "1792",
            "114",
            "Hawalli"
        )
    )
    /**
     * The one dialog for the whole registration chain. It is shown by postRegisterInfo, has its
     * message changed by emailActivation, and is dismissed by whichever handler ends the chain.
     * getProductList makes its own local dialog, so the two never dismiss each other.
     */
    lateinit var pDialog: ProgressDialog
    /**
     * Thirty-four entries, all with the same second argument. The first arguments run 1475 to 1506
     * in alphabetical order, then two entries follow out of that order with 4231 and 4232. Unlike
     * the other zone lists, this one is a var and can be reassigned.
     */
    var indiaZones = listOf<Zone>(
        Zone("1475", "99", "Andaman and Nicobar Islands"),
        Zone("1476", "99", "Andhra Pradesh"),
        Zone("1477", "99", "Arunachal Pradesh"),
        Zone("1478", "99", "Assam"),
        Zone("1479", "99", "Bihar"),
        Zone("1480", "99", "Chandigarh"),
        Zone("1481", "99", "Dadra and Nagar Haveli"),
        Zone("1482", "99", "Daman and Diu"),
        Zone("1483", "99", "Delhi"),
        Zone("1484", "99", "Goa"),
        Zone("1485", "99", "Gujarat"),
        Zone("1486", "99", "Haryana"),
        Zone("1487", "99", "Himachal Pradesh"),
        Zone("1488", "99", "Jammu and Kashmir"),
        Zone("1489", "99", "Karnataka"),
        Zone("1490", "99", "Kerala"),
        Zone("1491", "99", "Lakshadweep Islands"),
        Zone("1492", "99", "Madhya Pradesh"),
        Zone("1493", "99", "Maharashtra"),
        Zone("1494", "99", "Manipur"),
        Zone("1495", "99", "Meghalaya"),
        Zone("1496", "99", "Mizoram"),
        Zone("1497", "99", "Nagaland"),
        Zone("1498", "99", "Orissa"),
        Zone("1499", "99", "Pondicherry"),
        Zone("1500", "99", "Punjab"),
        Zone("1501", "99", "Rajasthan"),
        Zone("1502", "99", "Sikkim"),
        Zone("1503", "99", "Tamil Nadu"),
        Zone("1504", "99", "Tripura"),
        Zone("1505", "99", "Uttar Pradesh"),
        Zone("1506", "99", "West Bengal"),
        Zone("4231", "99", "Telangana"),
        Zone("4232", "99", "Uttarakhand")
    )

    /**
     * Writable handle opened once in onCreate. Only emailActivation writes to it, through
     * insertRegistration, after a successful account lookup.
     */
    lateinit var database:SQLiteDatabase
    lateinit var databaseHandler: DatabaseHandler

    /**
     * Setup order matters: the database and the dialog are created before setContent, so they are
     * ready before the form on screen can start either request.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        // Sets ucaught as the default handler for uncaught exceptions on every thread in the
        // process, not just this activity. It stays set until another call replaces it.
        Thread.setDefaultUncaughtExceptionHandler(ucaught(this))

        databaseHandler = DatabaseHandler(this)
        database = databaseHandler.writableDatabase
        pDialog = ProgressDialog(this)
        setContent {

            LabelDesignAndPrintTheme {
                // Builds the form and calls it straight away as a composable. The activity passes
                // itself in, and the form content receives it from there.
                NewRegistrationActivityOnCreateLambda(this)()

            }
        }
    }

    /**
     * Back always opens EmailActivationScreen instead of returning to whatever screen came before.
     * finish() makes sure this screen is not left underneath it.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        startActivity(Intent(this,EmailActivationScreen::class.java))
        finish()
    }

    /**
     * Step one of the chain. The form values go unchanged into the POST body, empty strings
     * included, and nothing here validates them. On status "true" only reg_code is passed on to
     * emailActivation, and pDialog is deliberately left showing. On "false" the server's message
     * is shown in a toast.
     */
    fun postRegisterInfo(
        companyName: String,
        firstName: String,
        lastName: String,
        email: String,
        countryId: String,
        zoneId: String,
        productId: String,
        mobile: String,
        address: String,
        city: String,
        password: String
    ) {

        // Writes every field to the app log except password.
        Globals.appLogWrite(
            "postRegisterInfo: " + companyName + " " +
                    firstName + " " + lastName + " " + email + " " + countryId + " " +
                    zoneId + " " + productId + " " + mobile + " " + address + " " + city
        )

        // Non-cancellable, so the user cannot dismiss it with back or an outside tap while a
        // request is in flight. Only the handlers in this class dismiss it.
        pDialog!!.setMessage("Registering...")
        pDialog!!.setCancelable(false)
        pDialog!!.show()

        //creating a request queue
        val requestQueue = Globals.singleRequestQueue(this)
        // A path relative to Globals.app_Lic_Base_URL, which the request constructor prepends.
        val url = "/index.php?route=api/company_detail/registration"
        //sending the request and defining a response handler
        val stringRequest: NewRegistrationActivityPostRegisterInfoStringRequest = object : NewRegistrationActivityPostRegisterInfoStringRequest(
            Globals.app_Lic_Base_URL + url,
            companyName,
            firstName,
            lastName,
            email,
            countryId,
            zoneId,
            productId,
            mobile,
            address,
            city,
            password,
            { response: String ->

                try {

                    Globals.appLogWrite("response : " + response)
                    // A reply that is not JSON, or that lacks "status" or "message", throws here.
                    // The catch below then dismisses the dialog and logs the error, without
                    // showing a toast.
                    val root = JSONObject(response)
                    val status = root.getString("status")
                    val message = root.getString("message")
                    // The status is compared as a string. A value other than "true" or "false"
                    // matches neither branch and leaves pDialog showing.
                    if (status == "true") {
                        // Each getString throws JSONException if its key is missing. So all ten
                        // keys in result must be present before emailActivation is reached.
                        val result = root.getJSONObject("result")
                        val reg_code = result.getString("reg_code")
                        val email = result.getString("email")
                        val product_type = result.getString("product_type")
                        val password = result.getString("password")
                        val name = result.getString("name")
                        val database = result.getString("database")
                        val host_name = result.getString("host_name")
                        val user_name = result.getString("user_name")
                        val dbpassword = result.getString("dbpassword")
                        val license_key = result.getString("license_key")
                        emailActivation(reg_code)

                    } else if (status == "false") {
                        pDialog.dismiss()
                        Toast.makeText(applicationContext, message.toString(), Toast.LENGTH_SHORT)
                            .show()
                    }
                } catch (e: Exception) {
                    Globals.appLogWrite("Exception : " + e)
                    pDialog!!.dismiss()
                    Log.i("TAG", "onResponse: $e")
                }
            }, { volleyError: VolleyError ->
                Globals.appLogWrite("onErrorResponse : " + volleyError)
                pDialog!!.dismiss()
                // The order of these checks matters: in Volley, NoConnectionError is a subclass of
                // NetworkError. Testing NetworkError first would still catch it, but the timeout
                // case must stay in the first branch to get the same message.
                if (volleyError is TimeoutError || volleyError is NoConnectionError) {
                    Toast.makeText(
                        applicationContext,
                        "Network not available",
                        Toast.LENGTH_SHORT
                    ).show()
                } else if (volleyError is AuthFailureError) {
                    Toast.makeText(
                        applicationContext,
                        "Authentication issue",
                        Toast.LENGTH_SHORT
                    ).show()
                } else if (volleyError is ServerError) {
                    Toast.makeText(
                        applicationContext,
                        "Server not available",
                        Toast.LENGTH_SHORT
                    ).show()
                } else if (volleyError is NetworkError) {
                    Toast.makeText(
                        applicationContext,
                        "Network not available",
                        Toast.LENGTH_SHORT
                    ).show()
                } else if (volleyError is ParseError) { }
                pDialog!!.dismiss()
            }) {

        }

        // A 100000 ms (100 s) socket timeout, 0 retries so exactly one attempt, and a backoff
        // multiplier of 0f, so the timeout never grows.
        stringRequest.setRetryPolicy(
            DefaultRetryPolicy(
                100000,
                0,
                0f
            )
        )
        requestQueue.add(stringRequest)
    }
    /**
     * Step two of the chain. It posts the activation code to get_detail and reads about
     * thirty-five string keys from result; a missing key throws into the catch. On status "true"
     * it stores a Registration and moves to LoginActivity. Any other status shows the raw reply
     * text in a long toast.
     */
    private fun emailActivation(activationCode: String) {
        // runOnUiThread runs the block at once when already on the main thread, and posts it
        // otherwise. That way the dialog is only touched from the UI thread.
        runOnUiThread {
            pDialog.setMessage("getting account details")
        }
        //creating a request queue
        val requestQueue = Globals.singleRequestQueue(this)
        //sending the request and defining a response handler
        val server_url = Globals.app_Lic_Base_URL + "/index.php?route=api/license_product_3/get_detail"
        val stringRequest: EmailActivationStringRequest
        stringRequest = object : EmailActivationStringRequest(
            server_url,
            activationCode, Response.Listener { response: String ->
                try {
                    Globals.appLogWrite("response : $response")

                    val root = JSONObject(response)
                    val status = root.getString("status")
                    if (status == "true") {
                        val result = root.getJSONObject("result")
                        val registration_code = result.getString("registration_code")
                        val is_cloud = result.getString("is_cloud")
                        val product_name = result.getString("product_name")
                        val product_type = result.getString("product_type")
                        val lic_product_id = result.getString("lic_product_id")
                        val customer_id = result.getString("customer_id")
                        val name = result.getString("name")
                        val company_name = result.getString("company_name")
                        val email = result.getString("email")
                        val phone = result.getString("phone")
                        val country_id = result.getString("country_id")
                        val password = result.getString("password")
                        val expiry_date = result.getString("expiry_date")
                        val total_device = result.getString("total_device")
                        val version_type = result.getString("version_type")
                        val license_key = result.getString("license_key")
                        val lic_code = result.getString("lic_code")
                        val city = result.getString("city")
                        val zone = result.getString("zone")
                        val zone_id = result.getString("zone_id")
                        val iso_code_2 = result.getString("iso_code_2")
                        val country = result.getString("country")
                        val address = result.getString("address")
                        val image = result.getString("image")
                        val site_name = result.getString("site_name")
                        val currency_symbol = result.getString("currency_symbol")
                        val currency_place = result.getString("currency_place")
                        val decimal_place = result.getString("decimal_place")
                        val scale = result.getString("scale")
                        val hostname = result.getString("hostname")
                        val username = result.getString("username")
                        val db_password = result.getString("db_password")
                        val database = result.getString("database")
                        val port = result.getString("port")
                        val accessUrl = result.getString("access_url")
                        var accessUrl1 = "$accessUrl/Supertime/Supertime_fapi"

                        var java_key = JavaEncryption()
                        // The expiry date is encrypted with Globals.key, and only the encrypted
                        // form is stored in Registration, in the slot where the plain expiry_date
                        // would go.
                        var encryptex = java_key.encrypt(expiry_date, Globals.key)
                        // The arguments are all positional Strings, so swapping two of them still
                        // compiles but stores the values under the wrong fields. Inside these
                        // listener lambdas, `this` is the activity, not the request: the lambdas
                        // are constructor arguments outside the object body.
                        var reg_model = Registration(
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
                            hostname,
                            username,
                            db_password,
                            database,
                            port,
                            password,
                            encryptex,
                            total_device,
                            version_type,
                            license_key,
                            lic_code,
                            city,
                            zone,
                            zone_id,
                            iso_code_2,
                            country,
                            address,
                            image,
                            site_name,
                            currency_symbol,
                            currency_place,
                            decimal_place,
                            scale,
                            this
                        )
                        // Qualified because the local val database, a String read from the reply,
                        // shadows the activity's SQLiteDatabase field.
                        reg_model.insertRegistration(this@NewRegistrationActivity.database)

                        // Success path: dismiss, toast, start LoginActivity, then finish, so that
                        // back from the login screen does not come back here.
                        pDialog.dismiss()
                        Toast.makeText(this, "Registration Successful", Toast.LENGTH_SHORT).show()
                        startActivity(Intent(this,LoginActivity::class.java))
                        finish()
                    } else {
                        runOnUiThread {
                            pDialog.dismiss()
                            // Shows the whole raw response string, not just a message field.
                            Toast.makeText(this, "" + response, Toast.LENGTH_LONG).show()
                        }

                    }
                } catch (e: Exception) {
                    Globals.appLogWrite("Exception : $e")
                    e.printStackTrace()
                    // Any exception from the try lands here, including one from the JSON parsing,
                    // encrypt or insertRegistration. The dialog is then dismissed without showing
                    // any toast.
                    pDialog.dismiss()
                }
            }, Response.ErrorListener { volleyError: VolleyError ->
                Globals.appLogWrite("onErrorResponse : $volleyError")
                runOnUiThread {
                    Log.i(TAG, "run: " + volleyError)
                    runOnUiThread {

                        Toast.makeText(this, "" + volleyError, Toast.LENGTH_LONG)
                            .show()

                    }

                    // Dismisses only if the dialog is still up, because an earlier handler may
                    // already have closed it.
                    if (pDialog != null && pDialog.isShowing) {
                        pDialog.dismiss()
                    }
                }
            }) {
        }
        // Same single-attempt, 100-second policy as the registration request, so the chain can
        // wait up to about 200 seconds in all.
        stringRequest.setRetryPolicy(
            DefaultRetryPolicy(
                100000,
                0,
                0f
            )
        )
        requestQueue.add(stringRequest)
    }
    /**
     * Posts country_id and reports back through callbacks instead of a return value. On status
     * "true" the result array is stored in productListJson and passed to onResponse. Every other
     * outcome calls error(). If onResponse itself throws, the catch below also calls error(), so
     * both callbacks can run for one request.
     */
    fun getProductList(
        countryId: String,
        onResponse: (JSONArray) -> Unit,
        error: () -> Unit
    ) {
        val requestQueue = Globals.singleRequestQueue(this)
        // A local dialog that shadows the activity's pDialog. A product lookup therefore never
        // closes the registration dialog.
        var pDialog = ProgressDialog(this)
        pDialog.setMessage("get product list")
        pDialog.setCancelable(false)
        pDialog.show()

        val server_url =
            Globals.app_Lic_Base_URL + "/index.php?route=api/company_detail/get_license_product"
        Globals.appLogWrite("server_url : $server_url")

        // An anonymous StringRequest subclass, used only to override getParams and supply the POST
        // body.
        val stringRequest = object : StringRequest(Method.POST, server_url,
            Response.Listener<String?> { response ->
                try {

                    Globals.appLogWrite("response : $response")
                    val root = JSONObject(response)
                    val status = root.getString("status")
                    val message = root.getString("message")
                    // Dismissed before onResponse runs, so the callback can show its own UI
                    // without the dialog on top.
                    if (status == "true") {
                        pDialog.dismiss()
                        val result = root.getJSONArray("result")
                        productListJson = result
                        onResponse(result)
                    } else {
                        pDialog.dismiss()
                        // Shows the server's message. The message key is read before the branch,
                        // so a reply without it throws into the catch instead.
                        Toast.makeText(applicationContext, message, Toast.LENGTH_SHORT).show()
                        error()
                    }
                } catch (e: Exception) {
                    pDialog.dismiss()
                    Toast.makeText(
                        applicationContext,
                        e.toString(),
                        Toast.LENGTH_SHORT
                    ).show()
                    Log.i("TAG", "onResponse: ")
                    Globals.appLogWrite("Exception : $e")
                    error()
                }
            },
            Response.ErrorListener { volleyError ->
                Globals.appLogWrite("onErrorResponse : $volleyError")
                if (volleyError is TimeoutError || volleyError is NoConnectionError) {
                    Toast.makeText(
                        applicationContext, "Network not available",
                        Toast.LENGTH_SHORT
                    ).show()
                } else if (volleyError is AuthFailureError) {
                    Toast.makeText(
                        applicationContext, "Authentication issue",
                        Toast.LENGTH_SHORT
                    ).show()
                } else if (volleyError is ServerError) {
                    Toast.makeText(
                        applicationContext, "Server not available",
                        Toast.LENGTH_SHORT
                    ).show()
                } else if (volleyError is NetworkError) {
                    Toast.makeText(
                        applicationContext,
                        "Network not available",
                        Toast.LENGTH_SHORT
                    ).show()
                } else if (volleyError is ParseError) {
                    Toast.makeText(applicationContext, "Parse Error", Toast.LENGTH_SHORT)
                        .show()
                }

                // error() runs before the dismiss, so the dialog is still visible while the
                // callback runs.
                error()
                pDialog.dismiss()
            }) {

            // Volley form-encodes this map as the POST body. Here it holds only country_id,
            // exactly as passed in.
            @Throws(AuthFailureError::class)
            override fun getParams(): MutableMap<String, String> {
                val params = HashMap<String, String>()
                params["country_id"] = countryId

                return params
            }
        }
        requestQueue.add(stringRequest)
    }
}
