/*
 * Supplies the top bar's back button, which starts HomeActivity and finishes the item list
 * activity, the same way the activity's back press does.
 */
package net.jaltatec.labeldesignandprint

import android.content.Intent

import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

@Composable
fun NavigationIconContent(activity: ItemListActivity) {
    IconButton(onClick = {
        // Navigate to HomeActivity
        val intent = Intent(activity, HomeActivity::class.java)
        activity.startActivity(intent)
        activity.finish()
    }) {
        ItemListBackIcon()
    }
}
