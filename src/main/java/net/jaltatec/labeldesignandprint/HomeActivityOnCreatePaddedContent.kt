/*
 * Lays out the home screen body inside the scaffold's padding: a label list whose delete, edit and
 * share callbacks are wired to the shared state, plus two dialogs that appear while their flags
 * are true. DeleteLabelRequest and the confirmation dialog's DeleteLabelAction receive the same
 * labelToDelete holder, which is what links a delete request in the list to the confirmed
 * deletion. DeleteLabelAction also receives labels, the same list the LabelList displays. Adding a
 * label goes through LabelDetailDialog and SaveNewLabel, with showLabelDialog also driven by the
 * scaffold's floating button.
 */
package net.jaltatec.labeldesignandprint

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import net.jaltatec.labeldesignandprint.compose.LabelDetailDialog
import net.jaltatec.labeldesignandprint.model.Label

@Composable
fun HomeActivityOnCreatePaddedContent(
    values: PaddingValues,
    activity: HomeActivity,
    showDeleteDialog: MutableState<Boolean>,
    showLabelDialog: MutableState<Boolean>,
    labels: SnapshotStateList<Label>,
    labelToDelete: MutableState<Label?>
) {
    // Scaffold padding is applied first, then navigation and status bar insets on top of it, so
    // the content clears both the app bars and the system bars.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .padding(values)
            .navigationBarsPadding()
            .statusBarsPadding(),
        contentAlignment = Alignment.TopStart,
    ) {
        Column(
            modifier = Modifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Spacer(Modifier.height(16.dp))
            activity.LabelList(
                labels = labels,
                labelDeleteRequest = remember(labelToDelete, showDeleteDialog) {
                    DeleteLabelRequest(
                        labelToDelete,
                        showDeleteDialog
                    )
                },
                labelEdit = OpenMainActivityForLabel(activity),
                labelShare = OpenPrintSelectionForLabel(activity)
            )
        }
        // Shown only while the flag is true. The same holder also goes into DeleteLabelRequest and
        // HideDeleteDialog.
        if (showDeleteDialog.value) {
            activity.ConfirmationDialog(
                title = "Delete Label",
                message = "Are you sure you want to delete this label ?",
                confirmAction = DeleteLabelAction(labelToDelete, activity, labels),
                dismissAction = remember(showDeleteDialog) { HideDeleteDialog(showDeleteDialog) }
            )
        }
        // showLabelDialog is the same holder that FabContent receives in the scaffold.
        if (showLabelDialog.value) {
            LabelDetailDialog(
                context = activity.applicationContext,
                onAddLabel = SaveNewLabel(activity, showLabelDialog),
                onDismissRequest = remember(showLabelDialog) { HideLabelDialog(showLabelDialog) },
            )
        }
    }
}
