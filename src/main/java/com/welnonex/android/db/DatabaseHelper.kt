/*
 * Opens the local SQLite file holding one sites table, created on first open and dropped and
 * rebuilt whenever the schema version rises.
 */
package com.welnonex.android.db

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/** The local database: one instance for the running application. */
class DatabaseHelper private constructor(private val appContext: Context) :
    SQLiteOpenHelper(appContext, "welnonex.db", null, 1) {
    companion object {
        private var instance: DatabaseHelper? = null

        @Synchronized
        fun getInstance(context: Context): DatabaseHelper {
            val appContext = context.applicationContext
            // Reuses the instance while the application context is the same object, otherwise
            // replaces it; @Synchronized stops two threads from each building one.
            return instance?.takeIf { it.appContext === appContext } ?: DatabaseHelper(appContext).also { instance = it }
        }
    }

    override fun onCreate(db: SQLiteDatabase) {
        // data holds the whole Site as JSON; name is a column of its own so that queries can sort
        // by it.
        db.execSQL("CREATE TABLE sites (id INTEGER PRIMARY KEY, name TEXT, data TEXT NOT NULL)")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // Stored sites are lost on upgrade and come back from the server at the next login.
        db.execSQL("DROP TABLE IF EXISTS sites")
        onCreate(db)
    }
}
