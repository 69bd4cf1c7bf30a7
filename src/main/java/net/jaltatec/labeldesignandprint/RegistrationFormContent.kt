/*
 * Builds the Compose screen for a new registration: a scrollable column with a logo and heading,
 * text fields for company, names, email, mobile, city, address and password, country, zone and
 * product pickers, a register button and a link to account activation. RegistrationFormContent
 * keeps each form value in a Ref.ObjectRef around a MutableState<String>, and the product names in
 * a SnapshotStateList, so whoever creates these holders shares the same state with the screen.
 * Each text field is drawn from its holder's current value and is given a setter object built over
 * that same holder. The selected country drives the two pickers below it: the zone menu picks its
 * list from the country's name, and CountrySelected receives the product list and the product,
 * country and zone id holders. RegisterClick is handed the holders themselves rather than their
 * current strings.
 */
package net.jaltatec.labeldesignandprint

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.jvm.internal.Ref

/**
 * Bundles the form's shared state with the activity that supplies the country, zone and product
 * lists. Every value is reached through .element each time the screen composes, so the content of
 * a holder is always read fresh. In this class countryId, zoneId and productId are never bound to
 * a text field. They are passed only to the selection callbacks and to RegisterClick.
 */
internal class RegistrationFormContent(
    private val companyName: Ref.ObjectRef<MutableState<String>>,
    private val firstName: Ref.ObjectRef<MutableState<String>>,
    private val lastName: Ref.ObjectRef<MutableState<String>>,
    private val email: Ref.ObjectRef<MutableState<String>>,
    private val activity: NewRegistrationActivity,
    private val selectedCountry: Ref.ObjectRef<MutableState<String>>,
    private val productNameList: Ref.ObjectRef<SnapshotStateList<String>>,
    private val mobile: Ref.ObjectRef<MutableState<String>>,
    private val city: Ref.ObjectRef<MutableState<String>>,
    private val address: Ref.ObjectRef<MutableState<String>>,
    private val password: Ref.ObjectRef<MutableState<String>>,
    private val productId: Ref.ObjectRef<MutableState<String>>,
    private val countryId: Ref.ObjectRef<MutableState<String>>,
    private val zoneId: Ref.ObjectRef<MutableState<String>>
) {
    @Composable
    operator fun invoke(innerPadding: PaddingValues) {
        // The Box takes the outer padding. The Column inside adds 20dp at start, end and bottom
        // but none at the top, and scrolls vertically with a state kept by rememberScrollState
        // across recompositions. Padding is subtracted from the sizes inside it: the logo is 100dp
        // tall with 10dp of top padding, leaving 90dp of image, and the register button is 80dp
        // tall with 20dp of top padding, leaving a 60dp button. The zone list is chosen by exact,
        // case-sensitive match on the selected country's name; any other value, such as an empty
        // selection, gives the menu an empty list.
        Box(
            Modifier
                .fillMaxSize()
                .padding(innerPadding),
            content = { -> Column(
                    Modifier
                        .fillMaxSize()
                        .padding(start = 20.dp, end = 20.dp, bottom = 20.dp)
                        .verticalScroll(rememberScrollState())
                    , Arrangement.Top,
                    Alignment.CenterHorizontally, content = { ->
                        Image(
                            painterResource(R.drawable.app_logo),
                            "Logo",
                            Modifier
                                .width(100.dp)
                                .height(100.dp)
                                .padding(top = 10.dp)
                        )

                        Text(
                            stringResource(R.string.registration), fontSize = 28.sp,
                            fontFamily = FontFamily(Font(R.font.lexend_regular))
                        )

                        Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically, content = { ->
                            Text("to", fontSize = 28.sp,
                                fontFamily = FontFamily(Font(R.font.lexend_regular)))
                            Text(
                                " Label Design And Print",
                                color = MaterialTheme.colorScheme.primary, fontSize = 28.sp,
                                fontFamily = FontFamily(Font(R.font.lexend_regular))
                            )
                        }
                        )
                        Spacer(
                            modifier = Modifier
                                .height(10.dp)
                        )

                        Text(
                            stringResource(R.string.hello_there),
                            modifier = Modifier.padding(vertical = 10.dp), Color(0xFFACAFB5),
                            fontSize = 14.sp, fontFamily = FontFamily(Font(R.font.lexend_light)),
                            lineHeight = 18.sp
                        )


                        Spacer(
                            modifier = Modifier
                                .height(10.dp)
                        )

                        RegistrationTextField(
                            stringResource(R.string.company_name),
                            companyName.element.value, CompanyNameSetter(companyName)
                        )

                        RegistrationTextField(
                            stringResource(R.string.firstname),
                            firstName.element.value, FirstNameSetter(firstName)
                        )

                        RegistrationTextField(
                            stringResource(R.string.lastname),
                            lastName.element.value, LastNameSetter(lastName)
                        )

                        // Email TextField
                        RegistrationTextField(
                            stringResource(R.string.email),
                            email.element.value, EmailSetter(email), KeyboardType.Email
                        )

                        Spacer(
                            modifier = Modifier
                                .height(16.dp)
                        )

                        SimpleTextSpinner(
                            "Country",
                            activity.countrys, CountrySelected(
                                selectedCountry,
                                activity, productNameList, productId, countryId, zoneId
                            )
                        )


                        Spacer(
                            modifier = Modifier
                                .height(16.dp)
                        )

                        ZoneDropdownMenu(
                            when (selectedCountry.element.value) {
                                "India" -> activity.indiaZones
                                "UAE" -> activity.uaeZone
                                "Kuwait" -> activity.kuwaitZones
                                else -> emptyList()
                            }, ZoneSelected(
                                countryId,
                                zoneId
                            )
                        )

                        Spacer(
                            modifier = Modifier
                                .height(16.dp)
                        )

                        SimpleTextSpinner(
                            "Product",
                            productNameList.element,
                            ProductSelected(productId, activity)
                        )


                        RegistrationTextField(
                            stringResource(R.string.mobile),
                            mobile.element.value, MobileSetter(mobile), KeyboardType.Phone
                        )


                        RegistrationTextField(
                            stringResource(R.string.city),
                            city.element.value, CitySetter(city)
                        )


                        RegistrationTextField(
                            stringResource(R.string.address),
                            address.element.value, AddressSetter(address)
                        )


                        // Password TextField
                        RegistrationTextField(
                            stringResource(R.string.UPass),
                            password.element.value,
                            PasswordSetter(password),
                            isPassword = true
                        )
                        // Register Button

                        Button(
                            RegisterClick(
                                companyName,
                                activity,
                                firstName,
                                lastName,
                                email,
                                mobile,
                                password,
                                zoneId,
                                productId,
                                countryId,
                                address,
                                city
                            ),


                            Modifier
                                .fillMaxWidth()
                                .height(80.dp)
                                .padding(top = 20.dp),
                            content =
                            RegisterButtonLabel

                        )


                        Spacer(
                            modifier = Modifier
                                .height(20.dp)
                        )


                        // Link to account activation
                        Row(
                            horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.Top, modifier = Modifier
                                .fillMaxWidth()
                        ) {
                            // Fixed prompt shown to the left of the activation link. The Row
                            // centres the pair horizontally and aligns both to the top.
                            Text(
                                stringResource(R.string.already_acc), fontSize = 16.sp,
                                fontFamily = FontFamily(Font(R.font.lexend_light))
                            )
                            // The leading space separates the link from the prompt, since the Row
                            // places the two Texts with no gap between them. Only this Text is
                            // clickable, and its click goes to ShowEmailActivation built over the
                            // activity. It uses the theme's primary colour, but unlike the prompt
                            // it sets no explicit font family.
                            Text(
                                " " + stringResource(R.string.activate),
                                Modifier.clickable(onClick = ShowEmailActivation(activity)),
                                color = MaterialTheme.colorScheme.primary, fontSize = 16.sp
                            )
                        }

                        Spacer(
                            modifier = Modifier
                                .height(20.dp)
                        )

                    }
                )
            }
        )
    }

}

// Label of the Register button.
private val RegisterButtonLabel: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.register), fontSize = 20.sp)
}
