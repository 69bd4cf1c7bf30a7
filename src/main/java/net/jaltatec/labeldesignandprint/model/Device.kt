/*
 * Maps one device record between SQLite and Kotlin properties. Construction copies all eleven
 * properties into a shared ContentValues map through putValues. insertDevice writes that map as it
 * stands, while updateDevice first refreshes it from the current properties. The companion's
 * getDevice reads the first row of the device table back into a new Device using the same column
 * names.
 */
package net.jaltatec.labeldesignandprint.model

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.util.Log

import net.jaltatec.labeldesignandprint.utils.Globals

/**
 * Mirrors one row of the device table. The column map is filled from the properties at
 * construction and again by updateDevice, so an update writes the current values.
 */
class Device(
    var deviceId: String,
    var deviceCode: String,
    var deviceName: String,
    var expiryDate: String,
    var deviceSymbol: String,
    var locationCode: String,
    var licenseCustomerId: String,
    var licenseCode: String,
    var licenseKey: String,
    var licenseType: String,
    var status: String,
    context: Context,
) {

    /**
     * Column-name-to-value map shared by insertDevice and updateDevice; its keys are the same
     * column names getDevice reads back.
     */
    private val value: ContentValues = ContentValues()

    /**
     * This block must stay below the value declaration, because Kotlin runs property initializers
     * and init blocks in declaration order; moved above it, putValues would hit an uninitialized
     * map at run time.
     */
    init {
        putValues()
    }

    /**
     * Each setter assigns the property back to itself and puts the same string under its column
     * key, so after this call the map mirrors every property; a repeated put under a key replaces
     * the earlier entry.
     */
    private fun putValues() {
        setDevice_Id(deviceId)
        setDevice_Code(deviceCode)
        setDevice_Name(deviceName)
        setExpiry_Date(expiryDate)
        setDevice_Symbol(deviceSymbol)
        setLocation_Code(locationCode)
        setLicenseCustomer_Id(licenseCustomerId)
        setLicense_Code(licenseCode)
        setLicense_Key(licenseKey)
        setLicense_Type(licenseType)
        set_Status(status)
    }

    private fun setDevice_Id(deviceId: String) {
        this.deviceId = deviceId
        value.put("device_id", deviceId)
    }

    private fun setDevice_Code(deviceCode: String) {
        this.deviceCode = deviceCode
        value.put("device_code", deviceCode)
    }

    private fun setDevice_Name(deviceName: String) {
        this.deviceName = deviceName
        value.put("device_name", deviceName)
    }

    private fun setExpiry_Date(expiryDate: String) {
        this.expiryDate = expiryDate
        value.put("expiry_date", expiryDate)
    }

    private fun setDevice_Symbol(deviceSymbol: String) {
        this.deviceSymbol = deviceSymbol
        value.put("device_symbol", deviceSymbol)
    }

    private fun setLocation_Code(locationCode: String) {
        this.locationCode = locationCode
        value.put("location_code", locationCode)
    }

    private fun setLicenseCustomer_Id(licenseCustomerId: String) {
        this.licenseCustomerId = licenseCustomerId
        value.put("license_customer_id", licenseCustomerId)
    }

    private fun setLicense_Code(licenseCode: String) {
        this.licenseCode = licenseCode
        value.put("license_code", licenseCode)
    }

    private fun setLicense_Key(licenseKey: String) {
        this.licenseKey = licenseKey
        value.put("license_key", licenseKey)
    }

    private fun setLicense_Type(licenseType: String) {
        this.licenseType = licenseType
        value.put("license_type", licenseType)
    }

    private fun set_Status(status: String) {
        this.status = status
        value.put("status", status)
    }

    /**
     * Writes the map as last filled, at construction or by updateDevice, so property changes made
     * after that are not included; returns the new row id, or -1 when SQLite reports an error.
     */
    fun insertDevice(database: SQLiteDatabase): Long {
        return database.insert("device", null, value)
    }

    fun updateDevice(whereClause: String, whereArgs: Array<String>, database: SQLiteDatabase): Int {
        // Refreshes the map so the update carries the current properties, for example a status
        // reassigned after construction.
        putValues()
        // Returns the number of rows matched by whereClause; all eleven columns of those rows are
        // overwritten, device_id included.
        return database.update("device", this.value, whereClause, whereArgs)
    }

    companion object {

        // Method to get the single device record from the database
        fun getDevice(context: Context, database: SQLiteDatabase): Device? {
            var device: Device? = null
            try {
                // Selects every row with no ordering; only the first row the cursor returns is
                // read.
                val cursor = database.rawQuery("SELECT * FROM device", null)
                // An empty table skips this block and leaves device null.
                if (cursor.moveToFirst()) {
                    // getString returns null for a NULL column, and passing that into Device's
                    // non-null parameters throws, which the catch below turns into a null result.
                    val deviceId = cursor.getString(cursor.getColumnIndex("device_id"))
                    val deviceCode = cursor.getString(cursor.getColumnIndex("device_code"))
                    val deviceName = cursor.getString(cursor.getColumnIndex("device_name"))
                    val expiryDate = cursor.getString(cursor.getColumnIndex("expiry_date"))
                    val deviceSymbol = cursor.getString(cursor.getColumnIndex("device_symbol"))
                    val locationCode = cursor.getString(cursor.getColumnIndex("location_code"))
                    val licenseCustomerId =
                        cursor.getString(cursor.getColumnIndex("license_customer_id"))
                    val licenseCode = cursor.getString(cursor.getColumnIndex("license_code"))
                    val licenseKey = cursor.getString(cursor.getColumnIndex("license_key"))
                    val licenseType = cursor.getString(cursor.getColumnIndex("license_type"))
                    val status = cursor.getString(cursor.getColumnIndex("status"))

                    // Initialize the Device object with the data
                    device = Device(
                        deviceId,
                        deviceCode,
                        deviceName,
                        expiryDate,
                        deviceSymbol,
                        locationCode,
                        licenseCustomerId,
                        licenseCode,
                        licenseKey,
                        licenseType,
                        status,
                        context
                    )
                }
                cursor.close()
            } catch (e: Exception) {
                // Any failure while reading is written to logcat and the app log, and the method
                // then returns null.
                Log.i("TAG", "getDevice: $e")
                Globals.appLogWrite("\n\ngetDevice: $e")
            }
            return device
        }
    }
}
