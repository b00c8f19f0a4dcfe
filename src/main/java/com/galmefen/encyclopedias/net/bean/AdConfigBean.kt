package com.galmefen.encyclopedias.net.bean

/**
 * 广告配置信息
 */
data class AdConfigBean(
    val user_id: String?,
    val ad: AdBean?,
    val redBottomTip: Int,
    val errorClick: ErrorClickBean?,
)
