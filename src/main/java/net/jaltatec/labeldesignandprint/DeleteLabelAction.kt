/*
 * Deletes the pending label in three places: its image folder under the app's media storage, its
 * rows in label and label_detail, and its entry in the on-screen list.
 */
package net.jaltatec.labeldesignandprint

import android.os.Environment

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList

import java.io.File

import net.jaltatec.labeldesignandprint.model.Label

class DeleteLabelAction(
    private val labelToDelete: MutableState<Label?>,
    private val activity: HomeActivity,
    private val labels: SnapshotStateList<Label>
) : () -> Unit {
    override fun invoke() {
        val label = labelToDelete.value
        // A null pending label makes the call do nothing.
        if (label != null) {
            val imagesDir =
                File("${Environment.getExternalStorageDirectory().path}/Android/media/${activity.packageName}/images")
            val file = File(imagesDir, label.labelName)
            // The canonical-path check keeps a name such as ../x from deleting anything outside
            // the images folder.
            if (file.exists() && isInside(imagesDir, file)) file.deleteRecursively()
            val db = activity.database
            db!!.execSQL("delete from label where label_code = ?", arrayOf<Any?>(label.labelCode))
            db.execSQL("delete from label_detail where label_code = ?", arrayOf<Any?>(label.labelCode))
            labels.remove(label)
        }
    }

    /**
     * The trailing separator stops a sibling folder such as images2 from matching images as a
     * prefix.
     */
    private fun isInside(base: File, file: File): Boolean {
        val basePath = base.canonicalPath + File.separator
        return file.canonicalPath.startsWith(basePath)
    }
}
