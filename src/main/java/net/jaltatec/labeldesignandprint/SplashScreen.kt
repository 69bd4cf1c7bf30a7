/*
 * Shows an animated logo as the launcher screen and then sends the user on to either activation or
 * login. Before any UI is set, onCreate loads the settings into Globals. It starts a background
 * thread that fills the four Globals system codes, and that thread is not joined, so it runs
 * alongside the splash. SplashScreenContent owns the timing: it calls its onTimeout callback once,
 * after the delay, and that callback in the activity queries the database and navigates.
 */
package net.jaltatec.labeldesignandprint

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import com.google.android.gms.common.GooglePlayServicesRepairableException
import kotlinx.coroutines.delay
import net.jaltatec.labeldesignandprint.database.DatabaseHandler
import net.jaltatec.labeldesignandprint.model.Registration
import net.jaltatec.labeldesignandprint.model.Settings
import net.jaltatec.labeldesignandprint.ui.theme.LabelDesignAndPrintTheme
import net.jaltatec.labeldesignandprint.utils.Globals
import java.io.IOException

/**
 * The launcher: shows the logo, fills the device codes off the main thread and loads the settings,
 * then opens EmailActivationScreen when no registration is stored, else LoginActivity.
 */
class SplashScreen : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        // Loaded synchronously before setContent, so anything composed or launched from here can
        // read Globals.settings.
        Globals.settings = Settings.load(this)
        // The advertising-ID lookup in setSystemCodes blocks, and that client refuses to run on
        // the main thread, hence the separate thread.
        Thread { setSystemCodes(this) }.start()
        setContent {
            LabelDesignAndPrintTheme {
                Scaffold { innerPadding ->
                    SplashScreenContent(Modifier.padding(innerPadding)) {
                        // Runs on the main thread when the splash delay ends.
                        val database = DatabaseHandler(this).writableDatabase
                        val registered = Registration.getRegistration(this, database) != null
                        // For example, when getRegistration returns null, registered is false and
                        // EmailActivationScreen opens.
                        val next = if (registered) LoginActivity::class.java else EmailActivationScreen::class.java
                        startActivity(Intent(this, next))
                        // Finishing removes the splash from the back stack, so Back from the next
                        // screen does not return here.
                        finish()
                    }
                }
            }
        }
    }
}

@Composable
fun SplashScreenContent(modifier: Modifier = Modifier, onTimeout: () -> Unit = {}) {
    // Starts false so the first frame draws the logo at scale 0 before it grows.
    var visible by remember { mutableStateOf(false) }
    // Keyed on Unit, so this runs once when the splash enters composition; flipping visible starts
    // the scale animation.
    LaunchedEffect(Unit) {
        visible = true
        // The grow animation takes 2000 ms, so the logo sits at full size for about 1000 ms. If
        // the splash leaves composition first, the effect is cancelled and onTimeout never runs.
        delay(3000)
        onTimeout()
    }
    val scale by animateFloatAsState(
        targetValue = if (visible) 1f else 0f,
        animationSpec = tween(durationMillis = 2000)
    )
    Box(
        modifier = modifier.fillMaxSize(),
        contentAlignment = Alignment.Center
    ) {
        Image(
            painter = painterResource(id = R.drawable.logo_pegasus),
            contentDescription = "Logo",
            modifier = Modifier.size(400.dp).scale(scale)
        )
    }
}

/**
 * Gathers three device values and their concatenation into Globals.
 */
fun setSystemCodes(activity: Activity){
    val system_code_1 = Build.SERIAL
    val system_code_2 = Build.MODEL
    var system_code_3 = ""
    try {
        val adInfo = AdvertisingIdClient.getAdvertisingIdInfo(activity.applicationContext)
        system_code_3 = adInfo.id!!
    } catch (e: GooglePlayServicesNotAvailableException) {
        e.printStackTrace()
        system_code_3 = "no_advertising_id"
    } catch (e: GooglePlayServicesRepairableException) {
        e.printStackTrace()
        system_code_3 = "GooglePlayServicesRepairableException"
    } catch (e: IOException) {
        e.printStackTrace()
        system_code_3 = "IOException"
    }
    // Joined with no separator: serial "A", model "B" and ID "C" give "ABC".
    val system_code_4 = system_code_1+system_code_2+system_code_3

    Globals.system_code_1 = system_code_1
    Globals.system_code_2 = system_code_2
    Globals.system_code_3 = system_code_3
    Globals.system_code_4 = system_code_4
}

/**
 * Uses the default no-op onTimeout, so the preview animates but never navigates.
 */
@Preview(showBackground = true)
@Composable
fun SplashScreenPreview() {
    LabelDesignAndPrintTheme {
        SplashScreenContent()
    }
}
