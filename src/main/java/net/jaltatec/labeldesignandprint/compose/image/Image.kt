/*
 * Draws the picture components of a label. DraggableImage copies a LabelDetail's offset and size
 * into its own state and loads the picture with Coil. While the picture is selected, the user can
 * move and pinch it, drag a corner handle to resize it, or delete it. Every change is reported
 * through onPositionChange so the caller can keep the LabelDetail in step. The align value,
 * together with isSelected, re-centres the picture on one axis. NonDraggableImage draws a picture
 * at a fixed place and size with the same loading settings.
 */
package net.jaltatec.labeldesignandprint.compose.image

import android.util.Log
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.gestures.detectTransformGestures
import androidx.compose.foundation.layout.Box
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
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import coil.compose.rememberAsyncImagePainter
import coil.request.ImageRequest
import kotlin.math.roundToInt
import net.jaltatec.labeldesignandprint.LabelDetail
import net.jaltatec.labeldesignandprint.R

/**
 * combinedClickable needs this opt-in.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun DraggableImage(
    labelDetail: LabelDetail,
    onPositionChange: (Float, Float, Int, Int) -> Unit,
    isSelected: Boolean,
    onClick: (LabelDetail) -> Unit,
    onDoubleClick: (LabelDetail) -> Unit,
    onDelete: (LabelDetail) -> Unit,
    parentWidth: Float,
    parentHeight: Float,
    align: String
) {
    // These states are remembered without keys, so they take labelDetail's values only on first
    // composition. A later labelDetail for the same call site does not reset them.
    var offsetX = remember { mutableStateOf(labelDetail.offsetX) }
    var offsetY = remember { mutableStateOf(labelDetail.offsetY) }
    var width = remember { mutableIntStateOf(labelDetail.width) }
    var height = remember { mutableIntStateOf(labelDetail.height) }

    // Coil's request builder needs a Context.
    val context = LocalContext.current
    // Hardware bitmaps cannot be drawn on a software Canvas or have their pixels read, so they are
    // turned off here.
    val imagePainter =
        rememberAsyncImagePainter(ImageRequest.Builder(context).data(labelDetail.value).allowHardware(false).build())

    // The keys are isSelected and align, so the effect restarts only when one of them changes.
    // parentWidth and parentHeight appear only in the log lines.
    LaunchedEffect(isSelected, align) {
        // Any align value other than these two moves nothing, and an unselected image is never
        // moved here.
        if (isSelected && align == "horizontal") {
            Log.i("align.equals(\"horizontal\")", parentWidth.toString() + " -  " + width.intValue + " / 2")
            // The label canvas places each component at its centre, so offset 0 centres it. This
            // runs once each time the selection or the align value changes, and it reports the new
            // position.
            offsetX.value = 0f
            // The position is reported together with the current size, so the caller stores the
            // centred offset.
            onPositionChange(offsetX.value, offsetY.value, width.intValue, height.intValue)
            Log.i("align.equals(\"horizontal\")", offsetX.value.toString())
        }
        if (isSelected && align == "vertical") {
            Log.i("align.equals(\"vertical\")", parentHeight.toString() + " -  " + height.intValue + " / 2")
            // Same centering on the vertical axis.
            offsetY.value = 0f
            onPositionChange(offsetX.value, offsetY.value, width.intValue, height.intValue)
            Log.i("align.equals(\"vertical\")", offsetY.value.toString())
        }
    }

    // Offsets do not count toward layout size. This box is therefore sized by the image box, at
    // least 25 dp, and the handles aligned to its corners start at the image's unmoved corners
    // before their own offsets shift them.
    Box(contentAlignment = Alignment.TopStart) {
        // Because a double-click handler is present, Compose waits out the double-tap timeout
        // before a single tap reaches onClick.
        Box(
            modifier = Modifier
                .width(width.intValue.dp)
                .height(height.intValue.dp)
                .offset {
                    // Reading the offset inside the lambda defers it to placement, so drags
                    // re-place the box without recomposing it. The offset is in pixels while width
                    // and height are in dp.
                    IntOffset(offsetX.value.roundToInt(), offsetY.value.roundToInt())
                }
                .combinedClickable(
                    onClick = {
                        onClick(labelDetail)
                    },
                    onDoubleClick = { onDoubleClick(labelDetail) }
                )
                .border(
                    width = if (isSelected) 2.dp else 0.dp,
                    color = if (isSelected) MaterialTheme.colorScheme.primary else Color.Transparent
                )
                .then(
                    if (isSelected) {
                        // This modifier is attached only while selected, so unselected images
                        // ignore pan and zoom. The Unit key keeps the gesture loop running across
                        // recompositions. That works because it reads and writes the same
                        // remembered state objects.
                        Modifier.pointerInput(Unit) {
                            // Rotation and the gesture centroid are ignored. pan, in pixels like
                            // the offset, moves the picture, and zoom scales the size from the
                            // top-left corner.
                            detectTransformGestures { _, pan, zoom, _ ->
                                offsetX.value += pan.x
                                offsetY.value += pan.y
                                // toInt truncates. Width 100 with zoom 1.015 becomes 101, with
                                // zoom 0.995 becomes 99, and with zoom 1.005 stays 100. Unlike the
                                // resize handle, this path sets no minimum.
                                width.intValue = (width.intValue * zoom).toInt()
                                height.intValue = (height.intValue * zoom).toInt()
                                // Reported on every gesture event, not once at the end.
                                onPositionChange(offsetX.value, offsetY.value, width.intValue, height.intValue)

                                Log.d("DraggableBarcode", "Width: ${width.intValue}, Height: ${height.intValue}")
                                Log.d("DraggableBarcode", "offsetX: ${offsetX.value}, offsetY: ${offsetY.value}")
                            }
                        }
                    } else {
                        Modifier
                    }
                ),
            contentAlignment = Alignment.TopStart,
        ) {
            // Image Display
            Image(
                painter = imagePainter,
                contentDescription = "Draggable and Resizable Image",
                modifier = Modifier.fillMaxSize()
            )
        }

        // Delete Icon
        if (isSelected) IconButton(
            onClick = { onDelete(labelDetail) },
            modifier = Modifier
                .align(Alignment.TopStart)
                .height(25.dp)
                .width(25.dp)
                .offset {
                    // Follows the image's offset, placed 40 px up and left of the outer box's
                    // top-start.
                    IntOffset(offsetX.value.roundToInt() - 40, offsetY.value.roundToInt() - 40)
                }
        ) {
            // A red circle fills the 25 dp button, with the delete icon centred on it.
            Box(
                modifier = Modifier.fillMaxSize()
                    .background(Color.Red, shape = CircleShape)
                    .align(Alignment.Center),
                contentAlignment = Alignment.Center
            ) {
                Icon(
                    imageVector = Icons.Filled.Delete,
                    contentDescription = "Delete",
                    modifier = Modifier
                        .height(22.dp)
                        .width(22.dp)
                )
            }
        }

        // resizeable icon
        if (isSelected) IconButton(
            onClick = { },
            modifier = Modifier
                .height(25.dp)
                .width(25.dp)
                .align(Alignment.TopEnd)
                .offset {
                    // Aligned to the outer box's top-end, then moved by the image's offset plus 40
                    // px right and 40 px up.
                    IntOffset(offsetX.value.roundToInt() + 40, offsetY.value.roundToInt() - 40)
                }
                .pointerInput(Unit) {
                    // Each drag delta is added to the size in whole units, and the size is then
                    // clamped to at least 50. For example, height 60 with deltaY -20 becomes 40,
                    // then 50. The size grows from the top-left and the offset is left unchanged.
                    detectDragGestures { change, dragAmount ->
                        val deltaX = dragAmount.x
                        val deltaY = dragAmount.y
                        // toInt drops fractions, so a movement of 0.7 pixels in one event changes
                        // nothing on that axis.
                        height.intValue += deltaY.toInt()
                        // Width and height change independently, so the aspect ratio is not kept.
                        width.intValue += deltaX.toInt()
                        height.intValue = height.intValue.coerceAtLeast(50) // Set a minimum height
                        width.intValue = width.intValue.coerceAtLeast(50) // Set a minimum width
                        // Reported after clamping, so the caller never receives a size below 50.
                        onPositionChange(offsetX.value, offsetY.value, width.intValue, height.intValue)
                        // Consumed so the image box's own gestures do not also handle this drag.
                        change.consume()
                    }
                }
        ) {
            // The handle's circle is drawn in the theme's primary colour behind the resize icon.
            Box(
                modifier = Modifier
                    .height(30.dp)
                    .width(30.dp)
                    .background(MaterialTheme.colorScheme.primary, shape = CircleShape)
                    .align(Alignment.Center),
                contentAlignment = Alignment.TopStart
            ) {
                // The ic_size drawable fills the handle's circle.
                Icon(
                    imageVector = ImageVector.vectorResource(id = R.drawable.ic_size),
                    contentDescription = "Resize",
                    modifier = Modifier.fillMaxSize()
                )
            }
        }
    }
}

/**
 * Read-only counterpart of DraggableImage with no gestures or handles. Its state is remembered
 * once, so changes to the arguments after first composition are not shown.
 */
@Composable
fun NonDraggableImage(
    imageUrl: String,
    offSetX: Float,
    offSetY: Float,
    initialWidth: Int,
    initialHeight: Int

) {
    var offsetX = remember { mutableStateOf(offSetX) }
    var offsetY = remember { mutableStateOf(offSetY) }
    var width = remember { mutableStateOf(initialWidth.toFloat()) }
    var height = remember { mutableStateOf(initialHeight.toFloat()) }

    val context = LocalContext.current
    // Uses the same request settings as DraggableImage, so this read-only copy also loads as a
    // software bitmap. Coil still fetches imageUrl asynchronously, so the box stays empty until
    // the image arrives.
    val imagePainter =
        rememberAsyncImagePainter(ImageRequest.Builder(context).data(imageUrl).allowHardware(false).build())

    // Image box at a fixed offset and size
    Box(
        modifier = Modifier
            .width(width.value.dp)
            .height(height.value.dp)
            .offset {
                // Pixel offset applied at placement, matching DraggableImage's positioning.
                IntOffset(offsetX.value.roundToInt(), offsetY.value.roundToInt())
            },
        contentAlignment = Alignment.TopStart
    ) {
        // Image Display
        Image(
            painter = imagePainter,
            contentDescription = "Draggable and Resizable Image",
            modifier = Modifier.fillMaxSize()
        )
    }
}
