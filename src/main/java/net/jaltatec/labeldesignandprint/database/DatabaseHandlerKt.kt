@file:JvmName("DatabaseHandlerKt")

package net.jaltatec.labeldesignandprint.database

import android.os.Environment

internal const val DATABASE_NAME = "LabelsDB.db"
internal const val DATABASE_VERSION = 1

val DATABASE_FILE_PATH get() = Environment.getExternalStorageDirectory().toString() +
        "/Android/media/net.jaltatec.labeldesignandprint/DataBase"
