/*
 * Sets up the home screen's state and hosts it in a modal navigation drawer: the drawer, scroll
 * behavior and coroutine scope, two dialog flags, the label chosen for deletion and the label list
 * read from the activity's database. Each holder is remembered once and passed unchanged to
 * HomeActivityOnCreateScaffold, so the scaffold, the padded content and their callbacks all read
 * and write the same instances.
 */
package net.jaltatec.labeldesignandprint

import androidx.compose.material3.DrawerValue
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalNavigationDrawer
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.rememberDrawerState
import androidx.compose.material3.rememberTopAppBarState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import net.jaltatec.labeldesignandprint.model.Label

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun HomeActivityOnCreateContent(activity: HomeActivity) {
    // DrawerState's open and close are suspend functions, which is why a composition-bound scope
    // is passed down alongside it.
    val drawerState = rememberDrawerState(DrawerValue.Closed)
    val scope = rememberCoroutineScope()
    val scrollBehavior =
        TopAppBarDefaults.pinnedScrollBehavior(rememberTopAppBarState())
    val showDeleteDialog = remember { mutableStateOf(false) }
    val showLabelDialog = remember {
        mutableStateOf(false)
    }
    val labelToDelete = remember {
        mutableStateOf<Label?>(
            null
        )
    }
    // Read from the database only on the first composition, so later additions or removals show up
    // only if applied to this list directly. activity.database must already be non-null here, or
    // the !! throws during composition.
    val labels = remember {
        mutableStateListOf<Label>().apply {
            addAll(
                Label.getAllLabels(
                    activity.database!!
                )
            )
        }
    }


    ModalNavigationDrawer(
        drawerState = drawerState,
        drawerContent = {
            DrawerSheetContent(
                activity = activity
            )()
        }
    ) {
        HomeActivityOnCreateScaffold(
            scrollBehavior = scrollBehavior,
            scope = scope,
            drawerState = drawerState,
            activity = activity,
            showLabelDialog = showLabelDialog,
            showDeleteDialog = showDeleteDialog,
            labels = labels,
            labelToDelete = labelToDelete,
        )
    }
}
