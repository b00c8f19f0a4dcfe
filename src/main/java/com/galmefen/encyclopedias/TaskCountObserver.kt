/*
 * Answers each task count change by showing ad "766", with the activity's helper as loading
 * dialog. The bubble red reward for ballView is requested only in the ad's completion callback.
 */
package com.galmefen.encyclopedias

import androidx.lifecycle.Observer
import app.ad.AdManager
import com.galmefen.encyclopedias.net.bean.TaskCompleteCountBean
import com.galmefen.encyclopedias.weight.BallView

class TaskCountObserver(private val activity: MainActivity) : Observer<TaskCompleteCountBean> {

    override fun onChanged(bean: TaskCompleteCountBean?) {
        AdManager.showClickAdWithCallback(
            activity = activity,
            adId = "766",
            loadingDialog = activity.helper
        ) {
            val ballView: BallView = activity.findViewById(R.id.ballView)
            activity.requestBubblesRedReward(ballView)
        }
    }
}
