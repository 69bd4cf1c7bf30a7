/*
 * Shows a bottom sheet where the user sets a print count by typing or with minus and plus buttons,
 * then passes it to the caller. One remembered text state is read and written by the buttons, the
 * field and Print, so they stay in sync. Typed input keeps only digits and is refused above 500,
 * while the buttons step within 1 to 500. Showing and hiding the sheet is left to the owner of the
 * passed scaffold state.
 */
package net.jaltatec.labeldesignandprint.compose

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.BottomSheetScaffold
import androidx.compose.material3.BottomSheetScaffoldState
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PrintBottomSheet(
    context: Context,
    sheetState: BottomSheetScaffoldState,
    scope: CoroutineScope,
    onPrint: (Int) -> Unit
) {
    // Held as text so the field can be empty during editing; each reader parses it and falls back
    // to 1.
    var printCount by remember { mutableStateOf("1") }

    // A peek height of 0 hides the sheet fully when collapsed, so it only appears once sheetState
    // expands it.
    BottomSheetScaffold(
        scaffoldState = sheetState,
        sheetPeekHeight = 0.dp,
        sheetContent = {

            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(16.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {

                Text(
                    text = "How many prints?",
                    style = MaterialTheme.typography.headlineSmall
                )
                Spacer(Modifier.height(16.dp))
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Center
                ) {

                    // An unparsable or empty count is taken as 1, so minus does nothing then and
                    // never goes below 1.
                    IconButton(onClick = {
                        val current = printCount.toIntOrNull() ?: 1
                        if (current > 1) {
                            printCount = (current - 1).toString()
                        }
                    }) { Text("-") }

                    // Every character that is not a digit is dropped. Empty text counts as 0 and
                    // is accepted, and digit strings too long for Int become Int.MAX_VALUE so they
                    // fail the limit. Typing "501" shows the toast and leaves the previous value.
                    OutlinedTextField(
                        value = printCount,
                        onValueChange = {
                            val newValue = it.filter { c -> c.isDigit() }
                            val numericValue = newValue.toIntOrNull() ?: if (newValue.isEmpty()) 0 else Int.MAX_VALUE

                            if (numericValue <= 500) {
                                printCount = newValue
                            } else {

                                Toast.makeText(
                                    context,
                                    "Maximum limit is 500",
                                    Toast.LENGTH_SHORT
                                ).show()
                            }
                        },
                        modifier = Modifier.width(100.dp).height(50.dp),
                        singleLine = true,
                        textStyle = MaterialTheme.typography.bodyLarge.copy(
                            textAlign = TextAlign.Center
                        )
                    )
                    // With an empty field the count starts from 1, so plus gives 2, and it stops
                    // at 500.
                    IconButton(onClick = {
                        val current = printCount.toIntOrNull() ?: 1
                        if (current < 500) {
                            printCount = (current + 1).toString()
                        }

                    }) { Text("+") }
                }

                Spacer(Modifier.height(16.dp))

                // Cleared text falls back to 1, so Print then sends one copy.
                Button(
                    onClick = {
                        onPrint(printCount.toIntOrNull() ?: 1)
                    }
                ) {
                    Text("Print")
                }
            }
        }) { }
}
