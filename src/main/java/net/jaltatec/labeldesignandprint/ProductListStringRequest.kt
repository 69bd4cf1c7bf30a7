/*
 * Volley POST request for a product list. Its getParams sends the global master_product_id and the
 * given country_id as form fields, and replies go to the given listeners.
 */
package net.jaltatec.labeldesignandprint

import com.android.volley.AuthFailureError
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest

import java.util.HashMap

import net.jaltatec.labeldesignandprint.utils.Globals

class ProductListStringRequest(
    url: String?,
    private val countryId: String?,
    listener: Response.Listener<String?>?,
    errorListener: Response.ErrorListener?
) : StringRequest(Request.Method.POST, url, listener, errorListener) {
    @Throws(AuthFailureError::class)
    override fun getParams(): Map<String, String?> {
        val params: MutableMap<String, String?> = HashMap()
        params["master_product_id"] = Globals.Companion.master_product_id
        params["country_id"] = countryId
        // Logs the parameter map through the app's log writer each time Volley asks for the body.
        Globals.Companion.appLogWrite("params$params")
        return params
    }
}
