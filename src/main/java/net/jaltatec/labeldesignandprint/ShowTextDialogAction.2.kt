package net.jaltatec.labeldesignandprint

import androidx.compose.runtime.MutableState

internal class ShowTextDialogAction(val showComponentDialog: MutableState<Boolean>, val showTextDialog: MutableState<Boolean>) : Function0<Unit> {
   override fun invoke() {
      // Swaps dialogs, closing the component picker as the text dialog opens.
      this.showComponentDialog.value = false;
      this.showTextDialog.value = true;
   }
}
