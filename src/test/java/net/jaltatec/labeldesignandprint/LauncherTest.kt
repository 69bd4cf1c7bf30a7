/*
 * Starts the app as the launcher would and follows it from the splash to the first real screen,
 * printing that screen's texts and saving a screenshot. The splash is built from the package's
 * launch intent, the Compose clock is advanced past its delay, and the main looper is idled so
 * that the delayed start runs. With no registration stored, the splash must finish itself and
 * start EmailActivationScreen, which the test then builds from the intent the splash sent.
 */
package net.jaltatec.labeldesignandprint

import android.os.Looper
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * Starts the app as Android does, through its launcher intent, and lets the splash finish. Also the
 * README's start command: it prints the texts of the screen reached and saves target/screenshots/start.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class LauncherTest {
    @get:Rule val compose = createEmptyComposeRule()
    @get:Rule(order = 1) val host = ComposeHost()

    @Test fun launcherReachesActivationWhenNoRegistrationIsStored() {
        val app = RuntimeEnvironment.getApplication()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val splash = Robolectric.buildActivity(SplashScreen::class.java, launch).setup()
        // 4000 ms must cover the splash's wait, or no activity would have been started yet when it
        // is read next.
        compose.mainClock.advanceTimeBy(4000)
        shadowOf(Looper.getMainLooper()).idle()

        val next = shadowOf(splash.get()).nextStartedActivity
        assertEquals(EmailActivationScreen::class.java.name, next.component!!.className)
        assertTrue(splash.get().isFinishing)
        // The splash is torn down before the next screen is built, so only one activity is live
        // when the screen texts are read.
        splash.pause().stop().destroy()

        // Built from the intent the splash sent, so it receives the same extras.
        val screen = Robolectric.buildActivity(EmailActivationScreen::class.java, next).setup()
        compose.waitForIdle()
        val texts = compose.screenTexts()
        assertTrue(texts.toString(), "Welcome Back" in texts)
        println("Screen reached: ${screen.get().javaClass.simpleName}\n" + texts.joinToString("\n"))
        println("Screenshot: " + screen.get().saveScreenshot("start").absolutePath)
    }
}
