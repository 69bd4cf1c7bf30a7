/*
 * Renders label text elements on a design canvas: one that the user can select, move, scale and
 * delete, and one that only shows text at a fixed offset. DraggableText keeps its own position,
 * size and font size in Compose state, seeded from the LabelDetail. Every change from a gesture or
 * an alignment request goes out through onPositionChange as x, y, font size, width and height.
 * Selection, deletion and double-click are passed up as callbacks with the same LabelDetail. Font
 * names from getFontList resolve to bundled font resources through getFontFamily, which both
 * composables' callers use.
 */
package net.jaltatec.labeldesignandprint.compose.text

import android.util.Log
import androidx.compose.foundation.ExperimentalFoundationApi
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
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import net.jaltatec.labeldesignandprint.LabelDetail
import net.jaltatec.labeldesignandprint.R
import kotlin.math.roundToInt

/**
 * Each of these 20 names, once lowercased, matches a branch in getFontFamily, so a font added here
 * also needs a branch there or it falls back to the default family.
 */
private val fontList = listOf(
    "default","Arima","Chopin Script","Disney",
    "Dancing","Din","Great Vibes","Gowun Dodum",
    "Guides","Lexend","Noto Serif","Numans",
    "Neoneon","Open Sans","Outline","Playwrite",
    "Playball","Raleway","Roboto","Serif")
/**
 * combinedClickable needs the experimental opt-in. Gesture handlers and the delete and resize
 * handles exist only while isSelected is true; an unselected element only reacts to clicks.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun DraggableText(
    labelDetail: LabelDetail,
    textStyle:TextStyle,
    onPositionChange: (Float, Float, Int, Int, Int) -> Unit,
    modifier: Modifier = Modifier,
    isSelected:Boolean,
    onClick:(labelDetail: LabelDetail)-> Unit,
    onDoubleClick:(labelDetail: LabelDetail)-> Unit,
    onDelete:(labelDetail: LabelDetail)-> Unit,
    parentWidth:Float,
    parentHeight:Float,
    align:String,
    ) {

    // remember has no keys, so these values are read from labelDetail once per composition slot; a
    // later change to labelDetail.offsetX or offsetY does not reset them.
    var offsetX by remember { mutableStateOf(labelDetail.offsetX) }
    var offsetY by remember { mutableStateOf(labelDetail.offsetY) }
    // Width and height are in pixels and are overwritten by onGloballyPositioned after every
    // layout, so the LabelDetail values only cover the first frame.
    var textWidth by remember { mutableStateOf(labelDetail.width) }
    var textHeight by remember { mutableStateOf(labelDetail.height) }
    // Holds the size changed by pinch and drag; it is what gets reported, while the Text below
    // draws with textStyle as given.
    var fontSize by remember { mutableStateOf(textStyle.fontSize) } // Dynamic font size

    // When the selection or the chosen alignment changes, the component is centred once on that
    // axis and reported to onPositionChange; later drags move it freely. The label canvas places
    // each component at its centre, so offset 0 centres it.
    LaunchedEffect(isSelected, align) {
        // Only the x offset is reset, and y is kept. The new position goes out at once, so the
        // caller's copy stays in step.
        if(isSelected &&  align.equals("horizontal")){
            Log.i("align.equals(\"horizontal\")","${parentWidth} -  ${textWidth} / 2")
            offsetX = 0f
            onPositionChange(offsetX, offsetY, fontSize.value.roundToInt(), textWidth, textHeight)
            Log.i("align.equals(\"horizontal\")","${offsetX}")
        }
        // Both branches can run in one launch only if align could equal both strings, so in
        // practice at most one axis is reset per change.
        if(isSelected &&    align.equals("vertical")){
            Log.i("align.equals(\"vertical\")","${parentHeight} -  ${textHeight} / 2")
            offsetY = 0f
            onPositionChange(offsetX, offsetY, fontSize.value.roundToInt(), textWidth, textHeight)
            Log.i("align.equals(\"vertical\")","${offsetY}")
        }
    }
    Box {
        Box(
            modifier = modifier
                .offset { IntOffset(offsetX.roundToInt(), offsetY.roundToInt()) }
                .then(if (isSelected) Modifier.pointerInput(Unit) {
                    // pointerInput(Unit) starts this handler once and keeps it across
                    // recompositions. offsetX and offsetY are state delegates, so each event reads
                    // and writes the current values.
                    detectTransformGestures { centroid, pan, zoom, rotation ->
                        offsetX += pan.x
                        offsetY += pan.y
                        // Zoom is a per-event factor. For example, 20.sp times 1.1 gives 22.sp,
                        // which is reported as 22 after rounding.
                        fontSize *= zoom // Update font size based on scale
                        onPositionChange(offsetX, offsetY, fontSize.value.roundToInt(), textWidth, textHeight)
                    }
                } else Modifier)
                .onGloballyPositioned { layoutCoordinates ->
                    textWidth = layoutCoordinates.size.width
                    textHeight = layoutCoordinates.size.height
                }
                .combinedClickable(
                    onDoubleClick = { onDoubleClick(labelDetail) },
                    onClick = { onClick(labelDetail) }
                )
                .border(
                    if (isSelected) 2.dp else 0.dp,
                    if (isSelected) MaterialTheme.colorScheme.primary else Color.Transparent
                )
        ) {
            // maxLines = 1 keeps the element one line high, so its measured height follows the
            // font rather than wrapping.
            Text(
                text = labelDetail.value,
                fontFamily = getFontFamily(labelDetail.font),
                maxLines = 1,
                style = textStyle.copy()
            )
        }

        // The delete button is aligned to the outer Box's top-start and shifted by the text's own
        // offset, so it follows the text at 40 px left and 40 px up.
        if (isSelected) IconButton(onClick =  {
            onDelete(labelDetail)
        },
            modifier = Modifier
                .align(Alignment.TopStart)
                .width(25.dp)
                .height(25.dp)
                .offset {
                    IntOffset(
                        (offsetX.roundToInt() - 40),
                        (offsetY.roundToInt() - 40)
                    )
                }
        ){
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Color.Red, CircleShape)
                    .align(Alignment.Center),
                contentAlignment = Alignment.Center
            ) {
                Icon(
                    imageVector = Icons.Filled.Delete,
                    contentDescription = "Delete",
                    modifier = Modifier
                        .width(22.dp)
                        .height(22.dp)
                )
            }
        }

        // Resize handle: dragging vertically scales the font size
        if (isSelected) IconButton(
            onClick = {},
            modifier = Modifier
                .align(Alignment.TopEnd)
                .width(25.dp)
                .height(25.dp)
                .offset {
                    // The button mirrors the delete button: 40 px right and 40 px up from the
                    // text's offset, anchored at the top-end.
                    IntOffset(
                        (offsetX.roundToInt() + 40),
                        (offsetY.roundToInt() - 40)
                    )
                }
                .pointerInput(Unit) {
                    // Each drag step adds a tenth of its vertical pixels. Dragging down 50 px
                    // turns 20 sp into 25 sp, and dragging up shrinks the text.
                    detectDragGestures { change, dragAmount ->
                        val newSize = fontSize.value + dragAmount.y * 0.1f
                        // A step that would go below 8 sp is dropped whole rather than clamped.
                        // From 8.5 sp, a 10 px upward drag gives 7.5 and is ignored, so the size
                        // stays at 8.5.
                        if (newSize >= 8.sp.value) { // Ensure minimum font size
                            fontSize = newSize.sp
                            // This report truncates with toInt, while the other reports round, so
                            // 22.7 sp goes out as 22 here and 23 elsewhere.
                            onPositionChange(offsetX, offsetY, fontSize.value.toInt(),textWidth, textHeight)
                        }
                    }
                }
        ){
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
                    modifier = Modifier.fillMaxSize()
                )
            }
        }
    }
}

/**
 * Shows text with no gestures or selection. The font family is passed in already resolved rather
 * than looked up from a name.
 */
@Composable
fun NonDraggableText(
    text: String,
    fontFamily: FontFamily,
    textStyle: TextStyle,
    modifier: Modifier = Modifier,
    offSetX:Float,offSetY:Float
) {
    // Offsets and font size are captured on first composition only, because remember has no keys.
    // New offSetX, offSetY or textStyle sizes for the same slot are not reflected.
    var offsetX by remember { mutableStateOf(offSetX) }
    var offsetY by remember { mutableStateOf(offSetY) }

    var fontSize by remember { mutableStateOf(textStyle.fontSize) } // Dynamic font size

    Box(
        modifier = modifier
            .offset { IntOffset(offsetX.roundToInt(), offsetY.roundToInt()) },
        contentAlignment = Alignment.TopStart
    ) {
        // Unlike DraggableText, this Text draws with the remembered font size, which overrides the
        // size in textStyle.
        Text(
            text = text,
            fontFamily = fontFamily,
            maxLines = 1,
            style = textStyle.copy(fontSize = fontSize),

            )
    }
}

/**
 * Returns the shared list itself. Callers only get read access through the List type.
 */
fun getFontList():List<String>{
    return fontList
}

fun getFontFamily(font:String):FontFamily{
    // The match ignores case, so "Open Sans" and "open sans" both hit the same branch. Any name
    // not listed, including an empty string, falls to FontFamily.Default. A new FontFamily is
    // built on every call.
    when(font.lowercase()){
        "default"-> return FontFamily.Default
        "noto serif"-> return FontFamily(Font(R.font.noto_serif_regular))
        "playwrite"-> return FontFamily(Font(R.font.playwrite_gbs_regular))
        "chopin script"-> return FontFamily(Font(R.font.chopin_script))
        "disney"-> return FontFamily(Font(R.font.disney))
        "guides"-> return FontFamily(Font(R.font.guides_regular))
        "outline"-> return FontFamily(Font(R.font.outline))
        "lexend"-> return FontFamily(Font(R.font.lexend_regular))
        "great vibes"-> return FontFamily(Font(R.font.great_vibes))
        "numans"-> return FontFamily(Font(R.font.numans))
        "roboto"-> return FontFamily(Font(R.font.roboto_regular))
        "din"-> return FontFamily(Font(R.font.din))
        "arima"-> return FontFamily(Font(R.font.arima_regular))
        "serif"-> return FontFamily(Font(R.font.serif_regular))
        "gowun dodum"-> return FontFamily(Font(R.font.gowun_dodum_regular))
        "raleway"-> return FontFamily(Font(R.font.raleway_regular))
        "dancing"-> return FontFamily(Font(R.font.dancing_script_regular))
        "open sans"-> return FontFamily(Font(R.font.open_sans_regular))
        "neoneon"-> return FontFamily(Font(R.font.neoneon))
        "playball"-> return FontFamily(Font(R.font.playball))

        else -> return FontFamily.Default
    }
}
