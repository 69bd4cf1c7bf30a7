/*
 * Shows a Material 3 alert dialog that collects a label name and, for a new label, its width and
 * height, then passes them to the caller. Whether the label counts as new is fixed by the label
 * argument being null. The three inputs are held as raw strings in remembered state. Confirming
 * checks the required fields and shows a toast if any is missing; otherwise it parses the sizes to
 * floats and calls onAddLabel. The dialog never closes itself: only the Cancel button and an
 * outside dismissal call onDismissRequest.
 */
package net.jaltatec.labeldesignandprint.compose

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import net.jaltatec.labeldesignandprint.R
import net.jaltatec.labeldesignandprint.model.Label

/**
 * The label argument is read only to choose between add and update mode, and none of its values
 * are copied into the fields. The context is used only to show the validation toast.
 */
@Composable
fun LabelDetailDialog(
    label: Label? = null,
    context: Context,
    onAddLabel: (name: String, width: Float, height: Float) -> Unit,
    onDismissRequest: () -> Unit,
) {
    // All three fields start empty, even in update mode. Because an empty name is rejected, the
    // user must type a name again when updating.
    var name by remember { mutableStateOf("") }
    var width by remember { mutableStateOf("") }
    var height by remember { mutableStateOf("") }
    // This value is remembered without a key, so it is computed once when the dialog first
    // composes. Passing a different label on a later recomposition does not switch the mode.
    var isNew by remember { mutableStateOf(label == null) }
    val focusManager = LocalFocusManager.current
    // Confirm needs a non-empty name, and needs width and height only in add mode. A value that
    // fails to parse falls back to 50 for width and 25 for height. For example, width "abc" passes
    // the emptiness check and is sent as 50f, and in update mode the hidden empty sizes are always
    // sent as 50f and 25f. After onAddLabel runs, the dialog stays open until the caller removes
    // it.
    AlertDialog(
        onDismissRequest = onDismissRequest,
        confirmButton = {
            TextButton(onClick = {
                if (name.isEmpty() || (isNew && (width.isEmpty() || height.isEmpty())))
                    Toast.makeText(context, "Please fill all fields", Toast.LENGTH_SHORT).show()
                else
                    onAddLabel(name, width.toFloatOrNull() ?: 50f, height.toFloatOrNull() ?: 25f)
            }) {
                // The button label follows the same isNew flag that decides which fields are
                // required.
                Text(if (isNew) "Add" else "Update")
            }
        },
        dismissButton = {
            TextButton(
                onClick = onDismissRequest
            ) {
                Text("Cancel", style = TextStyle(
                    fontWeight = FontWeight.Normal,
                    fontSize = 16.sp,
                    fontFamily = FontFamily.SansSerif
                ))
            }
        },
        title = {
            Text("Create New Label", fontFamily = FontFamily.SansSerif, style = TextStyle(
                fontWeight = FontWeight.SemiBold,
                fontSize = 18.sp
            ))
        },
        text = {
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // ImeAction.Next with no keyboardActions lets the default handling move focus to
                // the next field.
                OutlinedTextField(
                    value = name,
                    onValueChange = { name = it },
                    label = { Text("Name", fontSize = 14.sp) },
                    trailingIcon = { Icon(
                        ImageVector.vectorResource(R.drawable.ic_label),
                        null,
                        modifier = Modifier.size(20.dp),
                        tint = MaterialTheme.colorScheme.outline,
                    ) },
                    keyboardOptions = KeyboardOptions(
                        imeAction = ImeAction.Next
                    ),
                    singleLine = true
                )
                // Size fields are only shown when creating a new label
                if (isNew) {
                    Spacer(modifier = Modifier.height(14.dp))
                    // A numeric keyboard is requested, but the field still stores free text. The
                    // only conversion happens at confirm through toFloatOrNull.
                    OutlinedTextField(
                        value = width,
                        onValueChange = { width = it },
                        label = { Text("Width", fontSize = 14.sp) },
                        trailingIcon = { Icon(
                            ImageVector.vectorResource(R.drawable.ic_width),
                            null,
                            modifier = Modifier.size(20.dp),
                            tint = MaterialTheme.colorScheme.outline,
                        ) },
                        keyboardOptions = KeyboardOptions(
                            keyboardType = KeyboardType.Number,
                            imeAction = ImeAction.Next
                        ),
                        keyboardActions = KeyboardActions(onDone = {
                            focusManager.clearFocus()
                        })
                    )
                    Spacer(modifier = Modifier.height(14.dp))
                    // The Done action on the last field clears focus from the form rather than
                    // submitting it. The user still has to press Add to confirm.
                    OutlinedTextField(
                        value = height,
                        onValueChange = { height = it },
                        label = { Text("Height", fontSize = 14.sp) },
                        trailingIcon = { Icon(
                            ImageVector.vectorResource(R.drawable.ic_height),
                            null,
                            modifier = Modifier.size(20.dp),
                            tint = MaterialTheme.colorScheme.outline,
                        ) },
                        keyboardOptions = KeyboardOptions(
                            keyboardType = KeyboardType.Number,
                            imeAction = ImeAction.Done
                        ),
                        keyboardActions = KeyboardActions(onDone = {
                            focusManager.clearFocus()
                        })
                    )
                }
            }
        }
    )
}
