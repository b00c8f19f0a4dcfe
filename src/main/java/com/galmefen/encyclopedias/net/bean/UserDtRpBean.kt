/*
 * Groups three Int values; as a data class, it compares all three.
 */
package com.galmefen.encyclopedias.net.bean

data class UserDtRpBean(
     val dtRpNum:Int,    //drp
     val dtNeedNum:Int,  //需要的drp
     val dtDiffNum:Int   //差值
)
