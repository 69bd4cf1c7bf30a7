/*
 * Volley POST that asks for one device of a registration to be logged out. It sends the
 * registration code with the device's id and code as form fields. The reply text goes to listener,
 * and a failure goes to errorListener.
 */
package net.jaltatec.labeldesignandprint

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import net.jaltatec.labeldesignandprint.utils.DeviceItem
import net.jaltatec.labeldesignandprint.utils.Globals

/**
 * POST asking the licence server to log one device of the registration out; the form body comes
 * from getParams.
 */
class LogOutDeviceStringRequest(
    url: String,
    private val registrationCode: String,
    private val device: DeviceItem,
    listener: Response.Listener<String>,
    errorListener: Response.ErrorListener
) : StringRequest(Request.Method.POST, url, listener, errorListener) {

    override fun getParams(): Map<String, String> {
        val params = mapOf(
            "reg_code" to registrationCode,
            "lic_customer_license_id" to device.deviceId,
            "device_code" to device.deviceCode
        )
        // Logged each time Volley builds the body.
        Globals.appLogWrite("Device logout params $params")
        return params
    }
}
