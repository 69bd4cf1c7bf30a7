/*
 * Zone callback that stores both the zone's id and its country id, so one pick fills the two ids
 * that RegisterClick sends.
 */
package net.jaltatec.labeldesignandprint

import androidx.compose.runtime.MutableState

import kotlin.jvm.internal.Ref

internal class ZoneSelected(
    private val countryId: Ref.ObjectRef<MutableState<String>>,
    private val zoneId: Ref.ObjectRef<MutableState<String>>
) : (Zone) -> Unit {
    override fun invoke(zone: Zone) {
        countryId.element.value = zone.countryId
        zoneId.element.value = zone.zoneId
    }
}
