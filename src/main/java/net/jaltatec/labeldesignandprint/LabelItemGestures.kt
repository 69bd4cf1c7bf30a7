package net.jaltatec.labeldesignandprint

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputScope

import net.jaltatec.labeldesignandprint.model.Label

/**
 * Only a long press acts, passing the captured label to onDeleteLabel; taps do nothing.
 */
suspend fun PointerInputScope.detectLabelGestures(
    onDeleteLabel: (Label) -> Unit,
    label: Label
) {
    detectTapGestures(
        onLongPress = { onDeleteLabel(label) },
        onTap = { }
    )
}
