/*
 * Callback that sets the shared save-dialog flag to false when invoked.
 */
package net.jaltatec.labeldesignandprint

import androidx.compose.runtime.MutableState

internal class HideSaveDialogAction(val showSaveDialog: MutableState<Boolean>) : Function0<Unit> {
   override fun invoke() {
      this.showSaveDialog.value = false;
   }
}
