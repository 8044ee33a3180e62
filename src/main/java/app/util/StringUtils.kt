/*
 * Gathers small helpers that join strings with + or StringBuilder, read a Cursor column with a
 * fallback, rescale a float linearly and log a fragment. Helpers that return a builder let callers
 * keep appending, as CallAdapter does after concatPair.
 */
package app.util

import android.database.Cursor
import android.util.JsonReader
import android.util.Log
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import g.c.a.c.b.b
import kotlin.jvm.internal.Ref

object StringUtils {
    fun joinThree(s1:String, s2:String, s3:String) = s1 + s2 + s3

    fun concatFragment(base:String, fr: Fragment, string: String) = base + fr + string

    fun concatInt(base:String, int: Int) = base + int

    fun concatStrings(s1:String, s2:String) = s1 + s2

    /**
     * Appends to the caller's builder, so base itself grows before its text is returned.
     */
    fun appendTwo(base: StringBuilder, string1: String, string2: String) = base.append(string1).append(string2).toString()

    fun startBuilder(text: String): StringBuilder = StringBuilder().append(text)

    fun concatPair(s1: String, s2: String) = StringBuilder().append(s1).append(s2)

    fun appendViewInfo(view: RecyclerView, base: StringBuilder) = base.append(view.viewInfo()).toString()

    fun concatTriple(s1: String, s2: String, s3: String) = StringBuilder().append(s1).append(s2).append(s3)

    fun readName(input: JsonReader): String = input.nextName()

    fun createObjectRef(value: Any?): Ref.ObjectRef<Any?> {
        b.E0(value)
        return Ref.ObjectRef<Any?>()
    }

    fun createIntRef(value: Any?): Ref.IntRef {
        b.E0(value)
        return Ref.IntRef()
    }

    /**
     * Returns default when the column is absent (index below zero) or null in the current row; the
     * cursor must already sit on a row.
     */
    fun Cursor.getStringColumn(column: String, default: String): String =
            this.getColumnIndex(column).let { if (it < 0 || this.isNull(it)) default else this.getString(it) }

    /**
     * Shifts by shift, scales by scale, then offsets by offset, e.g. (5 - 1) * 2 + 3 = 11.
     */
    fun lerp(value: Float, shift: Float, scale: Float, offset: Float): Float {
        return (value - shift) * scale + offset
    }

    fun logFragment(base: StringBuilder, fr: Fragment, tag: String) {
        // base is changed in place: the fragment's string form is appended before the whole text
        // is logged under tag.
        base.append(fr)
        Log.d(tag, base.toString())
    }
}
