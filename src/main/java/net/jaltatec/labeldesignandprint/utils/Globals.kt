/*
 * Keeps process-wide state in a companion object that every screen reads and writes directly: the
 * licence server address, codes, the current settings and the one Bluetooth socket to the ML80
 * printer. connectPrinter fills that socket from a worker thread. Once an activity registers
 * bluetoothReceiver, the receiver closes and clears the socket when the link drops, so the next
 * connectPrinter call can reconnect. Activities undo that registration with
 * releasePrinterReceiver. The other helpers log to logcat and a file, build a one-shot Volley
 * queue and check network state.
 */
package net.jaltatec.labeldesignandprint.utils

import android.annotation.SuppressLint
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothSocket
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Environment
import android.util.Log
import com.android.volley.RequestQueue
import com.android.volley.toolbox.Volley
import net.jaltatec.labeldesignandprint.model.Settings
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID

/** App-wide state: licence server address, device fingerprint, settings and the ML80 printer link. */
class Globals {
    companion object {
        /** Licence server, no trailing '/': the system property "lic.base.url" points it elsewhere. */
        var app_Lic_Base_URL: String = System.getProperty("lic.base.url") ?: "https://licensing.example"
        const val master_product_id = "1"
        /** Key of the local encryption of stored expiry dates (JavaEncryption). */
        const val key = "LabelDesignPrint"

        var system_code_1 = ""
        var system_code_2 = ""
        var system_code_3 = ""
        var system_code_4 = ""

        /**
         * Starts as a freshly constructed Settings. Because it is a var, callers can replace the
         * whole object rather than only its fields.
         */
        var settings: Settings = Settings()

        /**
         * Null means there is no printer link. connectPrinter sets it only after connect()
         * succeeds, and bluetoothReceiver sets it back to null.
         */
        var bluetoothSocket: BluetoothSocket? = null

        /** Drops the ML80 link when its Bluetooth connection ends. */
        val bluetoothReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                if (intent.action == BluetoothDevice.ACTION_ACL_DISCONNECTED) {
                    // close() may throw, so the error is logged. The socket is cleared either way,
                    // so a dead link never blocks a later connectPrinter.
                    try { bluetoothSocket?.close() } catch (e: Exception) { appLogWrite(e.toString()) }
                    bluetoothSocket = null
                }
            }
        }

        /**
         * Undoes an activity's onStart registration of bluetoothReceiver. Nothing is registered unless the
         * printer was ML80 when it started, and unregisterReceiver throws for that.
         */
        fun releasePrinterReceiver(context: Context) {
            // Only IllegalArgumentException is swallowed; any other failure still reaches the
            // caller.
            try { context.unregisterReceiver(bluetoothReceiver) } catch (e: IllegalArgumentException) { }
        }

        /** A queue for one request: its threads stop once that request has finished. */
        fun singleRequestQueue(context: Context): RequestQueue =
            Volley.newRequestQueue(context).apply { addRequestFinishedListener<Any> { stop() } }

        /** Connects the ML80 link to the paired printer over RFCOMM (serial port profile), off the main thread. */
        @SuppressLint("MissingPermission")
        fun connectPrinter(context: Context) {
            val adapter = (context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter
            // Returns at once when a link already exists, so repeated calls do not open a second
            // socket. It also returns when the device has no Bluetooth adapter.
            if (bluetoothSocket != null || adapter == null) return
            Thread {
                try {
                    // Uses whichever bonded device the set yields first. With no paired device,
                    // the thread ends without connecting or logging.
                    val printer = adapter.bondedDevices.firstOrNull() ?: return@Thread
                    val socket = printer.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"))
                    // connect() blocks until the link is up or fails, which is why this runs on
                    // its own thread. On failure, bluetoothSocket stays null.
                    socket.connect()
                    bluetoothSocket = socket
                } catch (e: Exception) {
                    appLogWrite("connectPrinter: $e")
                }
            }.start()
        }

        /** Appends a line to Android/media/<package>/Log/app_log.txt; never throws. */
        fun appLogWrite(text: String) {
            // The line goes to logcat first, so it is still seen when the file write below fails.
            Log.d("LabelDesignAndPrint", text)
            try {
                // mkdirs() returns false when the folder already exists, and that result is
                // ignored. appendText creates the file on first use.
                val dir = File(Environment.getExternalStorageDirectory(), "Android/media/net.jaltatec.labeldesignandprint/Log")
                dir.mkdirs()
                // A new formatter is built on every call, so concurrent callers never share one
                // SimpleDateFormat. The stamp uses the default time zone and locale.
                val time = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(Date())
                File(dir, "app_log.txt").appendText("$time $text\n")
            } catch (e: Exception) {
                Log.e("LabelDesignAndPrint", e.toString())
            }
        }

        @Suppress("DEPRECATION")
        fun isInternetAvailable(context: Context): Boolean {
            val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            // activeNetworkInfo is null when there is no active network, which makes the
            // comparison false instead of throwing.
            return manager.activeNetworkInfo?.isConnected == true
        }
    }
}
