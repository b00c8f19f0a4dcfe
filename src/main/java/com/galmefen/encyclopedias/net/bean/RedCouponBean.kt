package com.galmefen.encyclopedias.net.bean

/**
 * Per the field note the value is in fen, so "150" means 1.50 yuan.
 */
class RedCouponBean(
     val giveRedCoupons:String? //获得多少红包   已*100 单位为分
)
