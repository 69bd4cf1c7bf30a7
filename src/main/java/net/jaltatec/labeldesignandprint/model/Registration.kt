/*
 * Holds one registration record as 34 string properties and mirrors each one into a ContentValues
 * map keyed by column name, so the record can be stored in and read back from the registration
 * table. Construction runs every setter in init, which fills the map before any insert.
 * insertRegistration adds a fixed id and inserts that map. getRegistration rebuilds objects from
 * rows by column position through the same constructor, so the table's column order must match the
 * constructor's parameter order.
 */
package net.jaltatec.labeldesignandprint.model

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.util.Log
import net.jaltatec.labeldesignandprint.database.DatabaseHandler
import net.jaltatec.labeldesignandprint.utils.Globals

//Context is mandatory during class object declaration
class Registration(
    var registrationCode: String,
    var isCloud: String,
    var productName: String,
    var productType: String,
    var licProductId: String,
    var customerId: String,
    var name: String,
    var companyName: String,
    var email: String,
    var phone: String,
    var countryId: String,
    var hostname: String,
    var username: String,
    var dbPassword: String,
    var databaseName: String,
    var port: String,
    var password: String,
    var expiryDate: String,
    var totalDevice: String,
    var versionType: String,
    var licenseKey: String,
    var licCode: String,
    var city: String,
    var zone: String,
    var zoneId: String,
    var isoCode2: String,
    var country: String,
    var address: String,
    var image: String,
    var siteName: String,
    var currencySymbol: String,
    var currencyPlace: String,
    var decimalPlace: String,
    var scale: String,
    context:Context
) {

    private val db = DatabaseHandler(context)
    /**
     * Column-name-to-value map that insertRegistration writes out. It is filled only by the
     * private setters called from init. Assigning to the public properties afterwards does not
     * change it, so an insert always writes the values given at construction.
     */
    private val value = ContentValues()

    /**
     * Kotlin runs property initializers and init blocks in source order. value is declared above
     * this block, so it already exists when the setters put into it. If it were moved below, the
     * first put would hit an uninitialized map.
     */
    init {
        setRegistration_Code(registrationCode)
        setIs_Cloud(isCloud)
        setProduct_Name(productName)
        setProduct_Type(productType)
        setLicProduct_Id(licProductId)
        setCustomer_Id(customerId)
        set_Name(name)
        setCompany_Name(companyName)
        set_Email(email)
        set_Phone(phone)
        setCountry_Id(countryId)
        setHost_name(hostname)
        setUser_name(username)
        setDb_Password(dbPassword)
        setDatabase_Name(databaseName)
        set_Port(port)
        set_Password(password)
        setExpiry_Date(expiryDate)
        setTotal_Device(totalDevice)
        setVersion_Type(versionType)
        setLicense_Key(licenseKey)
        setLic_Code(licCode)
        set_City(city)
        set_Zone(zone)
        setZone_Id(zoneId)
        setIso_Code2(isoCode2)
        set_Country(country)
        set_Address(address)
        set_Image(image)
        setSite_Name(siteName)
        setCurrency_Symbol(currencySymbol)
        setCurrency_Place(currencyPlace)
        setDecimal_Place(decimalPlace)
        set_Scale(scale)
    }

    /**
     * Each setter follows the same pattern: it reassigns the property, which already holds the
     * constructor argument, and puts the value under its column name. Only the put changes state.
     */
    private fun setRegistration_Code(registrationCode: String) {
        this.registrationCode = registrationCode
        value.put("registration_code", registrationCode)
    }

    private fun setIs_Cloud(isCloud: String) {
        this.isCloud = isCloud
        value.put("is_cloud", isCloud)
    }

    private fun setProduct_Name(productName: String) {
        this.productName = productName
        value.put("product_name", productName)
    }

    private fun setProduct_Type(productType: String) {
        this.productType = productType
        value.put("product_type", productType)
    }

    private fun setLicProduct_Id(licProductId: String) {
        this.licProductId = licProductId
        value.put("lic_product_id", licProductId)
    }

    private fun setCustomer_Id(customerId: String) {
        this.customerId = customerId
        value.put("customer_id", customerId)
    }

    private fun set_Name(name: String) {
        this.name = name
        value.put("name", name)
    }

    private fun setCompany_Name(companyName: String) {
        this.companyName = companyName
        value.put("company_name", companyName)
    }

    private fun set_Email(email: String) {
        this.email = email
        value.put("email", email)
    }

    private fun set_Phone(phone: String) {
        this.phone = phone
        value.put("phone", phone)
    }

    private fun setCountry_Id(countryId: String) {
        this.countryId = countryId
        value.put("country_id", countryId)
    }

    /**
     * Setter declaration order differs from the constructor, but the calls in init follow the
     * constructor. Order does not matter here because each put targets a distinct key.
     */
    private fun set_Password(password: String) {
        this.password = password
        value.put("password", password)
    }

    private fun setExpiry_Date(expiryDate: String) {
        this.expiryDate = expiryDate
        value.put("expiry_date", expiryDate)
    }

    private fun setTotal_Device(totalDevice: String) {
        this.totalDevice = totalDevice
        value.put("total_device", totalDevice)
    }

    private fun setVersion_Type(versionType: String) {
        this.versionType = versionType
        value.put("version_type", versionType)
    }

    private fun setLicense_Key(licenseKey: String) {
        this.licenseKey = licenseKey
        value.put("license_key", licenseKey)
    }

    private fun setLic_Code(licCode: String) {
        this.licCode = licCode
        value.put("lic_code", licCode)
    }

    private fun set_City(city: String) {
        this.city = city
        value.put("city", city)
    }

    private fun set_Zone(zone: String) {
        this.zone = zone
        value.put("zone", zone)
    }

    private fun setZone_Id(zoneId: String) {
        this.zoneId = zoneId
        value.put("zone_id", zoneId)
    }

    private fun setIso_Code2(isoCode2: String) {
        this.isoCode2 = isoCode2
        // The column key is iso_code_2 with an underscore before the digit, unlike the property
        // name. It must match the table's column exactly or the insert fails.
        value.put("iso_code_2", isoCode2)
    }

    private fun set_Country(country: String) {
        this.country = country
        value.put("country", country)
    }

    private fun set_Address(address: String) {
        this.address = address
        value.put("address", address)
    }

    private fun set_Image(image: String) {
        this.image = image
        value.put("image", image)
    }

    private fun setSite_Name(siteName: String) {
        this.siteName = siteName
        value.put("site_name", siteName)
    }

    private fun setCurrency_Symbol(currencySymbol: String) {
        this.currencySymbol = currencySymbol
        value.put("currency_symbol", currencySymbol)
    }

    private fun setCurrency_Place(currencyPlace: String) {
        this.currencyPlace = currencyPlace
        value.put("currency_place", currencyPlace)
    }

    private fun setDecimal_Place(decimalPlace: String) {
        this.decimalPlace = decimalPlace
        value.put("decimal_place", decimalPlace)
    }

    private fun set_Scale(scale: String) {
        this.scale = scale
        value.put("scale", scale)
    }

    /**
     * hostname, username, db_password, database_name and port are declared last but are put in the
     * middle of the init sequence. Each key is distinct, so the final map is the same either way.
     */
    private fun setHost_name(hostname: String) {
        this.hostname = hostname
        value.put("hostname", hostname)
    }

    private fun setUser_name(username: String) {
        this.username = username
        value.put("username", username)
    }

    private fun setDb_Password(dbPassword: String) {
        this.dbPassword = dbPassword
        value.put("db_password", dbPassword)
    }

    private fun setDatabase_Name(databaseName: String) {
        this.databaseName = databaseName
        value.put("database_name", databaseName)
    }

    private fun set_Port(port: String) {
        this.port = port
        value.put("port", port)
    }

    /**
     * Puts id = 1 into the map before every insert, so repeated calls try to write the same id.
     * SQLiteDatabase.insert returns the new row ID, or -1 if the insert fails, for example on a
     * constraint conflict. A second call on the same object reuses the map with id already
     * present.
     */
    fun insertRegistration(database: SQLiteDatabase): Long {
        value.put("id", 1)
        return database.insert("registration", null, value)
    }

    companion object {


        /**
         * Builds a Registration from the table's rows, or returns null when the table has no rows
         * or the read throws.
         */
        fun getRegistration(
            context: Context,
            database: SQLiteDatabase
        ): Registration? {
            // Stays null unless at least one row is read successfully. If an exception interrupts
            // the loop, whatever was assigned before the failure is returned.
            var reg: Registration? = null

            try {
                // SQLite table names are case-insensitive, so this queries the same table
                // insertRegistration writes to as "registration".
                val sql = "Select * FROM Registration"

                val oLogin = database.rawQuery(sql, null)

                // moveToFirst returns false on an empty result, skipping the loop and leaving reg
                // null.
                if (oLogin.moveToFirst()) {
                    // Each row replaces reg, so with several rows only the last one is returned.
                    // For example, with rows for id 1 and id 2, the result comes from id 2.
                    do {
                        // Reads columns 1 through 34 by position, skipping column 0, and passes
                        // them in constructor order. This relies on SELECT * returning columns in
                        // table-definition order with the skipped column first. Adding or
                        // reordering a column shifts every later field.
                        reg = Registration(
                            oLogin.getString(1),
                            oLogin.getString(2),
                            oLogin.getString(3),
                            oLogin.getString(4),
                            oLogin.getString(5),
                            oLogin.getString(6),
                            oLogin.getString(7),
                            oLogin.getString(8),
                            oLogin.getString(9),
                            oLogin.getString(10),
                            oLogin.getString(11),
                            oLogin.getString(12),
                            oLogin.getString(13),
                            oLogin.getString(14),
                            oLogin.getString(15),
                            oLogin.getString(16),
                            oLogin.getString(17),
                            oLogin.getString(18),
                            oLogin.getString(19),
                            oLogin.getString(20),
                            oLogin.getString(21),
                            oLogin.getString(22),
                            oLogin.getString(23),
                            oLogin.getString(24),
                            oLogin.getString(25),
                            oLogin.getString(26),
                            oLogin.getString(27),
                            oLogin.getString(28),
                            oLogin.getString(29),
                            oLogin.getString(30),
                            oLogin.getString(31),
                            oLogin.getString(32),
                            oLogin.getString(33),
                            oLogin.getString(34),
                            context
                        )

                    } while (oLogin.moveToNext())
                }
            } catch (ex: Exception) {
                // Errors are logged and not rethrown, so callers see them only as a null or
                // earlier-row result.
                Log.i("TAG", "getRegistration: $ex")

                // Also writes the exception to the app log through Globals, prefixed with blank
                // lines to separate entries.
                Globals.appLogWrite("\n\ngetRegistration: $ex")
            }


            // Returns null, or the record built from the last row that was read.
            return reg
        }
    }

}
