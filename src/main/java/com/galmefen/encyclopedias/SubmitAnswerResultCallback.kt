/*
 * Closes the answer-result dialog after a correct answer. If considerVideo is true, this happens
 * after an ad and then a video reward request. Otherwise it happens at once, followed by either a
 * double-reward dialog or an update of the user info and coupon counter. Either way, play then
 * moves to the next question.
 */
package com.galmefen.encyclopedias

import app.ad.AdManager
import com.galmefen.encyclopedias.net.bean.SubmitAnswerBean
import com.galmefen.encyclopedias.weight.dialog.TaskCompleteDialog

class SubmitAnswerResultCallback(private val activity: MainActivity,private val data: SubmitAnswerBean) :
    (Boolean, String?) -> Unit {
    override fun invoke(considerVideo: Boolean, red: String?) {
        // The equality check shows the completion dialog only when the count is exactly 5. It is
        // shown alongside whichever branch follows.
        if (data.accumulateTrue == 5) {//答对5道题弹出答完全部试题弹框
            TaskCompleteDialog(activity).show()
        }
        if (considerVideo) {
            AdManager.showAdWithUmKeyAndCallback(
                activity.baseContext,
                "758",
                activity.loopJob
            ) {
                activity.answerDialog.dismiss()
                activity.requestAnswerLookVideo(data, 1)
            }
        } else {//关闭答案对错弹框
            activity.answerDialog.dismiss()
            if (data.lookVideo == 1) {
                activity.showDoubleRewardDialog(data)
            } else {
                activity.applyUserInfo(data)
                activity.moneyAnimation.toValue = 0.0
                activity.numberUpTopAnimation.start(red)
            }
        }
        activity.currentIndex++
        activity.showCurrentQuestion()

    }
}
