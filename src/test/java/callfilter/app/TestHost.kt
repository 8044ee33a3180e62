package callfilter.app

import android.app.Application
import android.app.job.JobParameters
import android.net.Network
import android.net.Uri
import android.os.Bundle
import android.os.IBinder
import android.os.Looper
import android.os.PersistableBundle
import android.content.ClipData
import android.telecom.Call
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import androidx.recyclerview.widget.RecyclerView
import android.telecom.CallScreeningService
import callfilter.app.services.ScreeningService
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.CallDetailsBuilder
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter

/**
 * The host's part in tests: what the system does to hand a call, a job or a wait to the app.
 */
object TestHost {
    /**
     * Robolectric gives each test a new application object.
     */
    val app: Application get() = RuntimeEnvironment.getApplication()

    /** Hands an incoming call from the number to ScreeningService, as the telecom system does. */
    fun screen(number: String?): CallScreeningService.CallResponse? {
        // The service is only created, not bound; the call goes straight to onScreenCall.
        val service = Robolectric.buildService(ScreeningService::class.java).create().get()
        // A null number gives a null handle, as for a hidden caller.
        val details = CallDetailsBuilder.newBuilder()
            .setHandle(number?.let { Uri.fromParts("tel", it, null) })
            .setCallDirection(Call.Details.DIRECTION_INCOMING)
            .build()
        service.onScreenCall(details)
        // Null when the service has not responded to the call.
        return shadowOf(service).lastRespondToCallInput.map { it.callResponse }.orElse(null)
    }

    /** The parameters that the job scheduler gives a job. */
    fun jobParameters(id: Int, extras: PersistableBundle): JobParameters = ReflectionHelpers.callConstructor(JobParameters::class.java,
        ClassParameter.from(IBinder::class.java, null), ClassParameter.from(String::class.java, null),
        ClassParameter.from(Int::class.javaPrimitiveType, id), ClassParameter.from(PersistableBundle::class.java, extras),
        ClassParameter.from(Bundle::class.java, Bundle()), ClassParameter.from(ClipData::class.java, null),
        ClassParameter.from(Int::class.javaPrimitiveType, 0), ClassParameter.from(Boolean::class.javaPrimitiveType, false),
        ClassParameter.from(Boolean::class.javaPrimitiveType, false), ClassParameter.from(Boolean::class.javaPrimitiveType, false),
        ClassParameter.from(Array<Uri>::class.java, null), ClassParameter.from(Array<String>::class.java, null),
        ClassParameter.from(Network::class.java, null))

    /** Lays the list out on a phone-sized screen and gives its rows. */
    fun rows(list: RecyclerView): List<RecyclerView.ViewHolder> {
        // A RecyclerView makes view holders only when it is laid out; this lays it out at 480 by
        // 800 px.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 480, 800)
        // Rows below the 800 px have no holder, so the !! throws there; lists must fit on the
        // screen.
        return (0 until list.adapter!!.itemCount).map { list.findViewHolderForAdapterPosition(it)!! }
    }

    /** Picks the item at position of the popup menu on the screen; gives how many items it has. */
    fun pickPopupItem(position: Int): Int {
        val popup = shadowOf(app).latestPopupWindow
        // Fails at once when the click before did not open a popup.
        check(popup.isShowing)
        // The menu's list is either the content view itself or that view's first child.
        val items = popup.contentView.let { it as? ListView ?: (it as ViewGroup).getChildAt(0) as ListView }
        items.performItemClick(null, position, 0)
        // Runs what the click posted, such as the menu's listener starting an activity.
        shadowOf(Looper.getMainLooper()).idle()
        return items.adapter.count
    }

    /** Runs the main looper until the condition holds (work done on other threads posts back to it). */
    fun waitFor(condition: () -> Boolean) {
        // Gives up after 10 s of wall time with "timed out".
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            // A real sleep, since the awaited work runs on other threads, not on the paused
            // looper.
            Thread.sleep(20)
        }
    }
}
