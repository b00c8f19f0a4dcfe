/*
 * Shows a user-info reward in the congratulation dialog. Once the reward is collected, it applies
 * the returned user info and animates the piggy-bank and reward counters.
 */
package com.galmefen.encyclopedias

import com.jallelin.common.ccc.net.BaseBean
import com.galmefen.encyclopedias.net.bean.UserInfoBean

class RewardDialogCallback(private val activity: MainActivity) : (BaseBean<UserInfoBean>) -> Unit {
    override fun invoke(bean: BaseBean<UserInfoBean>) {
        val reward = bean.data?.reward
        activity.congratulateDialog.setRedCoupons(reward) {//领取完红包回调
            activity.applyUserInfo(bean.data)
            // Zeroed before the counters animate, as in the other reward callbacks.
            activity.moneyAnimation.toValue = 0.0
            activity.numberUpAnimation.start(bean.data?.piggyBank)//小猪存钱数变换
            activity.numberUpTopAnimation.start(bean.data?.reward)//红包数字变换
        }
    }
}
