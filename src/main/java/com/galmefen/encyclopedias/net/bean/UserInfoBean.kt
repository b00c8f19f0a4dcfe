/*
 * Open, mutable user state; every field has a default, so unset values stay null or zero.
 */
package com.galmefen.encyclopedias.net.bean

open class UserInfoBean {
    var avatar: String? = null
    var nickname: String? = null
    var id: String? = null
    var money: Double = 0.0
    var red_coupons: String? =
        null
    var hp: Int = 0//血量
    var piggyBank: String? = null
    /**
     * Starts at 1, unlike the counters below, which start at 0.
     */
    var dayIsSign = 1   //签到状态
    var continuityTrue = 0 //连续签到的天数
    var accumulateTrue = 0 //累计签到的天数
    var showSign = 0
    var onlineRedNum = 0
    var reward: String? = null
    var dtRp: UserDtRpBean? = null
    var needTime: Long = 0

}
