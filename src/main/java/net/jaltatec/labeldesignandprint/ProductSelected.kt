/*
 * Index callback that reads lic_product_id from the chosen entry of the activity's product JSON
 * and stores it as the selected product id.
 */
package net.jaltatec.labeldesignandprint

import android.util.Log

import androidx.compose.runtime.MutableState

import kotlin.jvm.internal.Ref

internal class ProductSelected(
    private val productId: Ref.ObjectRef<MutableState<String>>,
    private val activity: NewRegistrationActivity
) : (Int) -> Unit {
    override fun invoke(i: Int) {
        // i must index the same array the shown names came from. A null productListJson throws
        // NullPointerException here.
        productId.element.value =
            activity.productListJson!!.getJSONObject(i).getString("lic_product_id")
        Log.i("Select Product", "onCreate: " + productId.element.value)
    }
}
