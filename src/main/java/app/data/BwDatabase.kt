/*
 * Keeps a black-and-white list of phone numbers in the bwDB table and reads it back by type.
 * insertBw writes a row and then retags the matching rows in RecentCallsDatabase, so both tables
 * reflect the new entry. getItemsByType returns the newest rows of one type. Any schema version
 * change drops the table and recreates it empty.
 */
package app.data

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteException
import android.database.sqlite.SQLiteOpenHelper

class BwDatabase(context: Context) : SQLiteOpenHelper(context, "bwDB", null, 2) {

    override fun onCreate(db: SQLiteDatabase?) {
        db?.execSQL(CREATE_TABLE)
    }

    /**
     * Runs on any version change, so raising the version number passed to the constructor erases
     * every stored entry.
     */
    override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
        db!!.execSQL("DROP TABLE IF EXISTS $TABLE_NAME")
        onCreate(db)
    }

    //Добавление в чёрно-белый список. Одновременно изменяет статус в базе последних звонков
    fun insertBw(bw: BwItem, context: Context): Boolean {
        val db = this.writableDatabase
        val values = ContentValues()
        values.put("phone", bw.phone)
        values.put("type", bw.type)
        values.put("name", bw.name)
        values.put("comment", bw.comment)
        db.insert(TABLE_NAME, null, values)
        db.close()
        //Изменение в базе последних звонков
        val rdb = RecentCallsDatabase(context)
        val phone = PhoneRecord(bw.phone, "", "", "", "")

        // Type 1 tags recent calls with type "1" and type data "1091". Any other type, for example
        // 2, gives "5" and "5091". The list name becomes the company unless it is empty, in which
        // case updatePhoneRecord keeps the stored company.
        if (bw.type == 1) {
            phone.company = bw.name
            phone.type = "1"
            phone.typeData = "1091"
        } else {
            phone.company = bw.name
            phone.type = "5"
            phone.typeData = "5091"
        }
        rdb.updatePhoneRecord(phone)
        rdb.close()
        return true
    }

    fun getItemsByType(type: Int): MutableList<BwItem> {
        val bwClass = mutableListOf<BwItem>()
        // Returns at most 200 rows, highest id first. The comment column is not read, so each
        // returned item has a null comment.
        val selectQuery = "SELECT  * FROM $TABLE_NAME WHERE type = $type ORDER BY id DESC LIMIT 200"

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
                val type1 = cursor.getInt(cursor.getColumnIndex("type"))
                val name = cursor.getString(cursor.getColumnIndex("name"))
                val bw = BwItem(
                        phone,
                        type1,
                        name
                )
                bwClass.add(bw)
            } while (cursor.moveToNext())
        }
        cursor.close()
        // return item list
        return bwClass
    }

    companion object {
        private const val TABLE_NAME = "bwDB"
        private const val CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + "(" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "phone TEXT," +
                "type INTEGER," +
                "name TEXT," +
                "comment TEXT" +
                ")"
    }
}
