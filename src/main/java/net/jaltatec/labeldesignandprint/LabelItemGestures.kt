package net.jaltatec.labeldesignandprint

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputScope

import net.jaltatec.labeldesignandprint.model.Label

/**
 * A long press passes the captured label to onDeleteLabel; a tap calls onLabelClick. Both are
 * handled here because this detector consumes the press, so a clickable on the same row never sees it.
 */
suspend fun PointerInputScope.detectLabelGestures(
    onDeleteLabel: (Label) -> Unit,
    label: Label,
    onLabelClick: () -> Unit
) {
    detectTapGestures(
        onLongPress = { onDeleteLabel(label) },
        onTap = { onLabelClick() }
    )
}
