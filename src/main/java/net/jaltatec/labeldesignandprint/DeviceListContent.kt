/*
 * Draws the device list as a composable whose state lives in the caller's MutableState holders, so
 * writing to them recomposes it. Tapping a row stores that device in a shared reference and then
 * raises the dialog flag. The dialog reads the reference back when Logout is pressed, so these two
 * writes must stay in that order. Logout passes the activity's registration code and the stored
 * device to the activity, and the list is rebuilt from its callback.
 */
package net.jaltatec.labeldesignandprint

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import kotlin.jvm.internal.Ref
import net.jaltatec.labeldesignandprint.utils.DeviceItem

/**
 * selectedDevice is a plain reference, not Compose state, so writing it alone never redraws
 * anything; only the two MutableState fields do.
 */
internal class DeviceListContent(
    private val showLogoutDialog: MutableState<Boolean>,
    private val deviceItems: MutableState<List<DeviceItem>>,
    private val activity: ManageDeviceActivity,
    private val selectedDevice: Ref.ObjectRef<DeviceItem?>
) {
    @Composable
    operator fun invoke(scope: BoxScope) {
        // An empty list shows this message, yet the LazyColumn below is still composed, just with
        // no rows.
        if (deviceItems.value.isEmpty()) {
            Text(
                text = "Something Wrong \nCheck Connection And Try Again",
                modifier = Modifier
                    .padding(20.dp)
                    .fillMaxWidth(),
                textAlign = TextAlign.Center
            )
        }
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .padding(20.dp)
        ) {
            // Rows are addressed by position, so each row's tap handler receives the item at that
            // index in the current list.
            items(deviceItems.value.size) { index ->
                activity.DeviceItem(
                    deviceItems.value[index]
                ) { device ->
                    selectedDevice.element = device
                    // Set after the device is stored, because the confirm button unwraps
                    // selectedDevice with !! and would throw on null.
                    showLogoutDialog.value = true
                }
            }
        }
        if (showLogoutDialog.value) {
            // Tapping outside and Cancel both only clear the flag. Only Logout calls logOutDevice,
            // and its callback rebuilds the list so that items equal to the device it sent become
            // logged out.
            AlertDialog(onDismissRequest = {
                showLogoutDialog.value = false
            }, confirmButton = {
                Button(onClick = {
                    showLogoutDialog.value = false
                    val registerCode: String = activity.resiteration.registrationCode
                    val d: DeviceItem = selectedDevice.element!!
                    activity.logOutDevice(registerCode, d) { loggedOut ->
                        // Mark the device that was sent as logged out in the list
                        deviceItems.value = deviceItems.value.map { item ->
                            if (item == loggedOut) item.copy(isLoggedIn = false) else item
                        }
                    }
                }, content = { Text("Logout") })
            }, dismissButton = {
                Button(onClick = {
                    showLogoutDialog.value = false
                }, colors = ButtonDefaults.buttonColors(containerColor = Color(0xFFA7A7A7)), content = { Text("Cancel") })
            }, title = { Text("Logout Device") }, text = { Text("Are you sure you want to log out this device?") })
        }
    }
}
