package net.jaltatec.labeldesignandprint

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Email
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Holds references to states that the caller owns, and nothing here creates or resets them. Their
 * initial values and lifetime therefore come from whoever constructs this class. The dismiss
 * handler below is remembered with showLogoutDialog as its key, so it is only reused while the
 * same state instance is passed in.
 */
class LoginContent(
    private val showLogoutDialog: MutableState<Boolean>,
    private val user: MutableState<String>,
    private val activity: LoginActivity,
    private val password: MutableState<String>,
    private val passwordVisible: MutableState<Boolean>,
    private val rememberMe: MutableState<Boolean>
) {




    /**
     * Declared as invoke so an instance can be called like a composable function, as in
     * LoginContent(...)(innerPadding).
     */
    @Composable
    operator fun invoke(innerPadding: PaddingValues) {

        // Fills the space left after the scaffold's innerPadding. Its children are stacked: the
        // form column at top start, the footer column at the bottom centre, and the dialog when
        // shown. Later children draw above earlier ones where they overlap.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .background(Color.Transparent),
            contentAlignment = Alignment.TopStart
        ) {

                    // This column is not scrollable, so on a short screen its lower controls can
                    // run under the bottom-aligned footer.
                    Column(

                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start

                    ) {

                        // Fixed at 200 by 200 dp and centred on its own, even though the column
                        // aligns children to the start.
                        Image(
                            painter = painterResource(id = R.drawable.app_logo),
                            contentDescription = "Logo",
                            modifier = Modifier
                                .width(200.dp)
                                .height(200.dp)
                                .align(Alignment.CenterHorizontally)

                        )

                        Text(
                            text = "Login",
                            modifier = Modifier
                                .align(Alignment.CenterHorizontally),
                            fontSize = 20.sp,
                            fontFamily = FontFamily(Font(R.font.lexend_regular))
                        )
                        Spacer(modifier = Modifier.height(5.dp))
                        // A Spacer with a fixed size and a background serves as a 140 by 3 dp
                        // underline bar in the theme's primary colour, centred under the title.
                        Spacer(
                            modifier = Modifier
                                .width(140.dp)
                                .height(3.dp)
                                .background(MaterialTheme.colorScheme.primary)
                                .align(Alignment.CenterHorizontally)

                        )
                        Spacer(modifier = Modifier.height(24.dp))

                        // Reading user.value here subscribes this scope to changes. The field
                        // shows only this state, so typing appears only because onUserChange
                        // writes it back, together with activity.userEmail.
                        val u = user.value
                        // The handler object is constructed again on every recomposition of this
                        // scope because it is not wrapped in remember.
                        val onUserChange: (String) -> Unit = LoginEmailChanged(activity, user)
                        OutlinedTextField(
                            value = u,
                            onValueChange = onUserChange,
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(horizontal = 20.dp),
                            label = { Text("Username") },
                            trailingIcon = { Icon(Icons.Default.Email, contentDescription = null) },
                            isError = false,
                            keyboardOptions = KeyboardOptions.Default.copy(
                                keyboardType = KeyboardType.Email,
                                imeAction = ImeAction.Next
                            )
                        )

                        Spacer(modifier = Modifier.height(24.dp))
                        // Reading the password value here makes the field recompose with each
                        // change that onPasswordChange writes back.
                        val p = password.value
                        val onPasswordChange: (String) -> Unit = LoginPasswordChanged(activity, password)
                        // When passwordVisible flips, this scope recomposes and the transformation
                        // switches. For example, "abc" is shown as three mask characters while
                        // visible is false and as plain "abc" while it is true.
                        val visible = passwordVisible.value

                        OutlinedTextField(
                            value = p,
                            onValueChange = onPasswordChange,
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(horizontal = 20.dp),
                            label = { Text("Password") },
                            visualTransformation =
                            if (visible)
                                VisualTransformation.None
                            else PasswordVisualTransformation(),
                            trailingIcon = {
                                // Toggles whether the password is shown in plain text
                                PasswordVisibilityToggle(passwordVisible)()
                            },
                            isError = false,
                            keyboardOptions = KeyboardOptions.Default.copy(
                                keyboardType = KeyboardType.Password,
                                imeAction = ImeAction.Done
                            )
                        )

                        Spacer(modifier = Modifier.height(24.dp))

                        // Lays the checkbox and its label side by side, using the same 20 dp side
                        // padding as the fields so their edges line up.
                        Row(modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 20.dp),
                            horizontalArrangement = Arrangement.Start,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // The checkbox shows only rememberMe's value, so a tap changes what it
                            // shows only through the write that rChange makes.
                            val r = rememberMe.value
                            val rChange: (Boolean) -> Unit = RememberMeChanged(activity, rememberMe)
                            Checkbox(
                                checked = r,
                                onCheckedChange = rChange
                            )

                            Text(
                                text = "Remember",
                                color = Color.Gray
                            )
                        }

                        Spacer(modifier = Modifier.height(24.dp))

                        // Checks the input and logs in; the dialog block below appears when the
                        // server answers "Purchase more device".
                        val login: () -> Unit = LoginSubmitAction(activity, showLogoutDialog)
                        // Spans the full width inside the 20 dp side padding, matching the fields
                        // above it.
                        Button(
                            onClick =  login,
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(horizontal = 20.dp)

                        ) {
                            Text("Login")
                        }


                    }

            // Aligned to the bottom centre of the Box rather than placed in the form column, so
            // the footer stays at the bottom however tall the form is.
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally,
                modifier = Modifier.align(Alignment.BottomCenter)
            ){
                // Shows activity.versionName after the fixed prefix, using the same font as the
                // title.
                Text(
                    text="Version - ${activity.versionName}",
                    modifier= Modifier.padding(5.dp),
                    fontFamily = FontFamily(Font(R.font.lexend_regular)))
                // A full-width band in the primary colour with white centred text, filled from a
                // string resource.
                Text(  text=stringResource(R.string.copyrigth),
                    modifier= Modifier
                        .fillMaxWidth()
                        .background(MaterialTheme.colorScheme.primary)
                        .padding(5.dp),
                    color=Color.White,
                    textAlign = TextAlign.Center
                )
            }
            // Reading this value subscribes the Box content to the flag, so setting it true from
            // the login handler brings the dialog in on the next recomposition.
            val show = showLogoutDialog.value

            // The dialog stays in composition only while the flag is true. When it is set false,
            // the dialog leaves the screen.
            if (show) {
                // Because remember is keyed on the state object, the same dismiss handler is
                // reused across recompositions, and a new one is built only if a different
                // MutableState is passed in.
                val dismiss = remember(showLogoutDialog) { LogoutDismissAction(showLogoutDialog) }

                // Yes logs in again with default_logout "1", logging out the other device.
                var clickYes: () -> Unit = LogoutConfirmAction(activity, showLogoutDialog)
                // clickYes is passed first and dismiss second.
                myAlertDialog(clickYes,dismiss)
            }

        }

    }
}
