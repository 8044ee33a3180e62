/*
 * Imports a JSON array of phone entries from a file into mainDB, replacing the whole table. The
 * shared MainDatabase instance and its updating flag guard the run. The flag is set before the
 * table is dropped and recreated, then all entries are inserted in one transaction, and the row
 * count and import time go to the Main preferences. The flag is cleared on success, on a locked
 * database and on a failing entry.
 */
package callfilter.app.utils

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabaseLockedException
import app.data.MainDatabase
import app.data.PhoneEntry
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import java.io.File
import java.io.FileInputStream
import java.io.InputStream
import java.io.InputStreamReader
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class JsonClass(private val context: Context) {
    /**
     * The uri is opened as a plain file path. The file must start with a JSON array, or beginArray
     * throws before the flag is touched.
     */
    fun importPhoneJson(uri: String) {
        val readJsonStream: InputStream = FileInputStream(File(uri))
        val reader = JsonReader(InputStreamReader(readJsonStream, "UTF-8"))
        reader.beginArray()
        if (MainDatabase.instance == null) MainDatabase.instance = MainDatabase(context)
        val mainDatabase = MainDatabase.instance!!
        // Recreate the table; give up if another import is running or the database is locked
        try {
            if (MainDatabase.updating) {
                reader.close()
                return
            }
            MainDatabase.updating = true
            val db1 = mainDatabase.writableDatabase
            // The old rows are deleted here, before any entry is read, so an import that fails
            // later leaves the table empty.
            db1.execSQL("DROP TABLE IF EXISTS mainDB")
            mainDatabase.onCreate(db1)
            db1.close()
        } catch (e: SQLiteDatabaseLockedException) {
            reader.close()
            MainDatabase.updating = false
            return
        }
        val db = mainDatabase.writableDatabase
        val gson = GsonBuilder().create()
        val phoneType = object : TypeToken<PhoneEntry>() {}.type

        // All inserts share one transaction, so either every entry is stored or, after an
        // exception, none is.
        db.beginTransaction()
        try {
            while (reader.hasNext()) {
                val data: PhoneEntry = gson.fromJson(reader, phoneType)
                val cv = ContentValues()
                cv.put("timestamp", data.id)
                cv.put("phone", data.phone)
                cv.put("company", data.company)
                // The type is the first character of data, so data "1091" gives type "1". An empty
                // data string throws and ends the import.
                cv.put("type", data.data!!.first().toString())
                cv.put("type_data", data.data)
                db.insert("mainDB", null, cv)
            }
        } catch (e: Exception) {
            // A malformed entry, or one without data, ends the import: its rows roll back, and the
            // transaction, flag, database and reader are released before the error goes on.
            db.endTransaction()
            MainDatabase.updating = false
            db.close()
            reader.close()
            throw e
        }
        db.setTransactionSuccessful()
        db.endTransaction()
        val statement = mainDatabase.readableDatabase.compileStatement("select count(*) from mainDB;")
        val number = statement.simpleQueryForLong().toInt()
        val sPref = context.getSharedPreferences("Main", Context.MODE_PRIVATE)
        val editor = sPref.edit()
        editor.putInt("dbSize", number)

        editor.putString("dbUpdateDate", SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.getDefault()).format(Date()))
        editor.apply()
        // The flag is cleared here, or in the catch above when an entry fails.
        MainDatabase.updating = false
        db.close()
        reader.close()

    }
}
