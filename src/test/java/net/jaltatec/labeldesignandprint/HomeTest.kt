package net.jaltatec.labeldesignandprint

import android.content.Intent
import android.graphics.Bitmap
import android.os.Environment
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.InternalComposeUiApi
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.text.AnnotatedString
import androidx.test.espresso.IdlingRegistry
import androidx.test.espresso.IdlingResource
import net.jaltatec.labeldesignandprint.database.DatabaseHandler
import net.jaltatec.labeldesignandprint.model.Label
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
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
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayOutputStream
import java.io.File
import java.time.Duration

/** The label list (HomeActivity): list, navigation, new label, open, delete and print. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class HomeTest {
    @get:Rule val compose = createEmptyComposeRule()

    /** Robolectric never draws a window again, so a relayout left for the next draw (text fields) would keep the rule busy. */
    private val pendingLayout = object : IdlingResource {
        override fun getName() = "pending compose layout"
        override fun registerIdleTransitionCallback(callback: IdlingResource.ResourceCallback?) {}
        @OptIn(InternalComposeUiApi::class, ExperimentalComposeUiApi::class)
        override fun isIdleNow(): Boolean {
            fun layOut(v: View) {
                if (v is ViewRootForTest && v.hasPendingMeasureOrLayout) v.measureAndLayoutForTest()
                if (v is ViewGroup) for (i in 0 until v.childCount) layOut(v.getChildAt(i))
            }
            WindowManagerGlobal.getInstance().windowViews.forEach(::layOut)
            return true
        }
    }

    /** Enters text as the keyboard does, unfocused: a focused field's cursor blinks on, and the rule's clock never idles. */
    private fun SemanticsNodeInteraction.enter(text: String) =
        performSemanticsAction(SemanticsActions.SetText) { it(AnnotatedString(text)) }

    @Before fun layOutPendingRoots() { IdlingRegistry.getInstance().register(pendingLayout) }
    @After fun stopLayingOut() {
        // Runs what is left, a failed step included: Robolectric drops it, and Compose's main dispatcher then stalls
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        IdlingRegistry.getInstance().unregister(pendingLayout)
    }

    private val app = RuntimeEnvironment.getApplication()
    private val db = DatabaseHandler(app).writableDatabase

    private fun storeLabel(name: String, code: String) {
        val png = ByteArrayOutputStream().also {
            Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it)
        }.toByteArray()
        Label(labelCode = code, labelName = name, width = 50f, height = 25f, preview = png).insertLabel(db)
    }

    private fun startHome(more: () -> Unit = {}): HomeActivity {
        db.execSQL("delete from label")
        db.execSQL("delete from label_detail")
        storeLabel("Shelf", "L1")
        more()
        return Robolectric.buildActivity(HomeActivity::class.java).setup().get().also { compose.waitForIdle() }
    }

    private fun started(home: HomeActivity): Intent {
        shadowOf(Looper.getMainLooper()).idle()
        return shadowOf(home).nextStartedActivity
    }

    private fun field(label: String) = compose.onNode(hasText(label) and hasAnyAncestor(isDialog()))

    @Test fun listShowsLabelsAndBarsOpenTheOtherScreens() {
        val home = startHome()
        assertEquals(LicenseCheckService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
        compose.onNodeWithText("Shelf").assertExists()
        compose.onNodeWithText("50.0 x 25.0 mm").assertExists()
        compose.onNodeWithContentDescription("Preview").assertExists()

        compose.onNodeWithContentDescription("Profile").performClick()
        assertEquals(ProfileActivity::class.java.name, started(home).component!!.className)
        compose.onNodeWithContentDescription("Setting").performClick()
        assertEquals(SettingActivity::class.java.name, started(home).component!!.className)
        for ((item, screen) in listOf("Item List" to ItemListActivity::class.java,
            "Manage Device" to ManageDeviceActivity::class.java, "About" to AboutActivity::class.java)) {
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
        field("Add").performClick()
        assertEquals("Please fill all fields", ShadowToast.getTextOfLatestToast())

        field("Name").enter("Shelf")
        field("Width").enter("60")
        field("Height").enter("30")
        field("Add").performClick()
        assertEquals("Label name already exists", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(home).nextStartedActivity)

        field("Shelf").enter("Box")
        field("Add").performClick()
        val editor = started(home)
        assertEquals(MainActivity::class.java.name, editor.component!!.className)
        assertEquals("Box", editor.getStringExtra("label_name"))
        assertEquals(60f, editor.getFloatExtra("label_width", 0f))
        assertEquals(30f, editor.getFloatExtra("label_height", 0f))
    }

    @Test fun tapOpensTheLabelAndPrintOpensPrintSelection() {
        val home = startHome()
        compose.onNodeWithText("Shelf").performClick()
        val editor = started(home)
        assertEquals(MainActivity::class.java.name, editor.component!!.className)
        assertEquals("L1", editor.getStringExtra("label_code"))

        compose.onNodeWithContentDescription("Print").performClick()
        val print = started(home)
        assertEquals(PrintSelectionActivity::class.java.name, print.component!!.className)
        assertEquals("L1", print.getStringExtra("labelCode"))
    }

    @Test fun longPressDeletesLabelDetailsAndImages() {
        startHome {
            storeLabel("Other", "L2")
            for (code in listOf("L1", "L2"))
                LabelDetail(componentId = "1", labelCode = code, componentType = "TEXT", value = "x").insertLabelDetail(db)
        }
        val images = File(Environment.getExternalStorageDirectory(), "Android/media/${app.packageName}/images/Shelf")
        images.mkdirs()
        File(images, "IMG_1").writeText("png")

        compose.onNodeWithText("Shelf").performTouchInput { longClick() }
        compose.onNodeWithText("Delete Label").assertExists()
        compose.onNodeWithText("Confirm").performClick()
        compose.waitForIdle()

        compose.onNodeWithText("Shelf").assertDoesNotExist()
        compose.onNodeWithText("Other").assertExists()
        assertEquals(listOf("L2"), Label.getAllLabels(db).map { it.labelCode })
        assertEquals(listOf("L2"), LabelDetail.getAllLabelDetails(db, "").map { it.labelCode })
        assertFalse(images.exists())
    }
}
