package net.jaltatec.labeldesignandprint.model

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.util.Log

/**
 * As a data class, equals and hashCode compare preview by array reference, so two labels holding
 * equal bytes in distinct arrays are not equal.
 */
data class Label(
    var labelId: Int? = null,
    var labelCode: String,
    var labelName: String,
    var width: Float = 0.0f,
    var height: Float = 0.0f,
    var preview: ByteArray? = null,
    var createDate: String? = null,
    var modificationDate: String? = null,
    var createdBy: String? = null,
    var isSync: Boolean = false // Default to false
) {

    // Convert Label object to ContentValues for inserting or updating SQLite table
    fun toContentValues(): ContentValues {
        val values = ContentValues()
        // Leaving label_id out when null means an insert does not write that column at all.
        labelId?.let { values.put("label_id", it) } // Only include if not null
        values.put("label_code", labelCode)
        values.put("label_name", labelName)
        values.put("width", width)
        values.put("height", height)
        values.put("preview", preview)
        values.put("create_date", createDate)
        values.put("modification_date", modificationDate)
        values.put("created_by", createdBy)
        values.put("is_sync", if (isSync) 1 else 0) // Store as 1 for true, 0 for false
        return values
    }

    // Insert the Label object into the SQLite database
    fun insertLabel(database: SQLiteDatabase): Long {
        Log.e("insertLabel", "${this.toContentValues()}")
        return database.insert("label", null, this.toContentValues())
    }

    // Update an existing Label object in the SQLite database
    fun updateLabel(database: SQLiteDatabase, whereClause: String, whereArgs: Array<String>): Int {
        // Every column is rewritten on the matching rows, including label_id whenever it is set.
        return database.update("label", this.toContentValues(), whereClause, whereArgs)
    }

    companion object {

        // Function to parse a Cursor object into a Label object
        fun fromCursor(cursor: Cursor): Label {
            // A NULL label_id reads as 0 rather than null, and any is_sync value other than 1
            // reads as false. A NULL label_code or label_name throws, as does a missing column.
            return Label(
                labelId = cursor.getInt(cursor.getColumnIndexOrThrow("label_id")), // Get label_id as Int
                labelCode = cursor.getString(cursor.getColumnIndexOrThrow("label_code")), // Get label_code as String
                labelName = cursor.getString(cursor.getColumnIndexOrThrow("label_name")),
                width = cursor.getFloat(cursor.getColumnIndexOrThrow("width")), // Get width as Float
                height = cursor.getFloat(cursor.getColumnIndexOrThrow("height")), // Get height as Float
                preview = cursor.getBlob(cursor.getColumnIndexOrThrow("preview")), // Get preview as ByteArray (BLOB)
                createDate = cursor.getString(cursor.getColumnIndexOrThrow("create_date")), // Get create_date as String
                modificationDate = cursor.getString(cursor.getColumnIndexOrThrow("modification_date")), // Get modification_date as String
                createdBy = cursor.getString(cursor.getColumnIndexOrThrow("created_by")), // Get created_by as String
                isSync = cursor.getInt(cursor.getColumnIndexOrThrow("is_sync")) == 1 // Get is_sync and cast to Boolean
            )
        }

        // Function to get all labels from the database
        fun getAllLabels(database: SQLiteDatabase): List<Label> {
            val labels = mutableListOf<Label>()
            // Loads every row into memory at once, preview blobs included; an empty table gives an
            // empty list.
            val cursor = database.rawQuery("SELECT * FROM label", null)

            if (cursor.moveToFirst()) {
                do {
                    val label = fromCursor(cursor)
                    labels.add(label)
                } while (cursor.moveToNext())
            }

            cursor.close()
            return labels
        }

        // Function to get a single label based on a where clause
        fun getLabel(database: SQLiteDatabase, whereClause: String): Label? {
            // whereClause is inserted as raw SQL after the table name, so it must carry its own
            // WHERE, for example "WHERE label_id = 3". Only the first matching row is returned.
            val cursor = database.rawQuery("SELECT * FROM label $whereClause", null)
            val label = if (cursor.moveToFirst()) fromCursor(cursor) else null
            cursor.close()

            return label
        }
    }
}
