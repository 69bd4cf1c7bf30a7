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
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import java.io.File
import java.util.Date
import kotlin.jvm.internal.Ref
import net.jaltatec.labeldesignandprint.database.DatabaseHandler
import net.jaltatec.labeldesignandprint.model.Label
import net.jaltatec.labeldesignandprint.utils.Globals
import net.jaltatec.labeldesignandprint.utils.ucaught

/**
 * The label editor. Opened with "label_code" for a stored label, or with "label_name",
 * "label_width" and "label_height" for a new one.
 */
class MainActivity : ComponentActivity() {
    var label_name: String = ""
    var label_preview: Bitmap? = null
    val labelCode = Ref.ObjectRef<String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Thread.setDefaultUncaughtExceptionHandler(ucaught(this))

        // turn on transparent status & navigation bar
        enableEdgeToEdge()
        val databaseHandler = DatabaseHandler(this)
        val database = Ref.ObjectRef<SQLiteDatabase?>()
        database.element = databaseHandler.writableDatabase
        labelCode.element = intent.getStringExtra("label_code") ?: ""
        val label = Ref.ObjectRef<Label?>()
        val selectedComponent = Ref.ObjectRef<LabelDetail?>()
        // Item table columns a text or barcode can be paired with
        val columnNames = databaseHandler.getItemTableColumnNames(database.element!!)

        setContent {
            OnCreateLambda(labelCode, label, database, this, selectedComponent, columnNames).Content()
        }
    }

    override fun onStart() {
        super.onStart()

        if (Globals.settings.printerType == "ML80") {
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
            code = Date().time.toString()
            Label(
                labelCode = code, labelName = label_name, width = label_width, height = label_height,
                preview = label_preview, createDate = created_at, modificationDate = created_at
            ).insertLabel(database)
            // Later saves from this editor update the label just stored.
            labelCode.element = code
        } else {
            val cursor = database.rawQuery("SELECT * FROM label WHERE label_code = ?", arrayOf(code))
            cursor.moveToFirst()
            // The stored row keeps its id, create date, creator and sync flag.
            val label = Label.fromCursor(cursor).copy(
                labelName = label_name, width = label_width, height = label_height,
                preview = label_preview, modificationDate = created_at
            )
            cursor.close()
            label.updateLabel(database, "label_code = ?", arrayOf(code))
            database.delete("label_detail", "label_code = ?", arrayOf(code))
        }
        componentList.forEach { component ->
            component.copy(labelDetailId = null, labelCode = code).insertLabelDetail(database)
        }
        Toast.makeText(applicationContext, "Label Saved", Toast.LENGTH_SHORT).show()
    }

    /**
     * Copies the picked image into Android/media/<package>/images/<label name>/, the folder
     * DeleteLabelAction removes with the label, and returns the copy's path (null on failure).
     */
    fun copyImageToAppFolder(context: Context, uri: Uri): String? {
        try {
            val folder = File("${Environment.getExternalStorageDirectory().path}/Android/media/${context.packageName}/images/$label_name")
            folder.mkdirs()
            val file = File(folder, "IMG_${Date().time}")
            context.contentResolver.openInputStream(uri)!!.use { input ->
                file.outputStream().use { output -> input.copyTo(output) }
            }
            return file.absolutePath
        } catch (e: Exception) {
            Globals.appLogWrite("copyImageToAppFolder: $e")
            return null
        }
    }
}
