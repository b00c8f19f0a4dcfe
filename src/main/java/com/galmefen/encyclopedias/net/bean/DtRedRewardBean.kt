package com.galmefen.encyclopedias.net.bean

/**
 * dt奖励自动存入存钱罐
 */
data class DtRedRewardBean(
    val dtRpNum: Int,
    val redCoupons: String?,
    val piggyBank: String?,
)
