/*
 * Posts each task completion count response to LiveEventBus under TASK_COUNT_EVENT; null data is
 * posted as it is.
 */
package com.galmefen.encyclopedias

import app.ad.LoginManager
import com.jallelin.common.ccc.net.BaseBean
import com.galmefen.encyclopedias.net.bean.TaskCompleteCountBean
import com.jeremyliao.liveeventbus.LiveEventBus

object TaskCountCallback : (BaseBean<TaskCompleteCountBean>) -> Unit {
    override fun invoke(response: BaseBean<TaskCompleteCountBean>) {
        LiveEventBus.get<TaskCompleteCountBean>(LoginManager.TASK_COUNT_EVENT)
            .post(response.data)
    }
}
