/*
 * Checks small helpers under Robolectric: version ordering, the lock-guarded lazy value, the
 * cursor column reader, the text watcher and the call-state monitor. Each test builds its own
 * objects and checks the results directly, with no shared setup.
 */
package app

import android.database.MatrixCursor
import android.telecom.Call
import android.telecom.InCallAdapter
import android.telecom.Phone
import android.widget.EditText
import android.widget.TextView
import app.telecom.CallStateMonitor
import app.telecom.TextChangeWatcher
import app.util.StringUtils.getStringColumn
import j.KotlinVersion
import j.SynchronizedLazyImpl
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter

@RunWith(RobolectricTestRunner::class)
class HelpersTest {
    @Test
    fun versionsCheckRangeAndOrder() {
        assertThrows(IllegalArgumentException::class.java) { KotlinVersion(1, 256, 0) }
        // Negative parts are rejected too, not only parts above 255.
        assertThrows(IllegalArgumentException::class.java) { KotlinVersion(-1, 0, 0) }
        // The sort must compare the numbers in each part, not strings, so 1.10.0 lands after
        // 1.9.255.
        assertEquals(listOf("1.4.20", "1.9.255", "1.10.0", "2.0.0"),
            listOf(KotlinVersion(2, 0, 0), KotlinVersion(1, 10, 0), KotlinVersion.CURRENT, KotlinVersion(1, 9, 255)).sorted().map { it.toString() })
        assertEquals(KotlinVersion(1, 4, 20), KotlinVersion.CURRENT)
    }

    @Test
    fun lazyValueIsComputedOnce() {
        var runs = 0
        val value = SynchronizedLazyImpl({ ++runs })
        // Calling toString must not run the initializer.
        assertEquals("Lazy value not initialized yet.", value.toString())
        assertEquals(1, value.value())
        assertEquals(1, value.value())
        assertEquals("1", value.toString())
        // Two value() calls and one toString ran the initializer only once.
        assertEquals(1, runs)
    }

    @Test
    fun missingOrNullColumnGivesTheDefault() {
        // The company cell is null and the cursor has no date column; both must give the default.
        val cursor = MatrixCursor(arrayOf("phone", "company")).apply { addRow(arrayOf("+79991234567", null)); moveToFirst() }
        assertEquals("+79991234567", cursor.getStringColumn("phone", "-"))
        assertEquals("-", cursor.getStringColumn("company", "-"))
        assertEquals("-", cursor.getStringColumn("date", "-"))
    }

    @Test
    fun textWatcherReportsTheWholeText() {
        val reported = mutableListOf<String>()
        val field = EditText(RuntimeEnvironment.getApplication())
        field.addTextChangedListener(object : TextChangeWatcher(field) {
            override fun onTextValueChanged(textView: TextView, value: String) {
                reported += value
            }
        })
        field.setText("+7999")
        // After append, the watcher reports the whole text, not just the added part.
        field.append("123")
        assertEquals(listOf("+7999", "+7999123"), reported)
    }

    @Test
    fun callStateMonitorEmitsTheCurrentCallsState() {
        val states = CallStateMonitor.stateSubject.test()
        // Call is built by reflection with a null Phone and a null adapter, because only its state
        // is used.
        val call = ReflectionHelpers.callConstructor(Call::class.java, ClassParameter.from(Phone::class.java, null),
            ClassParameter.from(String::class.java, "call-1"), ClassParameter.from(InCallAdapter::class.java, null),
            ClassParameter.from(String::class.java, "callfilter.app"), ClassParameter.from(Int::class.javaPrimitiveType, 35))
        shadowOf(call).setState(Call.STATE_RINGING)
        // Making the call current emits its state, RINGING, at once.
        CallStateMonitor.setCurrentCall(call)
        shadowOf(call).triggerStateChanged(Call.STATE_ACTIVE)
        CallStateMonitor.setCurrentCall(null)
        shadowOf(call).triggerStateChanged(Call.STATE_DISCONNECTED) // no longer the current call
        // DISCONNECTED is absent because the call had stopped being current, so the last value
        // stays ACTIVE.
        assertEquals(listOf(Call.STATE_RINGING, Call.STATE_ACTIVE), states.values())
        assertTrue(CallStateMonitor.stateSubject.value == Call.STATE_ACTIVE)
    }
}
