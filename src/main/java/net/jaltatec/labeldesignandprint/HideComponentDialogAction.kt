/*
 * Callback that sets the shared component-dialog flag to false when invoked.
 */
package net.jaltatec.labeldesignandprint

import androidx.compose.runtime.MutableState

internal class HideComponentDialogAction(val showComponentDialog: MutableState<Boolean>) : Function0<Unit> {
   override fun invoke() {
      this.showComponentDialog.value = false;
   }
}
