/*
 * Handles the new-label dialog's result. If a label with the same name exists, it shows a toast
 * and leaves the dialog open. Otherwise it closes the dialog, starts MainActivity with the name,
 * width and height as extras, and finishes the home screen.
 */
package net.jaltatec.labeldesignandprint

import android.content.Intent
import android.util.Log
import android.widget.Toast

import androidx.compose.runtime.MutableState

import net.jaltatec.labeldesignandprint.model.Label

class SaveNewLabel(
    private val activity: HomeActivity,
    private val showLabelDialog: MutableState<Boolean>
) :
    (String, Float, Float) -> Unit {
    override fun invoke(name: String, width: Float, height: Float) {
        val db = activity.database

        // Quotes are doubled so the name stays a single SQL string literal
        val label = Label.getLabel(db!!, "where label_name like '${name.replace("'", "''")}'")
        // A match means the name is taken, so the dialog stays open and the user can change it.
        if (label != null)
            Toast.makeText(activity, "Label name already exists", Toast.LENGTH_SHORT).show()
        else {
            showLabelDialog.value = false
            val intent = Intent(activity, MainActivity::class.java)
            intent.putExtra("label_name", name)
            intent.putExtra("label_width", width)
            intent.putExtra("label_height", height)
            Log.e("label_name", name)
            Log.e("label_width", width.toString())
            Log.e("label_height", height.toString())
            activity.startActivity(intent)
            activity.finish()
        }


    }
}
