/*
 * Reports when the app moves to the foreground or background by counting started activities
 * through lifecycle callbacks registered on the application object. register stores one listener
 * and installs the callbacks. The start that lifts the count from zero signals foreground, and the
 * stop that brings it back to zero signals background. unregister removes the callbacks but leaves
 * the listener set.
 */
package app.ui

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.jallelin.common.ccc.base.BaseApplication

class AppFrontBackMonitor {
    private var listener: FrontBackListener? = null

    fun register(appFrontBackListener: FrontBackListener) {
        listener = appFrontBackListener
        BaseApplication.INSTANCE.registerActivityLifecycleCallbacks(callbacks)
    }

    fun unregister() {
        BaseApplication.INSTANCE.unregisterActivityLifecycleCallbacks(callbacks)
    }

    /**
     * Built lazily once, so register and unregister pass the same instance, and its start count is
     * kept across re-registration.
     */
    private val callbacks by lazy {
        object : Application.ActivityLifecycleCallbacks {
            private var startCount = 0
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityStarted(activity: Activity) {
                // Post-increment tests the old value, so only the 0 to 1 step fires onForeground;
                // a second activity starting (1 to 2) fires nothing.
                if (startCount++ == 0) {
                    listener?.onForeground()
                }
            }
            override fun onActivityResumed(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {
                if (--startCount == 0) {
                    listener?.onBackground()
                }
            }
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        }
    }

    interface FrontBackListener {
        fun onForeground()
        fun onBackground()
    }
}
