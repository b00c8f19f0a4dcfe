package com.galmefen.encyclopedias.net.bean

/**
 * Describe: 记录
 */
data class CashRecordListBean(
    val cash_type: Int,
    val cashName: String?,//提现类型
    val createdtime: Long,//时间
    val money: String,    //金额
    val status: Int // 状态
)
