/*
 * Builds the device-login POST that LoginActivity.postDeviceInfo sends. The caller's email,
 * password and license fields go out as form fields alongside the system codes from Globals.
 */
package net.jaltatec.labeldesignandprint

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import net.jaltatec.labeldesignandprint.utils.Globals

class PostDeviceInfoRequest(
    url: String,
    private val email: String,
    private val password: String,
    private val isUse: String,
    private val masterProductId: String,
    private val licCustomerLicenseid: String,
    private val registrationCode: String,
    private val defaultLogout: String,
    listener: Response.Listener<String>,
    errorListener: Response.ErrorListener
) : StringRequest(Request.Method.POST, url, listener, errorListener) {

    /**
     * Volley form-encodes the returned map as the POST body. device_code and sys_code_1 both carry
     * Globals.system_code_1.
     */
    override fun getParams(): Map<String, String> {
        val params = mapOf(
            "email" to email,
            "password" to password,
            "is_use" to isUse,
            "master_product_id" to masterProductId,
            "lic_customer_license_id" to licCustomerLicenseid,
            "device_code" to Globals.system_code_1,
            "sys_code_1" to Globals.system_code_1,
            "sys_code_2" to Globals.system_code_2,
            "sys_code_3" to Globals.system_code_3,
            "sys_code_4" to Globals.system_code_4,
            "reg_code" to registrationCode,
            "default_logout" to defaultLogout

        )
        // Keep the password out of console output and the app log
        val loggedParams = params + ("password" to "***")
        // A map plus with an existing key replaces that entry, so only loggedParams shows the
        // mask. params, which is returned and sent, keeps the real password.
        println("params: $loggedParams")
        Globals.appLogWrite("Login params $loggedParams")
        return params
    }
}
