/*
 * Exercises log-in and the background licence check against a local StubServer running
 * LicenseServer.java, started once for the whole class; pointAtServer sets
 * Globals.app_Lic_Base_URL to it before each test. The top-level helpers seed the database the way
 * an earlier activation would. storeRegistration writes a registration with PASSWORD and returns
 * the writable database, and storeDevice adds a logged-in device whose encrypted expiry has
 * passed. The log-in tests poll with waitUntil, and one drives the Compose clock by hand, because
 * the server's answers arrive on other threads.
 */
package net.jaltatec.labeldesignandprint

import android.content.Intent
import android.database.sqlite.SQLiteDatabase
import android.net.ConnectivityManager
import android.os.Environment
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import net.jaltatec.labeldesignandprint.database.DatabaseHandler
import net.jaltatec.labeldesignandprint.model.Device
import net.jaltatec.labeldesignandprint.model.Registration
import net.jaltatec.labeldesignandprint.utils.Globals
import net.jaltatec.labeldesignandprint.utils.JavaEncryption
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.ClassRule
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import java.io.File

/**
 * Shared by the stored registration and the typed log-in, so the credentials match unless a test
 * alters them on purpose.
 */
internal const val EMAIL = "owner@example.com"
internal const val PASSWORD = "secret1"
/** Every stored licence date lies in the past: no test holds a licence to come. */
internal const val EXPIRED = "2020-01-31 23:59:59"

/** Stores the registration an activation would store (registration code 4711), as tests may. */
internal fun storeRegistration(): SQLiteDatabase {
    val app = RuntimeEnvironment.getApplication()
    val db = DatabaseHandler(app).writableDatabase
    Registration(
        "4711", "0", "Label Pro", "1", "3", "9", "Ann Lee", "Acme Ltd", EMAIL, "555 0100", "99",
        "", "", "", "", "", PASSWORD, JavaEncryption().encrypt(EXPIRED, Globals.key), "2", "1", "", "4711",
        "Pune", "Maharashtra", "1493", "IN", "India", "1 Main St", "", "", "", "", "", "", app
    ).insertRegistration(db)
    return db
}

/** Stores this device as logged in (status IN) on a licence that ran out at EXPIRED. */
internal fun storeDevice(db: SQLiteDatabase) {
    // Encrypted with Globals.key in the same way as the registration's expiry, so the app's
    // decryption yields EXPIRED again.
    val expiry = JavaEncryption().encrypt(EXPIRED, Globals.key)
    Device("7", "SER1", "Pixel", expiry, "", "", "7", "4711", "", "", "IN", RuntimeEnvironment.getApplication()).insertDevice(db)
}

/** Runs the action and returns the toast it shows at once (null if none). */
internal fun toastOf(action: () -> Unit): String? {
    // Reset first, so null means this action showed no toast, not that none has been shown since
    // an earlier step.
    ShadowToast.reset()
    action()
    return ShadowToast.getTextOfLatestToast()
}

/** Log in (LoginActivity → LoginSubmitAction → device_login) and the background licence check (LicenseCheckService). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class LoginTest {
    @get:Rule val compose = createEmptyComposeRule()
    @get:Rule(order = 1) val host = ComposeHost()

    companion object {
        // A JUnit class rule must be a static field; @JvmStatic exposes the companion property as
        // one, so the server starts once and serves every test.
        @get:ClassRule @JvmStatic val server = StubServer("LicenseServer.java")
    }

    @Before fun pointAtServer() { Globals.app_Lic_Base_URL = server.url }

    /**
     * Requiring a click action selects the button itself and not some other text that reads
     * "Login".
     */
    private val loginButton = hasText("Login") and hasClickAction()
    private val offer = "Log out already logged-in user."

    private fun type(email: String, password: String) {
        // Replacement overwrites the whole field, so each call to type sets fresh credentials
        // whatever was typed before.
        compose.onNodeWithText("Username").performTextReplacement(email)
        compose.onNodeWithText("Password").performTextReplacement(password)
    }

    // The Volley answer opens the offer by a state write outside composition; with the clock driven by
    // hand (below), the test sends its apply notifications and the frame itself.
    private fun offerShown(): Boolean {
        Snapshot.sendApplyNotifications()
        compose.mainClock.advanceTimeByFrame()
        return compose.onAllNodesWithText(offer).fetchSemanticsNodes().isNotEmpty()
    }

    @Test fun loginAsksDeviceLoginAndOffersToLogOutTheOtherDevice() {
        val db = storeRegistration()
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup()
        type(EMAIL, PASSWORD)
        // Once the progress dialog has come and gone, Compose no longer idles on its own clock here (the focused
        // field's blinking cursor, it seems): the test drives the clock
        compose.mainClock.autoAdvance = false
        compose.onNode(loginButton).performClick()
        waitUntil { offerShown() } // the stand-in answers "Purchase more device" to default_logout 0

        compose.onNodeWithText("Yes").performClick() // LogoutConfirmAction: device_login with default_logout 1
        // Confirming sends the log-in again, and this time the server denies it.
        waitUntil { ShadowToast.getTextOfLatestToast() == "Login Denied" }
        // The offer has closed after the answer.
        assertFalse(offerShown())

        compose.onNode(loginButton).performClick()
        waitUntil { offerShown() }
        // Cleared so that the null check below shows that "No" raises no toast.
        ShadowToast.reset()
        compose.onNodeWithText("No").performClick()
        assertFalse(offerShown())
        assertNull(ShadowToast.getTextOfLatestToast())

        // No attempt succeeded: no device is stored and no activity was started.
        assertNull(Device.getDevice(login.get(), db))
        assertNull(shadowOf(login.get()).nextStartedActivity)
    }

    @Test fun loginChecksInputCredentialsConnectionAndExpiry() {
        val db = storeRegistration()
        Robolectric.buildActivity(LoginActivity::class.java).setup()
        // Each call clicks Login once and returns the toast from that click alone.
        val login = { toastOf { compose.onNode(loginButton).performClick() } }
        assertEquals("Please enter email and password", login())
        type("owner", PASSWORD)
        // "owner" lacks the shape of an email address, so the check fails before any password
        // comparison.
        assertEquals("Please enter valid email", login())
        type(EMAIL, "Secret1")
        // Only the case of one letter differs from the stored password, so the comparison is
        // case-sensitive.
        assertEquals("Invalid email or password", login())

        type(EMAIL, PASSWORD)
        val connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)!!
        val network = connectivity.activeNetworkInfo
        // With no active network the check stops before any request; the saved info is put back
        // next so later steps reach the server again.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        assertEquals("No internet connection", login())
        shadowOf(connectivity).setActiveNetworkInfo(network)

        storeDevice(db) // logged in before, licence over
        // Once a logged-in device with a past expiry is stored, the log-in is refused and the
        // stored date is shown.
        assertEquals("License expired on $EXPIRED", login())
    }

    @Test fun backgroundCheckLogsTheDeviceOutWhenTheServerNoLongerKnowsIt() {
        val db = storeRegistration()
        storeDevice(db)
        val app = RuntimeEnvironment.getApplication()
        // Only created: the start commands are sent by hand below.
        val service = Robolectric.buildService(LicenseCheckService::class.java).create()
        service.startCommand(0, 1)
        service.startCommand(0, 2) // HomeActivity starts it on every open: still one loop
        // The service starts its activity through the application context, so the application's
        // shadow is polled.
        waitUntil { shadowOf(app).peekNextStartedActivity() != null }

        val next = shadowOf(app).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, next.component!!.className)
        val flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        // Only these two bits are compared: NEW_TASK is needed when starting from outside an
        // activity, and CLEAR_TASK leaves only the log-in screen in the task.
        assertEquals(flags, next.flags and flags)
        // The device row is marked OUT before the app returns to log-in, and the service then
        // stops itself.
        assertEquals("OUT", Device.getDevice(app, db)!!.status)
        assertTrue(shadowOf(service.get()).isStoppedBySelf)

        // A second loop would have posted at once too
        val log = File(Environment.getExternalStorageDirectory(), "Android/media/${app.packageName}/Log/app_log.txt")
        // Exactly one request to the background endpoint was logged even though the service got
        // two start commands.
        assertEquals(1, log.readLines().count { it.endsWith("api/license_product_3/last_background_service") })
        service.destroy()
    }
}
