/*
 * Pointer input handler that keeps isImageExpanded true only while a press is held down.
 */
package net.jaltatec.labeldesignandprint

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputScope

suspend fun PointerInputScope.detectImageExpand(
    isImageExpanded: MutableState<Boolean>
) {
    // tryAwaitRelease returns on release and on a cancelled press alike, so the flag goes back to
    // false in both cases.
    detectTapGestures(
        onPress = {
            // Expanded only while the press is held
            isImageExpanded.value = true
            tryAwaitRelease()
            isImageExpanded.value = false
        }
    )
}
