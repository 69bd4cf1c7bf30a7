/*
 * Runs the label editor and holds the editor's smaller composables and helpers. onCreate opens the
 * database, reads the label code and fills plain Ref boxes that it shares with OnCreateLambda,
 * which does all the drawing. These boxes are ordinary mutable holders, not Compose state, so
 * writing to them recomposes nothing. SaveLabel writes a label and its components, and for a new
 * label it stores the generated code back in labelCode so later saves update that row. onStart and
 * onStop connect and release the Bluetooth printer for one printer type.
 */
package net.jaltatec.labeldesignandprint

import android.bluetooth.BluetoothDevice
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.database.sqlite.SQLiteDatabase
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.util.Log
import android.view.View
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import java.io.File
import java.util.Date
import kotlin.jvm.internal.Ref
import kotlin.math.roundToInt
import net.jaltatec.labeldesignandprint.database.DatabaseHandler
import net.jaltatec.labeldesignandprint.model.Label
import net.jaltatec.labeldesignandprint.utils.Globals
import net.jaltatec.labeldesignandprint.utils.ucaught

/**
 * The label editor. Opened with "label_code" for a stored label, or with "label_name",
 * "label_width" and "label_height" for a new one.
 */
class MainActivity : ComponentActivity() {
    /**
     * Default name for SaveLabel and the folder name for copied images. While it is empty, copies
     * land directly in the images folder.
     */
    var label_name: String = ""
    var label_preview: Bitmap? = null
    /**
     * Shared by reference with OnCreateLambda. Its element is null until onCreate sets it, and
     * SaveLabel replaces it after a first save.
     */
    val labelCode = Ref.ObjectRef<String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Thread.setDefaultUncaughtExceptionHandler(ucaught(this))

        // turn on transparent status & navigation bar
        enableEdgeToEdge()
        val databaseHandler = DatabaseHandler(this)
        // Boxed so OnCreateLambda and this method see the same reference.
        val database = Ref.ObjectRef<SQLiteDatabase?>()
        database.element = databaseHandler.writableDatabase
        // A missing extra becomes the empty code that SaveLabel treats as a new label.
        labelCode.element = intent.getStringExtra("label_code") ?: ""
        val label = Ref.ObjectRef<Label?>()
        val selectedComponent = Ref.ObjectRef<LabelDetail?>()
        // Item table columns a text or barcode can be paired with
        val columnNames = databaseHandler.getItemTableColumnNames(database.element!!)

        setContent {
            // Content() is called directly on the new holder. Each time this setContent lambda
            // runs, it builds a fresh OnCreateLambda from the same shared boxes.
            OnCreateLambda(labelCode, label, database, this, selectedComponent, columnNames).Content()
        }
    }

    override fun onStart() {
        super.onStart()

        // Only this printer type connects here. The receiver registered in onStart is paired with
        // the Globals.releasePrinterReceiver call in onStop, which runs for every printer type.
        if (Globals.settings.printerType == "ML80") {
            // ACTION_ACL_DISCONNECTED is broadcast when a Bluetooth link to a remote device drops.
            val filter = IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECTED)
            registerReceiver(Globals.bluetoothReceiver, filter)
            Globals.connectPrinter(this)
        }
        Log.d("MainActivity", "onStart called")
    }

    override fun onStop() {
        super.onStop()
        Globals.releasePrinterReceiver(this)
    }

    override fun onBackPressed() {
        // super finishes the editor when no back callback is registered. The list is then started
        // as a new activity.
        super.onBackPressed()
        startActivity(Intent(this, HomeActivity::class.java))
        finish()
    }

    /**
     * An empty label_code stores a new label under a new code; otherwise the stored label is
     * updated and its components are replaced by componentList.
     */
    fun SaveLabel(
        label_code: String,
        label_name: String = this.label_name,
        label_preview: ByteArray,
        label_width: Float,
        label_height: Float,
        created_at: String,
        componentList: List<LabelDetail>,
        database: SQLiteDatabase
    ) {
        var code = label_code
        if (code == "") {
            // A new code is the current time in milliseconds, written as decimal digits.
            code = Date().time.toString()
            Label(
                labelCode = code, labelName = label_name, width = label_width, height = label_height,
                preview = label_preview, createDate = created_at, modificationDate = created_at
            ).insertLabel(database)
            // Later saves from this editor update the label just stored.
            labelCode.element = code
        } else {
            // The code is bound as an argument, not spliced into the SQL text.
            val cursor = database.rawQuery("SELECT * FROM label WHERE label_code = ?", arrayOf(code))
            // fromCursor reads the row the cursor now points at, so the code is expected to match
            // a stored label.
            cursor.moveToFirst()
            // The stored row keeps its id, create date, creator and sync flag.
            val label = Label.fromCursor(cursor).copy(
                labelName = label_name, width = label_width, height = label_height,
                preview = label_preview, modificationDate = created_at
            )
            // Closed only after fromCursor and copy have taken the values they need.
            cursor.close()
            label.updateLabel(database, "label_code = ?", arrayOf(code))
            // Old components are deleted here and all of componentList is inserted below.
            // Afterwards the stored set matches the list exactly, including when the list is
            // empty.
            database.delete("label_detail", "label_code = ?", arrayOf(code))
        }
        componentList.forEach { component ->
            component.copy(labelDetailId = null, labelCode = code).insertLabelDetail(database)
        }
        // Shown on both paths, after the components are written.
        Toast.makeText(applicationContext, "Label Saved", Toast.LENGTH_SHORT).show()
    }

    /**
     * Copies the picked image into Android/media/<package>/images/<label name>/, the folder
     * DeleteLabelAction removes with the label, and returns the copy's path (null on failure).
     */
    fun copyImageToAppFolder(context: Context, uri: Uri): String? {
        try {
            // The path is built from the external storage root and label_name. For example, label
            // name "Jars" gives .../Android/media/<package>/images/Jars.
            val folder = File("${Environment.getExternalStorageDirectory().path}/Android/media/${context.packageName}/images/$label_name")
            // mkdirs returns false when the folder already exists. The result is not checked, so
            // an existing folder is reused.
            folder.mkdirs()
            // The file name is IMG_ followed by the time in milliseconds, with no extension.
            val file = File(folder, "IMG_${Date().time}")
            // openInputStream can return null; the !! turns that into an exception that is handled
            // below. use closes both streams even if the copy fails.
            context.contentResolver.openInputStream(uri)!!.use { input ->
                file.outputStream().use { output -> input.copyTo(output) }
            }
            return file.absolutePath
        } catch (e: Exception) {
            // Any failure, such as a missing permission or an unreadable uri, is logged and
            // reported to the caller as null.
            Globals.appLogWrite("copyImageToAppFolder: $e")
            return null
        }
    }
}

@Composable
fun LabelValue(
    modifier: Modifier,
    widthValue: String,
    heightValue: String,
    onWidthValueChange: (String) -> Unit,
    onHeightValueChange: (String) -> Unit
) {
    // The height field's Done action uses this to clear focus, which closes the keyboard.
    val focusManager = LocalFocusManager.current

    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top
    ) {
        // An edit that fails validation is dropped, so the field keeps its previous text.
        TextField(
            value = widthValue,
            onValueChange = {
                if (isValidDecimalInput(it)) {
                    // The raw text is passed on, so partial values such as "12." reach the caller.
                    onWidthValueChange(it)
                }
            },
            modifier = Modifier.width(140.dp),
            label = { Text("Width") },
            keyboardOptions = KeyboardOptions.Default.copy(keyboardType = KeyboardType.Decimal, imeAction = ImeAction.Next)
        )
        // Uses a decimal keyboard with Done. The width field's Next action moves focus here.
        TextField(
            value = heightValue,
            onValueChange = {
                if (isValidDecimalInput(it)) {
                    onHeightValueChange(it)
                }
            },
            modifier = Modifier.width(140.dp),
            label = { Text("Height") },
            keyboardOptions = KeyboardOptions.Default.copy(keyboardType = KeyboardType.Decimal, imeAction = ImeAction.Done),
            keyboardActions = KeyboardActions(onDone = { focusManager.clearFocus() }),
        )
    }
}

@Composable
fun SaveLabelDialog(onDismiss: () -> Unit, onSave: (String) -> Unit) {
    var labelName by remember { mutableStateOf("") }
    // onSave runs before onDismiss and may receive an empty name; the typed name lasts only while
    // the dialog stays composed.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            Button(onClick = {
                onSave(labelName)
                onDismiss()
            }) {
                Text("Save")
            }
        },
        dismissButton = {
            Button(onClick = onDismiss) {
                // Cancel, like a tap outside, calls only onDismiss, so nothing is saved.
                Text("Cancel")
            }
        },
        title = { Text("Save Label") },
        text = {
            TextField(
                value = labelName,
                onValueChange = { labelName = it },
                label = { Text("Label Name") },
            )
        }
    )
}

@Composable
fun TopButtonMenu(modifier: Modifier = Modifier,
                  onClickVertical: () -> Unit,
                  onClickHorizontal: () -> Unit,
                  onClickDelete: () -> Unit) {

        // Three buttons sit left to right with 8 dp gaps. Each one only forwards its click to the
        // matching lambda.
        Row(
            modifier = modifier,
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top
        ) {
            Button(onClick = onClickVertical, shape = RoundedCornerShape(8.dp)) {
                Text("Vertical")
            }
            Button(onClick = onClickHorizontal, shape = RoundedCornerShape(8.dp)) {
                Text("Horizontal")
            }
            Button(onClick = onClickDelete, shape = RoundedCornerShape(8.dp)){
                Text("Delete")
            }
        }
}

// Function to validate decimal input
fun isValidDecimalInput(input: String): Boolean {
    // Allow a decimal point only once and prevent other non-numeric characters
    val decimalPointCount = input.count { it == '.' }
    // Empty input and a lone "." both pass, so callers can receive text that is not yet a
    // parseable number. A minus sign or comma is rejected, and isDigit also accepts non-ASCII
    // digits.
    return decimalPointCount <= 1 && input.all { it.isDigit() || it == '.' }
}

// Function to capture the view as a bitmap
fun captureViewAsBitmap(view: View, bounds: Rect): Bitmap {
    // Bitmap.createBitmap throws if a rounded side is 0, so bounds must be at least half a pixel
    // wide and high.
    val bitmap = Bitmap.createBitmap(
        bounds.width.roundToInt(),
        bounds.height.roundToInt(),
        Bitmap.Config.ARGB_8888
    )
    // Rounding sets the size: bounds of 100.4 by 50.6 pixels give a 100 by 51 bitmap. At 4 bytes
    // per pixel, that is 20,400 bytes.
    val canvas = android.graphics.Canvas(bitmap)
    // Shifts drawing so the top-left of bounds lands at the bitmap origin; any part of the view
    // outside bounds is clipped.
    canvas.translate(-bounds.left, -bounds.top)
    // draw renders the view's current content, children included, onto this software canvas.
    view.draw(canvas)
    // Each call returns a new mutable bitmap.
    return bitmap
}

// Function to render scale
@Composable
fun Scale(width: Float) {
    Canvas(
        modifier = Modifier
            .fillMaxWidth()
            .height(100.dp)
    ) {
        // These are raw pixels, not dp, so the on-screen tick spacing varies with screen density.
        val spacing = 50f  // Space between ticks
        val tickHeightSmall = 20f
        val tickHeightBig = 40f

        // The range is inclusive, so a 1080-pixel-wide canvas gives 1080 / 50 = 21.6 → 21, which
        // is 22 ticks at 0, 50, …, 1050.
        for (x in 0..(size.width / spacing).toInt()) {
            // Tick x sits x times 50 px from the left edge; for example, tick 3 is at 150.
            val posX = x * spacing
            // Every fifth tick, i.e. every 250 pixels, is drawn twice as tall.
            val tickHeight = if (x % 5 == 0) tickHeightBig else tickHeightSmall

            // Ticks hang down from the top edge. The round caps extend each line by half the 4 px
            // stroke at both ends.
            drawLine(
                color = Color.Black,
                start = Offset(posX, 0f),
                end = Offset(posX, tickHeight),
                strokeWidth = 4f,
                cap = StrokeCap.Round
            )
        }
    }
}
