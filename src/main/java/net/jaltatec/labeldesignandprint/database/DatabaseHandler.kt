/*
 * Manages a SQLite database kept in a fixed folder on shared external storage. The open helper
 * creates four fixed tables (label, label_detail, Registration, device) on first open, and on a
 * version upgrade it drops and recreates the label tables. The companion functions maintain a
 * separate item table: createTableWithColumns rebuilds it from header names as TEXT columns,
 * insertDataIntoTable fills it row by row, and getAllItems reads it back as maps from column name
 * to string. Both creation and insertion pass names through quoteColumnName, so callers hand the
 * same raw names to each.
 */
package net.jaltatec.labeldesignandprint.database

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.os.Environment
import android.util.Log
import android.widget.Toast
import java.io.File
import net.jaltatec.labeldesignandprint.utils.Globals

/**
 * Raising this makes the helper call onUpgrade when it opens an existing file.
 */
internal const val DATABASE_NAME = "LabelsDB.db"
internal const val DATABASE_VERSION = 1

/**
 * This is a getter, so the storage root is resolved on every read. The same path is the folder
 * created in init and the prefix of the absolute file name handed to SQLiteOpenHelper.
 */
val DATABASE_FILE_PATH get() = Environment.getExternalStorageDirectory().toString() +
        "/Android/media/net.jaltatec.labeldesignandprint/DataBase"

class DatabaseHandler(context: Context) : SQLiteOpenHelper(
    context,
    "$DATABASE_FILE_PATH${File.separator}$DATABASE_NAME",
    null,
    DATABASE_VERSION
) {
    private val appContext: Context = context.applicationContext
    /**
     * Runs in the constructor, before any getReadableDatabase or getWritableDatabase call opens
     * the file, so the folder exists by the time SQLite creates the file; mkdirs does nothing if
     * the folder is already there.
     */
    init { File(DATABASE_FILE_PATH).mkdirs() }
    // Create Table
    override fun onCreate(db: SQLiteDatabase) {
        // The statements run in order; an exception from any of them skips the rest, and it is
        // printed and shown as a short Toast through the application context rather than rethrown.
        try {

            val T_LABEL =
                "CREATE TABLE [label](\n" +
                        "  [label_id] integer PRIMARY KEY AUTOINCREMENT, \n" +
                        "  [label_code] VARCHAR(50) NOT NULL, \n" +
                        "  [label_name] VARCHAR(100) NOT NULL, \n" +
                        "  [width] FLOAT DEFAULT 0, \n" +
                        "  [height] FLOAT DEFAULT 0, \n" +
                        "  [preview] blob, \n" +
                        "  [create_date] datetime, \n" +
                        "  [modification_date] datetime, \n" +
                        "  [created_by] VARCHAR(50), \n" +
                        "  [is_sync] boolean" +
                        ");\n" +
                        "\n"

            // Rows refer to a label through label_code, not label_id, and no foreign key is
            // declared.
            val T_LABEL_DETAIL =
                "CREATE TABLE [label_detail](\n" +
                        "  [label_detail_id] integer PRIMARY KEY AUTOINCREMENT, \n" +
                        "  [component_id] VARCHAR(50) NOT NULL, \n" +
                        "  [label_code] VARCHAR(50) NOT NULL, \n" +
                        "  [component_type] VARCHAR(50) NOT NULL, \n" +
                        "  [value] TEXT NOT NULL, \n" +
                        "  [type] VARCHAR(50) DEFAULT '', \n" +
                        "  [width] integer DEFAULT 0, \n" +
                        "  [height] integer DEFAULT 0, \n" +
                        "  [offset_x] FLOAT DEFAULT 0, \n" +
                        "  [offset_y] FLOAT DEFAULT 0, \n" +
                        "  [left_b] integer DEFAULT 0, \n" +
                        "  [top_b] integer DEFAULT 0, \n" +
                        "  [right_b] integer DEFAULT 0, \n" +
                        "  [bottom_b] integer DEFAULT 0, \n" +
                        "  [rotation] VARCHAR(50) DEFAULT '', \n" +
                        "  [font] VARCHAR(50) DEFAULT 'default', \n" +
                        "  [text_size] integer DEFAULT 0, \n" +
                        "  [is_bold] BOOLEAN DEFAULT FALSE, \n" +
                        "  [is_italic] BOOLEAN DEFAULT FALSE,\n" +
                        "  [is_column_paired] BOOLEAN DEFAULT FALSE" +

                        ");\n" +
                        "\n"

            val T_LIC_DETAIL = "CREATE TABLE [Registration](\n" +
                    "                      [Id] INTEGER UNIQUE, \n" +
                    "                      [registration_code] text, \n" +
                    "                      [is_cloud] text, \n" +
                    "                      [product_name] text, \n" +
                    "                      [product_type] text, \n" +
                    "                      [lic_product_id] text, \n" +
                    "                      [customer_id] text, \n" +
                    "                      [name] text, \n" +
                    "                      [company_name] text, \n" +
                    "                      [email] text, \n" +
                    "                      [phone] text, \n" +
                    "                      [country_id] text, \n" +
                    "                      [hostname] text, \n" +
                    "                      [username] text, \n" +
                    "                      [db_password] text, \n" +
                    "                      [database_name] text, \n" +
                    "                      [port] text, \n" +
                    "                      [password] text, \n" +
                    "                      [expiry_date] text, \n" +
                    "                      [total_device] text, \n" +
                    "                      [version_type] text, \n" +
                    "                      [license_key] text, \n" +
                    "                      [lic_code] text, \n" +
                    "                      [city] text, \n" +
                    "                      [zone] text, \n" +
                    "                      [zone_id] text, \n" +
                    "                      [iso_code_2] text, \n" +
                    "                      [country] text, \n" +
                    "                      [address] text, \n" +
                    "                      [image] text, \n" +
                    "                      [site_name] text, \n" +
                    "                      [currency_symbol] text, \n" +
                    "                      [currency_place] text, \n" +
                    "                      [decimal_place] text, \n" +
                    "                      [scale] text" +
                    ");"

            val T_DEVICE =
                "CREATE TABLE [device](\n" +
                        "                        [Id] INTEGER PRIMARY KEY AUTOINCREMENT,\n" +
                        "                        [device_id] TEXT,\n" +
                        "                        [device_code] TEXT,\n" +
                        "                        [device_name] TEXT,\n" +
                        "                        [expiry_date] TEXT,\n" +
                        "                        [device_symbol] TEXT,\n" +
                        "                        [location_code] TEXT,\n" +
                        "                        [license_customer_id] TEXT,\n" +
                        "                        [license_code] TEXT,\n" +
                        "                        [license_key] TEXT,\n" +
                        "                        [license_type] TEXT,\n" +
                        "                        [status] TEXT\n" +
                        "                        );"
            db.execSQL(T_LABEL)
            db.execSQL(T_LABEL_DETAIL)
            db.execSQL(T_LIC_DETAIL)
            db.execSQL(T_DEVICE)

        } catch (e: Exception) {
            e.printStackTrace()
            Toast.makeText(appContext, "Error: ${e.message}", Toast.LENGTH_SHORT).show()
        }
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // Drop existing tables to recreate the schema
        db.execSQL("DROP TABLE IF EXISTS label")
        // Only label and label_detail are dropped before onCreate runs again, so their rows are
        // lost while Registration and device stay as they were.
        db.execSQL("DROP TABLE IF EXISTS label_detail")
        onCreate(db) // Recreate tables with updated schema
    }

    fun getItemTableColumnNames(database: SQLiteDatabase): List<String> {
        val columnNames = mutableListOf<String>()

        val cursor = database.rawQuery("PRAGMA table_info(item);", null)

        if (cursor.moveToFirst()) {
            do {
                val columnName = cursor.getString(1)
                columnNames.add(columnName)
            } while (cursor.moveToNext())
        }
        cursor.close()
        return columnNames
    }

    companion object {
        /**
         * Drops any existing item table with its rows, then builds an autoincrement Ai_Item_id key
         * followed by one TEXT column per name; for Code and Unit Price the statement is CREATE
         * TABLE item (Ai_Item_id INTEGER PRIMARY KEY AUTOINCREMENT, "Code" TEXT, "Unit_Price"
         * TEXT).
         */
        fun createTableWithColumns(columnNames: List<String>, database: SQLiteDatabase) {
            database.execSQL("DROP TABLE IF EXISTS item")

            val createTableQuery = StringBuilder("CREATE TABLE item (")
            createTableQuery.append("Ai_Item_id INTEGER PRIMARY KEY AUTOINCREMENT, ")

            columnNames.forEach { columnName ->
                createTableQuery.append("${quoteColumnName(columnName)} TEXT, ")
            }


            // This is logged before trimming, so the logged text still ends with a comma and a
            // space.
            Globals.appLogWrite(createTableQuery.toString())

            // Every append ends with a comma and a space, the key column's included, so cutting
            // two characters leaves a valid column list even when columnNames is empty.
            createTableQuery.setLength(createTableQuery.length - 2)
            createTableQuery.append(")")

            database.execSQL(createTableQuery.toString())
            Log.i("SQL", "Table created with query: $createTableQuery")
        }

        /**
         * Cells are matched to names by position: a short row fills its missing columns with empty
         * strings, and cells beyond columnNames are dropped. Two headers that normalise to the
         * same name, such as Unit Price and Unit_Price, share one ContentValues key, and the later
         * one wins.
         */
        fun insertDataIntoTable(
            columnNames: List<String>,
            dataRows: List<List<String>>,
            database: SQLiteDatabase
        ) {
            dataRows.forEach { row ->
                val contentValues = ContentValues()
                for (i in columnNames.indices) {
                    contentValues.put(quoteColumnName(columnNames[i]), row.getOrNull(i) ?: "")
                }
                // Ai_Item_id is not supplied, so SQLite assigns it; the row id that insert returns
                // is not used.
                database.insert("item", null, contentValues)
            }
            Log.i("SQL", "Data inserted successfully")
        }

        /**
         * Spaces become underscores and embedded double quotes are doubled, then the name is
         * wrapped in double quotes; for example a"b c becomes "a""b_c".
         */
        private fun quoteColumnName(columnName: String): String {
            return "\"" + columnName.replace(" ", "_").replace("\"", "\"\"") + "\""
        }

        /**
         * where is appended verbatim, so it must be empty or a whole clause such as WHERE Code =
         * 'A1'. Each row becomes a map from column name to value, with SQL NULL read as an empty
         * string.
         */
        fun getAllItems(database: SQLiteDatabase, where: String): List<Map<String, String>> {
            val itemsList = mutableListOf<Map<String, String>>()


            try {
                val cursor: Cursor = database.rawQuery("SELECT * FROM item $where", null)
                if (cursor.moveToFirst()) {
                    do {
                        val itemData = mutableMapOf<String, String>()

                        // Loop through columns and add data to map
                        for (i in 0 until cursor.columnCount) {
                            val columnName = cursor.getColumnName(i)
                            val columnValue = cursor.getString(i) ?: ""
                            itemData[columnName] = columnValue
                        }

                        // Add the map to the list
                        itemsList.add(itemData)
                    } while (cursor.moveToNext())
                }

                cursor.close()

            } catch (ex: Exception) {
                // A failure such as a missing item table or a bad clause is only logged; rows
                // collected before it are still returned, and the list is empty if there were
                // none.
                Log.e("GetAllItems", ex.toString())
            }
            return itemsList
        }
    }
}
