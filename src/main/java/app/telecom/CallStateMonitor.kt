/*
 * Follows at most one telecom call and republishes its state codes through a BehaviorSubject, so
 * new subscribers first get the latest state.
 */
package app.telecom

import android.telecom.Call
import io.reactivex.subjects.BehaviorSubject

object CallStateMonitor {
    private val callback = object : Call.Callback() {
        override fun onStateChanged(call: Call, newState: Int) = stateSubject.onNext(newState)
    }
    private var currentCall: Call? = null

    val stateSubject: BehaviorSubject<Int> = BehaviorSubject.create()

    fun setCurrentCall(call: Call?) {
        // Detach the old call first so it stops pushing states here.
        currentCall?.unregisterCallback(callback)
        call?.run {
            registerCallback(callback)
            stateSubject.onNext(call.state)
        }
        currentCall = call
    }
}
