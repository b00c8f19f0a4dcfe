package com.galmefen.encyclopedias.net.bean

/**
 * 答题-选项
 */
data class AnswerListOptionBean(
    val answer: Int,
    val item: String,
    var isTs: Int,
    var isCheck: Boolean = false
)
