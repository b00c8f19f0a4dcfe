/*
 * Keeps a mutable isEnabled switch that log checks on every call.
 */
package app.util

object LogUtil {
    val instance get() = this
    var isEnabled = true

    fun log(tag: String?, msg: String) {
        if (isEnabled) {
            // nothing is written
        }
    }
}
