package com.galmefen.encyclopedias.net.bean

/**
 *    desc   :每次提取界面显示的状态
 */
data class CashItemBean(
    val describe: String?,
    val getcash_money: String,
    val id: String,
    val is_new_user: Int,
    val iscash: Int,
    val surplusNum: Int,
    val online_long: String?,
    val userdesc: String?,
    val clickTip: String?,
    val needVideoNum: Int,      // 需要出视频的数量
    var totalVieoNum: Int,      // 参与提现的视频数量
    val currentSpeed: Int,      // 提现倍速
    val state: Int,
    var isCheck: Boolean = false
)
