/*
 * Withdrawal page data: withdrawal options, balances, online time and mutable daily video-count
 * counters.
 */
package com.galmefen.encyclopedias.net.bean

data class CashListBean(
    val cashList: List<CashItemBean>?,
    val redCoupons: Int,
    val userMoney: Double,
    val totalOnline: String?,
    var dayNumberCond: Int,
    var dayVideoNum: Int // 看视频数量
)
