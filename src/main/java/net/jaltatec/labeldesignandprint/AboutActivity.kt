/*
 * Shows the app's name and installed version centred under a title bar. onCreate installs the
 * crash handler, reads the version once from the package manager and then composes the screen.
 * Both the toolbar arrow and the system back action end in openHome, which restarts the label list
 * and closes this screen.
 */
package net.jaltatec.labeldesignandprint

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import net.jaltatec.labeldesignandprint.ui.theme.LabelDesignAndPrintTheme
import net.jaltatec.labeldesignandprint.utils.ucaught

class AboutActivity : ComponentActivity() {

    @OptIn(ExperimentalMaterial3Api::class)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The default handler is process-wide and applies to any thread that has no handler of its
        // own. Setting it first in onCreate covers failures in the rest of this setup.
        Thread.setDefaultUncaughtExceptionHandler(ucaught(this))
        enableEdgeToEdge()
        // Flags 0 asks only for the basic package info. versionName is nullable, and Kotlin's
        // toString on null gives the text "null" instead of throwing.
        val versionName = packageManager.getPackageInfo(packageName, 0).versionName.toString()

        setContent {
            LabelDesignAndPrintTheme {
                Scaffold(
                    topBar = {
                        CenterAlignedTopAppBar(
                            title = { Text("About") },
                            navigationIcon = {
                                IconButton(onClick = { openHome() }) {
                                    // The content description gives screen readers a spoken label
                                    // for the arrow.
                                    Icon(Icons.Filled.ArrowBack, contentDescription = "Back")
                                }
                            },
                            colors = TopAppBarDefaults.centerAlignedTopAppBarColors(
                                containerColor = MaterialTheme.colorScheme.primaryContainer
                            )
                        )
                    }
                ) { padding ->
                    Column(
                        modifier = Modifier
                            .fillMaxSize()
                            .padding(padding),
                        verticalArrangement = Arrangement.Center,
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        // The name comes from string resources, so it follows the device's
                        // localised resources.
                        Text(stringResource(R.string.app_name), style = MaterialTheme.typography.titleLarge)
                        Text("Version - $versionName")
                    }
                }
            }
        }
    }

    // Home finished itself when it opened this screen, so going back starts it again
    private fun openHome() {
        startActivity(Intent(this, HomeActivity::class.java))
        finish()
    }

    /**
     * With no back callback registered, super already finishes this activity. openHome then starts
     * the list, and its own finish call repeats one already under way.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        openHome()
    }
}
