/*
 * Callback that only clears the refreshing flag and leaves the device list unchanged.
 */
package net.jaltatec.labeldesignandprint

import androidx.compose.runtime.MutableState

internal class OnRefreshDone(private val isRefreshing: MutableState<Boolean>) : Function0<Unit> {
    override operator fun invoke() {
        isRefreshing.value = false
    }
}
