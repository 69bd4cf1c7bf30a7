/*
 * Callback that replaces the shared device list with the items it is given, then clears the
 * refreshing flag.
 */
package net.jaltatec.labeldesignandprint

import androidx.compose.runtime.MutableState
import net.jaltatec.labeldesignandprint.utils.DeviceItem

internal class OnRefreshDevices(
    private val deviceItems: MutableState<List<DeviceItem>>,
    private val isRefreshing: MutableState<Boolean>
) : Function1<List<DeviceItem>, Unit> {
    override operator fun invoke(items: List<DeviceItem>) {
        deviceItems.value = items
        isRefreshing.value = false
    }
}
