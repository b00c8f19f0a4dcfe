// Stand-in for the outside Umeng analytics SDK, not the real one: its artifacts are not on Maven
// Central (the only registry this build reaches). Instead of uploading, it keeps each event in
// memory (counts per id, and the last 500 events with their parameters, see getEvents) and writes
// it to logcat when UMConfigure.setLogEnabled(true) was called.
package com.umeng.analytics

import android.content.Context
import android.util.Log
import com.umeng.commonsdk.UMConfigure

object MobclickAgent {
    private const val TAG = "MobclickAgent"
    private const val MAX_EVENTS = 500

    enum class PageMode { AUTO, MANUAL, LEGACY_AUTO, LEGACY_MANUAL }

    /** One reported event: its id and its parameters (a label is kept as "label"). */
    data class Event(val id: String, val params: Map<String, Any?>)

    private var pageMode = PageMode.AUTO

    @Volatile
    private var catchUncaughtExceptions = false

    /**
     * How often each event id (with its label, if any) was reported in this process.
     */
    private val counts = LinkedHashMap<String, Int>()

    /** The last [MAX_EVENTS] events, oldest first; guarded by [counts]. */
    private val recorded = ArrayList<Event>()

    /**
     * The mode is only stored here and never read; the real SDK uses it to choose automatic or
     * manual page tracking.
     */
    @JvmStatic
    fun setPageCollectionMode(mode: PageMode) {
        pageMode = mode
    }

    /** Whether the real SDK would also report crashes; kept as a setting only. */
    @JvmStatic
    fun setCatchUncaughtExceptions(enabled: Boolean) {
        catchUncaughtExceptions = enabled
    }

    @JvmStatic
    fun onEvent(context: Context, eventId: String) = record(eventId, eventId, null)

    @JvmStatic
    fun onEvent(context: Context, eventId: String, label: String?) =
        if (label.isNullOrEmpty()) record(eventId, eventId, null)
        else record("$eventId:$label", eventId, mapOf("label" to label))

    /** An event with string parameters. A null or empty id is ignored, as the real SDK does. */
    @JvmStatic
    fun onEvent(context: Context?, eventId: String?, params: Map<String, String>?) {
        if (!eventId.isNullOrEmpty()) record(eventId, eventId, params)
    }

    /** An event with parameters of any type. A null or empty id is ignored, as the real SDK does. */
    @JvmStatic
    fun onEventObject(context: Context?, eventId: String?, params: Map<String, Any?>?) {
        if (!eventId.isNullOrEmpty()) record(eventId, eventId, params)
    }

    /** The events reported so far (the last [MAX_EVENTS]), oldest first. */
    @JvmStatic
    fun getEvents(): List<Event> = synchronized(counts) { ArrayList(recorded) }

    /**
     * getEvents and clearEvents exist only in this stub, for reading recorded events back; the
     * real MobclickAgent offers no such calls.
     */
    @JvmStatic
    fun clearEvents() {
        synchronized(counts) { recorded.clear() }
    }

    /**
     * Called before the process is killed; the real SDK saves its data here, this one logs the
     * counts and forgets them.
     */
    @JvmStatic
    fun onKillProcess(context: Context) {
        synchronized(counts) {
            log("onKillProcess, events: $counts")
            counts.clear()
        }
    }

    private fun record(key: String, eventId: String, params: Map<String, *>?) {
        // Copied without reading the values, so maps whose values are not of the declared type
        // (a raw Map from Java) are kept as they are.
        val event = Event(eventId, if (params == null) emptyMap() else LinkedHashMap<String, Any?>(params))
        synchronized(counts) {
            counts[key] = (counts[key] ?: 0) + 1
            if (recorded.size >= MAX_EVENTS) recorded.removeAt(0)
            recorded.add(event)
        }
        log("onEvent $key ${event.params}")
    }

    private fun log(msg: String) {
        if (UMConfigure.logEnabled) Log.d(TAG, msg)
    }
}
