/*
 * Activates the app from an email address and a registration code. A Compose form collects both
 * values and copies them into activity fields. The Activate button then posts the code to the
 * license server with Volley. On a positive answer, the returned license and customer record is
 * matched against the entered email, stored in the local SQLite database through Registration, and
 * the user is sent on to LoginActivity. The writable database is opened in onCreate before any
 * request can run. A progress dialog that cannot be cancelled blocks the screen until a response
 * path dismisses it.
 */
package net.jaltatec.labeldesignandprint

import android.app.ProgressDialog
import android.content.Intent
import android.database.sqlite.SQLiteDatabase
import android.os.Bundle
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import net.jaltatec.labeldesignandprint.database.DatabaseHandler
import net.jaltatec.labeldesignandprint.model.Registration
import net.jaltatec.labeldesignandprint.ui.theme.LabelDesignAndPrintTheme
import net.jaltatec.labeldesignandprint.utils.Globals
import net.jaltatec.labeldesignandprint.utils.JavaEncryption
import net.jaltatec.labeldesignandprint.utils.ucaught
import org.json.JSONObject

/**
 * Single-screen activity: all its work starts either in onCreate or in the button's call to
 * emailActivation.
 */
class EmailActivationScreen : ComponentActivity() {

    /**
     * The two values are copies of the Compose text state, kept as plain fields so that
     * emailActivation and getParams, which are not composable, can read what the user last typed.
     */
    private var email_value = ""
    private var reg_code_value = ""
    /**
     * Both are set in onCreate, which always runs before the button can be pressed. So
     * emailActivation never meets them uninitialised.
     */
    lateinit var databaseHandler: DatabaseHandler
    lateinit var database: SQLiteDatabase

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        // Replaces the process-wide default uncaught-exception handler with one built around this
        // activity, each time the screen is created.
        Thread.setDefaultUncaughtExceptionHandler(ucaught(this@EmailActivationScreen))
        // Read once here; it is shown as text in the bottom-right corner of the screen.
        val app_version = applicationContext
            .packageManager
            .getPackageInfo(applicationContext.packageName, 0).versionName
        databaseHandler = DatabaseHandler(this@EmailActivationScreen)
        // The writable handle opened here is the one the successful response passes to
        // insertRegistration.
        database = databaseHandler.writableDatabase
        setContent {
            LabelDesignAndPrintTheme {
                // remember keeps the typed text across recompositions. Each change is also copied
                // into email_value or reg_code_value by the fields' onValueChange handlers.
                var email by remember {
                    mutableStateOf("")
                }
                var regCode by remember {
                    mutableStateOf("")
                }
                // The background runs a linear gradient from the theme's surface colour to a fixed
                // dark blue, drawn behind the whole scaffold.
                Scaffold(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(
                            brush = Brush.linearGradient(
                                colors = listOf(
                                    MaterialTheme.colorScheme.surface,
                                    Color(0xFF0B182B)
                                )
                            )
                        )
                ) { innerPadding ->
                    Box(modifier = Modifier.padding(innerPadding)) {
                        // The form scrolls vertically, so the logo, texts, fields and button stay
                        // reachable on short screens or with the keyboard open.
                        Column(
                            modifier = Modifier
                                .fillMaxSize()
                                .verticalScroll(rememberScrollState())
                                .padding(top = 20.dp),
                            horizontalAlignment = Alignment.Start
                        ) {
                            // A fixed 150 by 150 dp logo, cropped to fill its box and centred even
                            // though the column aligns its children to the start.
                            Image(
                                painter = painterResource(id = R.drawable.app_logo),
                                contentDescription = null,
                                modifier = Modifier
                                    .width(150.dp)
                                    .height(150.dp)
                                    .align(Alignment.CenterHorizontally)
                                    .padding(top = 10.dp),
                                contentScale = ContentScale.Crop
                            )
                            // The heading is split across Text calls so that only the product name
                            // takes the primary colour.
                            Column(
                                modifier = Modifier
                                    .padding(horizontal = 20.dp, vertical = 20.dp)
                                    .fillMaxWidth(),
                                horizontalAlignment = Alignment.Start
                            )
                            {
                                Text(
                                    text = stringResource(R.string.welcome_bac),
                                    fontSize = 28.sp,
                                    fontFamily = FontFamily(Font(R.font.lexend_regular))
                                )
                                Row(verticalAlignment = Alignment.Top) {
                                    Text(
                                        text = "to", fontSize = 28.sp,
                                        fontFamily = FontFamily(Font(R.font.lexend_regular))
                                    )
                                    Text(
                                        text = " Label Design & Print",
                                        color = MaterialTheme.colorScheme.primary, fontSize = 28.sp,
                                        fontFamily = FontFamily(Font(R.font.lexend_regular))
                                    )
                                }
                                Text(
                                    text = stringResource(R.string.hello_there),
                                    modifier = Modifier.padding(top = 10.dp),
                                    color = Color(0xFFACAFB5),
                                    fontSize = 14.sp,
                                    fontFamily = FontFamily(Font(R.font.lexend_light)),
                                    lineHeight = 18.sp
                                )
                            }

                            // Every edit updates the remembered state, which redraws the field,
                            // and email_value, which the activation check later trims and
                            // lowercases.
                            OutlinedTextField(
                                value = email,
                                onValueChange = { email = it
                                                email_value = email },
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(horizontal = 20.dp, vertical = 25.dp),
                                textStyle = TextStyle(
                                    fontSize = 18.sp,
                                    fontFamily = FontFamily(Font(R.font.lexend_light))
                                ),
                                label = { Text("Email Address") },
                                leadingIcon = {
                                    Icon(
                                        painter = painterResource(id = R.drawable.mail_icon),
                                        contentDescription = null,
                                        tint = Color.DarkGray
                                    )
                                },
                                keyboardOptions = KeyboardOptions(
                                    keyboardType = KeyboardType.Email,
                                    imeAction = ImeAction.Next
                                )
                            )
                            // KeyboardType.Number only picks the on-screen keypad; onValueChange
                            // still accepts any text that arrives. No keyboard action is attached
                            // here, so activation starts only from the button.
                            OutlinedTextField(
                                value = regCode,
                                onValueChange = { regCode = it
                                    reg_code_value = regCode },
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(horizontal = 20.dp, vertical = 25.dp),
                                textStyle = TextStyle(
                                    fontSize = 18.sp,
                                    fontFamily = FontFamily(Font(R.font.lexend_light))
                                ),
                                label = { Text("Registration Code") },
                                leadingIcon = {
                                    Icon(
                                        painter = painterResource(id = R.drawable.key_icon),
                                        contentDescription = null,
                                        tint = Color.DarkGray
                                    )
                                },
                                keyboardOptions = KeyboardOptions(
                                    keyboardType = KeyboardType.Number,
                                    imeAction = ImeAction.Done
                                )
                            )


                            // Each press starts a new request with its own progress dialog.
                            // Because that dialog cannot be cancelled, it blocks further presses
                            // until it is dismissed.
                            Button(
                                onClick = {
                                    emailActivation()
                                },
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(
                                        horizontal = 20.dp,
                                        vertical = 40.dp
                                    )
                                    .height(60.dp),
                                contentPadding = PaddingValues(5.dp)
                            ) {
                                Text(
                                    text = "Activate",
                                    fontSize = 20.sp, fontFamily = FontFamily(Font(R.font.lexend_light))
                                )
                            }

                            // Lets a user who has no account leave this screen for the
                            // registration flow.
                            Row(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(horizontal = 20.dp, vertical = 40.dp),
                                horizontalArrangement = Arrangement.Center
                            ) {
                                Text(
                                    text = stringResource(R.string.donthaveac),
                                    fontSize = 16.sp, fontFamily = FontFamily(Font(R.font.lexend_light))
                                )
                                Spacer(modifier = Modifier.width(5.dp))
                                Text(
                                    text = stringResource(R.string.register),
                                    modifier = Modifier.clickable {
                                        startActivity(
                                            Intent(
                                                this@EmailActivationScreen,
                                                NewRegistrationActivity::class.java
                                            )
                                        )
                                        // Finishing removes this screen from the back stack, so
                                        // Back from the registration screen does not return here.
                                        finish()
                                    },
                                    color = MaterialTheme.colorScheme.primary,
                                    fontSize = 16.sp,
                                    fontWeight = FontWeight.Bold,
                                    fontFamily = FontFamily(Font(R.font.lexend_light))
                                )


                            }

                        }
                        // Placed in the Box rather than the scrolling column, so it stays pinned
                        // to the bottom-right corner on top of the form.
                        Text(
                            text = "" + app_version,
                            modifier = Modifier
                                .align(Alignment.BottomEnd)
                                .padding(start = 20.dp, top = 0.dp, end = 5.dp, bottom = 20.dp),
                            fontSize = 16.sp, fontFamily = FontFamily(Font(R.font.lexend_light))
                        )
                    }

                }


            }
        }
    }


    /**
     * Sends only the registration code and the product id (see getParams). The email is never
     * sent; it is checked on the device against the email the server returns. Every outcome
     * dismisses the progress dialog: a match stores the record and opens login, while a mismatch,
     * a false status, a parse error or a network error leaves the user on this screen.
     */
    private fun emailActivation()
    {
        var progressDialog = ProgressDialog(this)
        progressDialog.setMessage("Activating...")
        // Not cancellable, so Back cannot hide it while the request is in flight. The listeners
        // below are the only place it is dismissed.
        progressDialog.setCancelable(false);
        progressDialog.show();

        // The request queue comes from Globals; the request built below is added to it at the end
        // of this method.
        val que: RequestQueue = Globals.singleRequestQueue(this)
        val url =
              Globals.app_Lic_Base_URL + "/index.php?route=api/license_product_3/get_detail"
        Globals.appLogWrite("\n\n server url  : " + url)
        // The listener lambdas are constructor arguments, so inside them this refers to the
        // activity. That is why Toast, startActivity and Intent can use it directly.
        val stringRequest: StringRequest = object : StringRequest(Method.POST,
            url, Response.Listener<String?> { response ->

                try {

                    // the response carries passwords and license keys, so only its size is logged
                    Globals.appLogWrite("\n\n server response  : " + (response?.length ?: 0) + " chars")
                    // A body that is not a JSON object makes this throw, and that lands in the
                    // catch below.
                    val jsonObject = JSONObject(response)
                    val status = jsonObject.getString("status")

                    // JSONObject.getString also turns a JSON boolean into its text. So the branch
                    // is taken whether the server sends true or the string "true".
                    if (status == "true"){

                        // Every key read below must be present: one missing key throws, nothing is
                        // stored, and the catch shows the exception text instead.
                        val Jresult = jsonObject.getJSONObject("result")
                        val registration_code = Jresult.getString("registration_code")
                        val is_cloud = Jresult.getString("is_cloud")
                        val product_name = Jresult.getString("product_name")
                        val product_type = Jresult.getString("product_type")
                        val lic_product_id = Jresult.getString("lic_product_id")
                        val customer_id = Jresult.getString("customer_id")
                        val name = Jresult.getString("name")
                        val company_name = Jresult.getString("company_name")
                        val email = Jresult.getString("email")
                        val phone = Jresult.getString("phone")
                        val country_id = Jresult.getString("country_id")
                        val customer_password = Jresult.getString("password")
                        val expiry_date = Jresult.getString("expiry_date")
                        val total_device = Jresult.getString("total_device")
                        val version_type = Jresult.getString("version_type")
                        val license_key = Jresult.getString("license_key")
                        val lic_code = Jresult.getString("lic_code")
                        val city = Jresult.getString("city")
                        val zone = Jresult.getString("zone")
                        val zone_id = Jresult.getString("zone_id")
                        val iso_code_2 = Jresult.getString("iso_code_2")
                        val country = Jresult.getString("country")
                        val addressStr = Jresult.getString("address")
                        val image = Jresult.getString("image")
                        val site_name = Jresult.getString("site_name")
                        val currency_symbol = Jresult.getString("currency_symbol")
                        val currency_place = Jresult.getString("currency_place")
                        val decimal_place = Jresult.getString("decimal_place")
                        val scale = Jresult.getString("scale")
                        val hostname = Jresult.getString("hostname")
                        val username = Jresult.getString("username")
                        val db_password = Jresult.getString("db_password")
                        val database = Jresult.getString("database")
                        val port = Jresult.getString("port")
                        Jresult.getString("access_url")

                        if (email.lowercase() == email_value.lowercase().trim()) {

                            // The value passed right after the plain customer_password is
                            // expiry_date encrypted with Globals.key.
                            val customer_password_encyp = JavaEncryption().encrypt(expiry_date,
                                Globals.key)
                            // Arguments are positional and must follow the Registration
                            // constructor's order. Here database is the local string read from the
                            // response, while this.database is the activity's SQLiteDatabase
                            // field, which the local name would otherwise hide.
                            Registration(registration_code,is_cloud,product_name,product_type,lic_product_id,customer_id,name,company_name,
                                email,phone,country_id,hostname,username,db_password, database ,  port,  customer_password,customer_password_encyp,total_device ,
                                version_type, license_key,  lic_code , city ,  zone ,  zone_id ,  iso_code_2 ,  country ,  addressStr ,  image ,  site_name ,
                                currency_symbol ,  currency_place ,  decimal_place , scale,this).insertRegistration(this.database)


                            // The dialog is dismissed before leaving for LoginActivity. Finishing
                            // right after startActivity keeps this activation screen off the back
                            // stack.
                            runOnUiThread {
                                progressDialog.dismiss()
                            }
                            startActivity(Intent(this, LoginActivity::class.java))
                            finish()

                        } else {
                            // A mismatch stores nothing and keeps both fields as typed, so the
                            // user can correct the email and press Activate again.
                            runOnUiThread {
                                progressDialog.dismiss()
                                Toast.makeText(this, "Wrong Email! Please check.", Toast.LENGTH_SHORT).show()
                            }

                        }

                    } else {

                        // For a false status, the server's message field is shown as a toast and
                        // written to the app log.
                        runOnUiThread {

                            progressDialog.dismiss()
                            val message = jsonObject.getString("message")
                            Toast.makeText(this, "" + message, Toast.LENGTH_SHORT).show()
                            Globals.appLogWrite(message)

                        }

                    }

                } catch (e: Exception) {
                    // Catches malformed JSON, missing keys and any failure inside Registration or
                    // insertRegistration. The user sees the exception text and stays on this
                    // screen.
                    e.printStackTrace()
                    runOnUiThread {
                        progressDialog.dismiss()
                        Toast.makeText(this, "" + e.toString(), Toast.LENGTH_SHORT).show()
                        Globals.appLogWrite("" + e.toString())
                    }
                }

        }, Response.ErrorListener { error ->

            runOnUiThread {
                // Network or HTTP failures only dismiss the dialog and write the error to the app
                // log. No toast is shown, so the user gets no message on screen.
                progressDialog.dismiss()
                Globals.appLogWrite("\n\n server Error response  : " + error) }

        })
        {
            // Volley sends these pairs as form-encoded POST parameters. The code is trimmed first,
            // so a code pasted with spaces around it (such as " 1234 ") goes out as "1234".
            override fun getParams(): Map<String, String> {
                return mapOf(
                    "lic_code" to reg_code_value.trim(),
                    "master_product_id" to Globals.master_product_id
                )
            }
        }
        // The request is sent once it is added to the queue. The listeners above run when it
        // completes, possibly after this method has returned.
        que.add(stringRequest)
    }
}
