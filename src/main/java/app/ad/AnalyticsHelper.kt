/*
 * Reports Umeng events through MobclickAgent, attaching either the app channel or a value from the
 * caller.
 */
package app.ad

import android.content.Context
import com.jallelin.common.ccc.base.BaseApplication
import com.umeng.analytics.MobclickAgent

object AnalyticsHelper {
    fun reportEvent(context: Context, event: String) {
        MobclickAgent.onEvent(context, event, BaseApplication.INSTANCE.getChannel())
    }

    fun reportEventWithValue(context: Context, event: String, value: String?) {
        // A null or empty value sends the bare event; any other value is sent along with it.
        if (null == value || "" == value) {
            MobclickAgent.onEvent(context, event)
        } else {
            MobclickAgent.onEvent(context, event, value)
        }
    }
}
