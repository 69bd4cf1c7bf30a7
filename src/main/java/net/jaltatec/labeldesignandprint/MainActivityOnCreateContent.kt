package net.jaltatec.labeldesignandprint

import android.database.sqlite.SQLiteDatabase
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.view.View
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountBox
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Place
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.BottomSheetScaffoldState
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.boundsInRoot
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import net.jaltatec.labeldesignandprint.compose.ComponentSelectionDialog
import net.jaltatec.labeldesignandprint.compose.HorizontalRuler
import net.jaltatec.labeldesignandprint.compose.PrintBottomSheet
import net.jaltatec.labeldesignandprint.compose.VerticalRuler
import net.jaltatec.labeldesignandprint.compose.barcode.BarcodeDetailDialog
import net.jaltatec.labeldesignandprint.compose.barcode.DraggableBarcode
import net.jaltatec.labeldesignandprint.compose.image.ImageDetailDialog
import net.jaltatec.labeldesignandprint.compose.image.DraggableImage
import net.jaltatec.labeldesignandprint.compose.text.TextDetailDialog
import net.jaltatec.labeldesignandprint.compose.text.DraggableText

/**
 * The MutableState fields are owned by the caller and shared with it, so writes here recompose
 * whatever reads them. The Ref.ObjectRef fields are plain holders and do not trigger
 * recomposition. For that reason every write to selectedComponet is paired with a write to
 * selectedComponetId or a dialog flag.
 */
@OptIn(ExperimentalMaterial3Api::class)
internal class MainActivityOnCreateContent(
    private val selectedComponet: Ref.ObjectRef<LabelDetail>,
    private val selectedComponetId: MutableState<String>,
    private val alignment: MutableState<String>,
    private val showSaveDialog: MutableState<Boolean>,
    private val showComponentDialog: MutableState<Boolean>,
    private val showTextDialog: MutableState<Boolean>,
    private val showBarcodeDialog: MutableState<Boolean>,
    private val showImageDialog: MutableState<Boolean>,
    private val activity: MainActivity,
    private val columnNames: List<String>,
    private val imagePickerLauncher: ManagedActivityResultLauncher<String, Uri?>,
    private val bottomSheetState: BottomSheetScaffoldState,
    private val scope: CoroutineScope,
    private val labelWidthDp: MutableState<Float>,
    private val labelWidth: MutableState<Float>,
    private val capturingViewBounds: MutableState<Rect?>,
    private val labelHeightDp: MutableState<Float>,
    private val labelHeight: MutableState<Float>,
    private val componentList: MutableState<List<LabelDetail>>,
    private val reRenderTrigger: MutableState<Int>,
    private val labelCode: Ref.ObjectRef<String?>,
    private val database: Ref.ObjectRef<SQLiteDatabase?>,
    private val view: View,
    private val selectedImageUri: MutableState<String>,
) {
    /**
     * innerPadding is applied to the root box. Ruler tick counts are the label size truncated plus
     * one, so a width of 50.7 gives 51 ticks. Width or height text that does not parse as a float
     * keeps the previous value rather than resetting it.
     */
    @Composable
    operator fun invoke(
        innerPadding: PaddingValues,
    ) {
        // A tap on empty space, passed to the outer box, clears both the selection and the pending
        // alignment. A null indication keeps this tap from showing a ripple over the whole screen.
        Box(modifier = Modifier
                                .fillMaxSize()
                                .padding(innerPadding)
                                .clickable(indication = null, interactionSource = remember { MutableInteractionSource() }, onClick = {
                                        selectedComponetId.value = ""
                                        alignment.value = ""
                                    }), contentAlignment = Alignment.TopCenter, content = {
                        var boxOffset by remember { mutableStateOf(Offset.Zero) }
                        var boxSize by remember { mutableStateOf(IntSize.Zero) }
                        var boxRect by remember { mutableStateOf(Rect.Zero) }
                        Column(modifier = Modifier
                                                .padding(start = 30.dp, top = 100.dp), horizontalAlignment = Alignment.Start, content = {
                                    HorizontalRuler(length = labelWidthDp.value.dp, count = labelWidth.value.toInt() + 1)
                                    androidx.compose.foundation.layout.Spacer(modifier = Modifier.height(23.dp))
                                    Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top, content = {
                                                VerticalRuler(length = labelHeightDp.value.dp, count = labelHeight.value.toInt() + 1)
                                                Card(
                                                    colors = CardDefaults.cardColors(containerColor = Color.White),
                                                    modifier = Modifier
                                                                            .size(width = labelWidthDp.value.dp, height = labelHeightDp.value.dp)
                                                                            .onGloballyPositioned { coordinates ->
                                                                                // Remember where the label area sits so it can be captured for saving and printing
                                                                                capturingViewBounds.value = coordinates.boundsInRoot()
                                                                            },
                                                    shape = RoundedCornerShape(0.dp),
                                                    content = {},
                                                )
                                            })
                                })
                        Box(modifier = Modifier
                                                .padding(start = 30.dp, top = 100.dp)
                                                .size(width = labelWidthDp.value.dp, height = labelHeightDp.value.dp), contentAlignment = Alignment.Center, content = {
                                    componentList.value.forEach { it2 ->
                                        key(it2.componentId, reRenderTrigger.value) {
                                            // The key includes reRenderTrigger, so bumping that
                                            // counter throws away the remembered state of every
                                            // component and rebuilds it from the list. A
                                            // componentType other than TEXT, IMAGE or BARCODE
                                            // renders nothing.
                                            when (it2.componentType) {
                                                "TEXT" -> {
                                                    // Column-paired text is drawn amber and literal text
                                                    // black, so the two can be told apart on the canvas.
                                                    val textStyle = TextStyle(
                                                        color = if (it2.isColumnPaired) colorResource(id = R.color.amber) else Color.Black,
                                                        fontSize = it2.textSize.sp,
                                                        fontWeight = if (it2.isBold) FontWeight.Bold else FontWeight.Normal,
                                                        fontStyle = if (it2.isItalic) FontStyle.Italic else FontStyle.Normal,
                                                        textAlign = TextAlign.Center,
                                                    )
                                                    // Position changes rebuild the list with a copy of
                                                    // the matching entry and keep its index, so drawing
                                                    // order is unchanged. Only text components carry
                                                    // rotation; image and barcode updates leave rotation
                                                    // untouched. parentWidth and parentHeight are the
                                                    // label card's root bounds in pixels, and they are 0
                                                    // until the card has been laid out once.
                                                    DraggableText(
                                                        it2,
                                                        textStyle,
                                                        onPositionChange = { x, y, width, height, rotation ->
                                                            componentList.value = componentList.value.map { component ->
                                                                if (component.componentId == it2.componentId) component.copy(xPosition = x, yPosition = y, width = width, height = height, rotation = rotation) else component
                                                            }
                                                        },
                                                        isSelected = it2.componentId == selectedComponetId.value,
                                                        onSelect = { selected ->
                                                            selectedComponet.element = selected
                                                            selectedComponetId.value = selected.componentId
                                                            alignment.value = ""
                                                        },
                                                        onEdit = { selected ->
                                                            selectedComponet.element = selected
                                                            selectedComponetId.value = selected.componentId
                                                            showTextDialog.value = true
                                                        },
                                                        onDelete = { selected ->
                                                            componentList.value = componentList.value.filter { component -> component.componentId != selected.componentId }
                                                            selectedComponetId.value = ""
                                                        },
                                                        parentWidth = capturingViewBounds.value?.width ?: 0f,
                                                        parentHeight = capturingViewBounds.value?.height ?: 0f,
                                                        alignment = alignment.value,
                                                    )
                                                }

                                                "IMAGE" -> {
                                                    // Image updates replace the entry by componentId in
                                                    // place, the same as text, but without rotation.
                                                    DraggableImage(
                                                        it2,
                                                        { x, y, width, height ->
                                                            componentList.value = componentList.value.map { component ->
                                                                if (component.componentId == it2.componentId) component.copy(xPosition = x, yPosition = y, width = width, height = height) else component
                                                            }
                                                        },
                                                        it2.componentId == selectedComponetId.value,
                                                        { selected ->
                                                            selectedComponet.element = selected
                                                            selectedComponetId.value = selected.componentId
                                                            // Resetting alignment on select stops an alignment
                                                            // chosen for the previously selected component from
                                                            // being applied to this one.
                                                            alignment.value = ""
                                                        },
                                                        { selected ->
                                                            selectedComponet.element = selected
                                                            selectedComponetId.value = selected.componentId
                                                            showImageDialog.value = true
                                                        },
                                                        { selected ->
                                                            componentList.value = componentList.value.filter { component -> component.componentId != selected.componentId }
                                                            // Clearing the id after a delete matters because the
                                                            // add, clear and print buttons below are shown only
                                                            // while selectedComponetId is empty.
                                                            selectedComponetId.value = ""
                                                        },
                                                        capturingViewBounds.value?.width ?: 0f,
                                                        capturingViewBounds.value?.height ?: 0f,
                                                        alignment.value,
                                                    )
                                                }

                                                "BARCODE" -> {
                                                    // Barcode updates follow the same in-place
                                                    // replacement by componentId as images.
                                                    DraggableBarcode(
                                                        it2,
                                                        { x, y, width, height ->
                                                            componentList.value = componentList.value.map { component ->
                                                                if (component.componentId == it2.componentId) component.copy(xPosition = x, yPosition = y, width = width, height = height) else component
                                                            }
                                                        },
                                                        it2.componentId == selectedComponetId.value,
                                                        { selected ->
                                                            selectedComponet.element = selected
                                                            selectedComponetId.value = selected.componentId
                                                            // Resetting alignment keeps an earlier alignment
                                                            // from carrying over to this barcode.
                                                            alignment.value = ""
                                                        },
                                                        { selected ->
                                                            selectedComponet.element = selected
                                                            selectedComponetId.value = selected.componentId
                                                            showBarcodeDialog.value = true
                                                        },
                                                        { selected ->
                                                            componentList.value = componentList.value.filter { component -> component.componentId != selected.componentId }
                                                            // Clearing the selection after a delete brings the
                                                            // add and print buttons back.
                                                            selectedComponetId.value = ""
                                                        },
                                                        capturingViewBounds.value?.width ?: 0f,
                                                        capturingViewBounds.value?.height ?: 0f,
                                                        alignment.value,
                                                    )
                                                }
                                            }
                                        }
                                    }
                                })
                        Column(modifier = Modifier
                                                .align(Alignment.TopCenter)
                                                .padding(16.dp), horizontalAlignment = Alignment.CenterHorizontally, content = {
                                    LabelValue(modifier = Modifier, width = labelWidth.value.toString(), height = labelHeight.value.toString(),
                                        { newWidth -> labelWidth.value = newWidth.toFloatOrNull() ?: labelWidth.value },
                                        { newHeight -> labelHeight.value = newHeight.toFloatOrNull() ?: labelHeight.value })
                                })
                        if (selectedComponetId.value == "") {
                            // These buttons appear only when no component is selected. The delete
                            // button empties the whole component list at once.
                            Column(modifier = Modifier
                                                        .align(Alignment.BottomStart)
                                                        .padding(16.dp), content = {
                                                Row(content = {
                                                            FloatingActionButton(onClick = { showTextDialog.value = true }, content = { Icon(imageVector = Icons.Default.AccountBox, contentDescription = "Camera",) })
                                                            androidx.compose.foundation.layout.Spacer(modifier = Modifier.width(5.dp))
                                                            FloatingActionButton(onClick = { showBarcodeDialog.value = true }, content = { Icon(imageVector = Icons.Default.Info, contentDescription = "Camera",) })
                                                            androidx.compose.foundation.layout.Spacer(modifier = Modifier.width(5.dp))
                                                            FloatingActionButton(onClick = { showImageDialog.value = true }, content = { Icon(imageVector = Icons.Default.Place, contentDescription = "Camera",) })
                                                        })
                                                androidx.compose.foundation.layout.Spacer(modifier = Modifier.height(5.dp))
                                                Row(content = {
                                                            FloatingActionButton(onClick = { componentList.value = emptyList() }, content = { Icon(imageVector = Icons.Default.Delete, contentDescription = "Camera",) })
                                                        })
                                            })
                            // expand() is a suspend call, so it has to be launched in the
                            // coroutine scope rather than called from onClick directly.
                            FloatingActionButton(
                                onClick = { scope.launch { bottomSheetState.bottomSheetState.expand() } },
                                modifier = Modifier
                                                        .align(Alignment.BottomEnd)
                                                        .padding(16.dp),
                                content = { Icon(imageVector = Icons.Default.Share, contentDescription = "Print") },
                            )
                       }
                        if (showSaveDialog.value) {
                            SaveLabelDialog(
                                onDismiss = { showSaveDialog.value = false },
                                onSave = {
                                    showSaveDialog.value = false
                                },
                            )
                        }
                        if (showComponentDialog.value) {
                            // Each choice closes the chooser and opens the matching detail dialog.
                            // The image branch sets the two flags in the opposite order, but both
                            // change in the same callback, so the result is the same.
                            ComponentSelectionDialog(
                                onTextSelected = {
                                    showComponentDialog.value = false
                                    showTextDialog.value = true
                                },
                                onBarcodeSelected = {
                                    showComponentDialog.value = false
                                    showBarcodeDialog.value = true
                                },
                                onImageSelected = {
                                    showImageDialog.value = true
                                    showComponentDialog.value = false
                                },
                                onDismiss = { showComponentDialog.value = false },
                            )
                        }
                        if (showTextDialog.value) {
                            // The dialog edits selectedComponet.element. On save, any entry with
                            // the same componentId is removed and the updated copy is appended. A
                            // new id is simply added, and an existing one moves to the end of the
                            // list, so it is drawn on top of the others.
                            TextDetailDialog(activity.applicationContext, selectedComponet.element, onDismiss = {
                                    showTextDialog.value = false
                                }, onSave = { textField, textSize, isBold, isItalic, isColumnPaired, columnName, textAlignment ->
                                    val updated = selectedComponet.element.copy(textField = textField, textSize = textSize, isBold = isBold, isItalic = isItalic, isColumnPaired = isColumnPaired, columnName = columnName, alignment = textAlignment)
                                    componentList.value = componentList.value.filter { it.componentId != updated.componentId } + updated
                                    showTextDialog.value = false
                                }, columnNames = columnNames,)
                        }
                        if (showBarcodeDialog.value) {
                            // The barcode save replaces the component by id and appends it, the
                            // same as the text dialog, and also stores width and height.
                            BarcodeDetailDialog(activity.applicationContext, selectedComponet.element, onDismiss = {
                                    showBarcodeDialog.value = false
                                }, onSave = { textField, barcodeType, width, height, isColumnPaired, columnName ->
                                    val updated = selectedComponet.element.copy(textField = textField, barcodeType = barcodeType, width = width, height = height, isColumnPaired = isColumnPaired, columnName = columnName)
                                    componentList.value = componentList.value.filter { it.componentId != updated.componentId } + updated
                                    showBarcodeDialog.value = false
                                }, columnNames = columnNames,)
                        }
                        if (showImageDialog.value) {
                            // Saving replaces the component the same way the text dialog does, and
                            // also clears selectedImageUri so the next image dialog starts empty.
                            // Dismissing leaves selectedImageUri as it was.
                            ImageDetailDialog(selectedComponet.element, selectedImageUri.value, onDismiss = { showImageDialog.value = false }, onSave = { imageUri, width, height, isColumnPaired ->
                                    val updated = selectedComponet.element.copy(imageUri = imageUri, width = width, height = height, isColumnPaired = isColumnPaired)
                                    componentList.value = componentList.value.filter { it.componentId != updated.componentId } + updated
                                    selectedImageUri.value = ""
                                    showImageDialog.value = false
                                }, launcher = imagePickerLauncher,)
                        }
                        PrintBottomSheet(activity.applicationContext, bottomSheetState, scope, onPrint = {
                                capturingViewBounds.value?.takeIf { it.width > 0f && it.height > 0f }?.let { bounds ->
                                    val bitmap = Bitmap.createBitmap(bounds.width.toInt(), bounds.height.toInt(), Bitmap.Config.ARGB_8888)
                                    // The canvas draws straight into the ARGB_8888 bitmap created
                                    // above.
                                    val canvas = Canvas(bitmap)

                                    // Position the canvas drawing at the top-left corner of the label area
                                    canvas.translate(-bounds.left, -bounds.top)

                                    // The translate above shifts the whole view so the label's
                                    // top-left lands at bitmap (0,0). Anything outside the label
                                    // area falls off the bitmap and is dropped. For example,
                                    // bounds of left 30, top 100, width 400 and height 200 give a
                                    // 400x200 bitmap in which view point (30,100) maps to (0,0).
                                    // The bounds are floats, and toInt truncates them, so a
                                    // fractional edge pixel is cut off.
                                    view.draw(canvas)
                                    // This bitmap is the lambda's result. When the bounds are
                                    // still null, or have zero width or height, takeIf gives null
                                    // and onPrint returns null instead of an empty bitmap.
                                    bitmap
                                }
                            },)
            })
}
}
