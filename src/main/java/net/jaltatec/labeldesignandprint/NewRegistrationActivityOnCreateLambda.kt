/*
 * Creates the registration screen's state and hands it to the form layout. Each form field gets a
 * remembered mutable state, and the product names are held in a snapshot list. All of them are
 * created inside invoke, so they survive recomposition but start empty again whenever the
 * composition is rebuilt, for example after a configuration change. A full-size Scaffold with a
 * gradient background hosts RegistrationFormContent. That function takes each state wrapped by
 * ref, plus the activity, and returns a function that is then called with the scaffold's inner
 * padding.
 */
package net.jaltatec.labeldesignandprint

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import kotlin.jvm.internal.Ref

/**
 * Holds only the activity, so that invoke can pass it down to the form content.
 */
internal class NewRegistrationActivityOnCreateLambda(
    private val activity: NewRegistrationActivity
) {
  /**
   * Called from the activity's setContent. Every state below is keyed to this call site in the
   * composition.
   */
  @Composable
  operator fun invoke() {

    // Form state, handed to the scaffold content
    val companyName = remember { mutableStateOf("") }
    val firstName = remember { mutableStateOf("") }
    val lastName = remember { mutableStateOf("") }
    val email = remember { mutableStateOf("") }
    val mobile = remember { mutableStateOf("") }
    val address = remember { mutableStateOf("") }
    val cityState = remember { mutableStateOf("") }
    val password = remember { mutableStateOf("") }
    val countryName = remember { mutableStateOf("") }
    // The only field that starts non-empty: it begins as "91" rather than "".
    val countryCode = remember { mutableStateOf("91") }
    val countryId = remember { mutableStateOf("") }
    val zoneId = remember { mutableStateOf("") }
    val productId = remember { mutableStateOf("") }
    var showCountrySheet by remember { mutableStateOf(false) }
    // Snapshot-backed list: adding or removing product names recomposes whatever reads it.
    val productNameList = remember { mutableStateListOf<String>() }

    // The gradient runs from the theme's surface color to a fixed dark color. A linearGradient
    // with no start or end points goes diagonally from the top-left to the bottom-right corner.
    Scaffold(
      modifier = Modifier
        .fillMaxSize()
        .background(
          Brush.linearGradient(
            colors = listOf(
              MaterialTheme.colorScheme.surface,
              Color(0xFF0B182B)
            )
          )
        ),
      content = { padding ->
        RegistrationFormContent(
          ref(companyName),
          ref(firstName),
          ref(lastName),
          ref(email),
          activity,
          ref(countryName),
          ref(productNameList),
          ref(mobile),
          ref(cityState),
          ref(address),
          ref(password),
          ref(productId),
          ref(countryId),
          ref(zoneId)
        )(padding)
      }
    )
  }
}

// Wraps a state in the Ref.ObjectRef holder that RegistrationFormContent and its handlers take.
private fun <T> ref(value: T): Ref.ObjectRef<T> = Ref.ObjectRef<T>().also { it.element = value }
