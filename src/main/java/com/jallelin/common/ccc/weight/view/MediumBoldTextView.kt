/*
 * Only onDraw changes, setting the shared text paint just before the normal draw.
 */
package com.jallelin.common.ccc.weight.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * A TextView whose glyphs are drawn with a thin outline as well as filled, so the text looks
 * medium-bold (between normal and Typeface.BOLD). The outline scales with the text size.
 */
class MediumBoldTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.textViewStyle
) : AppCompatTextView(context, attrs, defStyleAttr) {

    override fun onDraw(canvas: Canvas) {
        paint.style = Paint.Style.FILL_AND_STROKE
        // The stroke is recomputed on every draw so it follows text size changes: 40 px text gets
        // a 1 px stroke, which widens each glyph by half a pixel on each side.
        paint.strokeWidth = textSize * STROKE_RATIO
        super.onDraw(canvas)
    }

    private companion object {
        const val STROKE_RATIO = 0.025f
    }
}
