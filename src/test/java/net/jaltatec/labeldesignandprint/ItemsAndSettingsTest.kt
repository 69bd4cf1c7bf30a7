/*
 * Drives the item list and settings screens under Robolectric and checks what they leave in the
 * item table, in the "Settings" preferences and in Globals.settings. Each test starts from default
 * settings, builds its own activity, acts through the Compose rule and then reads the results
 * back. items() compares rows as plain column maps without the row id, and shows() checks for a
 * text without failing when it is missing. The API tests start a local StubServer with the three
 * products from dataFile(), store settings that point at it before Settings opens, and poll with
 * waitUntil because the answer comes in on other threads.
 */
package net.jaltatec.labeldesignandprint

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import net.jaltatec.labeldesignandprint.database.DatabaseHandler
import net.jaltatec.labeldesignandprint.model.Settings
import net.jaltatec.labeldesignandprint.utils.Globals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import com.android.volley.NetworkDispatcher
import java.io.File

/** The item table and settings: CSV import, settings, the user's product API. */
@RunWith(RobolectricTestRunner::class)
// An AlertDialog wider than 320 dp (one holding a text field) never settled here on a 360 or 411 dp wide screen:
// its window kept asking for layout, so Compose never got idle. On a 600 dp wide screen it settles.
@Config(qualifiers = "w600dp-h960dp-mdpi")
class ItemsAndSettingsTest {
    /**
     * The empty rule launches no activity: each test builds its own with Robolectric, and the rule
     * works on whatever Compose content that activity sets.
     */
    @get:Rule val compose = createEmptyComposeRule()
    /**
     * The higher order makes JUnit apply this rule inside the compose rule, nearer to the test
     * body.
     */
    @get:Rule(order = 1) val host = ComposeHost()
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Opened on first use only, by the tests that seed the table; items() deliberately does not
     * read through this connection.
     */
    private val db by lazy { DatabaseHandler(app).writableDatabase }
    /**
     * Two of the three products are fruit, so the filtered GET test expects Apple and Pear, and
     * the unfiltered POST test expects all three in array order.
     */
    private val products = """[{"name":"Apple","category":"fruit"},{"name":"Carrot","category":"veg"},{"name":"Pear","category":"fruit"}]"""

    @Before fun reset() {
        // Globals.settings is process-wide, so without this a test would start from whatever an
        // earlier test saved or chose.
        Globals.settings = Settings()
    }

    /** Read on a new connection: one opened before the app rebuilt the table would still name the old columns. */
    private fun items() = DatabaseHandler.getAllItems(DatabaseHandler(app).writableDatabase, "").map { it - "Ai_Item_id" }

    /**
     * The stub server is started with this file's path; deleteOnExit removes the temp file when
     * the JVM ends.
     */
    private fun dataFile() = File.createTempFile("products", ".json").apply { writeText(products); deleteOnExit() }

    /** Saves the API settings, as a user did earlier, and opens Settings. */
    private fun openSettingsWith(settings: Settings): Activity {
        // The settings are persisted first and Globals is then filled from what Settings.load
        // reads back, so the screen starts from exactly the stored round trip and not from the
        // argument object.
        Settings.save(app, settings)
        Globals.settings = Settings.load(app)
        // setup() takes the activity through create, start and resume, so its Compose content is
        // live before the test clicks.
        return Robolectric.buildActivity(SettingActivity::class.java).setup().get()
    }

    /**
     * An empty node list means the text is absent; unlike assertExists this can be polled by
     * waitUntil and negated.
     */
    private fun shows(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    @Test fun csvImportRebuildsTheItemTableAndListsItsRows() {
        // The header "Item Name" holds a space and one quoted field holds a comma, so the expected
        // result shows the column becoming Item_Name and "Pear, green" staying a single value.
        val csv = File.createTempFile("items", ".csv").apply { writeText("Item Name,Price\nApple,1.20\n\"Pear, green\",0.80\n"); deleteOnExit() }
        DatabaseHandler.createTableWithColumns(listOf("name", "category"), db) // an earlier import, listed at start
        DatabaseHandler.insertDataIntoTable(listOf("name", "category"), listOf(listOf("Old", "x")), db)
        val screen = Robolectric.buildActivity(ItemListActivity::class.java).setup().get()
        // The Import button must launch a content picker for a result; the next two steps check
        // that request and answer it.
        compose.onNodeWithContentDescription("Import").performClick()
        val pick = shadowOf(screen).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)
        // The file URI is handed back as if the user had picked it, which triggers the import.
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(csv)))
        // Lets the import and the recomposition of the list finish before the table and screen are
        // read.
        compose.waitForIdle()

        // Only the two CSV rows remain, in file order, and the prices stay text ("1.20" rather
        // than 1.2), so the earlier "Old" table was replaced and not appended to.
        assertEquals(listOf(mapOf("Item_Name" to "Apple", "Price" to "1.20"), mapOf("Item_Name" to "Pear, green", "Price" to "0.80")), items())
        val texts = compose.screenTexts()
        // The screen labels each value with its column name followed by ": ", and the row listed
        // at start is gone.
        assertTrue(texts.toString(), texts.containsAll(listOf("Item_Name: ", "Price: ", "Pear, green", "0.80")) && "Old" !in texts)

        compose.onNodeWithContentDescription("Back").performClick()
        // Back leaves the list for HomeActivity.
        assertEquals(HomeActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
    }

    @Test fun settingsSaveStoresEveryFieldAndReturnsHome() {
        Globals.settings = Settings(printerType = "PPT8523")
        val screen = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        // The printer field shows its current value; clicking it opens the choices, and ML80 is
        // picked from them next.
        compose.onNodeWithText("PPT8523").performClick()
        compose.onNodeWithText("ML80").performClick()
        compose.onNodeWithText("API").performTextInput("http://127.0.0.1:9/items")
        // The first selectable option is the request type; the saved "GET" shows that option 0 is
        // GET.
        compose.onAllNodes(isSelectable())[0].performClick()
        compose.onNodeWithText("Auth Key").performTextInput("k1")
        // The "lang" value holds a colon and a comma, the characters the stored parameter list
        // uses as separators.
        for ((k, v) in listOf("tmp" to "x", "shop" to "s1", "lang" to "en:GB,fr")) {
            compose.onNodeWithContentDescription("Add").performClick()
            compose.onNodeWithText("Key").performTextInput(k)
            compose.onNodeWithText("Value").performTextInput(v)
            compose.onNodeWithText("Add").performClick()
            // "tmp" is added first and deleted at once, while its row is the only one:
            // onNodeWithContentDescription needs exactly one Delete icon and would fail once
            // several rows exist.
            if (k == "tmp") compose.onNodeWithContentDescription("Delete").performClick()
        }
        // Edits the existing "shop" row in place: the only text-editable node that shows "s1".
        compose.onNode(hasSetTextAction() and hasText("s1")).performTextReplacement("s2")
        compose.onNodeWithContentDescription("Save").performClick()

        assertEquals("Settings Saved", ShadowToast.getTextOfLatestToast())
        val prefs = app.getSharedPreferences("Settings", Context.MODE_PRIVATE)
        // Each field has its own key in the "Settings" preferences; parameterList is left out here
        // because its pair order is not fixed.
        assertEquals(mapOf("printerType" to "ML80", "api" to "http://127.0.0.1:9/items", "apiType" to "GET", "authkey" to "k1"),
            prefs.all - "parameterList")
        // Pairs are stored as key:value joined by commas, with the value percent-encoded, so
        // "en:GB,fr" becomes "en%3AGB%2Cfr" and cannot be split apart; "tmp" is gone and "shop"
        // holds the edited "s2".
        assertEquals(setOf("shop:s2", "lang:en%3AGB%2Cfr"), prefs.getString("parameterList", "")!!.split(",").toSet())
        // Loading decodes the values again, giving back the original colon and comma.
        assertEquals(mapOf("shop" to "s2", "lang" to "en:GB,fr"), Settings.load(app).parameterList)
        // Save also updates the in-memory settings, not only the preferences.
        assertEquals("ML80", Globals.settings.printerType)
        assertEquals(HomeActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
    }

    @Test fun settingsWatchTheMl80LinkOnlyWhileShown() {
        // Counts registrations of the very receiver object held in Globals (identity, not
        // equality), so one left behind after stop would show up as a nonzero count.
        fun watching() = shadowOf(app).registeredReceivers.count { it.broadcastReceiver === Globals.bluetoothReceiver }
        Globals.settings = Settings(printerType = "ML80")
        // The controller is kept rather than the activity so the test can step it through its
        // lifecycle.
        val screen = Robolectric.buildActivity(SettingActivity::class.java).setup()
        assertEquals(1, watching())
        // Stopping the screen must unregister the receiver, and restarting it must register it
        // again exactly once.
        screen.pause().stop()
        assertEquals(0, watching())
        screen.restart().resume()
        assertEquals(1, watching())
        // After destroy nothing may remain registered.
        screen.pause().stop().destroy()
        assertEquals(0, watching())

        Globals.settings = Settings(printerType = "PPT8523") // ML80 chosen while shown: nothing to undo on stop
        val other = Robolectric.buildActivity(SettingActivity::class.java).setup()
        compose.onNodeWithText("PPT8523").performClick()
        compose.onNodeWithText("ML80").performClick()
        compose.onNodeWithContentDescription("Save").performClick()
        // ML80 was picked and saved on a screen that opened with PPT8523; tearing that screen down
        // still has to leave no registration.
        other.pause().stop().destroy()
        assertEquals(0, watching())
    }

    @Test fun settingsParameterNeedsKeyAndValueAndBackDiscardsTheEdits() {
        Globals.settings = Settings(printerType = "PPT8523", api = "http://127.0.0.1:9/")
        val screen = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        compose.onNodeWithContentDescription("Add").performClick()
        // A key without a value.
        compose.onNodeWithText("Key").performTextInput("shop")
        compose.onNodeWithText("Add").performClick()
        // The dialog refuses the half-filled pair and stays open, which is why Cancel can still be
        // clicked.
        assertEquals("Please fill the empty fields", ShadowToast.getTextOfLatestToast())
        compose.onNodeWithText("Cancel").performClick()
        // Cancelling adds no row.
        assertTrue(!shows("shop"))
        compose.onNodeWithText("PPT8523").performClick()
        compose.onNodeWithText("ML80").performClick()
        compose.onNodeWithText("API").performTextInput("x")
        // Back with an unsaved printer change and a changed API field.
        compose.onNodeWithContentDescription("Back").performClick()

        // The in-memory settings keep their values, and the preferences file stays empty because
        // nothing was saved.
        assertEquals("PPT8523", Globals.settings.printerType)
        assertEquals("http://127.0.0.1:9/", Globals.settings.api)
        assertTrue(app.getSharedPreferences("Settings", Context.MODE_PRIVATE).all.isEmpty())
        assertEquals(HomeActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
    }

    @Test fun apiArrayFilteredByGetParametersSetsUpTheItemTable() {
        // The server is started with the key "k1", which matches the authkey in the stored
        // settings.
        StubServer("ProductApiServer.java", dataFile().path, "--key", "k1").use { api ->
            openSettingsWith(Settings(api = api.url, apiType = "GET", parameterList = mapOf("category" to "fruit"), authkey = "k1"))
            // Counts Volley's network dispatcher threads alive in the JVM.
            fun volleyThreads() = Thread.getAllStackTraces().keys.count { it is NetworkDispatcher }
            // Baseline count, taken before the request starts its queue.
            val threads = volleyThreads()
            compose.onNodeWithText("Get Parameters").performScrollTo().performClick()
            // "Setup DB" appears only after the answer has been parsed.
            waitUntil { shows("Setup DB") }
            waitUntil { volleyThreads() == threads } // the request's queue stops once it has answered
            // Scrolls first because the button may lie below the visible part of the settings.
            compose.onNodeWithText("Setup DB").performScrollTo().performClick()

            assertEquals("Database Setup Successful", ShadowToast.getTextOfLatestToast())
            // Only the two fruit rows arrive, in order, with the JSON keys as the columns.
            assertEquals(listOf(mapOf("name" to "Apple", "category" to "fruit"), mapOf("name" to "Pear", "category" to "fruit")), items())
        }
    }

    @Test fun apiObjectAsksForItsArrayKeyThenSetsUpTheItemTable() {
        // With --wrap the server returns an object that holds the array under "products" rather
        // than a bare array.
        StubServer("ProductApiServer.java", dataFile().path, "--wrap", "products").use { api ->
            openSettingsWith(Settings(api = api.url, apiType = "POST"))
            compose.onNodeWithText("Get Parameters").performScrollTo().performClick()
            // The screen offers the object's key to choose from, and withholds "Setup DB" until a
            // key is chosen.
            waitUntil { shows("products") }
            assertTrue(!shows("Setup DB"))
            compose.onNodeWithText("products").performClick()
            compose.onNodeWithText("Setup DB").performScrollTo().performClick()

            assertEquals("Database Setup Successful", ShadowToast.getTextOfLatestToast())
            // All three products arrive in array order, because no parameter filters them.
            assertEquals(listOf("Apple", "Carrot", "Pear"), items().map { it["name"] })
        }
    }

    @Test fun apiWrongAuthKeyOrNoAnswerSaysSoAndLeavesTheItemTable() {
        // The row seeded here must survive both failed requests.
        DatabaseHandler.createTableWithColumns(listOf("name"), db)
        DatabaseHandler.insertDataIntoTable(listOf("name"), listOf(listOf("Kept")), db)
        StubServer("ProductApiServer.java", dataFile().path, "--key", "k1").use { api ->
            openSettingsWith(Settings(api = api.url, apiType = "GET", authkey = "wrong"))
            compose.onNodeWithText("Get Parameters").performScrollTo().performClick()
            waitUntil { shows("Error occurred") }
            // showedToast finds a toast among all those shown, not only the latest one.
            assertTrue(ShadowToast.showedToast("callApi: Authentication failure occurred"))

            // Binds a free loopback port and closes it again as use ends, so nothing is listening
            // there when the request is sent.
            val closedPort = java.net.ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress()).use { it.localPort }
            // Only the stored settings change; the screen stays open and the same button is
            // clicked again.
            Settings.save(app, Settings(api = "http://127.0.0.1:$closedPort/", apiType = "GET"))
            compose.onNodeWithText("Get Parameters").performScrollTo().performClick()
            waitUntil { ShadowToast.showedToast("callApi: Network error occurred") }
        }
        // Neither failure offers "Setup DB", and the seeded row is still the only one.
        assertTrue(!shows("Setup DB"))
        assertEquals(listOf(mapOf("name" to "Kept")), items())
    }
}
