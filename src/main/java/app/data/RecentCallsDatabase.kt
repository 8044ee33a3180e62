/*
 * Stores recent calls in the RecentCalls table, which also names the database file. getRecentCalls
 * returns up to 200 visible rows, newest first, as PhoneRecord objects. updatePhoneRecord rewrites
 * the company and type fields of every row for one phone number, as insertBw in BwDatabase does
 * after adding a list entry. Any version change drops the table and recreates it empty.
 */
package app.data

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteException
import android.database.sqlite.SQLiteOpenHelper

class RecentCallsDatabase(context: Context) : SQLiteOpenHelper(context, TABLE_NAME, null, 4) {

    override fun onCreate(db: SQLiteDatabase?) {
        db?.execSQL(CREATE_TABLE)
    }

    override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
        db!!.execSQL("DROP TABLE IF EXISTS $TABLE_NAME")
        onCreate(db)
    }


    /**
     * Returns the number of rows changed, which is zero when no call has that phone. An empty
     * company is left out of the update, so the stored company stays, while type and type data are
     * always overwritten. The writable database stays open until the caller closes this helper.
     */
    fun updatePhoneRecord(phoneData: PhoneRecord): Int {
        // updating row

        val values = ContentValues()
        if (phoneData.company != "") {
            values.put("company", phoneData.company)
        }
        values.put("type", phoneData.type)
        values.put("type_data", phoneData.typeData)

        // updating row
        return this.writableDatabase.update(TABLE_NAME, values, "phone=?", arrayOf(phoneData.phone))
    }

    fun getRecentCalls(): MutableList<PhoneRecord> {
        val phoneList = mutableListOf<PhoneRecord>()
        // Only rows whose is_hide equals 0 are listed. A NULL is_hide does not match, so those
        // rows are left out too.
        val selectQuery = "SELECT  * FROM $TABLE_NAME WHERE is_hide = 0 ORDER BY id DESC LIMIT 200"

        val db = this.readableDatabase
        val cursor: Cursor
        try {
            cursor = db.rawQuery(selectQuery, null)
        } catch (e: SQLiteException) {
            db.execSQL(selectQuery)
            return arrayListOf()
        }

        // looping through all rows
        // adding to list
        if (cursor.moveToFirst()) {
            do {
                val phone = cursor.getString(cursor.getColumnIndex("phone"))
                val date = cursor.getString(cursor.getColumnIndex("date"))
                // A NULL company becomes an empty string. The other columns are passed on as read,
                // and the INTEGER timestamp is read as text.
                val company = cursor.getString(cursor.getColumnIndex("company")) ?: ""
                val type = cursor.getString(cursor.getColumnIndex("type"))
                val typeData = cursor.getString(cursor.getColumnIndex("type_data"))
                val timestamp = cursor.getString(cursor.getColumnIndex("timestamp"))

                val phoneClass = PhoneRecord(
                        phone,
                        date,
                        company,
                        type,
                        typeData,
                        timestamp
                )
                phoneList.add(phoneClass)
            } while (cursor.moveToNext())
        }
        cursor.close()
        // return call list
        return phoneList
    }

    companion object {
        private const val TABLE_NAME = "RecentCalls"
        private const val CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + "(" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "phone TEXT," +
                "timestamp INTEGER," +
                "is_hide INTEGER," +
                "date TEXT," +
                "company TEXT," +
                "type TEXT," +
                "type_data TEXT" +
                ")"
    }
}
