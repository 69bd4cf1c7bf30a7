/*
 * Checks the printing paths on both printer types. The PPT8523 path goes through PrintUtil, whose
 * printed list and paper values the tests read back, while the ML80 path sends TSPL text over the
 * Bluetooth socket held in Globals. reset clears the printed list, drops the socket and restores
 * default settings, because all three are process-wide and would otherwise carry over between
 * tests. The selection tests seed a three-row item table and check the extras
 * PrintSelectionActivity passes to BulkPrintActivity, and the bulk test prints those rows through
 * a stored label that has one column-paired text.
 */
package net.jaltatec.labeldesignandprint

import android.Manifest
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.Intent
import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.assertTextEquals
import com.example.lc_print_sdk.PrintUtil
import net.jaltatec.labeldesignandprint.database.DatabaseHandler
import net.jaltatec.labeldesignandprint.model.Label
import net.jaltatec.labeldesignandprint.model.Settings
import net.jaltatec.labeldesignandprint.utils.Globals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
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
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowBluetoothDevice
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayOutputStream

/** Printing: from the editor on either printer, print selection and bulk print. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class PrintTest {
    @get:Rule val compose = createEmptyComposeRule()
    @get:Rule(order = 1) val host = ComposeHost()
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Opened lazily, only in the tests that seed items or labels.
     */
    private val db by lazy { DatabaseHandler(app).writableDatabase }

    @Before fun reset() {
        PrintUtil.printed.clear()
        Globals.bluetoothSocket = null
        Globals.settings = Settings()
    }

    private fun fillItems() {
        val columns = listOf("name", "code")
        // The rows get ids 1, 2 and 3 in insertion order (Apple, Banana, Cherry), which are the
        // ids the selection extras are expected to carry.
        DatabaseHandler.createTableWithColumns(columns, db)
        DatabaseHandler.insertDataIntoTable(columns, listOf(listOf("Apple", "A1"), listOf("Banana", "B2"), listOf("Cherry", "C3")), db)
    }

    /** Opens a new 40 x 20 mm label in the editor and its print sheet. */
    private fun openPrintSheet() {
        // The label is passed to the editor as extras only; nothing is stored for it.
        Robolectric.buildActivity(MainActivity::class.java, Intent(app, MainActivity::class.java)
            .putExtra("label_name", "Shelf").putExtra("label_width", 40f).putExtra("label_height", 20f)).setup()
        compose.onNodeWithContentDescription("Print").performClick()
        // Lets the print sheet finish opening before its title is checked.
        compose.mainClock.advanceTimeBy(1000)
        compose.onNodeWithText("How many prints?").assertExists()
    }

    private fun printCopies(copies: Int) {
        // The copies count starts at 1, so copies - 1 presses of "+" reach the wanted number, for
        // example 2 presses for 3.
        repeat(copies - 1) { compose.onNodeWithText("+").performClick() }
        compose.onNodeWithText("Print").performClick()
        compose.waitForIdle()
    }

    @Test fun editorPrintsEachCopyOnThePpt8523() {
        openPrintSheet()
        printCopies(3)
        // One PrintUtil entry per copy; the paper feed and unwind values are checked exactly as
        // the PPT8523 path sets them.
        assertEquals(3, PrintUtil.printed.size)
        assertEquals(1000, PrintUtil.feedPaperSpace)
        assertEquals(90, PrintUtil.unwindPaperLen)
    }

    @Test fun printSheetKeepsTheCopiesFrom1To500() {
        openPrintSheet()
        // The copies field is the only text field not labelled Width or Height.
        val copies = compose.onNode(hasSetTextAction() and !hasText("Width") and !hasText("Height"))
        // "-" at 1 leaves the count at 1, the lower bound.
        compose.onNodeWithText("-").performClick()
        copies.assertTextEquals("1")
        copies.performTextReplacement("500")
        // "+" at 500 leaves the count at 500, the upper bound.
        compose.onNodeWithText("+").performClick()
        copies.assertTextEquals("500")
        // Typing past the limit shows a toast and keeps the field at 500.
        copies.performTextReplacement("501")
        assertEquals("Maximum limit is 500", ShadowToast.getTextOfLatestToast())
        copies.assertTextEquals("500")
    }

    @Test fun editorPrintsTsplToThePairedMl80AndDropsTheLinkOnDisconnect() {
        // Granting the permission lets the app read the bonded devices and connect.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT)
        val adapter = (app.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter
        // Exactly one paired device, which is the only one the app can connect to.
        shadowOf(adapter).setBondedDevices(setOf(ShadowBluetoothDevice.newInstance("00:11:22:33:44:55")))
        // Set after reset, so the sheet opened next prints to the ML80.
        Globals.settings.printerType = "ML80"

        openPrintSheet()
        // The app opens the socket on its own when the sheet opens; the test waits for that
        // connection before printing.
        waitUntil { Globals.bluetoothSocket != null }
        // Whatever the app writes to the socket can be read from this sink.
        val sink = shadowOf(Globals.bluetoothSocket!!).outputStreamSink
        val sent = ByteArrayOutputStream()
        // The socket's stream is a pipe: drain it while the app writes.
        Thread { try { while (true) { val b = sink.read(); if (b < 0) break; synchronized(sent) { sent.write(b) } } } catch (e: Exception) {} }
            .apply { isDaemon = true }.start()
        printCopies(2)
        // Two jobs each end with "END\r\n", so splitting gives three pieces: two jobs and an empty
        // remainder.
        waitUntil { synchronized(sent) { sent.toString(Charsets.ISO_8859_1).split("END\r\n").size == 3 } }

        // Drops the empty piece after the last terminator.
        val jobs = synchronized(sent) { sent.toString(Charsets.ISO_8859_1) }.split("END\r\n").dropLast(1)
        // 40 x 20 mm at 204 dpi: 321 x 160 dots, 41 bytes a row.
        val head = "SIZE 40.0 mm,20.0 mm\r\nCLS\r\nBITMAP 0,0,41,160,0,"
        jobs.forEach {
            assertTrue(it.take(60), it.startsWith(head))
            // ISO_8859_1 maps each byte to one char, so string length equals byte count: the
            // header, 321 dots rounded up to 41 bytes times 160 rows (6560 bytes), then the PRINT
            // line.
            assertEquals(head.length + 41 * 160 + "PRINT 1\r\n".length, it.length)
            assertTrue(it.endsWith("PRINT 1\r\n"))
        }
        // The ML80 path bypasses PrintUtil entirely.
        assertTrue(PrintUtil.printed.isEmpty())

        app.sendBroadcast(Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED))
        // A disconnect broadcast makes the app drop its socket.
        waitUntil { Globals.bluetoothSocket == null }
    }

    @Test fun printSelectionSearchesSelectsTheFoundRowsAndOpensBulkPrint() {
        fillItems()
        val screen = Robolectric.buildActivity(PrintSelectionActivity::class.java,
            Intent(app, PrintSelectionActivity::class.java).putExtra("labelCode", "L1")).setup()
        compose.onNodeWithText("Select Items").assertExists()
        // Index 0 is the select-all box, so index 1 is the first row.
        compose.onAllNodes(isToggleable())[1].performClick() // Apple
        // "an" matches only Banana among the three names.
        compose.onNode(hasSetTextAction()).performTextInput("an")
        compose.waitForIdle()
        val texts = compose.screenTexts()
        assertTrue(texts.toString(), "name: Banana" in texts && "name: Apple" !in texts)
        compose.onAllNodes(isToggleable())[0].assertIsOff() // one row shown, one selected, but not that row
        // Select-all over the search result: it selects only the found row and is no "print all".
        compose.onAllNodes(isToggleable())[0].performClick()
        compose.onNodeWithContentDescription("print").performClick()

        val next = shadowOf(screen.get()).nextStartedActivity
        assertEquals(BulkPrintActivity::class.java.name, next.component!!.className)
        assertEquals(false, next.getBooleanExtra("isAllSelected", true))
        // Apple, selected before the search, is not passed on; only Banana's id goes to bulk
        // print.
        assertEquals(arrayListOf("2"), next.getStringArrayListExtra("selectedItems"))
        assertEquals("L1", next.getStringExtra("labelCode"))
    }

    @Test fun printSelectionRefusesAnEmptySelectionAndSelectAllPrintsAll() {
        fillItems()
        val screen = Robolectric.buildActivity(PrintSelectionActivity::class.java,
            Intent(app, PrintSelectionActivity::class.java).putExtra("labelCode", "L1")).setup()
        compose.onNodeWithContentDescription("print").performClick()
        // Idles the looper so the toast is posted before it is read.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertEquals("Please select items to print", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(screen.get()).nextStartedActivity)

        // Select-all with no search active marks every row, and the extras say so.
        compose.onAllNodes(isToggleable())[0].performClick()
        compose.onNodeWithContentDescription("print").performClick()
        val next = shadowOf(screen.get()).nextStartedActivity
        assertEquals(true, next.getBooleanExtra("isAllSelected", false))
        assertEquals(listOf("1", "2", "3"), next.getStringArrayListExtra("selectedItems"))
    }

    @Test fun bulkPrintPrintsOneLabelPerSelectedRowFilledFromItsColumn() {
        fillItems()
        Label(labelCode = "BULK", labelName = "Shelf", width = 40f, height = 20f).insertLabel(db)
        // The text's value names the column "name" and is paired to it, so each printed label
        // takes that row's name.
        LabelDetail(componentId = "1", labelCode = "BULK", componentType = "TEXT", value = "name",
            textSize = 18, isColumnPaired = true).insertLabelDetail(db)
        val intent = Intent(app, BulkPrintActivity::class.java).putExtra("labelCode", "BULK")
            .putExtra("isAllSelected", false).putStringArrayListExtra("selectedItems", arrayListOf("1", "3"))
        val screen = Robolectric.buildActivity(BulkPrintActivity::class.java, intent).setup()

        compose.onNodeWithContentDescription("Print").performClick()
        compose.waitForIdle()
        // One printed label for each selected row.
        assertEquals(2, PrintUtil.printed.size)
        // Apple and Cherry: the paired text is filled from each row, so the two labels differ.
        assertFalse(PrintUtil.printed[0].sameAs(PrintUtil.printed[1]))

        // Back returns to the selection screen and passes the same label code on to it.
        screen.get().onBackPressed()
        val next = shadowOf(screen.get()).nextStartedActivity
        assertEquals(PrintSelectionActivity::class.java.name, next.component!!.className)
        assertEquals("BULK", next.getStringExtra("labelCode"))
    }
}
