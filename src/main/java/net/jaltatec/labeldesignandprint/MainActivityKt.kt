package net.jaltatec.labeldesignandprint

import android.graphics.Bitmap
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
import android.view.View
import kotlin.math.roundToInt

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
                    onWidthValueChange(it)
                }
            },
            modifier = Modifier.width(140.dp),
            label = { Text("Width") },
            keyboardOptions = KeyboardOptions.Default.copy(keyboardType = KeyboardType.Decimal, imeAction = ImeAction.Next)
        )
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
    val canvas = android.graphics.Canvas(bitmap)
    // Shifts drawing so the top-left of bounds lands at the bitmap origin; any part of the view
    // outside bounds is clipped.
    canvas.translate(-bounds.left, -bounds.top)
    view.draw(canvas)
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
            val posX = x * spacing
            // Every fifth tick, i.e. every 250 pixels, is drawn twice as tall.
            val tickHeight = if (x % 5 == 0) tickHeightBig else tickHeightSmall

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
