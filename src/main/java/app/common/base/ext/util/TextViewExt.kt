/*
 * An extension helper for the compound drawables of a TextView.
 */
package app.common.base.ext.util

import android.widget.TextView
import androidx.annotation.DrawableRes

/**
 * Puts the drawable at the start of the text (left in LTR layouts), at its own size, and clears
 * the other compound drawables.
 */
fun TextView.setStartDrawable(@DrawableRes resId: Int) {
    // The relative variant, so in RTL layouts the drawable sits on the right.
    setCompoundDrawablesRelativeWithIntrinsicBounds(resId, 0, 0, 0)
}
