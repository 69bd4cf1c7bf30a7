/*
 * Renders the navigation drawer for a HomeActivity. Invoking this composable object puts the
 * activity's MyDrawerContent inside a ModalDrawerSheet and hands it three handlers, each of which
 * opens another screen.
 */
package net.jaltatec.labeldesignandprint

import android.content.Intent
import androidx.compose.material3.ModalDrawerSheet
import androidx.compose.runtime.Composable

class DrawerSheetContent(private val activity: HomeActivity) :@Composable ()->Unit {
    @Composable
    override fun invoke() {

        ModalDrawerSheet {
            activity.MyDrawerContent(
                {
                    val intent = Intent(activity, ItemListActivity::class.java)
                    activity.startActivity(intent)
                    // Finishing here drops the home screen, so Back from the opened screen does
                    // not return to it.
                    activity.finish()
                },
                {
                    val intent = Intent(activity, ManageDeviceActivity::class.java)
                    activity.startActivity(intent)
                    activity.finish()
                },
                {
                    val intent = Intent(activity, AboutActivity::class.java)
                    activity.startActivity(intent)
                    activity.finish()
                })
        }
    }
}
