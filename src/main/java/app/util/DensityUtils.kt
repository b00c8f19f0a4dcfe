/*
 * Converts dp to px with the system's display metrics rather than any Activity's, so a per-context
 * density override is not seen.
 */
package app.util

import android.content.res.Resources
import android.util.TypedValue

/**
 * dp to px with the screen density of the device (no Context needed).
 */
object DensityUtils {
    fun dp2px(dp: Float): Float =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().displayMetrics)

    /**
     * Rounded to the nearest whole pixel.
     */
    fun dpToPx(dp: Float): Int = (dp2px(dp) + 0.5f).toInt()
}
