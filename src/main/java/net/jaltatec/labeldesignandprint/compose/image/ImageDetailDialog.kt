/*
 * Shows an image picker dialog with a preview and, for a new image, width and height fields in
 * points. The caller owns the selection: the button only launches the supplied launcher, and the
 * preview follows whatever imageUri the caller passes back in. Remembered state holds the two size
 * strings, one error flag shared by both fields, and the add-or-update mode. Confirming passes the
 * URI, the parsed sizes and the mode to onAddImage.
 */
package net.jaltatec.labeldesignandprint.compose.image

import android.net.Uri
import android.util.Log
import androidx.activity.result.ActivityResultLauncher
import androidx.compose.foundation.Image
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import coil.compose.rememberAsyncImagePainter
import net.jaltatec.labeldesignandprint.LabelDetail

/**
 * Here, detail only decides whether the dialog starts in add mode (null) or update mode.
 */
@Composable
fun ImageDetailDialog(
    detail: LabelDetail?,
    imageUri: String?,
    onDismissRequest: () -> Unit,
    onAddImage: (String, Int, Int, Boolean) -> Unit,
    imagePickerLauncher: ActivityResultLauncher<String>,
) {
    // Both sizes start at "100", which passes the positive-integer check, so an untouched new
    // dialog can be confirmed straight away.
    var width by remember { mutableStateOf("100") }
    var height by remember { mutableStateOf("100") }
    var dimensionError by remember { mutableStateOf(false) }
    // The remember has no key, so this value is fixed from detail on first composition and is not
    // recomputed if detail later changes.
    var isNew by remember { mutableStateOf(detail == null) }

    AlertDialog(
        onDismissRequest = onDismissRequest,
        confirmButton = {
            TextButton(onClick = {
                if (imageUri != null && !dimensionError) {
                    // This is reached only while the flag is clear. Every edit recomputes the flag
                    // from both strings, so here both parse to positive ints, such as the starting
                    // "100".
                    onAddImage(
                        imageUri,
                        width.toInt(),
                        height.toInt(),
                        isNew
                    )
                } else {
                    // This runs when there is no image or the flag is set. Elvis binds tighter
                    // than ||, so each side is (parsed <= 0) or true when parsing fails. For
                    // example, width "" gives null and then true. With no image but valid sizes,
                    // this clears the flag and adds nothing.
                    dimensionError = width.toIntOrNull()?.let { it <= 0 } ?: true ||
                            height.toIntOrNull()?.let { it <= 0 } ?: true
                }
            }) { Text(if (isNew) "Add" else "Update") }
        },
        dismissButton = { TextButton(onClick = onDismissRequest) { Text("Cancel") } },
        title = { Text("Edit Image") },
        text = {
            Column {
                if (imageUri != null) {
                    // This logs on every recomposition while a URI is present.
                    Log.d("ImageDetailDialog", "Image URI: $imageUri")
                    val uri = Uri.parse(imageUri)
                    // Coil loads the image asynchronously, so the preview may appear after the
                    // dialog is already shown.
                    val painter = rememberAsyncImagePainter(uri)
                    Image(
                        painter = painter,
                        contentDescription = null,
                        modifier = Modifier
                            .widthIn(min = 200.dp)
                            .height(200.dp)
                            .clip(RoundedCornerShape(8.dp))
                            .border(1.dp, Color.Gray, RoundedCornerShape(8.dp))
                    )
                } else {
                    Text("No image selected", color = Color.Gray)
                }
                Spacer(modifier = Modifier.height(16.dp))
                Button(onClick = { imagePickerLauncher.launch("image/*") }) {
                    Text(text = "Select Image")
                }
                // Size fields exist only in add mode, so update mode always sends the "100"
                // defaults.
                if (isNew) {
                    Spacer(modifier = Modifier.height(16.dp))
                    OutlinedTextField(
                        value = width,
                        onValueChange = {
                            width = it
                            // The error flag is shared, so both dimensions are checked
                            dimensionError = it.toIntOrNull()?.let { w -> w <= 0 } ?: true ||
                                    height.toIntOrNull()?.let { h -> h <= 0 } ?: true
                        },
                        label = { Text("Width (points)") },
                        isError = dimensionError,
                        keyboardOptions = KeyboardOptions.Default.copy(
                            keyboardType = KeyboardType.Number,
                            imeAction = ImeAction.Next
                        )
                    )
                    // Because the flag is shared, "Invalid width" also appears when only the
                    // height is bad.
                    if (dimensionError) {
                        Text("Invalid width", color = MaterialTheme.colorScheme.error)
                    }
                    Spacer(modifier = Modifier.height(16.dp))
                    OutlinedTextField(
                        value = height,
                        onValueChange = {
                            height = it
                            dimensionError = it.toIntOrNull()?.let { h -> h <= 0 } ?: true ||
                                    width.toIntOrNull()?.let { w -> w <= 0 } ?: true
                        },
                        label = { Text("Height (points)") },
                        isError = dimensionError,
                        keyboardOptions = KeyboardOptions.Default.copy(
                            keyboardType = KeyboardType.Number,
                            imeAction = ImeAction.Done
                        )
                    )
                    // This message appears whenever the shared flag is set, together with "Invalid
                    // width".
                    if (dimensionError) {
                        Text("Invalid height", color = MaterialTheme.colorScheme.error)
                    }
                }
            }
        }
    )
}
