/*
 * Renders a stored label design once for each item row and sends each rendering to a printer.
 * onCreate loads the chosen item rows, or all of them, from the database and appends a sentinel
 * row. It then sets Compose content that loads the label and its components once, sizes a preview
 * card, and draws the components over that card. Pressing print starts a loop driven by
 * recomposition: each pass draws one row, copies the card's screen area into a bitmap with
 * view.draw, prints it, and increments counter, which triggers the next pass. A print goes out
 * over the shared Bluetooth socket in Globals as a one-bit bitmap wrapped in text commands, or
 * through PrintUtil when there is no socket.
 */
package net.jaltatec.labeldesignandprint

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothSocket
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.Log
import android.widget.Toast

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Print
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.rememberTopAppBarState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.boundsInRoot
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import java.nio.ByteBuffer

import kotlin.math.roundToInt

import com.example.lc_print_sdk.PrintUtil

import net.jaltatec.labeldesignandprint.compose.barcode.NonDraggableBarcode
import net.jaltatec.labeldesignandprint.compose.image.NonDraggableImage
import net.jaltatec.labeldesignandprint.compose.text.NonDraggableText
import net.jaltatec.labeldesignandprint.compose.text.getFontFamily
import net.jaltatec.labeldesignandprint.database.DatabaseHandler
import net.jaltatec.labeldesignandprint.model.Label
import net.jaltatec.labeldesignandprint.ui.theme.LabelDesignAndPrintTheme
import net.jaltatec.labeldesignandprint.utils.BitmapUtils
import net.jaltatec.labeldesignandprint.utils.Globals
import net.jaltatec.labeldesignandprint.utils.ucaught

class BulkPrintActivity() : ComponentActivity() {
    /**
     * Set in onCreate from the display's densityDpi; PrintImage reads the density from resources
     * instead.
     */
    var currentDpi: Int = 0
    /**
     * Read from the "labelCode" extra, or "" when the extra is absent. It is sent back to
     * HomeActivity or PrintSelectionActivity on leaving, and an empty value means no label is
     * loaded.
     */
    var labelCode = ""


    /**
     * Assigned inside the first composition, and only when labelCode is non-empty; reading it
     * before then throws.
     */
    lateinit var label:Label
    @OptIn(ExperimentalMaterial3Api::class) override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Installs a process-wide default handler, so any thread without its own handler reports
        // through ucaught built from this activity.
        Thread.setDefaultUncaughtExceptionHandler(ucaught(this))

        // turn on transparent status & navigation bar
        enableEdgeToEdge()
        val databaseHandler = DatabaseHandler(this)
        val db = databaseHandler.writableDatabase
        databaseHandler.getItemTableColumnNames(db)
        labelCode = intent.getStringExtra("labelCode") ?: ""
        // When true, the item ids in "selectedItems" are ignored and every item row is loaded.
        val isAllSelected = intent.getBooleanExtra("isAllSelected", false)
        val selectedItemIds = intent.getStringArrayListExtra("selectedItems")

        //here will call from intent or get item table from database

        val allDataList = (if (!isAllSelected) {
            Log.i("selectedItems", selectedItemIds.toString())

            //if not select all will select which item is select
            val where = " WHERE Ai_Item_id IN (${selectedItemIds?.joinToString(",") { "'${it.replace("'", "''")}'" }})"
            Log.i("where", "select * from item $where")
            DatabaseHandler.getAllItems(db, where)
        } else {
            DatabaseHandler.getAllItems(db, "")
        }).toMutableList()

        //Here this line for to add dummy {column : last} in item list so when print ita print till here

        val lastInList= mutableMapOf<String, String>()

        // The sentinel row copies the first row's column names, each mapped to "Last". A capture
        // always shows the row drawn on the previous pass, so this extra row gives the last real
        // item its own print pass. If no items are found, the sentinel is an empty map and becomes
        // the only row.
        if (allDataList.isNotEmpty()) {
            val firstItem = allDataList[0]
            for (key in firstItem.keys) {
                lastInList[key] = "Last"

            }
        }

        // add dummy object which {column : last} so when print it will print till that  width space
        allDataList.add(lastInList)


        // get dpi for calculate width and height
        val dm = DisplayMetrics()
        // densityDpi is the screen's dots per inch, stored in currentDpi before any content is
        // set.
        windowManager.defaultDisplay.getMetrics(dm)
        currentDpi = dm.densityDpi

        // set content
        setContent {
        LabelDesignAndPrintTheme {
            var loading by remember{ mutableStateOf(false) }
            var printing by remember{ mutableStateOf(false) }
            var isSaved by remember{ mutableStateOf(false) }
            var bounds by remember{ mutableStateOf<Rect?>(null) }
            var counter by remember { mutableStateOf(0) }
            val context= LocalContext.current
            val shared=context.getSharedPreferences("Labels", Context.MODE_PRIVATE)
            val view = LocalView.current
            val topAppBarState = rememberTopAppBarState()
            val scrollBehavior = TopAppBarDefaults.pinnedScrollBehavior(topAppBarState)
            var labelComponentList by remember { mutableStateOf<List<LabelDetail>>(emptyList()) }
            var labelWidth by remember { mutableStateOf(35f) }
            var labelHeight by remember { mutableStateOf(25f) }

            //This will to calculate width and height from cm to dp
            var labelWidthDp by remember { mutableStateOf(0f) }
            var labelHeightDp by remember { mutableStateOf(0f) }

            // loading becomes true after the first load, so later recompositions skip the database
            // queries. With an empty labelCode, no label or components are loaded and the card
            // keeps a 0 by 0 dp size.
            if (labelCode!="" && !loading) {

                //get label
                val where="where label_code ='${labelCode.replace("'", "''")}'"
                // The "!!" throws when no label row matches labelCode.
                label = Label.getLabel(db, where)!!


                //get detail of label
                val whereDetails="where label_code='${labelCode.replace("'", "''")}'"
                labelComponentList= LabelDetail.getAllLabelDetails(db, whereDetails)
                //get label height and widht for convert in dpp
                labelWidth = label.width
                labelHeight = label.height

                loading = true

                //calculate the size for preview in with fixed hieght
                val height=350
                val width=350
                val dimension=calculateSizeWithAspectRatio(width, height, labelWidth/labelHeight)
                labelHeightDp = dimension.second.toFloat()
                labelWidthDp = dimension.first.toFloat()
            }

            Log.i("List", allDataList.toString())
                Scaffold(Modifier
                    .fillMaxSize()
                    .background(MaterialTheme.colorScheme.surface), topBar = {
                    CenterAlignedTopAppBar(
                        title = {
                            Row(
                                verticalAlignment = Alignment.CenterVertically,
                            ) {
                                androidx.compose.material3.Text(
                                    fontWeight = FontWeight.Bold,
                                    color = MaterialTheme.colorScheme.onPrimaryContainer,
                                    maxLines = 1,
                                    overflow = TextOverflow.Ellipsis,
                                    text = "Bulk Print",
                                )

                            }

                        },
                        navigationIcon = {
                            IconButton(
                                onClick = {
                                    val intent=Intent(this@BulkPrintActivity,HomeActivity::class.java)
                                    intent.putExtra("labelCode",labelCode)
                                    startActivity(intent)
                                    finish()
                                }
                            ) {
                                Icon(
                                    tint = MaterialTheme.colorScheme.onPrimaryContainer,
                                    imageVector = Icons.Filled.ArrowBack,
                                    contentDescription = "Back Button"
                                )
                            }
                        },
                        colors = TopAppBarDefaults.centerAlignedTopAppBarColors(
                            containerColor = MaterialTheme.colorScheme.primaryContainer,
                        ),
                        scrollBehavior = scrollBehavior,

                        )
                }) { innerPadding ->
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .padding(innerPadding),
                        contentAlignment = Alignment.TopCenter
                    ) {
                        var viewBounds by remember { mutableStateOf(Rect.Zero) }
                                Column(
                                    modifier = Modifier.padding(start = 30.dp, top = 100.dp)
                                ) {
                                    Spacer(modifier = Modifier.height(23.dp))
                                    Row(verticalAlignment = Alignment.Top) {


                                            // The card paints the white background. Its root-space
                                            // bounds, in pixels, are kept in bounds and later
                                            // become the capture rectangle for each print.
                                            Card(modifier = Modifier
                                                .size(
                                                    width = labelWidthDp.dp,
                                                    height = labelHeightDp.dp
                                                )
                                                .onGloballyPositioned { coordinates ->
                                                    // This is where the data is collected
                                                    bounds=coordinates.boundsInRoot()

                                                },


                                                shape = RoundedCornerShape(0.dp),
                                                colors = CardDefaults.cardColors(containerColor = Color.White),
                                            ) {


                                                Box{


                                            }
                                        }


                                    }

                                }
                        // This box lies exactly over the card (the column's padding plus the 23 dp
                        // spacer, and the card's size) and draws the label components over it. The
                        // capture reads them back through the card's bounds.
                        Box(

                            modifier = Modifier
                                .padding(start = 30.dp, top = 123.dp)
                                .size(labelWidthDp.dp,labelHeightDp.dp),
                            contentAlignment = Alignment.Center
                        ){
                            if(printing){
                                // On each pass the components show row counter. A column-paired
                                // node uses its value as a column name in that row, and "!!"
                                // throws if the row lacks that column.
                                val data=allDataList[counter]

                                labelComponentList.forEach { node ->
                                    when (node.componentType) {
                                        "BARCODE" -> {
                                            var text = node.value
                                            if (node.isColumnPaired){
                                                text = data[node.value]!!
                                            }
                                            NonDraggableBarcode(text, node)

                                        }
                                        "IMAGE" -> {
                                            NonDraggableImage(
                                                imageUrl = node.value,
                                                offSetX = node.offsetX,
                                                offSetY = node.offsetY,
                                                initialHeight = node.height,
                                                initialWidth = node.width
                                            )
                                        }
                                        "TEXT" -> {
                                            var text = node.value
                                            if (node.isColumnPaired){
                                                text = data[node.value]!!
                                            }
                                            val textFontWeight = if (node.isBold) FontWeight.Bold else FontWeight.Normal
                                            val textFontStyle = if (node.isItalic) FontStyle.Italic else FontStyle.Normal
                                            // Print text is always black and left-aligned, and its
                                            // size comes from node.textSize in sp.
                                            val style = TextStyle(Color.Black, node.textSize.sp, textFontWeight, textFontStyle,
                                                textAlign = TextAlign.Left
                                            )

                                            NonDraggableText(
                                                text = text,
                                                fontFamily = getFontFamily(node.font),
                                                textStyle = style,
                                                offSetX = node.offsetX,
                                                offSetY = node.offsetY,
                                                )
                                        }
                                    }
                                }


                                val rect = bounds
                                // The bitmap is the card's pixel size rounded to whole pixels, for
                                // example 962 by 688 for a 350 by 250 dp card at density 2.75.
                                // bounds is null until the card has been laid out once.
                                val bmp= Bitmap.createBitmap(rect!!.width.roundToInt(),rect.height.roundToInt(),Bitmap.Config.RGB_565)
                                val canvasBmp=android.graphics.Canvas(bmp)
                                // Shifting by the card's top-left corner makes the root view draw
                                // that corner at the bitmap's origin, so only the card area, with
                                // the overlaid components, falls inside the bitmap.
                                canvasBmp.translate(-rect.left, -rect.top)
                                // This runs during composition, before the new components are laid
                                // out and drawn, so the bitmap shows the row from the previous
                                // pass.
                                view.draw(canvasBmp)

                                // Pass 0 is captured but not printed because nothing has been
                                // drawn for a row yet. With N real rows plus the sentinel, passes
                                // 1 to N print rows 0 to N-1.
                                if (counter!=0) {
                                    when {
                                        // An open socket in Globals takes precedence. Without one,
                                        // the bitmap goes to the PrintUtil path.
                                        Globals.bluetoothSocket!=null -> {
                                            PrintImage(Globals.bluetoothSocket!!, bmp,labelWidth,labelHeight)
                                        }
                                        else -> {
                                            PPT8523(labelWidthDp, labelHeightDp, bmp, applicationContext)
                                        }
                                    }
                                }
                                Log.e("counter",counter.toString())
                                // Changing counter, a state read by this composable, schedules the
                                // next pass, and that repeats the loop until the check below ends
                                // it.
                                counter++
                                Log.e("counter",counter.toString())
                                // With 3 items the list holds 4 rows, so passes 0 to 3 run and
                                // printing stops once counter reaches 4. With no items the single
                                // sentinel pass prints nothing.
                                if(counter>=allDataList.size){
                                    printing=false
                                    counter=0
                                    Log.e("isPrinting", printing.toString())

                                }
                            }else {

                                // Outside printing, the preview fills barcodes from the first row.
                                // Text shows node.value itself and uses no left alignment.
                                val data = allDataList[0]
                                //Here all object ill render into composable
                                labelComponentList.forEach { node ->
                                    when (node.componentType) {
                                        "BARCODE" -> {
                                            var text = node.value
                                            if (node.isColumnPaired) {
                                                text = data[node.value]!!
                                            }
                                            NonDraggableBarcode(text, node)
                                        }

                                        "IMAGE" -> {
                                            NonDraggableImage(
                                                imageUrl = node.value,
                                                offSetX = node.offsetX,
                                                offSetY = node.offsetY,
                                                initialHeight = node.height,
                                                initialWidth = node.width
                                            )
                                        }

                                        "TEXT" -> {
                                            val textFontWeight =
                                                if (node.isBold) FontWeight.Bold else FontWeight.Normal
                                            val textFontStyle =
                                                if (node.isItalic) FontStyle.Italic else FontStyle.Normal
                                            val style = TextStyle(
                                                Color.Black,
                                                node.textSize.sp,
                                                textFontWeight,
                                                textFontStyle
                                            )

                                            NonDraggableText(
                                                text = node.value,
                                                fontFamily = getFontFamily(node.font),
                                                textStyle = style,
                                                offSetX = node.offsetX,
                                                offSetY = node.offsetY,
                                            )
                                        }
                                    }
                                }

                            }
                        }
                        // Only sets printing; the next composition does the rendering, capturing
                        // and printing.
                        FloatingActionButton(
                            onClick = {
                                printing=true

                                },
                            modifier = Modifier
                                .align(
                                    Alignment.BottomEnd
                                )
                                .padding(16.dp),
                            content = { Icon(Icons.Filled.Print, "Print") }
                        )
                    }
            }
        }
        }
    }

    /**
     * For the "ML80" printer type, the activity listens for Bluetooth link drops through the
     * shared receiver and starts a connection each time it becomes visible.
     */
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
        // Runs for every printer type, including those that skipped registration in onStart.
        Globals.releasePrinterReceiver(this)
    }

    /**
     * The system back action returns to PrintSelectionActivity, while the top bar's back button
     * goes to HomeActivity; both carry labelCode along.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        val intent = Intent(this, PrintSelectionActivity::class.java)
        intent.putExtra("labelCode",labelCode)
        startActivity(intent)
        finish()
    }
}


    /**
     * Fixes the width to originalWidth and derives the height from the ratio. If that height
     * exceeds 350, the height is clamped and the width recomputed. For ratio 0.5 and width 350:
     * height 700 becomes 350 and width becomes 175. originalHeight does not enter the result.
     */
    fun ComponentActivity.calculateSizeWithAspectRatio(
        originalWidth: Int,
        originalHeight: Int,
        desiredRatio: Float
    ): Pair<Int, Int> {
        var newWidth = originalWidth
        // toInt truncates, so 350 / 1.5 gives 233, not 233.33.
        var newHeight = (originalWidth / desiredRatio).toInt()

        // Ensure the height does not exceed max height
        val maxHeight = 350
        if (newHeight > maxHeight) {
            newHeight = maxHeight
            newWidth = (maxHeight * desiredRatio).toInt()
        }

        return Pair(newWidth, newHeight)
    }
    /**
     * Steps run in a fixed order: scale to 204 dpi, compute the byte width, pack the pixels, wrap
     * them in commands, then write and flush on the socket's stream. Each step feeds the next one.
     */
    fun ComponentActivity.PrintImage(socket: BluetoothSocket,bmp: Bitmap,labelWidth:Float,labelHeight:Float) {
        val outputStream = socket.outputStream

        // Failures during scaling, packing or writing are caught, logged and shown as "Print
        // failed"; the "sent" toast shows only after write and flush have returned.
        try {
            // Extract image dimensions

            val bitmapScaled= convertDpi(bmp,resources.displayMetrics.densityDpi,204,labelWidth,labelHeight)



            // For a 281-dot-wide bitmap, this gives (281 + 7) / 8 = 36 bytes per row.
            val (widthInBytes, heightInDots) = getBitmapDimensions(bitmapScaled)
            Log.d("TAG", "Bitmap Dimensions - Width: $widthInBytes bytes, Height: $heightInDots dots")

            // Get image data
            val bitmapData = getImageData(bitmapScaled)
            Log.d("TAG", "Bitmap data (hex): ${bitmapData.joinToString(" ", transform = PrintImageHexStringFormatter)}")

            // Build print command
            val printCommand = buildPrintCommand(widthInBytes, heightInDots, bitmapData,labelWidth,labelHeight)
            Log.d("TAG", "Print command built, length: ${printCommand.size} bytes")
            Log.d("TAG", "Print command , printCommand: $printCommand bytes")

            // Send the command
            outputStream.write(printCommand)
            outputStream.flush()
            Toast.makeText(applicationContext, "PrintImage sent", Toast.LENGTH_SHORT).show()
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e("PrintTools", "PrintImage failed: " + e.toString())
            Toast.makeText(applicationContext, "Print failed: $e", Toast.LENGTH_SHORT).show()
        }
    }
    /**
     * The output size depends only on the physical size in millimetres and targetDpi, not on the
     * source bitmap's size or currentDpi. The image is stretched to fit, with filtering.
     */
    fun ComponentActivity.convertDpi(bitmap: Bitmap, currentDpi: Int, targetDpi: Int,physicalWidthMm:Float,physicalHeightMm:Float): Bitmap {
        // Millimetres are converted to inches and then to dots, for example 35 / 25.4 * 204 =
        // 281.1, so the width is 281 dots. toInt drops the fraction.
        val width=(physicalWidthMm / 25.4f) * targetDpi
        val height=(physicalHeightMm / 25.4f)*targetDpi
        Log.d("TAG", "convertDpi: ${width.toInt()} ${height.toInt()}")

        return Bitmap.createScaledBitmap(bitmap, width.toInt(), height.toInt(), true)
    }
    fun ComponentActivity.getBitmapDimensions(bitmap: Bitmap): Pair<Int, Int> {
        // Integer division rounding up: 281 dots take 36 bytes, and 280 dots take 35.
        val widthInBytes = (bitmap.width + 7) / 8 // Width in bytes, rounded up
        val heightInDots = bitmap.height          // Height in dots
        return Pair(widthInBytes, heightInDots)
    }
    /**
     * The text commands and raw pixel bytes are joined into one array: a SIZE header in
     * millimetres, CLS, a BITMAP prefix whose arguments are x, y, byte width, height and mode 0,
     * the packed rows, then PRINT 1 and END.
     */
    fun ComponentActivity.buildPrintCommand(widthInBytes: Int, heightInDots: Int, bitmapData: ByteArray,labelWidth: Float,labelHeight:Float): ByteArray {
        // Float interpolation always includes a decimal part, so a 35 by 25 label gives "SIZE 35.0
        // mm,25.0 mm" followed by CRLF.
        val header = "SIZE $labelWidth mm,$labelHeight mm\r\n"
        val clearCommand = "CLS\r\n"
        val bitmapCommand = "BITMAP 0,0,$widthInBytes,$heightInDots,0,"
        val endCommand = "PRINT 1\r\nEND\r\n"

        // String lengths equal their byte counts here because every command is ASCII, so the
        // buffer fills exactly. For 36 bytes by 200 rows the total is 22 + 5 + 20 + 7200 + 14 =
        // 7261 bytes.
        val buffer = ByteBuffer.allocate(
            header.length + clearCommand.length + bitmapCommand.length + bitmapData.size + endCommand.length
        )
        buffer.put(header.toByteArray())
        buffer.put(clearCommand.toByteArray())
        buffer.put(bitmapCommand.toByteArray())
        buffer.put(bitmapData)
        buffer.put(endCommand.toByteArray())

        // Returns the whole backing array, which is full because its capacity matches what was
        // put.
        return buffer.array()
    }
    /**
     * Packs each row into bytes, most significant bit first and row-major, at index y *
     * widthInBytes + xByte. A bit is 1 only for a light pixel and 0 for a dark one, and padding
     * bits past the right edge stay 0.
     */
    fun ComponentActivity.getImageData(bitmap: Bitmap): ByteArray {
        val widthInBytes = (bitmap.width + 7) / 8
        val heightInDots = bitmap.height
        val byteArray = ByteArray(widthInBytes * heightInDots)

        for (y in 0 until heightInDots) {
            for (xByte in 0 until widthInBytes) {
                var byteValue = 0
                for (xBit in 0 until 8) {
                    val x = xByte * 8 + xBit
                    // In the last byte of a 281-dot row, only bit 7, for x = 280, can be set.
                    if (x < bitmap.width) {
                        val pixel = bitmap.getPixel(x, y)
                        val r = (pixel shr 16) and 0xFF
                        val g = (pixel shr 8) and 0xFF
                        val b = pixel and 0xFF
                        // A pixel counts as light only when all three channels exceed 200. Pure
                        // white, 255 in each channel, sets the bit, while 201,201,199 does not.
                        val isLight = r > 200 && g > 200 && b > 200
                        if (isLight) {
                            byteValue = byteValue or (1 shl (7 - xBit))
                        }
                    }
                }
                // toByte keeps the low 8 bits, so 0xFF is stored as -1.
                byteArray[y * widthInBytes + xByte] = byteValue.toByte()
            }
        }

        return byteArray
    }

    /**
     * Sends the bitmap through PrintUtil in this order: paper settings, then a reduced bitmap,
     * then start. Any exception is caught and shown in a toast. The size and context parameters
     * are not read.
     */
    fun ComponentActivity.PPT8523(
        widthValue:Float,
        heightValue:Float,
        mBitmap: Bitmap,
        context: Context,

    ) {
        try {
            // Check prints whether let out of the paper

            PrintUtil.setFeedPaperSpace(1000)
            PrintUtil.setFeedPaperSpace(1000)
            PrintUtil.setUnwindPaperLen(90)


            // Print image
            // Compress the image to improve printing speed
            val width = mBitmap.getWidth()
            val height = mBitmap.getHeight()
            // 300 is the divisor for a whole-number reduction step, not an exact target width.
            val size = 300
            // at least 1 so bitmaps narrower than the target width are kept as they are
            val xSize = (width / size).coerceAtLeast(1)
            // Both dimensions are divided by the same integer to keep the ratio. A 962 by 688
            // bitmap gives xSize 3 and a target of 320 by 229.
            val compressed: Bitmap = BitmapUtils.compressPic(mBitmap, width / xSize, height / xSize)

            // The reduced bitmap is queued before start is called.
            PrintUtil.printBitmap(compressed)

            PrintUtil.start()
        } catch (e: Exception) {
            e.printStackTrace()
            Toast.makeText(applicationContext, "Print failed: $e", Toast.LENGTH_SHORT).show()
        }

    }

