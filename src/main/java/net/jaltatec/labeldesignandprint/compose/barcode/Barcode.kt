/*
 * Draws barcode components of a label and turns barcode text into cropped black-and-white bitmaps.
 * DraggableBarcode seeds local offset and size state from a LabelDetail. While the component is
 * selected, pan, pinch, the resize handle and the alignment effect update that state and report
 * offset and size to the caller through onPositionChange. Each size change rebuilds the image
 * through generateBarcodeBitmap, which encodes "2D"/"2DH" as QR and anything else as Code 128,
 * then trims the blank margins. NonDraggableBarcode draws the same image at the stored position
 * with no interaction.
 */
package net.jaltatec.labeldesignandprint.compose.barcode

import android.graphics.Bitmap
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.gestures.detectTransformGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.google.zxing.BarcodeFormat
import com.google.zxing.MultiFormatWriter
import com.google.zxing.common.BitMatrix
import com.google.zxing.qrcode.QRCodeWriter
import kotlin.math.roundToInt
import net.jaltatec.labeldesignandprint.LabelDetail
import net.jaltatec.labeldesignandprint.R

/**
 * Interactive barcode on the label canvas; gestures, the resize handle and the delete button are
 * attached only while isSelected is true, and every geometry change goes out through
 * onPositionChange as pixel offsets plus truncated integer width and height.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun DraggableBarcode(
    labelDetail: LabelDetail,
    onPositionChange: (x: Float, y: Float,width:Int,height:Int) -> Unit,
    isSelected: Boolean,
    onClick: (LabelDetail) -> Unit,
    onDoubleClick: (LabelDetail) -> Unit,
    onDelete: (LabelDetail) -> Unit,
    parentWidth: Float,
    parentHeight: Float,
    align: String
)
{
    // remember has no key, so these values are read from labelDetail only once; later changes to
    // labelDetail do not reset them while this composable stays in composition.
    var offsetX by remember { mutableStateOf(labelDetail.offsetX) }
    var offsetY by remember { mutableStateOf(labelDetail.offsetY) }
    // Size is kept as Float so repeated zoom factors accumulate; it is truncated only when
    // reported or encoded, e.g. 200 * 1.1 = 220.00002 becomes 220.
    var barcodeWidth by remember { mutableStateOf(labelDetail.width.toFloat()) }
    var barcodeHeight by remember { mutableStateOf(labelDetail.height.toFloat()) }

    // Runs when the selection or the chosen alignment changes, so the component is centred once
    // and later drags move it freely. The label canvas places each component at its centre, so
    // offset 0 centres it.
    LaunchedEffect(isSelected, align) {
        // Any align value other than these two strings leaves the position untouched.
        if (isSelected && align == "horizontal") {
            offsetX = 0f
            onPositionChange(offsetX, offsetY, barcodeWidth.toInt(), barcodeHeight.toInt())
        }
        if (isSelected && align == "vertical") {
            offsetY = 0f
            onPositionChange(offsetX, offsetY, barcodeWidth.toInt(), barcodeHeight.toInt())
        }
    }
    Box {
        Box(
            modifier = Modifier
                .offset {
                    // Offsets are raw pixels, rounded to the nearest integer, e.g. 12.6 becomes
                    // 13.
                    IntOffset(offsetX.roundToInt(), offsetY.roundToInt())
                }
                .combinedClickable(
                    onDoubleClick = {
                        onDoubleClick(labelDetail)
                    },
                    onClick = { onClick(labelDetail) })
                .border(
                    width = if (isSelected) 2.dp else 0.dp,
                    color = if (isSelected) MaterialTheme.colorScheme.primary else Color.Transparent
                )
                .then(
                    if (isSelected) Modifier
                        .pointerInput(Unit) {
                            // Zoom is a per-event ratio applied to both sides, so the aspect ratio
                            // is kept; unlike the resize handle, no lower bound is applied here.
                            detectTransformGestures { _, pan, zoom, _ ->
                                offsetX += pan.x
                                offsetY += pan.y
                                barcodeWidth *= zoom
                                barcodeHeight *= zoom
                                onPositionChange(
                                    offsetX,
                                    offsetY,
                                    barcodeWidth.toInt(),
                                    barcodeHeight.toInt()
                                )
                            }
                        }
                    else Modifier
                )
        ) {
            // Reading the size state here rebuilds the bitmap whenever it changes; because margins
            // are cropped, the image can be smaller than the requested width and height.
            val bitmap = generateBarcodeBitmap(
                labelDetail.value, labelDetail.type,
                barcodeWidth.toInt(), barcodeHeight.toInt()
            )

            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                // A null bitmap means encoding or bitmap creation threw; only the caption, if any,
                // is then drawn.
                if (bitmap != null) {
                    Image(
                        bitmap = bitmap.asImageBitmap(),
                        contentDescription = "Draggable and Resizable Barcode"
                    )
                }
                // Types such as "1DH" and "2DH" add the raw value as a caption under the code.
                if (labelDetail.type.contains("H")) {
                    Spacer(Modifier.height(2.dp))
                    Text(
                        text = labelDetail.value,
                        color = Color.Black,
                        fontSize = 12.sp,
                        fontWeight = FontWeight.Bold,
                        textAlign = TextAlign.Center
                    )
                }
            }
        }

        // The delete button sits at the top-left of the outer Box and follows the barcode offset,
        // shifted 40 pixels up and left.
        if (isSelected) IconButton(
            onClick = { onDelete(labelDetail) },
            modifier = Modifier
                .align(Alignment.TopStart)
                .height(25.dp)
                .width(25.dp)
                .offset {
                    IntOffset(
                        offsetX.roundToInt() - 40,
                        offsetY.roundToInt() - 40
                    )
                }
        ) {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Color.Red, CircleShape)
                    .align(Alignment.Center),
                contentAlignment = Alignment.Center
            ) {
                Icon(
                    imageVector = Icons.Filled.Delete, contentDescription = "Delete",
                    modifier = Modifier
                        .height(22.dp)
                        .width(22.dp)
                )
            }

        }

        // Custom resize icon
        if (isSelected) IconButton(
            onClick = {},
            modifier = Modifier
                .height(25.dp)
                .width(25.dp)
                .align(Alignment.TopEnd)
                .offset {
                    // The handle follows the barcode offset, shifted 40 pixels right and up from
                    // the top-right corner.
                    IntOffset(
                        offsetX.roundToInt() + 40,
                        offsetY.roundToInt() - 40
                    )
                }
                .pointerInput(Unit) {
                    // With key Unit this handler is not restarted while the barcode stays selected,
                    // so it keeps the labelDetail from when the handle appeared.
                    detectDragGestures { change, dragAmount ->
                        // Handle resize by updating barcode size
                        if (labelDetail.type == "1D" || labelDetail.type == "1DH") {
                            // Linear codes resize freely on both axes; e.g. a width of 210 dragged
                            // by -15 gives 195, which is clamped to 200.
                            barcodeWidth += dragAmount.x
                            barcodeHeight += dragAmount.y
                            barcodeWidth = barcodeWidth.coerceAtLeast(200f) // Minimum width
                            barcodeHeight = barcodeHeight.coerceAtLeast(50f) // Minimum height
                        } else if (labelDetail.type == "2D" || labelDetail.type == "2DH") {
                            // QR codes use only the vertical drag for both sides so they stay
                            // square; e.g. 120 dragged by -30 gives 90, clamped to 100 on both.
                            barcodeWidth += dragAmount.y
                            barcodeHeight += dragAmount.y
                            barcodeWidth = barcodeWidth.coerceAtLeast(100f) // Minimum width
                            barcodeHeight = barcodeHeight.coerceAtLeast(100f) // Minimum height
                        }

                        // This also fires for types other than the four above, with the size
                        // unchanged.
                        onPositionChange(
                            offsetX,
                            offsetY,
                            barcodeWidth.toInt(),
                            barcodeHeight.toInt()
                        )
                        // Consuming the change keeps other pointer handlers from acting on the
                        // same drag.
                        change.consume()
                    }
                }
        ) {
            Box(
                modifier = Modifier
                    .height(30.dp)
                    .width(30.dp)
                    .background(MaterialTheme.colorScheme.primary, CircleShape)
                    .align(Alignment.Center)
            ) {
                Icon(
                    imageVector = ImageVector.vectorResource(id = R.drawable.ic_size),
                    contentDescription = "Resize",
                    modifier = Modifier
                        .fillMaxSize()
                )
            }

        }
    }
}

/**
 * Encodes text at the requested size, crops the matrix to the bounding box of its dark modules and
 * returns it as a bitmap, or null when any step throws.
 */
fun generateBarcodeBitmap(
    text: String,
    barcodeType: String,
    width: Int,
    height: Int
): Bitmap? {
    return try {
        // Only "2D" and "2DH" produce QR; every other type string, including unknown ones,
        // produces Code 128.
        val matrix: BitMatrix = when (barcodeType) {
            "2D" -> {
                QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height)
            }

            "2DH" -> {
                QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height)
            }

            else -> { // Defaults to 1D
                MultiFormatWriter().encode(text, BarcodeFormat.CODE_128, width, height)
            }
        }

        // The bounds start inverted so the first dark module sets all four. If no module is set,
        // the width works out to 1 - matrix.width, which is never positive, so createBitmap throws
        // and null is returned.
        var minX = matrix.width
        var minY = matrix.height
        var maxX = 0
        var maxY = 0

        // Find minimum and maximum width/height of actual content
        for (y in 0 until matrix.height) {
            for (x in 0 until matrix.width) {
                if (matrix.get(x, y)) {
                    minX = minOf(minX, x)
                    maxX = maxOf(maxX, x)
                    minY = minOf(minY, y)
                    maxY = maxOf(maxY, y)
                }
            }
        }

        // Bounds are inclusive, hence +1; dark modules spanning x = 10 to 209 give a width of 200.
        val barcodeWidth = maxX - minX + 1
        val barcodeHeight = maxY - minY + 1

        // RGB_565 has no alpha channel, which is enough for pure black and white pixels.
        val bitmap = Bitmap.createBitmap(barcodeWidth, barcodeHeight, Bitmap.Config.RGB_565)
        val barcodePixels = IntArray(barcodeWidth * barcodeHeight)

        for (y in 0 until barcodeHeight) {
            for (x in 0 until barcodeWidth) {
                // The array is filled row by row, with index y * width + x, shifted by the crop
                // origin into the matrix.
                barcodePixels[y * barcodeWidth + x] =
                    if (matrix.get(minX + x, minY + y)) Color.Black.toArgb() else Color.White.toArgb()
            }
        }

        // The stride equals the cropped width because rows are stored back to back.
        bitmap.setPixels(barcodePixels, 0, barcodeWidth, 0, 0, barcodeWidth, barcodeHeight)
        bitmap
    } catch (e: Exception) {
        // Catches any Exception, including the encoder's WriterException and bitmap creation
        // errors, logs the stack trace and returns null.
        e.printStackTrace()
        null
    }
}

/**
 * Read-only barcode at the stored offset and size. The encoded value and caption come from
 * barcodeText rather than labelDetail.value, and the caption appears only when a bitmap was
 * produced.
 */
@Composable
fun NonDraggableBarcode(barcodeText:String, labelDetail: LabelDetail)
{
    var offsetX by remember { mutableStateOf(labelDetail.offsetX) }
    var offsetY by remember { mutableStateOf(labelDetail.offsetY) }
    // Width and height stay Int here, so they pass straight to the encoder with no truncation.
    var barcodeWidth by remember { mutableStateOf(labelDetail.width) }
    var barcodeHeight by remember { mutableStateOf(labelDetail.height) }

    Box(
        modifier = Modifier
            .offset {
                IntOffset(offsetX.roundToInt(), offsetY.roundToInt())
            }
    ) {
        val bitmap = generateBarcodeBitmap(barcodeText, labelDetail.type,barcodeWidth,barcodeHeight)
        if (bitmap != null) {
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                Image(
                    bitmap = bitmap.asImageBitmap(),
                    contentDescription = "Draggable and Resizable Barcode"
                )
                if (labelDetail.type.contains("H")) {
                    Spacer(Modifier.height(2.dp))
                    Text(
                        text = barcodeText,
                        color = Color.Black,
                        fontSize = 12.sp,
                        fontWeight = FontWeight.Bold,
                        textAlign = TextAlign.Center
                    )
                }
            }

        }
    }
}
