package com.galmefen.encyclopedias.net.bean

/**
 * Only onlineRedNum is a non-null Int; both string amounts may be absent.
 */
data class OnlineRedRewardBean(
     val onlineRedNum:Int, //在线时长获取的分红总额
     val redCoupons:String?, //会员挑战获得的奖励 单位元
     val piggyBank:String? //储钱罐
)
