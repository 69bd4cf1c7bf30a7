/*
 * Turns the stored API response into a database table. It picks the array, which is the whole
 * response or the member named by selectedKey, takes the column names from the first element and
 * inserts every element as a row of strings. It then clears the response text and the setup flag,
 * while selectedKey is left as it is.
 */
package net.jaltatec.labeldesignandprint

import android.widget.Toast
import androidx.compose.runtime.MutableState
import net.jaltatec.labeldesignandprint.database.DatabaseHandler
import org.json.JSONArray
import org.json.JSONObject

class DbSetupAction(
    private val activity: SettingActivity,
    private val selectedList: MutableState<String>,
    private val showDbSetupButton: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        val jsonArray = if (activity.selectedKey == "") {
            JSONArray(activity.apiResponse)
        } else {
            JSONObject(activity.apiResponse).getJSONArray(activity.selectedKey)
        }
        val firstObject = jsonArray.getJSONObject(0)
        val columns = firstObject.keys().asSequence().toList()

        DatabaseHandler.createTableWithColumns(columns, activity.database)

        val data = (0 until jsonArray.length()).map { i ->
            val rowObject = jsonArray.getJSONObject(i)
            // Missing keys become empty strings and values are turned into text, so
            // [{"a":1,"b":"x"},{"a":2}] gives columns [a, b] and rows [["1","x"],["2",""]]; keys
            // not present in the first element are dropped.
            columns.map { column -> rowObject.optString(column, "") }
        }

        DatabaseHandler.insertDataIntoTable(columns, data, activity.database)

        Toast.makeText(activity.applicationContext, "Database Setup Successful", Toast.LENGTH_SHORT).show()

        selectedList.value = ""
        activity.apiResponse = ""
        showDbSetupButton.value = false
    }
}
