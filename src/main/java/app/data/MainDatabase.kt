/*
 * Defines the mainDB table that JsonClass refills from JSON. Any version change drops the table
 * and recreates it. The companion keeps one shared helper in instance, and an updating flag that
 * JsonClass sets while an import runs and checks before starting another.
 */
package app.data

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

class MainDatabase(context: Context) : SQLiteOpenHelper(context, "mainDB", null, 1) {

    override fun onCreate(db: SQLiteDatabase?) {
        db?.execSQL(CREATE_TABLE)
    }

    override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
        db!!.execSQL("DROP TABLE IF EXISTS $TABLE_NAME")
        onCreate(db)
    }

    companion object {
        private const val TABLE_NAME = "mainDB"
        private const val CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + "(" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "timestamp INTEGER," +
                "phone INTEGER," +
                "company TEXT," +
                "type INTEGER," +
                "type_data INTEGER" +
                ")"
        var instance: MainDatabase? = null
        var updating: Boolean = false
    }
}
