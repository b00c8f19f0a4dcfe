/*
 * Each call cancels any running count and starts a new one from the value kept in tag, which every
 * frame refreshes.
 */
package com.galmefen.encyclopedias.weight.view

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * 数字滚动显示的 TextView
 * tag 保存最后一次显示的数值（Float），下一次滚动从该值开始；tag 为空时从 0 开始。
 */
class NumChangeTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.textViewStyle
) : AppCompatTextView(context, attrs, defStyleAttr) {

    private var numAnimator: ValueAnimator? = null

    /**
     * 在约 1 秒内把数字从上次显示的值滚动到 value。
     * 每一帧都写入 text = String.format(format, 当前值)，例如 "%1$01.0f"、"%.2f"，
     * 所以动画进行中被外部改写的文字会在下一帧被覆盖。
     */
    fun showNumberWithAnimation(value: Number, format: String) {
        // Cancelling first lets a call made mid-animation continue from where the number stopped:
        // a run from 0 to 100 cut at 40, followed by a call with 50, counts from 40 to 50.
        numAnimator?.cancel()
        val from = (tag as? Float) ?: 0f
        numAnimator = ValueAnimator.ofFloat(from, value.toFloat()).apply {
            duration = 1000
            addUpdateListener {
                val current = it.animatedValue as Float
                this@NumChangeTextView.tag = current
                // The format must take one float, such as %.1f; a %d conversion throws on every
                // frame.
                this@NumChangeTextView.text = String.format(format, current)
            }
            start()
        }
    }
}
