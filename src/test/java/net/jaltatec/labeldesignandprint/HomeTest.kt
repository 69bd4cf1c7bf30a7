/*
 * Runs the label list screen under Robolectric with one seeded label, Shelf with code L1, stored
 * with a small PNG preview before the activity starts. Each test acts through Compose nodes. It
 * then reads the next intent Robolectric recorded to check which screen opens and with which
 * extras, or reads the database and the image folder to check a deletion. Navigation is posted to
 * the main looper, so started() idles the looper before reading.
 */
package net.jaltatec.labeldesignandprint

import android.content.Intent
import android.graphics.Bitmap
import android.os.Environment
import android.os.Looper
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import net.jaltatec.labeldesignandprint.database.DatabaseHandler
import net.jaltatec.labeldesignandprint.model.Label
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayOutputStream
import java.io.File

/** The label list (HomeActivity): list, navigation, new label, open, delete and print. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class HomeTest {
    @get:Rule val compose = createEmptyComposeRule()

    @get:Rule(order = 1) val host = ComposeHost()

    private val app = RuntimeEnvironment.getApplication()
    private val db = DatabaseHandler(app).writableDatabase

    /**
     * A 20 by 10 PNG compressed to bytes serves as the stored preview, and every label gets a
     * fixed 50 by 25 size.
     */
    private fun storeLabel(name: String, code: String) {
        val png = ByteArrayOutputStream().also {
            Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it)
        }.toByteArray()
        Label(labelCode = code, labelName = name, width = 50f, height = 25f, preview = png).insertLabel(db)
    }

    /**
     * more runs after the seed label is stored but before the activity is built, so its rows
     * appear in the first list.
     */
    private fun startHome(more: () -> Unit = {}): HomeActivity {
        storeLabel("Shelf", "L1")
        more()
        return Robolectric.buildActivity(HomeActivity::class.java).setup().get().also { compose.waitForIdle() }
    }

    private fun started(home: HomeActivity): Intent {
        shadowOf(Looper.getMainLooper()).idle()
        return shadowOf(home).nextStartedActivity
    }

    @Test fun listShowsLabelsAndBarsOpenTheOtherScreens() {
        val home = startHome()
        // Launching the list also starts LicenseCheckService, which is read from the application's
        // recorded services.
        assertEquals(LicenseCheckService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
        compose.onNodeWithText("Shelf").assertExists()
        // Width and height print as floats with one decimal, followed by mm.
        compose.onNodeWithText("50.0 x 25.0 mm").assertExists()
        compose.onNodeWithContentDescription("Preview").assertExists()

        compose.onNodeWithContentDescription("Profile").performClick()
        assertEquals(ProfileActivity::class.java.name, started(home).component!!.className)
        compose.onNodeWithContentDescription("Setting").performClick()
        assertEquals(SettingActivity::class.java.name, started(home).component!!.className)
        for ((item, screen) in listOf("Item List" to ItemListActivity::class.java,
            "Manage Device" to ManageDeviceActivity::class.java, "About" to AboutActivity::class.java)) {
            // The menu is opened again for each item, and idling lets its entries compose before
            // they are clicked.
            compose.onNodeWithContentDescription("Menu").performClick()
            compose.waitForIdle()
            compose.onNodeWithText(item).performClick()
            assertEquals(screen.name, started(home).component!!.className)
        }
    }

    @Test fun newLabelNeedsAllFieldsAndAFreeName() {
        val home = startHome()
        compose.onNodeWithContentDescription("Add").performClick()
        compose.onNodeWithText("Create New Label").assertExists()
        compose.inDialog("Add").performClick()
        assertEquals("Please fill all fields", ShadowToast.getTextOfLatestToast())

        compose.inDialog("Name").enter("Shelf")
        compose.inDialog("Width").enter("60")
        compose.inDialog("Height").enter("30")
        compose.inDialog("Add").performClick()
        // The name check runs after the empty check and compares against stored label names, so
        // Shelf is refused and no editor opens.
        assertEquals("Label name already exists", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(home).nextStartedActivity)

        // The name field is now found by its text, Shelf. Entering Box replaces that text, as the
        // label_name extra below shows.
        compose.inDialog("Shelf").enter("Box")
        compose.inDialog("Add").performClick()
        val editor = started(home)
        assertEquals(MainActivity::class.java.name, editor.component!!.className)
        assertEquals("Box", editor.getStringExtra("label_name"))
        // Width and height travel as float extras, and 0f is only the fallback when an extra is
        // missing.
        assertEquals(60f, editor.getFloatExtra("label_width", 0f))
        assertEquals(30f, editor.getFloatExtra("label_height", 0f))
    }

    @Test fun tapOpensTheLabelAndPrintOpensPrintSelection() {
        val home = startHome()
        compose.onNodeWithText("Shelf").performClick()
        val editor = started(home)
        assertEquals(MainActivity::class.java.name, editor.component!!.className)
        // Opening a label passes its code as label_code, while printing below passes it as
        // labelCode.
        assertEquals("L1", editor.getStringExtra("label_code"))

        compose.onNodeWithContentDescription("Print").performClick()
        val print = started(home)
        assertEquals(PrintSelectionActivity::class.java.name, print.component!!.className)
        assertEquals("L1", print.getStringExtra("labelCode"))
    }

    @Test fun longPressDeletesLabelDetailsAndImages() {
        // A second label and one component for each label are added, so the test can show that
        // deletion touches only Shelf's rows.
        startHome {
            storeLabel("Other", "L2")
            for (code in listOf("L1", "L2"))
                LabelDetail(componentId = "1", labelCode = code, componentType = "TEXT", value = "x").insertLabelDetail(db)
        }
        // Images are kept per label name under the app's media folder. One file is planted here to
        // check that the folder is removed.
        val images = File(Environment.getExternalStorageDirectory(), "Android/media/${app.packageName}/images/Shelf")
        images.mkdirs()
        File(images, "IMG_1").writeText("png")

        compose.onNodeWithText("Shelf").performTouchInput { longClick() }
        compose.onNodeWithText("Delete Label").assertExists()
        compose.onNodeWithText("Confirm").performClick()
        // Deletion is confirmed in a dialog, and idling lets the list recompose before the checks.
        compose.waitForIdle()

        compose.onNodeWithText("Shelf").assertDoesNotExist()
        compose.onNodeWithText("Other").assertExists()
        assertEquals(listOf("L2"), Label.getAllLabels(db).map { it.labelCode })
        assertEquals(listOf("L2"), LabelDetail.getAllLabelDetails(db, "").map { it.labelCode })
        // The whole Shelf image folder is gone, not just the file inside it.
        assertFalse(images.exists())
    }
}
