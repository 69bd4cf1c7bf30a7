/*
 * Renders a read-only, scrollable list of label and value rows taken from one Registration held in
 * registrationState, then a button that opens LocationActivity. Every row has the same shape: a
 * bold localized label, a bold colon separator and the plain field value, weighted 0.8 : 0.2 : 1
 * across the row. Every field is read straight from registrationState.value, so the caller must
 * have set it to a non-null Registration before this composes. The expiry date is the only field
 * passed through JavaEncryption.decrypt with Globals.key before it is shown. Because the state is
 * read during composition, assigning a new Registration recomposes the rows with the new values.
 */
package net.jaltatec.labeldesignandprint

import android.content.Intent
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
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import net.jaltatec.labeldesignandprint.model.Registration
import net.jaltatec.labeldesignandprint.utils.Globals
import net.jaltatec.labeldesignandprint.utils.JavaEncryption

// Scaffold content of the profile screen: shows the stored registration details.
@Composable
internal fun ProfileActivityOnCreateContent(
    innerPadding: PaddingValues,
    registrationState: MutableState<Registration?>,
    activity: ProfileActivity
) {
    // The outer Box applies the Scaffold's innerPadding so the content is not drawn under the bars
    // reserved by the Scaffold. It then pins the column to the top-left corner.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .padding(innerPadding), contentAlignment = Alignment.TopStart
    ) {

        // The padding is asymmetric, 30dp at the start and 10dp at the end, so the rows get 40dp
        // less than the full width. verticalScroll lets the nine rows and the button run past the
        // screen height. The ScrollState comes from rememberScrollState, so the scroll position
        // survives recomposition.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(start = 30.dp, end = 10.dp)
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        )
        {
            // This 20dp top gap is matched by the 20dp gap before the button. The rows themselves
            // are separated by 10dp spacers.
            Spacer(modifier = Modifier.height(20.dp))
            // Inside a Row, Modifier.weight splits the width left after unweighted children, and
            // here all three children are weighted. The weights sum to 2.0, so the label gets 40%,
            // the colon 10% and the value 50%. For example, a 300dp row gives 120dp, 30dp and
            // 150dp. Each later row repeats these weights, so the colons line up in one column.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                // The label text comes from a string resource, so it follows the device locale,
                // while the values below are shown exactly as stored.
                Text(
                    stringResource(R.string.Registration_Code),
                    color = Color.White,
                    modifier = Modifier.weight(0.8f),
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold,

                    )
                // The colon has its own weighted Text rather than being appended to the label.
                // This keeps it at the same horizontal position in every row, whatever the label
                // length.
                Text(
                    " : ",
                    modifier = Modifier.weight(0.2f),
                    color = Color.White,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold,

                    )
                // The !! assertion throws NullPointerException if registrationState.value is null.
                // The same precondition applies to every later row that reads the state. Long
                // values wrap inside their 50% share, and Alignment.Top keeps the label aligned
                // with the first line.
                Text(
                    registrationState.value!!.registrationCode,
                    modifier = Modifier.weight(1f),
                    color = Color.White,
                    fontSize = 16.sp,

                    )

            }
            Spacer(modifier = Modifier.height(10.dp))
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                Text(
                    stringResource(R.string.company_name),
                    color = Color.White,
                    modifier = Modifier.weight(0.8f),
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold,

                    )
                Text(
                    " : ",
                    modifier = Modifier.weight(0.2f),
                    color = Color.White,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold,

                    )
                Text(
                    registrationState.value!!.companyName,
                    modifier = Modifier.weight(1f),
                    color = Color.White,
                    fontSize = 16.sp
                )
            }
            Spacer(modifier = Modifier.height(10.dp))
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                Text(
                    stringResource(R.string.contact_person),
                    color = Color.White,
                    modifier = Modifier.weight(0.8f),
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold,

                    )
                Text(
                    " : ",
                    modifier = Modifier.weight(0.2f),
                    color = Color.White,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold,

                    )
                // The contact-person row shows the Registration's name field.
                Text(
                    registrationState.value!!.name,
                    modifier = Modifier.weight(1f),
                    color = Color.White,
                    fontSize = 16.sp
                )
            }
            Spacer(modifier = Modifier.height(10.dp))
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                Text(
                    stringResource(R.string.email),
                    color = Color.White,
                    modifier = Modifier.weight(0.8f),
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold,

                    )
                Text(
                    " : ",
                    modifier = Modifier.weight(0.2f),
                    color = Color.White,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold,

                    )
                Text(
                    registrationState.value!!.email,
                    modifier = Modifier.weight(1f),
                    color = Color.White,
                    fontSize = 16.sp
                )
            }
            Spacer(modifier = Modifier.height(10.dp))
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                Text(
                    stringResource(R.string.mobile),
                    color = Color.White,
                    modifier = Modifier.weight(0.8f),
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold,

                    )
                Text(
                    " : ",
                    modifier = Modifier.weight(0.2f),
                    color = Color.White,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold,

                    )
                // The mobile row shows the Registration's phone field.
                Text(
                    registrationState.value!!.phone,
                    modifier = Modifier.weight(1f),
                    color = Color.White,
                    fontSize = 16.sp
                )
            }
            Spacer(modifier = Modifier.height(10.dp))
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                Text(
                    stringResource(R.string.address),
                    color = Color.White,
                    modifier = Modifier.weight(0.8f),
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold
                )
                Text(
                    " : ",
                    modifier = Modifier.weight(0.2f),
                    color = Color.White,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold,

                    )
                // An address is the value most likely to wrap onto several lines. Each line stays
                // inside the value's half of the row, and the label stays level with the first
                // line.
                Text(
                    registrationState.value!!.address,
                    modifier = Modifier.weight(1f),
                    color = Color.White,
                    fontSize = 16.sp
                )
            }
            Spacer(modifier = Modifier.height(10.dp))
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                Text(
                    stringResource(R.string.city),
                    color = Color.White,
                    modifier = Modifier.weight(0.8f),
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold
                )
                Text(
                    " : ",
                    modifier = Modifier.weight(0.2f),
                    color = Color.White,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold
                )
                Text(
                    registrationState.value!!.city,
                    modifier = Modifier.weight(1f),
                    color = Color.White,
                    fontSize = 16.sp
                )
            }
            Spacer(modifier = Modifier.height(10.dp))
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                Text(
                    stringResource(R.string.country),
                    color = Color.White,
                    modifier = Modifier.weight(0.8f),
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold
                )
                Text(
                    " : ",
                    modifier = Modifier.weight(0.2f),
                    color = Color.White,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold
                )
                Text(
                    registrationState.value!!.country,
                    modifier = Modifier.weight(1f),
                    color = Color.White,
                    fontSize = 16.sp
                )
            }
            Spacer(modifier = Modifier.height(10.dp))
            // A new JavaEncryption instance is created each time this part of the column composes.
            // The decrypt call below therefore runs again on every recomposition.
            val encryptor = JavaEncryption()
            // Unlike the other fields, the stored expiryDate is passed to decrypt together with
            // Globals.key, and the result is what the user sees. The result is typed String?, so
            // decrypt may return null.
            val decryptedexpiryDate: String? =
                encryptor.decrypt(
                    registrationState.value!!.expiryDate, Globals.key
                )
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                Text(
                    stringResource(R.string.expiry_date),
                    color = Color.White,
                    modifier = Modifier.weight(0.8f),
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold
                )
                Text(
                    " : ",
                    modifier = Modifier.weight(0.2f),
                    color = Color.White,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold
                )
                // The !! assertion means a null result from decrypt throws NullPointerException
                // here during composition, so expiryDate must decrypt to a non-null string for the
                // screen to render.
                Text(
                    decryptedexpiryDate!!,
                    modifier = Modifier.weight(1f),
                    color = Color.White,
                    fontSize = 16.sp
                )
            }
            // The 20dp gap separates the button from the last row of details.
            Spacer(modifier = Modifier.height(20.dp))
            // The click builds an explicit Intent with the activity as its Context and starts
            // LocationActivity. No extras are attached and no result is requested, so
            // LocationActivity receives nothing from this screen. align(CenterHorizontally)
            // overrides the column's start alignment for this one child only.
            Button(
                onClick = {
                    val intent =
                        Intent(activity, LocationActivity::class.java)
                    activity.startActivity(intent)
                },
                modifier = Modifier.align(
                    alignment = Alignment.CenterHorizontally
                )
            ) {
                // The button caption is a localized string resource, like the row labels.
                Text(stringResource(R.string.add_location))
            }
        }


    }

}
