package net.jaltatec.labeldesignandprint

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeDown
import net.jaltatec.labeldesignandprint.model.Registration
import net.jaltatec.labeldesignandprint.utils.DeviceItem
import net.jaltatec.labeldesignandprint.utils.Globals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.ClassRule
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress

/** Profile (ProfileActivity, update_profile) and device management (ManageDeviceActivity, get_device_detail). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class ProfileTest {
    @get:Rule val compose = createEmptyComposeRule()
    @get:Rule(order = 1) val host = ComposeHost()

    companion object {
        @get:ClassRule @JvmStatic val server = StubServer("LicenseServer.java")
    }

    @Before fun pointAtServer() { Globals.app_Lic_Base_URL = server.url }

    @Test fun profileShowsTheRegistrationAndItsRefreshIsRefused() {
        val db = storeRegistration()
        val profile = Robolectric.buildActivity(ProfileActivity::class.java).setup().get()
        val shown = listOf("4711", "Acme Ltd", "Ann Lee", EMAIL, "555 0100", "1 Main St", "Pune", "India", EXPIRED)
        assertTrue(compose.screenTexts().containsAll(shown)) // expiry decrypted

        compose.onNodeWithContentDescription("Refresh").performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "Status - false\nMessage - Invalid registration code" }
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertEquals("Acme Ltd", Registration.getRegistration(profile, db)!!.companyName)

        compose.onNodeWithText("Add Location").performScrollTo().performClick()
        assertEquals(LocationActivity::class.java.name, shadowOf(profile).nextStartedActivity.component!!.className)
    }

    @Test fun deviceListIsAskedOnceOnOpenAndAgainOnPullToRefresh() {
        storeRegistration()
        val devices = Robolectric.buildActivity(ManageDeviceActivity::class.java).setup().get()
        waitUntil { ShadowToast.getTextOfLatestToast() == "Something Wrong: No device found" }
        assertTrue("Something Wrong \nCheck Connection And Try Again" in compose.screenTexts())
        assertEquals(1, ShadowToast.shownToastCount())

        compose.onRoot().performTouchInput { swipeDown(startY = height * 0.3f, endY = height * 0.9f) }
        compose.mainClock.advanceTimeBy(500) // the release runs on the Compose clock; the refresh indicator never idles
        waitUntil { ShadowToast.shownToastCount() == 2 }
        assertEquals("Something Wrong: No device found", ShadowToast.getTextOfLatestToast())

        // A listed device's Logout (the stand-in lists none): device_logout is refused and the device stays logged in
        var loggedOut = false
        devices.logOutDevice("4711", DeviceItem("7", "Pixel", "Pixel", true, "SER1")) { loggedOut = true }
        waitUntil { ShadowToast.shownToastCount() == 3 }
        assertEquals("Something Wrong Device logout refused", ShadowToast.getTextOfLatestToast())
        assertFalse(loggedOut || ShadowDialog.getLatestDialog().isShowing)

        val page = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
            createContext("/") { it.sendResponseHeaders(200, 0); it.responseBody.use { body -> body.write("<html>Down for maintenance</html>".toByteArray()) } }
            start()
        }
        Globals.app_Lic_Base_URL = "http://127.0.0.1:${page.address.port}"
        devices.logOutDevice("4711", DeviceItem("7", "Pixel", "Pixel", true, "SER1")) { loggedOut = true }
        waitUntil { ShadowToast.shownToastCount() == 4 }
        page.stop(0)
        assertEquals("Error parsing response", ShadowToast.getTextOfLatestToast())
        assertFalse(loggedOut || ShadowDialog.getLatestDialog().isShowing)
    }
}
