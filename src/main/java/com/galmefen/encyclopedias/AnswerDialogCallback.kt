/*
 * Closes the wrong-answer dialog for one submitted answer, directly or through an ad that first
 * restores power. It then moves on to the next question and applies the submission's user data.
 */
package com.galmefen.encyclopedias

import app.ad.AdManager
import com.galmefen.encyclopedias.net.bean.SubmitAnswerBean

class AnswerDialogCallback(private val activity: MainActivity,private val data: SubmitAnswerBean) : (Boolean) -> Unit {
    override fun invoke(reward: Boolean) {
        // With reward, the dismissal and watchVideoForPower(0) happen only inside the ad callback.
        if (reward) {
            AdManager.showAdWithUmKeyAndCallback(activity.baseContext, "759",activity.loopJob) {
                activity.watchVideoForPower(0)
                activity.answerErrorDialog.dismiss()
            }
        } else {
            activity.answerErrorDialog.dismiss()
        }
        // Not inside the ad lambda, so the index advances on both branches without waiting for the
        // ad callback.
        activity.currentIndex++
        activity.showCurrentQuestion()
        activity.applyUserInfo(data)

    }
}
