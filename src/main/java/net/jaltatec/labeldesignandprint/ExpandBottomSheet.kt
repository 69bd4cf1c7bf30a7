package net.jaltatec.labeldesignandprint

import androidx.compose.material3.BottomSheetScaffoldState

/**
 * Suspends until the sheet finishes expanding, so it must be called from a coroutine.
 */
suspend fun expandBottomSheet(bottomSheetState: BottomSheetScaffoldState) {
    bottomSheetState.bottomSheetState.expand()
}
