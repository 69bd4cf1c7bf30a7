/*
 * Builds a predicate that tells which keys of a JSON object hold arrays.
 */
package net.jaltatec.labeldesignandprint

import org.json.JSONArray
import org.json.JSONObject

fun ArrayKeyFilter(jsonObject: JSONObject) = { key: String ->
    jsonObject.get(key) is JSONArray
}
