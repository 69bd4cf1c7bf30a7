package net.jaltatec.labeldesignandprint

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp

/**
 * Shared input for the registration form. isLast sets the keyboard action to Done so the final
 * field ends entry instead of moving on.
 */
@Composable
fun RegistrationTextField(
  hint: String,
  value: String,
  onValueChange: (String) -> Unit,
  keyboardType: KeyboardType = KeyboardType.Text,
  isPassword: Boolean = false,
  isLast: Boolean = false
) {
  // isPassword only masks what is shown; value still holds the plain text.
  OutlinedTextField(
    value = value,
    onValueChange = onValueChange,
    label = { Text(hint) },
    modifier = Modifier
      .fillMaxWidth()
      .padding(vertical = 8.dp),
    visualTransformation = if (isPassword) PasswordVisualTransformation() else VisualTransformation.None,
    keyboardOptions = KeyboardOptions.Default.copy(
      keyboardType = keyboardType,
      imeAction = if (isLast) ImeAction.Done else ImeAction.Next
    )
  )
}
