/*
 * Runs the activation and registration screens under Robolectric against one StubServer shared by
 * the whole class, with the licence address pointed at it before every test. The activation tests
 * fill in the fields, press Activate, and check that a progress dialog appears and later closes.
 * They also check that a refusal neither stores a registration nor opens another screen. The
 * registration tests drive country, zone and field validation through the form, then call
 * postRegisterInfo directly.
 */
package net.jaltatec.labeldesignandprint

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import net.jaltatec.labeldesignandprint.database.DatabaseHandler
import net.jaltatec.labeldesignandprint.model.Registration
import net.jaltatec.labeldesignandprint.utils.Globals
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.net.ServerSocket

/** Activate an account (EmailActivationScreen) and register a company (NewRegistrationActivity). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class ActivationTest {
    @get:Rule val compose = createEmptyComposeRule()
    /**
     * Order 1 places this rule inside the compose rule, so it starts after that rule and finishes
     * before it.
     */
    @get:Rule(order = 1) val host = ComposeHost()

    companion object {
        // A class rule starts the server once for all tests. JUnit reads class rules only from
        // static members, hence @JvmStatic.
        @get:ClassRule @JvmStatic val server = StubServer("LicenseServer.java")
    }

    /**
     * Reset before each test because the address lives in a static companion and the
     * unreachable-server test overwrites it.
     */
    @Before fun pointAtServer() { Globals.app_Lic_Base_URL = server.url }

    private fun activate(): EmailActivationScreen {
        val screen = Robolectric.buildActivity(EmailActivationScreen::class.java).setup().get()
        compose.onNodeWithText("Email Address").performTextInput(EMAIL)
        compose.onNodeWithText("Registration Code").performTextInput("4711")
        compose.onNodeWithText("Activate").performClick()
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        return screen
    }

    @Test fun activateAsksGetDetailAndShowsTheRefusal() {
        val screen = activate()
        waitUntil { ShadowToast.getTextOfLatestToast() == "Invalid registration code" }
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertNull(Registration.getRegistration(screen, DatabaseHandler(screen).writableDatabase))
        assertNull(shadowOf(screen).nextStartedActivity)
    }

    @Test fun activationClosesItsDialogWhenTheServerCannotBeReached() {
        // Binding port 0 gets a free port from the system. use closes the socket again, so nothing
        // listens on that port and the connection fails.
        Globals.app_Lic_Base_URL = "http://127.0.0.1:" + ServerSocket(0).use { it.localPort }
        activate()
        waitUntil { !ShadowDialog.getLatestDialog().isShowing }
    }

    /**
     * Field labels and values are listed in the order the screen validates them, and the
     * missing-field test depends on that order.
     */
    private val form = listOf(
        "Company Name" to "Acme Ltd", "First Name" to "Ann", "Last Name" to "Lee", "Email" to EMAIL,
        "Mobile" to "555 0100", "Password" to "secret"
    )

    private fun register() = toastOf { compose.onNodeWithText("Register").performScrollTo().performClick() }

    @Test fun registerAsksTheProductsOfTheCountryAndPostsTheRegistration() {
        val screen = Robolectric.buildActivity(NewRegistrationActivity::class.java).setup().get()
        form.forEach { (field, value) -> compose.onNodeWithText(field).performTextInput(value) }
        compose.onNodeWithText("Country").performScrollTo().performClick()
        compose.onNodeWithText("India").performClick() // asks get_license_product for country 99
        waitUntil { ShadowToast.getTextOfLatestToast() == "No product available" }
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        compose.onNodeWithText("Select Zone").performScrollTo().performClick()
        compose.onNodeWithText("Delhi").performScrollTo().performClick()
        // The zone is already chosen, so validation has moved on to the product, which the
        // country's empty product list cannot supply.
        assertEquals("Please select product", register())
        compose.onNodeWithText("India").performScrollTo().performClick()
        compose.onNodeWithText("UAE").performClick() // Delhi is no zone of the UAE
        // Switching country clears the chosen zone, as the returning placeholder text shows.
        compose.onNodeWithText("Select Zone").assertExists()
        assertEquals("Please select zone", register())

        // The stand-in lists no product, so the form cannot send the registration: send it as RegisterClick would.
        screen.postRegisterInfo("Acme Ltd", "Ann", "Lee", EMAIL, "99", "1483", "3", "555 0100", "", "", "secret")
        waitUntil { ShadowToast.getTextOfLatestToast() == "Registration refused" }
        assertFalse(screen.pDialog.isShowing)
        assertNull(shadowOf(screen).nextStartedActivity)
    }

    @Test fun registerReportsTheFirstMissingFieldInOrder() {
        Robolectric.buildActivity(NewRegistrationActivity::class.java).setup()
        val messages = listOf("Please enter company name", "Please enter first name", "Please enter last name",
            "Please enter email", "Please enter mobile", "Please a valid enter password ,it must contain 6 character")
        // Each pass expects the message for the first still-empty field. It then fills that field
        // with the first five characters of its value, which shows a five-character email passes
        // that check.
        form.zip(messages).forEach { (entry, message) ->
            assertEquals(message, register())
            compose.onNodeWithText(entry.first).performTextInput(entry.second.take(5)) // a 5-letter password is too short
        }
        // After the loop the password holds five characters and is still refused. Appending "1"
        // makes six, so validation reaches the zone check.
        assertEquals(messages.last(), register())
        compose.onNodeWithText("Password").performTextInput("1")
        assertEquals("Please select zone", register())
    }
}
