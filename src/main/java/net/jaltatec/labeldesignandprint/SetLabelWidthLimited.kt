/*
 * Parses typed label width and stores it only when it is at most 80; larger values keep the old
 * width and show a short toast.
 */
package net.jaltatec.labeldesignandprint

import android.widget.Toast
import androidx.compose.runtime.MutableState

internal class SetLabelWidthLimited(
    private val activity: MainActivity,
    private val labelWidth: MutableState<Float>,
) : Function1<String, Unit> {
    override fun invoke(newValue: String) {
        // Text that isn't a number leaves the width unchanged
        val width = newValue.toFloatOrNull() ?: return
        // Inclusive limit: "80" is accepted, "81" keeps the previous width and shows the toast.
        if (width <= 80f) {
            labelWidth.value = width
        } else Toast.makeText(activity.applicationContext, "Limited to 80mm", Toast.LENGTH_SHORT)
            .show()
    }
}
