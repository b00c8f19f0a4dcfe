package com.galmefen.encyclopedias.weight

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * 气泡红包
 */
class BallView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr)
