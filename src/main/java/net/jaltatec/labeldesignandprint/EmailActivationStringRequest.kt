/*
 * Volley POST request whose form body carries regCode under lic_code and the global
 * master_product_id. Volley calls getParams when it builds the body, and replies go to the given
 * listeners.
 */
package net.jaltatec.labeldesignandprint

import com.android.volley.AuthFailureError
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest

import java.util.HashMap

import net.jaltatec.labeldesignandprint.utils.Globals

open class EmailActivationStringRequest(
    url: String,
    private val regCode: String?,
    listener: Response.Listener<String>?,
    errorListener: Response.ErrorListener?
) : StringRequest(Request.Method.POST, url, listener, errorListener) {
    @Throws(AuthFailureError::class)
    override fun getParams(): Map<String, String?> {
        val params: MutableMap<String, String?> = HashMap()
        params["lic_code"] = regCode
        params["master_product_id"] = Globals.Companion.master_product_id

        // Prints the whole parameter map, regCode included, to standard output on each call.
        println("params$params")
        return params
    }
}
