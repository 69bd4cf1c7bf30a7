package net.jaltatec.labeldesignandprint

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.InternalComposeUiApi
import androidx.compose.ui.platform.AndroidUiDispatcher
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.text.AnnotatedString
import androidx.test.espresso.IdlingRegistry
import androidx.test.espresso.IdlingResource
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.EmptyCoroutineContext

/** Runs the main looper (and the clock, 50 ms a step) until the condition holds; Volley answers arrive there. */
fun waitUntil(seconds: Long = 20, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + seconds * 1000
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "condition not met in $seconds s" }
        Snapshot.sendApplyNotifications()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        Thread.sleep(10)
    }
}

/** A stand-in of stubs/ started as its own process by java's source launcher on a free loopback port. */
class StubServer(file: String, vararg args: String) : ExternalResource(), AutoCloseable {
    private val process = ProcessBuilder(File(System.getProperty("java.home"), "bin/java").path, "stubs/$file", "0", *args)
        .redirectErrorStream(true).start()
    val url: String = Regex("http://127\\.0\\.0\\.1:\\d+").find(process.inputStream.bufferedReader().readLine())!!.value

    override fun after() = process.destroy()
    override fun close() = after()
}

/**
 * Keeps Compose and Robolectric in step around each test (as the innermost rule, `@get:Rule(order = 1)`):
 * - Robolectric empties the main looper after each test, and with it the pending run of Compose's
 *   AndroidUiDispatcher.Main (one per JVM), which then believes a run is still scheduled and never runs again:
 *   state written outside composition (activity results, Volley answers) would never be applied. Re-armed first.
 * - Robolectric never draws a window again, so a relayout left for the next draw (text fields) would keep the
 *   compose rule busy: pending roots are laid out whenever it asks whether the app is idle.
 * - What is left on the main looper at the end, a failed step included, runs rather than being dropped.
 */
class ComposeHost : ExternalResource() {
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

    override fun before() {
        val dispatcher = AndroidUiDispatcher.Main[ContinuationInterceptor] as AndroidUiDispatcher
        for (flag in listOf("scheduledTrampolineDispatch", "scheduledFrameDispatch"))
            AndroidUiDispatcher::class.java.getDeclaredField(flag).apply { isAccessible = true }.setBoolean(dispatcher, false)
        dispatcher.dispatch(EmptyCoroutineContext, Runnable {})
        IdlingRegistry.getInstance().register(pendingLayout)
    }

    override fun after() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        IdlingRegistry.getInstance().unregister(pendingLayout)
    }
}

/** Enters text as the keyboard does, unfocused: a focused field's cursor blinks on, and the rule's clock never idles. */
fun SemanticsNodeInteraction.enter(text: String) =
    performSemanticsAction(SemanticsActions.SetText) { it(AnnotatedString(text)) }

/** The node with this text inside a dialog. */
fun ComposeTestRule.inDialog(text: String) = onNode(hasText(text) and hasAnyAncestor(isDialog()))

/** The texts on screen, in every window, in tree order. */
fun ComposeTestRule.screenTexts(): List<String> {
    fun collect(node: SemanticsNode): List<String> =
        node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
            listOfNotNull(node.config.getOrNull(SemanticsProperties.EditableText)?.text) +
            node.children.flatMap(::collect)
    return onAllNodes(isRoot(), useUnmergedTree = true).fetchSemanticsNodes().flatMap(::collect)
}

/** Draws the activity's window into target/screenshots/<name>.png. */
fun Activity.saveScreenshot(name: String): File {
    val view = window.decorView
    val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
    view.draw(Canvas(bitmap))
    val file = File("target/screenshots/$name.png").apply { parentFile!!.mkdirs() }
    file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    return file
}
