/*
 * Runs the label list. onCreate installs the crash handler, opens a writable database and starts
 * LicenseCheckService in the foreground, and only then hands drawing to
 * HomeActivityOnCreateContent, which reads those fields. That content is assembled from the
 * composables declared here. They own no data: labels and callbacks arrive from the caller, and
 * row gestures and the print button are turned into handlers by detectLabelGestures,
 * LabelClickAction and PrintClickAction.
 */
package net.jaltatec.labeldesignandprint

import android.content.Intent
import android.database.sqlite.SQLiteDatabase
import android.graphics.BitmapFactory
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Print
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationDrawerItem
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import net.jaltatec.labeldesignandprint.database.DatabaseHandler
import net.jaltatec.labeldesignandprint.model.Label
import net.jaltatec.labeldesignandprint.ui.theme.LabelDesignAndPrintTheme
import net.jaltatec.labeldesignandprint.utils.ucaught

/**
 * The label list. Holds the database the list, SaveNewLabel and DeleteLabelAction work on.
 */
class HomeActivity : ComponentActivity() {
    /**
     * Null until onCreate runs. It is public and mutable so code holding this activity can reach
     * the open database.
     */
    var databaseHandler: DatabaseHandler? = null
    var database: SQLiteDatabase? = null
    /**
     * Created with the activity rather than inside composition, so one snackbar host lasts across
     * recompositions but not across activity recreation.
     */
    val snackbarHostState = SnackbarHostState()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Thread.setDefaultUncaughtExceptionHandler(ucaught(this))
        enableEdgeToEdge()

        // Opened before setContent: HomeActivityOnCreateContent reads it with !!
        databaseHandler = DatabaseHandler(this)
        // writableDatabase opens the database, creating it if needed, on the main thread. The !!
        // cannot fail because the handler was assigned on the line above.
        database = databaseHandler!!.writableDatabase

        // The licence watchdog runs from the moment the label list opens
        ContextCompat.startForegroundService(this, Intent(this, LicenseCheckService::class.java))

        setContent {
            LabelDesignAndPrintTheme {
                // The activity itself is passed so the content can use the database fields,
                // snackbarHostState and these composables.
                HomeActivityOnCreateContent(this)
            }
        }
    }

    @Composable
    fun LabelList(
        labels: SnapshotStateList<Label>,
        labelDeleteRequest: (Label) -> Unit,
        labelEdit: (Label) -> Unit,
        labelShare: (Label) -> Unit
    ) {
        // The row callbacks pass through unchanged to LabelListContent, which also receives this
        // activity.
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            content = LabelListContent(labels, this, labelDeleteRequest, labelEdit, labelShare)
        )
    }

    /**
     * One row: preview (held down, it grows), name, size in mm and a print button. A tap opens the
     * label, a long press asks to delete it.
     */
    @Composable
    fun LabelItem(
        label: Label,
        index: Int,
        onDelete: (Label) -> Unit,
        onClick: (Label) -> Unit,
        onPrint: (Label) -> Unit
    ) {
        val isImageExpanded = remember { mutableStateOf(false) }
        // Keyed on the preview array, so the bytes are decoded once and again only when a
        // different array arrives. A null preview, or bytes BitmapFactory cannot decode, gives
        // null, and the image is then left out.
        val preview = remember(label.preview) {
            label.preview?.let { BitmapFactory.decodeByteArray(it, 0, it.size) }
        }
        Card(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 6.dp)
                .pointerInput(label) {
                    detectLabelGestures(onDelete, label, LabelClickAction(onClick, label))
                }
        ) {
            Row(
                modifier = Modifier.padding(12.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                if (preview != null) {
                    // The size follows isImageExpanded, which detectImageExpand drives: 60 dp
                    // normally and 200 dp while expanded.
                    Image(
                        bitmap = preview.asImageBitmap(),
                        contentDescription = "Preview",
                        modifier = Modifier
                            .size(if (isImageExpanded.value) 200.dp else 60.dp)
                            .pointerInput(Unit) { detectImageExpand(isImageExpanded) }
                    )
                }
                // weight(1f) gives the text the width left over, which keeps the print button at
                // the row's end.
                Column(
                    modifier = Modifier
                        .weight(1f)
                        .padding(start = 12.dp)
                ) {
                    Text(text = label.labelName, style = MaterialTheme.typography.titleMedium)
                    // Width and height print as stored floats, so a 50 by 30 label shows as "50.0
                    // x 30.0 mm".
                    Text(
                        text = "${label.width} x ${label.height} mm",
                        style = MaterialTheme.typography.bodySmall
                    )
                }
                // PrintClickAction builds the click lambda from onPrint and this row's label.
                IconButton(onClick = PrintClickAction(onPrint, label)) {
                    Icon(Icons.Outlined.Print, contentDescription = "Print")
                }
            }
        }
    }

    @Composable
    fun MyDrawerContent(onItemList: () -> Unit, onManageDevice: () -> Unit, onAbout: () -> Unit) {
        // None of the three entries is ever marked selected; each one simply runs the lambda the
        // caller passed.
        NavigationDrawerItem(
            label = { Text("Item List") },
            selected = false,
            onClick = onItemList
        )
        NavigationDrawerItem(
            label = { Text("Manage Device") },
            selected = false,
            onClick = onManageDevice
        )
        NavigationDrawerItem(
            label = { Text("About") },
            selected = false,
            onClick = onAbout
        )
    }

    @Composable
    fun ConfirmationDialog(
        title: String,
        message: String,
        confirmAction: () -> Unit,
        dismissAction: () -> Unit
    ) {
        // A tap outside or the back action runs dismissAction. The confirm button content gets
        // both actions, and the dismiss button gets only dismissAction.
        AlertDialog(
            onDismissRequest = dismissAction,
            title = { ConfirmationTitle(title) },
            text = { ConfirmationMessage(message) },
            confirmButton = { ConfirmButtonContent(confirmAction, dismissAction) },
            dismissButton = { DismissButtonContent(dismissAction) }
        )
    }
}
