/*
 * Routes a submitted answer's result by resultCode. 1 goes to the correct-answer flow, 2 means not
 * enough stamina and offers an ad to restore it, and any other code goes to the wrong-answer flow.
 */
package com.galmefen.encyclopedias

import app.ad.AdManager
import com.jallelin.common.ccc.net.BaseBean
import com.galmefen.encyclopedias.net.bean.SubmitAnswerBean
import com.galmefen.encyclopedias.weight.SoundPoolManager

class SubmitResultCallback(private val activity: MainActivity) :
    (BaseBean<SubmitAnswerBean>) -> Unit {
    override fun invoke(bean: BaseBean<SubmitAnswerBean>) {
        // A null payload skips all three branches.
        bean.data?.let { data ->
            when (data.resultCode) {
                1 -> {
                    activity.showAnswerCorrect(data)
                }
                2 -> {//体力不足弹框
                    // Plays the stamina sound before the dialog appears.
                    SoundPoolManager.play(R.raw.tlbz)
                    // Answering resumes only after the ad finishes and watchVideoForPower(1) runs.
                    activity.hypostheniaDialog.show{//观看视频继续做题
                        AdManager.showAdWithUmKeyAndCallback(activity.baseContext, "762",activity.loopJob) {
                            activity.hypostheniaDialog.dismiss()
                            activity.watchVideoForPower(1)
                        }
                    }
                }
                else -> {
                    activity.showAnswerError(data)
                }
            }
        }

    }
}
