/*
 * A Volley POST request that carries the registration form. The constructor captures eleven field
 * values, and getParams returns them under the server's key names. Volley form-encodes that map
 * into the request body. Replies and failures go to the listeners passed in, and the class is open
 * so that postRegisterInfo can create it as an object expression.
 */
package net.jaltatec.labeldesignandprint

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest

import java.util.HashMap

open class NewRegistrationActivityPostRegisterInfoStringRequest(
  url: String,
  private val companyName: String,
  private val firstName: String,
  private val lastName: String,
  private val email: String,
  private val countryId: String,
  private val zoneId: String,
  private val productId: String,
  private val mobile: String,
  private val address: String,
  private val city: String,
  private val password: String,
  stringListener: Response.Listener<String>,
  errorListener: Response.ErrorListener
) : StringRequest(
  Request.Method.POST,
  url,
  stringListener,
  errorListener
) {
    /**
     * Builds a new map on each call from the values captured at construction. The map keys must
     * match the names the registration endpoint expects.
     */
    override fun getParams(): Map<String, String> {
      val params: HashMap<String, String> = HashMap()
      params.put("company", this.companyName)
      params.put("first_name", this.firstName)
      params.put("last_name", this.lastName)
      params.put("email", this.email)
      params.put("country_id", this.countryId)
      params.put("zone_id", this.zoneId)
      params.put("product_id", this.productId)
      params.put("mobile", this.mobile)
      params.put("address", this.address)
      params.put("city", this.city)
      params.put("password", this.password)
      // Prints only the key names to standard output, never the values.
      println("params${params.keys}")
      return params
    }
  }
