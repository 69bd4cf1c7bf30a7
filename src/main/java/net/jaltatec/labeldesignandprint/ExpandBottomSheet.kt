/*
 * Suspends until the scaffold's bottom sheet has finished expanding.
 */
package net.jaltatec.labeldesignandprint

import androidx.compose.material3.BottomSheetScaffoldState
import androidx.compose.material3.ExperimentalMaterial3Api

@OptIn(ExperimentalMaterial3Api::class)
suspend fun expandBottomSheet(bottomSheetState: BottomSheetScaffoldState) {
    bottomSheetState.bottomSheetState.expand()
}
