/*
 * Builds the home screen's centered top app bar as a composable function object. The menu button
 * opens the navigation drawer through the shared DrawerState, in the caller's coroutine scope. The
 * two action buttons start the profile and settings screens from the given HomeActivity. Colors
 * come from the theme's primaryContainer, and the scroll behavior passed in ties the bar to the
 * screen's scrolling content.
 */
package net.jaltatec.labeldesignandprint

import android.content.Intent
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.DrawerState
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.TopAppBarScrollBehavior
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The opt-in is needed because CenterAlignedTopAppBar and TopAppBarScrollBehavior are marked
 * experimental in Material 3.
 */
@OptIn(ExperimentalMaterial3Api::class)
class TopAppBarContent(private val scrollBehavior: TopAppBarScrollBehavior, private val scope: CoroutineScope, private val drawerState: DrawerState, private val activity: HomeActivity
) : @Composable () -> Unit {
    @Composable
    override fun invoke(
    ) {
        val topAppBarColors = TopAppBarDefaults.centerAlignedTopAppBarColors(
            containerColor = MaterialTheme.colorScheme.primaryContainer,
        )

        CenterAlignedTopAppBar(
            title = { Text("Label Design and Print") },
            navigationIcon = {
                IconButton(
                    onClick = {
                        scope.launch {
                            // DrawerState.open is a suspend function that animates the drawer, so
                            // it has to run inside a coroutine rather than directly in the click
                            // handler.
                            drawerState.open()
                        }
                    }
                ) {
                    Icon(Icons.Default.Menu, contentDescription = "Menu")
                }
            },

            actions = {
                IconButton(
                    onClick = {
                        val intent = Intent(activity, ProfileActivity::class.java)
                        activity.startActivity(intent)
                    }
                ){
                    Icon(painter = painterResource(id = R.drawable.person), contentDescription = "Profile")
                }
                IconButton(
                    onClick = {
                        val intent = Intent(activity, SettingActivity::class.java)
                        activity.startActivity(intent)
                        activity.finish()
                    }
                ){
                    // Unlike the profile button, settings also finishes the home activity, so Back
                    // from settings does not come back to this screen.
                    Icon(painter = painterResource(id = R.drawable.settings), contentDescription = "Setting")
                }
            },
            colors = topAppBarColors,
            scrollBehavior = scrollBehavior
        )
    }

}
