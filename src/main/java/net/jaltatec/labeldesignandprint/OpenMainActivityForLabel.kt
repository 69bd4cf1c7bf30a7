/*
 * Opens the label in MainActivity by passing its code under the label_code extra, then finishes
 * the home screen so Back does not return to it.
 */
package net.jaltatec.labeldesignandprint

import android.content.Intent

import net.jaltatec.labeldesignandprint.model.Label

class OpenMainActivityForLabel(private val activity: HomeActivity) :
    (Label) -> Unit {
    override fun invoke(label: Label) {
        val intent = Intent(activity, MainActivity::class.java)
        intent.putExtra("label_code", label.labelCode)
        activity.startActivity(intent)
        activity.finish()
    }
}
