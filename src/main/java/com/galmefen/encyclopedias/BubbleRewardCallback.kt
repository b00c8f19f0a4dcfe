/*
 * Shows a bubble's red-coupon reward in the congratulation dialog. Once the reward is collected,
 * it refreshes user info, animates the piggy-bank and coupon counters, and hides the tapped bubble
 * for five seconds.
 */
package com.galmefen.encyclopedias

import android.view.View
import com.jallelin.common.ccc.net.BaseBean
import com.galmefen.encyclopedias.net.bean.BubblesRedRewardBean

class BubbleRewardCallback(private val activity: MainActivity, private val view: View) : (BaseBean<BubblesRedRewardBean>) -> Unit {
    override fun invoke(bean: BaseBean<BubblesRedRewardBean>) {
        // Stays null when data is null, and is passed on unchanged.
        val reward = bean.data?.redCoupons
        // The figures are refreshed once the coupons are collected.
        activity.congratulateDialog.setRedCoupons(reward) {//领取完红包回调
            activity.refreshUserInfo()
            activity.numberUpAnimation.start(bean.data?.piggyBank)//小猪存钱数变换
            activity.numberUpTopAnimation.start(bean.data?.redCoupons)//红包数字变换
            view.visibility = View.GONE
            view.postDelayed({ view.visibility = View.VISIBLE }, 5000)
        }
    }
}
