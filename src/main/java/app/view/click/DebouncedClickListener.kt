/*
 * Throttles clicks and can also fire a trailing callback: each click with isLastClick true
 * reschedules onLastClick on the main looper, so it runs once after clicks pause for
 * lastRepeatTime.
 */
package app.view.click

import android.os.Handler
import android.os.Looper
import android.view.View

abstract class DebouncedClickListener(
    private var repeatTime: Long? = null,
    private var lastRepeatTime: Long? = null,
    private val isLastClick: Boolean? = null,
) : View.OnClickListener {
    private var lastClickTime: Long = 0
    private var handler: Handler? = null
    private var pendingRunnable: Runnable? = null
    override fun onClick(v: View) {
        val now = System.currentTimeMillis()
        if (repeatTime == null) {
            repeatTime = defaultInterval
        }

        if (isLastClick == true) {
            // 初始化延迟执行的 Runnable
            if (handler == null) {
                handler = Handler(Looper.getMainLooper())
                // Created only once, so onLastClick always receives the view from the first click.
                pendingRunnable = Runnable { onLastClick(v) }
            }
            // 移除之前的 Runnable 并重新调度新的回调
            handler!!.removeCallbacks(pendingRunnable!!)
            handler!!.postDelayed(pendingRunnable!!, lastRepeatTime ?: defaultInterval)
        }

        // Accepts only clicks more than repeatTime after the last accepted one: with 500, clicks
        // at 1000 and 1300 ms give one onSingleClick.
        if (now - lastClickTime > repeatTime!!) {
            lastClickTime = now
            onSingleClick(v)
        }
    }

    abstract fun onSingleClick(v: View)
    open fun onLastClick(v: View) {
        // 默认空实现，子类需要时可重写此方法处理最后一次点击状态
    }
}
