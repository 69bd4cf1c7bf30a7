package net.jaltatec.labeldesignandprint

import androidx.compose.runtime.MutableState
import org.json.JSONObject

/**
 * Throws JSONException when apiResponse is not an object or the key's value is not an array. The
 * setup button is enabled only after extraction succeeds.
 */
fun SelectKeyHandler(activity: SettingActivity, selectedListArray: MutableState<String>, showDbSetupButton: MutableState<Boolean>) = { key: String ->

    activity.selectedKey = key

//    Extract the Array from the JSON Object
    val jsonArray = JSONObject(activity.apiResponse).getJSONArray(activity.selectedKey)

//    Set selectedListArray to the extracted Array
    selectedListArray.value = jsonArray.toString()

//    Set showDbSetupButton to enable the button
    showDbSetupButton.value = true
}
