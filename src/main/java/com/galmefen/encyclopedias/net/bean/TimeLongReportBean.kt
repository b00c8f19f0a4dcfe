/*
 * Data class wrapping one Int value, compared by that value.
 */
package com.galmefen.encyclopedias.net.bean

data class TimeLongReportBean(
                val onlineRedNum:Int  //在线时长获取的分红
)
