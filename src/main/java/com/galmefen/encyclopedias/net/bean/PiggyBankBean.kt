/*
 * Pairs an Int type with a saved total that may be null.
 */
package com.galmefen.encyclopedias.net.bean

data class PiggyBankBean(
    val type:Int,
    val totalRedCoupons:String?//储蓄金额
)
