// Stand-in for the outside Umeng analytics SDK, not the real one: its artifacts are not on Maven
// Central (the only registry this build reaches). Instead of uploading, it counts each event in
// memory and writes it to logcat when UMConfigure.setLogEnabled(true) was called.
package com.umeng.analytics

import android.content.Context
import android.util.Log
import com.umeng.commonsdk.UMConfigure

object MobclickAgent {
    private const val TAG = "MobclickAgent"

    enum class PageMode { AUTO, MANUAL, LEGACY_AUTO, LEGACY_MANUAL }

    private var pageMode = PageMode.AUTO

    /**
     * How often each event id (with its label, if any) was reported in this process.
     */
    private val counts = LinkedHashMap<String, Int>()

    @JvmStatic
    fun setPageCollectionMode(mode: PageMode) {
        pageMode = mode
    }

    @JvmStatic
    fun onEvent(context: Context, eventId: String) = record(eventId)

    @JvmStatic
    fun onEvent(context: Context, eventId: String, label: String?) =
        record(if (label.isNullOrEmpty()) eventId else "$eventId:$label")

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

    private fun record(key: String) {
        synchronized(counts) {
            counts[key] = (counts[key] ?: 0) + 1
        }
        log("onEvent $key")
    }

    private fun log(msg: String) {
        if (UMConfigure.logEnabled) Log.d(TAG, msg)
    }
}
