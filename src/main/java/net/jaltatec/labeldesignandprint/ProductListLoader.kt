/*
 * Callback that rebuilds the shared product-name list from a JSON array of product objects, one
 * name per element, in array order.
 */
package net.jaltatec.labeldesignandprint

import android.util.Log

import androidx.compose.runtime.snapshots.SnapshotStateList

import kotlin.jvm.internal.Ref

import org.json.JSONArray

internal class ProductListLoader(
    private val productNameList: Ref.ObjectRef<SnapshotStateList<String>>
) : (JSONArray) -> Unit {
    override fun invoke(productListJson: JSONArray) {
        Log.i("getProductList", "onCreate: $productListJson")
        // The list is cleared first so names from an earlier load do not pile up. Each element
        // must be an object with a product_name string, or a JSONException stops the loop and
        // leaves the list partly filled.
        productNameList.element.clear()
        for (i in 0 until productListJson.length()) productNameList.element.add(
            productListJson.getJSONObject(
                i
            ).getString("product_name")
        )
    }
}
