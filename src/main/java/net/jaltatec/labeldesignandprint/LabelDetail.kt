/*
 * Maps rows of the label_detail table to LabelDetail objects and back. fromCursor turns the
 * current cursor row into an object, and both query helpers run a SELECT and pass each row they
 * keep through it. toContentValues is the write-side counterpart that insert and update share.
 * Column names in fromCursor and toContentValues must match each other and the table. isSelected
 * exists only in memory.
 */
package net.jaltatec.labeldesignandprint

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.util.Log

/**
 * labelDetailId stays null until a row is loaded, and that decides whether toContentValues writes
 * the id column. isSelected is neither read nor written, so it is always false after loading.
 */
data class LabelDetail(
    var labelDetailId: Int? = null,
    var componentId: String,
    var labelCode: String = "",
    var componentType: String,
    var value: String,
    var type: String = "",
    var width: Int = 0,
    var height: Int = 0,
    var offsetX: Float = 0f,
    var offsetY: Float = 0f,
    var leftB :Float = 0f,
    var topB: Float = 0f,
    var rightB: Float = 0f,
    var bottomB :Float = 0f,
    var rotation: String = "",
    var font: String = "default",
    var textSize: Int = 0,
    var isBold: Boolean = false,
    var isItalic: Boolean = false,
    var isColumnPaired: Boolean = false,
    var isSelected: Boolean = false  // Selection state property
) {

    companion object {

        /**
         * Reads the cursor's current row without moving it. getColumnIndexOrThrow throws if any
         * listed column is missing from the query result.
         */
        fun fromCursor(cursor: Cursor): LabelDetail {
            val labelDetailId = cursor.getInt(cursor.getColumnIndexOrThrow("label_detail_id"))
            val componentId = cursor.getString(cursor.getColumnIndexOrThrow("component_id"))
            val labelCode = cursor.getString(cursor.getColumnIndexOrThrow("label_code"))
            val componentType = cursor.getString(cursor.getColumnIndexOrThrow("component_type"))
            val value = cursor.getString(cursor.getColumnIndexOrThrow("value"))
            val type = cursor.getString(cursor.getColumnIndexOrThrow("type"))
            val width = cursor.getInt(cursor.getColumnIndexOrThrow("width"))
            val height = cursor.getInt(cursor.getColumnIndexOrThrow("height"))
            val offsetX = cursor.getFloat(cursor.getColumnIndexOrThrow("offset_x"))
            val offsetY = cursor.getFloat(cursor.getColumnIndexOrThrow("offset_y"))
            val leftB = cursor.getFloat(cursor.getColumnIndexOrThrow("left_b"))
            val topB = cursor.getFloat(cursor.getColumnIndexOrThrow("top_b"))
            val rightB = cursor.getFloat(cursor.getColumnIndexOrThrow("right_b"))
            val bottomB = cursor.getFloat(cursor.getColumnIndexOrThrow("bottom_b"))
            val rotation = cursor.getString(cursor.getColumnIndexOrThrow("rotation"))
            val font = cursor.getString(cursor.getColumnIndexOrThrow("font"))
            val textSize = cursor.getInt(cursor.getColumnIndexOrThrow("text_size"))
            // Only a stored 1 counts as true; 0, or another integer such as 2, reads as false,
            // matching the 1/0 written by toContentValues.
            val isBold = cursor.getInt(cursor.getColumnIndexOrThrow("is_bold")) == 1
            val isItalic = cursor.getInt(cursor.getColumnIndexOrThrow("is_italic")) == 1
            val isColumnPaired =
                cursor.getInt(cursor.getColumnIndexOrThrow("is_column_paired")) == 1

            return LabelDetail(
                labelDetailId = labelDetailId,
                componentId = componentId,
                labelCode = labelCode,
                componentType = componentType,
                value = value,
                type = type,
                width = width,
                height = height,
                offsetX = offsetX,
                offsetY = offsetY,
                leftB = leftB,
                topB = topB,
                rightB = rightB,
                bottomB = bottomB,
                rotation = rotation,
                font = font,
                textSize = textSize,
                isBold = isBold,
                isItalic = isItalic,
                isColumnPaired = isColumnPaired
            )
        }

        /**
         * whereClause is appended verbatim after the table name, so it must include its own WHERE
         * keyword or be empty to read every row. For example, "WHERE label_code = 'A1'" gives
         * SELECT * FROM label_detail WHERE label_code = 'A1'.
         */
        fun getAllLabelDetails(database: SQLiteDatabase, whereClause: String): List<LabelDetail> {
            val labelDetails = mutableListOf<LabelDetail>()
            val cursor = database.rawQuery("SELECT * FROM label_detail $whereClause", null)
            // moveToFirst is false for an empty result, so no rows give an empty list.
            if (cursor.moveToFirst()) {
                do {
                    labelDetails.add(fromCursor(cursor))
                } while (cursor.moveToNext())
            }
            cursor.close()
            return labelDetails
        }


        /**
         * Uses the same query form as getAllLabelDetails but maps only the first row; it returns
         * null when nothing matches.
         */
        fun getLabelDetail(database: SQLiteDatabase, whereClause: String): LabelDetail? {
            val cursor = database.rawQuery("SELECT * FROM label_detail $whereClause", null)
            var labelDetail: LabelDetail? = null
            if (cursor.moveToFirst()) {
                labelDetail = fromCursor(cursor)
            }
            cursor.close()
            return labelDetail
        }


    }

    fun toContentValues(): ContentValues {
        val contentValues = ContentValues()
        // When the id is null the column is left out, so on insert its value comes from the table
        // definition; when set, it is written, on update too.
        if (labelDetailId != null) {
            contentValues.put("label_detail_id", labelDetailId)
        }
        contentValues.put("component_id", componentId)
        contentValues.put("label_code", labelCode)
        contentValues.put("component_type", componentType)
        contentValues.put("value", value)
        contentValues.put("type", type)
        contentValues.put("width", width)
        contentValues.put("height", height)
        contentValues.put("offset_x", offsetX)
        contentValues.put("offset_y", offsetY)
        contentValues.put("left_b", leftB)
        contentValues.put("top_b", topB)
        contentValues.put("right_b", rightB)
        contentValues.put("bottom_b", bottomB)
        contentValues.put("rotation", rotation)
        contentValues.put("font", font)
        contentValues.put("text_size", textSize)
        contentValues.put("is_bold", if (isBold) 1 else 0)
        contentValues.put("is_italic", if (isItalic) 1 else 0)
        contentValues.put("is_column_paired", if (isColumnPaired) 1 else 0)
        return contentValues
    }

    /**
     * Returns the new row id, or -1 if the insert failed.
     */
    fun insertLabelDetail(database: SQLiteDatabase): Long {
        val values = toContentValues()
        Log.e("insertLabelDetail", values.toString())
        return database.insert("label_detail", null, values)
    }



    /**
     * Unlike the query helpers, whereClause here omits the WHERE keyword and fills ? placeholders
     * from whereArgs. Every persisted column is rewritten, and the result is the number of rows
     * changed.
     */
    fun updateLabelDetail(database: SQLiteDatabase, whereClause: String, whereArgs: Array<String>): Int {
        val values = toContentValues()
        return database.update("label_detail", values, whereClause, whereArgs)
    }

}
