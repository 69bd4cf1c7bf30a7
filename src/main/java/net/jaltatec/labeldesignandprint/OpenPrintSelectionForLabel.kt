/*
 * Starts PrintSelectionActivity with the label's code under the labelCode extra, a different key
 * from the label_code used for MainActivity, then finishes the home screen.
 */
package net.jaltatec.labeldesignandprint

import android.content.Intent

import net.jaltatec.labeldesignandprint.model.Label

class OpenPrintSelectionForLabel(private val activity: HomeActivity) :
    (Label) -> Unit {
    override fun invoke(label: Label) {
        val intent = Intent(activity, PrintSelectionActivity::class.java)
        intent.putExtra("labelCode", label.labelCode)
        activity.startActivity(intent)
        activity.finish()
    }
}
