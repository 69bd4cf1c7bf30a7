/*
 * Builds the home screen's Material 3 scaffold and routes the shared state to each slot. The top
 * bar gets the scroll behavior, scope, drawer state and activity, the snackbar host gets the
 * activity, and the floating button gets only showLabelDialog. The content slot passes the
 * scaffold's inner padding and the remaining state on to HomeActivityOnCreatePaddedContent. Each
 * slot factory's result is invoked with () inside its slot lambda.
 */
package net.jaltatec.labeldesignandprint

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.DrawerState
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.TopAppBarScrollBehavior
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import kotlinx.coroutines.CoroutineScope
import net.jaltatec.labeldesignandprint.model.Label

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun HomeActivityOnCreateScaffold(
    scrollBehavior: TopAppBarScrollBehavior,
    scope: CoroutineScope,
    drawerState: DrawerState,
    activity: HomeActivity,
    showLabelDialog: MutableState<Boolean>,
    showDeleteDialog: MutableState<Boolean>,
    labels: SnapshotStateList<Label>,
    labelToDelete: MutableState<Label?>
) {
    // fillMaxSize precedes background so the surface color covers the whole screen; the content
    // lambda's values are the insets taken by the bars and must be applied below.
    Scaffold(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.surface),

        topBar = {
            TopAppBarContent(
                scrollBehavior = scrollBehavior,
                scope = scope,
                drawerState = drawerState,
                activity = activity
            )()
        },
        snackbarHost = {

            SnackbarHostContent(
                activity = activity,
            )()
        },
        floatingActionButton = {
            FabContent(showLabelDialog)()
        }
    ) { values ->
        HomeActivityOnCreatePaddedContent(
            values = values,
            activity = activity,
            showDeleteDialog = showDeleteDialog,
            showLabelDialog = showLabelDialog,
            labels = labels,
            labelToDelete = labelToDelete
        )
    }
}
