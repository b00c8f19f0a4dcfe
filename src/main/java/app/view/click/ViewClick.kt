/*
 * Two View extensions install a DebouncedClickListener: one forwards to a SingleClickListener, the
 * other to lambdas, and enables the trailing callback only when a lastClick lambda is given.
 */
package app.view.click

import android.view.View

/**
 * 设置 View 的防抖点击监听器
 * @param singleClickListener 防抖点击回调接口
 * @param repeatTime 可选参数，防抖间隔（单位：毫秒），默认值为 500 毫秒
 * @param lastRepeatTime 可选参数，最后一次点击后的延迟回调时间，默认值为 500 毫秒
 * @param isLastClick 可选参数，是否启用最后一次点击状态回调，默认不启用
 */
@JvmOverloads
fun View.setOnSingleClickListener(
    singleClickListener: SingleClickListener,
    repeatTime: Long? = null,
    lastRepeatTime: Long? = null,
    isLastClick: Boolean? = null,
) {
    // isLastClick passes through unchanged, so the interface's onLastClick fires only when the
    // caller sets it true; null leaves it off.
    setOnClickListener(object : DebouncedClickListener(
        repeatTime = repeatTime,
        lastRepeatTime = lastRepeatTime,
        isLastClick = isLastClick
    ) {
        override fun onLastClick(v: View) {
            singleClickListener.onLastClick(v)
        }

        override fun onSingleClick(v: View) {
            singleClickListener.onSingleClick(v)
        }
    })
}

/**
 * 使用扩展函数设置防抖点击监听器
 * repeatTime为0表示无防抖逻辑，lastClick = null则表示无需回调最后一次的状态
 * 如lastRepeatTime = 2000L, 会在最后一次点击后2000ms只回调一次最后一次点击回调。如果这2000ms内又有新点击，会重新计时。
 * */
@JvmOverloads
fun View.setOnSingleClickListener(
    repeatTime: Long? = null, lastRepeatTime: Long? = null,
    lastClick: ((View) -> Unit)? = null,
    click: (View) -> Unit,
) {
    // Null repeatTime and lastRepeatTime fall back to defaultInterval, 500 ms, inside the
    // listener.
    val listener = object : DebouncedClickListener(
        repeatTime = repeatTime,
        lastRepeatTime = lastRepeatTime,
        isLastClick = lastClick != null,
    ) {
        override fun onSingleClick(v: View) {
            click(v)
        }

        override fun onLastClick(v: View) {
            lastClick?.invoke(v)
        }
    }
    setOnClickListener(listener)
}
