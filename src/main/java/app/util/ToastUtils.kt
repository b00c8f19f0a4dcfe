/*
 * Shows toasts with the application context and keeps two of them: a centred toast reused for
 * every call, and a normal toast replaced on each call so that a new message cancels the previous
 * one.
 */
package app.util

import android.view.Gravity
import android.widget.Toast
import com.jallelin.common.ccc.base.BaseApplication

object ToastUtils {
    /**
     * Returns the object itself, giving callers an instance-style accessor.
     */
    val instance get() = this

    private var currentToast: Toast? = null
    private var centerToast: Toast? = null

    /**
     * 显示Toast
     */
    @JvmOverloads
    fun showCenterToast(msg: String?, duration: Int = Toast.LENGTH_SHORT) {
        // The centred toast is created only once. Later calls just update its duration and text
        // and show it again.
        if (centerToast == null) {
            centerToast = Toast.makeText(BaseApplication.INSTANCE, msg, duration)
            centerToast!!.setGravity(Gravity.CENTER, 0, 0)
        }
        centerToast?.apply {
            setDuration(duration)
            setText(msg)
            show()
        }
    }

    /**
     * 连续的展示间隔时间只展示最新的
     * @param msg 弹窗内容
     * @param duration Toast显示的时长
     */
    @JvmOverloads
    fun showToast(msg: String?, duration: Int = Toast.LENGTH_SHORT) {
        // 取消上一次的Toast，解决连续弹窗问题
        currentToast?.cancel()
        currentToast = Toast.makeText(BaseApplication.INSTANCE, msg, duration)
        currentToast?.show()
    }

}
