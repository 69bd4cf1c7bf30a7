/*
 * Wraps the label editor screen in the app theme, passing every constructor value through
 * unchanged so the editor's composables use the theme's colours and typography.
 */
package net.jaltatec.labeldesignandprint

import android.database.sqlite.SQLiteDatabase
import androidx.compose.runtime.Composable
import kotlin.jvm.internal.Ref
import net.jaltatec.labeldesignandprint.model.Label
import net.jaltatec.labeldesignandprint.ui.theme.LabelDesignAndPrintTheme

class OnCreateLambda(private val labelCode: Ref.ObjectRef<String>, private val label: Ref.ObjectRef<Label?>, private val database: Ref.ObjectRef<SQLiteDatabase?>, private val activity:MainActivity, private val selectedComponent: Ref.ObjectRef<LabelDetail?>, private val columnNames:List<String>) {
    @Composable
    fun Content() {
        LabelDesignAndPrintTheme {
            // A new wrapper object is made on each recomposition, but its remembered state
            // persists.
            OnCreateInnerLambda(labelCode,label, database, activity, selectedComponent, columnNames).Content()
        }
    }
}
