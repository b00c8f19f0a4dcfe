/*
 * Handles an online-time report by opening an online red-packet dialog. The dialog's result
 * refreshes user info and animates the piggy-bank and reward counters.
 */
package com.galmefen.encyclopedias

import com.jallelin.common.ccc.net.BaseBean
import com.galmefen.encyclopedias.net.bean.TimeLongReportBean
import com.galmefen.encyclopedias.weight.dialog.CaiRedPacketDialog

class TimeLongReportCallback(private val activity: MainActivity) : (BaseBean<TimeLongReportBean>) -> Unit {
    override fun invoke(bean: BaseBean<TimeLongReportBean>) {
        // Missing data or a missing count becomes 0, which skips the dialog, as does any negative
        // value.
        val onlineRedNum = bean.data?.onlineRedNum?:0
        // Example: onlineRedNum 2 while the window lacks focus shows nothing.
        if (activity.hasWindowFocus() && onlineRedNum > 0) {//窗口有焦点并且在线红包数量大于0
            CaiRedPacketDialog(activity, 1) { _, piggyBank, reward ->
                activity.refreshUserInfo()
                activity.moneyAnimation.toValue = 0.0
                activity.numberUpAnimation.start(piggyBank)//小猪存钱数变换
                activity.numberUpTopAnimation.start(reward)//红包数字变换
            }.show()
        }
    }
}
