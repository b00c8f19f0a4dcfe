/*
 * Loops as long as the scope is active, waiting before each report, then posts 180 seconds to
 * timeLongReportApi and passes the result to TimeLongReportCallback.
 */
package com.galmefen.encyclopedias

import app.ad.LoginManager
import com.jallelin.common.ccc.net.onCallback
import com.galmefen.encyclopedias.net.apiService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

// 每 3 分钟上报一次时长，未登录时结束循环
suspend fun MainActivity.reportLoop(scope: CoroutineScope) {
    while (scope.isActive) {
        delay(3 * 60 * 1000L)
        // Checked after the wait, so a logout during the interval sends nothing.
        if (!LoginManager.isLogin) return
        apiService().timeLongReportApi(
            LoginManager.userId, 3 * 60
        ).onCallback(this, successFun = TimeLongReportCallback(this))
    }
}
