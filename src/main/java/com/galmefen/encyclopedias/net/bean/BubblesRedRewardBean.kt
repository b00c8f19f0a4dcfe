package com.galmefen.encyclopedias.net.bean

/**
 *    desc   : 气泡红包 或者 存钱罐奖励红包
 */
data class BubblesRedRewardBean(
    val bubblesRedNum: String?,//  气泡红包收益
    val piggyBank: String?,     // 奖励金额
    val redCoupons: String?,     // 余额
    val totalRedCoupons: String? // 总收益
)
