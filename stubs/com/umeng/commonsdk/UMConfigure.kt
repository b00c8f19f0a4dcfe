// Stand-in for the outside Umeng common SDK, not the real one: its artifacts are not on Maven
// Central (the only registry this build reaches). It keeps the settings the app makes; the
// stand-in MobclickAgent reads the log switch from here.
package com.umeng.commonsdk

object UMConfigure {
    @Volatile
    internal var logEnabled = false
        private set

    @Volatile
    internal var processEvent = false
        private set

    /**
     * Turns the SDK's logcat output on or off.
     */
    @JvmStatic
    fun setLogEnabled(enabled: Boolean) {
        logEnabled = enabled
    }

    /**
     * Whether events from the app's secondary processes are counted too.
     */
    @JvmStatic
    fun setProcessEvent(enabled: Boolean) {
        processEvent = enabled
    }
}
