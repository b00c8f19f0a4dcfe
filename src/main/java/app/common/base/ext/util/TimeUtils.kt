/*
 * Formats server timestamps as readable local date-time text.
 */
package app.common.base.ext.util

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object TimeUtils {
    /**
     * Date text "yyyy-MM-dd HH:mm:ss" in the device time zone. The server sends Unix time in
     * seconds; a value already in milliseconds (13 digits) is used as it is.
     */
    fun formatTime(timestamp: Long): String {
        // Values below 10^11 are taken as seconds, so 1_700_000_000 becomes 1_700_000_000_000 ms.
        val millis = if (timestamp < 100_000_000_000L) timestamp * 1000 else timestamp
        // A new formatter is made on each call, so no SimpleDateFormat is shared between threads.
        return SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(Date(millis))
    }
}
