package com.welberen.callsdk.impl

import android.os.Looper
import com.welberen.callsdk.listener.CallEventCallback
import org.robolectric.Shadows.shadowOf

/** Records the call SDK's events, printing each, and waits for them while running the main looper. */
class EventRecorder : CallEventCallback {
    class Event(val event: Int, val sipCallId: String?, val data: ByteArray?, val state: Int) {
        override fun toString() =
            "event=$event state=$state sipCallId=$sipCallId data=${data?.toString(Charsets.UTF_8)}"
    }

    val events = mutableListOf<Event>()

    override fun onCallEvent(event: Int, sipCallId: String?, data: ByteArray?, state: Int) {
        val e = Event(event, sipCallId, data, state)
        println("onCallEvent: $e")
        events.add(e)
    }

    /** Runs the main looper until an event matches (returned) or [timeoutMs] passes (fails). */
    fun await(event: Int, state: Int, timeoutMs: Long = 10000): Event {
        if (!until(timeoutMs) { events.any { it.event == event && it.state == state } }) {
            throw AssertionError("no event $event state $state in $events")
        }
        return events.first { it.event == event && it.state == state }
    }

    /** Runs the main looper until [condition] holds (true) or [timeoutMs] passes (false). */
    fun until(timeoutMs: Long = 10000, condition: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return true
            if (System.currentTimeMillis() > end) return false
            Thread.sleep(20)
        }
    }

    /** Runs the main looper for [ms] milliseconds. */
    fun idleFor(ms: Long) {
        val end = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }
}
