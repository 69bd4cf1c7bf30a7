/*
 * Renders the area of a View given by capturingViewBounds into an RGB_565 bitmap, which has no
 * alpha channel, and prints it once per requested copy. Each copy goes to activity.PrintImage with
 * the shared Bluetooth socket and pixel label size when Globals.bluetoothSocket is set, otherwise
 * to activity.PPT8523 with the dp label size.
 */
package net.jaltatec.labeldesignandprint

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Rect
import kotlin.math.roundToInt
import net.jaltatec.labeldesignandprint.utils.Globals

internal class CaptureAndPrintAction(
    private val capturingViewBounds: MutableState<Rect?>,
    private val view: View,
    private val activity: MainActivity,
    private val labelWidth: MutableState<Float>,
    private val labelHeight: MutableState<Float>,
    private val labelWidthDp: MutableState<Float>,
    private val labelHeightDp: MutableState<Float>
) : (Int) -> Unit {
    override fun invoke(copies: Int) {
        // Nothing is captured or printed until bounds have been recorded.
        val bounds = capturingViewBounds.value ?: return
        val bitmap = Bitmap.createBitmap(
            bounds.width.roundToInt(),
            bounds.height.roundToInt(),
            Bitmap.Config.RGB_565
        )
        val canvas = Canvas(bitmap)
        // Shifting by the negative top-left puts the bounds' corner at the bitmap origin: bounds
        // starting at (10, 20) map view point (10, 20) to pixel (0, 0), and anything outside is
        // clipped.
        canvas.translate(-bounds.left, -bounds.top)
        view.draw(canvas)
        // One bitmap serves every copy; zero or negative copies print nothing, and the socket is
        // checked again on each pass.
        repeat(copies) {
            if (Globals.bluetoothSocket != null) {
                activity.PrintImage(
                    Globals.bluetoothSocket!!,
                    bitmap,
                    labelWidth.value,
                    labelHeight.value
                )
            } else {
                activity.PPT8523(
                    labelWidthDp.value,
                    labelHeightDp.value,
                    bitmap,
                    activity.applicationContext
                )
            }
        }
    }
}
