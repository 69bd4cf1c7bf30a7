/*
 * Builds the license-check POST that LoginActivity.postDeviceCheckLicense sends. The caller's
 * registration code and license customer id go out as form fields alongside the four system codes
 * from Globals.
 */
package net.jaltatec.labeldesignandprint

import com.android.volley.AuthFailureError
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import net.jaltatec.labeldesignandprint.utils.Globals

class PostDeviceCheckLicenseRequest(
    url: String,
    private val registrationCode: String,
    private val licenseCustomerId: String,
    listener: Response.Listener<String>,
    errorListener: Response.ErrorListener
) : StringRequest(Request.Method.POST, url, listener, errorListener) {

    /**
     * Volley calls this to form-encode the POST body. The map is printed and written to the app
     * log before it is returned.
     */
    @Throws(AuthFailureError::class)
    override fun getParams(): Map<String, String> {
        val params = mapOf(
            "lic_code" to registrationCode,
            "sys_code_1" to Globals.system_code_1,
            "sys_code_2" to Globals.system_code_2,
            "sys_code_3" to Globals.system_code_3,
            "sys_code_4" to Globals.system_code_4,
            "lic_customer_license_id" to licenseCustomerId
        )
        println("params: $params")
        Globals.appLogWrite(params.toString())
        return params
    }
}
