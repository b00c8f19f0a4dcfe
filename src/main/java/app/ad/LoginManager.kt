/*
 * Keeps the app's login state in one process-wide object and announces changes over LiveEventBus.
 * onLogin sets the user id, stores it, posts the login bean and marks the analytics user. It then
 * refreshes the task count, which runs only while isLogin is true. logout undoes each of these
 * steps and posts null on the logout and task-count channels. loginWithWeixin only fetches Weixin
 * account data and hands it to the caller; it does not call onLogin itself.
 */
package app.ad

import androidx.fragment.app.FragmentActivity
import app.util.PrefsStore
import app.util.ToastUtils
import cn.nt.lib.analytics.NTAnalytics
import com.jallelin.common.ccc.net.onCallback
import com.galmefen.encyclopedias.net.apiService
import com.galmefen.encyclopedias.net.bean.LoginBean
import com.jeremyliao.liveeventbus.LiveEventBus
import com.umeng.socialize.UMAuthListener
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.bean.SHARE_MEDIA

object LoginManager {
    const val LOGIN_SUCCESS_EVENT = "login_success"
    const val USER_INFO_EVENT = "notify_user_info"
    const val LOGIN_OUT_EVENT = "login_out"//登出
    const val TASK_COUNT_EVENT = "task_count"//任务数量
    const val CSD_DOWN_EVENT = "bus_key_csd_down"
    const val LOGIN_DATA_UID_KEY = "login_data_uid"

    var userId:String? = null
    var loginToken:String? = null
    /**
     * onLogin reads this flag, but nothing in this object sets it to 1, so it must be set before
     * onLogin for show_new_people to be stored.
     */
    var newPeopleFlag:Int = 0

    var isLogin:Boolean = false
    var taskCount = 0
    const val REDCOUPON_HOME_DIALOG_KEY = "redcoupon_home_dialog"

    const val QPHB_CLICK_EVENT = "bus_key_qphb_click"
    const val REDCOUPON_HOME_PLAY_EVENT = "bus_key_redcoupon_home_play"

    fun onLogin(loginBean: LoginBean?) {
        userId = loginBean?.userInfo?.id
        // This must be set before refreshTaskCount at the end, because refreshTaskCount returns
        // early unless isLogin is true.
        LoginManager.isLogin = true
        ToastUtils.showToast("登录成功")
        PrefsStore.putString(LOGIN_DATA_UID_KEY, userId)
        LiveEventBus.get<Any?>(LOGIN_SUCCESS_EVENT).post(loginBean)
        NTAnalytics.setUserId(loginBean?.userInfo?.id)
        NTAnalytics.isLogin = 1
        if(LoginManager.newPeopleFlag == 1){
            PrefsStore.putBoolean("show_new_people", true)
        }
        refreshTaskCount()
    }
    fun logout() {
        LoginManager.isLogin = false
        taskCount = 0
        newPeopleFlag = 0
        userId = null
        loginToken = null
        PrefsStore.remove(LOGIN_DATA_UID_KEY)
        LiveEventBus.get<Any?>(LOGIN_OUT_EVENT).post(null)
        LiveEventBus.get<Any?>(TASK_COUNT_EVENT).post(null)
        NTAnalytics.clearUserId()
        NTAnalytics.isLogin = 0
    }
    fun refreshTaskCount() {
        if (!isLogin)
            return
        // The request carries userId, which is null if the login bean had no user info; on
        // success, the response's data field is posted to TASK_COUNT_EVENT.
        apiService().taskCompleteCountApi(userId).onCallback(null, successFun = { LiveEventBus.get<Any?>(TASK_COUNT_EVENT).post(it.data) })
    }

    fun loginWithWeixin(activity: FragmentActivity, successFun: (SHARE_MEDIA, Map<String, String>) -> Unit) {
        // If Weixin is not installed, a toast is shown and successFun is never called.
        if (!UMShareAPI.get(activity).isInstall(activity, SHARE_MEDIA.WEIXIN)) {
            ToastUtils.showToast("未安装微信应用")
            return
        }
        UMShareAPI.get(activity).getPlatformInfo(activity, SHARE_MEDIA.WEIXIN, object : UMAuthListener {
            override fun onComplete(platform: SHARE_MEDIA, action: Int, data: MutableMap<String, String>) {
                successFun.invoke(platform, data)
                //openid（缺少openid时getValue会抛出异常）
                val openidLog = "openid-->${data.getValue("openid")}"
            }

            override fun onCancel(platform: SHARE_MEDIA, action: Int) {}

            override fun onError(platform: SHARE_MEDIA, action: Int, t: Throwable) {
                ToastUtils.showToast("授权登录失败，请重试")
            }

            override fun onStart(platform: SHARE_MEDIA) {}
        })
    }
}
