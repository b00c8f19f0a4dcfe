/*
 * Carries the nullable string amounts of a bubble or piggy-bank red-packet reward, plus a nested
 * red-packet claim leaderboard.
 */
package com.galmefen.encyclopedias.net.bean

/**
 *    desc   : 气泡红包 或者 存钱罐奖励红包
 */
data class BubblesRedRewardBean(
    val bubblesRedNum: String?,//  气泡红包收益
    val piggyBank: String?,     // 奖励金额
    val redCoupons: String?,     // 余额
    val totalRedCoupons: String? // 总收益
) {
    /**
     * 红包领取排行：领取的红包券、高于多少用户的比例，以及排行列表
     */
    class RedRankList(
        val rankList: List<RankListBean>?,
        val higher_prop: String?,
        val redCoupons: Int?
    ) {
        /**
         * One leaderboard entry; any of its fields may be null, so display code must supply
         * fallbacks.
         */
        class RankListBean(
            val rank: Int?,
            val avatar: String?,
            val nickname: String?,
            val current: Int?, // 1 为当前用户
            val redCoupons: Int?
        )
    }
}
