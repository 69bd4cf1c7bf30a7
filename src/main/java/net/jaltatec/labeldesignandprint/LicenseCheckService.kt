/*
 * Runs as a foreground service that, every ten seconds, posts this install's registration and
 * device codes to the license server. onStartCommand first promotes the service to the foreground
 * with a low-importance notification, then starts one coroutine loop on the IO dispatcher unless
 * one is already running. Each pass reads the stored registration and device from the local
 * database and queues a Volley POST. When the server answers that the device is not found, the
 * stored device is marked OUT, login opens in a fresh task and the service stops itself; onDestroy
 * cancels the scope, which ends the loop.
 */
package net.jaltatec.labeldesignandprint

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.os.Build
import android.os.IBinder
import androidx.core.app.NotificationCompat
import com.android.volley.RequestQueue
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import net.jaltatec.labeldesignandprint.database.DatabaseHandler
import net.jaltatec.labeldesignandprint.model.Device
import net.jaltatec.labeldesignandprint.model.Registration
import net.jaltatec.labeldesignandprint.utils.Globals
import org.json.JSONObject

class LicenseCheckService : Service() {

    /**
     * The IO dispatcher keeps the database reads in the loop off the main thread; the loop only
     * exits when this scope is cancelled.
     */
    private val coroutineScope = CoroutineScope(Dispatchers.IO)
    // HomeActivity starts the service each time it opens: one polling loop serves them all.
    private var licenseCheck: Job? = null

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Promotion runs on every start command, before the loop check, so repeated starts re-post
        // the same notification under id 1.
        startForegroundService()
        startLicenseCheck()
        // START_STICKY asks the system to recreate the service after it is killed, and the new
        // start command runs this same path, so polling resumes.
        return START_STICKY
    }

    private fun startForegroundService() {

        // Notification channels exist only from API 26; the channel must be registered before
        // startForeground posts a notification naming it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                    "LicenseCheckChannel",
                    "License Check",
                    NotificationManager.IMPORTANCE_LOW
            )
            val manager = getSystemService(NotificationManager::class.java)
            manager?.createNotificationChannel(channel)
        }

        val notification: Notification =
                NotificationCompat.Builder(this, "LicenseCheckChannel")
                        .setContentTitle("Label Design And Print")
                        .setContentText("service")
                        .setSmallIcon(R.drawable.app_logo)
                        .build()

        startForeground(1, notification)

    }

    private fun startLicenseCheck() {
        // Repeated start commands reuse the running job instead of launching a second loop.
        if (licenseCheck?.isActive == true) return
        licenseCheck = coroutineScope.launch {
            // Report to the license server every 10 seconds while the scope is active
            while (isActive) {
                postBackgroundJson()
                delay(10000)
            }
        }
    }

    /**
     * Each call opens the database, reads the saved registration and device and builds a new
     * request queue; the reply arrives later through Volley's callback, so the loop never waits
     * for it.
     */
    fun postBackgroundJson() {

        val db = DatabaseHandler(applicationContext).writableDatabase

        val registration: Registration? =
            Registration.getRegistration(applicationContext, db)
        val device: Device? = Device.getDevice(applicationContext, db)
        val queue: RequestQueue = Volley.newRequestQueue(this)

        val url: String =
            Globals.app_Lic_Base_URL + "/index.php?route=api/license_product_3/last_background_service"

        Globals.appLogWrite(url)

        // Request a string response from the provided URL.
        val stringRequest: StringRequest = object : StringRequest(
            Method.POST,
            url,
            { response ->
                try {
                    Globals.appLogWrite("postBackgroundJson response : $response")

                    val data = "Background Service Response: $response"
                    println(data)

                    // getString throws if status or message is missing, which falls to the outer
                    // catch and is only logged.
                    val jsonObject = JSONObject(response)

                    val status = jsonObject.getString("status")
                    val message = jsonObject.getString("message")

                    // Only this exact pair of strings triggers logout; any other reply leaves the
                    // loop polling.
                    if (status == "false" && message == "Device not found") {
                        try {
                            val currentDevice = Device.getDevice(applicationContext, db)!!
                            currentDevice.status = "OUT"
                            // The device is set to OUT and passed with selection Status=? and IN;
                            // the redirect and stop happen only when more than zero rows are
                            // reported changed.
                            val rowsAffected  = currentDevice.updateDevice(
                                "Status=?",
                                arrayOf("IN"),
                                db
                            )
                            if (rowsAffected > 0) {
                                val goToLogin = Intent(
                                    applicationContext,
                                    LoginActivity::class.java
                                )
                                // NEW_TASK is needed because the activity is started from the
                                // application context, not from an activity.
                                goToLogin.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK) // Clears the back stack
                                applicationContext.startActivity(goToLogin)
                                // stopSelf leads to onDestroy, which cancels the polling loop.
                                stopSelf()
                            }
                        }catch (e: Exception ){
                            e.printStackTrace()
                        }
                    }
                } catch (e: Exception) {
                    Globals.appLogWrite("\n postBackgroundJson Exception : $e")
                }
            },
            { error ->
                Globals.appLogWrite("\n error postBackgroundJson $error")
            }
        ) {
            // Volley calls this when it builds the form-encoded POST body, so it uses the
            // registration and device read when postBackgroundJson ran; last_background_json is
            // always sent empty.
            override fun getParams(): Map<String, String> {

                val params: MutableMap<String, String> = hashMapOf(
                    "reg_code" to registration!!.registrationCode,
                    "sys_code_1" to Globals.system_code_1,
                    "sys_code_2" to Globals.system_code_2,
                    "sys_code_3" to Globals.system_code_3,
                    "sys_code_4" to Globals.system_code_4,
                    "device_code" to device!!.deviceCode,
                    "lic_customer_license_id" to device.licenseCustomerId,
                    "last_background_json" to ""
                )

                val data = "Background Service Params: $params"
                println(data)

                Globals.appLogWrite("\n postBackgroundJson $params")
                return params
            }
        }

        // Add the request to the RequestQueue.
        queue.add(stringRequest)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling makes isActive false and interrupts delay, ending the loop; the scope cannot
        // launch again afterwards.
        coroutineScope.cancel()
    }
}
