/*
 * Builds the settings top bar as a composable lambda for the Scaffold's topBar slot. Back returns
 * to HomeActivity without saving anything. Save copies the printer type, API, request method, auth
 * key and parameter map from the screen's state holders into Globals.settings, persists them with
 * Settings.save, shows a toast and then returns to HomeActivity.
 */
package net.jaltatec.labeldesignandprint

import android.content.Intent
import android.widget.Toast
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.TopAppBarScrollBehavior
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import kotlin.jvm.internal.Ref
import net.jaltatec.labeldesignandprint.model.Settings
import net.jaltatec.labeldesignandprint.utils.Globals

/**
 * Calling this only builds the lambda; the app bar is composed when the Scaffold runs it. The
 * button handlers read each state's value at click time, so they save the latest edits.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SettingActivityTopBarContent(
    scrollBehavior: TopAppBarScrollBehavior,
    activity: SettingActivity,
    parameterList: Ref.ObjectRef<SnapshotStateMap<String, String>>,
    selectedPrinter: MutableState<String>,
    api: MutableState<String>,
    apiType: MutableState<String>,
    authkey: MutableState<String>): (@Composable () -> Unit) = {
    CenterAlignedTopAppBar(
        colors = TopAppBarDefaults.centerAlignedTopAppBarColors(
            containerColor = MaterialTheme.colorScheme.primaryContainer,
        ),
        title = {
            Text("Settings")
        },
        navigationIcon = {
            IconButton(onClick = {
                activity.startActivity(Intent(activity, HomeActivity::class.java))
                activity.finish()
            }) {
                Icon(
                    imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                    contentDescription = "Back"
                )
            }
        },
        actions ={
            IconButton(onClick = {
                                Globals.settings.printerType = selectedPrinter.value
                                Globals.settings.api = api.value
                Globals.settings.apiType = apiType.value
                Globals.settings.authkey = authkey.value
                Globals.settings.parameterList = parameterList.element

                Settings.save(activity, Globals.settings)

                Toast.makeText(
                    activity,
                    "Settings Saved",
                    Toast.LENGTH_SHORT
                ).show()

                activity.startActivity(Intent(activity, HomeActivity::class.java))
                activity.finish()
            }) {
                // After saving, the home screen is started and this activity finished, so onStop
                // and onDestroy follow for this screen.
                Icon(Icons.Default.Check, contentDescription = "Save")
            }
        },
        scrollBehavior = scrollBehavior
    )
}
