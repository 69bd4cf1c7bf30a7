/*
 * Index callback run when a country is chosen from the activity's country list. It records the
 * country name, clears the country and zone ids, and asks the activity to reload the product list
 * for that country.
 */
package net.jaltatec.labeldesignandprint

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList

import kotlin.jvm.internal.Ref

internal class CountrySelected(
    private val selectedCountry: Ref.ObjectRef<MutableState<String>>,
    private val activity: NewRegistrationActivity,
    private val productNameList: Ref.ObjectRef<SnapshotStateList<String>>,
    private val productId: Ref.ObjectRef<MutableState<String>>,
    private val countryId: Ref.ObjectRef<MutableState<String>>,
    private val zoneId: Ref.ObjectRef<MutableState<String>>
) : (Int) -> Unit {
    /**
     * i indexes activity.countrys. A zone of the previous country no longer applies, so it is cleared.
     */
    override fun invoke(i: Int) {
        selectedCountry.element.value = activity.countrys[i]
        // countryId is filled in again only when a zone is picked, because ZoneSelected sets it
        // from the zone, so RegisterClick's zone check also catches a missing country id.
        countryId.element.value = ""
        zoneId.element.value = ""
        // The chosen name picks the code sent to the activity, and any name other than India or
        // UAE falls to "114". The loader and reset callbacks are handed over, and the activity
        // decides when each runs.
        activity.getProductList(
            if (selectedCountry.element.value == "India") "99"
            else if (selectedCountry.element.value == "UAE") "221"
            else "114",
            ProductListLoader(productNameList),
            ProductListReset(productId, productNameList)
        )
    }
}
