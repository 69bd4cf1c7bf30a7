/*
 * Shows the device screen: a full-size scaffold with a top bar and a pull-to-refresh box around
 * the device list. One list state is written by both the first load and each pull-to-refresh,
 * through the success callbacks of the activity's getDeviceList. The isRefreshing flag drives both
 * the box and its indicator, so the indicator stays in step with the request.
 */
package net.jaltatec.labeldesignandprint

import android.content.Intent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.pulltorefresh.PullToRefreshDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.launch
import net.jaltatec.labeldesignandprint.utils.DeviceItem

/**
 * Holds the activity so the composable can start requests and navigation; the screen is drawn by
 * calling the instance.
 */
class ManageDeviceContent(val activity: ManageDeviceActivity) {
    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    operator fun invoke() {
        // Starts empty, so the list shows no devices until the first request answers.
        val deviceItemsState = remember { mutableStateOf<List<DeviceItem>>(emptyList()) }
        // Read once during composition. The LaunchedEffect below keeps this first value, while
        // refresh reads the code again on every call.
        val registrationId = activity.resiteration.registrationCode
        // Runs once per open of this screen. The error callback is empty, so a failed request
        // keeps the current list.
        LaunchedEffect(Unit) {
            // The success lambda replaces the whole list value, which recomposes every reader of
            // deviceItemsState.
            activity.getDeviceList(
                registrationId,
                { list ->
                    deviceItemsState.value = list
                }, {}
            )
        }
        androidx.compose.material3.Scaffold(
            Modifier
                .fillMaxSize()
                .background(MaterialTheme.colorScheme.surface),
            topBar = topBarContent(activity),
            content = { padding ->
                val showLogoutDialog = remember {
                    // Remembered, so the dialog flag survives recomposition and starts closed.
                    mutableStateOf(false)
                }
                val selectedDevice = Ref.ObjectRef<DeviceItem?>()
                val isRefreshing = remember { mutableStateOf(false) }
                val pullToRefreshState = androidx.compose.material3.pulltorefresh.rememberPullToRefreshState()
                val scope = rememberCoroutineScope()

                // Reloads the device list; the indicator stays visible until the request finishes
                fun refresh() {
                    // Set before the coroutine starts, so the indicator appears at once rather
                    // than after the request begins.
                    isRefreshing.value = true
                    // This scope belongs to the composition, so leaving the screen cancels a
                    // pending refresh.
                    scope.launch {
                        // OnRefreshDone takes the third, error-callback slot, so a failed refresh
                        // still receives isRefreshing.
                        activity.getDeviceList(
                            activity.resiteration.registrationCode,
                            OnRefreshDevices(deviceItemsState, isRefreshing),
                            OnRefreshDone(isRefreshing)
                        )
                    }
                }

                androidx.compose.material3.pulltorefresh.PullToRefreshBox(
                    isRefreshing = isRefreshing.value,
                    onRefresh = { refresh() },
                    modifier = Modifier.padding(padding),
                    state = pullToRefreshState,
                    indicator = {
                        PullToRefreshDefaults.Indicator(
                            state = pullToRefreshState,
                            isRefreshing = isRefreshing.value,
                            modifier = Modifier.align(Alignment.TopCenter)
                        )
                    },
                    content = { DeviceListContent(showLogoutDialog, deviceItemsState, activity, selectedDevice)(this) }
                )
            }
        )
    }
}

/**
 * Top bar of the device screen; its back arrow returns to the label list.
 */
@OptIn(ExperimentalMaterial3Api::class)
fun topBarContent(activity: ManageDeviceActivity): @Composable () -> Unit = {
    CenterAlignedTopAppBar(
        title = { Text(text = "Manage Devices", style = MaterialTheme.typography.titleLarge) },
        navigationIcon = {
            IconButton(onClick = {
                activity.startActivity(Intent(activity, HomeActivity::class.java))
                activity.finish()
            }) {
                // The enclosing button starts HomeActivity and then finishes this activity,
                // removing it from the back stack.
                Icon(imageVector = Icons.Filled.ArrowBack, contentDescription = null)
            }
        },
        colors = TopAppBarDefaults.centerAlignedTopAppBarColors(
            containerColor = MaterialTheme.colorScheme.primaryContainer
        )
    )
}
