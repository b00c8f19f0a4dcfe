/*
 * Reads the default display size from the app's WindowManager and returns -1 for either dimension
 * when that service is not available.
 */
package app.util

import android.content.Context
import android.graphics.Point
import android.os.Build
import android.view.WindowManager
import com.jallelin.common.ccc.base.BaseApplication

object ScreenUtil {
    /**
     * 获取手机的物理height像素
     */
    fun getScreenHeight(): Int {
        val wm = BaseApplication.INSTANCE.getSystemService(Context.WINDOW_SERVICE) as? WindowManager
        if (wm != null) {
            val point = Point()
            // 包括手机下方虚拟Home按键的height，以及手机上方通知栏的height
            wm.defaultDisplay.getRealSize(point)
            return point.y
        }
        return -1
    }

    /**
     * 获取手机的物理width像素
     */
    fun getScreenWidth(): Int {
        val wm = BaseApplication.INSTANCE.getSystemService(Context.WINDOW_SERVICE) as? WindowManager
        if (wm != null) {
            val point = Point()
            // getRealSize exists from JELLY_BEAN_MR1 on, so earlier releases use getSize.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                wm.defaultDisplay.getRealSize(point)
            } else {
                wm.defaultDisplay.getSize(point)
            }
            return point.x
        }
        return -1
    }
}
