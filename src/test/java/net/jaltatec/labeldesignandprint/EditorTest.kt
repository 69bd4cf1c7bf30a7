/*
 * Exercises the label editor under Robolectric with native graphics, on a fixed screen size so
 * pixel positions repeat from run to run. Each label is either opened new from name and size
 * extras, or seeded straight into the database and opened by code. The tests then act through
 * Compose semantics, save, and read the stored Label and LabelDetail rows back. Destroying and
 * reopening the editor shows that saved components return to the same place. Toasts are read after
 * each action to check which inputs were refused.
 */
package net.jaltatec.labeldesignandprint

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.doubleClick
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipe
import net.jaltatec.labeldesignandprint.database.DatabaseHandler
import net.jaltatec.labeldesignandprint.model.Label
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import java.io.File

/** The label editor (MainActivity): add, arrange, save and reopen components. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
class EditorTest {
    @get:Rule val compose = createEmptyComposeRule()

    @get:Rule(order = 1) val host = ComposeHost()

    private val app = RuntimeEnvironment.getApplication()
    /**
     * This is the same database the editor opens, so rows seeded here are what it loads and rows
     * it saves can be read back.
     */
    private val db = DatabaseHandler(app).writableDatabase

    /**
     * setup() creates, starts and resumes the activity. Waiting for idle lets its first
     * composition settle before any node is queried.
     */
    private fun open(intent: Intent): ActivityController<MainActivity> =
        Robolectric.buildActivity(MainActivity::class.java, intent).setup().also { compose.waitForIdle() }

    private fun openNew() = open(Intent().putExtra("label_name", "Box").putExtra("label_width", 50f).putExtra("label_height", 25f))

    /**
     * Only toggles inside a dialog are counted, so index 0 is always the open dialog's first
     * switch.
     */
    private fun toggles() = compose.onAllNodes(isToggleable() and hasAnyAncestor(isDialog()))

    private fun save() {
        compose.onNodeWithContentDescription("Save_btn").performClick()
        // Every save must end with this toast, or the calling test fails here.
        assertEquals("Label Saved", ShadowToast.getTextOfLatestToast())
    }

    /**
     * Returns the centre of the node's bounds in root coordinates, used to compare positions
     * before and after moves.
     */
    private fun centre(text: String) = compose.onNodeWithText(text).fetchSemanticsNode().boundsInRoot.center

    /** The label card: the smallest traversal group (a Card's Surface) holding the text. */
    private fun cardCentre(text: String) = compose.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.IsTraversalGroup), useUnmergedTree = true)
        .fetchSemanticsNodes().map { it.boundsInRoot }.filter { it.contains(centre(text)) }.minBy { it.width }.center

    /**
     * Reads every stored component row. In these tests they all belong to the one label each test
     * creates.
     */
    private fun details() = LabelDetail.getAllLabelDetails(db, "")

    private fun tap(text: String) {
        compose.onNodeWithText(text).performClick()
        compose.mainClock.advanceTimeBy(500) // a tap waits out a possible double tap
    }

    @Test fun addTextBarcodeAndImageThenSaveTwiceAndReopen() {
        db.execSQL("DROP TABLE IF EXISTS item")
        // A fresh item table with one price column lets the barcode dialog offer price as a column
        // to pair with.
        db.execSQL("CREATE TABLE item (Ai_Item_id INTEGER PRIMARY KEY AUTOINCREMENT, price TEXT)")
        val editor = openNew()

        compose.onNodeWithContentDescription("Add Text").performClick()
        compose.inDialog("Text Value").enter("Hello")
        compose.inDialog("Select Font").performClick()
        compose.onNodeWithText("Arima").performClick()
        toggles()[0].performClick() // Bold
        compose.inDialog("Add").performClick()
        compose.onNodeWithText("Hello").assertExists()

        compose.onNodeWithContentDescription("Add Barcode").performClick()
        compose.inDialog("Barcode Value").enter("pri")
        compose.onNodeWithText("price").performClick() // the item column: pairs the barcode
        compose.onAllNodes(SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.RadioButton))[1].performClick() // 2D
        toggles()[0].performClick() // Human Readable
        compose.inDialog("Add").performClick()
        compose.onNodeWithContentDescription("Draggable and Resizable Barcode").assertExists()

        val picked = File(app.cacheDir, "picked.png")
        // An 8 by 8 transparent PNG whose file size is compared with the stored copy later.
        picked.outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        compose.onNodeWithContentDescription("Add Image").performClick()
        compose.inDialog("Select Image").performClick()
        // The picker never runs. Its request is captured and answered with the PNG's file Uri, and
        // idling the main looper delivers that result.
        val request = shadowOf(editor.get()).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, request.intent.action)
        shadowOf(editor.get()).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
        shadowOf(Looper.getMainLooper()).idle()
        compose.inDialog("Add").performClick()
        compose.onNodeWithContentDescription("Draggable and Resizable Image").assertExists()

        save()
        save() // a second save updates the label and replaces its components
        // single() fails if the second save inserted another label instead of updating this one.
        val label = Label.getAllLabels(db).single()
        assertEquals(listOf("Box", 50f, 25f), listOf(label.labelName, label.width, label.height))
        assertNotNull(label.preview)
        val rows = details().associateBy { it.componentType }
        assertEquals(3, details().size)
        assertTrue(rows.values.all { it.labelCode == label.labelCode })
        // Text size 18 is the dialog's default, since none was set, and only bold was switched on.
        with(rows["TEXT"]!!) { assertEquals(listOf("Hello", "Arima", 18, true, false, false), listOf(value, font, textSize, isBold, isItalic, isColumnPaired)) }
        // The stored value is the paired column name, and the type records 2D with human-readable
        // text on. 100 by 100 is the size given to a new barcode.
        with(rows["BARCODE"]!!) { assertEquals(listOf("price", "2DH", 100, 100, true), listOf(value, type, width, height, isColumnPaired)) }
        val image = File(rows["IMAGE"]!!.value)
        // The picked image is copied into a folder named after the label. Equal length shows the
        // bytes came across.
        assertEquals("Box", image.parentFile!!.name)
        assertEquals(picked.length(), image.length())

        // Destroying and reopening by label_code proves that what is shown comes from storage, not
        // from the old activity.
        editor.pause().stop().destroy()
        open(Intent().putExtra("label_code", label.labelCode))
        compose.onNodeWithText("Box").assertExists()
        compose.onNodeWithText("Hello").assertExists()
        compose.onNodeWithText("price").assertExists()
        compose.onNodeWithContentDescription("Draggable and Resizable Image").assertExists()
    }

    @Test fun selectDragAlignEditDeleteAndClearAll() {
        Label(labelCode = "T1", labelName = "Tag", width = 50f, height = 25f).insertLabel(db)
        // The text starts off centre at (200, -120) and the barcode sits below it. Both offsets
        // are measured from the canvas centre.
        LabelDetail(componentId = "1", labelCode = "T1", componentType = "TEXT", value = "Hello", textSize = 24, offsetX = 200f, offsetY = -120f).insertLabelDetail(db)
        LabelDetail(componentId = "2", labelCode = "T1", componentType = "BARCODE", value = "123", type = "1D", width = 400, height = 50, offsetY = 100f).insertLabelDetail(db)
        var editor = open(Intent().putExtra("label_code", "T1"))
        compose.onNodeWithContentDescription("Delete").assertDoesNotExist() // no hidden handles on unselected components
        compose.onNodeWithContentDescription("Resize").assertDoesNotExist()

        tap("Hello")
        // Selecting a component hides the add toolbar, which shows the tap was taken as a
        // selection.
        compose.onNodeWithContentDescription("Add Text").assertDoesNotExist()
        val before = centre("Hello").y
        // The swipe moves 80 pixels down. Requiring only 40 leaves room for the drag not following
        // the pointer exactly.
        compose.onNodeWithText("Hello").performTouchInput { swipe(center, center + Offset(0f, 80f), 300) }
        assertTrue(centre("Hello").y > before + 40f)
        compose.onNodeWithText("Vertical").performClick()
        // Vertical centres the text's y on the card, and the 1-pixel tolerance absorbs rounding.
        assertEquals(cardCentre("Hello").y, centre("Hello").y, 1f)
        compose.onNodeWithText("Horizontal").performClick()
        assertEquals(cardCentre("Hello").x, centre("Hello").x, 1f)
        // Horizontal centres x and keeps the earlier vertical centring.
        assertEquals(cardCentre("Hello").y, centre("Hello").y, 1f)
        compose.onNodeWithText("Hello").performTouchInput { swipe(center, center + Offset(80f, 0f), 300) }
        assertTrue(centre("Hello").x > cardCentre("Hello").x + 40f) // a chosen alignment centres once, then drags move it
        compose.onNodeWithText("Vertical").performClick()
        compose.onNodeWithText("Horizontal").performClick()
        // Choosing both alignments again re-centres the text after the manual drag.
        assertEquals(cardCentre("Hello").x, centre("Hello").x, 1f)
        save()
        val text = details().single { it.componentType == "TEXT" }
        assertEquals(listOf(0f, 0f), listOf(text.offsetX, text.offsetY)) // the canvas places components from its centre
        // The on-screen bounds are kept so the reopened editor can be compared to the pixel.
        val placed = compose.onNodeWithText("Hello").fetchSemanticsNode().boundsInRoot

        editor.pause().stop().destroy()
        editor = open(Intent().putExtra("label_code", "T1"))
        // Equal bounds show that stored offsets (0, 0) are placed back at the same spot.
        assertEquals(placed, compose.onNodeWithText("Hello").fetchSemanticsNode().boundsInRoot)

        // A double tap opens the edit dialog, whose button reads Update instead of Add.
        compose.onNodeWithText("Hello").performTouchInput { doubleClick() }
        compose.inDialog("Text Value").enter("Bye")
        compose.inDialog("Update").performClick()
        compose.onNodeWithText("Bye").assertExists()

        compose.onNodeWithContentDescription("Draggable and Resizable Barcode").performClick()
        // Waits out the double-tap window so the click counts as a selection.
        compose.mainClock.advanceTimeBy(500)
        compose.onNodeWithContentDescription("Delete").performClick() // the barcode's handle
        compose.onNodeWithContentDescription("Draggable and Resizable Barcode").assertDoesNotExist()
        // Only the selected component is deleted, so the text stays.
        compose.onNodeWithText("Bye").assertExists()

        compose.onNodeWithContentDescription("Clear All").performClick()
        compose.onNodeWithText("Bye").assertDoesNotExist()
        save()
        // Saving an empty canvas removes the stored components, so a save replaces rows rather
        // than adding them.
        assertEquals(0, details().size)

        compose.onNodeWithContentDescription("Back_btn").performClick()
        // Navigation is delivered through the main looper, so the looper is idled before the
        // started activity is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(HomeActivity::class.java.name, shadowOf(editor.get()).nextStartedActivity.component!!.className)
    }

    @Test fun emptyValuesAndLabelsOver80mmAreRefused() {
        openNew()
        compose.onNodeWithContentDescription("Add Text").performClick()
        compose.inDialog("Add").performClick()
        assertEquals("Please enter text", ShadowToast.getTextOfLatestToast())
        compose.inDialog("Cancel").performClick()
        compose.onNodeWithContentDescription("Add Barcode").performClick()
        // Cleared so the next assertion cannot pass on the text dialog's earlier toast.
        ShadowToast.reset()
        compose.inDialog("Add").performClick()
        assertEquals("Please enter text", ShadowToast.getTextOfLatestToast())
        compose.inDialog("Barcode Value").enter("Café") // Code 128 cannot encode é: the barcode is added without an image
        compose.inDialog("Add").performClick()
        // The add toolbar is back and no node is described as a draggable barcode.
        compose.onNodeWithContentDescription("Add Barcode").assertExists()
        compose.onNodeWithContentDescription("Draggable and Resizable Barcode").assertDoesNotExist()

        compose.onNodeWithText("Width").enter("80.5")
        assertEquals("Limited to 80mm", ShadowToast.getTextOfLatestToast())
        ShadowToast.reset()
        // 95 is refused just like 80.5, so the height stays at the 25 given by openNew, as the
        // saved row shows.
        compose.onNodeWithText("Height").enter("95")
        assertEquals("Limited to 80mm", ShadowToast.getTextOfLatestToast())
        // Exactly 80 is allowed, because the limit rejects only values above it.
        compose.onNodeWithText("Width").enter("80")
        save()
        val label = Label.getAllLabels(db).single()
        assertEquals(listOf(80f, 25f), listOf(label.width, label.height))
    }
}
