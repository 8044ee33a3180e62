/*
 * Drives the personal-list screens end to end: BlackList, addBWActivity, the row popup menu, the
 * notification receiver, and call screening through TestHost.screen. Entries go in through the
 * real forms or through BwDatabase. The tests then check the stored rows, the rows shown, and what
 * the next screened call gets. A list screen reads the database only in onResume, so the tests
 * pause and resume it after each change.
 */
package callfilter.app

import android.app.NotificationManager
import android.content.ClipboardManager
import android.content.Intent
import android.view.View
import android.widget.EditText
import app.data.BwDatabase
import app.data.BwItem
import app.ui.bwlist.BwViewHolder
import callfilter.app.TestHost.app
import callfilter.app.TestHost.pickPopupItem
import callfilter.app.TestHost.screen
import callfilter.app.receivers.AddBWfromNotification
import callfilter.app.ui.bwlist.addBWActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class BlackListTest {
    /**
     * The "type" extra picks the list: 1 is black, 2 is white.
     */
    private fun openList(type: Int) =
        Robolectric.buildActivity(BlackList::class.java, Intent(app, BlackList::class.java).putExtra("type", type)).setup()

    private fun rows(list: BlackList) = TestHost.rows(list.findViewById(R.id.bwList)).map { it as BwViewHolder }

    /** Follows the list's add button into addBWActivity, types the entry and saves it. */
    private fun add(list: BlackList, phone: String, name: String): addBWActivity {
        list.findViewById<View>(R.id.addButton).performClick()
        // The form is built from the intent the add button started, so the "type" extra travels as
        // it does in the app.
        val form = Robolectric.buildActivity(addBWActivity::class.java, shadowOf(list).nextStartedActivity).setup().get()
        form.findViewById<EditText>(R.id.editPhone).setText(phone)
        form.findViewById<EditText>(R.id.editName).setText(name)
        form.findViewById<View>(R.id.saveButton).performClick()
        return form
    }

    /** Opens an entry's popup menu by the click and picks an item of bl_list_menu. */
    private fun pick(click: View, position: Int) {
        click.performClick()
        // pickPopupItem returns 2 for this menu, which checks that the bl_list_menu popup was the
        // one opened.
        assertEquals(2, pickPopupItem(position))
    }

    @Test
    fun addedNumbersDecideTheNextCall() {
        val blackScreen = openList(1)
        val black = blackScreen.get()
        assertEquals("Черный список", black.title)
        // Saving a valid number closes the form.
        assertTrue(add(black, "8 999 123-45-67", "Спамер").isFinishing)
        val white = openList(2).get()
        add(white, "8 999 765-43-21", "")
        // Reloads the rows, as happens after returning from the form.
        blackScreen.pause().resume() // back from the form
        // The typed "8 999 123-45-67" is shown as "+79991234567", and the white-list entry does
        // not appear on this screen.
        assertEquals(listOf("+79991234567" to "Спамер"), rows(black).map { it.phoneView!!.text.toString() to it.nameView!!.text.toString() })

        // A call typed in national form still matches the stored E.164 entry and is rejected.
        val blocked = screen("89991234567")!!
        assertTrue(blocked.disallowCall && blocked.rejectCall)
        // The white-listed number is let through.
        assertFalse(screen("+79997654321")!!.disallowCall)
    }

    @Test
    fun emptyPhoneSavesNothing() {
        val form = add(openList(1).get(), " ", "Никто")
        // A blank number keeps the form open, and the database stays empty.
        assertFalse(form.isFinishing)
        assertEquals("Введите номер телефона", ShadowToast.getTextOfLatestToast())
        assertEquals(0, BwDatabase(app).getItemsByType(1).size)
    }

    @Test
    fun rowMenuEditsAndDeletesAndLongPressCopies() {
        BwDatabase(app).insertBw(BwItem("+79991234567", 1, "Спамер"), app)
        BwDatabase(app).insertBw(BwItem("+79990000001", 1, ""), app)
        val screen = openList(1)
        val list = screen.get()
        // An empty name shows the placeholder text.
        assertEquals("(имя не задано)", rows(list)[0].nameView!!.text.toString())
        val row = rows(list)[1]
        assertTrue(row.itemView.performLongClick())
        assertEquals("+79991234567", (app.getSystemService(ClipboardManager::class.java)).primaryClip!!.getItemAt(0).text.toString())

        // Menu item 0 opens the edit form with the entry's data.
        pick(row.menuButton!!, 0) // edit
        val edit = shadowOf(list).nextStartedActivity
        val form = Robolectric.buildActivity(addBWActivity::class.java, edit).setup().get()
        assertEquals("+79991234567", form.findViewById<EditText>(R.id.editPhone).text.toString())
        form.findViewById<EditText>(R.id.editPhone).setText("89991234568")
        form.findViewById<View>(R.id.saveButton).performClick()
        // The edit replaced the old number and kept the name, and the other entry is untouched.
        assertEquals(listOf("+79991234568" to "Спамер", "+79990000001" to ""), BwDatabase(app).getItemsByType(1).map { it.phone to it.name })

        screen.pause().resume()
        // After the reload, row 1 is the nameless entry, as the remaining phone shows; menu item 1
        // deletes it.
        pick(rows(list)[1].itemView, 1) // delete
        assertEquals(listOf("+79991234568"), BwDatabase(app).getItemsByType(1).map { it.phone })
    }

    @Test
    fun notificationActionWhiteListsTheNumber() {
        // Screening an unknown number posts notification 33, which asks whether to block the
        // number.
        screen("89995556677")
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        val action = notifications.getNotification(33)!!.actions[1].actionIntent
        // The action's saved intent is delivered straight to the receiver.
        shadowOf(action).savedIntent.let { AddBWfromNotification().onReceive(app, it) }
        assertEquals(null, notifications.getNotification(33))
        // The number is stored on the white list in E.164 form.
        assertEquals(listOf("+79995556677"), BwDatabase(app).getItemsByType(2).map { it.phone })
        // Once white-listed, the same number is no longer disallowed.
        assertFalse(screen("89995556677")!!.disallowCall)
    }
}
