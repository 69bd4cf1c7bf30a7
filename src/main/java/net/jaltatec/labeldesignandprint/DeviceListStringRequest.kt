/*
 * Volley POST that sends one registration code as a form field. The server's raw reply text goes
 * to listener, and a failure goes to errorListener.
 */
package net.jaltatec.labeldesignandprint

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import net.jaltatec.labeldesignandprint.utils.Globals

/**
 * POST asking the licence server for the devices of a registration; the form body comes from
 * getParams.
 */
class DeviceListStringRequest(
    url: String,
    private val registrationCode: String,
    listener: Response.Listener<String>,
    errorListener: Response.ErrorListener
) : StringRequest(Request.Method.POST, url, listener, errorListener) {

    /**
     * Volley calls this when it builds the form body, so each call writes the code to the app log.
     */
    override fun getParams(): Map<String, String> {
        val params = mapOf(
            "lic_code" to registrationCode
        )
        Globals.appLogWrite("Device list params $params")
        return params
    }
}
