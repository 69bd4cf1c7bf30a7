/*
 * Renders the label editor as one composable: a white card sized from the label's dp dimensions
 * with rulers along its top and left, an overlay of the same size where text, image and barcode
 * components are drawn and dragged, and the controls and dialogs around them. The caller owns all
 * state and passes it in, and invoke reads it and hands it to small callback objects. Selecting a
 * component swaps the bottom controls, and the dialogs open from flag holders. The card's captured
 * root bounds are passed to every component as parentWidth and parentHeight and to the save and
 * print actions.
 */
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
 * recomposition. For that reason every write to selectedComponent is paired with a write to
 * selectedComponentId or a dialog flag.
 */
@OptIn(ExperimentalMaterial3Api::class)
internal class MainActivityOnCreateContent(
    private val selectedComponent: Ref.ObjectRef<LabelDetail?>,
    private val selectedComponentId: MutableState<String>,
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
    private val labelCode: Ref.ObjectRef<String>,
    private val database: Ref.ObjectRef<SQLiteDatabase?>,
    private val view: View,
    private val selectedImageUri: MutableState<String?>,
) {
    /**
     * Called on every recomposition with padding that is applied to the outer box. The state lives
     * in constructor holders rather than in remember, so a new instance built by the caller shows
     * the same values as long as the same holders are passed in. The selection toolbar's delete
     * path dereferences selectedComponent.element with !!, so it relies on the class rule that
     * selectedComponentId is only non-empty while selectedComponent.element is set. If that
     * pairing breaks, tapping delete would throw.
     */
    @Composable
    operator fun invoke(
        innerPadding: PaddingValues,
    ) {
        // The outer box fills the screen, and its click handler passes a tap to
        // OnCreateAlignmentReset along with the selection and alignment holders. Setting
        // indication to null turns off the ripple. The interaction source is remembered so the
        // same instance is reused across recompositions. Children are stacked in declaration
        // order: the ruled card first, then the component overlay, then the size fields, buttons
        // and dialogs on top. The overlay box's 123dp top offset is the card column's 100dp top
        // padding plus the 23dp spacer under the horizontal ruler. The rulers get the label size's
        // integer part plus one as scaleInterval, so 50.7 gives 51 and 50.0 also gives 51.
        Box(modifier = Modifier
                                .fillMaxSize()
                                .padding(innerPadding)
                                .clickable(indication = null, interactionSource = remember { MutableInteractionSource() }, onClick = OnCreateAlignmentReset(selectedComponent, selectedComponentId, alignment)), contentAlignment = Alignment.TopCenter, content = {
                        var boxOffset by remember { mutableStateOf(Offset.Zero) }
                        var boxSize by remember { mutableStateOf(IntSize.Zero) }
                        var boxRect by remember { mutableStateOf(Rect.Zero) }
                        Column(modifier = Modifier
                                                .padding(start = 30.dp, top = 100.dp), horizontalAlignment = Alignment.Start, content = {
                                    HorizontalRuler(totalWidth = labelWidthDp.value.dp, scaleInterval = labelWidth.value.toInt() + 1)
                                    androidx.compose.foundation.layout.Spacer(modifier = Modifier.height(23.dp))
                                    Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top, content = {
                                                VerticalRuler(totalHeight = labelHeightDp.value.dp, scaleInterval = labelHeight.value.toInt() + 1)
                                                Card(
                                                    colors = CardDefaults.cardColors(containerColor = Color.White),
                                                    modifier = Modifier
                                                                            .size(width = labelWidthDp.value.dp, height = labelHeightDp.value.dp)
                                                                            // Remember where the label area sits so it can be captured for saving and printing
                                                                            .onGloballyPositioned(OnCreateBoundsCapture(capturingViewBounds)),
                                                    shape = RoundedCornerShape(0.dp),
                                                    content = {},
                                                )
                                            })
                                })
                        Box(modifier = Modifier
                                                .padding(start = 30.dp, top = 123.dp)
                                                .size(width = labelWidthDp.value.dp, height = labelHeightDp.value.dp), contentAlignment = Alignment.Center, content = {
                                    componentList.value.forEach { component ->
                                        key(component.componentId, reRenderTrigger.value) {
                                            // Each component is composed inside key(componentId,
                                            // reRenderTrigger.value), so its remembered state
                                            // follows its id when the list is rebuilt or
                                            // reordered. Bumping reRenderTrigger changes every key
                                            // at once, which drops all remembered component state
                                            // and composes each component fresh. The when matches
                                            // the type string exactly. An entry whose
                                            // componentType is not "TEXT", "IMAGE" or "BARCODE"
                                            // still holds a place in the list but draws nothing.
                                            // Because the overlay is a Box, later entries are
                                            // drawn over earlier ones.
                                            when (component.componentType) {
                                                "TEXT" -> {
                                                    // The text style is rebuilt from the component on
                                                    // each recomposition. A component with
                                                    // isColumnPaired set is drawn in the amber colour
                                                    // resource, and any other in black. textSize is used
                                                    // as sp, so a value of 12 becomes 12.sp and follows
                                                    // the system font scale rather than a fixed pixel
                                                    // size. Bold and italic each follow their own flag.
                                                    // The text is always centred within its own bounds,
                                                    // whatever the alignment value passed separately to
                                                    // DraggableText.
                                                    val textStyle = TextStyle(
                                                        color = if (component.isColumnPaired) colorResource(id = R.color.amber) else Color.Black,
                                                        fontSize = component.textSize.sp,
                                                        fontWeight = if (component.isBold) FontWeight.Bold else FontWeight.Normal,
                                                        fontStyle = if (component.isItalic) FontStyle.Italic else FontStyle.Normal,
                                                        textAlign = TextAlign.Center,
                                                    )
                                                    // Position changes rebuild the list with a copy of
                                                    // the matching entry and keep its index, so drawing
                                                    // order is unchanged. Text reports its position,
                                                    // font size and measured size. parentWidth and
                                                    // parentHeight are the label card's root bounds in
                                                    // pixels, and they are 0 until the card has been laid
                                                    // out once.
                                                    DraggableText(
                                                        component,
                                                        textStyle,
                                                        onPositionChange = ComponentPositionUpdate(componentList, component),
                                                        isSelected = component.componentId == selectedComponentId.value,
                                                        onClick = SelectComponentResetAlignmentOne(component, selectedComponent, alignment, selectedComponentId),
                                                        onDoubleClick = SelectComponentShowTextDialog(component, selectedComponent, selectedComponentId, showTextDialog),
                                                        onDelete = RemoveSelectedComponentOne(selectedComponent, componentList, selectedComponentId),
                                                        parentWidth = capturingViewBounds.value?.width ?: 0f,
                                                        parentHeight = capturingViewBounds.value?.height ?: 0f,
                                                        align = alignment.value,
                                                    )
                                                }

                                                "IMAGE" -> {
                                                    // Image updates replace the entry by componentId in
                                                    // place, the same as text, with position and size.
                                                    DraggableImage(
                                                        component,
                                                        UpdateComponentPositionLogged(componentList, component),
                                                        component.componentId == selectedComponentId.value,
                                                        SelectComponentResetAlignmentTwo(component, selectedComponent, alignment, selectedComponentId),
                                                        SelectImageComponentAction(component, selectedComponent, selectedComponentId, showImageDialog),
                                                        // Clearing the id after a delete matters because the
                                                        // add, clear and print buttons below are shown only
                                                        // while selectedComponentId is empty.
                                                        RemoveSelectedComponentTwo(selectedComponent, componentList, selectedComponentId),
                                                        capturingViewBounds.value?.width ?: 0f,
                                                        capturingViewBounds.value?.height ?: 0f,
                                                        alignment.value,
                                                    )
                                                }

                                                "BARCODE" -> {
                                                    // The barcode arguments are passed by position in
                                                    // the same order as the image call above, so any
                                                    // change to DraggableBarcode's parameter order must
                                                    // be mirrored here. SelectComponentShowBarcodeDialog
                                                    // receives selectedComponent and showBarcodeDialog,
                                                    // which are the same holders BarcodeDetailDialog
                                                    // reads further down. That shared use is what links
                                                    // a barcode on the card to the dialog that edits it.
                                                    // The parent size arguments read capturingViewBounds
                                                    // on each recomposition, so they change as soon as
                                                    // the card's bounds are recaptured.
                                                    DraggableBarcode(
                                                        component,
                                                        UpdateComponentPositionSilently(componentList, component),
                                                        component.componentId == selectedComponentId.value,
                                                        SelectComponentAction(component, selectedComponent, alignment, selectedComponentId),
                                                        SelectComponentShowBarcodeDialog(component, selectedComponent, selectedComponentId, showBarcodeDialog),
                                                        RemoveSelectedComponentThree(selectedComponent, componentList, selectedComponentId),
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
                                    LabelValue(modifier = Modifier, widthValue = labelWidth.value.toString(), heightValue = labelHeight.value.toString(),
                                        onWidthValueChange = SetLabelWidthLimited(activity, labelWidth),
                                        onHeightValueChange = SetLabelHeightLimited(activity, labelHeight))
                                })
                        if (selectedComponentId.value == "") {
                            // This block is composed only while no component is selected, and it
                            // is anchored bottom-left. The first row holds three buttons, and each
                            // is given only its own dialog flag holder. None of them touches
                            // selectedComponent, so a detail dialog opens in add mode only when
                            // selectedComponent.element is already null. The second row holds a
                            // single button that gets only componentList through
                            // ClearComponentListAction. Nothing in this block asks for
                            // confirmation before that button is used.
                            Column(modifier = Modifier
                                                        .align(Alignment.BottomStart)
                                                        .padding(16.dp), content = {
                                                Row(content = {
                                                            FloatingActionButton(onClick = ShowTextDialogAction(showTextDialog), content = { Icon(imageVector = Icons.Default.AccountBox, contentDescription = "Add Text",) })
                                                            androidx.compose.foundation.layout.Spacer(modifier = Modifier.width(5.dp))
                                                            FloatingActionButton(onClick = ShowBarcodeDialogAction(showBarcodeDialog), content = { Icon(imageVector = Icons.Default.Info, contentDescription = "Add Barcode",) })
                                                            androidx.compose.foundation.layout.Spacer(modifier = Modifier.width(5.dp))
                                                            FloatingActionButton(onClick = ShowImageDialogAction(showImageDialog), content = { Icon(imageVector = Icons.Default.Place, contentDescription = "Add Image",) })
                                                        })
                                                androidx.compose.foundation.layout.Spacer(modifier = Modifier.height(5.dp))
                                                Row(content = {
                                                            FloatingActionButton(onClick = ClearComponentListAction(componentList), content = { Icon(imageVector = Icons.Default.Delete, contentDescription = "Clear All",) })
                                                        })
                                            })
                            // The print button sits bottom-right, the counterpart to the add and
                            // clear buttons. It hands ExpandSheetAndLog the coroutine scope
                            // together with the sheet state, because Material 3 sheet expand and
                            // hide calls are suspend functions and cannot run directly inside a
                            // click callback. It also receives componentList. The capture and
                            // print work itself is wired to PrintBottomSheet's onPrint at the end
                            // of this function. Like the buttons beside it, it is composed only
                            // while selectedComponentId is empty, so the print sheet can be opened
                            // only with no component selected.
                            FloatingActionButton(
                                onClick = ExpandSheetAndLog(scope, bottomSheetState, componentList),
                                modifier = Modifier
                                                        .align(Alignment.BottomEnd)
                                                        .padding(16.dp),
                                content = { Icon(imageVector = Icons.Default.Share, contentDescription = "Print") },
                            )
                       } else {
                            // While a component is selected: centre it vertically or horizontally
                            // on the label, or delete it.
                            TopButtonMenu(
                                modifier = Modifier
                                                        .align(Alignment.BottomCenter)
                                                        .padding(16.dp),
                                onClickVertical = { alignment.value = "vertical" },
                                onClickHorizontal = { alignment.value = "horizontal" },
                                onClickDelete = { RemoveSelectedComponentOne(selectedComponent, componentList, selectedComponentId)(selectedComponent.element!!) },
                            )
                       }
                        if (showSaveDialog.value) {
                            // The save dialog is composed only while showSaveDialog is true.
                            // SaveLabelAction is given the captured card bounds together with the
                            // view, and the label width and height in the same units the size
                            // fields show. It also gets the component list, the labelCode and
                            // database holders, and showSaveDialog. The Ref holders themselves are
                            // passed rather than their elements. As a result, a labelCode or
                            // database assigned after this composition is still reachable through
                            // them when the action runs. HideSaveDialogAction gets only the flag.
                            SaveLabelDialog(
                                onDismiss = HideSaveDialogAction(showSaveDialog),
                                onSave = SaveLabelAction(activity, labelCode, database, capturingViewBounds, view, labelWidth, labelHeight, componentList, showSaveDialog),
                            )
                        }
                        if (showComponentDialog.value) {
                            // The chooser gets four callbacks built from the flag holders. The
                            // text, barcode and image callbacks each receive showComponentDialog
                            // together with the flag of the detail dialog they lead to, so the
                            // chooser and the next dialog are driven from one place.
                            // ShowTextDialogAction is built here with two holders and above with
                            // one. The three detail dialogs below are each gated only on their own
                            // flag, so if two flags were true at once both would show.
                            // PrintBottomSheet is composed on every pass rather than behind a
                            // flag, and it receives the sheet state and scope that the print
                            // button uses.
                            ComponentSelectionDialog(
                                onTextSelected = ShowTextDialogAction(showComponentDialog, showTextDialog),
                                onBarcodeSelected = OnCreateBarcodeDialogOpen(showComponentDialog, showBarcodeDialog),
                                onImageSelected = OnCreateImageDialogOpen(showImageDialog, showComponentDialog),
                                onDismissRequest = HideComponentDialogAction(showComponentDialog),
                            )
                        }
                        if (showTextDialog.value) {
                            // The dialog edits selectedComponent.element, or adds a new text when it
                            // is null. A new text is appended to the list; an edit replaces the
                            // entry with the same componentId in place.
                            TextDetailDialog(activity.applicationContext, selectedComponent.element, onDismissRequest = CloseTextDialogAction(showTextDialog),
                                onAddText = TextConfirmAction(componentList, selectedComponent, showTextDialog), columnNames = columnNames,)
                        }
                        if (showBarcodeDialog.value) {
                            // The barcode save adds or replaces the component the same way as the
                            // text dialog, and also stores width and height.
                            BarcodeDetailDialog(activity.applicationContext, selectedComponent.element, onDismissRequest = CloseBarcodeDialogAction(showBarcodeDialog),
                                onAddBarcode = BarcodeConfirmAction(componentList, selectedComponent, showBarcodeDialog), columnNames = columnNames,)
                        }
                        if (showImageDialog.value) {
                            // Saving adds or replaces the component the same way the text dialog
                            // does, and also clears selectedImageUri so the next image dialog starts
                            // empty. Dismissing leaves selectedImageUri as it was.
                            ImageDetailDialog(selectedComponent.element, selectedImageUri.value, onDismissRequest = CloseImageDialogAction(showImageDialog),
                                onAddImage = ImageConfirmAction(componentList, selectedComponent, showImageDialog, selectedImageUri), imagePickerLauncher = imagePickerLauncher,)
                        }
                        // Print captures the label area and prints the chosen number of copies.
                        PrintBottomSheet(activity.applicationContext, bottomSheetState, scope,
                            onPrint = CaptureAndPrintAction(capturingViewBounds, view, activity, labelWidth, labelHeight, labelWidthDp, labelHeightDp),)
            })
}
}
