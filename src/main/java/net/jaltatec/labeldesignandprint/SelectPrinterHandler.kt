/*
 * Builds a callback that stores a chosen printer name in the given state.
 */
package net.jaltatec.labeldesignandprint

import androidx.compose.runtime.MutableState

fun SelectPrinterHandler(selectedPrinter: MutableState<String>) = { it: String ->
    selectedPrinter.value = it
}
