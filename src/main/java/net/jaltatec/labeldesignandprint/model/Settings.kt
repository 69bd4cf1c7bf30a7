package net.jaltatec.labeldesignandprint.model

import android.content.Context
import android.net.Uri
import android.os.Build
import android.widget.Toast
import com.android.volley.AuthFailureError
import com.android.volley.NetworkError
import com.android.volley.ParseError
import com.android.volley.Response
import com.android.volley.ServerError
import com.android.volley.TimeoutError
import com.android.volley.toolbox.StringRequest
import net.jaltatec.labeldesignandprint.utils.Globals

/**
 * Printer and API configuration kept in the private "Settings" preferences file; every field
 * defaults to empty.
 */
class Settings(
    var printerType: String = "",
    var api: String = "",
    var apiType: String = "",
    var parameterList: Map<String, String> = emptyMap(),
    var authkey: String = ""
) {
    companion object {
        fun save(context: Context, settings: Settings) {
            val sharedPreferences = context.getSharedPreferences("Settings", Context.MODE_PRIVATE)
            val editor = sharedPreferences.edit()

            editor.putString("printerType", settings.printerType)
            editor.putString("api", settings.api)
            editor.putString("apiType", settings.apiType)
            editor.putString("authkey", settings.authkey)

            // Convert the parameterList to a string
            val parameterListString =
                settings.parameterList.entries.joinToString(",") { "${Uri.encode(it.key)}:${Uri.encode(it.value)}" }
            // Stored as "key:value" pairs joined by commas, e.g. {a=1, b=2} becomes "a:1,b:2".
            // Keys and values are URI-encoded, so a ',' or ':' in them is stored as %2C or %3A.
            editor.putString("parameterList", parameterListString)

            // apply() updates the in-memory preferences at once and writes to disk in the
            // background, so a load() straight after sees the new values.
            editor.apply()
        }

        fun load(context: Context): Settings {
            val sharedPreferences = context.getSharedPreferences("Settings", Context.MODE_PRIVATE)
            var printerType: String = sharedPreferences.getString("printerType", "") ?: ""
            // An empty printer type falls back by device model: only the model "PDA" gets
            // "PPT8523". The fallback is not saved back.
            if (printerType == "") {
                Globals.appLogWrite(Build.MODEL)
                if (Build.MODEL == "PDA") {
                    printerType = "PPT8523"
                }

            }

            val api = sharedPreferences.getString("api", "") ?: ""
            val apiType = sharedPreferences.getString("apiType", "") ?: ""
            val authKey = sharedPreferences.getString("authkey", "") ?: ""

            // Load the parameterList string and convert it back to a map
            val parameterListString = sharedPreferences.getString("parameterList", "") ?: ""
            // Each entry needs a ':', or parts[1] throws. A repeated key keeps its last value.
            val parameterList = if (parameterListString.isNotEmpty()) {
                parameterListString.split(",").map {
                    val parts = it.split(":")
                    Uri.decode(parts[0]) to Uri.decode(parts[1])
                }.toMap()
            } else {
                emptyMap()
            }

            return Settings(printerType, api, apiType, parameterList, authKey)
        }


        /**
         * Settings are reloaded on every call. The callback gets the response body on success and
         * null on any Volley error.
         */
        fun callApi(context: Context, callback: (String?) -> Unit) {
           val settings= load(context)

            // Instantiate the RequestQueue.
            val queue = Globals.singleRequestQueue(context)

            // Request a string response from the provided URL.
            val stringRequest = object : StringRequest(
                if (settings.apiType == "GET") Method.GET else Method.POST,
                // A GET carries the saved parameters as its query string.
                if (settings.apiType == "GET") Uri.parse(settings.api).buildUpon().apply { settings.parameterList.forEach { appendQueryParameter(it.key, it.value) } }.build().toString() else settings.api,
                Response.Listener<String> { response ->
                    try {
                        Globals.appLogWrite(response)
                        callback(response)
                    } catch (e: Exception) {
                        // A callback that throws is caught here and shown as a toast; it is not
                        // called again.
                        Toast.makeText(context, "Error processing response: $e", Toast.LENGTH_SHORT).show()
                    }
                },
                Response.ErrorListener { error ->
                    Globals.appLogWrite(error.toString())
                    println("Error: ${error.message}")
                    val errorMsg = when (error) {
                        is NetworkError -> "Network error occurred"
                        is ServerError -> "Server error occurred"
                        is AuthFailureError -> "Authentication failure occurred"
                        is ParseError -> "Parse error occurred"
                        is TimeoutError -> "Timeout occurred"
                        else -> "Unknown error occurred"
                    }
                    Toast.makeText(context, "callApi: $errorMsg", Toast.LENGTH_SHORT).show()
                    callback(null)
                }) {
                override fun getHeaders(): MutableMap<String, String> {
                    val headers = HashMap<String, String>()
                    if (settings.authkey.isNotEmpty()) {
                        // The Authorization header is sent only when an auth key is stored.
                        headers["Authorization"] = "Bearer ${settings.authkey}"
                    }
                    return headers
                }

                override fun getParams(): Map<String, String> {
                    // Volley sends these as a form body only for POST; a GET has them in its URL.
                    return settings.parameterList;
                }
            }

            // Add the request to the RequestQueue.
            queue.add(stringRequest);
        }
    }
}
