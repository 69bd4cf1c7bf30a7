/*
 * Parses typed label height and stores it only when it is at most 80; larger numbers keep the old
 * height and show a short toast.
 */
package net.jaltatec.labeldesignandprint

import android.widget.Toast
import androidx.compose.runtime.MutableState

internal class SetLabelHeightLimited(
    private val activity: MainActivity,
    private val labelHeight: MutableState<Float>,
) : Function1<String, Unit> {
    override fun invoke(newValue: String) {
        // Text that isn't a number leaves the height unchanged
        val height = newValue.toFloatOrNull() ?: return
        // The bound is inclusive: "80" is stored, while "80.5" leaves the height as it was and
        // shows the toast.
        if (height <= 80f) {
            labelHeight.value = height
        } else Toast.makeText(activity.applicationContext, "Limited to 80mm", Toast.LENGTH_SHORT)
            .show()
    }
}
