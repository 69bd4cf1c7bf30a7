/*
 * Fetches data from the API on a new thread and classifies the reply. Each call clears the shared
 * response, selected key and flags, then hands Settings.callApi a callback that stores the raw
 * text on the activity and in selectedList. If the reply is an object that has members holding
 * arrays of objects, their keys go into arrayKeys and the selection dialog opens. A non-empty
 * top-level array shows the database setup button instead. Every other outcome only logs and shows
 * a toast, and DbSetupAction later reads apiResponse and selectedKey from the same activity.
 */
package net.jaltatec.labeldesignandprint

import android.widget.Toast
import androidx.compose.runtime.MutableState
import net.jaltatec.labeldesignandprint.model.Settings
import net.jaltatec.labeldesignandprint.utils.Globals
import org.json.JSONArray
import org.json.JSONObject

/**
 * Implements a no-argument function type, so it can be passed wherever a () -> Unit callback is
 * expected; the four states are shared with the Compose UI.
 */
class ApiCallLauncher(
    private val activity: SettingActivity,
    private val showDbSetupButton: MutableState<Boolean>,
    private val selectedList: MutableState<String>,
    private val arrayKeys: MutableState<List<String>>,
    private val showSelectionDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showDbSetupButton.value = false
        activity.apiResponse = ""
        // The key must be cleared here because DbSetupAction treats an empty selectedKey as
        // meaning that the response itself is the array; a key left over from an earlier object
        // reply would otherwise be looked up in the new text.
        activity.selectedKey = ""
        selectedList.value = ""
        // Toasts are posted back through runOnUiThread, while the MutableState writes happen on
        // whichever thread runs the callback.
        Thread {
            Settings.callApi(activity.applicationContext) { response ->
                if (response != null) {
                    activity.apiResponse = response
                    selectedList.value = activity.apiResponse
                    Globals.appLogWrite("callApi : ${activity.apiResponse}")
                    try {
                        val jsonObject = JSONObject(activity.apiResponse)
                        if (jsonObject.length() > 0) {
                            // Keys whose values are arrays of objects can be picked as the data source
                            arrayKeys.value = jsonObject.keys().asSequence().filter { key ->
                                val value = jsonObject.get(key)
                                // Only the first element is checked: for
                                // {"items":[{"id":1}],"tags":["a"],"n":3} the result is ["items"],
                                // because "tags" holds strings and "n" is not an array.
                                value is JSONArray && value.length() > 0 && value.get(0) is JSONObject
                            }.toList()
                            if (arrayKeys.value.isNotEmpty()) {
                                showSelectionDialog.value = true
                            } else {
                                activity.runOnUiThread {
                                    Toast.makeText(
                                        activity.applicationContext,
                                        "The response is a JSON object that does not contain any arrays.",
                                        Toast.LENGTH_SHORT
                                    ).show()
                                }
                            }
                        } else {
                            activity.runOnUiThread {
                                Toast.makeText(
                                    activity.applicationContext,
                                    "The response is an empty JSON object.",
                                    Toast.LENGTH_SHORT
                                ).show()
                            }
                        }
                    } catch (e: Exception) {
                        // Reached when the text is not a JSON object, such as a top-level array,
                        // and also when anything inside the object branch throws; the same text is
                        // then retried as an array.
                        Globals.appLogWrite(e.toString())
                        try {
                            val jsonArray = JSONArray(activity.apiResponse)
                            if (jsonArray.length() > 0) {
                                // selectedKey stays empty, which is what DbSetupAction expects for
                                // a top-level array; the elements are not checked to be objects
                                // here.
                                showDbSetupButton.value = true
                                activity.runOnUiThread {
                                    Toast.makeText(
                                        activity.applicationContext,
                                        "The response is a JSON array.",
                                        Toast.LENGTH_SHORT
                                    ).show()
                                }
                            } else {
                                activity.runOnUiThread {
                                    Toast.makeText(
                                        activity.applicationContext,
                                        "The response is an empty JSON array.",
                                        Toast.LENGTH_SHORT
                                    ).show()
                                }
                            }
                        } catch (e: Exception) {
                            Globals.appLogWrite(e.toString())
                            activity.runOnUiThread {
                                Toast.makeText(
                                    activity.applicationContext,
                                    "The response is neither a valid JSON array nor a JSON object.",
                                    Toast.LENGTH_SHORT
                                ).show()
                            }
                        }
                    }
                } else {
                    // A null response means the call gave nothing back, so this placeholder text
                    // replaces the cleared list contents.
                    selectedList.value = "Error occurred"
                    activity.runOnUiThread {
                        Toast.makeText(activity.applicationContext, "Error occurred", Toast.LENGTH_SHORT).show()
                    }
                }
            }
        }.start()
    }
}
