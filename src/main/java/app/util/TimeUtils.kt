/*
 * Formats second counts as countdown text; Locale.US keeps the digits ASCII whatever the device
 * language.
 */
package app.util

import java.util.Locale

object TimeUtils {
    /**
     * Countdown text for a number of seconds: "mm:ss", e.g. 125 gives "02:05"; minutes are not
     * capped at 59, so 3725 gives "62:05".
     */
    fun formatTime(seconds: Long): String =
        String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60)
}
