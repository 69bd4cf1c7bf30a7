/*
 * Callback that starts expanding the bottom sheet in the given coroutine scope and logs the
 * current component list.
 */
package net.jaltatec.labeldesignandprint

import android.util.Log

import androidx.compose.material3.BottomSheetScaffoldState
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.runtime.MutableState

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@OptIn(ExperimentalMaterial3Api::class)
internal class ExpandSheetAndLog(val scope: CoroutineScope, val bottomSheetState: BottomSheetScaffoldState, val componentList: MutableState<List<LabelDetail>>) : Function0<Unit> {
   override fun invoke() {
      // The expansion is launched rather than awaited, so the log runs at once.
      this.scope.launch { expandBottomSheet(this@ExpandSheetAndLog.bottomSheetState) }
      Log.i("Print", this.componentList.value.toString())
   }
}
