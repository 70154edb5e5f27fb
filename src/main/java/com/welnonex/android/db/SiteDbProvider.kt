/*
 * Saves and reads the user's Site list in the sites table, each row holding the site as Gson JSON;
 * reads come back sorted by name.
 */
package com.welnonex.android.db

import android.content.ContentValues
import com.google.gson.Gson
import com.welnonex.android.api.dto.Site

/** The logged-in user's sites, each stored as its JSON. */
object SiteDbProvider {
    private val gson = Gson()

    fun saveSites(helper: DatabaseHelper, sites: List<Site>) {
        val db = helper.writableDatabase
        // Delete and inserts share one transaction: a throw ends it without
        // setTransactionSuccessful, so the old rows stay.
        db.beginTransaction()
        try {
            db.delete("sites", null, null)
            for (site in sites) {
                // A second site with an already inserted id makes insert return -1, and that row
                // is not stored.
                db.insert("sites", null, ContentValues().apply {
                    put("id", site.id)
                    put("name", site.name)
                    put("data", gson.toJson(site))
                })
            }
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }

    fun getSites(helper: DatabaseHelper): List<Site> = query(helper, null, null)

    fun getSite(helper: DatabaseHelper, id: Long): Site? = query(helper, "id = ?", arrayOf(id.toString())).firstOrNull()

    /**
     * Only the data column is read; generateSequence stops at the first false moveToNext, and use
     * closes the cursor.
     */
    private fun query(helper: DatabaseHelper, selection: String?, args: Array<String>?): List<Site> =
        helper.readableDatabase.query("sites", arrayOf("data"), selection, args, null, null, "name").use { cursor ->
            generateSequence { if (cursor.moveToNext()) gson.fromJson(cursor.getString(0), Site::class.java) else null }.toList()
        }
}
