/*
 * Saves the current label: renders the captured screen region to a bitmap, encodes it as PNG bytes
 * and stamps the local time. It then hands these, with the label size, name and components, to the
 * activity's SaveLabel. An empty name only shows a toast and leaves the dialog flag set.
 */
package net.jaltatec.labeldesignandprint

import android.database.sqlite.SQLiteDatabase
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.widget.Toast

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Rect

import java.io.ByteArrayOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import kotlin.jvm.internal.Ref
import kotlin.math.roundToInt

import net.jaltatec.labeldesignandprint.utils.BitmapUtils

internal class SaveLabelAction(
    val activity: MainActivity,
    val labelCode: Ref.ObjectRef<String>,
    val database: Ref.ObjectRef<SQLiteDatabase?>,
    val capturingViewBounds: MutableState<Rect?>,
    val view: View,
    val labelWidth: MutableState<Float>,
    val labelHeight: MutableState<Float>,
    val componentList: MutableState<List<LabelDetail>>,
    val showSaveDialog: MutableState<Boolean>
) : Function1<String, Unit> {

    override fun invoke(labelName: String) {
        // Bounds must be recorded before invocation; a null value throws here.
        val bounds: Rect = capturingViewBounds.value!!

        // Sizes are rounded; for example, 120.4 x 80.6 gives a 120 x 81 bitmap.
        val widthRounded: Int = bounds.width.roundToInt()
        val heightRounded: Int = bounds.height.roundToInt()
        val bitmapRaw: Bitmap =
            Bitmap.createBitmap(widthRounded, heightRounded, Bitmap.Config.ARGB_8888)

        // Draw only the captured region of the view into the bitmap
        val canvas: Canvas = Canvas(bitmapRaw)
        // Shifting by the negative top-left puts the region's corner at the bitmap origin.
        canvas.translate(-bounds.left, -bounds.top)
        view.draw(canvas)

        // Kept on the activity; the PNG below encodes this compressed bitmap, not the raw one.
        activity.label_preview = BitmapUtils.compressPic(bitmapRaw, bitmapRaw.width, bitmapRaw.height)

        val byteOutputStream = ByteArrayOutputStream()

        activity.label_preview!!.compress(Bitmap.CompressFormat.PNG, 100, byteOutputStream)
        val byteArray = byteOutputStream.toByteArray()

        var currentDate = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
            .format(Date())

        if (labelName.length <= 0 || labelName == "") {
            Toast.makeText(activity.applicationContext, "Enter Valid Label Name ", Toast.LENGTH_SHORT)
                .show()
        } else {
            // The save runs and the dialog flag clears only when the name is non-empty.
            activity.SaveLabel(
                labelCode.element,
                labelName,
                byteArray,
                labelWidth.value,
                labelHeight.value,
                currentDate,
                componentList.value,
                database.element!!
            )
            showSaveDialog.value = false
        }
    }
}
