/*
 * Register button callback that checks the form fields in a fixed order and shows a short toast
 * for the first one that fails. Only when all checks pass does it hand the values to the
 * activity's postRegisterInfo. Address, city and countryId are not checked here.
 */
package net.jaltatec.labeldesignandprint

import android.widget.Toast

import androidx.compose.runtime.MutableState

import kotlin.jvm.internal.Ref

internal class RegisterClick(
    private val companyName: Ref.ObjectRef<MutableState<String>>,
    private val activity: NewRegistrationActivity,
    private val firstName: Ref.ObjectRef<MutableState<String>>,
    private val lastName: Ref.ObjectRef<MutableState<String>>,
    private val email: Ref.ObjectRef<MutableState<String>>,
    private val mobile: Ref.ObjectRef<MutableState<String>>,
    private val password: Ref.ObjectRef<MutableState<String>>,
    private val zoneId: Ref.ObjectRef<MutableState<String>>,
    private val productId: Ref.ObjectRef<MutableState<String>>,
    private val countryId: Ref.ObjectRef<MutableState<String>>,
    private val address: Ref.ObjectRef<MutableState<String>>,
    private val city: Ref.ObjectRef<MutableState<String>>
) : () -> Unit {
    override fun invoke() {
        // The branches form one else-if chain, so a tap shows at most one message, for the
        // earliest empty field.
        if (companyName.element.value == "") {
            Toast.makeText(
                activity, "Please enter company name",
                Toast.LENGTH_SHORT
            ).show()
        } else if (firstName.element.value == "") {
            Toast.makeText(
                activity, "Please enter first name",
                Toast.LENGTH_SHORT
            ).show()
        } else if (lastName.element.value == "") {
            Toast.makeText(
                activity, "Please enter last name",
                Toast.LENGTH_SHORT
            ).show()
        } else if (email.element.value == "") {
            Toast.makeText(
                activity, "Please enter email",
                Toast.LENGTH_SHORT
            ).show()
        } else if (mobile.element.value == "") {
            Toast.makeText(
                activity, "Please enter mobile",
                Toast.LENGTH_SHORT
            ).show()
        } else if (password.element.value == "" || password.element.value.length < 6) {
            // Reached for empty passwords and those under six characters: "abc12" (5) lands here,
            // while "abc123" (6) passes.
            Toast.makeText(
                activity,
                "Please a valid enter password ,it must contain 6 character",
                Toast.LENGTH_SHORT
            )
                .show()
        } else if (zoneId.element.value == "") {
            // zoneId stays empty until ZoneSelected runs and is cleared again by CountrySelected,
            // so changing country forces a new zone choice.
            Toast.makeText(activity, "Please select zone", Toast.LENGTH_SHORT)
                .show()
        } else if (productId.element.value == "") {
            // productId is cleared by ProductListReset, so a product must be picked again after
            // the list is reset.
            Toast.makeText(
                activity, "Please select product",
                Toast.LENGTH_SHORT
            ).show()
        } else {
            // Values are passed by position, with country id before zone and product and mobile
            // after product, so this order has to line up with postRegisterInfo's parameters.
            activity.postRegisterInfo(
                companyName.element.value,
                firstName.element.value,
                lastName.element.value,
                email.element.value,
                countryId.element.value,
                zoneId.element.value,
                productId.element.value,
                mobile.element.value,
                address.element.value,
                city.element.value,
                password.element.value
            )
        }
    }
}
